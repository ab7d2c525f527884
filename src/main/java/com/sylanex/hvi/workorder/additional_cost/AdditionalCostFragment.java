/*
 * Shows the additional costs stored for the work order whose row id is in
 * CreateWorkOrder.wo_row_id, newest first, and hides the add button when that work order's status
 * is "4". The add button and the row menu's edit entry open the same entry dialog through
 * addCostItem, told apart by an action code. The menu's remove entry asks for confirmation first.
 * Each save or removal changes both the adapter's list and AdditionalCostDB, then
 * calculateTotalCost has the host activity recompute, choosing the host's type by the source code
 * kept in the arguments.
 */
package com.sylanex.hvi.workorder.additional_cost;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.AdditionalCostDB;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the additional costs (anything that is neither a part nor labor) of the current work
 * order and lets the user add, edit and remove them. The work order comes from the CreateWorkOrder
 * static fields, so they must be set before this fragment is shown. Every change is written to
 * AdditionalCostDB and then the host recalculates the work order totals.
 */
public class AdditionalCostFragment extends Fragment {
    private RecyclerView cost_RecyclerView;
    private MaterialButton add_cost_btn;
    /**
     * Built by setCostDetail over the sorted list; the dialogs and the row menu change rows only
     * through it, so the screen and the list stay in step.
     */
    private AdditionalCostAdapter costAdapter;
    /**
     * Read from SharedValue in onCreateView and stamped on every saved cost as its master_email.
     */
    private String userEmail;
    String source;
    /**
     * Created in onCreateView and used again by the save handler for the added date and user id of
     * a new cost.
     */
    SharedValue shared;

    /**
     * source "1" means the host is CreateWorkOrder; any other value casts the host to
     * WorkOrderView when totals are recalculated.
     */
    public AdditionalCostFragment(String source) {
        this.source = source;
        // Kept in the arguments too, so the fragment re-created by the framework gets it back.
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        setArguments(arguments);
    }

    public AdditionalCostFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reading the argument here rather than trusting the field lets a fragment re-created
        // through the no-argument constructor still know its host.
        source = getArguments().getString("source");
        View view = inflater.inflate(R.layout.wo_additional_cost_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        cost_RecyclerView = view.findViewById(R.id.cost_RecyclerView);
        add_cost_btn = view.findViewById(R.id.add_cost_btn);

        // Must run after the view lookups, since it sets the layout manager and adapter on
        // cost_RecyclerView.
        setCostDetail();

        // A blank item and position 0 open the dialog in add mode; the position is not used on
        // that path.
        add_cost_btn.setOnClickListener(v -> addCostItem("1", new HVI_WO_AdditionalCost(), 0));

        // A completed work order ("4") takes no new costs; edit and remove stay available.
        String status = new WorkOrderDB(getActivity()).getWoModelByID(CreateWorkOrder.wo_row_id).getWo_status();
        if (status != null && status.equals("4")) {
            add_cost_btn.setVisibility(View.GONE);
        }

        return view;
    }

    private void setCostDetail() {
        cost_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Read fresh from the database each time the view is created; this same list object
        // becomes the adapter's backing list.
        List<HVI_WO_AdditionalCost> costList = new AdditionalCostDB(getActivity()).getAdditionalCostList(CreateWorkOrder.wo_row_id);

        // newest first
        Collections.sort(costList, new Comparator<HVI_WO_AdditionalCost>() {
            @Override
            public int compare(HVI_WO_AdditionalCost o1, HVI_WO_AdditionalCost o2) {
                try {
                    // Day-month-year with a 12-hour clock and AM/PM marker; the English locale
                    // keeps month names and the marker parseable whatever the device language is.
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = dateFormat.parse(o1.getAdded_date());
                    Date date2 = dateFormat.parse(o2.getAdded_date());
                    // Arguments are reversed (date2 against date1) so later dates sort first.
                    return date2.compareTo(date1);
                } catch (Exception e) {
                }
                // Reached only when parsing throws, for example for a null or differently
                // formatted added_date; such a pair counts as equal.
                return 0;
            }
        });

        costAdapter = new AdditionalCostAdapter(getActivity(), costList);
        cost_RecyclerView.setAdapter(costAdapter);
        costAdapter.setClickListener(new AdditionalCostAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Looked up at tap time, so the popup acts on the object that is at this position
                // now.
                HVI_WO_AdditionalCost oItem = costAdapter.getItem(position);

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu entries are picked by their order: 1 edits, 2 removes.
                        if (item.getOrder() == 1) {
                            addCostItem("2", oItem, position);
                        } else if (item.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String cost_id = oItem.getmId();
                                            // The screen row goes first, then the stored row by
                                            // the id read just above; the host recomputes only
                                            // after both are gone.
                                            costAdapter.removeItem(position);
                                            new AdditionalCostDB(getActivity()).delete(cost_id);
                                            calculateTotalCost();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * action "1" adds a new cost, "2" edits oItem at position.
     */
    private void addCostItem(String action, HVI_WO_AdditionalCost oItem, int position) {
        // One dialog serves both modes; because it is not cancelable, only Save or Close can end
        // it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.wo_additional_cost_entry_dialog, null);
        builder.setView(dialogView);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        TextInputEditText et2 = dialogView.findViewById(R.id.et2);

        // Edit mode prefills both fields from the existing item; its cost is already in the stored
        // two-decimal form.
        if (action.equals("2")) {
            dialogTitle.setText(R.string.update);
            et1.setText(oItem.getDescription());
            et2.setText(oItem.getCost());
        }

        // No listener here so the dialog can stay open when validation fails; the real handler is
        // attached after show().
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before the checks, so input made only of whitespace
                // counts as empty.
                String description = et1.getText().toString().trim();
                String cost = et2.getText().toString().trim();

                if (!validation(description, et1, til1)) {
                    return;
                }
                if (!validation(cost, et2, til2)) {
                    return;
                }
                // The host sums the costs with Float.parseFloat, so only a number is stored, kept
                // with two decimals; "12.5" is saved as "12.50".
                float amount;
                try {
                    // Anything Float.parseFloat can't read, such as "ten" or "1,5", gets the same
                    // required error on the cost field; "7" passes and is later stored as "7.00".
                    amount = Float.parseFloat(cost);
                } catch (NumberFormatException e) {
                    til2.setError(getString(R.string.required));
                    et2.requestFocus();
                    return;
                }

                // The setters run only after every check has passed, so a rejected entry leaves
                // the item untouched; in edit mode this item is the object taken from the adapter.
                oItem.setMaster_email(userEmail);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setDescription(description);
                oItem.setCost(String.format(Locale.ENGLISH, "%.2f", amount));

                // Only a new cost gets an added date and user; an edit keeps the ones loaded from
                // the database.
                if (action.equals("1")) {
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    // insert returns the new row's id, which is kept on the item so a later edit
                    // or remove can find that row.
                    String id = new AdditionalCostDB(getActivity()).insert(oItem);
                    oItem.setmId(id);
                    costAdapter.addItem(oItem);
                } else {
                    new AdditionalCostDB(getActivity()).update(oItem);
                    costAdapter.updateItem(position, oItem);
                }
                // Closing the dialog and hiding the keyboard come after both writes, and the total
                // is recalculated last.
                alertDialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                calculateTotalCost();
            }
        });
    }

    /**
     * source "1" means the host is CreateWorkOrder and anything else WorkOrderView.
     */
    private void calculateTotalCost() {
        // The host receives a different code depending on its type: "1" for CreateWorkOrder and
        // "2" for WorkOrderView.
        if (source.equals("1")) {
            ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
        } else {
            ((WorkOrderView) getActivity()).calculateTotalCost("2");
        }
    }

    /**
     * Returns false and puts the required error on the layout for empty or blank data; otherwise
     * it clears any earlier error by disabling the layout's error line.
     */
    private boolean validation(String data, TextInputEditText editText, TextInputLayout layout) {
        if (data.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }
}
