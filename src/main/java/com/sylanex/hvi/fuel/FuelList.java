/*
 * Lists stored fuel log entries and offers search, sorting, per-row actions and cloud sync. Data
 * flows from FuelDB into mlist, which initListView wraps in a new FuelAdapter; the sort helpers
 * reorder mlist in place, and the search field drives the adapter's filter. Every reload path
 * (start-up, return from the entry screen, both sync actions and a sort choice) goes through
 * initListView, which also reapplies any search text. A row tap opens a context menu whose items
 * are told apart by their order: delete for admins, the receipt image and the fuel bowser image,
 * the two images opening in a Chrome custom tab.
 */
package com.sylanex.hvi.fuel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FuelList extends BaseActivity{
    /**
     * Holds the list read from FuelDB by the last initListView call; the current adapter wraps
     * this same object, so sorting it reorders the rows.
     */
    List<HVI_Fuel_Log> mlist;
    ListView fuelListView;
    EditText search;
    FuelAdapter fuelAdapter;
    String userEmail;
    ImageView imgSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_list);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView titleBar = findViewById(R.id.title);
        ImageView sync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        // go back to previous screen
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
            }

        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog();
            }

        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer chars inserted than removed means the query got shorter, so the full list
                // is restored first.
                if (count < before) {
                    fuelAdapter.resetData();
                }
                fuelAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userEmail = new SharedValue(this).getValue("userEmail", null);
        ExtendedFloatingActionButton fabAdd = findViewById(R.id.fab);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FuelList.this, FuelEntry.class);
                i.putExtra("update", "Add");
                // Request code 201 is checked in onActivityResult, which reloads the list after
                // the entry screen closes.
                startActivityForResult(i, 201);
            }
        });

        fuelListView = findViewById(R.id.fuelListView);
        // 10 matches none of the sort branches, so the first load keeps the database order.
        initListView(10);
        // Starts a sync with no progress dialog; when the network is available, the list is loaded
        // again two seconds later.
        syncDataBackend();
    }

    /**
     * Reloads from the database and builds a new adapter each time, then reapplies any search text.
     * sort is the picked dialog index: 0 date, 1 number, 2 name, 3 quantity, 4 cost; any other
     * value leaves the order unchanged.
     */
    private void initListView(int sort) {
        mlist = new FuelDB(this).getFuelList();
        // When the database has no entries, the empty text is shown and set as the list's empty
        // view; otherwise it is hidden.
        if (mlist.size() == 0) {
            TextView emptyText = findViewById(R.id.empty);
            emptyText.setVisibility(View.VISIBLE);
            fuelListView.setEmptyView(emptyText);
        } else
            ((TextView)findViewById(R.id.empty)).setVisibility(View.GONE);

        // A new adapter has no filter applied, which is why the search text has to be reapplied at
        // the end.
        fuelAdapter = new FuelAdapter(this, mlist);
        fuelListView.setAdapter(fuelAdapter);
        registerForContextMenu(fuelListView);
        fuelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the same context menu a long press would.
                openContextMenu(view);
            }
        });

        // mlist is sorted in place after the adapter is set; the adapter shares this list object,
        // so it shows the new order.
        if(sort == 0)
            sortByDate();
        else if(sort == 1)
            sortByNumber();
        else if(sort == 2)
            sortByName();
        else if(sort == 3)
            sortByQuantity();
        else if(sort == 4)
            sortByCost();
        if (search.getText().length() > 0) {
            fuelAdapter.getFilter().filter(search.getText().toString());
        }
    }

    /**
     * This comparator and the name, quantity and cost ones below pass o2 before o1, so each sort
     * is descending, with the highest value first.
     */
    private void sortByNumber() {
        Collections.sort(mlist, new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                return naturalCompare(o2.getVehicle_number(), o1.getVehicle_number(), true);
            }
        });
    }

    private void sortByName() {
        Collections.sort(mlist, new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                return naturalCompare(o2.getVehicle_name(), o1.getVehicle_name(), true);
            }
        });
    }

    private void sortByQuantity() {
        Collections.sort(mlist, new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                return naturalCompare(o2.getFuel_qty(), o1.getFuel_qty(), true);
            }
        });
    }

    private void sortByCost() {
        Collections.sort(mlist, new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                return naturalCompare(o2.getFuel_cost(), o1.getFuel_cost(), true);
            }
        });
    }

    private void sortByDate() {
        Collections.sort(mlist, new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log o1, HVI_Fuel_Log o2) {
                // The larger unix time comes first, so the newest entry heads the list.
                return o2.getUnix_time() - o1.getUnix_time();
            }
        });
    }

    /**
     * Compares two non-null strings so that runs of digits are ordered by numeric value and all
     * other characters by char code. Like compareTo, it returns a negative, zero or positive
     * difference, not only -1, 0 or 1.
     */
    public static int naturalCompare(String a, String b, boolean caseInsensitive) {
        // Lower-casing both strings makes "A" and "a" equal; a null argument throws here.
        if (caseInsensitive) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int lengthA = a.length();
        int lengthB = b.length();
        int min = Math.min(lengthA, lengthB);
        boolean inNumber = false;
        // first digit difference found inside the current run of digits
        int numberDiff = 0;

        // Only the common prefix is walked; anything past min is judged after the loop.
        for (int i = 0; i < min; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';

            // Inside a digit run the first differing digit is only remembered, because a longer
            // run wins whatever its digits are.
            if (inNumber) {
                if (digitA && digitB) {
                    if (numberDiff == 0) {
                        numberDiff = ca - cb;
                    }
                } else {
                    // the longer run of digits is the bigger number
                    if (digitA) {
                        return 1;
                    }
                    if (digitB) {
                        return -1;
                    }
                    // Both runs ended at the same length, so the first differing digit decides;
                    // for example, "12x" against "15x" gives '2' - '5' = -3.
                    if (numberDiff != 0) {
                        return numberDiff;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    // The runs were equal and the next characters match, so scanning goes on as
                    // plain text.
                    inNumber = false;
                }
            } else if (digitA && digitB) {
                // A new digit run starts, and its first digit pair seeds numberDiff.
                if (numberDiff == 0) {
                    numberDiff = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }

        // The loop ended inside a digit run. Trace "a9" against "a10": at i = 1, numberDiff
        // becomes '9' - '1' = 8 and inNumber is set; the loop stops at min 2; b.charAt(2) is '0',
        // a digit, so -1 is returned and "a9" sorts before "a10".
        if (inNumber) {
            if (lengthA > lengthB && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9') {
                return 1;
            }
            if (lengthB > lengthA && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9') {
                return -1;
            }
            if (numberDiff != 0) {
                return numberDiff;
            }
        }
        // When no difference is found, the shorter string comes first, e.g. "abc" before "abcd";
        // equal strings give 0.
        return lengthA - lengthB;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        // Delete is offered only when the stored "admin" value equals "admin", ignoring case.
        SharedValue sharedValue = new SharedValue(this);
        String access = sharedValue.getValue("admin", "");
        if (access.equalsIgnoreCase("admin"))
            menu.add(Menu.NONE, v.getId(), 1, R.string.delete);
        // All three items share the view's id, so onContextItemSelected tells them apart by the
        // order value set here.
        menu.add(Menu.NONE, v.getId(), 2, R.string.receipt);
        menu.add(Menu.NONE, v.getId(), 3, R.string.fuel_bowser);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter's shown, possibly filtered, list, which is the list
        // getItem reads.
        final int position = info.position;
        // Order 2 opens the receipt from getImage and order 3 below opens getImage1; either string
        // must be longer than 12 characters, otherwise an alert is shown.
        if (item.getOrder() == 2) {
            String image = fuelAdapter.getItem(position).getImage();
            if(image != null && image.length() > 12) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                // Setting the package makes the custom tab open in Chrome rather than in the
                // default browser.
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(FuelList.this, Uri.parse(image));
            }
            else
                alertDialog(getString(R.string.alert), getString(R.string.image_not_available));
        }
        else if (item.getOrder() == 3) {
            String image = fuelAdapter.getItem(position).getImage1();
            if(image != null && image.length() > 12) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(FuelList.this, Uri.parse(image));
            }
            else
                alertDialog(getString(R.string.alert), getString(R.string.image_not_available));
        }
        else if (item.getOrder() == 1) {
            final HVI_Fuel_Log row = fuelAdapter.getItem(position);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.delete_confirm);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FuelDB db = new FuelDB(FuelList.this);
                    // Deletes the database row first, then removes the item from the adapter,
                    // which also takes it out of the shared list. The row is captured when the
                    // menu item is chosen, so a reload before the confirm cannot move it.
                    db.delete(row.getmId());
                    fuelAdapter.remove(row);
                    fuelAdapter.notifyDataSetChanged();
                    // When the last shown row is deleted, the empty text appears again.
                    if (fuelAdapter.getCount() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(FuelList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
            return false;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever result the entry screen returned, with sort 10, so the default
        // order comes back.
        if (requestCode == 201) {
            initListView(10);
        }
    }

    private void alertDialog(String title, String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FuelList.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void filter() {
        registerForContextMenu(fuelListView);
        fuelListView.setTextFilterEnabled(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    fuelAdapter.resetData();
                }
                fuelAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FuelList.this);
        // Tapping outside does not close it; only a sort choice or Close dismisses it.
        builder.setCancelable(false);
        String[] sortingby = getResources().getStringArray(R.array.sortingFuel);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FuelList.this,
                android.R.layout.select_dialog_item, sortingby);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the picked row of the sortingFuel array, passed straight on as the sort
                // index initListView expects.
                initListView(which);
                // Turns the sort icon blue to show that a sort was chosen.
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Close also keeps the soft keyboard hidden for the window.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void syncDataBackend() {
        NetworkCheck network = new NetworkCheck(this);
        if (network.isNetworkAvailable()) {
            FuelDB fuelDB = new FuelDB(this);
            fuelDB.fuelSync();
            // The reload waits a fixed 2000 ms after fuelSync is called; onTick does nothing, so
            // only onFinish matters.
            new CountDownTimer(2000, 1000) {

                public void onFinish() {
                    // The timer can fire after the screen has closed; returning here avoids
                    // rebuilding views of a destroyed activity.
                    if (isDestroyed()) return;
                    initListView(10);
                }

                public void onTick(long millisUntilFinished) {

                }
            }.start();
        }
    }

    private void syncData() {
        NetworkCheck network = new NetworkCheck(this);
        if (network.isNetworkAvailable()) {
            // Runs the same sync as syncDataBackend, but behind a non-cancelable progress dialog
            // that the timer dismisses.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(FuelList.this,
                    getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            FuelDB fuelDB = new FuelDB(this);
            fuelDB.fuelSync();
            new CountDownTimer(2000, 1000) {

                public void onFinish() {
                    if (isDestroyed()) return;
                    // The dialog is dismissed only if it is still showing.
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    initListView(10);
                }

                public void onTick(long millisUntilFinished) {

                }
            }.start();
        } else {
            // Without a network the sync is not started and only this alert appears.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
