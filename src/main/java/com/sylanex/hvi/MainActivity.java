/*
 * Runs the home screen. When no user email is saved it sends the user to the login screen and
 * stops. Otherwise it starts local table syncs, posts login and employee lookups to the backend,
 * fetches the subscription, and tags the analytics and chat sessions with profile data. Server
 * replies are written into SharedValue keys such as 'admin', 'access_area', 'status' and
 * 'hvi_account_access', and the home cards and tiles read those same keys to decide what shows, so
 * fragmentAccessControl runs again once employee details arrive. Tile taps, the side sheet and two
 * bottom-navigation items first compare subscription status with the profile pay flag and may show
 * a subscribe prompt instead of opening a screen.
 */
package com.sylanex.hvi;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.sidesheet.SideSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.sylanex.hvi.account.Account;
import com.sylanex.hvi.account.ContactUs;
import com.sylanex.hvi.account.SyncData;
import com.sylanex.hvi.database.AssignFormDB;
import com.sylanex.hvi.database.ChecklistDB1;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.database.ChecklistDB_Master;
import com.sylanex.hvi.database.CustomFieldDB;
import com.sylanex.hvi.database.LocationDB;
import com.sylanex.hvi.database.NotificationDB;
import com.sylanex.hvi.database.SettingDB;
import com.sylanex.hvi.database.TeamDB;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.database.VehicleDB;
import com.sylanex.hvi.database.wo_database.TaskDB;
import com.sylanex.hvi.document.DocumentActivity;
import com.sylanex.hvi.dvir_inspection.DVIRActivity;
import com.sylanex.hvi.fuel.FuelEntry;
import com.sylanex.hvi.fuel.FuelList;
import com.sylanex.hvi.helps_support.DemoSetup;
import com.sylanex.hvi.helps_support.guide.DemoActivity;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.inspection.Dashboard;
import com.sylanex.hvi.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.hvi.inspection_form.download.Industry;
import com.sylanex.hvi.integration.Integration;
import com.sylanex.hvi.kpis.FuelKpi;
import com.sylanex.hvi.kpis.InspectionKpi;
import com.sylanex.hvi.kpis.MasterDataKpi;
import com.sylanex.hvi.kpis.WorkorderKpi;
import com.sylanex.hvi.logbook.LogbookActivity;
import com.sylanex.hvi.login.VideoLogin;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.notification.LocalNotificationDB;
import com.sylanex.hvi.notification.NotificationCenter;
import com.sylanex.hvi.notification.NotificationModel;
import com.sylanex.hvi.scheduler.ScheduleHome;
import com.sylanex.hvi.setting.Settings;
import com.sylanex.hvi.subscription.CurrentPlan;
import com.sylanex.hvi.subscription.FlexiPlan;
import com.sylanex.hvi.team_managemant.TeamActivity;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.BottomNavigationViewHelper;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.util.retrofit_class.DotNetApiClient;
import com.sylanex.hvi.vehicle.VehicleList;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.WorkOrderHome;
import com.sylanex.hvi.workorder.request.RequestWorkOrder;
import com.microsoft.clarity.Clarity;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;

import ru.nikartm.support.ImageBadgeView;

/**
 * Home activity; it is the single click listener for every home tile and for the notification
 * bell, dispatching on view id in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tile rows grouped by home card. btn1 to btn3 sit in cardView0, btn_insp* in cardView1,
     * btn_wo* in cardView2 and btn_fuel* in cardView3, as fragmentAccessControl pairs them. All
     * are bound in initHomePage.
     */
    LinearLayout btn1, btn2, btn3, btn_insp1, btn_insp2, btn_insp3, btn_wo1, btn_wo2, btn_wo3, btn_fuel1, btn_fuel2;
    TextView btn_subscribe, tv_trial;
    LinearLayout trial_end;
    MaterialButton btn_setting, btn_show_more, btn_view1, btn_view2, btn_view3, btn_view5;
    MaterialButton btn_portal;
    CardView cardView0, cardView1, cardView2, cardView3;
    /**
     * Preference wrapper created early in onCreate; every method below reads or writes session,
     * access and subscription state through it, so nothing that uses it may run before onCreate
     * assigns it.
     */
    private SharedValue shared;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; onBackPressed
     * exits only while it is still true.
     */
    boolean doubleBackToExitPressedOnce = false;
    AppUpdateManager mAppUpdateManager;
    private String userEmail;
    private FirebaseAuth mAuth;
    /**
     * Set to "No" in onCreate and overwritten with the server's 'blocked' field in getLoginDetail
     * before the block check there.
     */
    private String adminBlocked = "";
    ImageBadgeView notification;
    /**
     * Created lazily by getRequestQueue and shared by the three Volley calls; onDestroy stops it
     * and nulls it.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use from the application context rather than the activity, then
     * hands back the same instance. After onDestroy nulls the field, a later call would build a
     * new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        String getString = getIntent().getStringExtra("source");
        // A launch carrying extra "source" = "url" first opens the "url" extra in a Custom Tab
        // pinned to the Chrome package, then carries on building the home screen underneath.
        if(getString != null && getString.equals("url")){
            String getURL = getIntent().getStringExtra("url");

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(MainActivity.this,R.color.colorAccent));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(MainActivity.this, Uri.parse(getURL));
        }
        // On API 33 and above, posting notifications needs a runtime grant, so the permission is
        // requested with request code 101 when not yet held.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = new String[1];
                permission[0] = Manifest.permission.POST_NOTIFICATIONS;
                ActivityCompat.requestPermissions(MainActivity.this, permission, 101);
            }
        }
        // Created before the login check because appUpgrade, called later in onCreate, uses this
        // field.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);

        shared = new SharedValue(this);
        // A null default means no session has been stored yet; the check below treats that as
        // logged out.
        userEmail = shared.getValue("userEmail",null);

        notification = findViewById(R.id.notification);
        notification.setOnClickListener(this);

        ShapeableImageView logo = findViewById(R.id.logo);
        TextView app_name = findViewById(R.id.app_name);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSideSheetGetStarted();
            }
        });

        app_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSideSheetGetStarted();
            }
        });

        mAuth = FirebaseAuth.getInstance();
        adminBlocked = "No";

        // Both a real null and the text "null" in any case count as logged out. finish() plus
        // return stops the rest of onCreate, so no sync or backend request is fired without an
        // email.
        if (userEmail == null || userEmail.equalsIgnoreCase("null")) {
            startActivity(new Intent(MainActivity.this, VideoLogin.class));
            finish();
            return;
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        BottomNavigationView navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.removeShiftMode(navigation);

        // Only nav0 and nav1 pass the subscription gate. Returning false when doSubscriptionDialog
        // refuses leaves the item unselected, and the gate's own dialog has already been shown.
        // nav3 and nav4 always open.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.nav0:
                        if(!doSubscriptionDialog()) return false;
                        startActivityForResult(new Intent(MainActivity.this, DemoActivity.class),201);
                        return true;
                    case R.id.nav1:
                        if(!doSubscriptionDialog()) return false;
                        startActivityForResult(new Intent(MainActivity.this, SyncData.class),201);
                        return true;
                    case R.id.nav3:
                        Intent video_log = new Intent(MainActivity.this, Account.class);
                        startActivity(video_log);
                        return true;
                    case R.id.nav4:
                        Intent integration = new Intent(MainActivity.this, Integration.class);
                        startActivity(integration);
                        return true;
                }
                return false;
            }
        });
        // "1" is the sentinel default meaning no offline stamp was ever written. Otherwise the
        // stamp is parsed with the same pattern and locale that getLoginDetail formats it with,
        // and 15 days are added. A stamp written 16 days ago lands one day in the past, so
        // offline_Logout runs; one written 14 days ago still lies ahead and nothing happens.
        String off_date = shared.getValue("offline_date", "1");
        if (!off_date.equals("1")) {
            Date currentDate = Calendar.getInstance().getTime();
            Date offlineDate = null;
            try {
                offlineDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).parse(off_date);
            } catch (ParseException e) {
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(offlineDate);
            calendar.add(Calendar.DAY_OF_YEAR, 15);
            if (calendar.getTime().before(currentDate)) {
                offline_Logout();
            }
        }
        // init() starts the syncs and the login and employee requests; it runs before
        // initHomePage, so the tiles bound there exist only once those replies come back
        // asynchronously.
        init();
        String subscribe = getIntent().getStringExtra("subscribe");
        // A launch with extra "subscribe" = "yes" marks the account Active locally and skips the
        // server subscription fetch. Any other launch refreshes status asynchronously through
        // getSubscriptionDetail.
        if(subscribe != null && subscribe.equalsIgnoreCase("yes")){
            shared.setValue("status","Active");
        } else {
            shared.getValue("status","New").equals("Active");
            getSubscriptionDetail();
        }
        try {
            ZohoSalesIQ.registerVisitor(userEmail.replaceAll("[@.]", ""));
            ZohoSalesIQ.Visitor.setEmail(userEmail);
        }catch (Exception e){}
        String signUp = getIntent().getStringExtra("login");
        // Tags the analytics session as first-time only when the launch came straight from sign-up
        // with extra "login" = "sign_up".
        if(signUp != null && signUp.equals("sign_up")){
            Clarity.setCustomTag("First Time","Yes");
        } else {
            Clarity.setCustomTag("First Time","No");
        }

        UserDB db = new UserDB(this);
        // Only the first profile row feeds the tags. An empty list skips tagging, and the
        // surrounding catch keeps any SDK or getter exception from stopping onCreate.
        List<HVI_UserProfile> list = db.getUserProfileList();
        try {
            if (list.size() > 0) {
                Clarity.setCustomUserId(userEmail);
                Clarity.setCustomTag("email", "" + userEmail);
                Clarity.setCustomTag("industry", "" + list.get(0).getCustom1());
                Clarity.setCustomTag("phone", "" + list.get(0).getContact());
                Clarity.setCustomTag("role", "" + list.get(0).getCustom2());
                Clarity.setCustomTag("vehicle_count", "" + list.get(0).getVehicle_count());
                // The subscription tag reads 'status' as it stands now, which may still be the
                // value left from the last launch because getSubscriptionDetail has not answered
                // yet.
                Clarity.setCustomTag("subscription", "" + shared.getValue("status", "Not Subscribe"));
                Clarity.setCustomTag("internet", "" + new NetworkCheck(MainActivity.this).connectionType());

                ZohoSalesIQ.Visitor.setName(list.get(0).getInspector_name());
                ZohoSalesIQ.Visitor.setContactNumber(list.get(0).getContact());
                ZohoSalesIQ.Visitor.addInfo("Subscription", shared.getValue("status", "Not Subscribe"));
                ZohoSalesIQ.Visitor.addInfo("industry", "" + list.get(0).getCustom1());
                ZohoSalesIQ.Visitor.addInfo("count", list.get(0).getVehicle_count());
                ZohoSalesIQ.Visitor.addInfo("company", list.get(0).getCompany_name());
                ZohoSalesIQ.Visitor.addInfo("address",list.get(0).getCompany_address());
                ZohoSalesIQ.Visitor.addInfo("app_name", "HVI App");
                ZohoSalesIQ.Visitor.addInfo("business_type", list.get(0).getBusiness_type());
                ZohoSalesIQ.Visitor.addInfo("role", list.get(0).getCustom2());
            }
        } catch (Exception e){}

        // Passes 7 as the rating library's session count; starRatingDialog builds and shows the
        // dialog with it.
        starRatingDialog(7);
        appUpgrade();

        ImageView setting = findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            customiseUIDialog();
            }
        });
        // Employees never see the customise icon, so only non-employee accounts can change which
        // home cards show through customiseUIDialog.
        if (shared.getValue("admin", "null").equalsIgnoreCase("employee")) {
            setting.setVisibility(View.GONE);
            Clarity.setCustomTag("Type", "Employee");
        } else {
            Clarity.setCustomTag("Type", "Admin");
        }
        // Binds and filters the tiles first, then sets the badge, which needs the notification
        // view bound earlier in onCreate.
        initHomePage();
        setNotification();
    }

    /**
     * The badge number is the size of the list LocalNotificationDB returns for the current user.
     * Calling this from onResume as well refreshes the count after returning from
     * NotificationCenter.
     */
    public void setNotification(){
        ArrayList<NotificationModel> nList = new LocalNotificationDB(this).getNotificationBadge(userEmail);
        notification.setBadgeValue(nList.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNotification();
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley dispatchers for this activity's queue and drops the reference, so
        // replies still pending after destruction are not delivered into a dead screen through
        // this queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Binds every home tile, makes the activity their click listener, applies employee access
     * rules, and then lets a saved card choice or the account access list narrow the visible cards
     * further.
     */
    private void initHomePage() {
        trial_end = findViewById(R.id.trial_end);
        btn_subscribe = findViewById(R.id.subscribe);
        tv_trial = findViewById(R.id.tv_trial);

        btn_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribe opens the plan screen with the shared request code 201 used by most
                // screens started here.
                startActivityForResult(new Intent(MainActivity.this, FlexiPlan.class),201);
            }
        });

        btn_view1 = findViewById(R.id.btn_view1);
        btn_view2 = findViewById(R.id.btn_view2);
        btn_view3 = findViewById(R.id.btn_view3);
        btn_view5 = findViewById(R.id.btn_view5);

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);

        btn_insp1 = findViewById(R.id.btn_insp1);
        btn_insp2 = findViewById(R.id.btn_insp2);
        btn_insp3 = findViewById(R.id.btn_insp3);

        btn_wo1 = findViewById(R.id.btn_wo1);
        btn_wo2 = findViewById(R.id.btn_wo2);
        btn_wo3 = findViewById(R.id.btn_wo3);

        btn_fuel1 = findViewById(R.id.btn_fuel1);
        btn_fuel2 = findViewById(R.id.btn_fuel2);

        cardView0 = findViewById(R.id.cardView0);
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView3 = findViewById(R.id.cardView3);

        btn_setting = findViewById(R.id.btn_setting);
        btn_portal = findViewById(R.id.btn_portal);

        btn_show_more = findViewById(R.id.btn_show_more);

        btn_view1.setOnClickListener(this);
        btn_view2.setOnClickListener(this);
        btn_view3.setOnClickListener(this);
        btn_view5.setOnClickListener(this);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        btn_insp1.setOnClickListener(this);
        btn_insp2.setOnClickListener(this);
        btn_insp3.setOnClickListener(this);

        btn_wo1.setOnClickListener(this);
        btn_wo2.setOnClickListener(this);
        btn_wo3.setOnClickListener(this);

        btn_fuel1.setOnClickListener(this);
        btn_fuel2.setOnClickListener(this);

        btn_setting.setOnClickListener(this);
        btn_portal.setOnClickListener(this);
        btn_show_more.setOnClickListener(this);

        // Employee rules run first; the card checks below can only override card visibility, not
        // the individual tile visibility set here.
        fragmentAccessControl();

        // A non-empty default_type is the user's saved choice from customiseUIDialog, such as
        // "1,3". All three cards are hidden and then re-shown by substring test, so "1,3" shows
        // cardView1 and cardView3. A "5" in the string also shows cardView2.
        String check_default_type = new UserDB(this).getUserProfileModel().getDefault_type();
        if(check_default_type != null && !check_default_type.equals("")) {
            cardView1.setVisibility(View.GONE); cardView2.setVisibility(View.GONE); cardView3.setVisibility(View.GONE);
            if (check_default_type.contains("1")) {
                cardView1.setVisibility(View.VISIBLE);
            }
            if (check_default_type.contains("2") || check_default_type.contains("5")) {
                cardView2.setVisibility(View.VISIBLE);
            }
            if (check_default_type.contains("3")) {
                cardView3.setVisibility(View.VISIBLE);
            }
        } else {
            // With no saved choice, the account access list from the last subscription reply is
            // split on commas and matched token by token, so "1,3" hides cardView2 only. A null or
            // empty value leaves the visibility that fragmentAccessControl set.
            String hvi_account_access = shared.getValue("hvi_account_access",null);
            if(hvi_account_access != null && !hvi_account_access.equals("")){
                List<String> islist = ArrayUtils.toArrayList(hvi_account_access.split(","));
                if(!islist.contains("1")){
                    cardView1.setVisibility(View.GONE);
                }
                if(!islist.contains("2")){
                    cardView2.setVisibility(View.GONE);
                }
                if(!islist.contains("3")){
                    cardView3.setVisibility(View.GONE);
                }
            }
        }
        String check_admin = shared.getValue("admin", "null");
        List<HVI_Settings> list = new SettingDB(this).getSettings();
        // Admins whose first settings row still holds the fixed default logo URL are shown the
        // settings and portal buttons; every other logo, and every employee, leaves them as the
        // layout declared.
        if (list.size() > 0 && check_admin.equalsIgnoreCase("admin")) {
            if (null != (list.get(0).getLogo()) && list.get(0).getLogo().equals("https://portal.example/upload/logo/logo.png")) {
                btn_setting.setVisibility(View.VISIBLE);
                btn_portal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies per-tile access for employees only; other accounts keep the layout defaults. It runs
     * from initHomePage and again after getEmployeeDetail stores a fresh 'access_area', so the
     * tiles follow the latest server value.
     */
    public void fragmentAccessControl() {
        String check_admin = shared.getValue("admin", "null");

        try {
            if (check_admin.equalsIgnoreCase("employee")) {

                String access = shared.getValue("access_area", "null");
                // 'access_area' is a comma list whose tokens may be module names or numeric codes.
                // A missing value gives the single token "null", which matches nothing and hides
                // every tile and card.
                List<String> items = Arrays.asList(access.split(","));

                // A tile shows when either its module name or its numeric code is present, e.g.
                // "Vehicle" or "3" for btn1. The match is exact per token, so " 3" with a space
                // would not count.
                if (items.contains("Vehicle") || items.contains("3")) {
                    btn1.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.GONE);
                }

                if (items.contains("Team") || items.contains("10")) {
                    btn2.setVisibility(View.VISIBLE);
                } else {
                    btn2.setVisibility(View.GONE);
                }

                if (items.contains("Document") || items.contains("27")) {
                    btn3.setVisibility(View.VISIBLE);
                } else {
                    btn3.setVisibility(View.GONE);
                }

                // Cards are decided from the numeric codes of their tiles: cardView0 shows when
                // any of 3, 10 or 27 is present.
                if (items.contains("3") || items.contains("10") || items.contains("27")) {
                    cardView0.setVisibility(View.VISIBLE);
                } else {
                    cardView0.setVisibility(View.GONE);
                }

                if (items.contains("Inspection") || items.contains("1")) {
                    btn_insp1.setVisibility(View.VISIBLE);
                } else {
                    btn_insp1.setVisibility(View.GONE);
                }

                if (items.contains("Checklist") || items.contains("4")) {
                    btn_insp2.setVisibility(View.VISIBLE);
                } else {
                    btn_insp2.setVisibility(View.GONE);
                }

                if (items.contains("DVIR") || items.contains("30")) {
                    btn_insp3.setVisibility(View.VISIBLE);
                } else {
                    btn_insp3.setVisibility(View.GONE);
                }

                // cardView1 also shows for code "2", which none of the three inspection tiles
                // checks.
                if (items.contains("1") || items.contains("4") || items.contains("2") || items.contains("30")) {
                    cardView1.setVisibility(View.VISIBLE);
                } else {
                    cardView1.setVisibility(View.GONE);
                }

                if (items.contains("Request Maintenance") || items.contains("14")) {
                    btn_wo1.setVisibility(View.VISIBLE);
                } else {
                    btn_wo1.setVisibility(View.GONE);
                }

                if (items.contains("Workorder") || items.contains("5")) {
                    btn_wo2.setVisibility(View.VISIBLE);
                } else {
                    btn_wo2.setVisibility(View.GONE);
                }

                if (items.contains("Scheduler") || items.contains("6")) {
                    btn_wo3.setVisibility(View.VISIBLE);
                } else {
                    btn_wo3.setVisibility(View.GONE);
                }

                // cardView2 covers request maintenance, work orders and the scheduler through
                // codes 14, 5 and 6.
                if (items.contains("14") || items.contains("5") || items.contains("6")) {
                    cardView2.setVisibility(View.VISIBLE);
                } else {
                    cardView2.setVisibility(View.GONE);
                }

                if (items.contains("Fuel") || items.contains("8")) {
                    btn_fuel1.setVisibility(View.VISIBLE);
                } else {
                    btn_fuel1.setVisibility(View.GONE);
                }

                if (items.contains("Logbook") || items.contains("24")) {
                    btn_fuel2.setVisibility(View.VISIBLE);
                } else {
                    btn_fuel2.setVisibility(View.GONE);
                }

                // cardView3 covers fuel and logbook through codes 8 and 24.
                if (items.contains("8") || items.contains("24")) {
                    cardView3.setVisibility(View.VISIBLE);
                } else {
                    cardView3.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){

        }

    }

    private String getAccessToken() throws IOException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        executor.shutdown();

        return "";
    }

    /**
     * Every tile and the bell share one gate: when status is not "Active" in any case and the
     * profile pay flag is exactly "1", payAlert is shown instead of the screen. The profile is
     * read from the database on every tap, so a changed pay flag takes effect at once.
     */
    @Override
    public void onClick(View v) {

        String check_payflag = new UserDB(this).getUserProfileModel().getPay_flag();

        if(!shared.getValue("status", "New").equalsIgnoreCase("Active")
                && (check_payflag != null)
                && (check_payflag.equals("1"))){
            payAlert();
        }else {
            // Most targets start with request code 201. The bell, Settings and PortalView use
            // plain startActivity.
            switch (v.getId()) {
                case R.id.btn1:
                    startActivityForResult(new Intent(MainActivity.this, VehicleList.class), 201);
                    break;
                case R.id.notification:
                    startActivity(new Intent(MainActivity.this, NotificationCenter.class));
                    break;
                case R.id.btn2:
                    startActivityForResult(new Intent(MainActivity.this, TeamActivity.class), 201);
                    break;
                case R.id.btn3:
                    startActivityForResult(new Intent(MainActivity.this, DocumentActivity.class), 201);
                    break;

                case R.id.btn_insp1:
                    startActivityForResult(new Intent(MainActivity.this, Dashboard.class), 201);
                    break;
                case R.id.btn_insp2:
                    // The checklist tile opens Industry with "source" = "direct" to mark the entry
                    // point.
                    Intent industry = new Intent(MainActivity.this, Industry.class);
                    industry.putExtra("source", "direct");
                    startActivityForResult(industry,201);
                    break;
                case R.id.btn_insp3:
                    startActivityForResult(new Intent(MainActivity.this,
                            DVIRActivity.class),201);
                    break;

                case R.id.btn_wo1:
                    startActivityForResult(new Intent(MainActivity.this, RequestWorkOrder.class),201);
                    break;
                case R.id.btn_wo2:
                    startActivityForResult(new Intent(MainActivity.this, WorkOrderHome.class),201);
                    break;
                case R.id.btn_wo3:
                    startActivityForResult(new Intent(MainActivity.this, ScheduleHome.class),201);
                    break;

                case R.id.btn_setting:
                    startActivity(new Intent(MainActivity.this, Settings.class));
                    break;
                case R.id.btn_portal:
                    startActivity(new Intent(MainActivity.this, PortalView.class));
                    break;

                case R.id.btn_fuel1:
                    startActivityForResult(new Intent(MainActivity.this, FuelList.class),201);
                    break;
                case R.id.btn_fuel2:
                    startActivityForResult(new Intent(MainActivity.this, LogbookActivity.class),201);
                    break;
                case R.id.btn_show_more:
                    startActivityForResult(new Intent(MainActivity.this, MoreActivity.class),201);
                    break;
                case R.id.btn_view1:
                    startActivityForResult(new Intent(MainActivity.this, MasterDataKpi.class),201);
                    break;
                case R.id.btn_view2:
                    startActivityForResult(new Intent(MainActivity.this, InspectionKpi.class),201);
                    break;
                case R.id.btn_view3:
                    startActivityForResult(new Intent(MainActivity.this, WorkorderKpi.class),201);
                    break;
                case R.id.btn_view5:
                    startActivityForResult(new Intent(MainActivity.this, FuelKpi.class),201);
                    break;
            }
        }
    }

    /**
     * Non-cancelable prompt with three exits: contact, plain dismiss, or plans. Any exception from
     * building or showing it is swallowed, so a failed prompt leaves the tap with no visible
     * effect.
     */
    private void payAlert() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
            builder.setMessage(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
            builder.setTitle(R.string.trial_expired);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.contact_us, new Dialog.
                    OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    startActivity(new Intent(MainActivity.this, ContactUs.class));
                    dialogBox.dismiss();
                }
            });

            builder.setNeutralButton(R.string.cancel, new Dialog.
                    OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    dialogBox.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.subscribe), new Dialog.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    startActivity(new Intent(MainActivity.this, FlexiPlan.class));
                    dialogBox.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Lets a non-employee choose which of the three operational cards show. The checkboxes are
     * pre-ticked from the saved default_type, and Save both updates the cards at once and persists
     * the choice in the profile row that initHomePage reads at the next start.
     */
    public void customiseUIDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.customise_ui, null);
        builder.setView(dialogView);
        final CheckBox chk1 = dialogView.findViewById(R.id.chk1);
        final CheckBox chk2 = dialogView.findViewById(R.id.chk2);
        final CheckBox chk3 = dialogView.findViewById(R.id.chk3);

        // Pre-ticking uses substring tests, so a saved "1,2,3" ticks all three boxes and an empty
        // or null value ticks none.
        String check_default_type = new UserDB(this).getUserProfileModel().getDefault_type();
        if(check_default_type != null && !check_default_type.equals("")) {
            if (check_default_type.contains("1")) {
                chk1.setChecked(true);
            }
            if (check_default_type.contains("2")) {
                chk2.setChecked(true);
            }
            if (check_default_type.contains("3")) {
                chk3.setChecked(true);
            }
        }

        builder.setPositiveButton(R.string.save, new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogBox, int which) {

                // The string is built by appending, so all three boxes give "1,2,3", boxes 2 and 3
                // give ",2,3" with a leading comma, and none gives "". Readers use contains(), so
                // the leading comma does no harm. An empty result makes initHomePage fall back to
                // the account access list.
                String selected = "";
                boolean btn1 = chk1.isChecked();
                boolean btn2 = chk2.isChecked();
                boolean btn3 = chk3.isChecked();

                if(btn1){
                    selected = "1";
                }
                if(btn2){
                    selected = selected.concat(",2");
                }
                if(btn3) {
                    selected = selected + ",3";
                }

                // Hiding all three cards first and then re-showing the ticked ones applies the
                // choice immediately without rebuilding the home screen.
                cardView1.setVisibility(View.GONE); cardView2.setVisibility(View.GONE); cardView3.setVisibility(View.GONE);

                if(btn1){
                    cardView1.setVisibility(View.VISIBLE);
                }
                if(btn2){
                    cardView2.setVisibility(View.VISIBLE);
                }
                if(btn3) {
                    cardView3.setVisibility(View.VISIBLE);
                }
                UserDB db = new UserDB(MainActivity.this);
                HVI_UserProfile model = db.getUserProfileModel();
                // The concatenation with "" stores an empty string rather than null when nothing
                // is ticked.
                model.setDefault_type(""+selected);
                db.update(model);
                dialogBox.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogBox, int which) {
                // Forces the soft keyboard hidden for the window before closing the dialog.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogBox.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Queries Play Core for update info. Both an available update and a developer-triggered update
     * already in progress start the immediate, full-screen flow with request code 1011. Any other
     * availability does nothing, and a send failure is only printed.
     */
    private void appUpgrade() {
        try {
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 1011);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 1011);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Non-cancelable notice whose only button ends the session. It signs out of Firebase, empties
     * the stored session, resets the static CurrentPlan fields to "null" and "0.00", and opens the
     * login screen in a fresh task so back cannot return here.
     */
    private void offline_Logout() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setMessage(R.string.offline_info);
        builder.setTitle(R.string.alert);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setNegativeButton(getString(R.string.ok), new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogBox, int which) {
                dialogBox.dismiss();
                mAuth.signOut();
                SharedValue session = new SharedValue(MainActivity.this);
                // The two keys are set to null before clear() wipes the whole store.
                session.setValue("userEmail", null);
                session.setValue("userID", null);
                session.clear();
                CurrentPlan.customerID = "null";
                CurrentPlan.subscriptionID = "null";
                CurrentPlan.planID = "null";
                CurrentPlan.vehicle_count = "null";
                CurrentPlan.plan_name = "null";
                CurrentPlan.unit_amount = "0.00";
                CurrentPlan.paid_amount = "0.00";
                Intent intent = new Intent(MainActivity.this, VideoLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Called once from onCreate. Unless the saved 'logout' value equals "logout" in any case, the
     * offline logout notice is shown first. Local syncs run only with a network. The login lookup
     * always runs, and the employee lookup runs only for employee sessions.
     */
    public void init() {
        String logout = shared.getValue("logout", "null");
        if (!logout.equalsIgnoreCase("logout")) {
            offline_Logout();
        }

        boolean isNetwork = new NetworkCheck(this).isNetworkAvailable();
        if (isNetwork) {
            syncData();
        }

        // The role is read before any request goes out; getEmployeeDetail's later write of
        // "employee" does not change this decision.
        String check_admin = shared.getValue("admin", "null");
        getLoginDetail();

        if (check_admin.equalsIgnoreCase("employee")) {
            getEmployeeDetail();
        }
    }

    /**
     * Posts the session email, then reads only the first object of the reply. It stores the
     * checklist mode, password and block state. When the account is not blocked it also refreshes
     * 'offline_date', which is what restarts the 15-day window checked in onCreate.
     */
    private void getLoginDetail() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/hvimv01_login.asmx/getLoginByEmail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A reply that is not a JSON array leaves jsonArray null, and an empty array is
                // skipped too; in both cases nothing is stored and the offline stamp stays
                // unchanged.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    {
                        try {
                            String admin_blocked = jsonArray.getJSONObject(0).getString("blocked");
                            String check_list = jsonArray.getJSONObject(0).getString("checklist");
                            String password = jsonArray.getJSONObject(0).getString("password");
                            String validatetill = jsonArray.getJSONObject(0).getString("__createdAt");

                            // Checklist mapping: "2019" is stored as "hide", an empty value or a
                            // missing one as "all", and any other value is stored as received.
                            if (check_list != null) {
                                if (check_list.equals("2019")) {
                                    shared.setValue("checklist", "hide");
                                } else if (check_list.equals("")) {
                                    shared.setValue("checklist", "all");
                                } else {
                                    shared.setValue("checklist", check_list);
                                }
                            } else {
                                shared.setValue("checklist", "all");
                            }
                            shared.setValue("password", password);
                            shared.setValue("admin_blocked", admin_blocked);
                            adminBlocked = admin_blocked;

                            // A blocked admin gets the block notice and no fresh stamp. Otherwise
                            // the current time is written in the same "dd-MMM-yyyy hh:mm a"
                            // English pattern that onCreate parses.
                            if (adminBlocked.equalsIgnoreCase("Yes")) {
                                adminBlockAlert();
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                Date currentDate = calendar.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                                String date = sdf.format(currentDate);
                                shared.setValue("offline_date", date);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so after a failed lookup the old offline stamp keeps
            // ageing toward the 15-day logout.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);

                return params;
            }
        };
        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(stringRequest);
    }

    /**
     * Posts the master email and the stored 'userID' and treats the first row of the reply as the
     * employee's record. It overwrites the session keys, ensures 'admin' is "employee", re-applies
     * tile access, and subscribes to a push topic. An empty reply, or one that is not a JSON
     * array, shows the deleted-account notice.
     */
    public void getEmployeeDetail() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/hvimv01_login.asmx/getBlockedAndAssignedUser", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    {
                        try {
                            String user_id = jsonArray.getJSONObject(0).getString("id");
                            String user_email = jsonArray.getJSONObject(0).getString("emailid");
                            String user_password = jsonArray.getJSONObject(0).getString("password");
                            String user_name = jsonArray.getJSONObject(0).getString("name");
                            String user_block = jsonArray.getJSONObject(0).getString("user_block");
                            String user_access = jsonArray.getJSONObject(0).getString("user_access");
                            String assign_vehicle = jsonArray.getJSONObject(0).getString("assign_vehicle");
                            String location_id = jsonArray.getJSONObject(0).getString("location_id");
                            String role = jsonArray.getJSONObject(0).getString("role");
                            String approver = jsonArray.getJSONObject(0).getString("approver");

                            String user_id_d = user_id.replaceAll("[@.]", "");
                            String user_email_d = user_email.replaceAll("[@.]", "");
                            FirebaseMessaging.getInstance().subscribeToTopic(user_id_d + user_email_d);

                            shared.setValue("userEmail", user_id);
                            shared.setValue("password", user_password);
                            shared.setValue("userID", user_email);
                            shared.setValue("inspector", user_name);
                            shared.setValue("access_area", user_access);
                            shared.setValue("employee_blocked", user_block);
                            shared.setValue("admin", "employee");
                            shared.setValue("role", role);
                            shared.setValue("approver",approver);
                            shared.setValue("location_id", location_id);

                            // An empty vehicle assignment is stored as "1" rather than as an empty
                            // string.
                            if (assign_vehicle.isEmpty()) {
                                assign_vehicle = "1";
                                shared.setValue("assign_vehicle", assign_vehicle);
                            } else {
                                shared.setValue("assign_vehicle", assign_vehicle);
                            }

                            // Re-runs the tile filter with the 'access_area' just stored, because
                            // initHomePage applied the older value.
                            fragmentAccessControl();

                            // The block notice follows the writes above, so the session already
                            // holds the blocked record when the app is closed.
                            if (user_block.equalsIgnoreCase("Yes")) {
                                employeeBlockAlert();
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    employeeDeleteAlert();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("master_email", userEmail);
                params.put("user_name", shared.getValue("userID",""));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(stringRequest);
    }

    /**
     * Asks the Retrofit API for the subscription rows of the session email. Only HTTP 200 is
     * handled and failures are ignored. The callback touches trial_end, tv_trial and
     * btn_subscribe, which initHomePage binds later in the same onCreate, before this reply can
     * arrive.
     */
    private void getSubscriptionDetail() {
        Call<JsonArray> call = DotNetApiClient.getClient().create(DotNetApiClient.ApiInterfaceHVI.class).
                getSubscriptionDetail(userEmail);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                if (response.code() == 200) {
                    try {

                        JSONArray array = new JSONArray(response.body().toString());
                        if (array.length() > 0) {
                            // unit_count falls back to 3 when the field is missing or not a whole
                            // number, e.g. "" or "3.5" both give 3.
                            int unit_count = 3;
                            try {
                                unit_count = Integer.parseInt(array.getJSONObject(0).getString("unit_count"));
                            }catch (Exception e){unit_count = 3;}
                            String status = array.getJSONObject(0).getString("status");
                            String payload = array.getJSONObject(0).getString("payload");
                            String plan_name = array.getJSONObject(0).getString("plan_name");
                            shared.setValue("plan_name", plan_name);
                            shared.setInt("vehiclecount", unit_count);
                            shared.setValue("status", status);
                            shared.setValue("payload", payload);

                            // The access list is saved for initHomePage's card fallback, so a
                            // change here shows on the next run of initHomePage rather than
                            // immediately.
                            String hvi_account_access = array.getJSONObject(0).getString("access");
                            shared.setValue("hvi_account_access", hvi_account_access);

                            // "Inactive" in any case records the customer id for the plan screens,
                            // then shows the subscribe dialog and the expired banner. Other
                            // statuses change nothing on screen.
                            if (status.equalsIgnoreCase("Inactive")) {
                                String customerId = array.getJSONObject(0).getString("customer_id");
                                CurrentPlan.customerID = customerId;
                                subscriptionAlertDialog();
                                trial_end.setVisibility(View.VISIBLE);
                                tv_trial.setText(R.string.your_subscription_has_expired);
                                btn_subscribe.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // No subscription row means a trial has not started: the same dialog
                            // is shown, and the banner offers the 14-day trial with the button
                            // relabelled to explore plans.
                            subscriptionAlertDialog();
                            trial_end.setVisibility(View.VISIBLE);
                            tv_trial.setText(getString(R.string.start_your_free_14_day_trial));
                            btn_subscribe.setVisibility(View.VISIBLE);
                            btn_subscribe.setText(getString(R.string.explore_plans));
                        }
                    }catch (Exception e){
                        // A body that cannot be read as a JSON array, or a row missing a field, is
                        // treated like the no-row case. The preference writes already done before
                        // the failure remain.
                        subscriptionAlertDialog();
                        trial_end.setVisibility(View.VISIBLE);
                        tv_trial.setText(getString(R.string.start_your_free_14_day_trial));
                        btn_subscribe.setVisibility(View.VISIBLE);
                        btn_subscribe.setText(getString(R.string.explore_plans));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {

            }
        });
    }

    /**
     * Shows a non-cancelable custom subscribe dialog. The old price is struck through by OR-ing
     * the strike-through flag into the current paint flags, so its other flags are kept. Clicks
     * are wired after create() because the buttons live in the inflated view, so each one
     * dismisses the dialog itself.
     */
    private void subscriptionAlertDialog() {

        try {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setCancelable(false);
            final View dialogView = getLayoutInflater().inflate(R.layout.subsription_dialog_alert_hvi_one, null);
            builder.setView(dialogView);

            Button btnSubscribe = dialogView.findViewById(R.id.btnSubscribe);
            Button btn_later = dialogView.findViewById(R.id.btn_later);
            TextView old_price = dialogView.findViewById(R.id.old_price);
            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, FlexiPlan.class);
                    startActivity(intent);
                }
            });

            btn_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Offers a scheduling call. Accepting opens the booking page in a Chrome Custom Tab and sets
     * demo_flag to "1" in the profile row.
     */
    private void calandyAlertDialog() {
        try {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.calandy_dialog_alert, null);
            builder.setView(dialogView);
            Button scheduleCall = dialogView.findViewById(R.id.btnSubscribe);
            Button btn_later = dialogView.findViewById(R.id.btn_later);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            scheduleCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(MainActivity.this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://calendly.com/example-team/30min"));
                    UserDB db = new UserDB(MainActivity.this);
                    HVI_UserProfile model = db.getUserProfileModel();
                    model.setDemo_flag("1");
                    db.update(model);
                }
            });

            btn_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Opens the get-started side sheet behind the same status and pay-flag gate as onClick. The
     * sheet is shown expanded with quick-add actions for an inspection, a work order and a fuel
     * entry, each closing the sheet before starting its screen with request code 201.
     */
    private void openSideSheetGetStarted() {
        String check_payflag = new UserDB(this).getUserProfileModel().getPay_flag();

        if (!shared.getValue("status", "New").equalsIgnoreCase("Active")
                && (check_payflag != null) && (check_payflag.equals("1"))) {
            payAlert();
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.side_sheet_getstarted, null);
        SideSheetDialog sideSheetDialog = new SideSheetDialog(this);
        sideSheetDialog.setContentView(view);
        // The sheet's behavior is read from the content view's parent, which exists only after
        // setContentView.
        SideSheetBehavior<View> behavior = SideSheetBehavior.from((View) view.getParent());
        behavior.expand();
        sideSheetDialog.show();

        MaterialButton inspection = view.findViewById(R.id.btn1);
        MaterialButton workorder = view.findViewById(R.id.btn2);
        MaterialButton fuel = view.findViewById(R.id.btn3);

        LinearLayout ll11 = view.findViewById(R.id.ll11);
        MaterialButton neverShow = view.findViewById(R.id.neverShow);

        // Opens the booking page in a Custom Tab and marks demo_flag "1" in the profile. The sheet
        // stays open and any failure is swallowed.
        neverShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(MainActivity.this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://calendly.com/example-team/30min"));
                    UserDB db = new UserDB(MainActivity.this);
                    HVI_UserProfile model = db.getUserProfileModel();
                    model.setDemo_flag("1");
                    db.update(model);
                } catch (Exception e) {
                }
            }
        });

        ll11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo entry checks doSubscriptionDialog again and stays on the sheet when it
                // refuses.
                if(!doSubscriptionDialog()) return;
                startActivityForResult(new Intent(MainActivity.this, DemoActivity.class),201);
            }
        });

        inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, NewInspectionActivity.class);
                intent.putExtra("origin","new");
                startActivityForResult(intent,201);
            }
        });

        workorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, CreateWorkOrder.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent,201);
            }
        });

        fuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, FuelEntry.class);
                intent.putExtra("update", "Add");
                startActivityForResult(intent,201);
            }
        });

        // For employees, each quick-add button follows the same name-or-code tokens as its home
        // tile: "Inspection" or "1", "Workorder" or "5", and "Fuel" or "8". Other accounts see all
        // three.
        String check_admin = shared.getValue("admin", "null");

        try {
            if (check_admin.equalsIgnoreCase("employee")) {

                String access = shared.getValue("access_area", "null");
                List<String> items = Arrays.asList(access.split(","));

                if (items.contains("Inspection") || items.contains("1")) {
                    inspection.setVisibility(View.VISIBLE);
                } else {
                    inspection.setVisibility(View.GONE);
                }

                if (items.contains("Workorder") || items.contains("5")) {
                    workorder.setVisibility(View.VISIBLE);
                } else {
                    workorder.setVisibility(View.GONE);
                }

                if (items.contains("Fuel") || items.contains("8")) {
                    fuel.setVisibility(View.VISIBLE);
                } else {
                    fuel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows an expanded bottom sheet with a 1000-pixel peek height. Inspection is highlighted when
     * the saved default_type contains 1, 4 or 5, and work order when it contains 2. Each of the
     * four tiles closes the sheet before opening its screen.
     */
    private void openBottomSheetGetStarted() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_getstarted, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(1000);
        bottomSheetDialog.show();

        LinearLayout inspection = view.findViewById(R.id.btn1);
        LinearLayout workorder = view.findViewById(R.id.btn2);
        LinearLayout demo = view.findViewById(R.id.btn3);
        LinearLayout portal = view.findViewById(R.id.btn4);
        String check_default_type = new UserDB(this).getUserProfileModel().getDefault_type();
        if (check_default_type != null && !check_default_type.equals("")) {

            if (check_default_type.contains("1") || check_default_type.contains("4") || check_default_type.contains("5")) {
                inspection.setBackground(getDrawable(R.color.blue_lite));
            }
            if (check_default_type.contains("2")) {
                workorder.setBackground(getDrawable(R.color.blue_lite));
            }
        }
        inspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, NewInspectionActivity.class);
                intent.putExtra("origin","new");
                startActivityForResult(intent,201);
            }
        });

        workorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, CreateWorkOrder.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent,201);
            }
        });

        demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                startActivity(new Intent(MainActivity.this, DemoSetup.class));
            }
        });

        portal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                startActivity(new Intent(MainActivity.this, PortalView.class));
            }
        });
    }

    /**
     * Subscription gate shared by the bottom navigation and the side-sheet demo entry. It returns
     * true when status is "Active" in any case, or when the pay flag is null or not "1". With
     * status at its "New" default and the pay flag "1", it shows a non-cancelable prompt and
     * returns false at once without waiting for a button.
     */
    private boolean doSubscriptionDialog() {
        String check_payflag = new UserDB(this).getUserProfileModel().getPay_flag();

        if (!shared.getValue("status", "New").equalsIgnoreCase("Active")
                && (check_payflag != null) && (check_payflag.equals("1"))) {
            try {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
                builder.setMessage(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
                builder.setTitle(R.string.trial_expired);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.contact_us, new Dialog.
                        OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogBox, int which) {
                        startActivity(new Intent(MainActivity.this, ContactUs.class));
                        dialogBox.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.subscribe), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogBox, int which) {
                        startActivity(new Intent(MainActivity.this, FlexiPlan.class));
                        dialogBox.dismiss();
                    }
                });
                builder.show();
            } catch (Exception e) {
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the master email and, for each checklist_id in the reply, syncs the matching groups in
     * ChecklistDB2 and ChecklistDB3. An empty array does nothing, and a body that is not a JSON
     * array is only printed.
     */
    private void getMasterChecklist() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/HVImv03.asmx/get_checklist_master", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String checklist_id = jsonArray.getJSONObject(i).getString("checklist_id");
                            new ChecklistDB2(MainActivity.this).checklistDBsyncByGroupID2(checklist_id);
                            new ChecklistDB3(MainActivity.this).checklistDBsyncByGroupID3(checklist_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("master_email", userEmail);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(stringRequest);
    }

    /**
     * Runs only when init() finds a network. Two fixed DVIR checklist ids are synced first, then
     * the shared tables. Employees get the checklist tables only with "Inspection" or codes 1, 2
     * or 4, and tasks only with codes 1 or 5. Every other account syncs tasks and all checklist
     * tables.
     */
    private void syncData() {
        String dvirId = "f52a52f3-6d74-49b4-9244-2b2229b21568";
        new ChecklistDB2(this).subGroupDVIRDOT(dvirId);
        new ChecklistDB3(this).checklistDVIRDOT(dvirId);

        String dvirId1 = "5ee885ef-c9dd-44b0-b757-f8e8c2893441";
        new ChecklistDB2(this).subGroupDVIRDOT(dvirId1);
        new ChecklistDB3(this).checklistDVIRDOT(dvirId1);

        new VehicleDB(this).vehicleSync();
        new SettingDB(this).settingSync();
        new UserDB(this).userProfileSync();
        new NotificationDB(this).notificationSync();
        new TeamDB(this).teamSync();
        new LocationDB(this).locationSync();
        new CustomFieldDB(this).customFieldSync();
        if (shared.getValue("admin", "null").equalsIgnoreCase("employee")) {
            String access = shared.getValue("access_area", "null");
            List<String> items = Arrays.asList(access.split(","));
            // With inspection access the employee gets assigned forms, all checklist tables and
            // the master checklist. The branches after this one have empty bodies and trigger no
            // sync.
            if (items.contains("Inspection") || items.contains("1") || items.contains("2") || items.contains("4")) {
                new AssignFormDB(this).assignFormSync();
                new ChecklistDB1(this).checklistDBsync1();
                new ChecklistDB2(this).checklistDBsync2();
                new ChecklistDB3(this).checklistDBsync3();
                new ChecklistDB_Master(this).checklistMasterDBsync();
                getMasterChecklist();
            } else if (items.contains("Workorder") || items.contains("5")) {
            }
            if (items.contains("1") || items.contains("5")) {
                new TaskDB(this).taskSync();
            }

            if (items.contains("Parts") || items.contains("13") || items.contains("5")) {
            }
            if (items.contains("Scheduler") || items.contains("6") || items.contains("5")) {
            }
            if (items.contains("Fuel") || items.contains("8")) {
            }
            if (items.contains("Tool") || items.contains("17")) {
            }
            if (items.contains("Demand") || items.contains("21")) {
            }
            if (items.contains("Tyre") || items.contains("23")) {
            }
            if (items.contains("Logbook") || items.contains("24")) {
            }
            if (items.contains("Document") || items.contains("27")) {
            }
            if (items.contains("Incident") || items.contains("7")) {
            }
            if (items.contains("Meeting") || items.contains("28")) {
            }
            if (items.contains("Obs") || items.contains("29")) {
            }
        } else {
            new TaskDB(this).taskSync();
            new AssignFormDB(this).assignFormSync();
            new ChecklistDB1(this).checklistDBsync1();
            new ChecklistDB2(this).checklistDBsync2();
            new ChecklistDB3(this).checklistDBsync3();
            new ChecklistDB_Master(this).checklistMasterDBsync();
            getMasterChecklist();
        }
    }


    /**
     * Shows a cancelable alert with the given message and a single OK button that only dismisses
     * it.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new Dialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogBox, int which) {
                dialogBox.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shown when the employee lookup returns no record. OK unsubscribes from the push topic
     * rebuilt from the stored 'userEmail' and 'userID', with '@' and '.' removed as when it was
     * subscribed. It then wipes the session, resets CurrentPlan, and opens login in a fresh task.
     */
    private void employeeDeleteAlert() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
            builder.setMessage(R.string.you_are_blocked);
            builder.setTitle(R.string.alert);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setNegativeButton(getString(R.string.ok), new Dialog.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {

                    SharedValue session = new SharedValue(MainActivity.this);
                    String email = session.getValue("userEmail", "");
                    String inspector = session.getValue("userID", "");
                    String email_r = email.replaceAll("[@.]", "");
                    String user_r = inspector.replaceAll("[@.]", "");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(email_r + user_r);

                    session.setValue("userEmail", null);
                    session.setValue("userID", null);
                    session.clear();
                    CurrentPlan.customerID = "null";
                    CurrentPlan.subscriptionID = "null";
                    CurrentPlan.planID = "null";
                    CurrentPlan.vehicle_count = "null";
                    CurrentPlan.plan_name = "null";
                    CurrentPlan.unit_amount = "0.00";
                    CurrentPlan.paid_amount = "0.00";
                    finish();
                    Intent intent = new Intent(MainActivity.this, VideoLogin.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Non-cancelable, so a blocked employee can only press OK, which closes every activity of the
     * app's task through finishAffinity.
     */
    private void employeeBlockAlert() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
            builder.setMessage(R.string.you_are_blocked);
            builder.setTitle(R.string.alert);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setNegativeButton(getString(R.string.ok), new Dialog.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    finishAffinity();
                    dialogBox.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Blocked admins can open ContactUs, which also finishes this screen, or cancel, which closes
     * the whole task.
     */
    private void adminBlockAlert() {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
            builder.setMessage(R.string.you_are_blocked_contact);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.contact_us, new Dialog.
                    OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    startActivity(new Intent(MainActivity.this, ContactUs.class));
                    finish();
                    dialogBox.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new Dialog.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogBox, int which) {
                    finishAffinity();
                    dialogBox.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * super is never called, so a single press never leaves the screen. A second press within 2000
     * ms calls finishAffinity; the flag and toast still run afterwards on the finishing activity.
     * The Handler is bound to the calling thread's looper, which is the main thread here.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.backAgain, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void starRatingDialog( int nth ) {
        new RatingDialog.Builder(this)
                .threshold(3)
                .session(nth)
                .title(getString(R.string.rating_info))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.maybe_later_sure))
                .positiveButtonTextColor(R.color.black)
                .negativeButtonTextColor(R.color.black)
                .formTitle(getString(R.string.submit_feedback))
                .formHint(getString(R.string.tell_us_where_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .ratingBarColor(R.color.blue)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.sylanex.hvi")));

                    }
                })
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                        ratingDialog.dismiss();
                        startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.sylanex.hvi")));
                    }
                })
                .build()
                .show();
    }


}
