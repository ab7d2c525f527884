/*
 * Last page of the daily inspection stepper: a summary of today's answers (counts per condition
 * and the faulty items with their notes) and a note for the day. Its verifyStep, behind the
 * "generate" button, saves the day into the weekly daily report (DailyDB) and closes the screen.
 *
 * One HVI_DailyInspection row holds a vehicle's week. Each weekday has its own columns:
 * - monday .. sunday: that day's answers as a JSON array of {id, checklist, subgroup, condition,
 *   note}, in form order (condition codes as DailyInspectionDB stores them: 1 OK, 2 Fail, 3 Fix,
 *   4 N/A);
 * - checklistN / statusN / noteN / addedN, N = 1 for Monday .. 7 for Sunday (the d1..d7 order of
 *   the screens): the day's faulty items joined by "^", "2" when the day has a fault and "1"
 *   otherwise, the day's note, and "date^inspector^shift^meter reading".
 * daily_day lists the inspected days as Calendar day numbers minus one (Sunday 0 .. Saturday 6)
 * joined by "^", which FragmentRunning, DailyInspectionAdapter and Step1 read. DailyReportPDF
 * reads the same columns back.
 */
package com.sylanex.hvi.daily_inspection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no answers of its own. Each time it reads them from DailyInspectionDB and from Step1's
 * static daily01Value, so what is shown and saved is whatever those hold at that moment.
 */
public class Step3 extends Fragment implements Step {

    /**
     * Stays null until onCreateView runs, which is why setUserVisibleHint checks it before
     * redrawing.
     */
    private View rootView;
    TextView tv_day, tv_total, tv_ok, tv_fail, tv_fix, tv_na;
    LinearLayout fault_layout;
    EditText et_additional_note;
    ImageView speech_mic;
    /**
     * Shown by validation and dismissed only in saveReport, on success or in its catch. It cannot
     * be cancelled, so the user waits for the save or its error.
     */
    ProgressDialog progress_dialog;
    SharedValue shared;
    /**
     * Read once in onCreateView. It is sent as the email parameter of both server calls and stored
     * in user_email of a new row.
     */
    String userEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_step3, container, false);
        shared = new SharedValue(getActivity());
        // The default passed is null, so a missing key leaves userEmail null.
        userEmail = shared.getValue("userEmail", null);

        tv_day = rootView.findViewById(R.id.tv_day);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_ok = rootView.findViewById(R.id.tv_ok);
        tv_fail = rootView.findViewById(R.id.tv_fail);
        tv_fix = rootView.findViewById(R.id.tv_fix);
        tv_na = rootView.findViewById(R.id.tv_na);
        fault_layout = rootView.findViewById(R.id.fault_layout);
        et_additional_note = rootView.findViewById(R.id.et_additional_note);
        speech_mic = rootView.findViewById(R.id.speech_mic);

        // Request code 111 must match the check in onActivityResult, which appends the recognised
        // text to the note.
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
                try {
                    startActivityForResult(intent, 111);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
                }
            }
        });

        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.saving));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

        // This is the first drawing, at creation; later visits redraw through setUserVisibleHint.
        showSummary();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The answers change on the previous page, so the summary is redrawn each time this page
        // is shown.
        if (isVisibleToUser && rootView != null) {
            showSummary();
        }
    }

    /**
     * Counts today's answers per condition and lists the Fail and Fix items with their notes.
     */
    private void showSummary() {
        Calendar calendar = Calendar.getInstance();
        // Shows today's weekday name in the device's default locale, e.g. "Tuesday", then " - "
        // and the summary label.
        tv_day.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                + " - " + getString(R.string.summary));

        ArrayList<InspectionChkModel> answers = todayAnswers();
        int ok = 0, fail = 0, fix = 0, na = 0;
        // Cleared first because the summary is redrawn on every visit; without this, rows from
        // earlier drawings would stay in the list.
        fault_layout.removeAllViews();
        for (InspectionChkModel answer : answers) {
            // A null condition becomes "", which matches no case, so that answer counts only in
            // the total.
            String condition = answer.getCondition() == null ? "" : answer.getCondition().trim();
            // Example: conditions "1", "1", "2", "4" and null give total 5, OK 2, code 2 count 1,
            // code 3 count 0, and N/A 1.
            switch (condition) {
                case "1":
                    ok++;
                    break;
                case "2":
                    fail++;
                    break;
                case "3":
                    fix++;
                    break;
                case "4":
                    na++;
                    break;
            }
            if (condition.equals("2") || condition.equals("3")) {
                TextView faultView = new TextView(getActivity());
                String note = answer.getNote() == null ? "" : answer.getNote().trim();
                // Each row reads: the label for the code, a dash, the item text, then " : " and
                // the note, the note only when its trimmed text is non-empty.
                String line = DailyReportPDF.conditionLabel(condition) + " - " + answer.getCheckList();
                if (!note.isEmpty()) {
                    line = line + " : " + note;
                }
                faultView.setText(line);
                faultView.setPadding(0, 8, 0, 8);
                fault_layout.addView(faultView);
            }
        }
        // Shown instead of an empty list when no answer has code 2 or 3, including when there are
        // no answers at all.
        if (fail + fix == 0) {
            TextView noFault = new TextView(getActivity());
            noFault.setText(R.string.no_defective_item_in_inspection);
            fault_layout.addView(noFault);
        }
        tv_total.setText(String.valueOf(answers.size()));
        tv_ok.setText(String.valueOf(ok));
        tv_fail.setText(String.valueOf(fail));
        tv_fix.setText(String.valueOf(fix));
        tv_na.setText(String.valueOf(na));
    }

    /**
     * Today's answers from DailyInspectionDB, in the order of the form (sections by name, items by
     * sort order), followed by any answer whose item is no longer in the form.
     */
    private ArrayList<InspectionChkModel> todayAnswers() {
        DailyInspectionDB dailyInspectionDB = new DailyInspectionDB(getActivity());
        // The ids answered today. The added list below records which of them are already placed,
        // so each id appears only once.
        ArrayList<String> answeredIds = dailyInspectionDB.getInspectionAllArray();
        ArrayList<InspectionChkModel> answers = new ArrayList<>();
        ArrayList<String> added = new ArrayList<>();

        // Shared static state: sections and items come from the group FragmentRunning last set,
        // the same id saveReport stores as checklist_id.
        String group_id = FragmentRunning.group_id;
        List<HVI_Checklist2> sections = new ChecklistDB2(getActivity()).getSubGroup(group_id);
        // Orders sections by name, ignoring case, e.g. "brakes", "Cab", "lights".
        Collections.sort(sections, new Comparator<HVI_Checklist2>() {
            @Override
            public int compare(HVI_Checklist2 o1, HVI_Checklist2 o2) {
                return o1.getSub_group().compareToIgnoreCase(o2.getSub_group());
            }
        });
        for (HVI_Checklist2 section : sections) {
            List<HVI_Checklist3> items = new ChecklistDB3(getActivity()).getChecklist(group_id, section.getmId());
            Collections.sort(items, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 o1, HVI_Checklist3 o2) {
                    // Sorts ascending by sort_order. For 3 against 1 the result 2 is positive, so
                    // the item with 1 comes first.
                    return o1.getSort_order() - o2.getSort_order();
                }
            });
            for (HVI_Checklist3 item : items) {
                // Skips items with no answer today. The added check also stops an id that appears
                // more than once in the form from being listed twice.
                if (answeredIds.contains(item.getmId()) && !added.contains(item.getmId())) {
                    ArrayList<InspectionChkModel> model = new DailyInspectionDB(getActivity()).getInspectionModel(item.getmId());
                    // An id whose model list comes back empty is not added here, and the leftover
                    // loop tries it again.
                    if (model.size() > 0) {
                        answers.add(model.get(0));
                        added.add(item.getmId());
                    }
                }
            }
        }
        // Leftovers follow the order of answeredIds. An answer with no model in either loop is
        // left out of both the summary and the saved day.
        for (String id : answeredIds) {
            if (!added.contains(id)) {
                ArrayList<InspectionChkModel> model = new DailyInspectionDB(getActivity()).getInspectionModel(id);
                if (model.size() > 0) {
                    answers.add(model.get(0));
                    added.add(id);
                }
            }
        }
        return answers;
    }

    /**
     * Null lets the stepper finish; the save itself continues in the background and closes the
     * screen when done.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        // On false the stepper receives an error, but onError is empty; the user sees only the
        // alert that validation already raised.
        return validation() ? null : new VerificationError("errrrr");
    }

    /**
     * Needs today's answers and the details of Step1. A new report online first takes the next
     * number from the server, as Step1 showed it; an update, or a new report offline, keeps the
     * number Step1 showed.
     */
    public boolean validation() {
        // At least one answer must be stored for today.
        if (new DailyInspectionDB(getActivity()).getInspectionTotal().size() < 1) {
            alertDialog(getString(R.string.please_do_atleast_single_inspection));
            return false;
        }
        // saveReport reads entries 0 to 13 of this list; fewer than 15 entries counts as Step1 not
        // being filled in.
        if (Step1.daily01Value == null || Step1.daily01Value.size() < 15) {
            alertDialog(getString(R.string.select_form));
            return false;
        }

        // Shown before branching because getIndex returns at once and saveReport then runs later
        // in its callback.
        progress_dialog.show();
        // Only a new report with a connection asks the server. The else path saves synchronously
        // before this method returns.
        if (!isUpdate() && new NetworkCheck(getActivity()).isNetworkAvailable()) {
            getIndex();
        } else {
            saveReport(Step1.daily01Value.get(0));
        }
        return true;
    }

    /**
     * Both extras are needed: "update" must equal "update" and "id" must be present. Otherwise the
     * save inserts a new row.
     */
    private boolean isUpdate() {
        String update = getActivity().getIntent().getStringExtra("update");
        return update != null && update.equals("update") && getActivity().getIntent().getStringExtra("id") != null;
    }

    /**
     * Writes today into the weekly row: a new row for a new report, or the row named by the "id"
     * extra on update. The day's working answers are then cleared, so the next inspection starts
     * empty.
     */
    private void saveReport(String reportNumber) {
        try {
            // This is the same list Step1 filled, not a copy.
            ArrayList<String> values = Step1.daily01Value;
            Calendar calendar = Calendar.getInstance();
            // Sunday 0 .. Saturday 6, the numbering of daily_day.
            int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            // Read again from the database rather than reusing the summary, so the saved day
            // matches what is stored at save time.
            ArrayList<InspectionChkModel> answers = todayAnswers();
            JSONArray dayAnswers = new JSONArray();
            StringBuilder faults = new StringBuilder();
            for (InspectionChkModel answer : answers) {
                JSONObject object = new JSONObject();
                // Concatenation turns each value into a string, so a null id, checklist or
                // subgroup is written as "null".
                object.put("id", "" + answer.getmId());
                object.put("checklist", "" + answer.getCheckList());
                object.put("subgroup", "" + answer.getSubgroup());
                object.put("condition", answer.getCondition() == null ? "" : answer.getCondition().trim());
                object.put("note", answer.getNote() == null ? "" : answer.getNote().trim());
                dayAnswers.put(object);

                String condition = answer.getCondition() == null ? "" : answer.getCondition().trim();
                if (condition.equals("2") || condition.equals("3")) {
                    // The separator goes only between names: "Brakes" and then "Lights" give
                    // "Brakes^Lights".
                    if (faults.length() > 0) {
                        faults.append("^");
                    }
                    faults.append(answer.getCheckList());
                }
            }
            // Any answer with code 2 or 3 gives "2"; a day with only codes 1, 4 or unknown codes
            // gives "1".
            String status = faults.length() > 0 ? "2" : "1";
            String note = et_additional_note.getText().toString().trim();
            // date ^ inspector ^ shift ^ meter reading with unit
            String added = values.get(1) + "^" + values.get(7) + "^" + values.get(8) + "^" + values.get(6);

            DailyDB dailyDB = new DailyDB(getActivity());
            HVI_DailyInspection item;
            if (isUpdate()) {
                // On update only daily_day and today's columns change; vehicle details, report
                // number and dates stay as loaded.
                item = dailyDB.getDailyDataByIDModel(getActivity().getIntent().getStringExtra("id"));
                String days = item.getDaily_day();
                if (days == null || days.trim().isEmpty()) {
                    item.setDaily_day("" + dayIndex);
                } else if (!java.util.Arrays.asList(days.split("\\^+")).contains("" + dayIndex)) {
                    item.setDaily_day(days + "^" + dayIndex);
                }
            } else {
                item = new HVI_DailyInspection();
                item.setUser_email("" + userEmail);
                // This is either the server-derived number from getIndex or Step1's entry 0.
                item.setReport_number("" + reportNumber);
                item.setDaily_day("" + dayIndex);
                item.setVehicleName(values.get(3));
                item.setVehicle_number(values.get(4));
                item.setVin_number(values.get(5));
                item.setCustom1(values.get(9));
                item.setCustom2(values.get(10));
                item.setCustom3(values.get(11));
                item.setCustom4(values.get(12));
                item.setCustom5(values.get(13));
                // String concatenation turns a null group id into "null".
                item.setChecklist_id("" + FragmentRunning.group_id);
                // The date format FragmentRunning and DailyInspectionAdapter parse to apply their
                // seven-day limit.
                item.setCreated_date(values.get(1));
                item.setCreated_by("" + shared.getUserID());
                // A new report starts with "0" here.
                item.setSubmited("0");
                item.setApp_version(getString(R.string.app_version));
            }
            // Called in both branches, so saving the same day twice overwrites that day's five
            // columns.
            setDay(item, dayIndex, dayAnswers.toString(), faults.toString(), status, note, added);

            if (isUpdate()) {
                dailyDB.update(item);
            } else {
                dailyDB.insert(item);
            }
            // Reached only after insert or update has returned, so a failed write keeps today's
            // answers for another attempt.
            new DailyInspectionDB(getActivity()).deleteTable();
            progress_dialog.dismiss();
            successDialog();
        } catch (Exception e) {
            progress_dialog.dismiss();
            alertDialog(getString(R.string.somthing_went_wrong));
        }
    }

    /**
     * Stores one day's columns. dayIndex is Sunday 0 .. Saturday 6; the numbered columns run
     * Monday 1 .. Sunday 7.
     */
    static void setDay(HVI_DailyInspection item, int dayIndex, String answers, String faults,
                       String status, String note, String added) {
        // Example: Wednesday gives DAY_OF_WEEK 4, so dayIndex 3 and case 3, which writes wednesday
        // and group 3. Sunday gives 0 and reaches default; any index outside 1..6 also lands on
        // Sunday.
        switch (dayIndex) {
            case 1:
                item.setMonday(answers);
                item.setChecklist1(faults);
                item.setStatus1(status);
                item.setNote1(note);
                item.setAdded1(added);
                break;
            case 2:
                item.setTuesday(answers);
                item.setChecklist2(faults);
                item.setStatus2(status);
                item.setNote2(note);
                item.setAdded2(added);
                break;
            case 3:
                item.setWednesday(answers);
                item.setChecklist3(faults);
                item.setStatus3(status);
                item.setNote3(note);
                item.setAdded3(added);
                break;
            case 4:
                item.setThursday(answers);
                item.setChecklist4(faults);
                item.setStatus4(status);
                item.setNote4(note);
                item.setAdded4(added);
                break;
            case 5:
                item.setFriday(answers);
                item.setChecklist5(faults);
                item.setStatus5(status);
                item.setNote5(note);
                item.setAdded5(added);
                break;
            case 6:
                item.setSaturday(answers);
                item.setChecklist6(faults);
                item.setStatus6(status);
                item.setNote6(note);
                item.setAdded6(added);
                break;
            default:
                item.setSunday(answers);
                item.setChecklist7(faults);
                item.setStatus7(status);
                item.setNote7(note);
                item.setAdded7(added);
                break;
        }
    }

    /**
     * Asks the server for the user's daily report count and saves with the next number (prefix +
     * start + count + 1, as Step1 builds it), then stores the new count. Any failure saves with the
     * number Step1 showed.
     */
    private void getIndex() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://inspection-service.example/hvimv01.asmx/gethviindex",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This fallback is used unless the reply parses all the way through.
                        String reportNumber = Step1.daily01Value.get(0);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                // The first element's "daily" field is the user's current count of
                                // daily reports.
                                int index = Integer.parseInt(jsonArray.getJSONObject(0).getString("daily"));
                                // The defaults apply when there are no settings or the first has
                                // no prefix. A present prefix brings its start number with it. A
                                // start number that is not an integer throws
                                // NumberFormatException, which leads to the fallback.
                                String prefix = "HVI";
                                String start_no = "1000";
                                List<HVI_Settings> settings = new SettingDB(getActivity()).getSettings();
                                if (settings.size() > 0 && settings.get(0).getReport_prefix() != null) {
                                    prefix = settings.get(0).getReport_prefix();
                                    start_no = settings.get(0).getReport_start_no();
                                }
                                // Example: prefix "HVI", start "1000" and count 41 give "HVI1042".
                                reportNumber = prefix + (Integer.parseInt(start_no) + index + 1);
                                // Sent before saving and independently of it, so the server count
                                // moves on even if the local save then fails.
                                updateIndex(index + 1);
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        // Runs for every reply, parsed or not.
                        saveReport(reportNumber);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout, the report is saved with Step1's number.
                saveReport(Step1.daily01Value.get(0));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These parameters are sent as POST form fields.
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                return params;
            }
        };
        // Sets a 10 s timeout and one retry. With multiplier 1.0 the retry waits 20 s, so the
        // error listener can fire after about 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyService.queue(getActivity()).add(request);
    }

    /**
     * Stores the new daily count on the server; the reply and any error are ignored.
     */
    private void updateIndex(final int index) {
        // Fire-and-forget: neither listener acts, so a lost request leaves the server count
        // unchanged without any notice.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://maintenance-api.example/hvimv01.asmx/updatedailyindex",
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
                params.put("email", userEmail);
                // index is the count plus one from getIndex, i.e. the number just given to this
                // report.
                params.put("daily", "" + index);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyService.queue(getActivity()).add(request);
    }

    /**
     * OK closes the stepper with RESULT_OK; the daily list reloads on any result.
     */
    private void successDialog() {
        // Not cancelable, so OK is the only way out, and the activity finishes with RESULT_OK
        // after each successful save.
        new MaterialAlertDialogBuilder(getActivity())
                .setIcon(R.drawable.ic_success_alert)
                .setTitle(R.string.success)
                .setMessage(R.string.inspection_completed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                })
                .show();
    }

    private void alertDialog(String message) {
        // Leaves the user on this page; nothing is retried.
        new MaterialAlertDialogBuilder(getActivity())
                .setMessage(message)
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recognised speech is appended to the note after a space.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // The recogniser's best match comes first in the results list.
            ArrayList<String> speech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (speech != null && speech.size() > 0) {
                // When the box is empty the new text starts with a space; saveReport trims the
                // note, so that space is not stored.
                String note = et_additional_note.getText().toString() + " " + speech.get(0);
                et_additional_note.setText(note);
                // Moves the cursor to the end of the appended text.
                et_additional_note.setSelection(et_additional_note.length());
            }
        }
    }

    /**
     * Nothing to do here: redrawing happens in setUserVisibleHint instead.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Left empty because validation already shows its own alert before returning false.
     */
    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
