// Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: a credential of another sign-in provider (here: Google).
package com.google.firebase.auth;

/** Made by {@link GoogleAuthProvider#getCredential(String, String)}. */
public class AuthCredential {

    private final String mProvider;
    final String mIdToken;
    final String mAccessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        mProvider = provider;
        mIdToken = idToken;
        mAccessToken = accessToken;
    }

    public String getProvider() {
        return mProvider;
    }
}
