/*
 * Keeps a device-side SQLite copy of the HVI_Checklist2 table, whose rows are sub-groups linked by
 * group_id, and syncs it with the remote mobile service table. Setup matches ChecklistDB1: the
 * user's email and language come from SharedValue, the client comes from AzureClient, and the sync
 * context is set up once with a local store and a conflict handler. Several background sync
 * methods pull different slices, either by fixed user_email literals with a group_id or by the
 * user's email, and some push pending changes first. Local reads filter by user email or group_id,
 * and delete, update and insert write locally and then call checklistDBsync2.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChecklistDB2 {
    private MobileServiceClient mClient;
    /**
     * Local sync table: read, insert, update and delete act on the SQLite store, and only push and
     * pull reach the server.
     */
    private MobileServiceSyncTable<HVI_Checklist2> ChecklistTable;
    private Context context;
    /**
     * Owner key for this user's rows, used by checklistDBsync2, checklistDBsync21 and
     * getChecklistCount.
     */
    private String userEmail;
    private String status;
    /**
     * Language filter used only by the pulls that combine user_email with language; the
     * constructor always reassigns it.
     */
    String langCode =  "EN";

    public ChecklistDB2(Context context) {
        this.context = context;
        SharedValue sharedValue = new SharedValue(this.context);

        this.userEmail = sharedValue.getValue("userEmail", null);
        this.status = sharedValue.getValue("status", "New");

        // Default language is EN (English)
        String language = sharedValue.getValue("language", "en").toUpperCase();
        // The stored value is matched case-insensitively against twelve codes. For example, "de"
        // becomes "DE", while an unlisted value such as "sv" falls to the else branch and gives
        // "EN".
        if (language.equalsIgnoreCase("EN")) {
            langCode =  "EN";
        }else if(language.equalsIgnoreCase("NL")){
            langCode =  "NL";
        }else if(language.equalsIgnoreCase("FR")){
            langCode =  "FR";
        }else if(language.equalsIgnoreCase("DE")){
            langCode =  "DE";
        }else if(language.equalsIgnoreCase("IT")){
            langCode =  "IT";
        }else if(language.equalsIgnoreCase("PL")){
            langCode =  "PL";
        }else if(language.equalsIgnoreCase("PT")){
            langCode =  "PT";
        }else if(language.equalsIgnoreCase("ES")){
            langCode =  "ES";
        }else if(language.equalsIgnoreCase("HI")){
            langCode =  "HI";
        }else if(language.equalsIgnoreCase("RO")){
            langCode =  "RO";
        }else if(language.equalsIgnoreCase("RU")){
            langCode =  "RU";
        }else if(language.equalsIgnoreCase("JA")){
            langCode =  "JA";
        }else{
            langCode =  "EN";
        }

        AzureClient azureClient = new AzureClient(this.context);


        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name matches the local table defined in initLocalStore, which this sync table
        // reads and writes.
        ChecklistTable = mClient.getSyncTable("HVI_Checklist2", HVI_Checklist2.class);

        //Init local storage
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column map for the local table: id, user_email, group_id, sub_group and language,
            // all declared as strings.
            Map tableDefinition = new HashMap();


            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("sub_group", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so when it is already set up the store
            // created earlier stays in use and this map is dropped.
            if (syncContext.isInitialized())
                return;

            // Opens the SQLite database named HVI_Checklist2 with schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist2", null, 1);
            localStore.defineTable("HVI_Checklist2", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until setup finishes, and any failure is only logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    //sync HVI library template checklist by group ID in a Database

    public void checklistDBsyncByGroupID2(final String group_id) {
        // Pulls, in the background, the rows with user_email "2341980" and the given group_id,
        // capped at the newest 1000 by createdAt; it does not push first.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery query = mClient.getTable(HVI_Checklist2.class).where().field("user_email").eq("2341980").and().field("group_id").eq(group_id).top(1000).orderBy("createdAt", QueryOrder.Descending);
                    // get() waits inside the worker thread, so the caller returns at once.
                    ChecklistTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });


        executorService.shutdown();
    }

    //sync HVI template checklist in a Database
    public void checklistDBsync2() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery query = mClient.getTable(HVI_Checklist2.class).where().field("user_email").eq(userEmail).top(1000).orderBy("createdAt", QueryOrder.Descending);
                    // Pushing first makes sure local edits reach the server before the pull
                    // refreshes those rows.
                    mClient.getSyncContext().push().get();
                    ChecklistTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });

        executorService.shutdown();
    }

    //sync HVI template checklist in a Database
    public void subGroupDVIRDOT(final String group_id) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ExecutableQuery query = mClient.getTable(HVI_Checklist2.class).where().field("user_email").eq("2341992").and().field("group_id").eq(group_id).top(1000).orderBy("createdAt", QueryOrder.Descending);
                        ChecklistTable.pull(query).get();
                    } catch (Exception e) {
                        Log.i("errorSync", "" + e);
                    }
                }
            });
            executorService.shutdown();

    }

    /**
     * Pushes, then pulls with a filter that chains the conditions user_email equals userEmail, or
     * user_email equals "2341980", and language equals langCode, in that written order. There is
     * no top or orderBy, so the library's default paging applies.
     */
    public void checklistDBsync21() {
        ExecutorService executorService;
        executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final com.microsoft.windowsazure.mobileservices.table.query.Query pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341980").and().field("language").eq(langCode);

                    mClient.getSyncContext().push().get();
                    ChecklistTable.pull(pullQuery).get();

                } catch (final Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executorService.shutdown();

    }

    private void syncAfterDelay() {
        // The delay is 300000 ms, which is five minutes.
        final long delayMillis = 300000L;
        // single sync after the delay
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. The work itself moves to an executor, which keeps
        // the blocking push and pull off that Looper thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    public void run() {
                        try {
                            // This is the same push-then-pull filter as in checklistDBsync21, run
                            // once.
                            final com.microsoft.windowsazure.mobileservices.table.query.Query pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341980").and().field("language").eq(langCode);
                            mClient.getSyncContext().push().get();
                            ChecklistTable.pull(pullQuery).get();
                        } catch (final Exception e) {
                            Log.i("errorChecklistDb2", "" + e);
                        }
                    }
                });
            }
        }, delayMillis);
    }


    /**
     * Returns the number of rows read from the local table for the current user.
     */
    public int getChecklistCount() {
        // Returns 0 when the read fails, so a failure cannot be told apart from an empty table.
        int value = 0;
        try {
            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
            MobileServiceList<HVI_Checklist2> result = ChecklistTable.read(pullQuery).get();
            value = result.size();
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return value;
    }


    /**
     * Matches the argument against the group_id column, so callers pass the group's id despite the
     * parameter name; the result is empty on error.
     */
    public List<HVI_Checklist2> getSubGroup(String groupName) {
        List<HVI_Checklist2> subGroups = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("group_id").eq(groupName);
            MobileServiceList<HVI_Checklist2> result = ChecklistTable.read(pullQuery).get();
            for (HVI_Checklist2 item : result) {
                subGroups.add(item);
            }
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }
        return subGroups;
    }

    //Delete Checklist
    public void delete(String id) {
        // A blank object that carries only the id is enough for the local delete.
        HVI_Checklist2 checklist = new HVI_Checklist2();
        checklist.setmId(id);

        try {
            ChecklistTable.delete(checklist).get();
            // The sync runs in the background, so this returns before the delete reaches the
            // server.
            checklistDBsync2();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void update(HVI_Checklist2 checklist) {
        try {
            // get() waits for the local write before checklistDBsync2 pushes it.
            ChecklistTable.update(checklist).get();
            checklistDBsync2();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }



    public void insert(HVI_Checklist2 checklist) {
        try {
            // The returned item is not used; the row is already stored locally when the sync
            // starts.
            HVI_Checklist2 rcItem = ChecklistTable.insert(checklist).get();
            checklistDBsync2();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }


    /**
     * Push handler: an optimistic-concurrency rejection, whether thrown directly or as the cause
     * of another exception, is settled by returning the server's copy of the item.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result;
            MobileServicePreconditionFailedExceptionJson syncException = null;
            try {
                // Sends the queued operation to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preconditionException) {
                // An optimistic concurrency exception was thrown
                syncException = preconditionException;
                result = null;
            } catch (Throwable throwable) {
                // The failure may wrap a concurrency exception; anything else is passed on
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    // Anything that is not a concurrency rejection is rethrown wrapped, so the
                    // push reports the failure.
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                syncException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                result = null;
            }

            if (syncException != null) {
                // Take the server's version of the item
                result = syncException.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            // This is null only when accept itself returned null.
            return result;
        }

        /**
         * Nothing needs to happen after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {}
    }

}
