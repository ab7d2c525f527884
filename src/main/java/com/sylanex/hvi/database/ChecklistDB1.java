/*
 * Keeps a device-side SQLite copy of the HVI_Checklist1 table and syncs it with the remote mobile
 * service table. The constructor reads the user's email and language from SharedValue, gets the
 * client from AzureClient, binds the sync table and sets up the client's sync context once with a
 * local store and a conflict handler. Reads query only the local copy: library checklists are
 * filtered by the fixed user_email literal "2341980" plus langCode, and custom ones by the user's
 * email. Writes go to the local table first and then call checklistDBsync1, whose background tasks
 * push pending changes and pull fresh rows.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection_form.HVI_Checklist1;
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

public class ChecklistDB1 {
    private MobileServiceClient mClient;
    /**
     * Local sync table: read, insert, update and delete act on the SQLite store, and only push and
     * pull talk to the server.
     */
    private MobileServiceSyncTable<HVI_Checklist1> ChecklistTable;
    private Context context;
    /**
     * Owner key for custom checklists, used by getCustomChecklist and checklistDBsyncCustom1.
     */
    private String userEmail;
    private String status;
    /**
     * Language filter for library reads and pulls; the constructor always reassigns it to one of
     * twelve codes.
     */
    String langCode =  "EN";

    public ChecklistDB1(Context context) {
        this.context = context;
        SharedValue sharedValue = new SharedValue(this.context);

        this.userEmail = sharedValue.getValue("userEmail", null);
        this.status = sharedValue.getValue("status", "New");

        // Default language is EN (English)
        String language = sharedValue.getValue("language", "en").toUpperCase();
        // The stored value is matched case-insensitively against twelve codes. For example, a
        // stored "fr" becomes "FR", while an unlisted value such as "zh" falls to the final else
        // and gives "EN", so queries only ever filter by one of these codes.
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
        // The same table name is defined for the local store in initLocalStore, and this sync
        // table reads and writes that local table.
        ChecklistTable = mClient.getSyncTable("HVI_Checklist1", HVI_Checklist1.class);

        //Init local storage
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column map for the local SQLite table, keyed by the server's field names; every
            // column is declared as a string.
            Map tableDefinition = new HashMap();


            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_name", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("active_status", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("industry", ColumnDataType.String);
            tableDefinition.put("category", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so setup runs only once per context. When it
            // is already set up, the store created earlier stays in use and the map built above is
            // dropped.
            if (syncContext.isInitialized())
                return;

            // Opens the SQLite database named HVI_Checklist1 with schema version 3, using the
            // client's context.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist1", null, 3);
            localStore.defineTable("HVI_Checklist1", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until setup finishes, so the constructor returns with the store ready;
            // any failure here is only logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Starts a background pull of library rows, meaning user_email "2341980" in the current
     * langCode, capped at the newest 1000 by createdAt. It then calls checklistDBsyncCustom1
     * straight away. The two tasks run on separate single-thread executors, so which one finishes
     * first is not fixed.
     */
    public void checklistDBsync1() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery query = mClient.getTable(HVI_Checklist1.class).where().field("user_email").eq("2341980").and().field("language").eq(langCode).top(1000).orderBy("createdAt", QueryOrder.Descending);
                    // pull copies the matching server rows into the local store; get() waits for
                    // it, but only inside the worker thread, so the caller is not blocked.
                    ChecklistTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });


        // shutdown still lets the queued task run to the end; it only stops the executor from
        // taking new tasks.
        executorService.shutdown();
        checklistDBsyncCustom1();
    }

    /**
     * Runs in the background: it pushes all pending local changes, then pulls the current user's
     * own rows, capped at the newest 1000 by createdAt.
     */
    public void checklistDBsyncCustom1() {
        ExecutorService executorService;
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery query = mClient.getTable(HVI_Checklist1.class).where().field("user_email").eq(userEmail).top(1000).orderBy("createdAt", QueryOrder.Descending);
                    // Pushing first sends local inserts, updates and deletes to the server before
                    // the pull refreshes those same rows from it.
                    mClient.getSyncContext().push().get();
                    ChecklistTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Reads local library rows for langCode and keeps those whose industry contains the given text
     * or equals "common". For example, an industry value of "transport,mining" matches "mining".
     * On any error the method returns whatever has been collected so far, which may be empty.
     */
    public List<HVI_Checklist1> getFilterLibraryChecklist(String industry) {
        Query pullQuery1 = QueryOperations.field("language").eq(langCode);
        List<HVI_Checklist1> items = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").eq("2341980").and().add(pullQuery1);
            MobileServiceList<HVI_Checklist1> serviceList = ChecklistTable.read(pullQuery).get();
            for (HVI_Checklist1 serviceItem : serviceList) {
                // Rows with a null industry are skipped, which keeps contains and equals from
                // being called on null.
                if (serviceItem.getIndustry() != null) {
                    if (serviceItem.getIndustry().contains(industry) || serviceItem.getIndustry().equals("common")) {
                        items.add(serviceItem);
                    }
                }
            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return items;
    }

    // Get all HVI library template checklist
    public List<HVI_Checklist1> getAllLibraryChecklist() {
        // Uses the same filter as the library pull but reads only the local store; matches are
        // copied into a new list, which is empty on error.
        List<HVI_Checklist1> items = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").
                    eq("2341980").and().field("language").eq(langCode);
            MobileServiceList<HVI_Checklist1> serviceList = ChecklistTable.read(pullQuery).get();
            for (HVI_Checklist1 serviceItem : serviceList) {
                items.add(serviceItem);
            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return items;
    }

    /**
     * Keeps only the local library rows whose getmId() value appears in the id list returned by
     * ChecklistDB_Master.getDownloadedChecklistMid.
     */
    public List<HVI_Checklist1> getDownloadedChecklist() {
        ChecklistDB_Master checklistDBMaster = new ChecklistDB_Master(context);
        ArrayList<String> downloadedChecklistMId = checklistDBMaster.getDownloadedChecklistMid();

        List<HVI_Checklist1> items = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").
                    eq("2341980").and().field("language").eq(langCode);
            MobileServiceList<HVI_Checklist1> serviceList = ChecklistTable.read(pullQuery).get();
            for (HVI_Checklist1 serviceItem : serviceList) {
                // contains is a linear scan of the list, so the cost grows with the number of rows
                // times the number of downloaded ids.
                if (downloadedChecklistMId.contains(serviceItem.getmId())) {
                    items.add(serviceItem);
                }
            }
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return items;
    }

    public List<HVI_Checklist1> getCustomChecklist() {
        // Returns the current user's own rows in every language, because no language filter is
        // applied here.
        List<HVI_Checklist1> items = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").
                    eq(userEmail);
            MobileServiceList<HVI_Checklist1> serviceList = ChecklistTable.read(pullQuery).get();
            for (HVI_Checklist1 serviceItem : serviceList) {
                items.add(serviceItem);
            }
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return items;
    }

    /**
     * Looks up one row by id in the local store. If nothing matches, result.get(0) throws, the
     * error is logged and a blank HVI_Checklist1 is returned instead of null.
     */
    public HVI_Checklist1 getTemplateModel(String mid) {
        HVI_Checklist1 itemList = new HVI_Checklist1();
        try {
            Query pullQuery = QueryOperations.field("id").eq(mid);
            MobileServiceList<HVI_Checklist1> result = ChecklistTable.read(pullQuery).get();

            itemList = result.get(0);
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return itemList;
    }

    public String getDefaultGroupName(String mid){
        // Stays "" when no row has this id; if several rows matched, the last one's group_name
        // would win.
        String groupName = "";
        try {
            Query pullQuery = QueryOperations.field("id").eq(mid);
            MobileServiceList<HVI_Checklist1> result = ChecklistTable.read(pullQuery).get();

            for (HVI_Checklist1 serviceItem : result) {
                groupName = serviceItem.getGroup_name();
            }
        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return groupName;
    }

    //Delete Checklist
    public void delete(String id) {
        // A blank object that carries only the id is enough for the local delete.
        HVI_Checklist1 checklist = new HVI_Checklist1();
        checklist.setmId(id);

        try {
            ChecklistTable.delete(checklist).get();
            // The sync runs in the background, so this method returns before the change reaches
            // the server.
            checklistDBsync1();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }


    public void update(HVI_Checklist1 checklist) {
        try {
            // get() waits for the local write to finish before the sync is started.
            ChecklistTable.update(checklist).get();
            checklistDBsync1();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }



    public void insert(HVI_Checklist1 checklist) {
        try {
            // The returned item is not used; the inserted row is already in the local table when
            // the sync starts.
            HVI_Checklist1 rcItem = ChecklistTable.insert(checklist).get();
            checklistDBsync1();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }


    /**
     * Push handler: it sends each queued operation through the processor and settles an
     * optimistic-concurrency rejection by taking the server's copy instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result;
            MobileServicePreconditionFailedExceptionJson syncException = null;
            try {
                // Sends the queued insert, update or delete to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preconditionException) {
                // An optimistic concurrency exception was thrown
                syncException = preconditionException;
                result = null;
            } catch (Throwable throwable) {
                // A wrapped concurrency exception is resolved below; any other failure is passed on
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    syncException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                    result = null;
                } else {
                    // Any failure that is not a concurrency rejection is rethrown wrapped, so the
                    // push reports it.
                    throw new MobileServiceSyncHandlerException(throwable);
                }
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
