/*
 * Collects the last step of the incident report, then builds the report on a background thread.
 * onCreateView fills the reporter field from the stored user data and prepares a blocking progress
 * dialog. verifyStep calls validation, which checks the two required fields, publishes step3Array
 * and starts reportGenerate. The generating flag links these steps: it refuses new attempts while
 * a report is running and is reset only when building fails.
 */
package com.sylanex.hvi.incident_report.create_acidental_report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.incident_report.AcidentalPDF;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the incident report: what happened, the causes, additional comments and the name
 * of the person reporting. On a passing verifyStep it publishes them through step3Array and builds
 * the report with AcidentalPDF, which stores the record, uploads the PDF and closes the screen.
 */
public class Step3 extends Fragment implements Step {

    /**
     * 0 what happened, 1 causes, 2 additional comments, 3 reported by.
     */
    public static ArrayList<String> step3Array = new ArrayList<>();

    View rootView;
    TextInputEditText et_what_happened, et_causes, et_comments, et_reported_by;
    TextInputLayout til_what_happened, til_reported_by;
    ProgressDialog progress_dialog;
    /**
     * Set when generation starts; reset only on failure, so after a successful start further taps
     * are refused.
     */
    private boolean generating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.acidental_step3, container, false);

        et_what_happened = rootView.findViewById(R.id.et_what_happened);
        et_causes = rootView.findViewById(R.id.et_causes);
        et_comments = rootView.findViewById(R.id.et_comments);
        et_reported_by = rootView.findViewById(R.id.et_reported_by);
        til_what_happened = rootView.findViewById(R.id.til_what_happened);
        til_reported_by = rootView.findViewById(R.id.til_reported_by);

        // Employees report under their stored name; the owner under the profile's name.
        SharedValue shared = new SharedValue(getActivity());
        if (shared.getValue("admin", "").equalsIgnoreCase("employee")) {
            et_reported_by.setText(shared.getValue("inspector", ""));
        } else {
            // Only the first stored profile is used; with no profile the field stays empty and
            // must be typed before validation passes.
            List<HVI_UserProfile> profileList = new UserDB(getActivity()).getUserProfileList();
            if (profileList.size() > 0) {
                et_reported_by.setText(profileList.get(0).getInspector_name());
            }
        }

        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        // Not cancelable, so the user cannot dismiss it while the background thread is still
        // working.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

        return rootView;
    }

    /**
     * The description and the reporter's name are required. A second tap while the report is
     * being built does nothing.
     */
    public boolean validation() {
        if (generating) {
            return false;
        }

        String what = et_what_happened.getText().toString().trim();
        String reportedBy = et_reported_by.getText().toString().trim();

        if (what.isEmpty()) {
            til_what_happened.setError(getString(R.string.required));
            et_what_happened.requestFocus();
            return false;
        }
        til_what_happened.setErrorEnabled(false);

        if (reportedBy.isEmpty()) {
            til_reported_by.setError(getString(R.string.required));
            et_reported_by.requestFocus();
            return false;
        }
        til_reported_by.setErrorEnabled(false);

        // Built fresh in the fixed order 0 to 3; causes and comments may be empty strings.
        step3Array = new ArrayList<>();
        step3Array.add(what);
        step3Array.add(et_causes.getText().toString().trim());
        step3Array.add(et_comments.getText().toString().trim());
        step3Array.add(reportedBy);

        // Generation starts inside validation, so a passing verifyStep means the report was
        // started, not that it finished.
        reportGenerate();
        return true;
    }

    /**
     * Builds the PDF off the main thread. Without a fast connection the logo is taken from the
     * saved file (offline 1) rather than downloaded.
     */
    private void reportGenerate() {
        // Set on the main thread before the thread starts, so a second tap is refused at once.
        generating = true;
        progress_dialog.show();
        final int offline = new NetworkCheck(getActivity()).isConnectedFast() ? 0 : 1;
        // Captured on the main thread so the background thread does not call getActivity, which
        // can return null once the fragment is detached.
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All the work happens in this constructor; it reads the Step2 statics and
                    // step3Array published before this call.
                    new AcidentalPDF(activity, offline);
                } catch (final Exception e) {
                    // UI work is posted to the main thread; resetting the flag lets the user try
                    // again after a failure.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generating = false;
                            alertDialog(activity.getString(R.string.failed));
                        }
                    });
                } finally {
                    // Runs after any failure handling is posted, so the progress dialog closes on
                    // both success and failure.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void alertDialog(String alert) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(alert);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public VerificationError verifyStep() {
        // null lets the stepper finish; a VerificationError keeps the user on this step.
        if (validation()) {
            return null;
        } else {
            return new VerificationError("");
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }
}
