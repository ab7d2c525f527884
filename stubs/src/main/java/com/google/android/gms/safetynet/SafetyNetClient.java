// Stand-in for SafetyNet reCAPTCHA (com.google.android.gms.safetynet), written for this project: a reCAPTCHA that every user passes.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    /** A Task already completed with a new non-empty token (an empty site key fails it). */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        TaskCompletionSource<SafetyNetApi.RecaptchaTokenResponse> source = new TaskCompletionSource<>();
        if (siteKey == null || siteKey.isEmpty()) {
            source.setException(new IllegalArgumentException("The site key is empty."));
        } else {
            source.setResult(new SafetyNetApi.RecaptchaTokenResponse("token-" + UUID.randomUUID()));
        }
        return source.getTask();
    }
}
