/*
 * Lists completed observations from ObservationDB in a RecyclerView backed by EHSAdapter, with a
 * search box, three sort orders and a popup menu for each row. initListView is the one load path:
 * it reads the list, builds a fresh adapter over it, sorts that list in place, reapplies any
 * search text and attaches the row click handler. It runs from onCreate and again from every
 * onResume, so the list is read again after returning from EHS_View. naturalCompare gives the
 * ordering for log and vehicle numbers.
 */
package com.sylanex.hvi.observation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EHS_Completed extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ehs_completed);

        shared = new SharedValue(this); //initialize the shared pref class
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        search = (EditText) findViewById(R.id.search);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        oListView = (RecyclerView) findViewById(R.id.mListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(EHS_Completed.this);
        oListView.setLayoutManager(mLayoutManager);
        initListView(1);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Here (start, before, count) are passed as they are: count < before means text
                // was deleted, so the full list is restored before filtering again.
                if (i2 < i1) {
                    ehsAdapter.resetData();
                }
                ehsAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Takes the text, then the count of new characters, then the length replaced, which is the
     * order EHS_Activity passes to its pages. A smaller count means text was deleted, so the full
     * list comes back before filtering. Does nothing before the first load has created an adapter.
     */
    public void searchList(CharSequence charSequence, int i, int i1) {
        if (ehsAdapter != null) {
            if (i < i1) {
                ehsAdapter.resetData();
            }
            ehsAdapter.getFilter().filter(charSequence);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on first start, so the list is loaded twice then: once from onCreate and
        // once here.
        initListView(1);
    }

    SharedValue shared;
    LinearLayout btn_back;
    EHSAdapter ehsAdapter;
    RecyclerView oListView;
    List<HVI_Observation> mList;
    EditText search;

    /**
     * Code 1 sorts by created date, newest first; 2 by log number; 3 by vehicle number. Any other
     * value keeps the database order.
     */
    public void initListView(int syncValue) {
        ObservationDB observationDB = new ObservationDB(EHS_Completed.this);
        mList = observationDB.getObservationListCompleted();
        // A new adapter and list on every load; the search text in the box is applied again below.
        ehsAdapter = new EHSAdapter(EHS_Completed.this, mList);
        oListView.setAdapter(ehsAdapter);

        // The adapter holds mList itself, so sorting it in place after setAdapter still reorders
        // the rows on screen.
        if (syncValue == 1) {
            sortByDate();
        } else if (syncValue == 2) {
            sortByRequest();
        }
        if (syncValue == 3) {
            sortByVehicle();
        }
        // Filtering is asynchronous, so the sorted list shows until publishResults swaps in the
        // matches. The matches keep the sorted order, because the filter walks the list in order.
        if (search.getText().length() > 0) {
            ehsAdapter.getFilter().filter(search.getText().toString());
        }
        setListViewListener();
    }

    private void setListViewListener() {
        ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                new SharedValue(EHS_Completed.this).getValue("admin", "");
                PopupMenu popup;
                popup = new PopupMenu(EHS_Completed.this, view);
                // setOptionalIconsVisible is a non-public method on the menu's class and is
                // reached by reflection. If the lookup or call fails, the stack trace is printed
                // and the menu still opens without forced icons.
                try {
                    // force icons to show in the popup menu
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.ehs_action_menu, popup.getMenu());
                popup.show();
                popup.getMenu();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // position was captured when the row was clicked, so it indexes the shown
                        // list as it is when the menu item is picked.
                        String row_id = ehsAdapter.getItem(position).getmId();

                        // Only the menu item whose order is 1 does anything: it opens EHS_View for
                        // the row's id with request code 209. Every item click is reported as
                        // handled.
                        if (item.getOrder() == 1) {
                            Intent i = new Intent(EHS_Completed.this, EHS_View.class);
                            i.putExtra("row_id", row_id);
                            startActivityForResult(i, 209);
                        }
                        return true;
                    }
                });
            }
        });
    }

    public void sortByDate() {
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation lhs, HVI_Observation rhs) {
                String lsCollectionTime = lhs.getCreated_date();
                String rsCollectionTime = rhs.getCreated_date();

                try {
                    // Dates are parsed as "dd-MMM-yyyy hh:mm a" with English month and AM/PM
                    // names. Comparing date2 to date1 puts the newest first.
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1;
                    date1 = f.parse(lsCollectionTime);
                    Date date2;
                    date2 = f.parse(rsCollectionTime);
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    // If either date fails to parse, the raw strings are compared in reverse,
                    // which still puts the larger string first.
                    return rsCollectionTime.compareTo(lsCollectionTime);
                }
            }
        });
    }

    public void sortByRequest() {
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation lhs, HVI_Observation rhs) {
                // Natural order ignoring case, so "ab2" sorts before "ab10".
                return naturalCompare(lhs.getLog_number(), rhs.getLog_number(), true);
            }
        });
    }

    public void sortByVehicle() {
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation lhs, HVI_Observation rhs) {
                return naturalCompare(lhs.getVehicle_number(), rhs.getVehicle_number(), true);
            }
        });
    }

    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(EHS_Completed.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Orders runs of digits by numeric value. Digits in step are compared one by one, and the
     * first difference is kept in lastNumberCompare. That difference only decides the result once
     * both runs end at the same point; a run that keeps going while the other stops is the larger
     * number. Trace "a12b" against "a13a": '2' against '3' stores -1, and at 'b' against 'a' both
     * runs have ended, so -1 is returned before the letters are compared.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        boolean lastCharacterWasNumber = false;
        int lastNumberCompare = 0;
        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            boolean aNumber = aChar >= '0' && aChar <= '9';
            boolean bNumber = bChar >= '0' && bChar <= '9';
            if (lastCharacterWasNumber) {
                if (aNumber && bNumber) {
                    if (lastNumberCompare == 0) {
                        lastNumberCompare = aChar - bChar;
                    }
                } else if (aNumber) {
                    // One run has ended while the other continues, so the side still in digits has
                    // the longer number and is larger. For example, "a123" sorts after "a12x".
                    return 1;
                } else if (bNumber) {
                    return -1;
                } else if (lastNumberCompare != 0) {
                    return lastNumberCompare;
                } else if (aChar != bChar) {
                    return aChar - bChar;
                } else {
                    // Both runs ended with equal digits and the next characters match, so
                    // comparison goes back to plain character mode.
                    lastCharacterWasNumber = false;
                }
            } else {
                if (aNumber && bNumber) {
                    if (lastNumberCompare == 0) {
                        lastNumberCompare = aChar - bChar;
                    }
                    lastCharacterWasNumber = true;
                } else if (aChar != bChar) {
                    return aChar - bChar;
                }
            }
        } // for

        // Trace "ab2" against "ab10": the loop stops after '2' against '1' with lastNumberCompare
        // 1, then b goes on with the digit '0', so -1 puts "ab2" first.
        if (lastCharacterWasNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') { // example: "ab1", "ab11"
                return -1;
            } else {
                // Neither string goes on with a digit, so the stored digit difference decides. If
                // all the digits were equal, the shorter string comes first.
                return lastNumberCompare != 0 ? lastNumberCompare : aLength - bLength;
            }
        } else {
            // Outside a digit run, with every compared character equal, the shorter string sorts
            // first: "ab" comes before "abc".
            return aLength - bLength;
        }
    }
}
