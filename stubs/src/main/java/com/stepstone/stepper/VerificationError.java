// Stand-in for the Material Stepper library (com.stepstone.stepper), written for this project: the error a step returns from verifyStep().
package com.stepstone.stepper;

/** Why a step may not be left yet; the message may be empty. */
public class VerificationError {

    private final String mErrorMessage;

    public VerificationError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
