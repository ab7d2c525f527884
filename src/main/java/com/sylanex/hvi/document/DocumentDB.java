/*
 * Gives the document screens access to the HVI_VehicleDoc table through an Azure Mobile Apps
 * offline sync table backed by SQLite. The constructor gets the client and the sync table, then
 * sets up the local store unless the client's sync context is already initialized. Reads and
 * writes go to the local store and block on their futures. Each write then starts documentSync,
 * which pushes pending changes and pulls the user's rows on a background thread. The sync handler
 * resolves precondition conflicts by taking the server's copy of the item.
 */
package com.sylanex.hvi.document;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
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

public class DocumentDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_VehicleDoc> attachmentTable;
    /**
     * Read once when the object is built. Both the local read and the pull are limited to rows
     * whose master_email equals this value.
     */
    private String userEmail;

    public DocumentDB(Context context) {
        this.context = context;
        SharedValue shared = new SharedValue(context);
        this.userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            this.mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Sync table calls act on the local SQLite store. The server only sees changes when the
        // sync context pushes them.
        this.attachmentTable = this.mClient.getSyncTable("HVI_VehicleDoc", HVI_VehicleDoc.class);
        this.initLocalStore();
    }

    /**
     * The column map defines the local schema, and each key names a column of HVI_VehicleDoc. If
     * the sync context is already initialized, the method returns before creating a store, so the
     * schema and handler come from the first initialization on that context. Any failure is logged
     * and not rethrown.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("vehicle_id", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("attachment_type", ColumnDataType.String);
            tableDefinition.put("attachment_name", ColumnDataType.String);
            tableDefinition.put("attachment_url", ColumnDataType.String);
            tableDefinition.put("attached_by", ColumnDataType.String);
            tableDefinition.put("attached_date", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            MobileServiceSyncContext syncContext = this.mClient.getSyncContext();
            if (syncContext.isInitialized()) {
                return;
            }
            // Opens a SQLite database named HVI_VehicleDoc at schema version 1, with no cursor
            // factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(this.mClient.getContext(), "HVI_VehicleDoc", null, 1);
            localStore.defineTable("HVI_VehicleDoc", tableDefinition);
            MobileServiceSyncHandler handler = new DocumentDB. ConflictResolvingSyncHandler();
            // get() blocks until the sync context has finished initializing, so the reads and
            // writes that follow use a ready store.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("HVI_VehicleDoc", "" + e);
        }
    }
    public void documentSync() {
        // Uses a new single-thread executor on each call, and the method returns at once. shutdown
        // lets the queued task finish, after which the thread ends. Callers are not told when the
        // sync completes or whether it fails.
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    MobileServiceTable<HVI_VehicleDoc> nMobileServiceTable = DocumentDB.this.mClient.getTable(HVI_VehicleDoc.class);
                    // Pull query: rows whose master_email equals userEmail, at most 1000 of them,
                    // newest createdAt first.
                    ExecutableQuery<HVI_VehicleDoc> nPushQuery = nMobileServiceTable.where().field("master_email").eq(DocumentDB.this.userEmail).top(1000).orderBy("createdAt", QueryOrder.Descending);
                    MobileServiceSyncContext syncContext = DocumentDB.this.mClient.getSyncContext();
                    // Pushes first, so pending local inserts, updates and deletes reach the server
                    // before the pull refreshes local rows. Errors from either step are only
                    // logged.
                    syncContext.push().get();
                    DocumentDB.this.attachmentTable.pull((Query) nPushQuery).get();
                } catch (Exception e) {
                    Log.i("errorAttachmentDB", "" + e);
                }
            }
        });
        mExecutorService.shutdown();
    }
    /**
     * Reads only the local store, with no network call, and blocks until the read completes. Any
     * failure is logged and gives an empty list, which callers cannot tell apart from having no
     * documents.
     */
    public List<HVI_VehicleDoc> getDocumentList() {
        List<HVI_VehicleDoc> mHVI_VehicleDocList = new ArrayList();
        try {
            Query dailySheetQuery = QueryOperations.field("master_email").eq(this.userEmail);
            MobileServiceList<HVI_VehicleDoc> result = this.attachmentTable.read(dailySheetQuery).get();
            mHVI_VehicleDocList.addAll(result);
            return mHVI_VehicleDocList;
        } catch (Exception e) {
            Log.i("ex", "" + e);
            return mHVI_VehicleDocList;
        }
    }
    /**
     * Returns the id of the inserted row, or "0" if the local insert fails. The sync starts only
     * after the insert succeeds.
     */
    public String insert(HVI_VehicleDoc document) {
        String rowID = "";
        try {
            HVI_VehicleDoc m_ServeiceTable = this.attachmentTable.insert(document).get();
            rowID = m_ServeiceTable.getmId();
            this.documentSync();
            return rowID;
        } catch (Exception e) {
            return "0";
        }
    }
    public void update(HVI_VehicleDoc document) {
        try {
            this.attachmentTable.update(document).get();
            this.documentSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }
    public void delete(String nID) {
        // A stub that carries only the id is enough for the sync table to delete the matching
        // local row and queue the delete for the next push.
        HVI_VehicleDoc document = new HVI_VehicleDoc();
        document.setmId(nID);
        try {
            this.attachmentTable.delete(document).get();
            this.documentSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }
    // On a precondition conflict, the server's version of the item wins
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        private ConflictResolvingSyncHandler() {
        }

        /**
         * Handles a precondition failure whether it is thrown directly or wrapped as the cause of
         * another throwable. Any other failure aborts the push with a
         * MobileServiceSyncHandlerException. If the error carries no server item, the item is
         * looked up by id on the remote table, and a failed lookup also aborts the push. The
         * server JSON is then returned as the operation's result.
         */
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serverError = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preconditionFailed) {
                serverError = preconditionFailed;
            } catch (Throwable throwable) {
                // A wrapped precondition error is handled as a conflict. Any other failure
                // aborts the push with a sync handler exception.
                Throwable exception = throwable.getCause();
                if (!(exception instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                serverError = (MobileServicePreconditionFailedExceptionJson)exception;
            }
            if (serverError != null) {
                JsonObject serverItemJson = serverError.getValue();
                if (serverItemJson == null) {
                    try {
                        MobileServiceJsonTable table = DocumentDB.this.mClient.getTable(operation.getTableName());
                        serverItemJson = table.lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                result = serverItemJson;
            }
            return result;
        }
        /**
         * Does nothing, so the push completion result is never inspected.
         */
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }

    }
}
