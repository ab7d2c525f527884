/*
 * Records work order status changes in an offline SQLite table synced with an Azure mobile apps
 * backend. The constructor reads the saved user email, gets a client, binds the sync table and
 * initializes the local store. insertStatus and insertInspectionStatus fill in the owner, the work
 * order id from the static CreateWorkOrder.wo_row_id and the archive flag, wait for the local
 * insert and then start a background push. The inner handler settles version conflicts during a
 * push with the server's copy.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.CreateWorkOrder;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_Status;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WoStatusDB {
    private Context context;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_WO_Status> statusTable;

    private String userEmail;
    /**
     * Kept as a field so that insertStatus can take the current date and time and the user id from
     * it.
     */
    SharedValue shared;

    public WoStatusDB(Context context) {
        this.context = context;
        shared = new SharedValue(this.context);

        userEmail = shared.getValue("userEmail", null);
        AzureClient client = new AzureClient(this.context);
        try {mClient = client.getAzureClient();}catch (MalformedURLException e){e.printStackTrace();}

        // Local writes through this table need the sync context that initLocalStore initializes
        // next.
        statusTable = mClient.getSyncTable("HVI_WO_Status", HVI_WO_Status.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            // Every column of the local table is stored as text; HVI_WO_Status must serialize to
            // these names.
            tableDefinition.put("id",ColumnDataType.String);
            tableDefinition.put("master_email",ColumnDataType.String);
            tableDefinition.put("wo_id",ColumnDataType.String);
            tableDefinition.put("wo_status",ColumnDataType.String);
            tableDefinition.put("changed_date",ColumnDataType.String);
            tableDefinition.put("changed_by",ColumnDataType.String);
            tableDefinition.put("archive",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The client's sync context can be initialized once; if it already is, the store and
            // handler below are not installed.
            if (syncContext.isInitialized()) {
                return;
            }else {
                // The database file is named after the table and opened at schema version 2.
                SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Status", null, 2);
                localStore.defineTable("HVI_WO_Status", tableDefinition);
                MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
                // Blocks the constructor until the store is ready; a failure is only logged.
                syncContext.initialize(localStore, handler).get();
            }
        }catch (Exception e){
            Log.i("HVI_WO_Status",""+e);
        }
    }

    /**
     * Pushes all queued operations of the client's sync context on a new thread and returns at
     * once; shutdown lets that push finish.
     */
    public void woStatusSync(){
        final ExecutorService statusExecutor = Executors.newSingleThreadExecutor();
        statusExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                }catch (Exception e){
                    Log.i("errorWoStatus",""+e);
                }
            }
        });
        statusExecutor.shutdown();
    }

    /**
     * The caller supplies the status; owner, work order, change time, changing user and archive
     * "0" are set here, overwriting any caller values.
     */
    public void insertStatus(HVI_WO_Status status){
        status.setMaster_email(userEmail);
        // The work order id comes from the static CreateWorkOrder.wo_row_id, not from the
        // argument, so that field must hold the intended work order when this is called.
        status.setWo_id(CreateWorkOrder.wo_row_id);
        status.setChanged_date(shared.getDateTime());
        status.setChanged_by(shared.getUserID());
        status.setArchive("0");

        // Blocks on the local insert, then starts a push; failures are only logged.
        try {
            statusTable.insert(status).get();
            woStatusSync();
        }catch (Exception e){
            Log.i("ex",""+e);
        }
    }


    /**
     * Works like insertStatus, but forces the status to "9" and leaves changed_date and changed_by
     * as the caller set them.
     */
    public void insertInspectionStatus(HVI_WO_Status status){
        status.setWo_status("9");
        status.setMaster_email(userEmail);
        status.setWo_id(CreateWorkOrder.wo_row_id);
        status.setArchive("0");
        try {
            statusTable.insert(status).get();
            woStatusSync();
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
                // Any failure that is not a version conflict is passed on, so the change stays queued.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    cde = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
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
        public void onPushComplete(MobileServicePushCompletionResult result) { }
    }
}
