/*
 * Shows schedules in three swipeable tabs (running, upcoming and completed) using a ViewPager2,
 * plus a search box, a sort dialog, two add buttons and a sync icon. The fragment fields are state
 * shared by several paths. They are filled in two ways: from fragments the fragment manager
 * restores in onCreate, or when the adapter creates a page. Search and sort are forwarded only to
 * the running and completed fragments, with a null check because a tab may not have a fragment
 * yet. Returning from a launched screen, or finishing a manual sync, reloads those two lists
 * through initListView.
 */
package com.sylanex.hvi.scheduler;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ScheduleDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;

public class ScheduleHome extends BaseActivity {

    /**
     * Each of these three fields stays null until its tab's fragment is either restored or created
     * by the adapter.
     */
    Schedule_Running schedule_running;
    Schedule_Completed schedule_completed;
    Schedule_Upcoming schedule_upcoming;
    private ProgressDialog progress_dialog;
    AlertDialog filterDialog;
    EditText search;
    ImageView imgSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView so that, after the activity is recreated, fragments
        // restored by the fragment manager are bound to the fields again. The adapter does not
        // call createFragment for restored pages, so without this loop search, sort and refresh
        // would skip those tabs.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Schedule_Running) {
                schedule_running = (Schedule_Running) f;
            } else if (f instanceof Schedule_Upcoming) {
                schedule_upcoming = (Schedule_Upcoming) f;
            } else if (f instanceof Schedule_Completed) {
                schedule_completed = (Schedule_Completed) f;
            }
        }
        setContentView(R.layout.schedule_home);

        search = (EditText) findViewById(R.id.search);
        imgSort = (ImageView) findViewById(R.id.imgSort);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Initialize ViewPager
        ViewPager2 viewPager2 =  findViewById(R.id.viewpager);


        // Initialize Adapter

        viewPager2.setAdapter(new ViewPagerFragmentAdapter(this));

        // Use TabLayoutMediator
        new TabLayoutMediator(tabLayout, viewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // The tab order must match createFragment: position 0 is running, 1 is
                        // upcoming and 2 is completed. Any other position leaves the tab without
                        // text.
                        if (position == 0) {
                            tab.setText(R.string.running);
                        } else if (position == 1) {
                            tab.setText(R.string.upcoming);
                        } else if (position == 2) {
                            tab.setText(R.string.completed);
                        }
                    }
                }).attach();


        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        ExtendedFloatingActionButton fab1 = findViewById(R.id.fab1);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The network is checked at each click, not once at startup. When offline, the
                // click shows an alert instead of opening the add screen.
                NetworkCheck n_check= new NetworkCheck(ScheduleHome.this);
                Boolean isNet = n_check.isNetworkAvailable();

                if(isNet) {
                    Intent i = new Intent(ScheduleHome.this, AddUpdateSchedule.class);
                    // The new intent copies i and adds the extra source=add. Both buttons use
                    // request code 201, and onActivityResult ignores the code anyway.
                    Intent main_intent = new Intent(i);
                    main_intent.putExtra("source", "add");
                    startActivityForResult(main_intent, 201);
                }else{
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });

        fab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                NetworkCheck n_check= new NetworkCheck(ScheduleHome.this);
                Boolean isNet = n_check.isNetworkAvailable();

                if(isNet) {
                    // This button opens AI_PM_Schedule with the same source extra and request code
                    // as the other add button.
                    Intent i = new Intent(ScheduleHome.this, AI_PM_Schedule.class);
                    Intent main_intent = new Intent(i);
                    main_intent.putExtra("source", "add");
                    startActivityForResult(main_intent, 201);
                }else{
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // On every edit, the full current text is passed on with count and before. For
            // example, typing one character gives count 1 and before 0, and deleting one gives
            // count 0 and before 1. The upcoming tab is never searched.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if(schedule_running!=null) {
                    schedule_running.searchList(s,count,before);
                }

                if(schedule_completed!=null) {
                    schedule_completed.searchList(s,count,before);
                }

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingDialog();
            }
        });


        LinearLayout backBtn = findViewById(R.id.btn_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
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

    /**
     * The list items come from the sortingSchedule string array, and the index of the chosen item
     * picks the sort: 0 sorts by date, 1 by schedule ID and 2 by vehicle. Because the dialog
     * cannot be cancelled, it closes only when an item or Close is chosen.
     */
    private void sortingDialog(){
        final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(ScheduleHome.this);
        alertDialog.setCancelable(false);
        final String[] filterCategories = getResources().getStringArray(R.array.sortingSchedule);
        alertDialog.setAdapter(new ArrayAdapter<String>(ScheduleHome.this, android.R.layout.select_dialog_item, filterCategories), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which==0){
                    if(schedule_running!=null) {
                        schedule_running.sortByDate();
                    }
                    if(schedule_completed!=null) {
                        schedule_completed.sortByDate();
                    }
                }else if(which==1){
                    if(schedule_running!=null) {
                        schedule_running.sortByScheduleID();
                    }
                    if(schedule_completed!=null) {
                        schedule_completed.sortByScheduleID();
                    }
                }else if(which==2){
                    if(schedule_running!=null) {

                        schedule_running.sortByVehicle();
                    }
                    if(schedule_completed!=null) {

                        schedule_completed.sortByVehicle();
                    }
                }

                // The icon switches to the blue variant after any item is chosen, including an
                // index above 2 that sorts nothing. Nothing here switches it back.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();

            }
        });
        alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing without choosing a sort also keeps the soft keyboard hidden for this
                // window.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Both lists reload whatever the requestCode or resultCode, so a cancelled add screen still
     * triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultIntent) {

        if(schedule_running!=null)
            schedule_running.initListView();

        if(schedule_completed!=null)
            schedule_completed.initListView();

        super.onActivityResult(requestCode, resultCode, resultIntent);

    }

    /**
     * Shows a one-button alert with the given message. The no-internet checks on the add buttons
     * use it.
     */
    private void alertDialog(String message) {

        final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);

        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Creates the three tab pages. Each fragment it creates is also stored in the matching
     * activity field, so later search, sort and reload calls reach it.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {



        ViewPagerFragmentAdapter(@NonNull FragmentActivity fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    schedule_running = new Schedule_Running();
                    return schedule_running;
                case 1:
                    schedule_upcoming = new Schedule_Upcoming();
                    return schedule_upcoming;
                case 2:
                    schedule_completed = new Schedule_Completed();
                    return schedule_completed;
                default:
                    // Any position outside 0 to 2 gets a new running fragment that is not stored
                    // in any field.
                    return new Schedule_Running();
            }
        }

        @Override
        public int getItemCount() {
            // This count must agree with the three positions handled in createFragment and
            // onConfigureTab.
            return 3;
        }


    }

    /**
     * Called once at the end of onCreate. When a network is available it starts
     * ScheduleDB.scheduleSync. Unlike syncData, it shows no progress and reloads no lists
     * afterwards, and both timer callbacks are empty.
     */
    private void syncDataBackend() {

        NetworkCheck n_check = new NetworkCheck(ScheduleHome.this);
        Boolean isNet = n_check.isNetworkAvailable();
        if(isNet) {

            ScheduleDB db = new ScheduleDB(this);
            db.scheduleSync();

            CountDownTimer timer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                }
            };
            timer.start();
        }
    }


    /**
     * Runs when the sync icon is tapped. It shows a progress dialog that cannot be cancelled,
     * starts scheduleSync, then after a fixed 2000 ms wait dismisses the dialog and reloads the
     * running and completed lists. The reload depends on this delay, not on any completion signal
     * from scheduleSync.
     */
    private void syncData() {

        NetworkCheck n_check = new NetworkCheck(ScheduleHome.this);
        Boolean isNet = n_check.isNetworkAvailable();
        if(isNet) {

            final ProgressDialog ringProgressDialog = ProgressDialog.show(ScheduleHome.this, getResources().getString(R.string.pleaseWait), ScheduleHome.this.getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            ScheduleDB db = new ScheduleDB(this);
            db.scheduleSync();

            // With a 2000 ms total and a 1000 ms interval, onFinish fires about two seconds after
            // start, and onTick does nothing.
            CountDownTimer timer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // If the activity was destroyed during the wait, this returns before touching
                    // the dialog or the fragments.
                    if (isDestroyed()) return;
                    // The lists reload only while the dialog is still showing, so a dialog that
                    // was already dismissed skips the reload.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        if(schedule_running!=null)
                           schedule_running.initListView();

                        if(schedule_completed!=null)
                            schedule_completed.initListView();
                    }
                }
            };
            timer.start();
        }else{
            // When offline, this builds its own dialog with a dedicated title and explanation
            // instead of using the alertDialog helper.
            final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);

            alertDialog.setMessage(R.string.internet_connection_info);
            alertDialog.setTitle(R.string.no_internet_connection);
            alertDialog.setIcon(R.drawable.ic_failed_alert);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing but close the dialog
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

}
