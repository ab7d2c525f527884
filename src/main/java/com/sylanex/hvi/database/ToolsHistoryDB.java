/*
 * Keeps a per-user local SQLite copy of HVI_Tools_History, the check-out and check-in records of
 * tools, and syncs it with the backend through the offline sync library. The constructor reads the
 * user email from SharedValue, gets the client and sync table, and initializes the client's sync
 * context once. Reads are blocking queries on the local table. Writes go to the local table and
 * then call toolsHistorySync, which on a background thread pushes queued changes and pulls the
 * user's unarchived rows. The archive column links the two: insert sets it to "0", and the pull
 * asks only for rows with that value. Push conflicts are settled by an inner handler that takes
 * the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.tools.HVI_Tools_History;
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

/**
 * Each instance holds its own client and table handle and reads the user email once, at
 * construction.
 */
public class ToolsHistoryDB {

    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Tools_History> toolsHistoryTable;
    /**
     * Read once with a null default; the per-user queries, including the pull filter, compare
     * master_email with this value.
     */
    private String userEmail;
    SharedValue shared;

    public ToolsHistoryDB(Context context){
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The name must match the table defined in initLocalStore; writes through this handle
        // reach the server only when a push runs.
        toolsHistoryTable = mClient.getSyncTable("HVI_Tools_History", HVI_Tools_History.class);

        // Blocks the constructor until the sync context is initialized; a failure there is logged,
        // not thrown.
        initLocalStore();
    }

    /**
     * Initializes local storage
     */
    private void initLocalStore() {
        try {
            //Local Data store define with its columns
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // All columns are stored as String, so quantities such as check_in_good_qty and the
            // archive flag are kept as text.
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("serial_number", ColumnDataType.String);
            tableDefinition.put("tool_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("check_out_time", ColumnDataType.String);
            tableDefinition.put("check_out_by", ColumnDataType.String);
            tableDefinition.put("image_check_in", ColumnDataType.String);
            tableDefinition.put("check_in_time", ColumnDataType.String);
            tableDefinition.put("actual_check_in", ColumnDataType.String);
            tableDefinition.put("check_in_by", ColumnDataType.String);
            tableDefinition.put("image_check_out", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("customer", ColumnDataType.String);
            tableDefinition.put("site", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("linked_vehicle", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);
            tableDefinition.put("check_in_good_qty", ColumnDataType.String);
            tableDefinition.put("check_in_damaged_qty", ColumnDataType.String);
            tableDefinition.put("check_in_lost_qty", ColumnDataType.String);
            tableDefinition.put("check_out_to", ColumnDataType.String);
            tableDefinition.put("check_out_note", ColumnDataType.String);
            tableDefinition.put("check_in_to", ColumnDataType.String);
            tableDefinition.put("check_in_note", ColumnDataType.String);
            // archive is set to "0" by insert and is compared with the text "0" in the pull query.
            tableDefinition.put("archive", ColumnDataType.String);

            // Get the Mobile Service Sync Context that is associated with the client
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Create an MobileServiceLocalStore object
            if (syncContext.isInitialized())
                return;
            // Opens a SQLite database named HVI_Tools_History with no cursor factory and version
            // 3; reached only when the sync context is not yet initialized, because of the early
            // return above.
            SQLiteLocalStore localStore = new SQLiteLocalStore(
                    mClient.getContext(),
                    "HVI_Tools_History",
                    null,
                    3
            );
            // Define the local store
            localStore.defineTable("HVI_Tools_History", tableDefinition);

            // Attaches the store and conflict handler to the sync context and waits for the
            // future, after which later constructions skip setup.
            syncContext.initialize(localStore, new ToolsHistoryDB.ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            // Errors are only logged, so the object is still returned and later reads fall back to
            // empty results.
            Log.i("Tools_error", "" + e);
        }
    }

    /**
     * Sync with Azure client
     */
    public void toolsHistorySync() {
        // One new executor per call; shutdown lets the submitted task finish and then ends the
        // thread. The caller does not wait for the sync.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only this user's unarchived rows, archive equal to "0", are requested, at
                    // most 1000, newest createdAt first. A row archived on the server after an
                    // earlier pull no longer matches, so this pull does not refresh its local
                    // copy.
                    ExecutableQuery query = mClient.getTable(HVI_Tools_History.class).where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("archive")
                            .eq("0")
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);
                    // Pending local changes are pushed before pulling, so the server holds them
                    // before its rows are copied back.
                    mClient.getSyncContext().push().get();
                    // Blocks the worker thread, not the caller, until the pull completes.
                    toolsHistoryTable.pull(query).get();
                } catch (Exception e) {
                    // Only the message is logged; push and pull failures are not reported to the
                    // caller.
                    Log.i("tools_history_sync1", "" + e.getMessage());
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Get list of item from local database
     *
     * @return
     */
    public List<HVI_Tools_History> getToolsHistoryList() {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {
            // The local read has no archive filter, so archived rows already in the local store
            // are listed too, newest created_date first as text.
            Query query = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<HVI_Tools_History> items = toolsHistoryTable.read(query).get();
            tools.addAll(items);
            // The logged count is for diagnostics only and does not change the returned list.
            Log.i("tools_history_sync2", ""+ items.getTotalCount());
        } catch (Exception e) {
            Log.i("tools_history_sync3", "" + e);
        }
        return tools;
    }

    /**
     * Get list of tools by ID (Returns only one item, ID in column id is unique)
     *
     * @param toolsId
     * @return
     */
    public List<HVI_Tools_History> getToolsHistory(String toolsId) {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {
            // No master_email filter here, so any local row with this id is returned.
            Query query = QueryOperations.field("id").eq(toolsId);
            tools.addAll(toolsHistoryTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    /**
     * Get tools entity by ID
     *
     * @param itemId
     * @return
     */
    public HVI_Tools_History getToolsHistoryByID(String itemId) {
        // Fallback returned when no row has this id: get(0) on the empty result throws, and the
        // catch leaves this empty object in place.
        HVI_Tools_History hviTools = new HVI_Tools_History();
        try {
            Query query = QueryOperations.field("id").eq(itemId);
            hviTools = toolsHistoryTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return hviTools;
    }

    /**
     * Get list of tool as result of search
     * @param toolsNumber
     * @return
     */
    public List<HVI_Tools_History> getToolsHistoryListByNumber(String toolsNumber) {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {
            // A tool's number is its serial_number, as in ToolsDB.
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(toolsNumber);
            // Every history entry the user has for this serial number is returned; the query sets
            // no order.
            tools.addAll(toolsHistoryTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    /**
     * Get the first tool history entry matching the item number
     * @param barcode
     * @return
     */
    public HVI_Tools_History getToolsHistoryByNumber(String barcode) {
        HVI_Tools_History item = new HVI_Tools_History();
        try {
            // History rows hold no barcode, so the tool is matched by its serial_number. With no
            // match, an empty object is returned.
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(barcode);
            // When several entries share the serial number, the first row read is taken; since the
            // query sets no order, the code does not fix which entry that is.
            item = toolsHistoryTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return item;
    }

    /**
     * Insert the item to the local database
     *
     * @param tools
     */
    public void insert(HVI_Tools_History tools) {
        // The stored location_id, or Default-001 when none is stored, overwrites any location
        // already on the entry.
        String getDefaultLocation = shared.getValue("location_id", "Default-001");
        if (getDefaultLocation != null) {
            tools.setLocation_id(getDefaultLocation.toString() + "");
        } else {
            tools.setLocation_id("Default-001");
        }
        // New entries start unarchived, so they match the pull filter in toolsHistorySync and are
        // pulled back after the push.
        tools.setArchive("0");
        try {
            // The local insert is awaited before the sync starts; if it fails, the error is logged
            // and no sync runs.
            toolsHistoryTable.insert(tools).get();
            toolsHistorySync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    /*
     * Update the tool in the local database
     * @param tool
     */
    public void update(HVI_Tools_History tool) {
        try {
            // The update is pushed like any other change, but if it sets archive to anything other
            // than "0", later pulls stop refreshing that row.
            toolsHistoryTable.update(tool).get();
            toolsHistorySync();
        } catch (Exception e) {
            Log.i("toolsHistoryupdate", "" + e);
        }
    }

    /**
     * Delete the tool from the table
     *
     * @param itemId
     */
    public void delete(String itemId) {
        HVI_Tools_History delete = new HVI_Tools_History();
        // A placeholder with only the id set is enough, since the delete is matched by id.
        delete.setmId(itemId);
        try {
            toolsHistoryTable.delete(delete).get();
            toolsHistorySync();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Sync handler
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Runs for each queued operation during a push; accept sends it to the server. A
         * precondition failure counts as a conflict and is answered with the server's copy of the
         * item, letting the push continue; other errors stop it.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedException = ex;
            } catch (Throwable ex) {
                // A precondition failure wrapped as the cause is resolved below. Any other failure
                // stops the push with a sync handler exception.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            // Example: an update the server rejects on its precondition check yields the server's
            // row through getValue, and that row becomes the operation's result.
            if (preconditionFailedException != null) {
                result = preconditionFailedException.getValue();
                if (result == null) {
                    try {
                        // When the conflict carries no item, the server copy is fetched by table
                        // name and item id; a failed fetch stops the push.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            // Null only if accept returned null.
            return result;
        }

        /**
         * Nothing is done after a push; toolsHistorySync sees the outcome only through
         * push().get().
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
