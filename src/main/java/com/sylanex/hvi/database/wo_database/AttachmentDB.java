/*
 * Stores attachment records (name, type, URL, who attached it and when) for work orders in a local
 * SQLite table synced with a remote mobile-service table. Construction loads the user's email,
 * gets the client and the sync table, and initializes the client's sync context with a conflict
 * handler. getAttachmentWOList and the write methods use only the local table; each write starts a
 * background push afterwards. attachmentSyncWO runs a push and then pulls the current user's rows
 * for one work order from the server. Conflicts found during a push are resolved by keeping the
 * server's copy of the row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.attachment.HVI_WO_Attachment;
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

public class AttachmentDB {
    /**
     * Only read in the constructor to build the settings reader and the Azure client.
     */
    private Context context;
    /**
     * Email of the signed-in user, read once. Every query matches it against master_email, so each
     * list holds only that user's rows.
     */
    private String userEmail;
    private MobileServiceClient mClient;
    /**
     * Sync table whose reads and writes hit the local store; the server sees changes only after a
     * push.
     */
    private MobileServiceSyncTable<HVI_WO_Attachment> attachmentTable;


    public AttachmentDB(Context context) {

        this.context = context;
        userEmail = new SharedValue(context).getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // If building the client fails with a malformed URL, the stack trace is printed and
            // the constructor does not rethrow.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        attachmentTable = mClient.getSyncTable("HVI_WO_Attachment", HVI_WO_Attachment.class);

        // Called last, after the sync table exists, so the local store and handler are in place
        // before this object is used.
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Every attachment column, the URL and date included, is declared as a string in the
            // local schema.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();


            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("attachment_name", ColumnDataType.String);
            tableDefinition.put("attachment_type", ColumnDataType.String);
            tableDefinition.put("attachment_url", ColumnDataType.String);
            tableDefinition.put("attached_by", ColumnDataType.String);
            tableDefinition.put("attached_date", ColumnDataType.String);

            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context is already initialized, nothing is opened or defined
            // here and the earlier setup stays in effect.
            if (syncContext.isInitialized())
                return;

            // SQLite database named "HVI_WO_Attachment", opened with the default cursor factory
            // (null) and schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Attachment", null, 2);

            localStore.defineTable("HVI_WO_Attachment", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until the sync context has taken this store and handler; failures fall to the
            // catch below.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            // Initialization errors are logged and swallowed, so construction always finishes.
            Log.i("HVI_WO_Attachment", "" + e);
        }

    }

    /**
     * Starts a background task that pushes pending local changes and then pulls this user's
     * attachment rows for the given wo_id. The method returns before the task finishes, and errors
     * are only logged.
     */
    public void attachmentSyncWO(final String wo_id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {

                    // Built on the remote table only as a query object for pull. Newest first by
                    // createdAt and capped at 1000, so when more rows match, older ones are not
                    // requested.
                    ExecutableQuery<HVI_WO_Attachment> executableQuery =
                            mClient.getTable(HVI_WO_Attachment.class).where().field("master_email").eq(userEmail)
                                    .and().field("wo_id").eq(wo_id).top(1000).orderBy("createdAt", QueryOrder.Descending);

                    // Completing the push before the pull sends local edits to the server before
                    // server rows are brought into the store.
                    mClient.getSyncContext().push().get();
                    attachmentTable.pull(executableQuery).get();
                } catch (Exception exception) {
                    Log.i("errorAttachmentDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        // shutdown() lets the one submitted task run to the end and then releases the thread; no
        // further tasks are accepted.
        executorService.shutdown();
    }


    /**
     * Fire-and-forget push of all pending operations in the shared sync context, not just
     * attachment changes. A failure is logged and not reported to the caller.
     */
    public void attachmentSyncPush() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                } catch (Exception exception) {
                    Log.i("errorAttachmentDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        executorService.shutdown();
    }

    /**
     * Returns the locally stored attachments for one work order and this user, blocking until the
     * local read completes. On error it logs and returns an empty, non-null list.
     */
    public List<HVI_WO_Attachment> getAttachmentWOList(String wo_id) {
        List<HVI_WO_Attachment> results = new ArrayList<HVI_WO_Attachment>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("wo_id").eq(wo_id);
            MobileServiceList<HVI_WO_Attachment> result = attachmentTable.read(query).get();

            for (HVI_WO_Attachment detail : result) {
                results.add(detail);
            }

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return results;
    }

    public String insert(HVI_WO_Attachment item) {
        // New rows always start with archive "0", whatever the caller set.
        item.setArchive("0");
        try {
            // Blocks until the row is in the local store. The returned object supplies the id, and
            // a background push follows.
            HVI_WO_Attachment p = attachmentTable.insert(item).get();
            attachmentSyncPush();
            return p.getmId();
        } catch (Exception e) {
            // Any insert failure yields the string "0" instead of an id, with nothing logged.
            return "0";
        }
    }

    /**
     * Local update first, then a background push. An exception from either step is logged and not
     * rethrown.
     */
    public void update(HVI_WO_Attachment item) {
        try {
            attachmentTable.update(item).get();
            attachmentSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(String id) {
        // The delete needs only the id, so a fresh object with just mId set stands for the row.
        HVI_WO_Attachment item = new HVI_WO_Attachment();
        item.setmId(id);
        try {
            attachmentTable.delete(item).get();
            attachmentSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }

    }


    /**
     * Conflict handler for pushes: each queued operation is sent to the server, and a precondition
     * failure, thrown directly or as the cause of another error, is answered with the server's
     * row.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson syncError = null;

            try {
                // Runs this single queued operation against the server and keeps the server's
                // response.
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                syncError = ex;
            } catch (Throwable throwable) {
                // Any other failure is treated as a conflict only when it wraps a precondition
                // error; otherwise it is raised to the sync context.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    syncError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            if (syncError != null) {
                // Uses the server row carried by the precondition error when the response had one.
                result = syncError.getValue();

                // With no row in the error, the current server item is looked up by table name and
                // id. A failure there aborts the push with a handler exception.
                if (result == null) {
                    try {
                        result = mClient.getTable(tableOperation.getTableName()).lookUp(tableOperation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            // The returned object is taken as the operation's outcome, so after a conflict it is
            // the server's copy that the sync context receives.
            return result;
        }

        /**
         * No work is done when a push finishes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
