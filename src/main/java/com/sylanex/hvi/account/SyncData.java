/*
 * Screen that shows how many inspection, work order, daily and incident records are still waiting
 * to upload, and runs a manual cloud sync. Four tiles open the matching module screens for a
 * result, and each return refreshes the four counts. When a network is available, the sync button
 * shows a blocking progress dialog and calls data(), which starts the table sync calls chosen by
 * the stored user type and access areas. A fixed ten-second CountDownTimer then re-enables the
 * button, closes the dialog and stores the sync time, whether or not those calls have completed.
 */
package com.sylanex.hvi.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.daily_inspection.DailyHome;
import com.sylanex.hvi.database.AcidentalReportDB;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.incident_report.AcidentalReport;
import com.sylanex.hvi.inspection.Dashboard;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;
import com.sylanex.hvi.workorder.WorkOrderHome;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the sync screen; the dialog, timer and views below are shared between the click
 * handlers, data() and the timer callbacks.
 */
public class SyncData  extends BaseActivity {

    /**
     * Two zero-padded fields, minutes then seconds, so 9 seconds left shows as 00:09.
     */
    private final String FORMAT = "%02d:%02d";

    /**
     * Created only by the sync button before data() runs; the timer's onFinish relies on it being
     * set.
     */
    ProgressDialog ringProgressDialog;

    /**
     * Kept so onDestroy can cancel it; null until the first sync starts.
     */
    CountDownTimer countDownTimer;

    TextView tv1, tv2, tv3, tv4, timeelapse, updated;
    Button circularButton1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_data);

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setTitle(R.string.sync_data);

        SharedValue sv = new SharedValue(this);

        // An empty value means no sync has been recorded, which selects the "not synced" label at
        // the end of onCreate.
        String updateddate = sv.getValue("updateddate", "");

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);

        LinearLayout btn1 = findViewById(R.id.btn1);
        LinearLayout btn2 = findViewById(R.id.btn2);
        LinearLayout btn3 = findViewById(R.id.btn3);
        LinearLayout btn4 = findViewById(R.id.btn4);

        // Each tile opens its module with the "sync_data" extra and request code 101.
        // onActivityResult ignores the code and refreshes the counts on any return.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SyncData.this, Dashboard.class);
                intent.putExtra("sync_data","sync_data");
                startActivityForResult(intent, 101);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SyncData.this, WorkOrderHome.class);
                intent.putExtra("sync_data","sync_data");
                startActivityForResult(intent, 101);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SyncData.this, DailyHome.class);
                intent.putExtra("sync_data","sync_data");
                startActivityForResult(intent, 101);
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SyncData.this, AcidentalReport.class);
                intent.putExtra("sync_data","sync_data");
                startActivityForResult(intent, 101);
            }
        });

        // Must run after tv1 to tv4 are bound, since it writes the counts into them.
        checkNotUploaded();

        circularButton1 = (Button) findViewById(R.id.circularButton1);
        timeelapse = (TextView) findViewById(R.id.timeelapse);
        updated = (TextView) findViewById(R.id.updated);

        circularButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NetworkCheck networkCheck = new NetworkCheck(SyncData.this);

                if (networkCheck.isNetworkAvailable()) {
                    // Disabled until the timer's onFinish, so a second tap cannot start
                    // overlapping sync runs or a second timer.
                    circularButton1.setEnabled(false);

                    // Indeterminate and not cancelable, so the user stays on this screen until
                    // onFinish dismisses it.
                    ringProgressDialog = ProgressDialog.show(SyncData.this, SyncData.this.getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
                    ringProgressDialog.setCancelable(false);
                    ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
                    ringProgressDialog.show();

                    SyncData.this.data();

                } else {

                    // Without a network nothing is started and the button stays enabled; the
                    // dialog only informs and closes on OK.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SyncData.this);
                    builder.setMessage(R.string.internet_connection_info);
                    builder.setTitle(R.string.no_internet_connection);
                    builder.setIcon(R.drawable.ic_failed_alert);

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }

        });

        // The stored date is shown as text, exactly as onFinish saved it.
        if (updateddate.isEmpty()) {
            updated.setText(R.string.NotSynced);
        } else {
            updated.setText(getString(R.string.UpdatedAt) + updateddate);
        }
    }

    /**
     * Posts the user's email as "master_email" and expects a JSON array of objects, each with a
     * "checklist_id". For every id, the second and third checklist tables are synced for that
     * group. An empty array does nothing, a network error is ignored, and a malformed response
     * only prints the stack trace.
     */
    private void getMasterChecklist() {

        SharedValue sv = new SharedValue(SyncData.this);
        String stEmail = sv.getValue("userEmail", null);

        String url = "https://sync-service.example/HVImv03.asmx/get_checklist_master";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An array such as [{"checklist_id":"7"},{"checklist_id":"9"}] leads to two
                    // rounds of group syncs, one for "7" and one for "9".
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jobj = jsonArray.getJSONObject(i);

                            String checklist_id = jobj.getString("checklist_id");

                            // getString throws JSONException if an object lacks "checklist_id",
                            // which ends the loop and leaves the later ids unsynced.
                            new ChecklistDB2(SyncData.this).checklistDBsyncByGroupID2(checklist_id);
                            new ChecklistDB3(SyncData.this).checklistDBsyncByGroupID3(checklist_id);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("master_email", stEmail);

                return params;
            }
        };

        // 10 000 ms per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);

        // Every call uses the app-wide request queue.
        VolleyService.queue(this).add(request);
    }

    /**
     * Reads the pending upload count from each of the four module databases and shows it in the
     * matching tile, turning each int into text through string concatenation.
     */
    private void checkNotUploaded() {

        InspectionDB inspectionDB = new InspectionDB(this);
        WorkOrderDB workOrderDB = new WorkOrderDB(this);
        DailyDB dailyDB = new DailyDB(this);
        AcidentalReportDB acidentalReportDB = new AcidentalReportDB(this);

        int i1 = inspectionDB.getNotUploaded();
        int i2 = workOrderDB.getNotUploaded();
        int i3 = dailyDB.getNotUploaded();
        int i4 = acidentalReportDB.getNotUploaded();

        tv1.setText(i1 + "");
        tv2.setText(i2 + "");
        tv3.setText(i3 + "");
        tv4.setText(i4 + "");
    }

    /**
     * Called when any screen started with startActivityForResult returns, so the counts reflect
     * uploads made there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        checkNotUploaded();
    }

    /**
     * Cancelling stops further onTick and onFinish callbacks, which would otherwise write to this
     * activity's views and preferences after it is gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar Up button closes the screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Common tables (vehicles, settings, profile, notifications, teams, locations, custom fields)
     * are synced for every user. Task, form assignment and checklist syncs depend on the role. It
     * returns right after starting the timer, so the end of the sync shown to the user is set by
     * the timer alone.
     */
    public void data() {
        SharedValue sv = new SharedValue(SyncData.this);

        // The defaults are the literal text "null", so a missing user type falls into the
        // non-employee branch below, which runs the full sync.
        String user_type = sv.getValue("admin", "null");
        String access_areas_string = sv.getValue("access_area", "null");

        new VehicleDB(SyncData.this).vehicleSync();
        new SettingDB(SyncData.this).settingSync();
        new UserDB(SyncData.this).userProfileSync();
        new NotificationDB(SyncData.this).notificationSync();
        new TeamDB(SyncData.this).teamSync();
        new LocationDB(SyncData.this).locationSync();
        new CustomFieldDB(SyncData.this).customFieldSync();

        if (user_type.equalsIgnoreCase("employee")) {

            // Access areas are a comma-separated list matched by exact entries, either as a name
            // or a number; "1,5" gives ["1","5"]. Entries with spaces, such as " 5", do not match.
            List<String> list_access = Arrays.asList(access_areas_string.split(","));

            // Any of "Inspection", "1", "2" or "4" enables form assignment and all checklist
            // syncs, including the per-group master fetch.
            if (list_access.contains("Inspection") || list_access.contains("1") || list_access.contains("2") || list_access.contains("4")) {

                new AssignFormDB(SyncData.this).assignFormSync();

                new ChecklistDB1(SyncData.this).checklistDBsync1();
                new ChecklistDB2(SyncData.this).checklistDBsync2();
                new ChecklistDB3(SyncData.this).checklistDBsync3();

                new ChecklistDB_Master(SyncData.this).checklistMasterDBsync();

                getMasterChecklist();
            } else if (list_access.contains("Workorder") || list_access.contains("5")) {

            }

            // Tasks sync for area "1" or "5", independently of the inspection check above; "1"
            // alone triggers both the checklist and the task syncs.
            if (list_access.contains("1") || list_access.contains("5")) {
                new TaskDB(SyncData.this).taskSync();
            }

            if (list_access.contains("Parts") || list_access.contains("13")) {

            } else if (list_access.contains("5")) {

            }

            if (list_access.contains("Scheduler") || list_access.contains("6")) {

            } else if (list_access.contains("5")) {

            }

            if (list_access.contains("Fuel")) {

            } else if (list_access.contains("8")) {

            }

            if (list_access.contains("Tool")) {

            } else if (list_access.contains("17")) {

            }

            if (list_access.contains("Demand")) {

            } else if (list_access.contains("21")) {

            }

            if (list_access.contains("Tyre")) {

            } else if (list_access.contains("23")) {

            }

            if (list_access.contains("Logbook")) {

            } else if (list_access.contains("24")) {

            }

            if (list_access.contains("Document")) {

            } else if (list_access.contains("27")) {

            }

            if (list_access.contains("Incident")) {

            } else if (list_access.contains("7")) {

            }

            if (list_access.contains("Meeting")) {

            } else if (list_access.contains("28")) {

            }

            if (list_access.contains("Obs")) {

            } else if (list_access.contains("29")) {

            }

        } else {

            // Non-employee users get tasks, form assignment and all checklist syncs without any
            // access check.
            new TaskDB(SyncData.this).taskSync();

            new AssignFormDB(SyncData.this).assignFormSync();

            new ChecklistDB1(SyncData.this).checklistDBsync1();
            new ChecklistDB2(SyncData.this).checklistDBsync2();
            new ChecklistDB3(SyncData.this).checklistDBsync3();

            new ChecklistDB_Master(SyncData.this).checklistMasterDBsync();

            getMasterChecklist();
        }

        // Made visible here and hidden again in onFinish, so the countdown is only shown while a
        // sync is in progress.
        timeelapse.setVisibility(View.VISIBLE);


        // Ten seconds in total with a tick each second; the first tick comes right after start
        // with close to 10 000 ms left.
        countDownTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Minutes minus whole hours, and seconds minus whole minutes, give the remainder
                // of each. For 9 500 ms: minutes 0 − 0 = 0, seconds 9 − 0 = 9, shown as "00:09".
                String hms = String.format(FORMAT, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timeelapse.setText(getString(R.string.TimeRemaining) + hms);
            }

            public void onFinish() {

                // Re-enabled only here, so the button stays off for the full ten seconds even if
                // every sync call has already returned.
                circularButton1.setEnabled(true);

                // Checked first so that calling dismiss on a dialog that is no longer showing is
                // avoided.
                if (ringProgressDialog.isShowing()) {
                    ringProgressDialog.dismiss();
                }

                timeelapse.setVisibility(View.GONE);

                Date cdate = new Date();

                SharedPreferences prefs = getSharedPreferences("HVI", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored as Date.toString() text in the "HVI" preferences and shown unchanged both
                // here and in onCreate.
                editor.putString("updateddate", "" + cdate);
                editor.apply();

                updated.setText(getString(R.string.UpdatedAt) + cdate);
            }
        }.start();

    }

}
