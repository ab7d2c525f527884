/*
 * Keeps purchase-order request records in an offline-sync table: a local SQLite copy is read and
 * written first, and changes are then pushed to and pulled from the remote service. The
 * constructor reads the signed-in email from shared preferences, obtains the client, binds the
 * sync table and sets up the client's sync context with a local store and a conflict handler
 * unless that context is already set up. Inserts, updates and deletes wait for the local write,
 * then start a background push followed by a pull limited to rows owned by that email. The read
 * methods query only the local table, so remote changes appear only after a sync has finished.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.po.HVI_PO_Request;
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

public class DemandDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_PO_Request> demandTable;

    SharedValue shared;
    private String master_email;

    public DemandDB(Context context) {
        this.context=context;

        shared=new SharedValue(context);
        // The email is read once here, so a later change of the stored user is not seen by this
        // instance; every pull and read below filters on it.
        master_email=shared.getValue("userEmail",null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient =azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // This name must match the table defined in the local store below, because the sync table
        // reads and writes that local table.
        demandTable = mClient.getSyncTable("HVI_PO_Request",HVI_PO_Request.class);

        initLocalStore();
    }

    /**
     * Every column is declared as a string, so sorting on any of them, such as created_date, is
     * lexical rather than numeric or by date.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("item_number",ColumnDataType.String);
            tableDefinition.put("item_name",ColumnDataType.String);
            tableDefinition.put("item_qty",ColumnDataType.String);
            tableDefinition.put("item_unit",ColumnDataType.String);
            tableDefinition.put("priority",ColumnDataType.String);
            tableDefinition.put("link_workorder",ColumnDataType.String);
            tableDefinition.put("link_vehicle",ColumnDataType.String);
            tableDefinition.put("po_number",ColumnDataType.String);
            tableDefinition.put("description",ColumnDataType.String);
            tableDefinition.put("status",ColumnDataType.String);
            tableDefinition.put("created_date",ColumnDataType.String);
            tableDefinition.put("created_by",ColumnDataType.String);
            tableDefinition.put("location_id",ColumnDataType.String);
            tableDefinition.put("part_number",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the client's context was set up earlier, this returns before any store is
            // built, so the definition above is not registered by this call.
            if (syncContext.isInitialized())
                return;

            // The store's database is named after the table and opened at version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_PO_Request", null, 2);

            localStore.defineTable("HVI_PO_Request", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until setup finishes, so the constructor returns only with a ready
            // context or a logged failure.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // Failures are only logged at info level and not rethrown, so construction still
            // completes.
            Log.i("error",""+e);
        }
    }

    /**
     * Runs one push-then-pull on a new single-thread executor and returns at once, so callers
     * learn neither when it ends nor whether it failed. Pushing first sends queued local inserts,
     * updates and deletes before server rows are pulled in.
     */
    public void demandSync(){
        ExecutorService _executor = Executors.newSingleThreadExecutor();

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most 1000 rows whose master_email equals the stored email,
                    // newest server createdAt first, so only this user's requests reach the local
                    // table.
                    ExecutableQuery<HVI_PO_Request> pullQuery = mClient.getTable(HVI_PO_Request.class).where().field("master_email").eq(master_email)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();
                    demandTable.pull(pullQuery).get();
                } catch (final Exception e) {
                    Log.i("errorSync-demand",""+e);
                }
            }

    });
        // shutdown lets the queued task finish and then ends the thread, so each call creates and
        // disposes of its own executor.
        _executor.shutdown();

    }

    // On a precondition failure the server's copy of the item wins.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Sends each queued operation to the server. A precondition failure, whether thrown
         * directly or carried as the cause of another throwable, is turned into the server's JSON,
         * which becomes the operation's result. Any other failure is wrapped in
         * MobileServiceSyncHandlerException and reported to the push.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;
            try {
                result = operation.accept(processor);
            } catch(MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedExceptionJson = ex;
            } catch(Throwable throwable) {
                // Any other failure whose cause is not a precondition failure is rethrown.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson)throwable.getCause();
            }
            if(preconditionFailedExceptionJson != null) {
                // The server item carried in the exception is used first. When it carries none,
                // the current server row is fetched by table name and id, and a failed lookup also
                // ends as a handler exception.
                result = preconditionFailedExceptionJson.getValue();
                if(result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }

            // With no conflict this is whatever the operation itself returned.
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {}
    }

    /**
     * Reads the local table only, newest created_date first. Any failure yields an empty list
     * rather than an exception, so an empty result can mean either no rows or a failed read.
     */
    public List<HVI_PO_Request> getDemandList(){
        List<HVI_PO_Request> demand_master = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("master_email").eq(master_email)
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<HVI_PO_Request> results = demandTable.read(pullQuery).get();
            demand_master.addAll(results);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * Wraps the match in a list, so an unknown id gives an empty list rather than null.
     */
    public List<HVI_PO_Request> getDemandByID(String id){
        List<HVI_PO_Request> demand_master = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_PO_Request> results = demandTable.read(pullQuery).get();

            demand_master.addAll(results);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * When no row matches, results.get(0) throws and the catch leaves the fresh model built above,
     * so callers get a non-null object with unset fields.
     */
    public HVI_PO_Request getDemandModelByID(String id){
        HVI_PO_Request demand_master = new HVI_PO_Request();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_PO_Request> results = demandTable.read(pullQuery).get();

            demand_master = results.get(0);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * Waits for the local write and queued change, then demandSync pushes it and pulls fresh rows
     * in the background. If the local write throws, no sync is started.
     */
    public void update(HVI_PO_Request demand_model){
        try {

            demandTable.update(demand_model).get();
            demandSync();
        }catch (Exception e){
            Log.i("demand_update",""+e);
        }
    }

    public void insert(HVI_PO_Request model){

        // Uses Default-001 when no location is stored. The else branch gives the same value if the
        // lookup yields null.
        String location_id=shared.getValue("location_id","Default-001");
        if (location_id!=null) model.setLocation_id(""+location_id); else model.setLocation_id("Default-001");

        try{

            demandTable.insert(model).get();
            demandSync();

        }catch (Exception e){
            Log.i("inser_error",""+e);
        }

    }

    /**
     * Only the id identifies the row, so a blank model carrying just that id is passed. The local
     * delete is queued and then sent by the sync that follows.
     */
    public void delete(String id){

        HVI_PO_Request demand_model=new HVI_PO_Request();
        demand_model.setmId(id);
        try{

            demandTable.delete(demand_model).get();
            demandSync();

        }catch (Exception e){

            Log.i("error",""+e);
        }
    }
}
