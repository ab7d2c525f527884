/*
 * Runs the daily inspection home screen. It shows a two-page pager with running and submitted
 * inspection lists, a search box, a sort menu, a button to start a new inspection and a sync
 * button. The activity keeps references to both page fragments and passes search text, sort
 * choices and list reloads to whichever of them exist. On creation it runs a silent sync when a
 * network is available. The sync button does the same work behind a progress dialog and reloads
 * both lists after two seconds. The master checklist request goes through a Volley queue that is
 * created when first needed and stopped in onDestroy.
 */
package com.sylanex.hvi.daily_inspection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.DailyDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.Fragment_Assigned_Wo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyHome extends BaseActivity {
    ImageView imgSort;
    EditText search;
    /**
     * Set by the pager adapter when it creates the page, or in onCreate from fragments restored
     * after a recreate; stays null until that page exists, so every use below checks for null first.
     */
    FragmentSubmitted submited_inspection;
    FragmentRunning running_inspection;
    AlertDialog filterDialog;
    /**
     * Created on first use by getMasterChecklist and reused by later requests, then stopped and
     * set back to null in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate, the fragment manager restores the pager's fragments during
        // super.onCreate, and FragmentStateAdapter does not call createFragment again for them.
        // The references are recovered here; without this, search, sort and reload would skip both
        // pages.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRunning) {
                running_inspection = (FragmentRunning) f;
            } else if (f instanceof FragmentSubmitted) {
                submited_inspection = (FragmentSubmitted) f;
            }
        }
        setContentView(R.layout.daily_home);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        ViewPagerFragmentAdapter viewPagerfragmentAdapter = new ViewPagerFragmentAdapter(this);
        viewPager2.setAdapter(viewPagerfragmentAdapter);

        // Tab titles follow the adapter's page order: position 0 is the running list and position
        // 1 is the submitted list.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(R.string.running);
                } else if (position == 1) {
                    tab.setText(R.string.submitted);
                }
            }
        });
        // Must come after setAdapter above, because TabLayoutMediator throws if the pager has no
        // adapter when it is attached.
        tabLayoutMediator.attach();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both resets happen before startActivityForResult, so the start screen, opened
                // with update set to new, never sees a group id left from an earlier inspection.
                DailyInspectionDB dailyInspectionDB = new DailyInspectionDB(DailyHome.this);
                dailyInspectionDB.deleteTable();
                FragmentRunning.group_id="";
                Intent intent = new Intent(DailyHome.this, StartDailyInspectionActivity.class);
                intent.putExtra("update", "new");
                // The result comes back through onActivityResult, which reloads both lists without
                // checking this request code.
                startActivityForResult(intent, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (running_inspection != null) {
                    running_inspection.searchList(s, count, before);
                }
                if (submited_inspection != null) {
                    submited_inspection.searchList(s, count, before);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingDialog();
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }
        });
        syncDataBackend();
    }

    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        public ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each new page is also stored in its field so the activity can reach it; the pager
            // asks only for positions below getItemCount.
            switch (position) {
                case 0:
                    running_inspection = new FragmentRunning();
                    return running_inspection;
                case 1:
                    submited_inspection = new FragmentSubmitted();
                    return submited_inspection;
                default:
                    return new Fragment_Assigned_Wo();

            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    private void sortingDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // With cancel turned off, back and outside taps do nothing, so the dialog closes only when
        // an item is picked or Close is pressed.
        builder.setCancelable(false);
        final String[] items = getResources().getStringArray(R.array.sortingDaily);
        ArrayAdapter ad = new ArrayAdapter(this, android.R.layout.select_dialog_item, items);
        builder.setAdapter(ad, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item index maps to sort mode index plus one (0 gives 1, 1 gives 2, 2 gives
                // 3). The same mode goes to both lists, so the two tabs stay sorted alike.
                if (which == 0) {
                    if (running_inspection != null) {
                        running_inspection.initListView(1);
                    }
                    if (submited_inspection != null) {
                        submited_inspection.initListView(1);
                    }

                } else if (which == 1) {
                    if (running_inspection != null) {
                        running_inspection.initListView(2);
                    }
                    if (submited_inspection != null) {
                        submited_inspection.initListView(2);
                    }
                } else if (which == 2) {
                    if (running_inspection != null) {
                        running_inspection.initListView(3);
                    }
                    if (submited_inspection != null) {
                        submited_inspection.initListView(3);
                    }
                }
                // The sort icon turns blue after an item is picked; Close leaves it as it was.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }

        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // close the keyboard
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // refresh your list here
        if (running_inspection != null) {
            // Reloads with sort mode 1 whatever the request code or result. A sort picked earlier
            // from the menu is therefore replaced by mode 1 after returning from any launched
            // screen.
            running_inspection.initListView(1);
        }
        if (submited_inspection != null) {
            submited_inspection.initListView(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void syncDataBackend() {
        // Without a connection nothing happens and no message appears; only the sync button
        // reports a missing connection.
        if (new NetworkCheck(this).isNetworkAvailable()) {
            // Runs the same table syncs and master checklist fetch as syncData, but without the
            // progress dialog or the later list reload.
            new DailyDB(DailyHome.this).dailySync();
            new AssignFormDB(DailyHome.this).assignFormSync();
            new ChecklistDB1(DailyHome.this).checklistDBsync1();
            new ChecklistDB2(DailyHome.this).checklistDBsync2();
            new ChecklistDB3(DailyHome.this).checklistDBsync3();
            new ChecklistDB_Master(DailyHome.this).checklistMasterDBsync();
            getMasterChecklist();
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                }
            }.start();
        }
    }

    private void syncData() {
        if (new NetworkCheck(DailyHome.this).isNetworkAvailable()) {
            // The dialog cannot be cancelled, so it stays until the timer below dismisses it.
            ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            Drawable progress_indeterminate = getResources().getDrawable(R.drawable.my_progress_indeterminate);
            ringProgressDialog.setIndeterminateDrawable(progress_indeterminate);
            ringProgressDialog.show();
            new DailyDB(DailyHome.this).dailySync();
            new AssignFormDB(DailyHome.this).assignFormSync();
            new ChecklistDB1(DailyHome.this).checklistDBsync1();
            new ChecklistDB2(DailyHome.this).checklistDBsync2();
            new ChecklistDB3(DailyHome.this).checklistDBsync3();
            new ChecklistDB_Master(DailyHome.this).checklistMasterDBsync();
            getMasterChecklist();
            // The lists are reloaded after a fixed two seconds; nothing here waits for the sync
            // calls or the master checklist response to finish.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer keeps running if the user leaves within two seconds. Returning
                    // here stops it from dismissing a dialog or touching fragments of a destroyed
                    // activity.
                    if (isDestroyed()) return;
                    // The lists are reloaded only while the dialog is still up, so each timer
                    // reloads them at most once.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        if (running_inspection != null) {
                            running_inspection.initListView(1);
                        }
                        if (submited_inspection != null) {
                            submited_inspection.initListView(1);
                        }
                    }
                }
            }.start();
        } else {
            // Without a connection the user gets this alert instead, and none of the sync calls
            // run.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    private void getMasterChecklist() {
        // The stored user email is sent as the master_email form field; null is the default when
        // no email has been stored.
        String email = new SharedValue(DailyHome.this).getValue("userEmail", null);
        // One queue serves repeated sync taps, so a new set of Volley dispatch threads is not
        // started each time.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DailyHome.this);
        }
        StringRequest sr = new StringRequest(Request.Method.POST, "https://inspection-api.example/HVImv03.asmx/get_checklist_master", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is read as a JSON array of objects that each hold checklist_id.
                    // Each id triggers the per-group sync of ChecklistDB2 and then ChecklistDB3,
                    // so a response with two objects leads to four sync calls.
                    JSONArray json_array = new JSONArray(response);
                    if (json_array.length() > 0) {
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject jsonObject = json_array.getJSONObject(i);
                            String checklist_id = jsonObject.getString("checklist_id");
                            new ChecklistDB2(DailyHome.this).checklistDBsyncByGroupID2(checklist_id);
                            new ChecklistDB3(DailyHome.this).checklistDBsyncByGroupID3(checklist_id);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array, or an entry without checklist_id, ends up
                    // here. Sync calls already made for earlier entries are not undone.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors get no handling, so the master checklist step ends without
            // any message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("master_email", email);
                return params;
            }
        };
        // Sets a 10-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sr);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its cache and network dispatchers, so no further queued
        // requests from this activity are processed. Clearing the field lets getMasterChecklist
        // build a new queue if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
