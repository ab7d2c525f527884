/*
 * Hosts the corrective action stepper: it loads the new_inspection layout, lets an
 * ActionStepperAdapter supply the step fragments, and registers itself for stepper events. Moving
 * to another step hides the soft keyboard. A failed step check turns on the stepper's error
 * display. Returning from the stepper finishes the activity. Activity results are handed on to
 * every fragment, so a step that launches another screen can read what comes back.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class CorrectiveActionActivity extends BaseActivity implements StepperLayout.StepperListener {

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);
        mStepperLayout = (StepperLayout) findViewById(R.id.stepperLayout);
        // Keeps pages within two positions of the current one alive, so step fragments and the
        // input typed into them are not torn down and rebuilt as the user moves back and forth.
        mStepperLayout.setOffscreenPageLimit(2);
        mStepperLayout.setAdapter(new ActionStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        // Called when a step's verifyStep returns an error; the stepper then shows that step in
        // its error state.
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {

        try {
            InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when no view holds focus; the catch keeps that case from
            // breaking the step change.
            systemService.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception exception) {

        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragmentsList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentsList){
            // Each fragment in the support manager receives the same request code, so each one
            // must check the code itself and ignore requests that are not its own.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
