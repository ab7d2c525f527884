/*
 * Manages labor entries for work orders (who worked, code, rate, time, cost, note) in an offline
 * SQLite table kept in sync with a remote mobile-service table. The constructor reads the user's
 * email and sets up the client, the sync table and, unless already done, the client's sync context
 * with a conflict handler. Query methods read only the local store; three of them filter by the
 * user's email and work order, while getLaborModelById matches only the id. Writes save locally
 * and then start a background push, and laborSyncWO pushes and then pulls one work order's rows.
 * Push conflicts resolve to the server's row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.labor.HVI_WO_Labor;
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

public class LaborDB {
    private Context context;
    /**
     * Set once from stored settings and used as the master_email filter in the pull query and in
     * both list queries. getLaborModelById does not use it.
     */
    private String userEmail;
    private MobileServiceClient mClient;
    /**
     * Local-first table: reads and writes go to the SQLite store, and the server is updated only
     * by a push through the sync context.
     */
    private MobileServiceSyncTable<HVI_WO_Labor> laborTable;


    public LaborDB(Context context) {

        this.context = context;
        userEmail = new SharedValue(context).getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            // A MalformedURLException from the client factory is printed rather than rethrown.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        laborTable = mClient.getSyncTable("HVI_WO_Labor", HVI_WO_Labor.class);

        // Sets up the local store and sync handler before any table call is made on this object.
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // All thirteen columns, including labor_rate, labor_time and labor_cost, are stored as
            // strings, so the local store does no numeric typing.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();


            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("user_id", ColumnDataType.String);
            tableDefinition.put("labor_name", ColumnDataType.String);
            tableDefinition.put("labor_code", ColumnDataType.String);
            tableDefinition.put("labor_rate", ColumnDataType.String);
            tableDefinition.put("labor_time", ColumnDataType.String);
            tableDefinition.put("labor_cost", ColumnDataType.String);
            tableDefinition.put("labor_note", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Returns early when the client's sync context is already set up, so this database and
            // table definition are not applied on that path.
            if (syncContext.isInitialized())
                return;

            // Database file named "HVI_WO_Labor", no cursor factory, schema version 2.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Labor", null, 2);

            localStore.defineTable("HVI_WO_Labor", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Waits for initialization to finish so the store is usable as soon as the constructor
            // returns.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // Any setup error is logged under this tag and swallowed.
            Log.i("HVI_WO_Labor", "" + e);
        }

    }

    /**
     * Pushes all pending operations in the client's sync context on a fresh single-thread executor
     * and returns immediately. An error is only logged.
     */
    public void laborSyncPush() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                } catch (Exception exception) {
                    Log.i("errorLaborDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        // shutdown() does not cancel the submitted push; it lets the thread end once the task
        // completes.
        executorService.shutdown();
    }

    /**
     * Background refresh for one work order: pushes pending changes, then pulls up to 1000 of this
     * user's labor rows for wo_id, newest createdAt first. The caller is not told when it finishes
     * or whether it failed.
     */
    public void laborSyncWO(final String wo_id) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        Runnable task = new Runnable() {
            public void run() {
                try {

                    // The remote table is used only to build the query handed to the sync table's
                    // pull, so the pulled rows are written into the local store.
                    ExecutableQuery<HVI_WO_Labor> executableQuery =
                            mClient.getTable(HVI_WO_Labor.class).where().field("master_email").eq(userEmail)
                                    .and().field("wo_id").eq(wo_id).top(1000).orderBy("createdAt", QueryOrder.Descending);

                    // The pull starts only after the push completes, so local edits are sent
                    // before server rows are fetched.
                    mClient.getSyncContext().push().get();
                    laborTable.pull(executableQuery).get();

                } catch (Exception exception) {
                    Log.i("errorLaborDB", "" + exception);
                }
            }
        };

        executorService.execute(task);
        executorService.shutdown();
    }

    /**
     * Local read of this user's labor rows for one work order. The caller blocks, and a failure is
     * logged and yields an empty list, never null.
     */
    public List<HVI_WO_Labor> getLaborWOList(String wo_id) {
        List<HVI_WO_Labor> results = new ArrayList<HVI_WO_Labor>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("wo_id").eq(wo_id);
            MobileServiceList<HVI_WO_Labor> result = laborTable.read(query).get();

            for (HVI_WO_Labor detail : result) {
                results.add(detail);
            }

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return results;
    }

    /**
     * Same as getLaborWOList with an extra user_id match. For example, with user_id "u1" and wo_id
     * "w1", only rows having all three of master_email, wo_id "w1" and user_id "u1" come back.
     */
    public List<HVI_WO_Labor> getLaborBuUserId(String user_id, String wo_id) {
        List<HVI_WO_Labor> results = new ArrayList<HVI_WO_Labor>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("wo_id").eq(wo_id)
                    .and().field("user_id").eq(user_id);

            MobileServiceList<HVI_WO_Labor> result = laborTable.read(query).get();

            for (HVI_WO_Labor detail : result) {
                results.add(detail);
            }

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return results;
    }

    /**
     * Looks up a row by id alone, without the email filter. It starts from a new empty
     * HVI_WO_Labor, so with no match or on error the caller gets that empty object, never null.
     */
    public HVI_WO_Labor getLaborModelById(String id) {
        HVI_WO_Labor labor = new HVI_WO_Labor();
        try {
            Query query = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_WO_Labor> result = laborTable.read(query).get();

            // The loop keeps overwriting labor, so if several rows matched, the last one read
            // would be returned.
            for (HVI_WO_Labor detail : result) {
                labor = detail;
            }


        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return labor;
    }

    public String insert(HVI_WO_Labor item) {
        // Every inserted labor row starts with archive "0".
        item.setArchive("0");
        try {
            // Blocks until the local insert finishes, then starts a background push and returns
            // the id of the stored row. Any failure returns "0" without logging.
            HVI_WO_Labor p = laborTable.insert(item).get();
            laborSyncPush();
            return p.getmId();
        } catch (Exception e) {
            return "0";
        }
    }

    public void update(HVI_WO_Labor item) {
        try {
            // Local update is awaited, then a push is started in the background. Failures are
            // logged, not rethrown.
            laborTable.update(item).get();
            laborSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(String id) {
        // Only the id is set, because the delete identifies the row by id. A background push
        // follows a successful local delete.
        HVI_WO_Labor item = new HVI_WO_Labor();
        item.setmId(id);
        try {
            laborTable.delete(item).get();
            laborSyncPush();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }

    }


    /**
     * Handler used by the sync context during push. Each table operation is executed remotely, and
     * a precondition-failed error, direct or as a cause, is turned into the server's row so the
     * push can continue.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor remoteTableOperationProcessor, TableOperation tableOperation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson syncError = null;

            try {
                // Performs this insert, update or delete against the server and keeps its
                // response.
                result = tableOperation.accept(remoteTableOperationProcessor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                syncError = ex;
            } catch (Throwable throwable) {
                // Other failures are treated as precondition errors only when that is their cause;
                // anything else is passed on as a sync handler error.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    syncError = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }

            if (syncError != null) {
                // Takes the server row carried in the precondition error, if the server sent one.
                result = syncError.getValue();

                // If the error carried no row, the server item is fetched by table name and item
                // id. A lookup failure aborts the push with a handler exception.
                if (result == null) {
                    try {
                        result = mClient.getTable(tableOperation.getTableName()).lookUp(tableOperation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }
            // The returned JSON becomes the operation's outcome, so on a conflict the server's
            // row, not the local edit, is handed back to the sync context.
            return result;
        }

        /**
         * No follow-up runs after a push, and per-operation errors are not examined.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
