/*
 * Stores work order time log rows in an offline SQLite table kept by the Azure mobile apps sync
 * context, and pushes queued changes to the server in the background. The constructor reads the
 * saved user email, gets a client, binds the sync table and then initializes the local store.
 * insert marks the row as not archived, waits for the local insert and then starts a push. During
 * a push, every queued operation goes through the inner handler, which settles version conflicts
 * by taking the server's copy of the row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.wo_model.HVI_WO_TimeLog;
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

public class TimeLogDB {
    private Context context;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_WO_TimeLog> timeLogTable;

    private String userEmail;

    public TimeLogDB(Context context) {
        this.context = context;

        SharedValue shared = new SharedValue(this.context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient client = new AzureClient(this.context);
        try {mClient = client.getAzureClient();}catch (MalformedURLException e){e.printStackTrace();}

        // The sync table reads and writes the local store, so inserts only work once
        // initLocalStore has initialized the client's sync context.
        timeLogTable = mClient.getSyncTable("HVI_WO_TimeLog", HVI_WO_TimeLog.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column map for the local SQLite table; every column, duration and dates included, is
            // stored as text, and HVI_WO_TimeLog must serialize to these exact names.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id",ColumnDataType.String);
            tableDefinition.put("master_email",ColumnDataType.String);
            tableDefinition.put("wo_id",ColumnDataType.String);
            tableDefinition.put("user_id",ColumnDataType.String);
            tableDefinition.put("user_name",ColumnDataType.String);
            tableDefinition.put("type",ColumnDataType.String);
            tableDefinition.put("duration",ColumnDataType.String);
            tableDefinition.put("added_date",ColumnDataType.String);
            tableDefinition.put("added_by",ColumnDataType.String);
            tableDefinition.put("archive",ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // A sync context can be initialized only once per client; if it already is, this store
            // and handler are not installed and the existing ones stay in use.
            if (syncContext.isInitialized()) {
                return;
            }else {
                // The database file is named after the table and opened at schema version 2.
                SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_TimeLog", null, 2);
                // The table is defined before initialize so that it exists when the store is
                // opened.
                localStore.defineTable("HVI_WO_TimeLog", tableDefinition);
                MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
                // get() blocks the calling thread, and so the constructor, until the store is
                // ready; a failure is only logged, which leaves the context uninitialized.
                syncContext.initialize(localStore, handler).get();
            }
        }catch (Exception e){
            Log.i("HVI_WO_TimeLog",""+e);
        }
    }

    /**
     * Pushes every queued operation of the client's sync context, not only time log rows, on a new
     * thread, and returns at once.
     */
    public void timeLogSync(){
        final ExecutorService timeLogExecutor = Executors.newSingleThreadExecutor();
        timeLogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                }catch (Exception e){
                    Log.i("errorTimeLogDB",""+e);
                }
            }
        });
        // shutdown lets the one submitted push finish before the thread ends, so each call creates
        // and frees its own thread.
        timeLogExecutor.shutdown();
    }

    /**
     * Blocks until the row is in the local store and then starts a background push. It returns the
     * new row's id, or "0" if the local insert throws. A later push failure does not change the
     * result.
     */
    public String insert(HVI_WO_TimeLog log){
        // Overwrites any archive value the caller set.
        log.setArchive("0");
        try {
            final HVI_WO_TimeLog workOrderTimeLog = timeLogTable.insert(log).get();
            timeLogSync();
            return workOrderTimeLog.getmId();
        }catch (Exception e){
            return "0";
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
                // Other failures are unwrapped to their cause. If the cause is not a precondition
                // failure, the failure is passed on to the push.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    cde = (MobileServicePreconditionFailedExceptionJson)t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (cde != null) {
                // On a precondition (version) failure, the server's current copy is taken from the
                // exception and returned as the result, so the push does not fail on the conflict.
                result = cde.getValue();

                if (result == null) {
                    try {
                        // If the exception carries no item, the row is fetched from the server
                        // table by its id; a failed fetch fails the operation.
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
