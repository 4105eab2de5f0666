/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here):
 * just what the app calls. It holds no accounts; see FirebaseAuth.
 */
package com.google.firebase.auth;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
