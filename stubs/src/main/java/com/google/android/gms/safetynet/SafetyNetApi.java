// Stand-in for SafetyNet reCAPTCHA (com.google.android.gms.safetynet), written for this project: holds the reCAPTCHA response type.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {

        private final String mTokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            mTokenResult = tokenResult;
        }

        /** The user response token to check on the server. */
        public String getTokenResult() {
            return mTokenResult;
        }
    }
}
