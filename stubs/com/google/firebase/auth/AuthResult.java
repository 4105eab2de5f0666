/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here):
 * just what the app calls. It holds no accounts; see FirebaseAuth.
 */
package com.google.firebase.auth;

/** The result of a sign-in; the app reads the user from FirebaseAuth.getCurrentUser(). */
public class AuthResult {
}
