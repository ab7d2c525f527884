/*
 * Shows and edits the labor entries of the work order whose row id is held in
 * CreateWorkOrder.wo_row_id, stored through LaborDB. onCreateView loads the list newest first, and
 * each row's popup menu leads either to the entry dialog in update mode or to a remove
 * confirmation; the add button opens the same dialog in add mode. Saving works out minutes and
 * cost, resolves a display name, writes the row, logs any change in minutes through TimeLogDB,
 * then asks the host activity to recompute totals. The host is cast to CreateWorkOrder when source
 * is "1" and to WorkOrderView otherwise. Two picker dialogs fill the entry dialog's fields from
 * the team list and the labor code list.
 */
package com.sylanex.hvi.workorder.labor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.sylanex.hvi.database.LaborCodeDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.database.wo_database.LaborDB;
import com.sylanex.hvi.database.wo_database.TimeLogDB;
import com.sylanex.hvi.labor_code.HVI_Labor;
import com.sylanex.hvi.labor_code.LaborCodeAdapter;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.team_managemant.TeamAdapter;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_TimeLog;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LaborFragment extends Fragment {

    private MaterialButton add_labor_btn;
    private RecyclerView labor_RecyclerView;
    private LaborAdapter laborAdapter;
    /**
     * Gives the stored user email, the current date-time string and the current user id used to
     * stamp new records.
     */
    SharedValue shared;
    /**
     * "1" makes every total refresh go to CreateWorkOrder; any other value sends it to
     * WorkOrderView.
     */
    String source;
    /**
     * Read once in onCreateView, with null when nothing is stored, and written as the master email
     * on every labor and time log record saved here.
     */
    private String userEmail;
    private View rootView;


    /**
     * Sets the field right away, but onCreateView takes source from the arguments bundle again, so
     * the bundle is what counts.
     */
    public LaborFragment(String source) {
        this.source = source;
        // Kept in the arguments too, so the fragment re-created by the framework gets it back.
        Bundle arguments = new Bundle();
        arguments.putString("source", source);
        setArguments(arguments);
    }

    /**
     * Leaves source unset; onCreateView reads it from the arguments bundle.
     */
    public LaborFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments rather than trusting the field lets a fragment rebuilt
        // through the no-argument constructor get the same host choice.
        source = getArguments().getString("source");

        rootView = inflater.inflate(R.layout.wo_labor_fragment, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        labor_RecyclerView = rootView.findViewById(R.id.labor_RecyclerView);
        add_labor_btn = rootView.findViewById(R.id.add_labor_btn);

        // The list and adapter must exist before the add button is wired, since saving a new entry
        // calls laborAdapter.addItem.
        setLaborDetail();

        add_labor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" selects add mode; the blank labor object is filled in and inserted by the
                // dialog, and position 0 is not used on that path.
                addLaborItem("1", new HVI_WO_Labor(), 0);
            }
        });

        WorkOrderDB orderDB = new WorkOrderDB(getActivity());
        String wo_status = orderDB.getWoModelByID(CreateWorkOrder.wo_row_id).getWo_status();
        // With status "4" only the add button is hidden; the popup menu built in setLaborDetail
        // still offers edit and remove on existing rows.
        if (wo_status != null && wo_status.equals("4")) {
            add_labor_btn.setVisibility(View.GONE);
        }

        return rootView;
    }


    /**
     * Reads this work order's labor rows, sorts them, binds a new LaborAdapter and attaches a row
     * click handler that opens the edit/remove popup.
     */
    private void setLaborDetail() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        labor_RecyclerView.setLayoutManager(linearLayoutManager);

        LaborDB labor_db = new LaborDB(getActivity());
        List<HVI_WO_Labor> labor_list = labor_db.getLaborWOList(CreateWorkOrder.wo_row_id);

        // Newest entries first
        Collections.sort(labor_list, new Comparator<HVI_WO_Labor>() {
            @Override
            public int compare(HVI_WO_Labor labor_wo_new, HVI_WO_Labor labor_wo_old) {
                String dateStr1 = labor_wo_new.getAdded_date();
                String dateStr2 = labor_wo_old.getAdded_date();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = sdf.parse(dateStr1);
                    Date date2 = sdf.parse(dateStr2);
                    return date2.compareTo(date1);
                } catch (Exception e) {
                }
                return 0;
            }
        });

        laborAdapter = new LaborAdapter(getActivity(), labor_list);
        labor_RecyclerView.setAdapter(laborAdapter);
        laborAdapter.setClickListener(new LaborAdapter.ItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {

                // The row object and its position are captured now and reused by the menu and
                // confirm callbacks below.
                HVI_WO_Labor oItem = laborAdapter.getItem(position);

                PopupMenu popup = new PopupMenu(getActivity(), itemView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu entries are told apart by their order attribute in action_menu: 1
                        // opens the dialog in update mode, 2 asks to confirm removal; any other
                        // entry does nothing but is still reported as handled.
                        if (item.getOrder() == 1) {
                            addLaborItem("2", oItem, position);
                        } else if (item.getOrder() == 2) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The id is read before the row leaves the adapter,
                                            // and the database delete uses that id.
                                            String item_id = oItem.getmId();
                                            laborAdapter.removeItem(position);
                                           LaborDB laborDB = new LaborDB(getActivity());
                                           laborDB.delete(item_id);

                                            // The cost totals are recomputed after the delete so
                                            // the host reflects the removed entry.
                                            if (source.equals("1")) {
                                                ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                                            } else {
                                                ((WorkOrderView) getActivity()).calculateTotalCost("2");
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });
    }


    /**
     * Builds one dialog for both modes: addType "1" inserts oItem as a new row, "2" updates it and
     * refreshes the adapter at position. In update mode the fields are prefilled from oItem.
     */
    private void addLaborItem(String addType, HVI_WO_Labor oItem, int position) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        // Not cancellable, so the dialog closes only through Close or a Save that passes
        // validation.
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.wo_labor_entry_dialog, null);
        builder.setView(dialogLayout);

        TextView dialogTitle = dialogLayout.findViewById(R.id.dialogTitle);
        TextInputLayout til1 = dialogLayout.findViewById(R.id.til1);
        TextInputLayout til2 = dialogLayout.findViewById(R.id.til2);
        TextInputLayout til3 = dialogLayout.findViewById(R.id.til3);
        TextInputEditText et1 = dialogLayout.findViewById(R.id.et1);
        TextInputEditText et2 = dialogLayout.findViewById(R.id.et2);
        TextInputEditText et3 = dialogLayout.findViewById(R.id.et3);
        TextInputEditText et4 = dialogLayout.findViewById(R.id.et4);
        TextInputEditText et5 = dialogLayout.findViewById(R.id.et5);
        TextInputEditText et6 = dialogLayout.findViewById(R.id.et6);

        ImageButton etSelect = dialogLayout.findViewById(R.id.select);
        ImageButton codeSelect = dialogLayout.findViewById(R.id.select_code);

        // Stays 0 in add mode, so the saved minutes are compared against zero.
        int oldLaborTime = 0;
        if (addType.equalsIgnoreCase("2")) {
            dialogTitle.setText(R.string.update_labor);
            // The team picker button is hidden when updating, so the picker can't change the
            // worker of an existing entry.
            etSelect.setVisibility(View.GONE);
            et1.setText(oItem.getUser_id());
            et2.setText(oItem.getLabor_code());
            et3.setText(oItem.getLabor_rate());

            if (oItem.getLabor_time() != null) {
                // Labor time is stored as a count of minutes in a string; a null value leaves the
                // old time at 0.
                oldLaborTime = Integer.parseInt(oItem.getLabor_time());
            }

            // Splits minutes into the two fields, e.g. 135 gives 2 hours and 15 minutes.
            int hour = oldLaborTime / 60;
            int min = oldLaborTime % 60;

            et4.setText(hour + "");
            et5.setText(min + "");
            et6.setText(oItem.getLabor_note());
        }

        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Hides the soft keyboard before closing so it doesn't stay up over the fragment.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        etSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The picker writes the chosen member's email into et1.
                teamSelectDialog(et1);
            }
        });

        codeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The picker fills et2 with the code, et3 with its rate and et6, the note field,
                // with the code's description.
                laborCodeSelectDialog(et2, et3, et6);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Set after show() so validation can keep the dialog open
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Copied into an effectively final local so the click listener below can read it.
        int finalOldLaborTime = oldLaborTime;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inspector_id = et1.getText().toString().trim();
                String labor_id = et2.getText().toString().trim();
                String labor_rate = et3.getText().toString().trim();
                String labor_old_hour = et4.getText().toString().trim();
                String labor_old_min = et5.getText().toString().trim();
                String labor_note = et6.getText().toString().trim();

                // The worker id is the only required field; on failure the dialog stays open with
                // the error shown.
                if (!validation(inspector_id, et1, til1)) {
                    return;
                }

                // Blank rate, hours and minutes default to "0" so the parse calls below work on
                // empty fields.
                if (labor_rate.isEmpty()) {
                    labor_rate = "0";
                }
                if (labor_old_hour.isEmpty()) {
                    labor_old_hour = "0";
                }
                if (labor_old_min.isEmpty()) {
                    labor_old_min = "0";
                }

                // Hours and minutes are summed into minutes and cost is minutes over 60 times the
                // rate, e.g. 2 h 15 min at rate 40 gives 135 min, 2.25 h and cost 90.00. Minutes
                // above 59 are simply added.
                int durationMin = Integer.parseInt(labor_old_hour) * 60 + Integer.parseInt(labor_old_min);
                float labor_cost = (durationMin / 60f) * Float.parseFloat(labor_rate);
                // Fixed to two decimals with an English locale, so the decimal mark is a dot.
                String labor_cost_str = String.format(Locale.ENGLISH, "%.2f", (labor_cost));

                String strInspectorName = "";
                TeamDB teamDB = new TeamDB(getActivity());
                // The display name comes from the first team row for this id; failing that, from
                // the first user profile's inspector name; failing both it stays empty.
                List<HVI_AccessControl> access_model_list = teamDB.getTeamByUserID(inspector_id);
                if (access_model_list.size() > 0) {
                    strInspectorName = access_model_list.get(0).getName();
                } else {
                    UserDB userDB = new UserDB(getActivity());
                    List<HVI_UserProfile> profile_models = userDB.getUserProfileList();
                    if (profile_models.size() != 0) {
                        strInspectorName = profile_models.get(0).getInspector_name();
                    }
                }
                oItem.setMaster_email(userEmail);
                oItem.setWo_id(CreateWorkOrder.wo_row_id);
                oItem.setUser_id(inspector_id);
                oItem.setLabor_name(strInspectorName);
                oItem.setLabor_code(labor_id);
                oItem.setLabor_rate(labor_rate);
                oItem.setLabor_time(durationMin + "");
                oItem.setLabor_cost(labor_cost_str + "");
                oItem.setLabor_note(labor_note);

                if (addType.equalsIgnoreCase("1")) {
                    // Added date and added-by are set only on insert, so edits keep the original
                    // stamp and sort position.
                    oItem.setAdded_date(shared.getDateTime());
                    oItem.setAdded_by(shared.getUserID());
                    LaborDB labor_db = new LaborDB(getActivity());
                    // The id returned by insert becomes mId, which the remove path later passes to
                    // delete.
                    oItem.setmId(labor_db.insert(oItem));
                    laborAdapter.addItem(oItem);

                    // A new entry logs its full minutes as type "1"; a zero-minute entry writes no
                    // time log.
                    if (durationMin > 0) {
                        setTimeLog(inspector_id, strInspectorName, "1", durationMin);
                    }

                } else {
                    // Only the difference is logged: old 120 and new 150 logs +30 as type "1", new
                    // 90 logs -30 as type "3", and an unchanged time logs nothing.
                    int updateDuration = durationMin - finalOldLaborTime;
                    if (updateDuration > 0) {
                        setTimeLog(inspector_id, strInspectorName, "1", updateDuration);
                    } else if (updateDuration < 0) {
                        setTimeLog(inspector_id, strInspectorName, "3", updateDuration);

                    }

                    LaborDB labor_db = new LaborDB(getActivity());
                    // The stored row is updated first, then the adapter row at the position
                    // captured when the menu was opened.
                    labor_db.update(oItem);
                    laborAdapter.updateItem(position, oItem);
                }

                dialog.dismiss();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Totals are recomputed after every successful save, in either mode.
                if (source.equals("1")) {
                    ((CreateWorkOrder) getActivity()).calculateTotalCost("1");
                } else {
                    ((WorkOrderView) getActivity()).calculateTotalCost("2");
                }

            }
        });
    }


    /**
     * Builds one time log record for this work order, stamped with the current date-time and user
     * id, carrying the given type and signed minute count, and inserts it.
     */
    private void setTimeLog(String inspector_id, String strInspectorName, String type, int durationMin) {
        HVI_WO_TimeLog model = new HVI_WO_TimeLog();
        model.setMaster_email(userEmail);
        model.setWo_id(CreateWorkOrder.wo_row_id);
        model.setUser_id(inspector_id);
        model.setUser_name(strInspectorName);
        model.setType(type);
        model.setDuration(durationMin + "");
        model.setAdded_date(shared.getDateTime());
        model.setAdded_by(shared.getUserID());
        TimeLogDB timeLogDB=new TimeLogDB(getActivity());
        timeLogDB.insert(model);
    }


    /**
     * Lists the team members who have no labor row on this work order, filters them as the search
     * text changes, and on a tap writes the member's email into et1 and closes.
     */
    private void teamSelectDialog(TextInputEditText et1) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogLayout);
        TextView spinerTitle = dialogLayout.findViewById(R.id.spinerTitle);
        final RecyclerView list = dialogLayout.findViewById(R.id.list);
        EditText searchBox = dialogLayout.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.assign_to);

        TeamDB teamDB = new TeamDB(getActivity());
        List<HVI_AccessControl> list_team = teamDB.getTeamList();

        LaborDB laborDB = new LaborDB(getActivity());
        List<HVI_WO_Labor> labor_model = laborDB.getLaborWOList(CreateWorkOrder.wo_row_id);

        // Collects the worker id of every existing labor row; these ids are matched against team
        // emails below, since an entry's worker id is the email set by this picker.
        List<String> existidList = new ArrayList<>();
        for (int i = 0; i < labor_model.size(); i++) {
            String exits_id = labor_model.get(i).getUser_id();
            existidList.add(exits_id);
        }

        // Only offer team members who have no labor entry on this work order yet
        List<HVI_AccessControl> result = new ArrayList<>();
        for (int j = 0; j < list_team.size(); j++) {
            String email = list_team.get(j).getEmailid();
            // For example, if a member's email already appears as a worker id on this order, that
            // member is left out of the list.
            if (!existidList.contains(email)) {
                result.add(list_team.get(j));
            }
        }

        TeamAdapter team_Adapter = new TeamAdapter(getActivity(), result, "single");
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(team_Adapter);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text is deleted the adapter data is reset first.
                if (count < before) {
                    team_Adapter.resetData();
                }
                // The filter runs on every text change, after the optional reset.
                team_Adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is created before the row click listener so the listener can dismiss it.
        AlertDialog alert = builder.create();

        team_Adapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View itemView, int pos) {
                HVI_AccessControl oItem = team_Adapter.getItem(pos);
                String email = oItem.getEmailid();
                et1.setText(email);
                alert.dismiss();
            }
        });

        // Resize mode lets the list shrink above the keyboard while the search box is in use.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert.show();
    }


    /**
     * The parameters receive the caller's code, rate and note fields, in that order, despite their
     * names.
     */
    private void laborCodeSelectDialog(TextInputEditText et1, TextInputEditText et2, TextInputEditText et3) {

        //=========  Labor Code Master File ==================
        LaborCodeDB laborCode = new LaborCodeDB(getActivity());
        // The labor code store is synced each time the picker opens, before the list is read.
        laborCode.laborCodeSync();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.search_dialog_layout, null);
        builder.setView(dialogLayout);
        TextView spinerTitle = dialogLayout.findViewById(R.id.spinerTitle);
        final RecyclerView list = dialogLayout.findViewById(R.id.list);
        EditText searchBox = dialogLayout.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.select_code);

        LaborCodeDB laborCodeDB = new LaborCodeDB(getActivity());
        // The list is read from a second LaborCodeDB instance after the sync above.
        List<HVI_Labor> labor_model = laborCodeDB.getLaborCodeList();
        final LaborCodeAdapter labor_code_adapter = new LaborCodeAdapter(getActivity(), labor_model);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(labor_code_adapter);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on the whole current search text after each edit, so deleting characters
                // widens the list again.
                String text = searchBox.getText().toString();
                labor_code_adapter.getFilter().filter(text);
            }
        });

        AlertDialog alert = builder.create();
        labor_code_adapter.setClickListener(new LaborCodeAdapter.ItemClickListener() {
            @Override
            public void onClick(View itemView, int pos) {
                // A tap copies the code, its rate and its description into the entry dialog, then
                // closes the picker.
                et1.setText(labor_code_adapter.getItem(pos).getLabor_code());
                et2.setText(labor_code_adapter.getItem(pos).getLabor_rate());
                et3.setText(labor_code_adapter.getItem(pos).getDescription());
                alert.cancel();
            }
        });
        alert.show();
    }


    /**
     * Accepts any id that isn't blank after trimming; otherwise it shows the required error on the
     * layout, moves focus to the field and returns false. On success the error is cleared.
     */
    private boolean validation(String inspectorId, EditText edditText, TextInputLayout inputLayout) {

        if (inspectorId.trim().isEmpty()) {
            inputLayout.setError(getString(R.string.required));
            edditText.requestFocus();
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }


}
