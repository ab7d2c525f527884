/*
 * Hosts the work order screen: a three-page tab pager (all, assigned, completed) with a shared
 * search box, a sort menu, a create button, a calendar button and a manual sync button. The
 * adapter keeps a reference to each page fragment as it builds it, and the search, sort and sync
 * handlers reach those pages only through these fields, skipping any page not yet built. On start
 * it runs a quiet background sync if the network is up. A manual sync shows a blocking progress
 * dialog, starts the work order and task syncs, and two seconds later reloads the open and
 * assigned lists.
 */
package com.sylanex.hvi.workorder;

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
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

public class WorkOrderHome extends BaseActivity {

    EditText search;
    SharedValue shared;
    ImageView sync, imgCalender, imgSort, imgFilter;
    /**
     * Set in ViewPagerFragmentAdapter.createFragment, or in onCreate from fragments restored after
     * a recreate; stays null until that page exists, so every caller checks it before use.
     */
    Fragment_Open_Wo fragment_open_wo;
    Fragment_Assigned_Wo fragment_assigned_wo;
    Fragment_Completed_Wo fragment_completed_wo;
    AlertDialog filterDialog;
    private ProgressDialog progress_dialog;
    private CountDownTimer syncTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Open_Wo) {
                fragment_open_wo = (Fragment_Open_Wo) f;
            } else if (f instanceof Fragment_Assigned_Wo) {
                fragment_assigned_wo = (Fragment_Assigned_Wo) f;
            } else if (f instanceof Fragment_Completed_Wo) {
                fragment_completed_wo = (Fragment_Completed_Wo) f;
            }
        }
        setContentView(R.layout.workorder_home);
        shared=new SharedValue(this);

        search = findViewById(R.id.search);
        sync = findViewById(R.id.sync);
        imgCalender = findViewById(R.id.imgCalender);
        imgFilter = findViewById(R.id.imgFilter);
        imgSort = findViewById(R.id.imgSort);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The adapter must be set before the mediator is attached, because the mediator builds one
        // tab per adapter item.
        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Positions match the adapter's createFragment order, so tab 0 shows the
                // open-work-order fragment under the "all" label.
                if (position == 0) {
                    tab.setText(R.string.all);
                } else if (position == 1) {
                    tab.setText(R.string.assigned);
                } else if (position == 2) {
                    tab.setText(R.string.completed);
                }
            }
        }).attach();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkOrderHome.this, CreateWorkOrder.class);
                // The "source" extra set to "insert" tells CreateWorkOrder to start a new record;
                // 201 is the same request code the calendar screen uses.
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragment_assigned_wo != null) {
                    fragment_assigned_wo.searchList(s, count, before);
                }
                if (fragment_open_wo != null) {
                    fragment_open_wo.searchList(s, count, before);
                }
                if (fragment_completed_wo!=null){
                    fragment_completed_wo.searchList(s, count, before);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog();
            }
        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        imgCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WorkOrderHome.this, CalanderWorkOrder.class), 201);
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs once per creation of the activity; with no network it does nothing and shows no
        // message.
        syncDataBackend();
    }

    /**
     * Shows the sort choices from R.array.sortingWO; the dialog can't be cancelled by tapping
     * outside, only by picking an entry or pressing close.
     */
    private void sortingDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);

        String[] items = getResources().getStringArray(R.array.sortingWO);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this,
                        android.R.layout.select_dialog_item, items);

        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index picked maps to one sort code for the open and assigned pages and to a
                // named method for the completed page; for example, the second entry (which == 1)
                // calls initListView(2) on the first two and sortByWO on the third.
                if (which == 0) {
                    if (fragment_assigned_wo != null) {
                        fragment_assigned_wo.initListView(1);
                    }
                    if (fragment_open_wo != null) {
                        fragment_open_wo.initListView(1);
                    }
                    if (fragment_completed_wo != null){
                        fragment_completed_wo.sortByDate();
                    }
                } else if (which == 1) {
                    if (fragment_assigned_wo != null) {
                        fragment_assigned_wo.initListView(2);
                    }
                    if (fragment_open_wo != null) {
                        fragment_open_wo.initListView(2);
                    }
                    if (fragment_completed_wo != null){
                        fragment_completed_wo.sortByWO();
                    }
                } else if (which == 2) {
                    if (fragment_assigned_wo != null) {
                        fragment_assigned_wo.initListView(3);
                    }
                    if (fragment_open_wo != null) {
                        fragment_open_wo.initListView(3);
                    }
                    if (fragment_completed_wo != null){
                        fragment_completed_wo.sortByVehicle();
                    }
                }
                // The sort icon turns blue after any pick to mark that a sort is in effect;
                // closing the dialog leaves the icon as it was.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Keeps the soft keyboard hidden after close, so it doesn't pop up over the list
                // for the search box.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the three pages on demand and stores each new fragment in the activity's matching
     * field, which is how the search, sort and sync code reaches them.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                fragment_open_wo = new Fragment_Open_Wo();
                return fragment_open_wo;
            } else if (position == 1) {
                fragment_assigned_wo = new Fragment_Assigned_Wo();
                return fragment_assigned_wo;
            } else if (position == 2) {
                fragment_completed_wo = new Fragment_Completed_Wo();
                return fragment_completed_wo;
            } else {
                fragment_open_wo = new Fragment_Open_Wo();
                return fragment_open_wo;
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Starts both syncs without any dialog or list refresh, so the pages show whatever they have
     * loaded until the user syncs by hand.
     */
    private void syncDataBackend() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            new WorkOrderDB(this).workorderSync();
            new TaskDB(this).taskSync();

            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * With a network, blocks the screen, starts the two syncs, and waits a fixed two seconds
     * before refreshing; without one, it shows a no-connection alert and syncs nothing.
     */
    private void syncData() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {

            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // Not cancellable, so the user can't leave the dialog before the timer dismisses it.
            ringProgressDialog.setCancelable(false);
            progress_dialog = ringProgressDialog;
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            new WorkOrderDB(this).workorderSync();
            new TaskDB(this).taskSync();

            // Runs for 2000 ms with a 1000 ms tick; only onFinish does work, so the sync is given
            // a fixed two-second window no matter how long it really takes.
            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Checked first because the dialog may already be gone, for example if the
                    // window was torn down during the wait.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    if (fragment_assigned_wo != null) {
                        // Code 10 reloads the open and assigned lists; the completed page isn't
                        // refreshed here.
                        fragment_assigned_wo.initListView(10);
                    }
                    if (fragment_open_wo != null) {
                        fragment_open_wo.initListView(10);
                    }
                }
            };
            countDownTimer.start();
            syncTimer = countDownTimer;
        } else {
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
            dialog.setMessage(R.string.internet_connection_info);
            dialog.setTitle(R.string.no_internet_connection);
            dialog.setIcon(R.drawable.ic_failed_alert);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
