/*
 * Second step of the corrective action flow, collecting who signs off, the vehicle condition,
 * names and signatures, then starting PDF generation. Checkboxes act as single-choice groups that
 * set the string flags vehicleCondition and mech_operator_flag, and the role flag also decides
 * which of layout1 and layout2 is shown. Tapping a signature image starts CaptureSignature, and
 * onActivityResult stores the returned image as a Bitmap. verifyStep runs validation(), which,
 * once every check passes, shows a progress dialog and builds Corrective_Action_PDF on a
 * background thread.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

    View rootView;
    LinearLayout layout1, layout2;
    CheckBox chk1, chk2, chk3, chk4, chk5, chkAck1, chkAck2;
    ImageView sign1, sign2;
    TextInputEditText mechanic_name, driver_name;
    ProgressDialog progress_dialog;
    Bitmap signeBitmap1, signeBitmap2;
    String absolutePath;
    /**
     * Empty until a condition box is ticked: chk4 sets "1" and chk5 sets "2".
     */
    String vehicleCondition = "";
    /**
     * Set to 2 after the first inflation, so later onCreateView calls return the view already
     * built and keep its entered state.
     */
    int reload=1;
    /**
     * "5" means no role has been picked yet. chk1 sets "1", chk2 sets "2" and chk3 sets "3", and
     * validation() reads these values.
     */
    String mech_operator_flag = "5";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(reload==1){
            rootView = inflater.inflate(R.layout.corrective_action_step2, container, false);
            reload = 2;
            // The progress dialog is built before init(), so it exists by the time validation()
            // calls show().
            progressStuff();
            init();
        }

        return rootView;
    }



    private void init() {
        layout1 = rootView.findViewById(R.id.layout1);
        layout2 = rootView.findViewById(R.id.layout2);
        chk1 = rootView.findViewById(R.id.chk1);
        chk2 = rootView.findViewById(R.id.chk2);
        chk3 = rootView.findViewById(R.id.chk3);
        chk4 = rootView.findViewById(R.id.chk4);
        chk5 = rootView.findViewById(R.id.chk5);
        sign1 = rootView.findViewById(R.id.sign1);
        sign2 = rootView.findViewById(R.id.sign2);
        chkAck1 = rootView.findViewById(R.id.chkAck1);
        chkAck2 = rootView.findViewById(R.id.chkAck2);
        mechanic_name = rootView.findViewById(R.id.mechanic_name);
        driver_name = rootView.findViewById(R.id.driver_name);

        // chk1, chk2 and chk3 behave as one radio group: each click ticks its own box and clears
        // the other two. A tap on an already ticked box leaves it ticked instead of toggling it
        // off.
        chk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                chk1.setChecked(false);
                chk2.setChecked(true);
                chk3.setChecked(false);
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                mech_operator_flag = "2";
            }
        });

        // The combined choice shows both layouts, and validation then needs both names and both
        // signatures.
        chk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk1.setChecked(false);
                chk2.setChecked(false);
                chk3.setChecked(true);
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                mech_operator_flag = "3";
            }
        });

        // These acknowledgement boxes are forced to stay ticked once tapped; validation() does not
        // read them.
        chkAck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkAck1.setChecked(true);

            }
        });

        chkAck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkAck2.setChecked(true);

            }
        });


        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);

        // chk4 and chk5 form a second exclusive pair, separate from the role boxes.
        chk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk4.setChecked(true);
                chk5.setChecked(false);
                vehicleCondition = "1";
            }
        });


        chk5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk4.setChecked(false);
                chk5.setChecked(true);
                vehicleCondition = "2";
            }
        });
    }

    @Override
    public void onClick(View v) {
        // On API 33 and above this checks READ_MEDIA_IMAGES; below that it checks
        // WRITE_EXTERNAL_STORAGE. If the permission is missing, an explanation dialog asks for it
        // with request code 121, and the signature screen is not opened on this tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.storage_permission_info_signature);
            builder.setTitle(R.string.information);
            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 121);

                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                    }
                }
            });
            builder.show();
            return;
        }

        // Request codes 101 and 102 tell onActivityResult which signature the returned image
        // belongs to: sign1 fills signeBitmap1 and sign2 fills signeBitmap2.
        switch (v.getId()) {
            case R.id.sign1:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 101);
                break;
            case R.id.sign2:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 102);
                break;
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public VerificationError verifyStep() {
        // A null return lets the stepper advance; any non-null error keeps it on this step and
        // triggers the activity's onError.
        VerificationError verificationError = new VerificationError("errrrr");
        if(!validation()){
            return verificationError;
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    /**
     * Checks run in a fixed order and stop at the first failure with an alert: vehicle condition
     * first, then role, then name and signature for each required party. The name is checked
     * before the signature, so an empty name is reported even when a signature is also missing.
     */
    public boolean validation() {

        if (vehicleCondition.isEmpty()) {
            alertDialog(getString(R.string.select_vehicle_condition));
            return false;
        }

        if (mech_operator_flag.equals("5")) {
            alertDialog(getString(R.string.check_your_role));
            return false;
        }

        // Role "1" or "3" requires the mechanic name and the sign1 signature. Role "2" skips this
        // block.
        if (mech_operator_flag.equals("1") || mech_operator_flag.equals("3")) {
            if (mechanic_name.getText().toString().isEmpty()) {
                alertDialog(getString(R.string.enter_mechanic_name));
                return false;
            } else if(signeBitmap1== null){
                alertDialog(getString(R.string.signMiss));
                return false;
            }
        }

        // Role "2" or "3" requires the driver name and the sign2 signature.
        if (mech_operator_flag.equals("2") || mech_operator_flag.equals("3")) {
            if (driver_name.getText().toString().isEmpty()) {
                alertDialog(getString(R.string.enter_driver_name));
                return false;
            } else if(signeBitmap2 == null){
                alertDialog(getString(R.string.signMiss));
                return false;
            }
        }

        // The report starts only after every check passes, and validation returns true right away,
        // so the stepper moves on while the PDF is still being written.
        progress_dialog.show();
        reportGenerate();
        return true;
    }

    private void alertDialog(String message){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Field texts and intent extras ("trId" and "pdf_local_path") are read here on the calling
     * thread before the worker starts, so the worker only uses these captured values and the
     * fragment fields.
     */
    private void reportGenerate() {

        final String nameValue1 = mechanic_name.getText().toString();
        final String nameValue2 = driver_name.getText().toString();
        final String reportID = getActivity().getIntent().getStringExtra("trId");
        final String pdf_local_path = getActivity().getIntent().getStringExtra("pdf_local_path");

        // Corrective_Action_PDF does its work when it is constructed, so creating the object is
        // the whole job, and the progress dialog is dismissed once that constructor returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                new Corrective_Action_PDF(getActivity(), vehicleCondition, signeBitmap1, signeBitmap2, nameValue1, nameValue2, reportID, pdf_local_path, mech_operator_flag);
                progress_dialog.dismiss();

            }
        });
        thread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is used only when the code is RESULT_OK, the "status" extra equals "done"
        // ignoring case, and the file at the "image" path exists. Otherwise the earlier signature,
        // if there is one, stays as it was. The decoded file becomes the bitmap that validation()
        // checks and that is passed to the PDF.
        if (requestCode == 101) {
            if (resultCode == getActivity().RESULT_OK) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String imgPath = bundle.getString("image");
                    absolutePath = bundle.getString("image");
                    File imgFile = new File(imgPath);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        signeBitmap1 = myBitmap;
                        sign1.setImageBitmap(myBitmap);
                    }
                }
            }
        }

        // Same handling as request 101, but the image goes to signeBitmap2 and sign2.
        if (requestCode == 102) {
            if (resultCode == getActivity().RESULT_OK) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String imgPath = bundle.getString("image");
                    absolutePath = bundle.getString("image");
                    File imgFile = new File(imgPath);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        signeBitmap2 = myBitmap;
                        sign2.setImageBitmap(myBitmap);
                    }
                }
            }

        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the report is being built; the worker
     * thread closes it when the PDF constructor finishes.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
