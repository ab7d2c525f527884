/*
 * Keeps work order part rows in an offline SQLite table synced with an Azure mobile apps backend.
 * The constructor reads the saved user email, gets a client, binds the sync table and initializes
 * the local store. insert, update and delete each wait for the local write and then start a
 * background push. wo_partsSyncWO pushes and then pulls one work order's rows for the current
 * user, while getPartsWOList reads those rows from the local store only. The inner handler settles
 * version conflicts during a push with the server's copy and logs each push's final status.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.wo_parts.HVI_WO_Parts;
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

public class WoPartsDB {
    private Context context;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_WO_Parts> partsTable;

    /**
     * Filters every query on master_email; it is null when no email was saved.
     */
    private String userEmail;

    public WoPartsDB(Context context) {
        this.context = context;
        SharedValue shared = new SharedValue(this.context);

        userEmail = shared.getValue("userEmail", null);
        AzureClient client = new AzureClient(this.context);
        try {mClient = client.getAzureClient();}catch (MalformedURLException e){e.printStackTrace();}

        // Bound before initLocalStore runs; local reads and writes need the sync context that
        // initLocalStore sets up.
        partsTable = mClient.getSyncTable("HVI_WO_Parts", HVI_WO_Parts.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Schema of the local table, with every column stored as text; HVI_WO_Parts must
            // serialize to these names.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id",ColumnDataType.String);
            tableDefinition.put("master_email",ColumnDataType.String);
            tableDefinition.put("wo_id",ColumnDataType.String);
            tableDefinition.put("workorder",ColumnDataType.String);
            tableDefinition.put("vehicle_number",ColumnDataType.String);
            tableDefinition.put("parts_number",ColumnDataType.String);
            tableDefinition.put("parts_name",ColumnDataType.String);
            tableDefinition.put("parts_qty",ColumnDataType.String);
            tableDefinition.put("parts_unit",ColumnDataType.String);
            tableDefinition.put("parts_cost",ColumnDataType.String);
            tableDefinition.put("total_cost",ColumnDataType.String);
            tableDefinition.put("added_date",ColumnDataType.String);
            tableDefinition.put("added_by",ColumnDataType.String);
            tableDefinition.put("note",ColumnDataType.String);
            tableDefinition.put("part_number",ColumnDataType.String);
            tableDefinition.put("archive",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The client's sync context can be initialized once; if it already is, the store and
            // handler below are not installed.
            if (syncContext.isInitialized()) {
                return;
            }else {
                // The database file is named after the table and opened at schema version 3.
                SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Parts", null, 3);
                localStore.defineTable("HVI_WO_Parts", tableDefinition);
                MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
                // Blocks the constructor until the store is ready; a failure is only logged and
                // leaves the context uninitialized.
                syncContext.initialize(localStore, handler).get();
            }
        }catch (Exception e){
            Log.i("HVI_WO_Parts",""+e);
        }
    }

    /**
     * Pushes all queued operations of the client's sync context on a new thread and returns at
     * once; shutdown below still lets that push finish.
     */
    public void wo_partsSyncPush(){
        final ExecutorService wo_partsExecutor = Executors.newSingleThreadExecutor();
        wo_partsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                }catch (Exception e){
                    Log.i("errorWoPartsDB",""+e);
                }
            }
        });
        wo_partsExecutor.shutdown();
    }
    /**
     * On its own thread, pushes pending local changes and then pulls this user's parts for the
     * given work order into the local store. It returns at once, so the pulled rows appear locally
     * later.
     */
    public void wo_partsSyncWO(String wo_id){
        // Copied into a final local so that the anonymous Runnable can capture it.
        final String wo = wo_id;
        final ExecutorService partsExecutor = Executors.newSingleThreadExecutor();
        partsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Server-side filter: master_email equals userEmail and wo_id equals the work
                    // order, newest createdAt first, at most 1000 rows. For a work order with 1200
                    // parts, only the 1000 newest are pulled.
                    ExecutableQuery<HVI_WO_Parts> query = mClient.getTable(HVI_WO_Parts.class).where().field("master_email").eq(userEmail).and().field("wo_id").eq(wo).top(1000).orderBy("createdAt", QueryOrder.Descending);

                    // The push runs first so that queued local edits reach the server before
                    // pulled rows are written into the local table.
                    mClient.getSyncContext().push().get();
                    partsTable.pull(query).get();
                }catch (Exception e){
                    Log.i("errorWoPartsDB3",""+e.getMessage());
                }
            }
        });
        partsExecutor.shutdown();
    }

    /**
     * Reads only the local store, with no network call. It returns the rows matching this user and
     * work order, or an empty list when none match or the read throws. Rows reach the store
     * through wo_partsSyncWO.
     */
    public List<HVI_WO_Parts> getPartsWOList(String woID){
        List<HVI_WO_Parts> woPartsList = new ArrayList<>();
        try {
            final Query query = QueryOperations.field("master_email").eq(userEmail).and().field("wo_id").eq(woID);
            // get() blocks the caller until the local read completes.
            final MobileServiceList<HVI_WO_Parts> result = partsTable.read(query).get();
            for (HVI_WO_Parts item : result){
                woPartsList.add(item);
            }
        }catch (Exception e){
            Log.i("ex",""+e);
        }
        return woPartsList;
    }

    /**
     * Forces archive to "0" and blocks on the local insert before starting a push. It returns the
     * new id, or "0" if the local insert throws.
     */
    public String insert(HVI_WO_Parts parts){
        parts.setArchive("0");
        try {
            final HVI_WO_Parts workOrderParts = partsTable.insert(parts).get();
            wo_partsSyncPush();
            return workOrderParts.getmId();
        }catch (Exception e){
            return "0";
        }
    }

    /**
     * Waits for the local update, which queues it for sync, then starts a push. Failures are only
     * logged, so the caller cannot tell that they happened.
     */
    public void update(HVI_WO_Parts parts){
        try {
            partsTable.update(parts).get();
            wo_partsSyncPush();
        }catch (Exception e){
            Log.i("avd parts error",""+e);
        }
    }

    /**
     * Only the id is set on the placeholder item, since the delete identifies the row by its id.
     * The method waits for the local delete and then starts a push.
     */
    public void delete(String partsId){
        HVI_WO_Parts woParts = new HVI_WO_Parts();
        woParts.setmId(partsId);

        try {
            partsTable.delete(woParts).get();
            wo_partsSyncPush();
        }catch (Exception e){
            Log.i("ex",""+e);
        }
    }

    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson cde = null;

            try {
                result = operation.accept(processor);
            } catch(MobileServicePreconditionFailedExceptionJson ex) {
                cde = ex;
            } catch(Throwable t) {
                // A failure whose cause is not a version conflict is passed on to the sync context.
                Throwable cause = t.getCause();
                if (!(cause instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(t);
                }
                cde = (MobileServicePreconditionFailedExceptionJson)cause;
            }

            if (cde != null) {
                // On a version conflict, the server's current copy from the exception becomes the
                // result, so the push does not fail on it.
                result = cde.getValue();

                if (result == null) {
                    try {
                        // If the exception carries no item, the row is looked up on the server by
                        // id; a failed lookup fails the operation.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            Log.i("errorWoPartsDB7",""+result.getStatus());
        }
    }
}
