/*
 * Keeps a local SQLite copy of the signed-in user's parts inventory, synced with the Azure Mobile
 * Apps backend, and offers local reads and writes on it. The constructor reads the user email,
 * gets the client and the HVI_Parts sync table, and initializes the local store with a handler
 * that answers push conflicts with the server's copy. Each write changes the local table first and
 * then calls partsSync, which on a background thread pushes all pending local changes and then
 * pulls the user's non-archived parts back. Reads never go to the network; they see only what the
 * local table currently holds.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.parts.HVI_Parts;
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

public class PartsDB {

    //MobileServiceClient reference
    private MobileServiceClient mClient;

    //Mobile Service Table used to access data
    private MobileServiceSyncTable<HVI_Parts> partsTable;

    private Context context;
    /**
     * Read once in the constructor; it scopes the pulls and most local reads, but getParts and
     * getPartsByID match on id alone.
     */
    private String partsEmail;

    SharedValue shared;

    //Resolves push conflicts by taking the server's version of the item
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Runs each queued operation against the server during a push; a precondition failure is
         * answered with the server's item, which is fetched by id when the failure carries none.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preConditionException = ex;
            } catch (Throwable t) {
                // Only conflict causes are handled; any other failure is raised as a sync error.
                if (!(t.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(t);
                }
                preConditionException = (MobileServicePreconditionFailedExceptionJson) t.getCause();
            }
            if (preConditionException != null) {
                result = preConditionException.getValue();
                // if value from server is null, look the item up on the server
                if (result == null) {
                    try {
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

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

    /**
     * The email and client are set before the sync table is taken, and initLocalStore, which uses
     * mClient, runs last.
     */
    public PartsDB(Context ctx) {
        this.context = ctx;

        shared = new SharedValue(ctx);

        partsEmail = shared.getValue("userEmail", null);


        AzureClient cloud = new AzureClient(this.context);
        try {
            mClient = cloud.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //Get HVI_Parts table Implementation
        partsTable = mClient.getSyncTable("HVI_Parts", HVI_Parts.class);

        initLocalStore();
    }

    /**
     * Declares the 18 local columns, all as strings, so the queries below compare quantity and
     * archive as text.
     */
    private void initLocalStore() {
        try {

            Map<String, ColumnDataType> tableDef = new HashMap<String, ColumnDataType>();
            tableDef.put("id", ColumnDataType.String);
            tableDef.put("user_email", ColumnDataType.String);
            tableDef.put("item_number", ColumnDataType.String);
            tableDef.put("item_name", ColumnDataType.String);
            tableDef.put("item_desc", ColumnDataType.String);
            tableDef.put("quantity", ColumnDataType.String);
            tableDef.put("unit", ColumnDataType.String);
            tableDef.put("amount", ColumnDataType.String);
            tableDef.put("type", ColumnDataType.String);
            tableDef.put("supplier", ColumnDataType.String);
            tableDef.put("created_date", ColumnDataType.String);
            tableDef.put("location", ColumnDataType.String);

            tableDef.put("location_id", ColumnDataType.String);

            tableDef.put("part_number", ColumnDataType.String);
            tableDef.put("manufacturer", ColumnDataType.String);
            tableDef.put("category", ColumnDataType.String);
            tableDef.put("archive", ColumnDataType.String);

            tableDef.put("location_name", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Returns before this table is defined if the client's sync context is already
            // initialized.
            if (syncContext.isInitialized())
                return;

            // Create Local Store
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Parts", null, 4);

            // Mobile Service SQLite local store to define data table
            localStore.defineTable("HVI_Parts", tableDef);

            // Initialize Mobile Service Sync Context
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Returns before the push or pull runs, so their results reach the local table some time
     * later.
     */
    public void partsSync() {

        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only this user's non-archived rows (archive "0"), at most 1000, newest
                    // createdAt first.
                    ExecutableQuery query = mClient.getTable(HVI_Parts.class)
                            .where()
                            .field("user_email").eq(partsEmail)
                            .and()
                            .field("archive").eq("0")
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    // Pushing first sends the queued local inserts, updates and deletes to the
                    // server, with any conflicts going through ConflictResolvingSyncHandler,
                    // before server rows are pulled into the same table.
                    mClient.getSyncContext().push().get();

                    partsTable.pull(query).get();
                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown lets the queued task finish and then frees the thread; it does not wait.
        mExecutorService.shutdown();
    }

    /**
     * Schedules one push and pull for 5 * 60000 ms = 300000 ms, which is five minutes, later. The
     * no-argument Handler binds to the calling thread's Looper, so the caller must be on a thread
     * that has one; the delayed code starts its own worker so the network calls stay off that
     * thread.
     */
    private void syncAfterDelay(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike partsSync, this pull has no archive filter and no row limit.
                            Query query = QueryOperations.field("user_email").eq(partsEmail);

                            mClient.getSyncContext().push().get();

                            partsTable.pull(query).get();
                        } catch (Exception exception) {
                            Log.i("errorPartsDB", "" + exception);
                        }
                    }
                });

            }
        }, 5*60000);
    }

    //Parts Fetching
    //Get PartsList using user email
    public List<HVI_Parts> getPartsList(){

        List<HVI_Parts> parts = new ArrayList<>();
        try {

            // created_date is a string column, so the order comes from text comparison of the
            // stored values.
            Query query = QueryOperations.field("user_email").eq(partsEmail)
                    .orderBy("created_date", QueryOrder.Descending);
            parts.addAll(partsTable.read(query).get());
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }

    //Get Parts using Parts ID
    public List<HVI_Parts> getParts(String partsID){

        List<HVI_Parts> parts = new ArrayList<>();
        try {

            // Matches on id alone, with no email filter, so it normally yields zero or one row.
            Query query = QueryOperations.field("id").eq(partsID);
            parts.addAll(partsTable.read(query).get());
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }


    //Get Parts using Parts ID
    public HVI_Parts getPartsByID(String partsID){

        // If no row has this id, list.get(0) throws, the exception is logged, and the caller gets
        // this blank HVI_Parts rather than null.
        HVI_Parts parts = new HVI_Parts();
        try {

            Query query = QueryOperations.field("id").eq(partsID);
            MobileServiceList<HVI_Parts> list = partsTable.read(query).get();
            parts = list.get(0);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }


    //Get List of Parts using Parts Number
    public List<HVI_Parts> getPartsListByNumber(String partsNumber){

        List<HVI_Parts> parts = new ArrayList<>();
        try {

            Query query = QueryOperations.field("user_email").eq(partsEmail)
                    .and()
                    .field("item_number").eq(partsNumber);
            parts.addAll(partsTable.read(query).get());
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }


    //Get Parts using Parts Number
    public HVI_Parts getPartsByNumber(String partsNumber){

        HVI_Parts parts = new HVI_Parts();
        try {

            Query query = QueryOperations.field("user_email").eq(partsEmail)
                    .and()
                    .field("item_number").eq(partsNumber);
            // When several rows share the item number, the first one returned is used; no order is
            // requested.
            MobileServiceList<HVI_Parts> parts_List =  partsTable.read(query).get();
            parts = parts_List.get(0);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }



    //Get All Out of Stock Parts
    public List<HVI_Parts> getOutofStockPartsList(){

        List<HVI_Parts> parts = new ArrayList<>();
        try {
            // Since quantity is text, only the exact string "0" counts as out of stock; "0.0" or
            // "00" would not match.
            Query query = QueryOperations.field("user_email").eq(partsEmail)
                    .and()
                    .field("quantity").eq("0")
                    .orderBy("created_date", QueryOrder.Descending);
            parts.addAll(partsTable.read(query).get());

        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }

        return parts;
    }


    //update Parts
    public void update(HVI_Parts updatedParts){
        try {
            // Changes the local row and queues the update; partsSync runs only if this succeeds
            // and pushes the change in the background, so update returns before the server sees
            // it.
            partsTable.update(updatedParts).get();

            partsSync();

        } catch (Exception exception) {
            Log.i("partsupdate", "" + exception);
        }
    }

    //Create Parts
    public void insert(HVI_Parts parts) {

        //Get Stored Area
        String stored_area = shared.getValue("location_id", "Default-001");


        // The else branch runs only if SharedValue returns null even though "Default-001" is
        // passed as the default.
        if(stored_area != null) {
            // The location id and the location name both get the stored location id.
            parts.setLocation_id("" + stored_area);
            parts.setLocation_name("" + stored_area);
        }else{
            parts.setLocation_id("Default-001");
            parts.setLocation_name("Default-001");
        }

        // archive "0" lets the row match partsSync's archive filter on later pulls.
        parts.setArchive("0");

        try {

            partsTable.insert(parts).get();

            partsSync();

        } catch (Exception exception) {
            Log.i("inser_error", "" + exception);
        }
    }


    //Delete Parts on local
    public void delete(String partsId) {
        // Only the id is set, because the delete finds the row by id; every other field stays
        // empty.
        final HVI_Parts parts = new HVI_Parts();
        parts.setmId(partsId);

        try {
            partsTable.delete(parts).get();

            // Pushes the queued delete to the server in the background.
            partsSync();

        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }

    }

}
