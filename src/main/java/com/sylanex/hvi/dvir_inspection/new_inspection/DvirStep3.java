/*
 * Runs the last step of a stepper-driven vehicle inspection. It counts faulty checklist items from
 * the draft, collects the overall condition, vehicle status, safe-to-use answer, a typed or
 * dictated note and up to three signatures, then builds the report. verifyStep calls validation,
 * which checks the inputs in a fixed order. With a fast connection it first fetches a daily index
 * to set the report number and posts the incremented index back; offline it goes straight to
 * report generation. Generation runs on a worker thread and ends by writing the odometer and a
 * status code to the local vehicle record.
 */
package com.sylanex.hvi.dvir_inspection.new_inspection;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.inspection.draft_inspection.DraftDB;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.model.HVI_CustomField;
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
 * Acts as one page of the stepper and as the shared click handler for the three signature images.
 * Fields hold both the bound views and the answers gathered so far, which reportGenerate reads
 * later.
 */
public class DvirStep3 extends Fragment implements Step, View.OnClickListener {
    /**
     * Built in init but not read again in this class; alertDialog and the pickers each build their
     * own builder.
     */
    MaterialAlertDialogBuilder dialogBuilder;
    /**
     * Equals 1 until the first onCreateView, then 2, so the layout is inflated and wired only once
     * per fragment instance.
     */
    int reload = 1;
    View rootView;
    LinearLayout select_overall_condition;
    MaterialButtonToggleGroup priority_btn, status_btn, toggle_button1;
    MaterialButton priority1, priority2, priority3, priority4, button1, button2, button31, button32, status1, status2, status3, status4;
    TextInputEditText et_additional_note;
    TextView tv_condition, tv_fault_count, inspector_name;
    ImageView imgSignature, sign1, sign2, speech_mic;
    /**
     * signFlag1 and signFlag2 hold "1" when the matching extra signature is configured and "0"
     * otherwise, and are passed to the report as they stand. maintenanceRequired holds the
     * localized yes or no text chosen by the status buttons or by a zero fault count. absolutePath
     * holds the file path of whichever signature came back last.
     */
    String absolutePath, signFlag1 = "0", signFlag2 = "0", maintenanceRequired = "";
    /**
     * signeBitmap is the inspector signature, which is always required. signeBitmap1 and
     * signeBitmap2 are the optional extra signatures; validation checks them only when their flags
     * are set.
     */
    Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    ProgressDialog progress_dialog;
    LinearLayout priorityLayout, sign_layout1, sign_layout2;
    TextView sign_name1, sign_name2;
    CheckBox chkAck;
    /**
     * Created lazily by getQueue and released in onDestroy, so getIndex and updateIndex share one
     * queue.
     */
    private RequestQueue volleyQueue;

    /**
     * Creates the queue on first use, so a fragment that never goes online never starts Volley's
     * worker threads.
     */
    private RequestQueue getQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getActivity());
        }
        return volleyQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue ends pending index requests with the fragment. A later
        // getQueue call would build a fresh queue.
        super.onDestroy();
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The stepper can call onCreateView again when the page is recreated. Reusing rootView
        // keeps the entered answers and signatures instead of inflating a blank layout.
        if (reload == 1) {
            rootView = layoutInflater.inflate(R.layout.dvirfragment_step4, viewGroup, false);

            reload = 2;
            // progressStuff must run before anything can call validation, because validation shows
            // progress_dialog without a null check.
            progressStuff();
            init();
        }
        return rootView;
    }

    /**
     * Binds every view and installs the listeners. It also reads the first custom-field record to
     * label the inspector signature and to show or hide the two optional signature blocks.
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
        et_additional_note = rootView.findViewById(R.id.et_additional_note);
        inspector_name = rootView.findViewById(R.id.inspector_name);
        speech_mic = rootView.findViewById(R.id.speech_mic);
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 111 is the same request code onActivityResult checks to route dictated text into
                // the note field.
                int SPEECH_REQUEST_ADDNOTE = 111;
                startSpeechToText(SPEECH_REQUEST_ADDNOTE);
            }
        });

        select_overall_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOverallCondition();
            }
        });

        chkAck = rootView.findViewById(R.id.chkAck);
        chkAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkAck.setChecked(true);
            }
        });

        // Choosing the first status means no maintenance. It hides the priority row, forces "safe
        // to use" to button1 and disables button2, so that combination cannot be entered.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                priorityLayout.setVisibility(View.GONE);
                maintenanceRequired = getString(R.string.no);

                // Checking through the toggle group, not just retinting, is what lets validation
                // find a checked safe-to-use button.
                toggle_button1.check(button1.getId());
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(false);
            }
        });

        // The second and third statuses share the same effect apart from their tint. Each shows
        // the priority row, sets maintenance to yes, clears the safe-to-use answer so the user
        // must choose again, and re-enables button2.
        status2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.yellow_lite));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                priorityLayout.setVisibility(View.VISIBLE);
                maintenanceRequired = getString(R.string.yes);

                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(true);
            }
        });

        status3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                priorityLayout.setVisibility(View.VISIBLE);
                maintenanceRequired = getString(R.string.yes);

                toggle_button1.clearChecked();
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setEnabled(true);
            }
        });

        // The three signature images route through this fragment's onClick, which maps each to its
        // own request code.
        imgSignature = rootView.findViewById(R.id.imgSignature);
        imgSignature.setOnClickListener(this);
        dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rootView) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                toggle_button1.check(button1.getId());
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rootView) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                toggle_button1.check(button2.getId());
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

        // Only the first custom-field record is consulted. With no records, the inspector label
        // keeps its layout text and both optional blocks keep their layout visibility, while the
        // flags stay "0".
        CustomFieldDB customFieldDB = new CustomFieldDB(getActivity());
        List<HVI_CustomField> customField = customFieldDB.getCustomField();
        if (customField.size() > 0) {
            String inspName = customField.get(0).getInspector_name();
            // A null or empty name falls back to a generic label. Otherwise the label reads as the
            // name plus the localized word for signature.
            if (inspName == null || inspName.isEmpty()) {
                inspector_name.setText(getString(R.string.inspector_signature));
            } else {
                inspector_name.setText(inspName + " " + getString(R.string.signature));
            }


            String dsf1 = customField.get(0).getDaily_sign_flag1();
            String dsf2 = customField.get(0).getDaily_sign_flag2();

            // The flag is compared with "1" after a null check, so a missing value behaves like
            // "0".
            if (dsf1 != null && dsf1.equals("1")) {
                signFlag1 = "1";
                sign_layout1.setVisibility(View.VISIBLE);
                sign_name1.setText(customField.get(0).getDaily_sign1() + " " + getString(R.string.signature));
            } else {
                signFlag1 = "0";
                sign_layout1.setVisibility(View.GONE);
            }

            if (dsf2 != null && dsf2.equals("1")) {
                signFlag2 = "1";
                sign_layout2.setVisibility(View.VISIBLE);
                sign_name2.setText(customField.get(0).getDaily_sign2() + " " + getString(R.string.signature));
            } else {
                signFlag2 = "0";
                sign_layout2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes the fault count each time the page becomes visible, so it follows edits made on
     * earlier pages of the same draft.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DraftDB draftDB = new DraftDB(getActivity());
            // Loads every checklist answer stored under the draft inspection id shared through
            // DvirStep1.
            ArrayList<InspectionChkModel> inspectionAll = draftDB.getInspectionAll(DvirStep1.INSPECTION_ID);
            // For types "1", "2", "5" and "6", only condition codes "2" and "3" add to the count.
            // For type "4", the answer is a number and counts when it falls outside the item's
            // range. Example: answers (type "1", "2"), (type "6", "1") and (type "4", "12.5" with
            // range "0-10") give a count of 2.
            int count = 0;
            for (int i = 0; i < inspectionAll.size(); i++) {
                String condition = inspectionAll.get(i).getCondition();
                String type = inspectionAll.get(i).getType();
                String range = inspectionAll.get(i).getRange();
                if (type.equals("1") || type.equals("2")) {
                    if (condition.equals("1")) {

                    } else if (condition.equals("2")) {
                        count += 1;
                    } else if (condition.equals("3")) {
                        count += 1;
                    } else if (condition.equals("4")) {
                    }
                } else if (type.equals("4")) {
                    // A range such as "0-10" splits into "0" and "10". A range with no dash leaves
                    // split[1] missing, and the resulting exception is caught below like a bad
                    // number.
                    String[] split = range.split("-");
                    float aFloat, min, max;
                    try {
                        aFloat = Float.parseFloat(condition);
                        min = Float.parseFloat(split[0]);
                        max = Float.parseFloat(split[1]);
                    } catch (RuntimeException e) {
                        // A reading the number field lets through, such as "-" or ".", is not
                        // counted as a fault.
                        continue;
                    }
                    // a reading outside its "min-max" range counts as a fault
                    if (min <= aFloat && max >= aFloat) {
                    } else {
                        count += 1;
                    }
                } else if (type.equals("5")) {
                    if (condition.equals("1")) {
                    } else if (condition.equals("2")) {
                        count += 1;
                    } else if (condition.equals("3")) {
                        count += 1;
                    } else if (condition.equals("4")) {
                    }
                } else if (type.equals("6")) {
                    if (condition.equals("1")) {

                    } else if (condition.equals("2")) {
                        count += 1;
                    } else if (condition.equals("3")) {
                        count += 1;
                    } else if (condition.equals("4")) {
                    }
                }
            }
            // Shown as plain text. The count itself is not stored and only drives the defaults
            // below.
            tv_fault_count.setText("" + count);
            // When any fault exists, the safe-to-use answer and overall condition are cleared. The
            // empty tag makes validation reject the page until a condition is picked.
            if (count > 0) {
                toggle_button1.clearChecked();
                tv_condition.setText(R.string.select);
                tv_condition.setTag("");
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
            } else {
                toggle_button1.check(button1.getId());
                status_btn.check(status1.getId());
                tv_condition.setText(getString(R.string.excellent_condition));
                // The tag, not the displayed text, is what validation and reportGenerate read as
                // the overall condition.
                tv_condition.setTag(getString(R.string.excellent_condition));

                priorityLayout.setVisibility(View.GONE);
                maintenanceRequired = getString(R.string.no);

                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));

                status1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
            }
        }
    }
    /**
     * Opens the signature capture screen with 101 for the inspector, 102 for the first optional
     * signer and 103 for the second. onActivityResult uses the code to decide which bitmap and
     * image to fill.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSignature:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 101);
                break;
            case R.id.sign1:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 102);
                break;
            case R.id.sign2:
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 103);
                break;
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure: overall condition, status,
     * safe-to-use answer, inspector signature, then the optional signatures. Only the first three
     * failures and the missing inspector signature show a dialog; the optional signatures use a
     * toast. On success it starts report generation and returns true at once, before the report is
     * finished.
     */
    public boolean validation() {
        String condition = tv_condition.getTag().toString();
        // findViewById with the group's checked id yields null when nothing is checked, since that
        // id is View.NO_ID. A null here is how an unanswered group is detected.
        MaterialButton checkedstatus_btn = status_btn.findViewById(status_btn.getCheckedButtonId());
        MaterialButton checkedbutton11 = toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
        if (condition.isEmpty()) {
            alertDialog(getString(R.string.select) + " " + getString(R.string.overall_condition));
            return false;
        } else if (checkedstatus_btn == null) {
            alertDialog(getString(R.string.select) + " " + getString(R.string.vehicle_status));
            return false;
        } else if (checkedbutton11 == null) {
            alertDialog(getString(R.string.select) + " " + getString(R.string.vehicle_safe_to_use));
            return false;
        } else if (signeBitmap == null) {
            alertDialog(getString(R.string.signMiss));
            return false;
        } else {
            // Re-reads the custom fields instead of using signFlag1 and signFlag2, so the rule
            // follows the database at submit time.
            CustomFieldDB customFieldDB = new CustomFieldDB(getActivity());
            List<HVI_CustomField> customField = customFieldDB.getCustomField();
            if (customField.size() > 0) {
                String dsf1 = customField.get(0).getDaily_sign_flag1();
                String dsf2 = customField.get(0).getDaily_sign_flag2();
                if (dsf1 != null && dsf1.equals("1") && signeBitmap1 == null) {
                    Toast.makeText(getActivity(), customField.get(0).getDaily_sign1() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (dsf2 != null && dsf2.equals("1") && signeBitmap2 == null) {
                    Toast.makeText(getActivity(), customField.get(0).getDaily_sign2() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            NetworkCheck networkCheck = new NetworkCheck(getActivity());
            // Online, getIndex fetches the report number first and calls reportGenerate(2) from
            // its callback. Offline, reportGenerate(1) runs directly with whatever report number
            // DvirStep1 already holds.
            if (networkCheck.isConnectedFast()) {
                progress_dialog.show();
                getIndex();
            } else {
                progress_dialog.show();
                reportGenerate(1);
            }
            return true;
        }
    }

    /**
     * Builds the report from the current answers on a new thread. On success it dismisses the
     * progress dialog and updates the vehicle record; on any exception it dismisses the dialog and
     * shows the exception text in a toast on the UI thread.
     */
    private void reportGenerate(int indexValue) {
        // The optional signer labels are read before the thread starts and captured as locals. The
        // other answers are read inside the thread.
        String name1 = sign_name1.getText().toString();
        String name2 = sign_name2.getText().toString();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String condition = tv_condition.getTag().toString();
                    String additionalNote = et_additional_note.getText().toString();
                    String inspName = inspector_name.getText().toString();
                    MaterialButton checkedstatus_btn = status_btn.findViewById(status_btn.getCheckedButtonId());
                    MaterialButton checkedbut1 = toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
                    String status = checkedstatus_btn.getText().toString();
                    String vhcl_safety = checkedbut1.getText().toString();
                    // Low is the default whenever no priority button is checked, for example after
                    // the first status hid the priority row.
                    String priority = "";
                    priority = getString(R.string.low);
                    MaterialButton checkedpri_btn = priority_btn.findViewById(priority_btn.getCheckedButtonId());
                    if (checkedpri_btn != null) {
                        priority = checkedpri_btn.getText().toString();
                    }
                    // set whole reports
                    new InspectionPDF(getActivity(), signeBitmap, condition, vhcl_safety, additionalNote, status, priority, maintenanceRequired, signFlag1, signFlag2, name1, name2, signeBitmap1, signeBitmap2, inspName, indexValue);
                    progress_dialog.dismiss();
                    // Passes the status button's label. updateVehicleStatus maps that label to a
                    // stored status code.
                    updateVehicleStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    progress_dialog.dismiss();
                    // getActivity can be null if the fragment has detached while the thread ran,
                    // so the toast is posted only when an activity is still attached.
                    final android.app.Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Posts the user's email and expects a JSON array whose first object has a "daily" field. The
     * next index becomes the report number and is posted back through updateIndex before the
     * report is built.
     */
    private void getIndex() {
        SharedValue sharedValue = new SharedValue(getActivity());
        // Null when no email was saved. Volley then sends the parameter map with a null value.
        String userEmail = sharedValue.getValue("userEmail", null);
        String url = "https://maintenance-api.example/hvimv01.asmx/gethviindex";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonResponse = null;
                try {
                    // A body that is not a JSON array leaves jsonResponse null. That falls to the
                    // branch that builds the report with the existing number, not to the error
                    // dialog.
                    jsonResponse = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonResponse != null && jsonResponse.length() > 0) {
                        String daily = jsonResponse.getJSONObject(0).getString("daily");
                        // A non-numeric "daily" throws NumberFormatException, which the
                        // JSONException handler below does not catch.
                        int dailyInt = Integer.parseInt(daily);
                        // The number is 1000 plus the last daily index plus one. Example: daily
                        // "41" gives "HVI1042", and 42 is sent back as the new index.
                        DvirStep1.REPORT_NUMBER = "HVI" + ((Integer.parseInt("1000") + dailyInt + 1));
                        // The update is fire-and-forget and is not awaited. The report is
                        // generated even if the server never records the new index.
                        updateIndex(dailyInt + 1, userEmail);
                        reportGenerate(2);
                    } else {
                        reportGenerate(2);
                    }
                } catch (JSONException e) {
                    progress_dialog.dismiss();
                    alertDialog(getString(R.string.NoNetwork));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors end the flow here. The report is not generated offline
                // as a fallback, so the user must submit again.
                progress_dialog.dismiss();
                alertDialog(getString(R.string.NoNetwork));
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                return params;
            }
        };

        // A 10-second timeout per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue().add(stringRequest);
    }

    /**
     * Sends the email and the new daily index as form parameters. Both listeners are empty, so
     * success and failure alike leave no trace in the app.
     */
    private void updateIndex(int index, String email) {
        String url = "https://maintenance-api.example/hvimv01.asmx/updatedailyindex";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("daily", index + "");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue().add(stringRequest);
    }
    /**
     * Copies the meter reading entered earlier in the inspection into the stored vehicle's
     * odometer. Any exception, such as no record for the vehicle id, is swallowed so the status
     * update still runs.
     */
    private void updateCurrentReading() {
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            HVI_VehiclesInv vehicleData = vehicleDB.getVehicleData(DvirStep1.vehicleId);
            vehicleData.setOdometer("" + DvirStep1.meter_reading);
            new VehicleDB(getActivity()).update(vehicleData, "9", "1");
        } catch (Exception e) {
        }
    }
    /**
     * Maps the status label to a code by comparing it with localized strings. The breakdown label
     * gives "4", the maintenance-required label gives "3", and anything else gives "1". Because
     * the comparison uses display text, the button labels must match these string resources in the
     * active language.
     */
    private void updateVehicleStatus(String condition) {
        updateCurrentReading();
        String vehicleStatus = "1";
        if (condition.equals(getString(R.string.breakdown))) {
            vehicleStatus = "4";
        } else {
            if (condition.equals(getString(R.string.maintenance_required))) {
                vehicleStatus = "3";
            }
        }
        // Reloads the vehicle after updateCurrentReading, so this save builds on the record that
        // already holds the new odometer.
        HVI_VehiclesInv vehicleData = new VehicleDB(getContext()).getVehicleData(DvirStep1.vehicleId);
        vehicleData.setStatus(vehicleStatus);

        VehicleDB vehicleDB = new VehicleDB(getActivity());
        vehicleDB.update(vehicleData, "9", "2");
    }

    /**
     * Shows a single-button failure dialog. Each call builds a new dialog, so repeated failures
     * stack separate dialogs.
     */
    private void alertDialog(String status) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setMessage(status);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Offers the overall-condition list as a single-choice dialog. The chosen text is stored as
     * both label and tag, and the tag is what validation and the report read.
     */
    private void selectOverallCondition() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable by tapping outside, so the dialog closes only through a choice or the
        // close button.
        dialog.setCancelable(false);
        String[] strings = getResources().getStringArray(R.array.overall_condition);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, strings);
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_condition.setText(adapter.getItem(which));
                tv_condition.setTag(adapter.getItem(which));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Shows the vehicle-status list, but a choice only closes the dialog and nothing is recorded.
     */
    private void selectVehicleStatus() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setCancelable(false);
        String[] strings = getResources().getStringArray(R.array.vehicle_status);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, strings);
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Launches the system speech recognizer in free-form mode with the device's default language.
     * The result arrives in onActivityResult under the given request code.
     */
    private void startSpeechToText(int request_code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, request_code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(),
                    R.string.speech_notsupported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        int REQ_CODE_ADD_NOTE = 111;
        // Dictated text is appended after a space, not substituted, and the cursor moves to the
        // end. Only the first and most likely recognition result is used.
        if (requestCode == REQ_CODE_ADD_NOTE && resultCode == getActivity().RESULT_OK
                && null != i) {
            ArrayList<String> result = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speechToText = result.get(0);
            String prev = et_additional_note.getText().toString();
            et_additional_note.setText(prev + " " + speechToText);
            et_additional_note.setSelection(et_additional_note.length());
        }

        // The three signature branches are identical apart from the bitmap field and image they
        // fill. Each needs a "done" status and an existing file at the "image" path; otherwise the
        // previous signature, if any, is kept.
        if (requestCode == 101 && resultCode == getActivity().RESULT_OK) {
            Bundle bundle = i.getExtras();
            String status = bundle.getString("status");
            if (status.equalsIgnoreCase("done")) {
                String fname = bundle.getString("image");
                absolutePath = bundle.getString("image");
                File imgFile = new File(fname);
                if (imgFile.exists()) {
                    // The decoded bitmap is what validation later tests for null and what the
                    // report draws. The ByteArrayOutputStream result is not used afterward.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    signeBitmap = bitmap;
                    imgSignature.setImageBitmap(bitmap);
                }
            }
        }
        if (requestCode == 102 && resultCode == getActivity().RESULT_OK) {
            Bundle bundle = i.getExtras();
            String status = bundle.getString("status");
            if (status.equalsIgnoreCase("done")) {
                String fname = bundle.getString("image");
                absolutePath = bundle.getString("image");
                File imgFile = new File(fname);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    signeBitmap1 = bitmap;
                    sign1.setImageBitmap(bitmap);
                }
            }
        }
        if (requestCode == 103 && resultCode == getActivity().RESULT_OK) {
            Bundle bundle = i.getExtras();
            String status = bundle.getString("status");
            if (status.equalsIgnoreCase("done")) {
                String fname = bundle.getString("image");
                absolutePath = bundle.getString("image");
                File imgFile = new File(fname);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    signeBitmap2 = bitmap;
                    sign2.setImageBitmap(bitmap);
                }
            }
        }
    }
    /**
     * Built once from onCreateView. It is non-cancelable, so only reportGenerate or the getIndex
     * error paths close it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
    /**
     * The stepper calls this when the user tries to finish the page. Returning null lets it
     * proceed. The error message is never shown, because onError is empty and validation has
     * already shown its own dialog or toast.
     */
    @Override
    public VerificationError verifyStep() {
        VerificationError verificationError = new VerificationError("errrrr");
        if (!validation()) {
            return verificationError;
        } else {
            return null;
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }
}
