/*
 * Hosts the corrective-action stepper: it inflates the stepper layout, attaches
 * ActionStepperAdapter and receives the stepper's callbacks. Returning from the stepper finishes
 * the activity, and a verification error turns on the error display. Changing step hides the
 * keyboard, and activity results are passed on to every fragment.
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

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
        // With two steps, a limit of 2 keeps both step fragments created while the user moves
        // between them.
        mStepperLayout.setOffscreenPageLimit(2);
        mStepperLayout.setAdapter(new ActionStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);


    }

    @Override
    public void onCompleted(View completeButton) {


    }

    @Override
    public void onError(VerificationError verificationError) {
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // The catch covers the case where no view has focus, because getCurrentFocus then returns
        // null.
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){}
    }

    @Override
    public void onReturn() {
        // Called when back is pressed on the first step, whose back button is labelled cancel, and
        // it closes the screen.
        finish();
    }

    // Forward activity results to the child fragments
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        // Every fragment receives each result, so each fragment must check requestCode itself.
        for (Fragment fragment : fragments) fragment.onActivityResult(requestCode, resultCode, data);
    }


}
