/*
 * Stand-in for Firebase Auth (not served by the registries): a credential to sign in with.
 */
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
