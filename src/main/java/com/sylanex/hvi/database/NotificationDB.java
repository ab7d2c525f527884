/*
 * Keeps a local SQLite copy of the signed-in account's notification settings, synced with the
 * Azure Mobile Apps backend, and answers which team rows should be alerted about a given vehicle.
 * The constructor reads the account email from SharedValue, gets the client and sync table, and
 * then initializes the local store with a handler that answers push conflicts with the server's
 * copy. notificationSync pulls this account's rows from the server on a background thread. Each
 * getter reads only the local table, keeps rows whose chosen flag column equals "1", and then
 * keeps those whose team's assigned-vehicle list covers the given vehicle.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.model.HVI_Notification;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every instance captures the account email once, in its constructor; a stored email that changes
 * later is seen only by instances created afterwards.
 */
public class NotificationDB {

    //MobileServiceClient reference
    private MobileServiceClient mClient;

    //Mobile Service Table used to access data
    private MobileServiceSyncTable<HVI_Notification> notificationTable;

    //Context
    private Context context;
    /**
     * Every pull and local read in this class filters master_email on this value.
     */
    private String masterEmail;

    SharedValue shared;


    //Resolves push conflicts by taking the server's version of the item
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * The sync context calls this for each queued local operation during a push; the JSON
         * returned here is taken as that operation's result, so on a conflict the server's row is
         * handed back in place of the local change.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                // Sends the queued insert, update or delete to the server through the processor.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preConditionException = ex;
            } catch (Throwable t) {
                // Any other failure is only treated as a conflict if its cause is a precondition
                // failure; otherwise it is rethrown as a sync handler exception.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preConditionException = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }
            // A precondition failure means the server copy changed since the local one was read;
            // the exception's value carries the server's item when the server sent one.
            if (preConditionException != null) {
                result = preConditionException.getValue();
                // if value from server is null, look the item up on the server
                if (result == null) {
                    try {
                        // Blocking lookup by table name and item id; a failure here is wrapped so
                        // that the push reports it.
                        result = mClient
                                .getTable(operation.getTableName())
                                .lookUp(operation.getItemId())
                                .get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        /**
         * No work is done once a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

    /**
     * Order matters: the email and client are set before the sync table is taken, and
     * initLocalStore, which reads mClient, runs last.
     */
    public NotificationDB(Context ctx) {
        this.context = ctx;

        shared = new SharedValue(ctx);

        // Stored under the key "userEmail", with null as the default passed to SharedValue.
        masterEmail = shared.getValue("userEmail", null);


        AzureClient cloud = new AzureClient(this.context);
        try {
            mClient = cloud.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //Get HVI_Notification table Implementation
        notificationTable = mClient.getSyncTable("HVI_Notification", HVI_Notification.class);

        initLocalStore();
    }

    /**
     * Declares all 15 local columns as strings, so flags such as "1" are stored and compared as
     * text, and then creates and initializes the SQLite store.
     */
    private void initLocalStore() {
        try {

            Map<String, ColumnDataType> tableDef = new HashMap<String, ColumnDataType>();
            tableDef.put("id", ColumnDataType.String);
            tableDef.put("master_email", ColumnDataType.String);
            tableDef.put("team_id", ColumnDataType.String);
            tableDef.put("team_name", ColumnDataType.String);
            tableDef.put("notification_email", ColumnDataType.String);
            tableDef.put("inspection_fault_email", ColumnDataType.String);
            tableDef.put("inspection_fault_app", ColumnDataType.String);
            tableDef.put("wo_status_email", ColumnDataType.String);
            tableDef.put("wo_status_app", ColumnDataType.String);

            tableDef.put("incident_email", ColumnDataType.String);
            tableDef.put("incident_app", ColumnDataType.String);
            tableDef.put("fuel_email", ColumnDataType.String);
            tableDef.put("fuel_app", ColumnDataType.String);
            tableDef.put("active_status", ColumnDataType.String);

            tableDef.put("notification_area", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the client's sync context is already initialized, the method returns before any
            // store is created or this table is defined, and the existing context's store is used
            // as it is.
            if (syncContext.isInitialized())
                return;

            // Create Local Store
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Notification", null, 1);

            // Mobile Service SQLite local store to define data table
            localStore.defineTable("HVI_Notification", tableDef);

            // Initialize Mobile Service Sync Context
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (Exception e) {
            // Any failure is only logged, and construction still completes.
            Log.i("error", "" + e);
        }
    }


    /**
     * Runs a single pull on a new single-thread executor and returns at once; the caller gets no
     * signal when the pull ends, so a getter called right afterwards may still see the old local
     * rows.
     */
    public void notificationSync() {
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Server query: this account's rows, at most 1000, newest createdAt first.
                    ExecutableQuery query = mClient.getTable(HVI_Notification.class)
                            .where()
                            .field("master_email").eq(masterEmail)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);
                    // The pull writes the matching server rows into the local table; .get() blocks
                    // only the worker thread.
                    notificationTable.pull(query).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown lets the queued pull run to its end and then frees the thread; it does not wait
        // for the pull.
        mExecutorService.shutdown();
    }


    //Get Notification List using Master Email
    public List<HVI_Notification> getInspectionNotificationEmail(String vehicleID){

        // The list stays empty if the read fails; if a later row throws, the rows added before it
        // are still returned.
        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // This is a local query against the SQLite copy, and because flags are text, only the
            // exact string "1" matches.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("inspection_fault_email").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            for(HVI_Notification getNoti : list){

                String email = getNoti.getNotification_email();
                String teamID = getNoti.getTeam_id();

                // A TeamDB is created for each row to look up the team whose id is stored on that
                // notification row.
                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);


                if(team_model.getAssign_vehicle() != null) {
                    // Rows with a null or empty notification_email are left out, because this list
                    // feeds email alerts.
                    if(email != null && !email.isEmpty()) {

                        // The caret is escaped because split takes a regular expression; for
                        // example, "V3^V7" gives ["V3", "V7"].
                        String[] ltList = team_model.getAssign_vehicle().split("\\^");

                        // A first entry of "1" matches every vehicle. Examples: "1^V9" matches any
                        // vehicleID; "V3^V7" matches "V7" but not "V8"; an empty string splits to
                        // [""], which matches only an empty vehicleID.
                        if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                            noti.add(getNoti);
                        }
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }


    //Get Notification List using Master Email
    public List<HVI_Notification> getInspectionNotificationApp(String vehicleID){

        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // Same as the inspection email list but keyed on inspection_fault_app, and no
            // notification email is required.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("inspection_fault_app").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            for(HVI_Notification getNoti : list){

                String teamID = getNoti.getTeam_id();

                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);

                // Same vehicle rule as the email variant: the vehicle id is listed, or the list
                // starts with "1".
                if(team_model.getAssign_vehicle() != null) {

                    String[] ltList = team_model.getAssign_vehicle().split("\\^");


                    if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                        noti.add(getNoti);
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }


    //Get Notification List using Master Email
    public List<HVI_Notification> getWoNotificationEmail(String vehicleID){

        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // Work-order status email recipients: wo_status_email is "1" and, below,
            // notification_email is non-empty.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("wo_status_email").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            for(HVI_Notification getNoti : list){

                String email = getNoti.getNotification_email();
                String teamID = getNoti.getTeam_id();

                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);

                // A team with no assigned-vehicle string gets no alert for any vehicle.
                if(team_model.getAssign_vehicle() != null) {
                    if(email != null && !email.isEmpty()) {

                        String[] ltList = team_model.getAssign_vehicle().split("\\^");

                        if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                            noti.add(getNoti);
                        }
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }


    //Get Notification List using Master Email
    public List<HVI_Notification> getWoNotificationApp(String vehicleID){

        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // Only wo_status_app "1" and the vehicle check decide inclusion.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("wo_status_app").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            // Rows without an address are kept, since this list is for in-app notices.
            for(HVI_Notification getNoti : list){

                String email = getNoti.getNotification_email();
                String teamID = getNoti.getTeam_id();

                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);

                if(team_model.getAssign_vehicle() != null) {

                    String[] ltList = team_model.getAssign_vehicle().split("\\^");

                    if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                        noti.add(getNoti);
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }



    //Get Notification List using Master Email
    public List<HVI_Notification> getIncidentNotificationEmail(String vehicleID){

        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // incident_email "1", with the same non-empty email and vehicle checks as the
            // inspection email list.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("incident_email").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            for(HVI_Notification getNoti : list){

                String email = getNoti.getNotification_email();
                String teamID = getNoti.getTeam_id();

                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);

                if(team_model.getAssign_vehicle() != null) {
                    if(email != null && !email.isEmpty()) {

                        String[] ltList = team_model.getAssign_vehicle().split("\\^");

                        if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                            noti.add(getNoti);
                        }
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }


    //Get Notification List using Master Email
    public List<HVI_Notification> getIncidentNotificationApp(String vehicleID){

        List<HVI_Notification> noti = new ArrayList<>();
        try {
            // incident_app "1"; only the vehicle check follows.
            Query query = QueryOperations.field("master_email").eq(masterEmail)
                    .and()
                    .field("incident_app").eq("1");
            MobileServiceList<HVI_Notification> list = notificationTable.read(query).get();

            for(HVI_Notification getNoti : list){

                // As in getWoNotificationApp, rows without a notification email are kept.
                String email = getNoti.getNotification_email();
                String teamID = getNoti.getTeam_id();

                TeamDB team = new TeamDB(context);
                HVI_AccessControl team_model = team.getTeamModelByUserID(teamID);

                if(team_model.getAssign_vehicle() != null) {

                    String[] ltList = team_model.getAssign_vehicle().split("\\^");

                    if (Arrays.asList(ltList).contains(vehicleID) || ltList[0].equals("1")) {
                        noti.add(getNoti);
                    }
                }
            }

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return noti;
    }

}
