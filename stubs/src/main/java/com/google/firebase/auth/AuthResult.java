// Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: the result of a successful sign-in or sign-up.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
