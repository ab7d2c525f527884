/*
 * Shows the stored demand requests in a RecyclerView and lets the user add, edit, delete, search,
 * sort and sync them. Each refresh goes through initListView, which reloads rows from DemandDB,
 * builds a new DemandAdapter over them, sorts the shared mlist in place, reapplies the current
 * search text and reattaches the row menu listener. Add and edit open DemandEntry with request
 * code 201, and onActivityResult then reloads the list sorted by date. Sync, at start or from the
 * sync button, calls DemandDB.demandSync and reloads the list two seconds later.
 */
package com.sylanex.hvi.po;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.DemandDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Demand extends BaseActivity {
    LinearLayout btn_back;
    EditText search;
    ImageView imgSort;
    TextView emptyText;
    RecyclerView recyclerView;
    /**
     * Replaced on every initListView, so the search watcher and the row menu always act on
     * whichever adapter is current at the time they fire.
     */
    DemandAdapter demandAdapter;
    /**
     * The same list object the adapter was built over, so the sort methods reorder it in place and
     * the adapter shows that order; replaced on each initListView.
     */
    List<HVI_PO_Request> mlist;
    ExtendedFloatingActionButton fab;
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demand_list);
        shared = new SharedValue(this);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        search = (EditText) findViewById(R.id.search);
        imgSort = (ImageView) findViewById(R.id.imgSort);
        recyclerView = (RecyclerView) findViewById(R.id.reportListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyText = findViewById(R.id.empty);
        fab = (ExtendedFloatingActionButton) findViewById(R.id.fab);

        /***** Floating Button Action ******/
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Demand.this, DemandEntry.class);
                intent.putExtra("update", "Add");
                // Request code 201 is shared with edit; onActivityResult does not check it, so any
                // return from DemandEntry reloads the list.
                startActivityForResult(intent, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /***** Sort button ******/
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialog();
            }
        });

        /***** Search ******/
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer characters than before means text was deleted, so the full list is
                // restored first.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    demandAdapter.resetData();
                }
                // The filter always searches the adapter's unfiltered list, so each keystroke
                // narrows from all rows, and an empty string brings every row back.
                demandAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /***** Show listview ******/
        initListView(1);

        /***** Sync button ******/
        ImageView imgSync = (ImageView) findViewById(R.id.sync);
        imgSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncData();
            }
        });

        /***** Sync data from backend ******/
        syncDataBackend();
    }

    /***** Sort Dialog Box ******/
    private void sortDialog() {
        MaterialAlertDialogBuilder customDialog = new MaterialAlertDialogBuilder(this);
        // Not cancelable by tapping outside, so the dialog closes only through an option or the
        // Close button.
        customDialog.setCancelable(false);
        String[] sortOptions = getResources().getStringArray(R.array.sortingDemand);
        customDialog.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, sortOptions),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // select sort option
                        if (i == 0) {
                            // Option index i maps to sort code i + 1: 0 is date, 1 is item number,
                            // 2 is quantity.
                            initListView(1);
                        } else if (i == 1) {
                            initListView(2);
                        } else if (i == 2) {
                            initListView(3);
                        }
                        // The icon turns blue after any pick; a later reload by onActivityResult
                        // or a sync sorts by date again without changing the icon back.
                        imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                        dialogInterface.dismiss();
                    }
                });

        customDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Prevent keyboard popup after dialog close
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /***** Show ListView ******/
    public void initListView(int sort) {
        // The list is reloaded from the database and a new adapter is built on every call. The
        // click listener is therefore reattached at the end, and any search text already typed is
        // reapplied to the new list.
        mlist = new DemandDB(this).getDemandList();
        demandAdapter = new DemandAdapter(this, mlist);
        recyclerView.setAdapter(demandAdapter);
        // The empty state is decided from the full database list before any search is applied, so
        // a search that matches nothing leaves the empty text hidden.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        /******* sort by date ********/
        if (sort == 1) {
            // Code 1 sorts newest date first, 2 sorts item number in descending natural order, 3
            // sorts quantity ascending; any other code keeps the order DemandDB returned.
            sortByDate();
        } else if (sort == 2) {
            sortByItemNumber();
        }

        /******* sort by qty ********/
        if (sort == 3) {
            sortByQty();
        }
        // Runs after sorting, and the filter keeps the order of the list it scans, so search
        // results appear in the chosen sort order.
        if (search.getText().length() > 0) {
            demandAdapter.getFilter().filter(search.getText().toString());
        }
        setListViewListener();
    }

    /******* ListView actions (Edit/Delete) ********/
    private void setListViewListener() {
        // Row taps and the three-dot icon both arrive here with the adapter position of the tapped
        // row.
        demandAdapter.setClickListener(new DemandAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Captured now for delete, which runs only after a later confirmation dialog.
                final String clickedId = demandAdapter.getItem(position).getmId();
                PopupMenu popup = new PopupMenu(Demand.this, view);
                // setOptionalIconsVisible is a non-public method of the menu's implementation
                // class, so it is looked up by name and made accessible; if that fails the
                // exception is printed and the popup still shows, just without icons.
                try {
                    // force menu icons to be shown
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.demand_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem actionItem1 = menu.findItem(R.id.item1); // Edit
                MenuItem actionItem2 = menu.findItem(R.id.item2); // Delete

                // Hide delete button for employees
                String sAdmin = new SharedValue(Demand.this).getValue("admin", "");
                // The flag is read from SharedValue under key admin with an empty default; only
                // the value employee, in any case, hides Delete, so a missing value keeps it
                // visible.
                if (sAdmin.equalsIgnoreCase("employee")) {
                    actionItem2.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // EDIT
                        if (item.getOrder() == 1) {
                            // Items are told apart by getOrder, the order number set in
                            // demand_action_menu, not by id; edit reads the id from the current
                            // position when the item is chosen.
                            String id = demandAdapter.getItem(position).getmId();
                            Intent intent = new Intent(Demand.this, DemandEntry.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 201);
                        }
                        // DELETE
                        else if (item.getOrder() == 2) {
                            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Demand.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The id was read when the menu opened, because a
                                            // reload may have moved the row to another position.
                                            String otd_id = clickedId;
                                            for (int i = 0; i < demandAdapter.getItemCount(); i++) {
                                                if (otd_id.equals(demandAdapter.getItem(i).getmId())) {
                                                    // Removing through the adapter drops the row from
                                                    // both the displayed and the unfiltered list without
                                                    // a reload.
                                                    demandAdapter.removeItem(i);
                                                    break;
                                                }
                                            }
                                            if (demandAdapter.getItemCount() == 0) {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                            // The database row is deleted after the screen is
                                            // updated, and the list is not reloaded, so the
                                            // current sort and search stay as they are.
                                            new DemandDB(Demand.this).delete(otd_id);
                                            Toast.makeText(Demand.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            alertDialogBuilder.show();
                        }
                        // Returning true marks the click as handled for both choices and for any
                        // other item.
                        return true;
                    }
                });
            }
        });
    }

    /******* sorts records ********/
    private void sortByDate() {
        // Sorts newest first: right is compared to left to reverse date order. Dates use a day,
        // English month abbreviation, year and 12-hour time with AM/PM; if either string fails to
        // parse, the two are compared as plain strings, also reversed.
        Collections.sort(mlist, new Comparator<HVI_PO_Request>() {
            public int compare(HVI_PO_Request left, HVI_PO_Request right) {
                String leftName = left.getCreated_date();
                String rightName = right.getCreated_date();
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = simpleDateFormat.parse(leftName);
                    Date date2 = simpleDateFormat.parse(rightName);
                    return date2.compareTo(date1);
                } catch (Exception e) {
                    return rightName.compareTo(leftName);
                }
            }
        });
    }

    private void sortByItemNumber() {
        Collections.sort(mlist, new Comparator<HVI_PO_Request>() {
            public int compare(HVI_PO_Request left, HVI_PO_Request right) {
                String leftName = left.getItem_number();
                String rightName = right.getItem_number();
                // Arguments are swapped, so item numbers sort in descending natural order, for
                // example 10 before 9.
                return Demand.naturalCompare(rightName, leftName, true);
            }
        });
    }

    private void sortByQty() {
        Collections.sort(mlist, new Comparator<HVI_PO_Request>() {
            public int compare(HVI_PO_Request left, HVI_PO_Request right) {
                String leftName = left.getItem_qty();
                String rightName = right.getItem_qty();
                // Left is compared to right, so quantities sort ascending with digit runs read by
                // value: 9 before 10, where plain string order would put 10 first.
                return Demand.naturalCompare(leftName, rightName, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Reloads before calling super and ignores request and result codes, so cancelling
        // DemandEntry also refreshes, and any sort chosen earlier falls back to date.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    /******* Show alert dialog box ********/
    private void alertDialog(String header, String content) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(header)
                .setMessage(content)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /******* Natural order string compare (used for sorting) ********/
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // toLowerCase here uses the default locale.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        char aChar, bChar;
        boolean aNumber, bNumber;
        boolean asNumeric = false;
        int lastNumericCompare = 0;
        // Walks both strings in step. Outside digits the first differing character decides. Inside
        // digit runs present in both, the first differing digit is stored in lastNumericCompare
        // but does not decide yet, because a longer run is a larger number whatever its digits; it
        // decides only when both runs end together.
        for (int i = 0; i < minSize; i++) {
            aChar = a.charAt(i);
            bChar = b.charAt(i);
            aNumber = aChar >= '0' && aChar <= '9';
            bNumber = bChar >= '0' && bChar <= '9';
            if (asNumeric) {
                if (aNumber && bNumber) {
                    if (lastNumericCompare == 0)
                        lastNumericCompare = aChar - bChar;
                } else if (aNumber) {
                    // a's digit run continues where b's has ended, so a holds the larger number.
                    return 1;
                } else if (bNumber) {
                    return -1;
                } else if (lastNumericCompare == 0) {
                    // Both runs ended at the same place; with equal digits the next characters are
                    // compared normally and numeric mode ends, otherwise the stored digit
                    // difference decides.
                    if (aChar != bChar)
                        return aChar - bChar;
                    else
                        asNumeric = false;
                } else
                    return lastNumericCompare;
            } else if (aNumber && bNumber) {
                asNumeric = true;
                if (lastNumericCompare == 0)
                    lastNumericCompare = aChar - bChar;
            } else if (aChar != bChar) {
                return aChar - bChar;
            }
        }
        if (asNumeric) {
            // Example a2 against a10: the a's match, then 2 and 1 start a numeric run with
            // lastNumericCompare 1; the loop stops at length 2, b still has digit 0 at index 2, so
            // its run is longer and -1 puts a2 first.
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') { // A has bigger size
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') { // B has bigger size
                return -1;
            } else
                return lastNumericCompare != 0 ? lastNumericCompare : aLength - bLength;
        } else
            return aLength - bLength;
    }

    /******* Sync data with backend server in the background ************/
    private void syncDataBackend() {
        // Offline, nothing happens and no message is shown, unlike the manual sync.
        if (new NetworkCheck(this).isNetworkAvailable()) {
            new DemandDB(this).demandSync();
            // The reload waits a fixed two seconds and is not tied to any signal from demandSync;
            // onTick does nothing.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer can outlive the activity, so a destroyed activity skips the reload
                    // that would touch its views.
                    if (isDestroyed()) return;
                    initListView(1);
                }
            }.start();
        }
    }

    /******* Manually sync data with backend server ************/
    private void syncData() {
        if (new NetworkCheck(this).isNetworkAvailable()) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            // Not cancelable, so the user waits out the full two seconds.
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();

            // DemandSync
            new DemandDB(this).demandSync();

            // Dismiss dialog after 2 sec
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if (isDestroyed()) return;
                    // The list is reloaded only together with dismissing the dialog.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                        initListView(1);
                    }
                }
            }.start();
        } else {
            // Offline, nothing is synced and the user is told to connect first.
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            alertDialogBuilder.setMessage(R.string.internet_connection_info)
                    .setTitle(R.string.no_internet_connection)
                    .setIcon(R.drawable.ic_failed_alert)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        }
    }
}
