/*
 * Plain data object whose private field names set the JSON keys Gson reads and writes, so renaming
 * a field changes the wire format even where its accessor keeps its name. Sign-in values go in
 * through the setters, while favs and contributions have only getters and are filled by Gson when
 * a user is read back. Several accessors are named differently from the fields they touch.
 */
package com.example.quotes.models;

import java.util.List;

/**
 * The signed-in user: posted to the sign-in endpoint as Gson writes it, and read back from the
 * me endpoint with the favorite and contributed quotes.
 */
public class User {
    private String _id;
    private String username;
    private String firstname;
    private String lastname;
    private String email;
    private boolean verified_email;
    /**
     * Gson writes the password like any other field whenever it holds a value.
     */
    private String password;
    private String idToken;
    private String phoneNumber;
    private String providerId;
    private String uid;
    private String apiKey;
    private String locale;
    private String picture;
    /**
     * These longs, like verified_email, keep their Java defaults of 0 or false when the JSON
     * leaves them out.
     */
    private long createdAt;
    private long lastLoginAt;
    private List<QuoteUser> favs;
    private List<Quote> contributions;

    public String get_id() {
        return _id;
    }

    /**
     * Writes _id, the key Gson uses, even though the setter is named setId.
     */
    public void setId(String id) {
        this._id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerified_email(boolean verified_email) {
        this.verified_email = verified_email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns createdAt; the JSON key follows the field name, not this getter's name.
     */
    public long getCreationTime() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns lastLoginAt, the key Gson reads for this value.
     */
    public long getLastSignInTime() {
        return lastLoginAt;
    }

    public void setLastLoginAt(long lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public List<QuoteUser> getFavs() {
        return favs;
    }

    public List<Quote> getContributions() {
        return contributions;
    }
}
