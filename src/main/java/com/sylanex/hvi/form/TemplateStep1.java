/*
 * Backs the builder's first page with ChecklistDB1, choosing its behaviour from the host intent's
 * "origin" extra. With "update" or "library", the template named by the "template_id" extra is
 * loaded into the fields, and library templates are shown read-only. Any other origin gets a new
 * id built from the current time. When the stepper calls verifyStep, validation rejects an empty
 * title with an alert, and otherwise inserts or updates the template record so the stepper can
 * move on. template_id is static, so every instance and any other class reading it sees the id
 * from the most recent init.
 */
package com.sylanex.hvi.form;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.inspection_form.BlankFormPDF;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
import com.sylanex.hvi.util.LineEdittext;
import com.sylanex.hvi.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

/**
 * First step of the template builder: the form template's title and description.
 * */

public class TemplateStep1 extends Fragment implements Step {
    EditText et1;

    LineEdittext et2;
    View rootView;
    /**
     * Static, so the id set by the latest init is shared across instances and can be read from
     * outside this fragment.
     */
    public static String template_id;
    ProgressDialog progress_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.form_add_update, container, false);
        shared = new SharedValue(getActivity());

        // userEmail is null when no "userEmail" value is stored.
        userEmail = shared.getValue("userEmail", null);
        // Prepares the progress dialog before init wires up the PDF button that shows it.
        progressStuff();
        init();
        return rootView;
    }



    private void init() {
        et1 = rootView.findViewById(R.id.et1);
        et2 = rootView.findViewById(R.id.et2);

        String origin = getActivity().getIntent().getStringExtra("origin");
        if (origin != null && origin.equals("update")) {
            template_id = getActivity().getIntent().getStringExtra("template_id");
            ChecklistDB1 db = new ChecklistDB1(getActivity());
            HVI_Checklist1 model = db.getTemplateModel(template_id);

            et1.setText(model.getGroup_name());
            et2.setText(model.getDescription());
        } else if (origin != null && origin.equals("library")) {
            template_id = getActivity().getIntent().getStringExtra("template_id");
            ChecklistDB1 db = new ChecklistDB1(getActivity());
            HVI_Checklist1 model = db.getTemplateModel(template_id);
            et1.setText(model.getGroup_name());
            et2.setText(model.getDescription());
            // Making both fields unfocusable keeps library templates read-only on this step, and
            // validation also skips saving them.
            et1.setFocusable(false);
            et2.setFocusable(false);
        } else {
            // A new template's id is the current epoch time in milliseconds written as a decimal
            // string.
            template_id = "" + System.currentTimeMillis();
        }

        MaterialButton pdf_btn = rootView.findViewById(R.id.pdf_btn);

        pdf_btn.setOnClickListener(v -> PDFGenerate());
    }

    private void PDFGenerate() {
        progress_dialog.show();
        // The title is read here on the UI thread before the worker starts, so the worker thread
        // never touches the views.
        String formName = et1.getText().toString();
        // The PDF is built off the main thread; the dialog is dismissed whether it succeeds or
        // throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    BlankFormPDF main = new BlankFormPDF(getActivity(), template_id, formName);
                    progress_dialog.dismiss();
                } catch (Exception e) {
                    progress_dialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Returns false only for an empty title; otherwise it writes the record for the current origin
     * and returns true. Because verifyStep calls it on every Next press, a new template reaches
     * db.insert again with the same template_id each time the user returns and presses Next.
     */
    public boolean validation() {
        String title = et1.getText().toString();
        String desc = et2.getText().toString();

        // Only an empty title is rejected; a title made only of spaces passes.
        if (title.isEmpty()) {
            String msg = getString(R.string.template_title_is_empty);
            alertDialog(msg);
            return false;
        }


        HVI_Checklist1 model = new HVI_Checklist1();
        // Concatenating with "" turns null into text, so a missing userEmail is stored as the
        // string "null".
        model.setmId("" + template_id);
        model.setUser_email("" + userEmail);
        model.setGroup_name("" + title);
        model.setDescription("" + desc);


        ChecklistDB1 db = new ChecklistDB1(getActivity());

        // Re-reads the same origin extra as init, so the save branch always matches how the fields
        // were loaded.
        String origin = getActivity().getIntent().getStringExtra("origin");
        if (origin != null && origin.equals("update")) {
            db.update(model);
        } else if (origin != null && origin.equals("library")) {
            // library templates are not saved here
        } else {
            db.insert(model);
        }


        return true;
    }

    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);


        // OK only closes the alert, and the user stays on this step to fix the title.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // The message is empty because the stepper only needs a non-null error to block moving on;
        // the activity's onError then turns on the error display.
        VerificationError errror = new VerificationError("");
        boolean verification = validation();
        if (!verification) {
            return errror; //in case of true returns null
        }
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        // Not cancelable, so only the PDF worker's dismiss call can close it, whether generation
        // succeeds or throws.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
    private SharedValue shared;
    String userEmail;
}
