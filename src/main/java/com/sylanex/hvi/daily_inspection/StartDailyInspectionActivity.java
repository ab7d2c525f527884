/*
 * Hosts the three-step daily inspection flow by linking a StepperLayout to MyStepperAdapter and
 * handling its events. onReturn and the back key close the activity, and completion does nothing
 * here. Changing step hides the soft keyboard. Activity results are passed on to every fragment in
 * the support fragment manager.
 */
package com.sylanex.hvi.daily_inspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class StartDailyInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {
    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        // A limit of 4 is more than the three steps, so every step fragment stays alive while the
        // user moves between pages.
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new MyStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {
    }

    @Override
    public void onError(VerificationError verificationError) {
        // A failed step verification switches the stepper into its error display.
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // getCurrentFocus can return null when no view has focus. The exception that causes is
        // swallowed, so changing step is never interrupted.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every fragment receives each result, whatever its request code, so each fragment has to
        // check the code itself.
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
