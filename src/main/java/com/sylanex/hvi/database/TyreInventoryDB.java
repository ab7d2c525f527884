/*
 * Keeps a per-user tyre inventory in an offline SQLite store that is backed by an Azure Mobile
 * Apps sync table, and moves rows between the device and the server. The constructor loads the
 * signed-in email from SharedValue, gets the client, binds the sync table and then initializes the
 * local store, and every other method relies on that sequence having run. Reads go only to the
 * local store. Insert, update and delete write locally and then start a background push followed
 * by a pull. A private handler settles push conflicts by taking the server's copy of the row.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.tyre.HVI_Tyre_Inventory;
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

public class TyreInventoryDB {

    private Context context;
    SharedValue shared;
    private MobileServiceClient mClient;
    /**
     * Offline table bound to the local store; its writes are queued as pending operations until
     * the next push sends them.
     */
    private MobileServiceSyncTable<HVI_Tyre_Inventory> tireTable;
    /**
     * Email of the signed-in account; it filters both the server pull and the local reads, so rows
     * of other accounts are neither pulled nor listed.
     */
    private String master_email;

    public TyreInventoryDB(Context context){

        this.context = context;
        shared = new SharedValue(context);

        // Read once here; a later change to the stored email is not seen by this instance.
        master_email = shared.getValue("userEmail", null);

        AzureClient client=new AzureClient(this.context);
        try {
            mClient=client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        (tireTable) = mClient.getSyncTable("HVI_Tyre_Inventory", HVI_Tyre_Inventory.class);
        // Sets up the local store before any method reads or writes tireTable.
        initLocalStore();

    }
    private void initLocalStore(){
        try{
            // Every column is declared as a string, including cost, year, kilometre and depth
            // values, so any ordering on them in the local store is by text.
            Map<String, ColumnDataType> table = new HashMap<String, ColumnDataType>();

            table.put("id", ColumnDataType.String);
            table.put("master_email", ColumnDataType.String);
            table.put("tyre_number", ColumnDataType.String);
            table.put("tyre_size", ColumnDataType.String);
            table.put("tyre_type", ColumnDataType.String);
            table.put("tyre_pattern", ColumnDataType.String);
            table.put("manufacturer", ColumnDataType.String);
            table.put("year", ColumnDataType.String);
            table.put("tyre_cost", ColumnDataType.String);
            table.put("tyre_condition", ColumnDataType.String);
            table.put("tyre_status", ColumnDataType.String);
            table.put("vehicle_assign", ColumnDataType.String);
            table.put("axle_position", ColumnDataType.String);
            table.put("mount_status", ColumnDataType.String);
            table.put("km_run", ColumnDataType.String);
            table.put("km_limit", ColumnDataType.String);
            table.put("tread_depth", ColumnDataType.String);
            table.put("created_date", ColumnDataType.String);
            table.put("created_by", ColumnDataType.String);
            table.put("location_id", ColumnDataType.String);
            table.put("note", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client; if it is already initialized, the method
            // returns before defining this table, so the column map above only takes effect on the
            // call that initializes the context.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Tyre_Inventory", null, 1);
            localStore.defineTable("HVI_Tyre_Inventory", table);


            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization finishes; failures anywhere in this method are
            // only logged, so callers are not told the store is unusable.
            syncContext.initialize(localStore, handler).get();
        }catch (Exception e){
            Log.i("error",""+e);
        }
    }
    public void tyreInvSync(){

        // Each call creates its own single-thread executor, so overlapping calls can run their
        // syncs at the same time.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                try{
                    // Server query for this account's rows, capped at 1000 and ordered by
                    // createdAt newest first, so with more than 1000 rows only the newest 1000 are
                    // pulled.
                    com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery<HVI_Tyre_Inventory> query = mClient.getTable(HVI_Tyre_Inventory.class).where().field("master_email").eq(master_email).top(1000).orderBy("createdAt", com.microsoft.windowsazure.mobileservices.table.query.QueryOrder.Descending);
                    // Pushing first sends the queued local inserts, updates and deletes, with
                    // conflicts settled by the handler below, before the pull brings the server
                    // rows into the local table.
                    mClient.getSyncContext().push().get();
                    tireTable.pull(query).get();


                }catch (Exception e){
                    Log.i("errorSync - tyre", ""+e);
                }
            }

        });
        // shutdown() lets the submitted task finish and then ends the thread; the method itself
        // returns at once, so callers never wait for the sync.
        executor.shutdown();
    }

    public List<HVI_Tyre_Inventory> getTireList(){

        List<HVI_Tyre_Inventory> vList = new ArrayList<>();

        try{
            // Reads only the local store, so results reflect the last pull plus local edits, with
            // the newest created_date first.
            Query queryExecute = QueryOperations.field("master_email").eq(master_email).orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<HVI_Tyre_Inventory> result = tireTable.read(queryExecute).get();
            vList.addAll(result);
        }catch (Exception e){
            // On any failure the returned list is empty rather than null.
            Log.i("name3",""+e);
        }
        return vList;
    }

    public void update(HVI_Tyre_Inventory hVI_Tyre_Inventory){

        try {
            // Changes the local row and queues the update; the background sync runs only if this
            // call succeeds.
            tireTable.update(hVI_Tyre_Inventory).get();
            tyreInvSync();
        } catch (Exception e) {
            Log.i("partsupdate",""+e);
        }
    }
    public void insert(HVI_Tyre_Inventory hVI_Tyre_Inventory){

        // Location id from settings, defaulting to Default-001; the else branch applies only if
        // getValue still returns null.
        String idString = shared.getValue("location_id","Default-001");

        if(idString!=null){
            hVI_Tyre_Inventory.setLocation_id(""+idString);
        }else {
            hVI_Tyre_Inventory.setLocation_id("Default-001");
        }

        try {
            tireTable.insert(hVI_Tyre_Inventory).get();
            tyreInvSync();
        } catch (Exception e) {
            Log.i("inser_error",""+e);
        }
    }
    public HVI_Tyre_Inventory getTireModelByRowID(String id){

        // When no row matches, get(0) throws, the exception is logged, and a freshly constructed
        // model is returned instead of null.
        HVI_Tyre_Inventory tyreModel = new HVI_Tyre_Inventory();

        try{
            Query queryExecute = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Tyre_Inventory> result = tireTable.read(queryExecute).get();
            tyreModel = result.get(0);
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return tyreModel;
    }
    public void delete(String id) {

        // Only the id is set, because the delete is matched by id, so the other fields do not need
        // to be loaded.
        final HVI_Tyre_Inventory hVI_Tyre_Inventory= new HVI_Tyre_Inventory();
        hVI_Tyre_Inventory.setmId(id);
        try{

            tireTable.delete(hVI_Tyre_Inventory).get();
            tyreInvSync();
        }catch (Exception e){
            Log.i("error",""+e);
        }
    }

    /**
     * Sync handler used for every push on this context: each queued operation is sent to the
     * server, and a precondition failure, meaning the server's version differs, is resolved by
     * returning the server's copy instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result;
            MobileServicePreconditionFailedExceptionJson serverEx = null;

            try {
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson ex) {
                serverEx = ex;
                result = null;
            }
            catch (Throwable otherEx) {
                // The precondition exception can arrive wrapped in another throwable and is
                // unwrapped here; any other error aborts the push as a
                // MobileServiceSyncHandlerException.
                if (otherEx.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    serverEx = (MobileServicePreconditionFailedExceptionJson) otherEx.getCause();
                    result = null;
                } else {
                    throw new MobileServiceSyncHandlerException(otherEx);
                }
            }

            if (serverEx != null) {
                // Prefers the server item carried by the exception; if it has none, the item is
                // fetched by table name and item id, and a failed lookup aborts the push.
                result = serverEx.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    }
                    catch (Exception lookupException) {
                        throw new MobileServiceSyncHandlerException(lookupException);
                    }
                }

            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

}
