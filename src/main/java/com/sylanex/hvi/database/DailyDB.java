/*
 * Keeps the signed-in user's daily inspection reports in a local SQLite copy of the
 * HVI_DailyInspection table and syncs it with an Azure Mobile Apps backend. The constructor reads
 * the user email and the caret-separated list of assigned vehicles from SharedValue, builds the
 * client, binds the sync table and initializes the local store with a conflict-resolving handler.
 * The read methods query only the local store, and most of them also drop reports whose vehicle
 * number is not in the assigned list. insert, update and delete change the local table and then
 * call dailySync. dailySync pushes queued changes and pulls fresh rows on a background thread.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.daily_inspection.HVI_DailyInspection;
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

public class DailyDB {
    private MobileServiceSyncTable<HVI_DailyInspection> dailyTable;
    private MobileServiceClient mClient;
    private Context context;
    private String userEmail;
    /**
     * Kept after construction because insert reads location_id from it.
     */
    SharedValue shared;
    /**
     * Vehicle numbers the user may see, split from the assign_vehicle setting on "^": "V1^V2"
     * gives ["V1","V2"]. An empty stored string gives [""], whose first entry is not "1", so the
     * filter then keeps only rows with an empty vehicle number.
     */
    String[] assign_vehicle;

    public DailyDB(Context context) {
        this.context = context;
        shared = new SharedValue(this.context);
        userEmail = shared.getValue("userEmail", null);
        // "1" as first entry means no vehicle filter
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");
        AzureClient ac = new AzureClient(this.context);
        try {
            mClient = ac.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // mClient has to be set before this line and before initLocalStore, since both go through
        // it.
        dailyTable = mClient.getSyncTable("HVI_DailyInspection", HVI_DailyInspection.class);
        initLocalStore();
    }

    /**
     * Declares each column of the local table as a string, then creates the SQLite store and
     * initializes the sync context with it, blocking until done. Failures are only logged, and
     * later reads, writes and pulls then fail and log on their own.
     */
    private void initLocalStore() {
        try {

            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("report_number", ColumnDataType.String);
            tableDefinition.put("daily_day", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vin_number", ColumnDataType.String);
            tableDefinition.put("checklist1", ColumnDataType.String);
            tableDefinition.put("status1", ColumnDataType.String);
            tableDefinition.put("note1", ColumnDataType.String);
            tableDefinition.put("added1", ColumnDataType.String);
            tableDefinition.put("checklist2", ColumnDataType.String);
            tableDefinition.put("status2", ColumnDataType.String);
            tableDefinition.put("note2", ColumnDataType.String);
            tableDefinition.put("added2", ColumnDataType.String);
            tableDefinition.put("checklist3", ColumnDataType.String);
            tableDefinition.put("status3", ColumnDataType.String);
            tableDefinition.put("note3", ColumnDataType.String);
            tableDefinition.put("added3", ColumnDataType.String);
            tableDefinition.put("checklist4", ColumnDataType.String);
            tableDefinition.put("status4", ColumnDataType.String);
            tableDefinition.put("note4", ColumnDataType.String);
            tableDefinition.put("added4", ColumnDataType.String);
            tableDefinition.put("checklist5", ColumnDataType.String);
            tableDefinition.put("status5", ColumnDataType.String);
            tableDefinition.put("note5", ColumnDataType.String);
            tableDefinition.put("added5", ColumnDataType.String);
            tableDefinition.put("checklist6", ColumnDataType.String);
            tableDefinition.put("status6", ColumnDataType.String);
            tableDefinition.put("note6", ColumnDataType.String);
            tableDefinition.put("added6", ColumnDataType.String);
            tableDefinition.put("checklist7", ColumnDataType.String);
            tableDefinition.put("status7", ColumnDataType.String);
            tableDefinition.put("note7", ColumnDataType.String);
            tableDefinition.put("added7", ColumnDataType.String);
            tableDefinition.put("weeklycheck", ColumnDataType.String);
            tableDefinition.put("weeklystatus", ColumnDataType.String);
            tableDefinition.put("pressure", ColumnDataType.String);
            tableDefinition.put("monday", ColumnDataType.String);
            tableDefinition.put("tuesday", ColumnDataType.String);
            tableDefinition.put("wednesday", ColumnDataType.String);
            tableDefinition.put("thursday", ColumnDataType.String);
            tableDefinition.put("friday", ColumnDataType.String);
            tableDefinition.put("saturday", ColumnDataType.String);
            tableDefinition.put("sunday", ColumnDataType.String);
            tableDefinition.put("blob_name", ColumnDataType.String);
            tableDefinition.put("blob_path", ColumnDataType.String);
            tableDefinition.put("file_path", ColumnDataType.String);
            tableDefinition.put("submited", ColumnDataType.String);
            tableDefinition.put("supervisor", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("custom3", ColumnDataType.String);
            tableDefinition.put("custom4", ColumnDataType.String);
            tableDefinition.put("custom5", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the client's sync context is already initialized, no store is created here, so
            // this table definition takes effect only on the first initialization of that context.
            if (syncContext.isInitialized())
                return;
            // Opens the store file named HVI_DailyInspection at schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_DailyInspection", null, 2);
            localStore.defineTable("HVI_DailyInspection", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            syncContext.initialize(localStore, handler).get();
        } catch (final Exception e) {
            Log.i("error_dashboard", "" + e);
        }

    }

    /**
     * Runs push and then pull on a one-off worker thread and returns at once. Callers get no
     * signal when the sync ends, and errors are only logged there.
     */
    public void dailySync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Selects the user's rows whose archive is "0", at most 1000 of them, newest
                    // createdAt first.
                    ExecutableQuery<HVI_DailyInspection> query = mClient.getTable(HVI_DailyInspection.class).where()
                            .field("user_email").eq(userEmail).and()
                            .field("archive").eq("0").top(1000).orderBy("createdAt", QueryOrder.Descending);
                    // Pushing first sends queued local inserts, updates and deletes to the server
                    // before the pull refreshes the local table. If the push throws, the pull is
                    // skipped for this run.
                    mClient.getSyncContext().push().get();
                    dailyTable.pull(query).get();

                } catch (final Exception e) {
                    Log.i("errorDailyDb", "" + e);
                }
            }
        });
        // shutdown lets the queued task finish and then lets the thread exit; it does not wait.
        executor.shutdown();
    }

    private void syncAfterDelay() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            dailyTable.pull(pullQuery).get();

                        } catch (final Exception e) {
                            Log.i("errorDaily", "" + e);
                        }
                    }
                });
            }
        };
        handler.postDelayed(runnable, 300000);
    }

    /**
     * Returns the user's reports whose submited value is not "1", in ascending report_number
     * order. Because report_number is a string column, the order is textual: "10" comes before
     * "9".
     */
    public List<HVI_DailyInspection> getdailyRunningReport() {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).and()
                    .field("submited").ne("1").orderBy("report_number", QueryOrder.Ascending);
            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            // A first entry of "1" turns the vehicle filter off. Otherwise only reports whose
            // vehicle number appears in assign_vehicle are kept: with ["V1","V2"], a V3 report is
            // dropped.
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_DailyInspection model : dailyList) {
                    List<String> list = Arrays.asList(assign_vehicle);
                    if (list.contains(model.getVehicle_number())) {
                        mDataList.add(model);
                    }
                }
            } else {
                mDataList.addAll(dailyList);
            }

        } catch (final Exception error) {
            Log.i("ex", "" + error);
        }
        return mDataList;
    }

    /**
     * Same as getdailyRunningReport, but it keeps only reports whose submited value is exactly
     * "1", with the same vehicle filter applied.
     */
    public List<HVI_DailyInspection> getDailySubmittedReport() {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).and()
                    .field("submited").eq("1").orderBy("report_number", QueryOrder.Ascending);


            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for (HVI_DailyInspection model : dailyList) {
                    List<String> list = Arrays.asList(assign_vehicle);
                    if (list.contains(model.getVehicle_number())) {
                        mDataList.add(model);
                    }

                }
            } else {
                mDataList.addAll(dailyList);
            }
        } catch (final Exception error) {
            Log.i("ex", "" + error);
        }
        return mDataList;
    }

    /**
     * Submitted reports for one given vehicle number. The vehicle is matched in the query itself,
     * so assign_vehicle is not consulted here.
     */
    public List<HVI_DailyInspection> getDailySubmittedReportVehicle(String vehicle) {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).and()
                    .field("submited").eq("1").and()
                    .field("vehicle_number").eq(vehicle)
                    .orderBy("report_number", QueryOrder.Ascending);

            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            mDataList.addAll(dailyList);
        } catch (final Exception error) {
            Log.i("ex", "" + error);
        }
        return mDataList;
    }

    /**
     * Reports whose uploaded value is exactly "0", ordered by report_number, with the
     * assigned-vehicle filter applied. Rows with any other uploaded value, or none, are left out.
     */
    public List<HVI_DailyInspection> getNotUploadedList() {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("uploaded").eq("0").and().field("user_email").eq(userEmail).orderBy("report_number", QueryOrder.Ascending);

            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_DailyInspection model : dailyList) {
                    List<String> list = Arrays.asList(assign_vehicle);
                    if (list.contains(model.getVehicle_number())) {
                        mDataList.add(model);
                    }
                }
            } else {
                mDataList.addAll(dailyList);
            }
        } catch (final Exception error) {
            Log.i("ex", "" + error);
        }
        return mDataList;
    }

    /**
     * Counts the same rows as getNotUploadedList. A failed read returns 0, which callers cannot
     * tell apart from having nothing to upload.
     */
    public int getNotUploaded() {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("uploaded").eq("0").and().field("user_email").eq(userEmail);
            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_DailyInspection model : dailyList) {
                    List<String> list = Arrays.asList(assign_vehicle);
                    if (list.contains(model.getVehicle_number())) {
                        mDataList.add(model);
                    }
                }
            } else {
                mDataList.addAll(dailyList);
            }
            return mDataList.size();
        } catch (final Exception e) {
        }
        return 0;
    }

    /**
     * Looks up by id in the local store only. The result is an empty list when no row has that id
     * or when the read fails.
     */
    public List<HVI_DailyInspection> getDailyDataByID(String id) {
        List<HVI_DailyInspection> mDataList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(id);
            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            mDataList.addAll(dailyList);
        } catch (final Exception error) {
            Log.i("name3", "" + error);
        }
        return mDataList;
    }

    /**
     * Returns the last row the loop sees for this id, normally the only one. When nothing matches
     * or the read fails, it returns a freshly constructed model instead of null.
     */
    public HVI_DailyInspection getDailyDataByIDModel(String id) {
        HVI_DailyInspection model = new HVI_DailyInspection();
        try {
            Query query = QueryOperations.field("id").eq(id);
            List<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            for (HVI_DailyInspection model2 : dailyList) {
                model = model2;
            }

        } catch (final Exception error) {
            Log.i("name3", "" + error);
        }
        return model;
    }

    /**
     * Writes the change to the local table, which queues it for push, and then starts a background
     * sync. If the local update throws, the error is logged and no sync is started.
     */
    public void update(HVI_DailyInspection model) {
        try {
            dailyTable.update(model).get();
            dailySync();
        } catch (final Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Stamps the model with the stored location_id and archive "0" before writing it locally. The
     * archive value matters because dailySync pulls only rows whose archive is "0".
     */
    public String insert(HVI_DailyInspection model) {
        model.setLocation_id(shared.getValue("location_id", "Default-001") + "");
        model.setArchive("0");
        try {
            HVI_DailyInspection hviDaily = dailyTable.insert(model).get();
            dailySync();
            // Returns the id of the stored row; "0" means the insert failed, and in that case no
            // sync is started.
            return hviDaily.getmId();
        } catch (final Exception e) {

        }
        return "0";
    }

    /**
     * Deletion needs only the id, so a bare model carrying just that id is enough to queue the
     * delete before the sync starts.
     */
    public void delete(String id) {
        HVI_DailyInspection model = new HVI_DailyInspection();
        model.setmId(id);
        try {
            dailyTable.delete(model).get();
            dailySync();
        } catch (final Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Counts every local row for the user, submitted or not, archived or not, with no vehicle
     * filter.
     */
    public int getReportCount() {
        int count = 0;
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail);

            MobileServiceList<HVI_DailyInspection> dailyList = dailyTable.read(query).get();
            // Uses the number of rows read from the local store.
            count = dailyList.size();

        } catch (final Exception error) {
            Log.i("name3", "" + error);
        }
        return count;
    }

    /**
     * Called by the sync context for each queued operation during a push; on a version conflict it
     * keeps the server's version of the item.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serviceException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson exceptionJson) {
                serviceException = exceptionJson;
            } catch (Throwable throwable) {
                // A precondition failure cause is treated as a conflict; any other failure is
                // reported to the SDK as an error.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serviceException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            // On a conflict, keep the server's version of the item
            if (serviceException != null) {
                // Prefers the server copy carried by the exception; when there is none, the item
                // is fetched from the server by table and id, and a failed fetch ends the push
                // with that error.
                result = serviceException.getValue();

                if (result == null)
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }

            }

            return result;
        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult arg0) {

        }

    }
}
