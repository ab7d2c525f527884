/*
 * Hosts two swipeable pages of observations, labelled open and in progress, with a shared search
 * box, a sort menu, a sync button and a link to the completed list. The pager adapter and the
 * fragment manager fill fragmentEhs1 and fragmentEhs2. The activity forwards search text and sort
 * choices to whichever of those pages exist. When a network is available, sync calls
 * ObservationDB.observationSync: once on create with no dialog, and again on demand with a
 * progress dialog, after which both pages reload. The timer and dialog of the manual sync are kept
 * in fields so onDestroy can stop them.
 */
package com.sylanex.hvi.observation;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

public class EHS_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already restored any fragments from a previous instance. The pager
        // can reuse those without calling createFragment, so their references are picked up here.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_EHS1) {
                fragmentEhs1 = (Fragment_EHS1) f;
            } else if (f instanceof Fragment_EHS2) {
                fragmentEhs2 = (Fragment_EHS2) f;
            }
        }
        setContentView(R.layout.ehs_activity);

        shared = new SharedValue(this);

        search = (EditText) findViewById(R.id.search);
        imgSort = (ImageView) findViewById(R.id.imgSort);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager2 viewPager = (ViewPager2) findViewById(R.id.viewpager);

        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(viewPagerFragmentAdapter);

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, final int position) {
                // Labels follow the page order in createFragment: page 0 holds Fragment_EHS1 and
                // page 1 holds Fragment_EHS2.
                switch (position) {
                    case 0:
                        tab.setText(R.string.open);
                        break;
                    case 1:
                        tab.setText(R.string.in_progress);
                        break;
                }
            }
        }).attach();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Android calls this with (start, before, count) as (i, i1, i2). Each page
                // receives the text, then count, then before, in that order. Only pages that
                // already exist get the change.
                if (fragmentEhs1 != null) {
                    fragmentEhs1.searchList(charSequence, i2, i1);
                }
                if (fragmentEhs2 != null) {
                    fragmentEhs2.searchList(charSequence, i2, i1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog();
            }
        });

        ImageView completed = (ImageView) findViewById(R.id.completed);
        completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completed list opens as its own screen, started with request code 201.
                Intent i = new Intent(EHS_Activity.this, EHS_Completed.class);
                startActivityForResult(i, 201);
            }
        });

        ImageView imgSync = (ImageView) findViewById(R.id.sync);
        imgSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sync at startup, this one shows a progress dialog and reloads both
                // pages when it ends.
                syncData(1);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts one silent sync every time the activity is created, including after a recreate.
        syncDataBackend();
    }

    /**
     * Set when the pager creates a fragment, or in onCreate from fragments restored after a
     * recreate; they stay null until that page exists, so every use checks for null first.
     */
    Fragment_EHS1 fragmentEhs1;
    Fragment_EHS2 fragmentEhs2;
    SharedValue shared;
    EditText search;
    ImageView imgSort;
    /**
     * Kept so onDestroy can cancel a pending reload. Only the manual sync sets it.
     */
    private CountDownTimer syncTimer;
    /**
     * Holds the dialog of the latest manual sync so onDestroy can dismiss it.
     */
    private ProgressDialog syncDialog;

    @Override
    protected void onDestroy() {
        // Cancelling the timer first stops onFinish from dismissing the dialog or reloading pages
        // after the activity is gone. Dismissing a dialog that is still showing avoids leaking its
        // window when the activity is destroyed.
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each new page is also stored in its field so search, sort and sync can reach it.
            // Positions are only 0 and 1, because getItemCount returns 2.
            switch (position) {
                case 0:
                    fragmentEhs1 = new Fragment_EHS1();
                    return fragmentEhs1;
                case 1:
                    fragmentEhs2 = new Fragment_EHS2();
                    return fragmentEhs2;
                default:
                    fragmentEhs1 = new Fragment_EHS1();
                    return fragmentEhs1;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    private void sortingDialog() {
        MaterialAlertDialogBuilder mAlro = new MaterialAlertDialogBuilder(EHS_Activity.this);
        // The dialog is not cancelable, so it ends only when a row is chosen or Close is pressed.
        mAlro.setCancelable(false);

        String[] itemName = getResources().getStringArray(R.array.sortingIncidental);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EHS_Activity.this, android.R.layout.select_dialog_item, itemName);
        mAlro.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows 0, 1 and 2 map to sort codes 1, 2 and 3, the same codes
                // EHS_Completed.initListView takes. Each page that exists reloads with the chosen
                // code.
                if (which == 0) {
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(1);
                    }
                    if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(1);
                    }
                } else if (which == 1) {
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(2);
                    }
                    if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(2);
                    }
                } else if (which == 2) {
                    if (fragmentEhs1 != null) {
                        fragmentEhs1.initListView(3);
                    }
                    if (fragmentEhs2 != null) {
                        fragmentEhs2.initListView(3);
                    }
                }
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        mAlro.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        mAlro.show();
    }

    private void syncDataBackend() {
        NetworkCheck networkCheck = new NetworkCheck(EHS_Activity.this);
        // When offline, the startup sync is skipped with no message; only the manual sync warns
        // the user.
        boolean connected = networkCheck.isNetworkAvailable();
        if (connected) {
            ObservationDB observationDB = new ObservationDB(EHS_Activity.this);
            observationDB.observationSync();

            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    private void syncData(int syncValue) {
        NetworkCheck networkCheck = new NetworkCheck(EHS_Activity.this);
        boolean connected = networkCheck.isNetworkAvailable();
        if (connected) {
            // The dialog is indeterminate and not cancelable, so the user waits out the timer
            // below. The custom drawable replaces the default spinner.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(EHS_Activity.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            syncDialog = ringProgressDialog;

            ObservationDB observationDB = new ObservationDB(EHS_Activity.this);
            observationDB.observationSync();

            // The reload runs about two seconds after observationSync is called, taken from the
            // 2000 ms total. The 1000 ms ticks do nothing.
            syncTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The isShowing check skips the dismissal and reload if the dialog is already
                    // gone. Otherwise both pages reload with sort code 1.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        if (fragmentEhs1 != null) {
                            fragmentEhs1.initListView(1);
                        }
                        if (fragmentEhs2 != null) {
                            fragmentEhs2.initListView(1);
                        }
                    }
                }
            }.start();

        } else {
            // With no network, only an explanatory dialog appears; nothing is synced or reloaded.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EHS_Activity.this);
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
}
