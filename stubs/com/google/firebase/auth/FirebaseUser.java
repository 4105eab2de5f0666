/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here):
 * just what the app calls. It holds no accounts; see FirebaseAuth.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        long now = System.currentTimeMillis();
        // Both times are set to now, unlike Firebase, which reports the account's stored times.
        this.metadata = new FirebaseUserMetadata(now, now);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getPhoneNumber() {
        return null;
    }

    public boolean isEmailVerified() {
        return false;
    }

    public String getProviderId() {
        return "firebase";
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** A new opaque identity token for this sign-in. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored and each call gives a new random string, unlike Firebase, which
        // returns a JWT.
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString()));
    }
}
