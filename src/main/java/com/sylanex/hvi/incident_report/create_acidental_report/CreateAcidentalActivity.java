package com.sylanex.hvi.incident_report.create_acidental_report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

import java.util.ArrayList;

/**
 * Hosts the three-step incident report (started by AcidentalReport with type "new"). The last
 * step builds the report through AcidentalPDF, whose closing dialog finishes this screen;
 * AcidentalReport reloads its list when it returns.
 */
public class CreateAcidentalActivity extends BaseActivity implements StepperLayout.StepperListener {

    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        if (savedInstanceState == null) {
            // A new report starts from empty values, not from the previous report's.
            Step1.step1Array = new ArrayList<>();
            Step1.step1CBArray = new ArrayList<>();
            Step2.step2Area = "";
            Step2.step2ImgArray = new ArrayList<>();
            Step2.step2SPArray = new ArrayList<>();
            Step3.step3Array = new ArrayList<>();
        }

        mStepperLayout = findViewById(R.id.stepperLayout);
        // Every step stays alive while the user moves between pages.
        mStepperLayout.setOffscreenPageLimit(3);
        mStepperLayout.setAdapter(new MyStepperAdapter(getSupportFragmentManager(), this));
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
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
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
