// Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: the signed-in account.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mEmail;
    private final String mDisplayName;

    FirebaseUser(String email, String displayName) {
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
