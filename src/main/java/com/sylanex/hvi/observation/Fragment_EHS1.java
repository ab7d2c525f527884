/*
 * Lists all observation records in a RecyclerView. It reads them from ObservationDB and builds a
 * new adapter in onCreateView and again on every onResume, ordered by date. The search text kept
 * in query is applied again through the adapter's filter after each rebuild. Tapping a row opens a
 * popup whose entries start EHS_View, or EHS_Request for edit or close, or confirm and delete the
 * row from both the list and the database. The add button starts EHS_Request in insert mode, while
 * the AI add button is hidden.
 */
package com.sylanex.hvi.observation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_EHS1 extends Fragment {
    private View rootView;
    RecyclerView oListView;
    EHSAdapter ehsAdapter;
    SharedValue shared;
    TextView emptyText;
    /**
     * Latest list read from the database; the sort methods reorder it in place.
     */
    List<HVI_Observation> mList;
    /**
     * Starts empty, so no filter runs until searchList stores a search text.
     */
    private CharSequence query = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ehs_fragment, container, false) ;

        shared = new SharedValue(getActivity());

        oListView = (RecyclerView) rootView.findViewById(R.id.mListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(linearLayoutManager);

        emptyText = (TextView) rootView.findViewById(R.id.empty);

        ExtendedFloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EHS_Request.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201); // request code
            }
        });

        ExtendedFloatingActionButton fab_ai = rootView.findViewById(R.id.fab_ai);
        // Kept hidden; its listener matches the plain add button but starts EHS_RequestWithAI.
        fab_ai.setVisibility(View.GONE);
        fab_ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EHS_RequestWithAI.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201); // request code
            }
        });

        // Builds the list here; onResume, which follows, builds it once more.
        initListView(1);

        return rootView;
    }


    /**
     * Calls before the adapter exists are ignored. When start < count, the full data is restored
     * before filtering.
     */
    public void searchList(CharSequence text, int start, int count) {
        // Stored even while no adapter exists, so initListView can apply it once the list is
        // built.
        query = text;
        if(ehsAdapter != null){
            if(start < count){
                ehsAdapter.resetData();
            }
            ehsAdapter.getFilter().filter(text);
        }
    }


    @Override
    public void onResume(){
        // Rebuilding here picks up rows that were added, edited or deleted by the activities
        // started from this screen.
        super.onResume();

        initListView(1); // 1. date, 2. log#, 3. vehicle
    }


    /**
     * Each call builds a new adapter and click listener, and the current search text is applied
     * again. Type 1 sorts by date, 2 by log number, 3 by vehicle; other values keep database order.
     */
    public void initListView(int type){
        // The whole list is read fresh on each call.
        ObservationDB fuelDB = new ObservationDB(getActivity());
        mList = fuelDB.getObservationList();

        // The empty message follows the unfiltered list, so a search with no matches does not show
        // it.
        if(mList.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }

        ehsAdapter = new EHSAdapter(getActivity(), mList);
        oListView.setAdapter(ehsAdapter);

        // Type 3 falls through the else-if chain to the separate check below; sorting finishes
        // before the filter is applied again.
        if(type == 1){
            sortByDate();
        }else if(type == 2){
            sortByRequest();
        }
        if(type == 3){
            sortByVehicle();
        }
        // Applies a non-empty search again, so a rebuild on resume keeps the user's filter.
        if (query.length() > 0) ehsAdapter.getFilter().filter(query);
        // Must follow the adapter creation above, since the listener is attached to the new
        // ehsAdapter.
        setListViewListener();
    }


    private void setListViewListener() {
        // Each tap opens a popup anchored on the tapped row view.
        ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                SharedValue shared = new SharedValue(getActivity());
                String admin = shared.getValue("admin", "");
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);

                // show icons in the popup menu
                try {
                    // Reflection turns on icons for the popup's entries; if the call fails, the
                    // stack trace is printed and the menu still opens.
                    Method method = popupMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.ehs_action_menu, popupMenu.getMenu());
                Menu menuItem = popupMenu.getMenu();
                MenuItem item2 = menuItem.findItem(R.id.item2);
                MenuItem item3 = menuItem.findItem(R.id.item3);
                // Edit and close are forced visible after the menu is inflated.
                item2.setVisible(true);
                item3.setVisible(true);

                popupMenu.show();
                // Attaching after show still works, because item clicks can only arrive once the
                // menu is on screen.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The id is looked up through the adapter by position, so it belongs to
                        // the row as currently shown; entries are then told apart by their order
                        // value in the menu resource.
                        String row_id = ehsAdapter.getItem(position).getmId();
                        if(item.getOrder() == 1){ //view
                            Intent intent = new Intent(getActivity(), EHS_View.class);
                            intent.putExtra("row_id", row_id);
                            // Request code 209 marks actions on an existing row; onResume rebuilds
                            // the list when they return.
                            Fragment_EHS1.this.startActivityForResult(intent,209);
                        }else if(item.getOrder() == 2){ //edit
                            Intent intent = new Intent(getActivity(), EHS_Request.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("row_id", row_id);
                            Fragment_EHS1.this.startActivityForResult(intent,209);
                        } else if(item.getOrder() == 3){ //close
                            Intent intent = new Intent(getActivity(), EHS_Request.class);
                            intent.putExtra("source", "close");
                            intent.putExtra("row_id", row_id);
                            Fragment_EHS1.this.startActivityForResult(intent,209);
                        } else if(item.getOrder() == 40){ //delete
                            MaterialAlertDialogBuilder alertBuild = new MaterialAlertDialogBuilder(getActivity());
                            alertBuild.setTitle(R.string.alert);
                            alertBuild.setMessage(R.string.do_you_want_to_remove);
                            alertBuild.setIcon(R.drawable.ic_failed_alert);
                            alertBuild.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves the list before the database delete runs.
                                    ehsAdapter.removeItem(position);
                                    // Shows the empty message once the last shown row is gone.
                                    if (ehsAdapter.getItemCount() == 0) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    }

                                    ObservationDB fuelDB = new ObservationDB(getActivity());
                                    // Uses the row_id taken when the entry was chosen, not the
                                    // position, which may now point at another row after the
                                    // removal above.
                                    fuelDB.delete(row_id);

                                    Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                }
                            });

                            // The No button only closes the dialog.
                            alertBuild.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                }
                            }).show();
                        }
                        // Every entry counts as handled, including ones that match no branch.
                        return true;
                    }
                });
            }
        });
    }


    /**
     * Sorts newest first by parsing created dates in the dd-MMM-yyyy hh:mm a pattern with English
     * month names.
     */
    public void sortByDate(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String date_1 , date_2;
                date_1 = o1.getCreated_date();
                date_2 = o2.getCreated_date();
                try{
                    SimpleDateFormat aFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date aDate_1 = aFormat.parse(date_1);
                    Date aDate_2 = aFormat.parse(date_2);
                    // Comparing the second date to the first reverses the order, so a later date
                    // sorts ahead of an earlier one.
                    return aDate_2.compareTo(aDate_1);

                }catch (ParseException p){
                    // If either date fails to parse, the raw strings are compared, also in
                    // reverse.
                    return date_2.compareTo(date_1);
                }
            }
        });
    }


    /**
     * Sorts log numbers ascending in natural order, ignoring case, so "LOG9" comes before "LOG10".
     */
    public void sortByRequest(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String N1 = o1.getLog_number();
                String N2 = o2.getLog_number();
                return naturalCompare(N1, N2, true);
            }
        });
    }

    
    /**
     * Same natural ascending order as sortByRequest, applied to vehicle numbers.
     */
    public void sortByVehicle(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String N1 = o1.getVehicle_number();
                String N2 = o2.getVehicle_number();
                return naturalCompare(N1, N2, true);
            }
        });
    }


    /**
     * Compares strings with digit runs weighed as numbers: a longer run is greater, and runs of
     * equal length are settled by their first differing digit. Example: "a9" against "a10": the
     * a's match, 9 and 1 open a run with numberDiff 8, the loop ends, and b still has the digit 0
     * after the shorter end, so -1 is returned.
     */
    public static int naturalCompare(String a, String b, boolean nocase) {
        if (nocase) {
            // Lowercases with the default locale; both strings must be non-null.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int lenA = a.length();
        int lenB = b.length();
        int min = Math.min(lenA, lenB);
        boolean inNumber = false;
        // first differing digit within the current number run
        int numberDiff = 0;
        // Scans only the shared prefix length; characters past it are judged after the loop.
        for (int i = 0; i < min; i++) {
            char ch_a = a.charAt(i);
            char ch_b = b.charAt(i);
            boolean ca = (ch_a >= '0') && (ch_a <= '9');
            boolean cb = (ch_b >= '0') && (ch_b <= '9');
            if (inNumber) {
                if (ca && cb) {
                    // Only the first differing digit in a run is kept; it decides when both runs
                    // turn out to be equally long.
                    if (numberDiff == 0)
                        numberDiff = ch_a - ch_b;
                } else {
                    // the longer number is the greater one
                    if (ca)
                        return 1;
                    if (cb)
                        return -1;
                    // Both runs ended at the same length, so the first digit difference wins, e.g.
                    // "a25x" against "a31x" returns '2' - '3' = -1.
                    if (numberDiff != 0)
                        return numberDiff;
                    if (ch_a != ch_b)
                        return ch_a - ch_b;
                    // Equal numbers followed by the same character: leave number mode and keep
                    // scanning with numberDiff still zero.
                    inNumber = false;
                }
            } else if (ca && cb) {
                if (numberDiff == 0)
                    numberDiff = ch_a - ch_b;
                inNumber = true;
            } else if (ch_a != ch_b) {
                return ch_a - ch_b;
            }
        }
        // The shorter string ended inside a run: a digit right after it in the longer string makes
        // that number longer; otherwise the first differing digit decides, then the length.
        if (inNumber) {
            if (lenA > lenB && a.charAt(lenB) >= '0' && a.charAt(lenB) <= '9')
                return 1;
            if (lenB > lenA && b.charAt(lenA) >= '0' && b.charAt(lenA) <= '9')
                return -1;
            return numberDiff != 0 ? numberDiff : lenA - lenB;
        }
        // With no number open, equal prefixes put the shorter string first, e.g. "ab" before
        // "abc".
        return lenA - lenB;
    }
}
