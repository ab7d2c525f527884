/*
 * Runs the two-step form-template builder in a StepperLayout, reusing the new-inspection layout
 * with pages from TemplateStepperAdapter. Both the stepper's back button on the first step and the
 * system back button finish the activity directly. A failed verification turns on the stepper's
 * error display, and switching steps hides the keyboard. Activity results are passed on to every
 * attached fragment.
 */
package com.sylanex.hvi.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.Objects;

public class TemplateBuilderActivity extends BaseActivity implements StepperLayout.StepperListener {
    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);
        mStepperLayout = findViewById(R.id.stepperLayout);
        // With only two steps, this limit keeps both step fragments alive, so title fields and
        // checklist items persist while switching between them.
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new TemplateStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onReturn() {
        // Reached from the stepper's back button on the first step, which is labelled as cancel,
        // and simply closes the builder.
        finish();
    }

    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onError(VerificationError verificationError) {
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int i) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // A null current focus makes requireNonNull throw, and the empty catch makes that case
            // a no-op.
            imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment gets the unfiltered request code and must check whether the result is
        // meant for it.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        // System back closes the whole builder at once instead of returning to the previous step.
        finish();
    }
}
