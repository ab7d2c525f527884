// Stand-in for the Material Stepper library (com.stepstone.stepper), written for this project: a page of a StepperLayout (implemented by Fragments).
package com.stepstone.stepper;

public interface Step {

    /** Asked before leaving the step forward: null lets the stepper move on, an error keeps it here. */
    VerificationError verifyStep();

    /** Called each time the step becomes the shown one. */
    void onSelected();

    /** Called with the error that verifyStep() returned. */
    void onError(VerificationError error);
}
