/*
 * Shows the locally stored parts in a searchable, sortable list. Users can add, update or delete
 * parts, or, when the screen is started with the "select" extra, it returns the id of a tapped
 * part to the caller. Rows come from PartsDB and locations from LocationDB, and both are put into
 * a freshly built PartsAdapter. initListView builds it at start and after each sync, and
 * onActivityResult builds it after PartsEntry returns. The search box text is applied again to
 * each new adapter so the filter survives a rebuild. Sorting goes through adapter comparators,
 * most of which use naturalCompare so runs of digits compare by numeric value.
 */
package com.sylanex.hvi.parts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.PartsDB;
import com.sylanex.hvi.model.HVI_Location;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PartsList extends BaseActivity {

    String userEmail;
    ListView partsListView;
    /**
     * Replaced rather than updated on every reload, so listeners and dialogs read this field at
     * the moment they run to reach the current list.
     */
    PartsAdapter partsAdapter;
    /**
     * Rows loaded from PartsDB on the last reload; the current adapter is built over this list.
     */
    List<HVI_Parts> mlist;
    ImageView imgSort;
    EditText search;
    private boolean mSearchCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_list);
        LinearLayout btnBack = findViewById(R.id.btn_back);
        TextView mTitle = findViewById(R.id.title);
        ImageView imgSync = findViewById(R.id.sync);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgSync.setOnClickListener(new View.OnClickListener() {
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
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // When count < before, characters were removed, and the adapter's data is reset
            // first.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    partsAdapter.resetData();
                }
                partsAdapter.getFilter().filter(s.toString());
            }
        });
        // A "select" string extra switches the screen to picking mode: the title changes, the add
        // button is hidden, and item taps return an id instead of opening the menu.
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        String action = getIntent().getStringExtra("select");
        if (action != null) {
            if (action.equals("select")) {
                mTitle.setText(R.string.select_parts);
                fab.setVisibility(View.GONE);
            }
        }

        SharedValue sharedValue = new SharedValue(PartsList.this);
        userEmail = sharedValue.getValue("userEmail", null);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent partsIntent = new Intent(PartsList.this, PartsEntry.class);
                partsIntent.putExtra("update", "Add");
                // Request code 201 is shared with the Update menu action, and onActivityResult
                // reloads the list for it whatever the result code.
                startActivityForResult(partsIntent, 201);
            }
        });

        partsListView = findViewById(R.id.partsListView);
        // The list is first filled from the local database, and syncDataBackend refreshes it again
        // after a sync if the network is up.
        initListView();
        syncDataBackend();
    }

    /**
     * Reloads all parts and locations from the local databases and installs a new adapter over
     * them. An empty result shows the empty-text view; otherwise that view is hidden.
     */
    private void initListView() {

        PartsDB partsDB = new PartsDB(PartsList.this);
        mlist = partsDB.getPartsList();

        if (mlist.size() == 0) {
            TextView tv = findViewById(R.id.empty);
            tv.setVisibility(View.VISIBLE);
            partsListView.setEmptyView(tv);
        } else {
            TextView tv = findViewById(R.id.empty);
            tv.setVisibility(View.GONE);
        }

        LocationDB locationDB = new LocationDB(this);
        List<HVI_Location> mList = locationDB.getLocations();

        partsAdapter = new PartsAdapter(PartsList.this, mlist, mList);
        partsListView.setAdapter(partsAdapter);
        // A fresh adapter shows every row, so any text still in the search box is applied again.
        if (search.getText().length() > 0) {
            partsAdapter.getFilter().filter(search.getText().toString());
        }
        registerForContextMenu(partsListView);
        partsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, final int position, long arg3) {
                // The intent is read on each tap, so picking mode follows the extra the activity
                // was started with.
                String action = getIntent().getStringExtra("select");
                if (action != null && action.equals("select")) {
                    String id = partsAdapter.getItem(position).getmId();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", id);
                    // The caller receives the part id under "id" with result code 302, and the
                    // activity then closes.
                    setResult(302, returnIntent);
                    finish();
                } else {
                    // Outside picking mode a plain tap opens the same menu as a long press.
                    openContextMenu(v);
                }
            }
        });
    }

    /**
     * Sorts ascending by item number with naturalCompare, ignoring case, so "P2" comes before
     * "P10".
     */
    private void sortByNumber() {
        partsAdapter.sort(new Comparator<HVI_Parts>() {
            @Override
            public int compare(HVI_Parts hviParts, HVI_Parts t1) {
                return naturalCompare(hviParts.getItem_number(), t1.getItem_number(), true);
            }
        });
    }

    private void sortByName() {
        partsAdapter.sort(new Comparator<HVI_Parts>() {
            @Override
            public int compare(HVI_Parts hviParts, HVI_Parts t1) {
                return naturalCompare(hviParts.getItem_name(), t1.getItem_name(), true);
            }
        });
    }

    /**
     * Quantity is compared as a string through naturalCompare, so "9" sorts before "10"; the
     * getter must return a non-null string.
     */
    private void sortByQuantity() {
        partsAdapter.sort(new Comparator<HVI_Parts>() {
            @Override
            public int compare(HVI_Parts hviParts, HVI_Parts t1) {
                return naturalCompare(hviParts.getQuantity(), t1.getQuantity(), true);
            }
        });
    }

    /**
     * Cost is compared the same way as quantity, as a non-null string ordered by the numeric value
     * of its digit runs.
     */
    private void sortByCost() {
        partsAdapter.sort(new Comparator<HVI_Parts>() {
            @Override
            public int compare(HVI_Parts hviParts, HVI_Parts t1) {
                return naturalCompare(hviParts.getAmount(), t1.getAmount(), true);
            }
        });
    }

    /**
     * Sorts newest first: both created dates are parsed with the pattern "dd-MMM-yyyy hh:mm a" in
     * English, and the second is compared with the first to reverse the order.
     */
    private void sortByDate() {
        partsAdapter.sort(new Comparator<HVI_Parts>() {
            @Override
            public int compare(HVI_Parts hviParts, HVI_Parts t1) {
                String date1 = hviParts.getCreated_date();
                String date2 = t1.getCreated_date();
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date firstDate = formatter.parse(date1);
                    Date secondDate = formatter.parse(date2);
                    return secondDate.compareTo(firstDate);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared, still in
                    // reverse order, so one bad date does not stop the sort.
                    return date2.compareTo(date1);
                }
            }
        });
    }

    /**
     * Compares two non-null strings so that runs of digits are ordered by numeric value rather
     * than character by character. Inside matching digit runs it remembers the first differing
     * digit. A run that goes on with more digits on one side only is larger, because its number is
     * longer. Once both runs end, the first difference decides. For "a12b" against "a13b",
     * digitDiff becomes '2'-'3' = -1 at index 2, and the shared "b" after the runs returns -1.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Lowering both strings first makes "Bolt" and "bolt" compare equal when ignoreCase is
        // true.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        int i, j;
        // digitDiff keeps only the first nonzero digit difference seen, and lastWasDigit records
        // whether the previous pair were both digits.
        int digitDiff = 0;
        boolean lastWasDigit = false;
        for (i = 0, j = 0; i < minSize; i++, j++) {
            char ac = a.charAt(i);
            char bc = b.charAt(j);

            boolean isDigitA = ac >= '0' && ac <= '9';
            boolean isDigitB = bc >= '0' && bc <= '9';
            if (lastWasDigit) {
                if (isDigitA && isDigitB) {
                    if (digitDiff == 0) {
                        digitDiff = ac - bc;
                    }
                } else if (isDigitA) {
                    return 1;
                } else if (isDigitB) {
                    return -1;
                } else if (digitDiff != 0) {
                    return digitDiff;
                } else if (ac != bc) {
                    return ac - bc;
                } else {
                    lastWasDigit = false;
                }
            } else if (isDigitA && isDigitB) {
                if (digitDiff == 0) {
                    digitDiff = ac - bc;
                }
                lastWasDigit = true;
            } else if (ac != bc) {
                return ac - bc;
            }
        }

        // The loop stops at the shorter length. For "a10" against "a9", index 1 sets digitDiff to
        // '1'-'9' = -8 and the loop ends; a still has the digit '0' at index 2, so its run is
        // longer and 1 is returned.
        if (lastWasDigit) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            } else {
                // Runs of equal length at the end fall back to the first digit difference, and
                // identical strings give 0.
                return digitDiff != 0 ? digitDiff : aLength - bLength;
            }
        } else {
            // With no digit run open at the end, the shorter of two strings sharing a prefix sorts
            // first.
            return aLength - bLength;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.action);
        menu.add(0, v.getId(), 0, R.string.update);
        SharedValue sharedValue = new SharedValue(PartsList.this);
        String admin = sharedValue.getValue("admin", "");
        if (admin.equalsIgnoreCase("admin")) {
            menu.add(0, v.getId(), 1, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position indexes partsAdapter as it is when the menu item is chosen.
        final int position = info.position;
        if (item.getTitle() == getString(R.string.update)) {
            String id = partsAdapter.getItem(position).getmId();
            // Update reopens PartsEntry in update mode with the part id under request code 201, so
            // the list is reloaded on return.
            Intent partsIntent = new Intent(PartsList.this, PartsEntry.class);
            partsIntent.putExtra("update", "update");
            partsIntent.putExtra("id", id);
            startActivityForResult(partsIntent, 201);
        } else if (item.getTitle() == getString(R.string.delete)) {
            final HVI_Parts part = partsAdapter.getItem(position);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.delete_confirm);

            // Set up the buttons
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PartsDB mDatabase = new PartsDB(PartsList.this);
                    // The database row is deleted first, and then the same adapter item is
                    // removed. Both use the part read when Delete was chosen, so a reload while
                    // this dialog is open cannot move the delete to another row.
                    mDatabase.delete(part.getmId());
                    partsAdapter.remove(part);
                    partsAdapter.notifyDataSetChanged();
                    // Removing the last row shows the empty text again by hand, since initListView
                    // set the empty view only when the list started empty.
                    if (partsAdapter.getCount() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(PartsList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        } else {
            // Returning false leaves unrecognised items to other handlers.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 201) {
            PartsDB partsDB = new PartsDB(PartsList.this);
            mlist = partsDB.getPartsList();

            LocationDB locationDB = new LocationDB(this);
            List<HVI_Location> mList = locationDB.getLocations();

            // A new adapter replaces the old one, and the text in the search box is applied to it
            // again.
            partsAdapter = new PartsAdapter(PartsList.this, mlist, mList);
            partsListView.setAdapter(partsAdapter);
            partsAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
            sortByDate();
            if (search.getText().length() > 0) {
                partsAdapter.getFilter().filter(search.getText().toString());
            }
        }
    }

    /**
     * Filtering the Adapter list
     */
    protected void filter() {
        registerForContextMenu(partsListView);
        partsListView.setTextFilterEnabled(true);

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    partsAdapter.resetData();
                }
                partsAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Offers the sort orders from R.array.sortingParts. The tapped position picks the comparator
     * in that array's order, so the two must stay aligned. Any choice tints the sort icon blue.
     */
    private void sortDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be cancelled by tapping outside it; it closes only through a choice or
        // the Close button.
        builder.setCancelable(false);
        final String[] colors = getResources().getStringArray(R.array.sortingParts);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, colors);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    sortByDate();
                } else if (which == 1) {
                    sortByNumber();
                } else if (which == 2) {
                    sortByName();
                } else if (which == 3) {
                    sortByQuantity();
                } else if (which == 4) {
                    sortByCost();
                }
                imgSort.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();

            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close also keeps the soft keyboard hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sync Parts data from Backend
     */
    private void syncDataBackend() {
        NetworkCheck networkCheck = new NetworkCheck(this);
        // Runs only when the network is available; otherwise the screen keeps the local list
        // without any message.
        if (networkCheck.isNetworkAvailable()) {
            PartsDB mDatabase = new PartsDB(PartsList.this);
            mDatabase.partsSync();

            // After partsSync is called, a two-second timer rebuilds the list from the local
            // database; onTick does nothing, so only the end of the timer matters.
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    initListView();
                }
            }.start();
        }
    }

    /**
     * With a network, this manual sync shows a progress dialog that cannot be cancelled, calls
     * partsSync and rebuilds the list after two seconds. Without a network it shows a
     * no-connection alert instead.
     */
    private void syncData() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        NetworkCheck networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            ProgressDialog ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
            ringProgressDialog.show();
            PartsDB mDatabase = new PartsDB(PartsList.this);
            mDatabase.partsSync();
            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The timer can outlive the activity, so once it is destroyed the dialog and
                    // views are left alone.
                    if (isDestroyed()) return;
                    if (ringProgressDialog.isShowing())
                        ringProgressDialog.dismiss();
                    initListView();
                }
            }.start();
        } else {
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
