/*
 * Work-order remarks tab that loads the remarks of the work order whose row id is in
 * CreateWorkOrder.wo_row_id and shows them newest first. The user can add, edit or delete remarks,
 * and one entry dialog, addRemarkItem, handles both adding and editing. Each save or delete writes
 * to RemarkDB and updates the RemarkAdapter, which shares its list with this screen.
 * setLaborDetail runs before the add button gets its listener, because both the button and the row
 * menu use remarkAdapter.
 */
package com.sylanex.hvi.workorder.remark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.wo_database.RemarkDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RemarkFragment extends Fragment {
    private View rootView;
    private RecyclerView remark_RecyclerView;
    private RemarkAdapter remarkAdapter;
    private MaterialButton add_remark_btn;

    private String userEmail;
    SharedValue shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_remark_fragment, container, false);
        shared = new SharedValue(getActivity());
        // The signed-in user's email; it stays null when none is stored, and it is written onto
        // every saved remark as master_email.
        userEmail = shared.getValue("userEmail", null);

        remark_RecyclerView = rootView.findViewById(R.id.remark_RecyclerView);
        add_remark_btn = rootView.findViewById(R.id.add_remark_btn);

        setLaborDetail();

        add_remark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "1" opens the dialog in add mode with a fresh empty remark; the position 0
                // is not used when adding.
                addRemarkItem("1", new HVI_WO_Remark(), 0);

            }
        });

        return rootView;
    }

    private void setLaborDetail() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        remark_RecyclerView.setLayoutManager(mLayoutManager);

        // Reads all remarks stored for the current work order. They are sorted before the adapter
        // is built because the adapter shows the list in its given order.
        List<HVI_WO_Remark> remarkModelList = new RemarkDB(getActivity()).getWoRemarkList(CreateWorkOrder.wo_row_id);
        // Newest remarks first
        Collections.sort(remarkModelList, new Comparator<HVI_WO_Remark>() {
            @Override
            public int compare(HVI_WO_Remark o1, HVI_WO_Remark o2) {
                String added_date_dt1 = o1.getAdded_date();
                String added_date_dt2 = o2.getAdded_date();
                try {
                    // The stored added_date text must match this pattern, with English month names
                    // and an AM/PM marker, for the sort to order it.
                    SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = dfDate.parse(added_date_dt1);
                    Date d2 = dfDate.parse(added_date_dt2);
                    // Comparing d2 to d1 reverses the natural order, so a remark added later sorts
                    // before an earlier one.
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    // If either date is null or does not parse, the pair counts as equal instead
                    // of failing the whole sort.
                    return 0;
                }
            }
        });

        remarkAdapter = new RemarkAdapter(getActivity(), remarkModelList);
        remark_RecyclerView.setAdapter(remarkAdapter);

        remarkAdapter.setClickListener(new RemarkAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Fetched while position still matches this row, so the edit and delete steps
                // below act on the tapped remark.
                HVI_WO_Remark oItem = remarkAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.action_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Entries are matched by their order value in action_menu, not by id, so
                        // reordering that menu changes which action runs.
                        if (menuItem.getOrder() == 1) {  //Edit
                            addRemarkItem("2", oItem, position);
                        } else if (menuItem.getOrder() == 2) {  //Delete
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The row id is read before the item leaves the
                                            // adapter list and is then used to delete the database
                                            // record; the screen updates first and the database
                                            // second.
                                            String woCompRowId = oItem.getmId();
                                            remarkAdapter.removeItem(position);
                                            new RemarkDB(getActivity()).delete(woCompRowId);

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }
                        // Returning true marks every menu click as handled, including orders other
                        // than 1 and 2, which do nothing.
                        return true;
                    }
                });


            }
        });
    }


    //START -----------------------     Remark -------------------------------------------
    private void addRemarkItem(String type, HVI_WO_Remark oItem, int position) {
        /**
         * @param type
         * 1 = Add New Remark
         * 2 = Update Existing Remark
         * */

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        // Not cancelable, so a tap outside the dialog or the back key does not close it; only the
        // dialog's buttons do.
        materialAlertDialogBuilder.setCancelable(false);
        LayoutInflater myLayout = getLayoutInflater();
        View dialogView = myLayout.inflate(R.layout.wo_remark_entry_dialog, null);
        materialAlertDialogBuilder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputEditText et1 = dialogView.findViewById(R.id.et1);

        if (type.equalsIgnoreCase("2")) {  //Edit
            dialogTitle.setText(R.string.update_remark);
            // In edit mode the field starts with the current remark text; in add mode it stays
            // empty and the title keeps its layout default.
            et1.setText(oItem.getRemark());
        }

        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String remark = et1.getText().toString().trim();
                // An empty or blank remark shows the required error and returns here, so nothing
                // is written to RemarkDB or the adapter.
                if (!validation(remark, et1, til1)) return;
                // These fields are set for both add and edit, so an edit also stamps the current
                // user's email and work-order id onto the remark.
                oItem.setMaster_email(userEmail);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setRemark(remark);
                RemarkDB remarkDB = new RemarkDB(getActivity());

                if (type.equalsIgnoreCase("1")) {
                    // Only a new remark gets its date and author; an edit keeps the original ones,
                    // so the newest-first order and the by/on line stay as first recorded.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());

                    oItem.setmId(remarkDB.insert(oItem));
                    remarkAdapter.addItem(oItem);
                } else {
                    remarkDB.update(oItem);
                    // position is the row index captured when the menu opened, and it must still
                    // point at this remark for the right row to refresh.
                    remarkAdapter.updateItem(position, oItem);
                }
                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        };
        materialAlertDialogBuilder.setPositiveButton(R.string.save, null);

        materialAlertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = materialAlertDialogBuilder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Returns true and clears any earlier error when the trimmed value has text. Otherwise it sets
     * the required error and moves focus to the field.
     */
    private boolean validation(String fieldValue, EditText editText, TextInputLayout til) {
        if (fieldValue.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
            return true;
        }
    }
    //END ------------------------     Remark -------------------------------------------
}
