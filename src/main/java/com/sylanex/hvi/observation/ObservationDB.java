/*
 * Wraps an Azure Mobile Apps offline sync table of observations. The constructor gets a client
 * from AzureClient, binds the sync table and, if the client's sync context is not yet initialised,
 * sets up a SQLite local store with a conflict handler. Reads query that local store, filtered by
 * the user email stored in SharedValue and by archive "0". Writes change the local table, then
 * start observationSync, which pushes pending changes and pulls the user's rows on a background
 * thread. Failures are logged and swallowed: list reads return empty lists and writes simply stop.
 */
package com.sylanex.hvi.observation;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObservationDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Observation> syncTable;

    private Context context;
    SharedValue shared;
    /**
     * Read once in the constructor, so a later change to the stored email only takes effect in a
     * new instance.
     */
    private String master_email;


    public ObservationDB(Context context){
        this.context = context;

        shared = new SharedValue(context);
        master_email = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The table name must match the one given to defineTable in initLocalStore.
        syncTable = mClient.getSyncTable("HVI_Observation", HVI_Observation.class);
        initLocalStore();
    }


    /**
     * The column map names every serialized field of HVI_Observation with its type. It is built
     * before the initialised check, so when the context is already set up, the map goes unused and
     * nothing is redefined.
     */
    private void initLocalStore(){
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("log_number", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("category", ColumnDataType.String);
            tableDefinition.put("risk_level", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("detail", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("assigned_to", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("issue_image", ColumnDataType.String);
            tableDefinition.put("action_taken", ColumnDataType.String);
            tableDefinition.put("action_image", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;

            // Opens a SQLite database named "HVI_Observation" with the default cursor factory at
            // schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Observation", null, 1);
            localStore.defineTable("HVI_Observation", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until initialisation finishes, so constructing an ObservationDB waits
            // on it.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e){
            // Any failure is only logged, leaving the store uninitialised; later reads then fail
            // inside their own try blocks and return empty lists.
            Log.i("error", ""+e);
        }
    }


    /**
     * Returns at once. Each call creates its own single-thread executor; shutdown lets the queued
     * task finish and then ends that thread.
     */
    public void observationSync(){

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // Limits the pull to the 1000 newest rows by unix_time that belong to this
                    // user and are not archived.
                    ExecutableQuery<HVI_Observation> pullQuery = mClient.getTable(HVI_Observation.class).where().field("master_email")
                            .eq(master_email).and().field("archive").eq("0").top(1000).
                                    orderBy("unix_time", QueryOrder.Descending);
                    // Local inserts, updates and deletes are pushed to the server before the pull
                    // brings server rows into the local store.
                    mClient.getSyncContext().push().get();

                    syncTable.pull(pullQuery).get();

                } catch(Exception e){
                    Log.i("errorSync", ""+e);
                }
            }
        });
        executor.shutdown();
    }


    /**
     * Up to 500 rows with status "1", newest first, or an empty list on any error.
     */
    public List<HVI_Observation> getObservationList(){
        List<HVI_Observation> mDataChecklist = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("master_email").eq(master_email).and().field("status").eq("1").
                    and().field("archive").eq("0").top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Observation> result = syncTable.read(query).get();
            for (HVI_Observation items : result) {
                mDataChecklist.add(items);
            }
        } catch (Exception e) {
            Log.i("name3", ""+e);
        }
        return mDataChecklist;
    }


    /**
     * Runs exactly the same query as getObservationList.
     */
    public List<HVI_Observation> getObservationListApprover(){
        List<HVI_Observation> mDataChecklist = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("master_email").eq(master_email).and().field("status").eq("1").
                    and().field("archive").eq("0").top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Observation> result = syncTable.read(query).get();
            for (HVI_Observation items : result) {
                mDataChecklist.add(items);
            }
        } catch (Exception e) {
            Log.i("name3", ""+e);
        }
        return mDataChecklist;
    }


    /**
     * Up to 500 rows with status "4", newest first, or an empty list on any error.
     */
    public List<HVI_Observation> getObservationListCompleted(){
        List<HVI_Observation> mDataChecklist = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("master_email").eq(master_email).and().field("status").eq("4").
                    and().field("archive").eq("0").top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Observation> result = syncTable.read(query).get();
            for (HVI_Observation items : result) {
                mDataChecklist.add(items);
            }
        } catch (Exception e) {
            Log.i("name3", ""+e);
        }
        return mDataChecklist;
    }

    /**
     * Everything not in status "1" or "4", including "5" and "6", which the list fragment treats
     * specially.
     */
    public List<HVI_Observation> getObservationListInProgress(){
        List<HVI_Observation> mDataChecklist = new ArrayList<>();
        try {
            Query query =  QueryOperations.field("master_email").eq(master_email).and().field("status").ne("1")
                    .and().field("status").ne("4").and().field("archive").eq("0").top(500).
                            orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Observation> result = syncTable.read(query).get();
            for (HVI_Observation items : result) {
                mDataChecklist.add(items);
            }
        } catch (Exception e) {
            Log.i("name3", ""+e);
        }
        return mDataChecklist;
    }


    public HVI_Observation getObservationDataModel(String id) {
        try {
            Query fileQuery =  QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Observation> result = syncTable.read(fileQuery).get();
            // Throws when no row matches; the catch then returns a new object whose fields are all
            // null instead of null.
            return result.get(0);
        } catch (Exception exception) {
            Log.i("name3", ""+exception);
            return new HVI_Observation();
        }
    }


    /**
     * Blocks until the local update completes; the background sync starts only if that succeeds.
     */
    public void update(HVI_Observation observation){
        try {
            syncTable.update(observation).get();

            observationSync();
        } catch (Exception e) {
            Log.i("partsupdate", ""+e);
        }
    }


    public void insert(HVI_Observation item){
        String site = shared.getValue("location_id", "Default-001");
        // Covers a null return from getValue despite the default argument.
        if(site!=null){
            item.setLocation_id(site+"");
        } else{
            item.setLocation_id("Default-001");
        }

        // Creation metadata is stamped here and overwrites any values the caller set; archive "0"
        // makes the row visible to the list queries.
        item.setCreated_date(shared.getDateTime());
        item.setCreated_by(shared.getUserID());
        item.setUnix_time(shared.getTimeStamp());
        item.setArchive("0");

        try {
            syncTable.insert(item).get();
            observationSync();
        } catch (Exception e){
            Log.i("inser_error", ""+e);
        }
    }


    /**
     * Builds a stub that carries only the id and passes it to the sync table's delete, then syncs
     * in the background.
     */
    public void delete(String id){
        HVI_Observation item = new HVI_Observation();
        item.setmId(id);

        try {
            syncTable.delete(item).get();

            observationSync();
        } catch (Exception e){
            Log.i("error", ""+e);
        }
    }


    /**
     * Runs each pending operation during a push. When the server rejects it with a precondition
     * failure, it returns the server's copy of the item instead of failing. Any other error aborts
     * the push with a MobileServiceSyncHandlerException.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson syncError = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preconditionFailedException) {
                syncError = preconditionFailedException;
            } catch (Throwable throwable) {
                // The precondition failure may arrive wrapped; only its cause is checked, and
                // everything else is rethrown.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                syncError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if(syncError != null){
                JsonObject serverItem = syncError.getValue();
                // When the exception carries no server item, the item is fetched from the remote
                // table by its name and id.
                if (serverItem == null) {
                    try {
                        serverItem =
                                mClient.getTable(operation.getTableName())
                                        .lookUp(operation.getItemId())
                                        .get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                result = serverItem;
            }
            // on a conflict, return the server version as the preferred version
            return result;
        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult completionResult) {
        }
    }
}
