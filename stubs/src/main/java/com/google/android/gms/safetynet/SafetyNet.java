// Stand-in for SafetyNet reCAPTCHA (com.google.android.gms.safetynet), written for this project: hands out the client.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
