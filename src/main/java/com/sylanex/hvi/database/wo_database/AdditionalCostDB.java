/*
 * Keeps additional-cost rows for work orders in an offline SQLite store and syncs them with a
 * remote mobile-service table. The constructor reads the signed-in email, gets the client and sync
 * table, and then sets up the client's sync context. Every later read and write goes through that
 * local table, filtered by the email in master_email and by wo_id. Writes block until the local
 * store accepts them and then start a background push. additionalCostSyncWO pushes pending changes
 * and pulls one work order's rows from the server. The inner handler settles push conflicts by
 * taking the server's copy of the row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.additional_cost.HVI_WO_AdditionalCost;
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

public class AdditionalCostDB {

    private Context context;
    /**
     * Read once at construction and used as the master_email value in every query, so rows stored
     * under another email are neither read nor pulled. null is passed as the fallback when the
     * setting is absent.
     */
    private String userEmail;
    private MobileServiceClient mClient;
    /**
     * Offline table: insert, update, delete and read act on the local SQLite store, and changes
     * reach the server only when the sync context pushes.
     */
    private MobileServiceSyncTable<HVI_WO_AdditionalCost> additionalCostTable;

    public AdditionalCostDB(Context context) {

        this.context = context;
        userEmail = new SharedValue(context).getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(this.context);
        // A malformed service URL is printed here rather than rethrown.
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        additionalCostTable = mClient.getSyncTable("HVI_WO_AdditionalCost", HVI_WO_AdditionalCost.class);
        // Runs after getSyncTable and before any read or write, because the sync table's
        // operations rely on the client's sync context having a local store.
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column names and types for the local table. Every column, including cost and
            // added_date, is stored as text.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();


            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("cost", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // The sync context belongs to the client, so once any store has been set up on it the
            // method returns here without opening this database or defining this table.
            if (syncContext.isInitialized())

                return;


            // Opens a SQLite database named after the table, with no cursor factory and schema
            // version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_AdditionalCost", null, 2);

            localStore.defineTable("HVI_WO_AdditionalCost", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization finishes, so the constructor returns only after
            // the store is ready or the failure has been logged.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            // Any failure while building, defining or initializing the store is logged at info
            // level and swallowed, and the constructor still completes.
            Log.i("HVI_WO_AdditionalCost", "" + e);
        }

    }

    /**
     * Pushes every queued local change in the client's sync context to the server on a new
     * single-thread executor and returns at once. The caller gets no result, and a failed push is
     * only logged.
     */
    public void additionalCostSyncPush() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                } catch (Exception exception) {
                    Log.i("errorAdditionalCostDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        // shutdown() still lets the task already submitted run and only refuses new ones, so the
        // thread ends once the push finishes.
        executorService.shutdown();
    }

    /**
     * Refreshes the local store for one work order on a background thread: pending changes are
     * pushed first, then server rows matching this user and wo_id are pulled.
     */
    public void additionalCostSyncWO(final String wo_id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {

                    // The remote table is used only to build the query that pull runs. Because the
                    // query orders by createdAt descending with top(1000), the newest 1000 rows
                    // are the ones requested when more than 1000 match.
                    ExecutableQuery<HVI_WO_AdditionalCost> executableQuery =
                            mClient.getTable(HVI_WO_AdditionalCost.class).where().field("master_email").eq(userEmail)
                                    .and().field("wo_id").eq(wo_id).top(1000).orderBy("createdAt", QueryOrder.Descending);

                    // The push completes before the pull starts, so local edits reach the server
                    // before server rows are fetched into the store.
                    mClient.getSyncContext().push().get();
                    additionalCostTable.pull(executableQuery).get();
                } catch (Exception exception) {
                    Log.i("errorAdditionalCostDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        executorService.shutdown();
    }

    /**
     * Reads only the local store, so the result reflects the last pull and any local writes, not
     * the live server table. The caller blocks until the read completes.
     */
    public List<HVI_WO_AdditionalCost> getAdditionalCostList(String wo_id) {
        List<HVI_WO_AdditionalCost> results = new ArrayList<HVI_WO_AdditionalCost>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("wo_id").eq(wo_id);
            MobileServiceList<HVI_WO_AdditionalCost> result = additionalCostTable.read(query).get();

            for (HVI_WO_AdditionalCost detail : result) {
                results.add(detail);
            }

        } catch (Exception e) {
            // On failure the error is logged, and the method still returns a non-null list, which
            // is empty if the read itself failed.
            Log.i("ex", "" + e);
        }
        return results;
    }

    /**
     * Sets archive to "0" before saving, writes the row to the local store, and then starts a
     * background push. Returns the id of the stored row, or "0" if the insert fails, without
     * logging anything.
     */
    public String insert(HVI_WO_AdditionalCost item) {
        item.setArchive("0");
        try {
            HVI_WO_AdditionalCost p = additionalCostTable.insert(item).get();
            additionalCostSyncPush();
            return p.getmId();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Saves the changed row locally and blocks until that is done, then starts a background push.
     * Any failure is only logged.
     */
    public void update(HVI_WO_AdditionalCost item) {
        try {
            additionalCostTable.update(item).get();
            additionalCostSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(String id) {
        // A placeholder row carrying only the id is enough to name the record to delete. A
        // background push follows only if the local delete succeeds.
        HVI_WO_AdditionalCost item = new HVI_WO_AdditionalCost();
        item.setmId(id);
        try {
            additionalCostTable.delete(item).get();
            additionalCostSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }

    }

    /**
     * Handler passed to the sync context. During a push it runs each queued table operation
     * against the server and turns a precondition-failed response into the server's copy of the
     * row instead of an error.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson syncError = null;

            try {
                // Sends this one insert, update or delete to the server and keeps the server's
                // reply as the result.
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                syncError = ex;
            } catch (Throwable throwable) {
                // A precondition-failed cause is handled as a conflict; any other failure aborts
                // the push with a sync handler exception.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    syncError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            if (syncError != null) {
                // When the failed response includes a body, the exception's value holds the
                // server's version of the row.
                result = syncError.getValue();

                // When the error has no body, the current server row is fetched by table name and
                // item id. If that lookup also fails, the push is aborted with a handler
                // exception.
                if (result == null) {
                    try {
                        result = mClient.getTable(tableOperation.getTableName()).lookUp(tableOperation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            // Whatever is returned stands as the outcome of the operation, so on a conflict the
            // sync context receives the server's row rather than the local edit.
            return result;
        }

        /**
         * Nothing is done after a push completes, and per-operation errors are not inspected here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
