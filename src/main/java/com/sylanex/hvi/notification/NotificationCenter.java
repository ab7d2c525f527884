package com.sylanex.hvi.notification;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.InspectionDB;
import com.sylanex.hvi.database.WorkOrderDB;
import com.sylanex.hvi.incident_report.AcidentalReport;
import com.sylanex.hvi.inspection.HVI_Dashboard;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
import com.sylanex.hvi.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Lists the signed-in user's stored notifications, lets the user filter them by category, search
 * them, mark them read or unread, delete them, and open the work order, inspection report or
 * incident screen that a notification points to.
 */
public class NotificationCenter extends BaseActivity {
    RecyclerView historyListView;
    ImageView imgSort;
    SharedValue shared;
    List<NotificationModel> mlist;
    NotificationAdapter notificationAdapter;
    TextView no_data;
    EditText search;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_center);
        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);

        LinearLayout back = findViewById(R.id.btn_back);
        TextView path = findViewById(R.id.title);
        path.setText(getString(R.string.notification_center));

        ImageView read_all = findViewById(R.id.img_read);
        ImageView delete_all = findViewById(R.id.img_delete);

        read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAllNotification();
            }
        });
        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllNotification();
            }
        });

        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // When fewer characters are present than were replaced, the text got shorter, so
                // the adapter is reset to its full data before filtering again. This runs before
                // initListView has assigned the adapter.
                if(count < before){
                    notificationAdapter.resetData();
                }
                notificationAdapter.getFilter().filter(s.toString());

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        historyListView = findViewById(R.id.mListView);
        no_data = findViewById(R.id.no_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(layoutManager);
        // Index 1 loads every notification, and the screen always starts unfiltered.
        initListView(1);
    }
    /**
     * The index values 1 to 7 select all, breakdown, work order assignment, work order status,
     * fault, corrective action and incident notifications. Any other value keeps the previous
     * mlist, so a new adapter is built over the same data. Every call replaces the adapter; any
     * search text in the box is applied again to the new one.
     */
    private void initListView(int index) {
        LocalNotificationDB db = new LocalNotificationDB(this);
         if(index == 1){
             mlist = db.getNotificationAll(userEmail);
         }else if(index == 2){
             mlist = db.getNotificationBreakdown(userEmail);
         }else if(index == 3){
             mlist = db.getNotificationWoAssign(userEmail);
         }else if(index == 4){
             mlist = db.getNotificationWoStatus(userEmail);
         }else if(index == 5){
             mlist = db.getNotificationFault(userEmail);
         }else if(index == 6){
             mlist = db.getNotificationCorrective(userEmail);
         }else if(index == 7){
             mlist = db.getNotificationIncident(userEmail);
         }
        notificationAdapter = new NotificationAdapter(NotificationCenter.this, mlist,1);
        historyListView.setAdapter(notificationAdapter);
        if (search.getText().length() > 0) {
            notificationAdapter.getFilter().filter(search.getText().toString());
        }
        setListViewListener();

        // The empty-state text is shown only when the chosen query returns zero rows.
        if(mlist.size() == 0){
            no_data.setVisibility(View.VISIBLE);
        }else {
            no_data.setVisibility(View.GONE);
        }
    }
    private void setListViewListener() {
        notificationAdapter.setClickListener(new NotificationAdapter.ItemClickListener() {
            @Override
            public void onClick(View view,final int position) {
                SharedValue shared = new SharedValue(NotificationCenter.this);
                final String email = shared.getValue("admin", "");
                final String wo_status = notificationAdapter.getItem(position).getWo_status();

                    PopupMenu popupMenu = new PopupMenu(NotificationCenter.this, view);
                // The menu icons are made visible through reflection on a non-public menu method.
                // If the method is missing, the exception is swallowed and the menu appears
                // without icons.
                try {
                    // show the menu item icons in the popup
                    Method setForceIcons = popupMenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                }catch (Exception e){

                }


                popupMenu.getMenuInflater().inflate(R.menu.notification_menu, popupMenu.getMenu());
                popupMenu.show();
                Menu menu = popupMenu.getMenu();
                // Menu items are found by id, but clicks are dispatched by getOrder() further
                // down, so the order values in notification_menu must stay 1 to 4 for open, mark
                // read, mark unread and delete.
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);
                MenuItem item4 = menu.findItem(R.id.item4);

                // Read status is stored as the string "0" for unread and "1" for read. Only the
                // item that changes it to the other state stays visible. This throws if the status
                // is null.
                if(notificationAdapter.getItem(position).getRead_status().equals("0")){
                    item2.setVisible(true);
                    item3.setVisible(false);
                }else {
                    item2.setVisible(false);
                    item3.setVisible(true);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The time stamp is used as the row id for every database update and
                        // delete.
                        final String row_id = notificationAdapter.getItem(position).getTime_stamp();


                        if(menuItem.getOrder() == 1){
                            readUnreadNotification(row_id,position,"1");
                            // Opening a notification marks it read first, then navigates.
                            openAreaSection(position);
                        }else if(menuItem.getOrder() == 2){
                            readUnreadNotification(row_id,position,"1");
                        }else if(menuItem.getOrder() == 3){
                            readUnreadNotification(row_id,position,"0");
                        }else if(menuItem.getOrder() == 4){

                            new MaterialAlertDialogBuilder(NotificationCenter.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(NotificationCenter.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The item leaves the adapter before the database row
                                            // is deleted. If the delete fails, the row comes back
                                            // on the next reload.
                                            notificationAdapter.removeItem(position);
                                            if (notificationAdapter.getItemCount() == 0) {
                                                no_data.setVisibility(View.VISIBLE);
                                            }
                                            LocalNotificationDB db = new LocalNotificationDB(NotificationCenter.this);
                                            db.deleteNotification(row_id);
                                            Toast.makeText(NotificationCenter.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(NotificationCenter.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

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
     * Navigation depends on the area string, compared case-insensitively. An unknown area does
     * nothing, and a null area throws.
     */
    private void openAreaSection(int position) {
        final String time_stamp = notificationAdapter.getItem(position).getTime_stamp();
        final String area = notificationAdapter.getItem(position).getArea();
        final String vehicle_number = notificationAdapter.getItem(position).getVehicle_number();
        final String report_number = notificationAdapter.getItem(position).getReport_number();
        final String wo_number = notificationAdapter.getItem(position).getWo_number();
        // If the work order is not stored locally, a sync by its number is requested and the user
        // is told it is unavailable. The user has to tap the notification again after the sync.
        if(area.equalsIgnoreCase("workorder_assignment")){

            List<HVI_Workorder> wo_lst = new WorkOrderDB(this).getWorkorderListByNumber(wo_number);
            if(wo_lst.size()>0) {
                String wo_row_id = wo_lst.get(0).getmId();
                Intent in = new Intent(this, WorkOrderView.class);
                in.putExtra("update", "update");
                in.putExtra("wo_row_id", wo_row_id);
                NotificationCenter.this.startActivityForResult(in, 209);
            }else {
                new WorkOrderDB(this).workorderSyncByWO_Number(wo_number);
                alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
            }

        }else if(area.equalsIgnoreCase("workorder_status")){
            List<HVI_Workorder> wo_lst = new WorkOrderDB(this).getWorkorderListByNumber(wo_number);
            if(wo_lst.size()>0) {
                String wo_row_id = wo_lst.get(0).getmId();
                Intent in = new Intent(this, WorkOrderView.class);
                in.putExtra("update", "update");
                in.putExtra("wo_row_id", wo_row_id);
                NotificationCenter.this.startActivityForResult(in, 209);
            }else {
                new WorkOrderDB(this).workorderSyncByWO_Number(wo_number);
                alertDialog(getString(R.string.alert),getString(R.string.workorder_not_available));
            }
        }else if(area.equalsIgnoreCase("breakdown")){
            List<HVI_Dashboard> inspection_list = new InspectionDB(this).getInspectionByNumber(report_number);
            if(inspection_list.size() >0){
                String custom1 = inspection_list.get(0).getCustom1();
                // custom1 holds the report link. A value of 12 characters or fewer counts as
                // missing, which triggers a sync request and the "not available" alert.
                if((custom1 != null) && (custom1.length() > 12)){
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, Uri.parse(custom1));
                }else {
                    new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                }
            }else {
                new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
            }

        }else if(area.equalsIgnoreCase("inspection_fault")){
            List<HVI_Dashboard> inspection_list = new InspectionDB(this).getInspectionByNumber(report_number);
            if(inspection_list.size() >0){
                String custom1 = inspection_list.get(0).getCustom1();
                if((custom1 != null) && (custom1.length() > 12)){
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, Uri.parse(custom1));
                }else {
                    new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                }

            }else {
                new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
            }

        }else if(area.equalsIgnoreCase("corrective_action")){
            List<HVI_Dashboard> inspection_list = new InspectionDB(this).getInspectionByNumber(report_number);
            if(inspection_list.size() >0){
                String custom1 = inspection_list.get(0).getCustom1();
                if((custom1 != null) && (custom1.length() > 12)){
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this,R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(this, Uri.parse(custom1));
                }else {
                    new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                }

            }else {
                new InspectionDB(this).inspectionSyncByReportNumber(report_number);
                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
            }
        }else if(area.equalsIgnoreCase("incident_report")){
            Intent in = new Intent(this, AcidentalReport.class);
            startActivity(in);
        }
    }
    private void showReport(String path){

        // The builder is applied before detectFileUriExposure is set, so the policy that takes
        // effect has no detections enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        if (path != null) {
            // The authority string must match the FileProvider declared for this app. A null path
            // shows an alert instead of opening the file.
            Uri uri = FileProvider.getUriForFile(this, "com.sylanex.hvi.provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the external PDF viewer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
            startActivity(intent);
        }else {
            alertDialog(getString(R.string.alert),getString(R.string.pdfnotexist));
        }
    }
    private void alertDialog(String title, String msg){
        new MaterialAlertDialogBuilder(NotificationCenter.this)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(NotificationCenter.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(NotificationCenter.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void readAllNotification(){
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.information)
                .setMessage("Do you want to mark all notifications as read?")
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LocalNotificationDB db = new LocalNotificationDB(NotificationCenter.this);
                        db.updateReadStatusAll();
                        initListView(1);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
    private void deleteAllNotification(){
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.alert)
                .setMessage("Would you like to delete all notifications?")
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LocalNotificationDB db = new LocalNotificationDB(NotificationCenter.this);
                        db.deleteNotificationAll();
                        initListView(1);
                        Toast.makeText(NotificationCenter.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
    /**
     * read_status "0" marks the row unread, and any other value marks it read. The row is reloaded
     * from the database so the adapter shows its stored fields, and then the new status is forced
     * onto the model.
     */
    private void readUnreadNotification(String id, int position, String read_status){
        LocalNotificationDB db = new LocalNotificationDB(NotificationCenter.this);
        if(read_status.equals("0")){
            db.updateUnReadStatus(id);
        }else {
            db.updateReadStatus(id);
        }
        // This throws if no row has this id, for example when it was deleted in the meantime.
        NotificationModel item = db.getNotificationModelByID(id);
        item.setRead_status(read_status);
        notificationAdapter.updateItem(position,item);

    }
    private void sortDialog(){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        String[] sortingArray = NotificationCenter.this.getResources().getStringArray(R.array.sortingNotification);
        // The dialog positions 0 to 6 map to initListView indexes 1 to 7, so the order of
        // R.array.sortingNotification has to follow that mapping.
        ListAdapter adapter = new ArrayAdapter<>(this,android.R.layout.select_dialog_item,sortingArray);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if(position == 0){
                    initListView(1);
                }else if(position == 1){
                    initListView(2);
                }else if(position == 2){
                    initListView(3);
                }else if(position == 3){
                    initListView(4);
                }else if(position == 4) {
                    initListView(5);
                }else if(position == 5) {
                    initListView(6);
                }else if(position == 6) {
                    initListView(7);
                }

                // The icon turns blue after any choice, including "all", and nothing resets it on
                // this screen.
                imgSort.setImageDrawable(NotificationCenter.this.getResources().getDrawable(R.drawable.ic_sort_blue));
                dialog.dismiss();
            }
        });

        // The close button also hides the soft keyboard, because the search field may have kept
        // focus.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
