/*
 * Builds a home screen of feature cards and shortcut buttons, decides which cards and buttons are
 * shown, and opens the matching screen when one is tapped. onCreateView inflates the layout and
 * wires every button to this fragment's onClick. It then applies the employee access list through
 * fragmentAccessControl, and after that the user's saved card choice or the account access list,
 * so the later step can override card visibility set by the earlier one. The saved choice is a
 * comma string in the user profile's default type; customiseUIDialog writes it and the next
 * onCreateView reads it back. onClick first checks the subscription status and pay flag and may
 * show payAlert instead of navigating.
 */
package com.sylanex.hvi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.account.ContactUs;
import com.sylanex.hvi.daily_inspection.DailyHome;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.fuel.FuelEntry;
import com.sylanex.hvi.fuel.FuelList;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.incident_report.AcidentalReport;
import com.sylanex.hvi.inspection.Dashboard;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.logbook.LogbookActivity;
import com.sylanex.hvi.logbook.Logbook_Entry;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.parts.PartsList;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.setting.Settings;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.WorkOrderHome;
import com.sylanex.hvi.workorder.request.RequestWorkOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the single click listener for all of its buttons, so onClick tells them apart by view
 * id.
 */
public class FragmentHome_old extends Fragment implements View.OnClickListener {

    /**
     * Reads stored key-value settings such as the role, status and access lists; it is created in
     * onCreateView, so fragmentAccessControl and onClick rely on onCreateView having run first.
     */
    private SharedValue shared;
    /**
     * Shortcut buttons: btn_start_1 to 3 open new-entry screens, btn_show_more opens MoreActivity,
     * and btn_setting and btn_portal are only ever made visible, for admins, in onCreateView.
     */
    MaterialButton btn_setting,btn_portal,btn_show_more,btn_start_1, btn_start_2,btn_start_3;
    /**
     * Feature buttons grouped by card, as fragmentAccessControl ties them: btn1 and btn2 with
     * cardView0, btn_insp1 to 4 with cardView1, btn_wo1 to 4 with cardView2, btn_fuel1 and
     * btn_fuel2 with cardView3.
     */
    LinearLayout btn1,btn2, btn_insp1, btn_insp2, btn_insp3,btn_insp4,
            btn_wo1, btn_wo2,btn_wo3,btn_wo4,
            btn_fuel1,btn_fuel2;
      /**
       * cardView0 is shown or hidden only by fragmentAccessControl; cardView1 to 3 are also set by
       * the saved card choice or the account access list.
       */
      CardView cardView0, cardView1, cardView2, cardView3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        shared = new SharedValue(getActivity());

        btn_start_1 = view.findViewById(R.id.btn_start_1);
        btn_start_2 = view.findViewById(R.id.btn_start_2);
        btn_start_3 = view.findViewById(R.id.btn_start_3);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);

        btn_insp1 = view.findViewById(R.id.btn_insp1);
        btn_insp2 = view.findViewById(R.id.btn_insp2);
        btn_insp3 = view.findViewById(R.id.btn_insp3);
        btn_insp4 = view.findViewById(R.id.btn_insp4);

        btn_wo1 = view.findViewById(R.id.btn_wo1);
        btn_wo2 = view.findViewById(R.id.btn_wo2);
        btn_wo3 = view.findViewById(R.id.btn_wo3);
        btn_wo4 = view.findViewById(R.id.btn_wo4);

        btn_fuel1 = view.findViewById(R.id.btn_fuel1);
        btn_fuel2 = view.findViewById(R.id.btn_fuel2);

        cardView0 = view.findViewById(R.id.cardView0);
        cardView1 = view.findViewById(R.id.cardView1);
        cardView2 = view.findViewById(R.id.cardView2);
        cardView3 = view.findViewById(R.id.cardView3);

        btn_setting = view.findViewById(R.id.btn_setting);
        btn_portal = view.findViewById(R.id.btn_portal);
        btn_show_more = view.findViewById(R.id.btn_show_more);

        btn_start_1.setOnClickListener(this);
        btn_start_2.setOnClickListener(this);
        btn_start_3.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn_insp1.setOnClickListener(this);
        btn_insp2.setOnClickListener(this);
        btn_insp3.setOnClickListener(this);
        btn_insp4.setOnClickListener(this);
        btn_wo1.setOnClickListener(this);
        btn_wo2.setOnClickListener(this);
        btn_wo3.setOnClickListener(this);
        btn_wo4.setOnClickListener(this);
        btn_fuel1.setOnClickListener(this);
        btn_fuel2.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_portal.setOnClickListener(this);
        btn_show_more.setOnClickListener(this);


        // Runs before the card-choice step below, so for employees that step can show or hide
        // cardView1 to 3 again, while the button visibility set here is kept.
        fragmentAccessControl();

        // Without a saved layout choice, fall back to the account access list
        String def = new UserDB(getActivity()).getUserProfileModel().getDefault_type();
        // A null or empty default type means no saved choice, so cards are filtered by the account
        // access list using whole comma-separated tokens; for example "1,3" keeps cardView1 and
        // cardView3 and hides cardView2. If that list is missing or empty, no card is changed
        // here.
        if (def == null || def.equals("")){
            String access_area = shared.getValue("hvi_account_access",null);
            if (access_area != null && !access_area.equals("")){
                ArrayList ss = ArrayUtils.toArrayList(access_area.split(","));
                if (!ss.contains("1")){
                    cardView1.setVisibility(View.GONE);
                }
                if (!ss.contains("2")){
                    cardView2.setVisibility(View.GONE);
                }
                if (!ss.contains("3")){
                    cardView3.setVisibility(View.GONE);
                }
            }
        }else {
            // With a saved choice, cards 1 to 3 are hidden first and then re-shown by substring
            // match, so "1,3" shows cardView1 and cardView3, and a 4 or 5 anywhere in the value
            // also shows cardView1.
            cardView1.setVisibility(View.GONE);
            cardView2.setVisibility(View.GONE);
            cardView3.setVisibility(View.GONE);
            if (def.contains("1") || def.contains("4") || def.contains("5")){
                cardView1.setVisibility(View.VISIBLE);
            }if (def.contains("2")){
                cardView2.setVisibility(View.VISIBLE);
            }if (def.contains("3")){
                cardView3.setVisibility(View.VISIBLE);
            }
        }


        // The role is stored under the key "admin"; the default "null" never equals "admin", so
        // with no stored role the settings and portal buttons are left as laid out.
        String role = shared.getValue("admin", "null");
        List<HVI_Settings> settingsList = new SettingDB(getActivity()).getSettings();
        if (settingsList.size() > 0 && role.equalsIgnoreCase("admin")) {
            // Only when at least one settings row exists and the first row's logo equals this
            // exact default logo address are the settings and portal buttons made visible; nothing
            // in this method hides them.
            if (settingsList.get(0).getLogo() != null && settingsList.get(0).getLogo().equals("https://vendor.example/upload/logo/default_logo.png")) {
                btn_setting.setVisibility(View.VISIBLE);
                btn_portal.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Shows three check boxes, pre-checked from the saved default type. On save it updates card
     * visibility at once and stores the choice back in the user profile.
     */
    public void customiseUIDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.customise_ui, null);
        builder.setView(layout);
        final CheckBox chk1 = layout.findViewById(R.id.chk1);
        final CheckBox chk2 = layout.findViewById(R.id.chk2);
        final CheckBox chk3 = layout.findViewById(R.id.chk3);

        // set check boxes from the saved layout choice
        String def = new UserDB(getActivity()).getUserProfileModel().getDefault_type();
        // Uses substring checks, so a saved value of "1,3" ticks boxes 1 and 3.
        if (def != null && !def.equals("")){
            if (def.contains("1")){
                chk1.setChecked(true);
            }if (def.contains("2")){
                chk2.setChecked(true);
            }if (def.contains("3")){
                chk3.setChecked(true);
            }
        }


        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               boolean chk1b = chk1.isChecked();
                boolean chk2b = chk2.isChecked();
                boolean chk3b = chk3.isChecked();

                // Builds the comma string from the ticked boxes: all three give "1,2,3", only the
                // last two give ",2,3", and none gives an empty string, which onCreateView treats
                // as no saved choice and so falls back to the account access list.
                String tt = "";
                if (chk1b) {
                    tt = "1";
                }
                if (chk2b) {
                    tt = tt.concat(",2");
                }
                if (chk3b) {
                    tt = tt+",3";
                }
                // Hides all three cards and then re-shows the ticked ones, so the screen matches
                // the choice without rebuilding the view.
                cardView1.setVisibility(View.GONE);
                cardView2.setVisibility(View.GONE);
                cardView3.setVisibility(View.GONE);
                if (chk1b) {
                    cardView1.setVisibility(View.VISIBLE);
                }if (chk2b) {
                    cardView2.setVisibility(View.VISIBLE);
                }if (chk3b) {
                    cardView3.setVisibility(View.VISIBLE);
                }
                // Reads the current profile, changes only its default type and writes it back, so
                // the next onCreateView picks up the new choice.
                UserDB db = new UserDB(getActivity());
                HVI_UserProfile model = db.getUserProfileModel();
                model.setDefault_type(""+tt);
                db.update(model);
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Keeps the soft keyboard hidden on the host activity's window before closing.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Applies the employee access list; for any other role it changes nothing and leaves each
     * view's layout visibility as it is.
     */
    public void fragmentAccessControl() {
        String role = shared.getValue("admin", "null");
        try {
            if (role.equalsIgnoreCase("employee")) {
                // The access list is a comma string whose tokens may be feature names or numeric
                // codes, and each button is shown when either its name or its code is present as a
                // whole token; for example "Fuel,24" shows both btn_fuel1 and btn_fuel2. With no
                // stored list the default "null" yields a single token, so every button and card
                // in this block is hidden.
                List accessList = Arrays.asList(shared.getValue("access_area", "null").split(","));
                // vehicle and team
                if (!accessList.contains("Vehicle") && !accessList.contains("3"))
                    btn1.setVisibility(View.GONE);
                else
                    btn1.setVisibility(View.VISIBLE);

                if (!accessList.contains("Team") && !accessList.contains("10"))
                    btn2.setVisibility(View.GONE);
                else
                    btn2.setVisibility(View.VISIBLE);

                // A card stays visible when any of its buttons' numeric codes is present, and
                // names alone do not count; a list of only "Vehicle" shows btn1 but hides
                // cardView0.
                if (!accessList.contains("3") && !accessList.contains("10"))
                    cardView0.setVisibility(View.GONE);
                else
                    cardView0.setVisibility(View.VISIBLE);

                // inspection
                if (!accessList.contains("Inspection") && !accessList.contains("1"))
                    btn_insp1.setVisibility(View.GONE);
                else
                    btn_insp1.setVisibility(View.VISIBLE);
                if (!accessList.contains("Checklist") && !accessList.contains("4"))
                    btn_insp2.setVisibility(View.GONE);
                else
                    btn_insp2.setVisibility(View.VISIBLE);
                if (!accessList.contains("Incident") && !accessList.contains("7"))
                    btn_insp3.setVisibility(View.GONE);
                else
                    btn_insp3.setVisibility(View.VISIBLE);
                if (!accessList.contains("Daily") && !accessList.contains("2"))
                    btn_insp4.setVisibility(View.GONE);
                else
                    btn_insp4.setVisibility(View.VISIBLE);

                // Same rule for cardView1: codes 1, 4, 2 or 7 keep it visible.
                if (!accessList.contains("1") && !accessList.contains("4") && !accessList.contains("2") && !accessList.contains("7"))
                    cardView1.setVisibility(View.GONE);
                else
                    cardView1.setVisibility(View.VISIBLE);

                // work-order
                if (!accessList.contains("Request Maintenance") && !accessList.contains("14"))
                    btn_wo1.setVisibility(View.GONE);
                else
                    btn_wo1.setVisibility(View.VISIBLE);

                if (!accessList.contains("Workorder") && !accessList.contains("5"))
                    btn_wo2.setVisibility(View.GONE);
                else
                    btn_wo2.setVisibility(View.VISIBLE);

                if (!accessList.contains("Scheduler") && !accessList.contains("6"))
                    btn_wo3.setVisibility(View.GONE);
                else
                    btn_wo3.setVisibility(View.VISIBLE);

                if (!accessList.contains("Parts") && !accessList.contains("13"))
                    btn_wo4.setVisibility(View.GONE);
                else
                    btn_wo4.setVisibility(View.VISIBLE);

                // Codes 14, 5, 6 or 13 keep cardView2 visible.
                if (!accessList.contains("14") && !accessList.contains("5") && !accessList.contains("6") && !accessList.contains("13"))
                    cardView2.setVisibility(View.GONE);
                else
                    cardView2.setVisibility(View.VISIBLE);

                // fuel
                if (!accessList.contains("Fuel") && !accessList.contains("8"))
                    btn_fuel1.setVisibility(View.GONE);
                else
                    btn_fuel1.setVisibility(View.VISIBLE);

                // logbook
                if (!accessList.contains("Logbook") && !accessList.contains("24"))
                    btn_fuel2.setVisibility(View.GONE);
                else
                    btn_fuel2.setVisibility(View.VISIBLE);


                // Codes 8 or 24 keep cardView3 visible, since it holds both the fuel and logbook
                // buttons.
                if (!accessList.contains("8") && !accessList.contains("24"))
                    cardView3.setVisibility(View.GONE);
                else
                    cardView3.setVisibility(View.VISIBLE);


            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View view) {

        String payFlag = new UserDB(getActivity()).getUserProfileModel().getPay_flag();
        // Navigation is blocked only when the status is not Active (case-insensitive, default
        // "New") and the profile pay flag is exactly "1". For example, status "New" with flag "1"
        // shows payAlert and returns, while status "Active" proceeds whatever the flag is.
        if (!shared.getValue("status", "New").equalsIgnoreCase("Active") && payFlag != null){
            if (payFlag.equals("1")){
                payAlert();
                return;
            }
        }
        // Dispatches on the clicked view's id; most screens open with request code 201, while
        // settings and portal open with startActivity and return no result here.
        switch (view.getId()) {
            case R.id.btn1:
                startActivityForResult(new Intent(getActivity(), VehicleList.class),201);
                break;
            case R.id.btn2:
                startActivityForResult(new Intent(getActivity(), TeamActivity.class),201);
                break;
            case R.id.btn_insp1:
                startActivityForResult(new Intent(getActivity(), Dashboard.class),201);
                break;
            case R.id.btn_insp2:
                // Passes a "source" extra of "direct" to Industry along with request code 201.
                Intent intent = new Intent(getActivity(), Industry.class);
                intent.putExtra("source","direct");
                startActivityForResult(intent,201);
                break;
            case R.id.btn_insp3:
                startActivityForResult(new Intent(getActivity(), AcidentalReport.class),201);
                break;
            case R.id.btn_insp4:
                startActivityForResult(new Intent(getActivity(), DailyHome.class),201);
                break;
            case R.id.btn_wo1:
                startActivityForResult(new Intent(getActivity(), RequestWorkOrder.class),201);
                break;
            case R.id.btn_wo2:
                startActivityForResult(new Intent(getActivity(), WorkOrderHome.class),201);
                break;
            case R.id.btn_wo3:
                startActivityForResult(new Intent(getActivity(), ScheduleHome.class),201);
                break;
            case R.id.btn_wo4:
                startActivityForResult(new Intent(getActivity(), PartsList.class),201);
                break;
            case R.id.btn_fuel1:
                startActivityForResult(new Intent(getActivity(), FuelList.class),201);
                break;
            case R.id.btn_fuel2:
                startActivityForResult(new Intent(getActivity(), LogbookActivity.class),201);
                break;
            case R.id.btn_setting:
                startActivity(new Intent(getActivity(), Settings.class));
                break;
            case R.id.btn_portal:
                startActivity(new Intent(getActivity(),PortalView.class));
                break;
            // The start buttons open entry screens with a mode extra: origin "new", source
            // "insert", update "Add", and source "new" for the logbook entry.
            case R.id.btn_start_1:
                Intent i1 = new Intent(getActivity(),NewInspectionActivity.class);
                i1.putExtra("origin","new");
                startActivityForResult(i1,201);
                break;
            case R.id.btn_start_2:
                Intent i2 = new Intent(getActivity(), CreateWorkOrder.class);
                i2.putExtra("source", "insert");
                startActivityForResult(i2,201);
                break;
            case R.id.btn_start_3:
                Intent i3 = new Intent(getActivity(), FuelEntry.class);
                i3.putExtra("update", "Add");
                startActivityForResult(i3,201);
                break;
            case R.id.btn_start_4:
                Intent i4 = new Intent(getActivity(), Logbook_Entry.class);
                i4.putExtra("source", "new");
                startActivityForResult(i4,201);
                break;
            case R.id.btn_show_more:
                startActivityForResult(new Intent(getActivity(), MoreActivity.class),201);
                break;
        }
    }


    // Trial expired alert
    private void payAlert() {
        // Builds a dialog that back press and outside touch cannot dismiss, so the user leaves it
        // only through Contact us or Subscribe; each opens its screen and then dismisses the
        // dialog.
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setMessage(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
            builder.setTitle(R.string.trial_expired);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(getActivity(), ContactUs.class));
                    dialog.dismiss();
                }
            });

            // Resolves the subscribe label with getString, while the other button passes a
            // resource id; both set the button's text from string resources.
            builder.setNegativeButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(getActivity(), FlexiPlan.class));
                    dialog.dismiss();
                }
            });

            builder.show();
        } catch (Exception e) {
        }
    }




}
