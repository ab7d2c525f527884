/*
 * Reads and writes DVIR inspection records through an Azure Mobile Apps sync table backed by a
 * local SQLite store. The constructor loads the user email and assigned vehicles from SharedValue,
 * gets the client, and initializes the local store if the client's sync context is not yet
 * initialized. After that, reads query only the local store. Writes go to the local store and then
 * start dvirSync, which pushes pending changes and pulls the user's unarchived records in the
 * background. Most read methods filter by master_email and then, unless the first assigned-vehicle
 * entry is "1", keep only reports whose vehicle_number is in that list. Errors are caught inside
 * each method and logged or returned as empty, zero or "0" results.
 */
package com.sylanex.hvi.dvir_inspection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DVIRDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<DVIR_Inspection> dvirTable;
    private String userEmail;
    private Context context;
    /**
     * Vehicle numbers the user may see, split from the caret-separated assign_vehicle value; a
     * first entry of "1", which is also the default, means no restriction. For example, "V1^V2"
     * gives [V1, V2] and only reports for those vehicles are returned.
     */
    String[] assign_vehicle;

    private String status;
    SharedValue shared;

    public DVIRDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        status = shared.getValue("status", "New");
        String assign_vehcle = shared.getValue("assign_vehicle", "1");
        assign_vehicle = assign_vehcle.split("\\^");

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The sync table reads and writes the local store, so initLocalStore must complete before
        // any read or write on it.
        this.dvirTable = mClient.getSyncTable("DVIR_Inspection", DVIR_Inspection.class);
        initLocalStore();
    }

    private void initLocalStore() {

        try {
            // Every column is stored as text except unix_time, which is an integer so that
            // ordering by it is numeric.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("report_number", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);
            tableDefinition.put("full_location", ColumnDataType.String);
            tableDefinition.put("inspection_date", ColumnDataType.String);
            tableDefinition.put("inspector", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_vin", ColumnDataType.String);
            tableDefinition.put("meter_reading", ColumnDataType.String);
            tableDefinition.put("vehicle_model", ColumnDataType.String);
            tableDefinition.put("operator_name", ColumnDataType.String);
            tableDefinition.put("trailer", ColumnDataType.String);
            tableDefinition.put("checklist_name", ColumnDataType.String);
            tableDefinition.put("pass", ColumnDataType.String);
            tableDefinition.put("fail", ColumnDataType.String);
            tableDefinition.put("na", ColumnDataType.String);
            tableDefinition.put("overall_condition", ColumnDataType.String);
            tableDefinition.put("safe_to_use", ColumnDataType.String);
            tableDefinition.put("maintenance_required", ColumnDataType.String);
            tableDefinition.put("vehicle_status", ColumnDataType.String);
            tableDefinition.put("maintenance_priority", ColumnDataType.String);
            tableDefinition.put("overall_remark", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("workorder", ColumnDataType.String);
            tableDefinition.put("dvir_type", ColumnDataType.String);
            tableDefinition.put("action_source", ColumnDataType.String);
            tableDefinition.put("corrective_date", ColumnDataType.String);
            tableDefinition.put("corrective_action", ColumnDataType.String);
            tableDefinition.put("corrective_vehicle_condition", ColumnDataType.String);
            tableDefinition.put("corrective_item", ColumnDataType.String);
            tableDefinition.put("corrective_item_status", ColumnDataType.String);
            tableDefinition.put("corrective_note", ColumnDataType.String);
            tableDefinition.put("mechanic_name", ColumnDataType.String);
            tableDefinition.put("pdf_local_path", ColumnDataType.String);
            tableDefinition.put("file_name", ColumnDataType.String);
            tableDefinition.put("pdf_url", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("fail_note", ColumnDataType.String);
            tableDefinition.put("form_id", ColumnDataType.String);
            tableDefinition.put("inspector_id", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            tableDefinition.put("deployed", ColumnDataType.String);
            tableDefinition.put("field1", ColumnDataType.String);
            tableDefinition.put("field2", ColumnDataType.String);
            tableDefinition.put("field3", ColumnDataType.String);
            tableDefinition.put("field4", ColumnDataType.String);
            tableDefinition.put("field5", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the client's sync context is already initialized, this returns without defining
            // the table or opening a store.
            if (syncContext.isInitialized())
                return;

            // Opens the SQLite database named DVIR_Inspection at schema version 1 with the default
            // cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "DVIR_Inspection", null, 1);
            localStore.defineTable("DVIR_Inspection", tableDefinition);

            SimpleSyncHandler handler = new SimpleSyncHandler();

            // get() blocks the calling thread until the store is ready; any failure here is only
            // logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error_dashboard", "" + e);
        }
    }

    public void dvirSync() {
        // Each call starts its own single-thread executor; shutdown lets the queued task run to
        // the end, and this method returns before any network work finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressLint("NewApi")
                    ExecutableQuery query = mClient.getTable(DVIR_Inspection.class).where().field("master_email").eq(userEmail).and().field("archive").eq("0").top(1000).orderBy("unix_time", QueryOrder.Descending);
                    // Pending local inserts, updates and deletes are pushed first. The pull then
                    // fetches up to 1000 of the user's unarchived records, newest unix_time first,
                    // into the local store.
                    mClient.getSyncContext().push().get();
                    dvirTable.pull(query).get();
                } catch (final Exception e) {
                    Log.i("avd_error", "" + e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    @SuppressLint("NewApi")
    public int getNotUploaded() {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            final Query query = QueryOperations.field("uploaded").eq("0").and().field("master_email").eq(userEmail).and().field("archive").eq("0");
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            // The vehicle check runs after the query, so the count covers only assigned vehicles
            // when a list is set.
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }

            return report_list.size();
        } catch (final Exception e) {
            // Any failure reports 0, so a caller cannot tell an error apart from no pending
            // uploads.
            return 0;
        }

    }

    @SuppressLint("NewApi")
    public List<DVIR_Inspection> getNotUploadedList() {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            // Capped at the 500 newest records before the vehicle filter, so fewer than 500 may
            // come back even when more match.
            final Query query = QueryOperations.field("uploaded").eq("0").and().field("master_email").eq(userEmail).and().field("archive").eq("0").top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }
        } catch (final Exception e) {
            Log.i("ex", "" + e);
        }

        return report_list;
    }

    @SuppressLint("NewApi")
    public List<DVIR_Inspection> getdvirList() {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            // Unlike the other list queries, this one has no archive condition, so archived
            // reports are included.
            final Query query = QueryOperations.field("master_email").eq(userEmail).top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }
        } catch (final Exception e) {
            Log.i("ex", "" + e);
        }

        return report_list;
    }

    @SuppressLint("NewApi")
    public List<DVIR_Inspection> getDVIRList() {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            // report_number is a text column, so ordering is lexical: "10" sorts before "9". No
            // top limit is applied.
            final Query query = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").orderBy("report_number", QueryOrder.Ascending);
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }
        } catch (final Exception e) {
            Log.i("ex", "" + e);
        }
        return report_list;
    }

    public List<DVIR_Inspection> getDashboardFilter(String value, String type) {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            Query query;
            // A type of "Status" filters by vehicle_status and any other type filters by
            // maintenance_priority; neither branch excludes archived records.
            if (type.equals("Status")) {
                query = QueryOperations.field("vehicle_status").eq(value).and().field("master_email").eq(userEmail);
            } else {
                query = QueryOperations.field("maintenance_priority").eq(value).and().field("master_email").eq(userEmail);
            }
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return report_list;
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    public List<DVIR_Inspection> getDashboardData(String id) {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        try {
            // Looks up by id without email or vehicle checks; the list is empty when the id is
            // missing or archived.
            final Query query = QueryOperations.field("id").eq(id).and().field("archive").eq("0");
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            report_list.addAll(temp_report_list);

        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }

        return report_list;
    }

    public DVIR_Inspection getUpload(String id) {
        DVIR_Inspection get_report_list = new DVIR_Inspection();
        try {
            final Query query = QueryOperations.field("id").eq(id).and().field("archive").eq("0");
            MobileServiceList<DVIR_Inspection> report_list = dvirTable.read(query).get();
            // When nothing matches, get(0) throws and is caught, so the caller receives a new
            // empty DVIR_Inspection rather than null.
            get_report_list = report_list.get(0);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        return get_report_list;
    }

    public void update(DVIR_Inspection post) {
        try {
            // The local update completes before dvirSync starts, so the background push includes
            // this change.
            dvirTable.update(post).get();
            dvirSync();
        } catch (Exception e) {
            Log.i("avd6", "" + e.getMessage());
        }
    }

    @SuppressLint("StaticFieldLeak")
    public String saveDashboard(DVIR_Inspection post) {
        // "0" is both the starting value and the failure result, so callers can treat "0" as not
        // saved.
        String updata_id = "0";
        // Each saved report gets the stored location_id, or "Default-001" when none is stored, and
        // the current timestamp from SharedValue, which the sync and list queries order by.
        String site_id = "" + shared.getValue("location_id", "Default-001");
        post.setLocation_id(site_id);
        post.setUnix_time(shared.getTimeStamp());
        try {
            // The inserted record comes back with the id assigned on insert, and that id is what
            // this method returns.
            DVIR_Inspection result = dvirTable.insert(post).get();
            dvirSync();
            updata_id = result.getmId();

        } catch (Exception e) {
            return "0";
        }
        return updata_id;
    }

    public void delete(String id) {
        // Only the id is set, since delete finds the record by id.
        DVIR_Inspection post = new DVIR_Inspection();
        post.setmId(id);
        try {
            dvirTable.delete(post).get();
            dvirSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Counts the same records as getDVIRList by loading every matching one; a failure is logged
     * and 0 is returned.
     */
    public int getDVIRReportCount() {
        List<DVIR_Inspection> report_list = new ArrayList<>();
        int size = 0;
        try {
            final Query query = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0");
            MobileServiceList<DVIR_Inspection> temp_report_list = dvirTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (DVIR_Inspection inspection : temp_report_list) {
                    if (Arrays.asList(assign_vehicle).contains(inspection.getVehicle_number()))
                        report_list.add(inspection);
                }
            } else {
                report_list.addAll(temp_report_list);
            }
            size = report_list.size();
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return size;
    }
}
