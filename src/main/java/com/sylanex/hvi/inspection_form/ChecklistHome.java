/*
 * Hosts the checklist screen: a ViewPager2 with one page holding the custom-form list, plus header
 * buttons for back, cloud sync and the archived-forms dialog. Sync first checks the network. It
 * then starts the assign-form, checklist and master syncs and posts a request for the user's
 * master checklists, running per-group syncs for each returned id. Meanwhile a non-cancelable
 * progress dialog stays up for a fixed 10 seconds. The archive dialog edits the "^"-separated
 * "hide" preference that the custom-form fragment appends to, then asks each created list fragment
 * to rebuild.
 */
package com.sylanex.hvi.inspection_form;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.VolleyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistHome extends BaseActivity {

    /**
     * Set by the pager adapter when it creates page 0, or in onCreate from the fragment restored
     * after a recreate, so the archive dialog can refresh that fragment; it stays null until then.
     */
    FragmentCustomForm custom_checklist;
    /**
     * Checked for null before each use in the archive dialog.
     */
    FragmentLibraryForm lib_checklist;
    private ProgressDialog syncDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCustomForm) {
                custom_checklist = (FragmentCustomForm) f;
            }
        }
        setContentView(R.layout.checklist_home);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter reports a single page, so the pager shows only the custom-form fragment.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));

        // The strategy sets no text or icon, so each tab is linked to its page without a label.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        }).attach();

        LinearLayout back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        ImageView hidden = findViewById(R.id.imgArchive);
        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenChecklist();
            }
        });
    }

    /**
     * Shows the names stored in the "hide" preference as a single-choice dialog; tapping one drops
     * it from the stored set and writes the rest back.
     */
    protected void hiddenChecklist() {
        final MaterialAlertDialogBuilder builder = new
                MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.archive_forms);
        ArrayList<String> hideChecklistArray;
        String hide = new SharedValue(this).getValue("hide", "");
        // split takes a regex, so "^" must be escaped; an empty string would split into one blank
        // entry, which this empty check avoids.
        if (!hide.isEmpty())
            hideChecklistArray = ArrayUtils.toArrayList(hide.split("\\^"));
        else {
            hideChecklistArray = new ArrayList<>();
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, hideChecklistArray);

        final ArrayList<String> finalHideChecklistArray = hideChecklistArray;
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The tapped name is read before removal; it is then dropped from the
                        // adapter and from the backing list, and only the list is saved.
                        String item = adapter.getItem(which);
                        adapter.remove(item);
                        finalHideChecklistArray.remove(item);

                        SharedValue shared = new SharedValue(ChecklistHome.this);
                        String str = "";
                        // The first entry starts the string and each later one is prefixed with
                        // "^". For example, stored "A^B^C" with B tapped leaves [A, C], giving
                        // "A^C". Removing the last entry stores "".
                        for (int i = 0; i < finalHideChecklistArray.size(); i++) {
                            if (i == 0)
                                str = finalHideChecklistArray.get(i);
                            else
                                str += "^" + finalHideChecklistArray.get(i);
                        }
                        shared.setValue("hide", str);

                        // Refreshes whichever list fragments exist so they rebuild from storage
                        // after the change.
                        if (custom_checklist != null) {
                            custom_checklist.setListView();
                        }
                        if (lib_checklist != null) {
                            lib_checklist.setListView();
                        }
                    }
                }

        );

        builder.show();
    }

    /**
     * Runs only with a network connection; otherwise an information dialog with a single OK button
     * is shown.
     */
    private void syncData() {
        NetworkCheck net = new NetworkCheck(ChecklistHome.this);
        if (net.isNetworkAvailable()) {
            // Non-cancelable, so back presses and outside taps cannot close it; only the timer
            // below, or leaving the screen, dismisses it.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(ChecklistHome.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;

            // These syncs are started in this order before the master request; when they finish
            // has no effect on when the dialog closes.
            new AssignFormDB(ChecklistHome.this).assignFormSync();
            new ChecklistDB1(ChecklistHome.this).checklistDBsync1();

            new ChecklistDB2(ChecklistHome.this).checklistDBsync2();
            new ChecklistDB3(ChecklistHome.this).checklistDBsync3();
            new ChecklistDB_Master(ChecklistHome.this).checklistMasterDBsync();

            getMasterChecklist();

            // keep the progress dialog up for 10 seconds
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { // called every interval (1 sec)
                }

                @Override
                public void onFinish() {
                    if (isDestroyed()) return;
                    // Guarded by isShowing so dismiss is only called on a dialog still on screen.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                }
            }.start();

        } else {
            MaterialAlertDialogBuilder builder = new
                    MaterialAlertDialogBuilder(ChecklistHome.this);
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

    /**
     * Posts the stored user email as master_email and expects a JSON array of objects, each with a
     * checklist_id; every id triggers a group sync in ChecklistDB2 and then ChecklistDB3.
     */
    private void getMasterChecklist() {
        // Read with a null default; the value goes into the request body as read.
        final String userEmail = new SharedValue(ChecklistHome.this).getValue("userEmail", null);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://checklist-api.example/HVImv03.asmx/get_checklist_master", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // A missing checklist_id or a body that is not an array throws
                            // JSONException, which ends the loop at that entry; ids already
                            // handled keep their syncs.
                            String master_id = obj.getString("checklist_id");

                            //syncData by groupId
                            new ChecklistDB2(ChecklistHome.this).checklistDBsyncByGroupID2(master_id);
                            new ChecklistDB3(ChecklistHome.this).checklistDBsyncByGroupID3(master_id);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are dropped here, so a failed request shows nothing to the
            // user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> parameter = new HashMap<>();
                parameter.put("master_email", userEmail);
                return parameter;
            }
        };
        // 10 s timeout with one retry; Volley grows the timeout by timeout times the multiplier,
        // so a multiplier of 1 gives the retry 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // One app-wide request queue is shared by every call.
        RequestQueue requestQueue = VolleyService.queue(ChecklistHome.this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // A sync dialog still up when the screen goes, for example on rotation, goes with it.
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Only one page is reported, so createFragment is asked only for position 0.
            return 1;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    // Keeping this reference lets the archive dialog call setListView on the shown
                    // fragment.
                    custom_checklist = new FragmentCustomForm();
                    return custom_checklist;
            }
            return new FragmentCustomForm();
        }
    }

}
