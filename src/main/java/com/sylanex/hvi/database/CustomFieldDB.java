/*
 * Gives the app offline access to the signed-in user's custom-field row in the HVI_CustomField
 * table of an Azure Mobile Apps backend. The constructor reads the user email from SharedValue,
 * builds the client through AzureClient, binds the sync table and then sets up the SQLite local
 * store with a conflict-resolving handler. customFieldSync pulls the user's row from the server on
 * a background thread, and getCustomField reads it back from the local store. Both queries match
 * the row whose id equals the user email, so that row's id is the email itself.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.model.HVI_CustomField;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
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

public class CustomFieldDB {
    /**
     * Reads and writes go to the local SQLite copy; data moves to and from the server only through
     * pull and the sync context's push.
     */
    private MobileServiceSyncTable<HVI_CustomField> customFieldTable;
    private MobileServiceClient mClient;
    private Context context;
    /**
     * Key for every query in this class; it is null when SharedValue holds nothing under
     * "userEmail".
     */
    private String userEmail;
    private String status;

    public CustomFieldDB(Context context) {
        this.context = context;
        SharedValue shared = new SharedValue(this.context);
        userEmail = shared.getValue("userEmail", null);
        status = shared.getValue("status", "New");
        // The client has to be assigned before the sync table is bound and before initLocalStore
        // runs, since both go through mClient.
        AzureClient ac = new AzureClient(this.context);
        try {
            mClient = ac.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        customFieldTable = mClient.getSyncTable("HVI_CustomField", HVI_CustomField.class);
        initLocalStore();
    }

    /**
     * Declares each column of the local HVI_CustomField table as a string, then creates the SQLite
     * store and initializes the client's sync context with it, blocking until that finishes. Any
     * exception, including a failed initialization, is only logged, and later reads and pulls then
     * fail and log in their turn.
     */
    private void initLocalStore() {
        try {

            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("inspection_field1", ColumnDataType.String);
            tableDefinition.put("inspection_field2", ColumnDataType.String);
            tableDefinition.put("inspection_field3", ColumnDataType.String);
            tableDefinition.put("inspection_field4", ColumnDataType.String);
            tableDefinition.put("inspection_field5", ColumnDataType.String);
            tableDefinition.put("inspection_sign1", ColumnDataType.String);
            tableDefinition.put("inspection_sign2", ColumnDataType.String);
            tableDefinition.put("inspector_name", ColumnDataType.String);
            tableDefinition.put("inspection_flag1", ColumnDataType.String);
            tableDefinition.put("inspection_flag2", ColumnDataType.String);
            tableDefinition.put("inspection_flag3", ColumnDataType.String);
            tableDefinition.put("inspection_flag4", ColumnDataType.String);
            tableDefinition.put("inspection_flag5", ColumnDataType.String);
            tableDefinition.put("inspection_sign_flag1", ColumnDataType.String);
            tableDefinition.put("inspection_sign_flag2", ColumnDataType.String);
            tableDefinition.put("daily_field1", ColumnDataType.String);
            tableDefinition.put("daily_field2", ColumnDataType.String);
            tableDefinition.put("daily_field3", ColumnDataType.String);
            tableDefinition.put("daily_field4", ColumnDataType.String);
            tableDefinition.put("daily_field5", ColumnDataType.String);
            tableDefinition.put("daily_sign1", ColumnDataType.String);
            tableDefinition.put("daily_sign2", ColumnDataType.String);
            tableDefinition.put("daily_flag1", ColumnDataType.String);
            tableDefinition.put("daily_flag2", ColumnDataType.String);
            tableDefinition.put("daily_flag3", ColumnDataType.String);
            tableDefinition.put("daily_flag4", ColumnDataType.String);
            tableDefinition.put("daily_flag5", ColumnDataType.String);
            tableDefinition.put("daily_sign_flag1", ColumnDataType.String);
            tableDefinition.put("daily_sign_flag2", ColumnDataType.String);
            tableDefinition.put("wo_field1", ColumnDataType.String);
            tableDefinition.put("wo_field2", ColumnDataType.String);
            tableDefinition.put("wo_field3", ColumnDataType.String);
            tableDefinition.put("wo_field4", ColumnDataType.String);
            tableDefinition.put("wo_field5", ColumnDataType.String);
            tableDefinition.put("wo_flag1", ColumnDataType.String);
            tableDefinition.put("wo_flag2", ColumnDataType.String);
            tableDefinition.put("wo_flag3", ColumnDataType.String);
            tableDefinition.put("wo_flag4", ColumnDataType.String);
            tableDefinition.put("wo_flag5", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the sync context is already initialized, the method returns before creating a
            // store, so this table definition takes effect only if this is the first
            // initialization on that context.
            if (syncContext.isInitialized())
                return;
            // Opens the store file named HVI_CustomField at schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_CustomField", null, 1);
            localStore.defineTable("HVI_CustomField", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            syncContext.initialize(localStore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }

    }

    /**
     * Starts a one-off worker thread that pulls the user's row and returns at once. Callers get no
     * signal when the pull ends, and a failure is only logged on the worker thread.
     */
    public void customFieldSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The query is built on the remote table; pull writes the matching rows into
                    // the local table, and get() blocks only the worker thread.
                    ExecutableQuery<HVI_CustomField> query = mClient.getTable(HVI_CustomField.class).where()
                            .field("id").eq(userEmail);
                    customFieldTable.pull(query).get();

                } catch (final Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        // shutdown lets the already queued pull run to the end and then lets the thread exit; it
        // does not wait for it.
        executor.shutdown();
    }
    /**
     * Reads only the local store, so it returns whatever the last pull left there. An empty list
     * means either no matching row or a failed read, which is logged.
     */
    public List<HVI_CustomField> getCustomField() {
        List<HVI_CustomField> mDataList = new ArrayList<>();
        try{
            Query query = QueryOperations.field("id").eq(userEmail);
            List<HVI_CustomField> customFields= customFieldTable.read(query).get();
            mDataList.addAll(customFields);
        }
        catch (final Exception error) {
            Log.i("name3", "" + error);
        }
        return  mDataList;
    }

    /**
     * The sync context calls this for each queued operation during a push, and on a version
     * conflict it keeps the server's version of the item.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serviceException = null;

            try {
                // accept sends the queued insert, update or delete to the server through the
                // processor and returns the server's reply.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson exceptionJson) {
                serviceException = exceptionJson;
            } catch (Throwable throwable) {
                // A failure that wraps a precondition-failed exception is treated as a conflict;
                // any other failure aborts the push with the original error.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                serviceException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            // On a conflict, keep the server's version of the item
            if (serviceException != null) {
                // Uses the server copy carried by the exception; when there is none, the item is
                // fetched from the server by table name and id, and if that fetch fails the push
                // ends with that error.
                result = serviceException.getValue();

                if (result == null)
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }

            }

            // The server's reply on success, or the server's copy of the item after a conflict.
            return result;
        }

        /**
         * Nothing is done after a push completes, whatever its result.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult arg0) {

        }

    }
}
