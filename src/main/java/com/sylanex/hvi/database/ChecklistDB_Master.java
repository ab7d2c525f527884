/*
 * Keeps the signed-in user's HVI_Checklist_Master rows, matched by master_email, in a local SQLite
 * store synced through the client's sync context. The constructor reads userEmail from
 * SharedValue, gets the client from AzureClient and initializes the sync context once.
 * checklistMasterDBsync pushes queued changes and pulls the user's rows on a background thread.
 * The read methods query only the local store and return empty or null results on failure. Insert,
 * update and delete write locally, then start that sync. The inner handler settles push conflicts
 * with the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection_form.download.HVI_Checklist_Master;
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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance holds its own client and sync table; userEmail is fixed at construction and
 * filters every pull and read below.
 */
public class ChecklistDB_Master {


    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Checklist_Master> ChecklistTable;
    private String userEmail,status;
    String langCode="EN";

    public ChecklistDB_Master(Context mContext) {
        context = mContext;
        SharedValue sharedValue = new SharedValue(context);

        // Null when nothing was stored under that key; every query below then compares
        // master_email against null.
        userEmail = sharedValue.getValue("userEmail", null);
        status = sharedValue.getValue("status", "New");

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Binds to the server table HVI_Checklist_Master; initLocalStore registers its local
        // columns right after.
        ChecklistTable = mClient.getSyncTable("HVI_Checklist_Master",HVI_Checklist_Master.class);
        initLocalStore();
    }

    /**
     * Defines six string columns and initializes the sync context with them and the conflict
     * handler. If the context is already initialized, it returns first, and this call never
     * registers the definition. Errors are only logged.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("group_name", ColumnDataType.String);
            tableDefinition.put("category", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            if (syncContext.isInitialized())
                return;

            // A separate SQLite database named after this table, with schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist_Master", null, 1);

            localStore.defineTable("HVI_Checklist_Master", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // Blocks until initialization completes, so the constructor returns only once the
            // store is ready or the failure is logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {

            Log.i("error", "" + e);
        }
    }


    /**
     * On a new single-thread executor, pushes all pending operations, then pulls up to 1000 rows
     * whose master_email is this user's, newest createdAt first. The push finishes before the pull
     * starts, and the call returns at once with errors only logged.
     */
    public void checklistMasterDBsync() {

        ExecutorService thumbPool;
        thumbPool = Executors.newSingleThreadExecutor();
        thumbPool.execute(new Runnable() {
            @Override
            public void run() {

                try {


                    ExecutableQuery<HVI_Checklist_Master> pullQuery = mClient.getTable(HVI_Checklist_Master.class).where()
                            .field("master_email").eq(userEmail).top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);
                    mClient.getSyncContext().push().get();
                    ChecklistTable.pull(pullQuery).get();

                } catch (Exception er) {
                    Log.i("errorSync", "" + er);

                }
            }
        });
        // shutdown lets the queued task finish before the thread ends, so each call disposes of
        // its own executor.
        thumbPool.shutdown();
    }

    /**
     * Counts this user's rows in the local store and logs the count; it returns 0 for no rows and
     * for a failed read alike.
     */
    public int getDownloadChecklistCount() {
        int x = 0;
        try {
            Query pullQuery1 = QueryOperations.field("master_email").eq(userEmail);
            MobileServiceList<HVI_Checklist_Master> result = ChecklistTable.read(pullQuery1).get();

            // Count the rows actually read for this user.
            x = result.size();
            Log.i("avd", "" + x);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return x;
    }

    /**
     * Collects the checklist_id of each local row for this user in read order; duplicates stay,
     * and a failed read gives an empty list.
     */
    public ArrayList<String> getDownloadedChecklistMid() {
        ArrayList<String> mastertableVehicles=new ArrayList<>();
        try {
            Query pullQuery1 = QueryOperations.field("master_email").eq(userEmail);
            MobileServiceList<HVI_Checklist_Master> result = ChecklistTable.read(pullQuery1).get();
            for (HVI_Checklist_Master item : result){
                mastertableVehicles.add(item.getChecklist_id());
            }
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return mastertableVehicles;
    }


    /**
     * Returns the row id of the first local row for this user with the given checklist_id, e.g.
     * with two matches only the first row read is used; with none, get(0) throws and mid stays
     * null.
     */
    public String getMidChecklistId(String vchecklist) {
        String mid=null;
        try {
            Query pullQuery1 = QueryOperations.field("master_email").eq(userEmail).and().field("checklist_id").eq(vchecklist);
            MobileServiceList<HVI_Checklist_Master> result = ChecklistTable.read(pullQuery1).get();
             mid=result.get(0).getmId();


        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return mid;
    }


    /**
     * Deletes the local row through a record holding only the id, then starts a background sync
     * without waiting; a failed delete skips the sync.
     */
    public void delete(String id) {
        HVI_Checklist_Master record = new HVI_Checklist_Master();
        record.setmId(id);
        try {
            ChecklistTable.delete(record).get();
            checklistMasterDBsync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Updates the local row, then starts checklistMasterDBsync; errors are logged and not
     * rethrown.
     */
    public void update(HVI_Checklist_Master record2) {

        try {
            ChecklistTable.update(record2).get();
            checklistMasterDBsync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Inserts locally and, only if that succeeds, starts a sync; the stored copy from the library
     * is not returned, so the caller does not receive an id the library assigns.
     */
    public void insert(HVI_Checklist_Master record) {


        try {
            HVI_Checklist_Master checklist_master = ChecklistTable.insert(record).get();
            checklistMasterDBsync();

        } catch (Exception e) {

            Log.i("ex", "" + e);

        }
    }


    /**
     * During a push, a precondition failure thrown directly or as the cause of another throwable
     * is settled with the server's copy of the item; any other error aborts the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;

            MobileServicePreconditionFailedExceptionJson conflictException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                // capture the conflict exception details
                conflictException = ex;
                result = null;
            } catch (Throwable t) {
                // capture other exception details
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    conflictException = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(t);
                }
                result = null;
            }
            // something failed
            if (conflictException != null) {
                // For insertion, updates - server  wins - discard the local table operation.
                result = conflictException.getValue();
                // For delete operation - client wins - resend it to the server.
                // forcing the delete by making an extra roundtrip to the server.
                if (result == null) {
                    // The conflict brought no server copy, so the item is looked up by id on the
                    // server and that result is returned; a failed lookup aborts the push.
                    try {
                        // lookup the item in remote store
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();

                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
            }

            return result;
        }

        /**
         * No work is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

}
