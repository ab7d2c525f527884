// Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: why a sign-in or sign-up Task failed.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** The failure of an auth Task; getErrorCode() is e.g. "ERROR_WRONG_PASSWORD". */
public class FirebaseAuthException extends FirebaseException {

    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
