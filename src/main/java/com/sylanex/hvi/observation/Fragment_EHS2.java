/*
 * Lists the signed-in user's unarchived observations whose status is neither "1" nor "4", read
 * from the local sync table through ObservationDB, in a RecyclerView with an empty-state label.
 * initListView reloads the list when the view is created and again on every resume. It then
 * applies one of three sorts, re-applies any saved search text and attaches the row click handler.
 * Tapping a row opens a popup menu whose items depend on the admin flag, the row's assignee and
 * its status; picking an item opens a detail or corrective-action screen for that row's id.
 * naturalCompare orders strings so that embedded numbers compare by value.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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

public class Fragment_EHS2 extends Fragment {

    /**
     * Filled by initListView from ObservationDB. The sort methods reorder this list in place after
     * it has been handed to the adapter's constructor.
     */
    List<HVI_Observation> mList;
    /**
     * Replaced with a new instance on every initListView call, and null until the first call,
     * which searchList checks for.
     */
    EHSAdapter ehsAdapter;
    RecyclerView oListView;
    TextView emptyText;
    private View rootView;
    SharedValue shared;
    /**
     * Last search text. It is kept so initListView can filter again after a reload; the empty
     * start value means no filter is applied.
     */
    private CharSequence query = "";


    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public Fragment_EHS2(){
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ehs_fragment, container, false);
        shared = new SharedValue(getActivity());
        oListView = rootView.findViewById(R.id.mListView);

        RecyclerView.LayoutManager oLayoutManager = new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(oLayoutManager);

        emptyText = rootView.findViewById(R.id.empty);

        // First load, sorted by date; onResume loads and sorts the list again once the fragment
        // resumes.
        initListView(1);
        return rootView;
    }


    /**
     * mSize and nSize are lengths supplied by the caller. When mSize is smaller, the adapter data
     * is reset before filtering. Nothing happens until initListView has created the adapter.
     */
    public void searchList(CharSequence charSequence, int mSize, int nSize){
        // The text is saved before the null check, so a search made before the adapter exists is
        // still applied later by initListView.
        query = charSequence;
        if(ehsAdapter != null){
            // For example, mSize 3 and nSize 5 resets the adapter data and then filters; mSize 5
            // and nSize 3 filters without a reset.
            if(mSize < nSize){
                ehsAdapter.resetData();
            }
            ehsAdapter.getFilter().filter(charSequence);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the local table each time the fragment returns to the foreground, for
        // example after EHS_View or EHS_Corrective_Action finishes. It always sorts by date, so
        // any other order chosen earlier is replaced.
        initListView(1);
    }


    /**
     * sort 1 orders by created date, 2 by log number, 3 by vehicle number; any other value keeps
     * the query's order, newest unix_time first.
     */
    public void initListView(int sort){
        ObservationDB odb = new ObservationDB(getActivity());
        mList = odb.getObservationListInProgress();

        // The empty label reflects the unfiltered list, so a search that matches nothing leaves it
        // hidden.
        if(mList.size()==0){
            emptyText.setVisibility(View.VISIBLE);
        } else{
            emptyText.setVisibility(View.GONE);
        }

        ehsAdapter = new EHSAdapter(getActivity(), mList);

        oListView.setAdapter(ehsAdapter);
        if(sort==1){
            sortByDate();
        } else if(sort==2){
            sortByRequest();
        } if(sort==3){
            sortByVehicle();
        }
        // The new adapter starts unfiltered, so the saved query has to be applied to it again.
        if (query.length() > 0) ehsAdapter.getFilter().filter(query);
        // Must run after the adapter is created, because the listener is attached to this adapter
        // instance.
        setListViewListener();
    }


    private void setListViewListener() {
        ehsAdapter.setClickListener(new EHSAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedValue shared = new SharedValue(getActivity());
                // Only the exact value "admin" counts as an administrator in the check below.
                String admin = shared.getValue("admin", "");

                PopupMenu popup = new PopupMenu(getActivity(), view);

                // Force the popup menu to show its icons
                try{
                    // Calls the menu class's non-public setOptionalIconsVisible through
                    // reflection. If the method is not found or the call fails, the stack trace is
                    // printed and the popup is shown without icons.
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch(Exception e){
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.ehs_action_menu, popup.getMenu());

                Menu eMenu = popup.getMenu();
                MenuItem item2 = eMenu.findItem(R.id.item2);
                MenuItem item3 = eMenu.findItem(R.id.item3);
                MenuItem item4 = eMenu.findItem(R.id.item4);

                String id = ehsAdapter.getItem(position).getAssigned_to();

                // item4 is made visible only for an administrator or the user the row is assigned
                // to.
                if(admin.equals("admin")||id.equals(Fragment_EHS2.this.shared.getUserID())){
                    item4.setVisible(true);
                }
                
                String status = ehsAdapter.getItem(position).getStatus();
                // Statuses "5" and "6" hide items 2, 3 and 4. This check runs after the visibility
                // check above, so it overrides that check's item4 setting.
                if(status.equals("5")||status.equals("6")){
                    item2.setVisible(false);
                    item3.setVisible(false);
                    item4.setVisible(false);
                }

                popup.show();
                // The listener is attached after show(), which still works because item clicks
                // arrive later.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String id = ehsAdapter.getItem(position).getmId();

                        // Dispatch uses the item's order value, not its id. Order 1 opens EHS_View
                        // and order 4 opens EHS_Corrective_Action, both with request code 209; any
                        // other order does nothing but still returns true.
                        if(item.getOrder()==1){
                            Intent intent = new Intent(getActivity(), EHS_View.class);
                            intent.putExtra("row_id", id);
                            startActivityForResult(intent, 209);
                        } else if(item.getOrder()==4){
                            Intent intent = new Intent(getActivity(), EHS_Corrective_Action.class);
                            intent.putExtra("row_id", id);
                            startActivityForResult(intent, 209);
                        }
                        return true;
                    }
                });
            }
        });
    }


    /**
     * Newest first. Each comparison builds an English-locale formatter and parses both created
     * dates with it. If either string does not parse, the pair is compared as raw strings in
     * reverse order.
     */
    public void sortByDate(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String s1 = o1.getCreated_date();
                String s2 = o2.getCreated_date();
                try{
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", java.util.Locale.ENGLISH);
                    Date d1 = dateFormat.parse(s1);
                    Date d2 = dateFormat.parse(s2);
                    // d2 is compared with d1, not d1 with d2, so later dates sort first.
                    return d2.compareTo(d1);
                } catch(ParseException e){
                }
                return s2.compareTo(s1);
            }
        });
    }


    /**
     * Ascending, case-insensitive natural order of log numbers: a log number ending in 9 sorts
     * before one ending in 10 when their prefixes match.
     */
    public void sortByRequest(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String s1 = o1.getLog_number();
                String s2 = o2.getLog_number();
                return naturalCompare(s1, s2, true);

            }
        });
    }


    /**
     * Same natural, case-insensitive ascending order as sortByRequest, applied to vehicle numbers.
     */
    public void sortByVehicle(){
        Collections.sort(mList, new Comparator<HVI_Observation>() {
            @Override
            public int compare(HVI_Observation o1, HVI_Observation o2) {
                String s1 = o1.getVehicle_number();
                String s2 = o2.getVehicle_number();
                return naturalCompare(s1, s2, true);
            }
        });
    }


    /**
     * Shows a dialog with the failure icon and a single OK button that only dismisses it.
     */
    private void alertDialog(String title, String message){
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());

        dialog.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
    }


    /**
     * Compares character by character. Outside digits, the first differing character decides.
     * Inside a digit run shared by both strings, the first differing digit is remembered but the
     * walk continues, because a longer run is a larger number. Example: "a12b" vs "a9b" records
     * '1'-'9' at index 1, then at index 2 only a still has a digit, so the result is 1 and "a12"
     * sorts after "a9". The result's sign is what matters; its size is a character difference, 1,
     * or a length difference.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int lengthA = a.length();
        int lengthB = b.length();
        int minSize = Math.min(lengthA, lengthB);

        int digitSubStringDetected = 0;
        int diff = 0;

        for (int i=0; i < minSize; i++)
        {
            char characterA = a.charAt(i);
            char characterB = b.charAt(i);

            boolean digitA = characterA >= '0' && characterA <= '9';
            boolean digitB = characterB >= '0' && characterB <= '9';

            // Both strings are inside a digit run that started at an earlier index.
            if (digitSubStringDetected != 0)
            {
                if (digitA && digitB)
                {
                    // Only the first differing digit is kept; it decides between runs of equal
                    // length.
                    if (diff == 0) diff = characterA - characterB;
                    continue;
                }
                else if (digitA) return 1; //a has greater length
                else if (digitB) return -1; //b has greater length
                else {
                    // Both runs ended at the same index, so the saved digit decides: "x12y" vs
                    // "x13y" saves '2'-'3' and returns -1.
                    if (diff != 0) return diff; //both digits substring case
                    if (characterA != characterB) return characterA - characterB;
                    // diff is already 0 here, because a non-zero value would have returned above,
                    // so only the run flag needs clearing.
                    digitSubStringDetected = 0;
                }
            }
            else if (digitA && digitB)
            {
                // A new digit run starts on both sides; its first digit difference is saved,
                // possibly zero.
                diff = characterA - characterB;
                digitSubStringDetected = 1;
            }
            else if (characterA != characterB) return characterA - characterB;
        }

        // If the loop ended inside a digit run, a longer string that continues with a digit has
        // the larger number. Otherwise the saved digit difference decides, and without one the
        // shorter string sorts first.
        if (digitSubStringDetected != 0)
        {
            // Example: "a1" vs "a12" end the loop inside the run with no saved difference; b
            // continues with the digit '2', so a sorts first with -1.
            if (lengthA > lengthB && (a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9')) return 1;
            else if (lengthB > lengthA && (b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9')) return -1;
            // Example: "a5" vs "a5x" have no saved difference and b continues with a non-digit, so
            // the result is the length difference 2-3 = -1.
            return diff != 0 ? diff : lengthA - lengthB;
        }
        // With no difference found, a string that is a prefix of the other sorts first, for
        // example "ab" before "abc".
        return lengthA - lengthB;
    }

}
