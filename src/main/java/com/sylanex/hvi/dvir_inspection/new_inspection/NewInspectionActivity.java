/*
 * Runs the multi-step new-inspection wizard in a StepperLayout whose pages come from
 * MyStepperAdapter, and responds to the stepper's navigation callbacks. Leaving from the first
 * step goes through the normal back handling. A failed step verification turns on the stepper's
 * error display, and changing steps hides the soft keyboard. Activity results are passed on to
 * every attached fragment, so step fragments that launched other activities receive them.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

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

public class NewInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {
  StepperLayout mStepperLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_inspection);

    mStepperLayout = findViewById(R.id.stepperLayout);
    // Keeps up to four off-screen step pages alive on each side of the current one, so their
    // fragments keep entered data while the user moves between steps.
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
  }

  @Override
  public void onError(VerificationError verificationError) {
    mStepperLayout.setShowErrorStateEnabled(true);
  }

  @Override
  public void onStepSelected(int i) {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      // getCurrentFocus() is null when no view has focus; requireNonNull then throws, and the
      // empty catch turns that case into a no-op.
      imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every attached fragment receives the raw request code, so each one has to check whether the
    // code is its own before acting on it.
    for (Fragment fragment : getSupportFragmentManager().getFragments())
      fragment.onActivityResult(requestCode, resultCode, data);
  }
}
