/*
 * Keeps an offline copy of HVI_Checklist3 rows in a local SQLite store and syncs it with the
 * server table through the client's sync context. The constructor reads the user's email and
 * language from SharedValue and gets the client from AzureClient. It then initializes the sync
 * context once, with a conflict handler. The sync methods push queued local changes and pull
 * server rows on a one-off background thread. The read methods query only the local store and
 * block for the result. Insert, update and delete write locally first and then start a full
 * push-and-pull in the background.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance builds its own client and sync table; userEmail and langCode are fixed at
 * construction and are not reread later, so a change in SharedValue needs a new instance.
 */
public class ChecklistDB3 {


    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Checklist3> ChecklistTable;
    private Context context;
    /**
     * userEmail is null when nothing was stored under that key; it filters pulls and local reads
     * alike.
     */
    private String userEmail,status;
    /**
     * Two-letter upper-case code that filters rows by their language column; it stays EN for any
     * stored language outside the list below.
     */
    String langCode="EN";

    public ChecklistDB3(Context mContext) {
        context = mContext;
        SharedValue sharedValue = new SharedValue(context);
        userEmail = sharedValue.getValue("userEmail", null);
        status = sharedValue.getValue("status", "New");
        // Upper-casing first means a stored "nl" becomes "NL"; the chain below then keeps only the
        // listed codes and falls back to EN, e.g. a stored "sv" yields EN.
        String appLanguage= sharedValue.getValue("language", "en").toUpperCase();

        if(appLanguage.equalsIgnoreCase("EN"))
            langCode="EN";
        else if(appLanguage.equalsIgnoreCase("NL"))
            langCode="NL";
        else if(appLanguage.equalsIgnoreCase("FR"))
            langCode="FR";
        else if(appLanguage.equalsIgnoreCase("DE"))
            langCode="DE";
        else if(appLanguage.equalsIgnoreCase("IT"))
            langCode="IT";
        else if(appLanguage.equalsIgnoreCase("PL"))
            langCode="PL";
        else if(appLanguage.equalsIgnoreCase("PT"))
            langCode="PT";
        else if(appLanguage.equalsIgnoreCase("ES"))
            langCode="ES";
        else if(appLanguage.equalsIgnoreCase("HI"))
            langCode="HI";
        else if(appLanguage.equalsIgnoreCase("RO"))
            langCode="RO";
        else if(appLanguage.equalsIgnoreCase("RU"))
            langCode="RU";
        else if(appLanguage.equalsIgnoreCase("JA"))
            langCode="JA";
        else
            langCode="EN";

        // A MalformedURLException is printed and not rethrown, so construction goes on to
        // getSyncTable with whatever mClient holds.
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Binds to the server table named HVI_Checklist3; the local schema for it is registered by
        // initLocalStore right after.
        ChecklistTable = mClient.getSyncTable("HVI_Checklist3",HVI_Checklist3.class);
        initLocalStore();
    }

    /**
     * Registers the local schema and the conflict handler with the client's sync context, at most
     * once per context; failures are only logged, so the constructor finishes even if the store
     * could not be set up.
     */
    private void initLocalStore() {
        try {
            // Column names and types for the local table; sort_order is the one integer column,
            // all others are strings.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("subgroup_id", ColumnDataType.String);
            tableDefinition.put("checklist", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("data_type", ColumnDataType.String);
            tableDefinition.put("alert", ColumnDataType.String);
            tableDefinition.put("required", ColumnDataType.String);
            tableDefinition.put("range", ColumnDataType.String);
            tableDefinition.put("instruction", ColumnDataType.String);
            tableDefinition.put("instruction_link", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.Integer);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the context is already initialized, the method returns before defining this
            // table, so a second call never rebinds the context to another store.
            if (syncContext.isInitialized())
                return;

            // A SQLite database named after the table, with schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist3", null, 1);

            localStore.defineTable("HVI_Checklist3", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization ends, so the constructor does not return before
            // the store is ready or the failure is logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {

            Log.i("error", "" + e);
        }
    }

    /**
     * Pulls up to 1000 server rows whose user_email is the fixed value "2341980" and whose
     * group_id matches, newest createdAt first, into the local table. Nothing is pushed first. The
     * call returns at once, and errors are only logged.
     */
    public void checklistDBsyncByGroupID3(final String group_id) {

        ExecutorService thumbPool;
        thumbPool = Executors.newSingleThreadExecutor();
        thumbPool.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    ExecutableQuery<HVI_Checklist3> pullQuery = mClient.getTable(HVI_Checklist3.class).where()
                            .field("user_email").eq("2341980").and().field("group_id").eq(group_id).top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    MobileServiceSyncTable<HVI_Checklist3> remoteTable = ChecklistTable;
                    // The query is built on the remote table, but pull stores the matching rows in
                    // the local sync table ChecklistTable.
                    remoteTable.pull(pullQuery).get();

                } catch (Exception er) {
                    Log.i("errorSync", "" + er);

                }
            }
        });
        // shutdown lets the queued task run to its end and then stops the thread, so each call
        // uses and disposes of its own executor.
        thumbPool.shutdown();
    }

    /**
     * Pushes every pending operation of the sync context and then pulls up to 1000 of this user's
     * rows, newest first. Insert, update and delete all call this after their local write.
     */
    public void checklistDBsync3() {

        ExecutorService thumbPool;
        thumbPool = Executors.newSingleThreadExecutor();
        thumbPool.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    ExecutableQuery<HVI_Checklist3> pullQuery = mClient.getTable(HVI_Checklist3.class).where()
                            .field("user_email").eq(userEmail).top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    // Both get() calls block the worker thread in turn, so the pull starts only
                    // after the push has finished; a failed push skips the pull.
                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_Checklist3> remoteTable = ChecklistTable;
                    remoteTable.pull(pullQuery).get();

                } catch (Exception er) {
                    Log.i("errorSync", "" + er);

                }
            }
        });
        thumbPool.shutdown();
    }

    /**
     * Same pull as checklistDBsyncByGroupID3, but for rows whose user_email is the fixed value
     * "2341992"; nothing is pushed first.
     */
    public void checklistDVIRDOT(final String group_id) {

        ExecutorService thumbPool;
        thumbPool = Executors.newSingleThreadExecutor();
        thumbPool.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    ExecutableQuery<HVI_Checklist3> pullQuery = mClient.getTable(HVI_Checklist3.class).where()
                            .field("user_email").eq("2341992").and().field("group_id").eq(group_id).top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    MobileServiceSyncTable<HVI_Checklist3> remoteTable = ChecklistTable;
                    remoteTable.pull(pullQuery).get();

                } catch (Exception er) {
                    Log.i("errorSync", "" + er);

                }
            }
        });
        thumbPool.shutdown();
    }


    /**
     * Pushes pending changes, then pulls with a filter that chains this user's email, the fixed
     * email "2341980" and langCode in that order; unlike checklistDBsync3, this query sets no top
     * or orderBy.
     */
    public void checklistDBsync31() {

        ExecutorService thumbPool;
        thumbPool = Executors.newSingleThreadExecutor();
        thumbPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Query pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341980").and().field("language").eq(langCode);

                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_Checklist3> remoteTable = ChecklistTable;
                    remoteTable.pull(pullQuery).get();

                } catch (Exception er) {
                    Log.i("errorSync", "" + er);

                }
            }
        });
        thumbPool.shutdown();
    }

    /**
     * Runs the same push-and-pull as checklistDBsync31 300000 ms (five minutes) after the call.
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one.
     */
    private void syncAfterDelay() {

        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ExecutorService thumbPool;
                thumbPool = Executors.newSingleThreadExecutor();
                thumbPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341980").and().field("language").eq(langCode);

                            mClient.getSyncContext().push().get();

                            MobileServiceSyncTable<HVI_Checklist3> remoteTable = ChecklistTable;

                            remoteTable.pull(pullQuery).get();

                        } catch (Exception er) {
                            Log.i("errorChecklistDb3", "" + er);

                        }
                    }
                });
            }

        }, 300000);

    }


    /**
     * Counts this user's rows in the local store only, without contacting the server; it returns 0
     * both when there are none and when the read fails.
     */
    public int getChecklistCount() {
        int x = 0;
        try {
            Query pullQuery1 = QueryOperations.field("user_email").eq(userEmail);
            MobileServiceList<HVI_Checklist3> result = ChecklistTable.read(pullQuery1).get();

            // The count is the number of rows read for the user.
            x = result.size();

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return x;
    }

    /**
     * Reads the local row with this id; when none matches, get(0) throws and is caught, so the
     * caller gets a new empty HVI_Checklist3 rather than null.
     */
    public HVI_Checklist3 getChecklistModel(String id) {
        HVI_Checklist3 data = new HVI_Checklist3();
        try {
            Query pullQuery1 = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Checklist3> result = ChecklistTable.read(pullQuery1).get();

            data = result.get(0);


        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return data;
    }

    /**
     * Returns the local rows that match both group_id and subgroup_id, in the order the store
     * gives; the list is empty on no match or on any error.
     */
    public List<HVI_Checklist3> getChecklist(String group_id, String sub_group_id) {
        List<HVI_Checklist3> checklistArrayList = new ArrayList<>();
        try {
            Query pullQuery1 = QueryOperations.field("group_id").eq(group_id).and().field("subgroup_id").eq(sub_group_id);
            MobileServiceList<HVI_Checklist3> result = ChecklistTable.read(pullQuery1).get();
            checklistArrayList.addAll(result);


        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return checklistArrayList;
    }

    /**
     * Returns the checklist text of each local row that matches the same filter as
     * checklistDBsync31; a null checklist value becomes the string "null" through the "" +
     * concatenation.
     */
    public List<String> getChecklistAll() {
        List<String> checklistArrayList = new ArrayList<>();
        try {
            Query pullQuery1 = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341980").and().field("language").eq(langCode);
            MobileServiceList<HVI_Checklist3> result = ChecklistTable.read(pullQuery1).get();
            checklistArrayList.clear();
            for (Iterator<HVI_Checklist3> iter = result.iterator(); iter.hasNext(); ) {
                HVI_Checklist3 currentChecklist = iter.next();
                checklistArrayList.add("" + currentChecklist.getChecklist());

            }

        } catch (Exception e) {

            Log.i("erroravd", "" + e);
        }
        return checklistArrayList;
    }

    /**
     * Runs each operation sent during a push. On success it returns the server's JSON. A
     * precondition failure, thrown directly or as the cause of another throwable, counts as a
     * conflict. Any other error aborts the push as a MobileServiceSyncHandlerException.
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
                    // The conflict brought no server copy, so the item is fetched by id from the
                    // server table and returned; a failed lookup aborts the push.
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
         * Nothing happens after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

    /**
     * Deletes the local row through a record that carries only the id, then starts
     * checklistDBsync3 without waiting for it; if the delete fails, no sync is started.
     */
    public void delete(String id) {
        HVI_Checklist3 record = new HVI_Checklist3();
        record.setmId(id);
        try {
            ChecklistTable.delete(record).get();
            checklistDBsync3();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Writes the record to the local table, where it waits for the next push, then starts a
     * background sync; errors are logged and not rethrown.
     */
    public void update(HVI_Checklist3 record2) {

        try {
            ChecklistTable.update(record2).get();
            checklistDBsync3();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Returns the copy the library stored, with any id it assigned. If the insert fails, the
     * caller's own object comes back unchanged and no sync is started, because the sync follows
     * the failing line.
     */
    public HVI_Checklist3 insert(HVI_Checklist3 newrecord) {

        try {
            HVI_Checklist3 record2 = ChecklistTable.insert(newrecord).get();
            checklistDBsync3();
            newrecord=record2;
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return newrecord;
    }

}
