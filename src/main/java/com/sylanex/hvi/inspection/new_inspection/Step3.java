/*
 * Runs the last page of a stepper-driven vehicle inspection. The user picks an overall condition,
 * a vehicle status, a priority and two paired-button choices, adds a note by typing or by speech,
 * and captures up to three signatures. Each time the page becomes visible, it counts faults in the
 * saved draft items for Step1.INSPECTION_ID, then either clears every choice or preselects the
 * all-good answers. verifyStep checks the inputs and, on success, starts report generation: online
 * it first fetches a server index to form Step1.REPORT_NUMBER, offline it goes straight to the
 * PDF. After the PDF, the vehicle's odometer and status are written to the local vehicle database.
 */
package com.sylanex.hvi.inspection.new_inspection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.CaptureSignature;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the stepper's Step, so verifyStep decides whether the user may move on. It is also
 * the click listener for the three signature images, and each image opens the signature screen
 * with its own request code.
 */
public class Step3 extends Fragment implements Step, View.OnClickListener {

    /**
     * The inflated layout, kept across onCreateView calls so the views and their state are built
     * only once per fragment instance.
     */
    View rootView;
    /**
     * status_btn holds the vehicle status and priority_btn the priority. toggle_button1 is the
     * pair that validation checks as vehicle safe to use, and toggle_button2 is the second pair
     * that the status buttons set.
     */
    MaterialButtonToggleGroup status_btn, priority_btn, toggle_button1, toggle_button2;
    ImageView speech_mic;
    /**
     * Is 1 until the first inflation, then 2; onCreateView uses it to skip inflating and wiring a
     * second time.
     */
    int reload = 1;
    /**
     * Shown by validation before report work starts, and dismissed by the report thread or by the
     * index request's failure paths.
     */
    ProgressDialog progress_dialog;
    MaterialAlertDialogBuilder dialogBuilder;
    TextInputEditText et_additional_note;
    MaterialButton status1, status2, status3, priority1, priority2, priority3, priority4;
    MaterialButton button1, button2, button11, button12;
    LinearLayout priorityLayout, select_overall_condition;
    LinearLayout sign_layout1, sign_layout2;
    ImageView sign1, sign2, imgSignature;
    /**
     * Bitmaps of the main, first extra and second extra signatures. Each is null until its capture
     * returns, and validation rejects a missing one that is required.
     */
    Bitmap signeBitmap1, signeBitmap2, signeBitmap;
    /**
     * Set to "1" when the custom field settings enable that extra signature, otherwise "0"; passed
     * unchanged to InspectionPDF.
     */
    String signFlag1 = "0", signFlag2 = "0";
    TextView tv_condition, tv_fault_count, sign_name1, sign_name2, inspector_name;
    /**
     * Path from the most recent signature result of any of the three kinds; each capture
     * overwrites it.
     */
    String absolutePath;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    public Step3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls return the same rootView
        // with its current state.
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.fragment_step4, container, false);
            reload = 2;
            // The progress dialog is built here, before init, so it exists by the time validation
            // shows it.
            progressStuff();
            init();
        }
        return rootView;
    }

    /**
     * Looks up every view, wires the click handlers and sets up the extra signature sections from
     * the first custom field record. It must run after rootView is inflated.
     */
    private void init() {
        select_overall_condition = rootView.findViewById(R.id.select_overall_condition);
        tv_condition = rootView.findViewById(R.id.tv_condition);
        tv_fault_count = rootView.findViewById(R.id.tv_fault_count);
        status_btn = rootView.findViewById(R.id.status_btn);
        status1 = rootView.findViewById(R.id.status1);
        status2 = rootView.findViewById(R.id.status2);
        status3 = rootView.findViewById(R.id.status3);
        priorityLayout = rootView.findViewById(R.id.priorityLayout);
        priority_btn = rootView.findViewById(R.id.priority_btn);
        priority1 = rootView.findViewById(R.id.priority1);
        priority2 = rootView.findViewById(R.id.priority2);
        priority3 = rootView.findViewById(R.id.priority3);
        priority4 = rootView.findViewById(R.id.priority4);
        toggle_button1 = rootView.findViewById(R.id.toggle_button1);
        button1 = rootView.findViewById(R.id.button1);
        button2 = rootView.findViewById(R.id.button2);
        toggle_button2= rootView.findViewById(R.id.toggle_button2);
        button11 = rootView.findViewById(R.id.button11);
        button12 = rootView.findViewById(R.id.button12);

        et_additional_note = rootView.findViewById(R.id.et_additional_note);
        inspector_name = rootView.findViewById(R.id.inspector_name);
        speech_mic = rootView.findViewById(R.id.speech_mic);
        // The speech result comes back in onActivityResult under request code 111, which must
        // match the value checked there.
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int REQUEST_CODE_SPEECH_INPUT_ADDITIONAL = 111;
                startSpeechToText(REQUEST_CODE_SPEECH_INPUT_ADDITIONAL);
            }
        });

        select_overall_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOverallCondition();
            }
        });

        // Choosing the first status hides the priority section and forces toggle_button1 to
        // button1. It also resets the second pair so that pair must be picked again.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                priorityLayout.setVisibility(View.GONE);
                toggle_button1.check(button1.getId());
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));

                // Disabling button2 keeps the first pair fixed on button1 while this status is
                // chosen; the other two statuses re-enable it.
                button2.setEnabled(false);

                toggle_button2.clearChecked();
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button11.setEnabled(true);
            }
        });

        // The second status shows the priority section, then clears and re-enables both pairs, so
        // each must be picked again.
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.yellow_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                priorityLayout.setVisibility(View.VISIBLE);
                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setEnabled(true);
                toggle_button2.clearChecked();
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button11.setEnabled(true);
            }
        });

        // The third status shows the priority section and clears the first pair. It forces the
        // second pair to button12 with button11 disabled, so that pair cannot be changed.
        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.red_lite));
                priorityLayout.setVisibility(View.VISIBLE);
                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setEnabled(true);
                toggle_button2.check(button12.getId());
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button11.setEnabled(false);
            }
        });

        imgSignature = rootView.findViewById(R.id.imgSignature);
        imgSignature.setOnClickListener(this);
        dialogBuilder = new MaterialAlertDialogBuilder(getActivity());

        // Each pair button tints itself and checks its own id in its group. The tints are only
        // visual; the checked id is the state that validation and the report read from
        // toggle_button1.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                toggle_button1.check(button1.getId());
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.red_lite));
                toggle_button1.check(button2.getId());
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.blue_lite));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                toggle_button2.check(button11.getId());
            }
        });

        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.blue_lite));
                toggle_button2.check(button12.getId());
            }
        });

        sign_layout1 = rootView.findViewById(R.id.sign_layout1);
        sign_layout2 = rootView.findViewById(R.id.sign_layout2);

        sign_name1 = rootView.findViewById(R.id.sign_name1);
        sign_name2 = rootView.findViewById(R.id.sign_name2);

        sign1 = rootView.findViewById(R.id.sign1);
        sign2 = rootView.findViewById(R.id.sign2);

        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);

        // Only the first custom field record is used. With no records, the inspector label keeps
        // its layout text, both extra signature sections keep their layout visibility, and both
        // flags stay "0".
        List<HVI_CustomField> customFieldList = new CustomFieldDB(getActivity()).getCustomField();
        if (customFieldList.size()>0){

            String inspector_email = customFieldList.get(0).getInspector_name();
            // A non-empty inspector name prefixes the signature label; a null or empty value falls
            // back to the generic inspector signature text.
            if (inspector_email!=null && !inspector_email.isEmpty()){
                inspector_name.setText(inspector_email + " "+getString(R.string.signature));
            }else{
                inspector_name.setText(getString(R.string.inspector_signature));
            }

            String inspection_sign_flag1 = customFieldList.get(0).getInspection_sign_flag1();
            String inspection_sign_flag2 = customFieldList.get(0).getInspection_sign_flag2();

            // A flag of exactly "1" shows that extra signature section and labels it with the
            // configured signer name. Any other value, including null, hides the section and
            // leaves its flag "0".
            if (inspection_sign_flag1!=null && inspection_sign_flag1.equals("1")){
                signFlag1 = "1";
                sign_layout1.setVisibility(View.VISIBLE);
                sign_name1.setText(customFieldList.get(0).getInspection_sign1()+" "+getString(R.string.signature));
            }else{
                signFlag1 = "0";
                sign_layout1.setVisibility(View.GONE);
            }

            if (inspection_sign_flag2!=null && inspection_sign_flag2.equals("1")){
                signFlag2 = "1";
                sign_layout2.setVisibility(View.VISIBLE);
                sign_name2.setText(customFieldList.get(0).getInspection_sign2()+" "+getString(R.string.signature));
            }else{
                signFlag2 = "0";
                sign_layout2.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Recomputes the fault count each time this page is reported visible, so edits made on earlier
     * steps are reflected. It reads every draft item for Step1.INSPECTION_ID from DraftDB.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ArrayList<InspectionChkModel> faultList = new DraftDB(getActivity()).getInspectionAll(Step1.INSPECTION_ID);
            int fault_count = 0;
            for(int i=0; i< faultList.size(); i++){

                String condition = faultList.get(i).getCondition();
                String reporting_type = faultList.get(i).getType();
                String range = faultList.get(i).getRange();

                // For reporting types 1, 2, 5 and 6, an item counts as a fault only when its
                // condition is "2" or "3"; conditions "1" and "4" add nothing. Types other than
                // these and "4" are never counted.
                if (reporting_type.equals("1") || reporting_type.equals("2") || reporting_type.equals("5") || reporting_type.equals("6")){
                    if (!condition.equals("1")){
                        if (condition.equals("2") || condition.equals("3")){
                            fault_count = fault_count + 1;
                        }else if (condition.equals("4")){
                        }
                    }
                }else if (reporting_type.equals("4")){
                    // a value outside its "min-max" range counts as a fault
                    String[] rangeArr = range.split("-");
                    float report_valueOffinput, min, max;
                    try {
                        report_valueOffinput = Float.parseFloat(condition);
                        // Example: range "10-20" with reading "25" gives min 10 and max 20. Since
                        // 25 is above max, the item counts as a fault, while "10" or "20" would
                        // not, because both bounds are inclusive.
                        min = Float.parseFloat(rangeArr[0]);
                        // A range with no "-" yields a single element, so rangeArr[1] throws and
                        // the catch skips the item as well.
                        max = Float.parseFloat(rangeArr[1]);
                    } catch (RuntimeException e) {
                        // A reading the number field lets through, such as "-" or ".", is not a
                        // fault, as in Step2.
                        continue;
                    }

                    if (min <= report_valueOffinput  && max >= report_valueOffinput ){

                    }else{
                        fault_count = fault_count + 1;
                    }

                }

            }

            tv_fault_count.setText(""+fault_count);
            // With any fault, all choices are cleared and the condition tag is set to "".
            // Validation then fails until the user picks a condition, a status and a first-pair
            // answer again.
            if (fault_count>0){
                toggle_button1.clearChecked();
                toggle_button2.clearChecked();
                status_btn.clearChecked();
                tv_condition.setText(R.string.select);
                tv_condition.setTag("");

                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));

                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
            }else{
                // With no faults, the all-good answers are preselected: the first status, button1,
                // button11 and the excellent-condition text. Its tag lets validation pass the
                // condition check without a manual pick.
                toggle_button1.check(button1.getId());
                toggle_button2.check(button11.getId());
                status_btn.check(status1.getId());
                tv_condition.setText(getString(R.string.excellent_condition));
                tv_condition.setTag(getString(R.string.excellent_condition));
                priorityLayout.setVisibility(View.GONE);

                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.blue_lite));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));

                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(),R.color.grey_10));

            }

        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 101, 102 and 103 tie each capture to the main, first and second signature
        // in onActivityResult.
        switch (v.getId()){
            case R.id.imgSignature:
                Intent intent = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent, 101);
                break;

            case R.id.sign1:
                Intent intent1 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent1, 102);
                break;

            case R.id.sign2:
                Intent intent2 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent2, 103);
                break;
        }
    }

    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError = new VerificationError("errrrr");
        // Returning null lets the stepper move on, while a non-null error keeps the user on this
        // step. Because validation also starts the report, a passing check submits the inspection.
        return validation() ? null : verificationError;
    }

    /**
     * Checks the required inputs in a fixed order and shows one message for the first failure. On
     * success it starts report generation before returning true.
     */
    public boolean validation(){
        String overall_condition = tv_condition.getTag().toString();
        // getCheckedButtonId gives View.NO_ID when nothing is checked, and findViewById then
        // returns null, which the checks below treat as not chosen.
        MaterialButton status_button = status_btn.findViewById(status_btn.getCheckedButtonId());
        MaterialButton driver_name_button = toggle_button1.findViewById(toggle_button1.getCheckedButtonId());

        // The chosen condition is held in the tag, not in the shown text; setUserVisibleHint and
        // selectOverallCondition keep the two in step.
        if (overall_condition.isEmpty()){
            alertDialog(getString(R.string.select)+" "+getString(R.string.overall_condition));
            return false;
        }else if(status_button==null){
            alertDialog(getString(R.string.select)+" "+getString(R.string.vehicle_status));
            return false;
        }else if(driver_name_button==null){
            alertDialog(getString(R.string.select)+" "+getString(R.string.vehicle_safe_to_use));
            return false;
        }else if (signeBitmap==null){
            alertDialog(getString(R.string.signMiss));
            return false;
        }

        // The custom field flags are read again from the database rather than taken from signFlag1
        // and signFlag2. A missing required extra signature shows a toast naming that signer.
        List<HVI_CustomField> customFieldList = new CustomFieldDB(getActivity()).getCustomField();
        if (customFieldList.size()>0) {
            String inspection_sign_flag1 = customFieldList.get(0).getInspection_sign_flag1();
            String inspection_sign_flag2 = customFieldList.get(0).getInspection_sign_flag2();
            if (inspection_sign_flag1 != null && inspection_sign_flag1.equals("1")) {
                if (signeBitmap1 == null) {
                    Toast.makeText(getActivity(),customFieldList.get(0).getInspection_sign1() + " "+getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            if (inspection_sign_flag2 != null && inspection_sign_flag2.equals("1")) {
                if (signeBitmap2 == null) {
                    Toast.makeText(getActivity(),customFieldList.get(0).getInspection_sign2() + " "+getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // Online, getIndex first assigns a report number from the server and then calls
        // reportGenerate(2); offline, reportGenerate(1) runs at once. In both cases the dialog is
        // shown here and dismissed by the later steps.
        NetworkCheck networkCheck = new NetworkCheck(getActivity());
        if (networkCheck.isConnectedFast()){
            progress_dialog.show();
            getIndex();
        }else{
            progress_dialog.show();
            reportGenerate(1);
        }

        return true;
    }

    /**
     * statusInd is passed unchanged to InspectionPDF: validation passes 1 when offline, and
     * getIndex passes 2 after its request. The two signer labels are read on the calling thread,
     * before the worker starts.
     */
    private void reportGenerate(int statusInd){
        String sign_name1 = this.sign_name1.getText().toString();
        String sign_name2 = this.sign_name2.getText().toString();

        // The PDF is built off the main thread. Any exception inside it dismisses the dialog and
        // skips the vehicle status update that follows.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String selectOverallCondition = tv_condition.getTag().toString();
                    String additional_note = et_additional_note.getText().toString();

                    String inspector_name = Step3.this.inspector_name.getText().toString();

                    MaterialButton status_button = status_btn.findViewById(status_btn.getCheckedButtonId());
                    MaterialButton driver_name_button = toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
                    String status = status_button.getText().toString();
                    String drivername = driver_name_button.getText().toString();
                    // Priority falls back to the low text when no priority button is checked, for
                    // example when the section stayed hidden and was never used.
                    String priority = getString(R.string.low);
                    MaterialButton priority_button = priority_btn.findViewById(priority_btn.getCheckedButtonId());
                    if (priority_button!=null){
                        priority = "" + priority_button.getText().toString();
                    }

                    // The object is created only for what its constructor does, and no reference
                    // is kept. The vehicle update runs after it, on the same worker thread.
                    new InspectionPDF(getActivity(), signeBitmap,
                            selectOverallCondition, drivername, additional_note, status, priority, "No", signFlag1, signFlag2,sign_name1,sign_name2,
                            signeBitmap1,signeBitmap2,inspector_name,statusInd);
                    progress_dialog.dismiss();
                    // The status button's label text is passed on, and updateVehicleStatus maps it
                    // to a stored code.
                    updateVehicleStatus(status);

                }catch (Exception e){
                    e.printStackTrace();
                    progress_dialog.dismiss();
                }

            }
        });
        thread.start();
    }

    /**
     * Posts the user's email to fetch the latest inspection index and derives the report number
     * from it. It then sends the next index back and builds the report.
     */
    private void getIndex() {

        SharedValue sharedValue = new SharedValue(getActivity());
        // The email comes from SharedValue under "userEmail", with null as the default, and
        // getParams sends it as the "email" field.
        final String useremail = sharedValue.getValue("userEmail", null);

        StringRequest myReq = new StringRequest(Request.Method.POST, "https://hvi-api.example/hvimv01.asmx/gethviindex",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            // An unparseable body leaves jsonArray null, which the next block
                            // treats like an empty result.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // With an empty or unparseable result the report is still generated,
                            // and Step1.REPORT_NUMBER keeps whatever value it already had.
                            if (jsonArray!=null && jsonArray.length()>0){
                                String prefix = "HVI";
                                String startno = "1000";
                                SettingDB db = new SettingDB(getActivity());
                                List<HVI_Settings> hvi_settings = db.getSettings();
                                // The defaults "HVI" and "1000" are replaced only when the first
                                // settings row has a non-null report prefix; its start number is
                                // then used as well.
                                if (hvi_settings.size()>0){
                                    if (hvi_settings.get(0).getReport_prefix()!=null){
                                        prefix = hvi_settings.get(0).getReport_prefix();
                                        startno = hvi_settings.get(0).getReport_start_no();
                                    }
                                }
                                int inspection_index = Integer.parseInt(jsonArray.getJSONObject(0).getString("inspection"));
                                // Example: prefix "HVI", start number "1000" and server index 41
                                // give 1000 + 41 + 1 = 1042, so the report number is HVI1042 and
                                // updateIndex is sent 42.
                                Step1.REPORT_NUMBER = prefix+(Integer.parseInt(startno)+inspection_index+1);
                                // The index update is queued without waiting for its result, and
                                // the report is built at once.
                                updateIndex(Integer.parseInt(jsonArray.getJSONObject(0).getString("inspection"))+1, useremail);
                                reportGenerate(2);
                            }else {
                                reportGenerate(2);
                            }
                        } catch (JSONException e) {
                            progress_dialog.dismiss();
                            alertDialog(getString(R.string.NoNetwork));
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
                alertDialog(getString(R.string.NoNetwork));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", useremail);
                return params;
            }
        };
        // Each request times out after 10 seconds and is retried once, using Volley's default
        // backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(myReq);
    }

    /**
     * Posts the email and the new index to the update endpoint. Both listeners are empty, so the
     * outcome is not checked and the report does not wait for it.
     */
    private void updateIndex(int inspReportIndex, String useremail) {
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://hvi-api.example/hvimv01.asmx/updateinspectionindex",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", useremail);
                params.put("inspection", "" + inspReportIndex);

                return params;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(myReq);
    }

    /**
     * The queue is built on first use from the application context. onDestroy stops it and clears
     * the field, so any later call builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Stores Step1.meter_reading as the odometer of Step1.vehicleId through updateWithoutSync. Any
     * exception is swallowed, so updateVehicleStatus carries on regardless.
     */
    private void updateCurrentReading(){
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            HVI_VehiclesInv hvi_vehicle = vehicleDB.getVehicleData(Step1.vehicleId);
            hvi_vehicle.setOdometer(""+Step1.meter_reading);
            vehicleDB.updateWithoutSync(hvi_vehicle, "3", "1");

        }catch (Exception e){

        }
    }

    /**
     * Maps the status label to a stored code by comparing it with the localized strings: breakdown
     * gives "4", maintenance required gives "3", and anything else gives "1". The status button
     * labels must match those strings for the mapping to work.
     */
    private void updateVehicleStatus(String status) {
        updateCurrentReading();
        String vehicle_status = "1";
        if (status.equals(getString(R.string.breakdown))){
            vehicle_status = "4";
        } else if (status.equals(getString(R.string.maintenance_required))){
            vehicle_status = "3";
        }

        // The vehicle is read again after updateCurrentReading has written its reading, and only
        // the status is changed on this copy before it is saved.
        VehicleDB vehicleDB = new VehicleDB(getContext());
        HVI_VehiclesInv hvi_vehicle = vehicleDB.getVehicleData(Step1.vehicleId);
        hvi_vehicle.setStatus(vehicle_status);
        new VehicleDB(getActivity()).update(hvi_vehicle, "3", "2");
    }

    /**
     * Shows a titled alert with a single OK button that just closes it. Validation and the index
     * request's failure paths use it for their messages.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The dialog is not cancelable, so only picking an item or pressing Close dismisses it; Close
     * leaves any earlier choice as it was. The picked text goes into both the label and its tag,
     * and the tag is what validation and the report read.
     */
    private void selectOverallCondition(){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);

        String[] values = getResources().getStringArray(R.array.overall_condition);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, values);
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_condition.setText(adapter.getItem(which));
                tv_condition.setTag(adapter.getItem(which));
                dialog.dismiss();

            }
        });

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    private void selectVehicleStatus(){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);

        String[] values = getResources().getStringArray(R.array.vehicle_status);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, values);
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Uses the default locale's language tag and the free-form model. When no app can handle the
     * intent, a toast reports that speech is not supported instead of the call failing.
     */
    private void startSpeechToText(int REQUEST_CODE_SPEECH_INPUT) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first recognized result is appended, after a space, to any existing note, and the
        // cursor moves to the end, so repeated dictation builds up the text.
        if (requestCode == 111 && Activity.RESULT_OK == resultCode && null != data) {
            ArrayList<String> speech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (speech.size() > 0) {
                String resultSpeech = speech.get(0);
                if (resultSpeech != null) {
                    String additional_note = et_additional_note.getText().toString();
                    et_additional_note.setText(additional_note + " " + resultSpeech);
                    et_additional_note.setSelection(et_additional_note.length());
                }
            }
        }

        // A signature result counts only with RESULT_OK and a "done" status. The file at the
        // "image" path is decoded and, if it exists, becomes the main signature bitmap and its
        // preview.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filePath = bundle.getString("image");
                    absolutePath = bundle.getString("image");

                    File imagefile = new File(filePath);
                    if (imagefile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        signeBitmap=bitmap;
                        imgSignature.setImageBitmap(signeBitmap);
                    }
                }
            }
        }

        // Same handling as the main signature, but the decoded image becomes the first extra
        // signature that validation requires when its flag is "1".
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filePath = bundle.getString("image");
                    absolutePath = bundle.getString("image");

                    File imagefile = new File(filePath);
                    if (imagefile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        signeBitmap1=bitmap;
                        sign1.setImageBitmap(signeBitmap1);
                    }
                }
            }
        }

        // Same handling again, filling the second extra signature and its preview.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String status = bundle.getString("status");
                if (status.equalsIgnoreCase("done")) {
                    String filePath = bundle.getString("image");
                    absolutePath = bundle.getString("image");

                    File imagefile = new File(filePath);
                    if (imagefile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        signeBitmap2=bitmap;
                        sign2.setImageBitmap(signeBitmap2);
                    }
                }
            }
        }
    }

    /**
     * Nothing is done on selection; the refresh of the fault count and preset answers happens in
     * setUserVisibleHint instead.
     */
    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }

    /**
     * Builds the non-cancelable, indeterminate dialog shown during report generation, so the user
     * cannot dismiss it while the worker runs.
     */
    private void progressStuff(){
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
