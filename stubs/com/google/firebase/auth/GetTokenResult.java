/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here):
 * just what the app calls. It holds no accounts; see FirebaseAuth.
 */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
