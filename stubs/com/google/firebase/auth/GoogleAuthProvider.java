/*
 * Stand-in for Firebase Auth (not served by the registries): wraps a Google ID token as a
 * credential.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
