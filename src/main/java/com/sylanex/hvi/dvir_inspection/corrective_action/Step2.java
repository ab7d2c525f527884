/*
 * Collects the sign-off for a corrective-action report: the vehicle condition, which role signs
 * (driven by chk1, chk2 and chk3), typed names, and signatures drawn in a separate
 * CaptureSignature activity. Checkbox listeners act like radio groups by writing string flags.
 * Signature results for request codes 101 and 102 are decoded into two bitmaps. When the stepper
 * calls verifyStep, validation checks these values in a fixed order and alerts on the first gap.
 * On success it shows a progress dialog and builds a Corrective_Action_PDF on a background thread,
 * passing the "trId" and "pdf_local_path" intent extras.
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.CaptureSignature;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Step2 extends Fragment implements Step, View.OnClickListener {

    LinearLayout layout1, layout2;
    CheckBox chk1, chk2, chk3, chk4, chk5, chkAck1, chkAck2;

    TextInputEditText mechanic_name, driver_name;
    ImageView sign1, sign2;
    /**
     * Both stay null until their CaptureSignature request returns an existing image file;
     * validation treats null as not yet signed.
     */
    Bitmap signeBitmap1, signeBitmap2;
    String absolutePath;
    /**
     * Empty until chk4 ("1") or chk5 ("2") is tapped; validation treats empty as no condition
     * chosen.
     */
    String vehicleCondition="";
    View rootView;
    /**
     * Starts at 1 so the layout is inflated and wired only on the first onCreateView; later calls
     * return the same rootView, keeping checkbox states, typed names and signature images.
     */
    int reload = 1;

    ProgressDialog progress_dialog;

    /**
     * "5" means no role chosen yet; chk1, chk2 and chk3 set "1", "2" and "3", which decide which
     * names and signatures validation requires and are also passed to the PDF.
     */
    String mech_operator_flag = "5";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.corrective_action_step2, container, false);
            reload = 2;
            // The progress dialog is built once, together with the view, and is later shown by
            // validation and dismissed by the report thread.
            progressStuff();
            init();
        }
        return rootView;
    }

    private void init() {
        layout1 = (LinearLayout) rootView.findViewById(R.id.layout1);
        layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
        chk1 = (CheckBox) rootView.findViewById(R.id.chk1);
        chk2 = (CheckBox) rootView.findViewById(R.id.chk2);
        chk3 = (CheckBox) rootView.findViewById(R.id.chk3);
        chk4 = (CheckBox) rootView.findViewById(R.id.chk4);
        chk5 = (CheckBox) rootView.findViewById(R.id.chk5);
        sign1 = (ImageView) rootView.findViewById(R.id.sign1);
        sign2 = (ImageView) rootView.findViewById(R.id.sign2);
        chkAck1 = (CheckBox) rootView.findViewById(R.id.chkAck1);
        chkAck2 = (CheckBox) rootView.findViewById(R.id.chkAck2);
        mechanic_name = (TextInputEditText) rootView.findViewById(R.id.mechanic_name);
        driver_name = (TextInputEditText) rootView.findViewById(R.id.driver_name);

        // Each role box forces itself checked and clears the other two, so a tap never leaves none
        // selected. chk1 shows only layout1, chk2 only layout2, chk3 both.
        chk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(true);
                chk2.setChecked(false);
                chk3.setChecked(false);
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                mech_operator_flag = "1";
            }
        });

        chk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(true);
                chk3.setChecked(false);
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                mech_operator_flag = "2";
            }
        });

        chk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(true);
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                mech_operator_flag = "3";
            }
        });

        // A tap on an acknowledgement box always leaves it checked, so it cannot be cleared by
        // tapping; validation does not read either box.
        chkAck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkAck1.setChecked(true);

            }
        });

        chkAck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chkAck2.setChecked(true);

            }
        });

        // Both signature images route to this fragment's onClick, which picks the request code
        // from the clicked view's id.
        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);

        // chk4 and chk5 work as a two-way choice, setting vehicleCondition to "1" or "2".
        chk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk4.setChecked(true);
                chk5.setChecked(false);
                vehicleCondition = "1";
            }
        });

        chk5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chk4.setChecked(false);
                chk5.setChecked(true);
                vehicleCondition = "2";
            }
        });
    }

    @Override
    public void onClick(View view) {

        // API 33 and above checks READ_MEDIA_IMAGES, older versions WRITE_EXTERNAL_STORAGE. If the
        // permission is missing, the dialog's OK button requests it with code 120 and the
        // signature screen is not opened on this tap, so the user must tap the image again after
        // granting.
        if ((android.os.Build.VERSION.SDK_INT>=33 && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                || (android.os.Build.VERSION.SDK_INT<33 && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.storage_permission_info_signature);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    if (android.os.Build.VERSION.SDK_INT>=33) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES}, 120);
                    }
                    else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
                    }
                }
            });

            builder.show();
        }else {

            // Request code 101 belongs to sign1 and 102 to sign2; onActivityResult uses the same
            // codes to decide which bitmap and image view to fill.
            switch (view.getId()) {
                case R.id.sign1:
                    Intent in = new Intent(getActivity(), CaptureSignature.class);
                    startActivityForResult(in, 101);
                    break;

                case R.id.sign2:

                    Intent in1 = new Intent(getActivity(), CaptureSignature.class);
                    startActivityForResult(in1, 102);
                    break;

            }
        }
    }

    @Override
    public void onSelected() {

    }

    /**
     * Returns null when validation passes, which lets the stepper advance; otherwise returns an
     * error, and the user has already seen validation's alert.
     */
    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        VerificationError verificationError = new VerificationError("errrrr");

        if (validation() == false) {
            return verificationError;

        } else {
            return null;
        }
    }

    public boolean validation() {
        // Checks stop at the first failure, so at most one alert appears per attempt. The order is
        // condition, role, then mechanic name and signature for roles "1" and "3", then driver
        // name and signature for roles "2" and "3".
        if(vehicleCondition.isEmpty()){
            alertDialog(getString(R.string.select_vehicle_condition));
            return false;
        }

            if (mech_operator_flag.equals("5")) {
                alertDialog(getString(R.string.check_your_role));
                return false;
            }

            // Example: with role "3", a mechanic name and a mechanic signature but an empty driver
            // name, this block passes and the next one alerts enter_driver_name.
            if (mech_operator_flag.equals("1") || mech_operator_flag.equals("3")) {
                if (mechanic_name.getText().toString().isEmpty()) {
                    alertDialog(getString(R.string.enter_mechanic_name));
                    return false;
                }
                if (signeBitmap1 == null) {
                    alertDialog(getString(R.string.signMiss));
                    return false;
                }
            }

            if (mech_operator_flag.equals("2") || mech_operator_flag.equals("3")) {
                if (driver_name.getText().toString().isEmpty()) {
                    alertDialog(getString(R.string.enter_driver_name));
                    return false;
                }
                if (signeBitmap2 == null) {
                    alertDialog(getString(R.string.signMiss));
                    return false;
                }
            }

            // Returns true as soon as the worker thread is started, so the stepper may move on
            // while the PDF is still being built.
            progress_dialog.show();
            reportGenerate();

            return true;
    }

    /**
     * Shared error dialog for validation: the given message, alert title, failure icon and an OK
     * button that only dismisses it.
     */
    private void alertDialog(String m) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(m);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        builder.show();
    }

    private void reportGenerate() {

        // The names and intent extras are read here on the UI thread before the worker starts. The
        // worker reads vehicleCondition, both bitmaps and mech_operator_flag from the fields when
        // it runs.
        String di_name = mechanic_name.getText().toString();
        String dr_name = driver_name.getText().toString();
        String trId = getActivity().getIntent().getStringExtra("trId");
        String pdf_local_path = getActivity().getIntent().getStringExtra("pdf_local_path");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The PDF is built off the UI thread. The progress dialog is dismissed
                    // whether construction succeeds or throws, and any exception is logged.
                    Corrective_Action_PDF pdf = new Corrective_Action_PDF(getActivity(), vehicleCondition,
                            signeBitmap1, signeBitmap2, di_name, dr_name, trId, pdf_local_path, mech_operator_flag);
                    progress_dialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    progress_dialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Acts only on RESULT_OK results whose "status" extra equals "done" ignoring case. The "image"
     * extra is a file path that is decoded and displayed only if the file exists. absolutePath
     * keeps the most recent path from either request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (getActivity().RESULT_OK == resultCode) {
                Bundle b = data.getExtras();
                String status = b.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filePath = b.getString("image");
                    absolutePath = b.getString("image");
                    File file = new File(filePath);
                    if (file.exists() == true) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        signeBitmap1 = bitmap;
                        sign1.setImageBitmap(signeBitmap1);
                    }
                }
            }
        }

        // Same handling as request 101, but the result fills signeBitmap2 and sign2.
        if (requestCode == 102) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle b = data.getExtras();
                String status = b.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filePath = b.getString("image");
                    absolutePath = b.getString("image");
                    File file = new File(filePath);
                    if (file.exists() == true) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        signeBitmap2 = bitmap;
                        sign2.setImageBitmap(signeBitmap2);
                    }
                }
            }
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the report is being generated; it uses a
     * custom indeterminate drawable instead of the default spinner.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);

        Drawable draw = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(draw);
    }

    /**
     * Left empty; the only feedback on a failed step is the alert already shown by validation.
     */
    @Override
    public void onError(VerificationError error) {

    }
}
