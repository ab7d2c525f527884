package com.sylanex.hvi.inspection.new_inspection;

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

/**
 * Hosts the new-inspection stepper (Step1, Step2, Step3) and relays activity results to the step
 * fragments. The launching intent's "origin" extra (new, library with checklist_id, vehicle with
 * id, draft with inspection_id, or none) is read by Step1 from this activity's intent.
 */
public class NewInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {
    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        // Keeps the neighbouring steps alive, so their entered values survive paging between
        // steps.
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new MyStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    @Override
    public void onReturn() {
        onBackPressed();
    }

    @Override
    public void onCompleted(View completeButton) {
        // Step3 generates the report from its verifyStep, and InspectionPDF closes this screen.
    }

    @Override
    public void onError(VerificationError verificationError) {
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int i) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // With no focused view requireNonNull throws and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checklist adapter starts the note (999) and picture (888) screens from this
        // activity, so every result goes to all attached fragments, which check requestCode
        // themselves.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
