/*
 * Reads and writes the team-member rows owned by the signed-in user, in an offline-sync table
 * backed by a local SQLite store. The constructor reads the user's email from the "HVI"
 * SharedPreferences, gets the client and table, and sets up the client's sync context once. Local
 * reads filter on master_email equal to that email, except the lookup by row id. Insert, update
 * and delete change the local store first, then teamSync pushes pending operations and pulls the
 * newest rows owned by the user on a background thread. The conflict handler resolves version
 * conflicts by taking the server copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.team_managemant.HVI_AccessControl;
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

public class TeamDB {


    private Context context;
    private MobileServiceClient mClient;
    /**
     * Offline table; reads and writes act on the local store until teamSync pushes and pulls.
     */
    private MobileServiceSyncTable<HVI_AccessControl> teamTable;
    /**
     * userEmail is the owner key matched against master_email in the queries; both values come
     * from SharedPreferences and are null when absent.
     */
    private String userEmail, userID;


    public TeamDB(Context context) {
        this.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        userEmail = sharedPreferences.getString("userEmail", null);
        userID = sharedPreferences.getString("userID", null);

        AzureClient azureClient = new AzureClient(context);

        try {
            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Get the Mobile Service Table instance to use
        teamTable = mClient.getSyncTable("HVI_AccessControl", HVI_AccessControl.class);

        // Init local storage
        initLocalStore();
    }


    /**
     * Describes each column of the local table, then sets up the client's sync context with that
     * store and the handler below; any failure is only logged.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("name", ColumnDataType.String);
            tableDefinition.put("emailid", ColumnDataType.String);
            tableDefinition.put("password", ColumnDataType.String);
            tableDefinition.put("user_block", ColumnDataType.String);
            tableDefinition.put("user_access", ColumnDataType.String);
            tableDefinition.put("assign_vehicle", ColumnDataType.String);
            tableDefinition.put("assign_checklist", ColumnDataType.String);
            tableDefinition.put("notification_email", ColumnDataType.String);
            tableDefinition.put("mobile", ColumnDataType.String);
            tableDefinition.put("role", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("is_checked", ColumnDataType.String);
            tableDefinition.put("active", ColumnDataType.String);
            tableDefinition.put("code", ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so if it is already set up this returns
            // without defining this table's store.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_AccessControl", null, 2);

            localStore.defineTable("HVI_AccessControl", tableDefinition);

            MobileServiceSyncHandler handler = new TeamDB.ConflictResolvingSyncHandler();

            // Blocks until initialisation finishes, so the constructor returns with the sync
            // context ready or the failure logged.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            Log.i("error", e + "");
        }
    }


    public void teamSync() {

        // Runs the push and pull on a new single-thread executor; shutdown() lets the task finish
        // and then frees the thread, and the caller returns immediately.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_AccessControl> pullQuery = syncTable();
                    // All pending local operations are pushed before the pull, so local edits
                    // reach the server before its rows are read back.
                    mClient.getSyncContext().push().get();
                    teamTable.pull(pullQuery).get();

                } catch (Exception e) {
                    Log.i("errorSync", e + "");
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Pull query for rows whose master_email is the user's email, asking for at most 1000 of them
     * with the newest createdAt first.
     */
    private ExecutableQuery<HVI_AccessControl> syncTable() {
        return mClient.getTable(HVI_AccessControl.class).where().field("master_email").eq(userEmail).top(1000).orderBy("createdAt", QueryOrder.Descending);
    }


    /* ********************************* Common Queries Using Azure ********************************* */

    public List<HVI_AccessControl> getTeamList() {
        // Lists only members whose active field is "0", the value insert gives every new member;
        // an empty list comes back on failure.
        List<HVI_AccessControl> rowList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("active").eq("0");
            MobileServiceList<HVI_AccessControl> results = teamTable.read(query).get();
            rowList.addAll(results);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowList;
    }


    /**
     * Returns every local row owned by this user whose emailid matches user_id, or an empty list.
     */
    public List<HVI_AccessControl> getTeamByUserID(String user_id) {
        List<HVI_AccessControl> rowList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("emailid").eq(user_id);
            MobileServiceList<HVI_AccessControl> results = teamTable.read(query).get();
            rowList.addAll(results);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowList;
    }


    /**
     * Returns the first match, or a blank HVI_AccessControl when none exists, because get(0) on an
     * empty result throws and is caught.
     */
    public HVI_AccessControl getTeamModelByUserID(String user_id) {
        HVI_AccessControl rowModel = new HVI_AccessControl();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("emailid").eq(user_id);
            MobileServiceList<HVI_AccessControl> results = teamTable.read(query).get();
            rowModel = results.get(0);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowModel;
    }

    /**
     * Counts all local rows owned by this user, whatever their active value, so it can be larger
     * than getTeamList().size(); it returns 0 when the read fails.
     */
    public int getTeamCount() {
        List<HVI_AccessControl> rowList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("master_email").eq(userEmail);
            MobileServiceList<HVI_AccessControl> results = teamTable.read(query).get();
            rowList.addAll(results);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowList.size();
    }



    /**
     * Looks up by row id alone, with no master_email filter; a blank model is returned when
     * nothing matches.
     */
    public HVI_AccessControl getTeamModelByRowID(String row_id) {
        HVI_AccessControl rowModel = new HVI_AccessControl();

        try {
            Query query = QueryOperations.field("id").eq(row_id);
            MobileServiceList<HVI_AccessControl> results = teamTable.read(query).get();
            rowModel = results.get(0);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowModel;
    }

    public void insert(HVI_AccessControl rowModel) {

        // Marks each new member active as "0" before the insert, so the member shows up in
        // getTeamList.
        rowModel.setActive("0");
        try {
            // Any failure of the insert or of starting the sync is swallowed without being logged.
            HVI_AccessControl item = teamTable.insert(rowModel).get();
            teamSync();
        } catch (Exception e) {
        }

    }

    public void update(HVI_AccessControl rowModel) {
        try {
            teamTable.update(rowModel).get();
            teamSync();

        } catch (Exception e) {
            Log.i("ex", e + "");
        }

    }


    /**
     * A model with only the id set is enough for delete, because the row is identified by its id;
     * the delete is queued locally, then pushed by teamSync.
     */
    public void delete(String row_id) {

        HVI_AccessControl rowModel = new HVI_AccessControl();
        rowModel.setmId(row_id);
        try {
            teamTable.delete(rowModel).get();
            teamSync();

        } catch (Exception e) {
            Log.i("ex", e + "");
        }

    }


    /**
     * Called for each queued operation during a push; it sends the operation to the server and
     * resolves version conflicts with the server copy.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailed = null;

            try {
                // accept() performs this insert, update or delete on the server through the
                // processor and returns the server's JSON for the item.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailed = ex;
            } catch (Throwable t) {
                // A failure that wraps a precondition exception is resolved. Any other failure is
                // reported to the sync context.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailed = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
            }

            if (preconditionFailed != null) {
                // On a precondition failure, the server's current version of the item becomes the
                // operation's result.
                result = preconditionFailed.getValue();

                if (null == result) {
                    // No server value in the exception, so look the item up
                    try {
                        // Fetches the item by id from the remote table; if that fails, the error
                        // is reported as a sync failure.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        /**
         * Push results are not inspected here; errors reach teamSync only through the push future
         * it waits on.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }

}
