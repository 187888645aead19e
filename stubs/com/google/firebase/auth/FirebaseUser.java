/*
 * Stand-in for Firebase Auth (not served by the registries): a signed-in user, which the stand-in
 * never has.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getDisplayName();

    public abstract String getEmail();
}
