/*
 * Keeps a per-user local SQLite copy of the HVI_Tools rows and syncs it with a mobile service
 * backend through the offline sync library. The constructor reads the user's email from
 * SharedValue, gets the client and sync table, and initializes the client's sync context once.
 * Reads are blocking queries on the local table, mostly filtered by master_email. Writes go to the
 * local table first and then call toolsSync, which pushes queued changes and pulls the user's rows
 * on a background thread. Push conflicts are settled by an inner handler that takes the server's
 * copy of the item.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.tools.inventory.HVI_Tools;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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
 * Each instance holds its own client and table handle and reads the user email only once, so a
 * later change of the stored email is seen only by a new instance.
 */
public class ToolsDB {

    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Tools> toolsTable;
    /**
     * Set once in the constructor with a null default; every per-user query in this class filters
     * master_email by this value.
     */
    private String userEmail;
    SharedValue shared;

    public ToolsDB(Context context){
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The name must match the table defined in initLocalStore; reads and writes through
        // toolsTable go to that local table, and the server sees them only after a push.
        toolsTable = mClient.getSyncTable("HVI_Tools", HVI_Tools.class);

        // Called after toolsTable exists; it blocks the constructor until the sync context
        // finishes initializing, and any failure there is only logged.
        initLocalStore();
    }

    /**
     * Initializes local storage
     */
    private void initLocalStore() {
        try {
            //Local Data store define with its columns
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // Every column, including quantity, cost, year and the dates, is declared as String,
            // so local ordering on created_date compares text, not numbers or times.
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("serial_number", ColumnDataType.String);
            tableDefinition.put("tool_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("tool_type", ColumnDataType.String);
            tableDefinition.put("manufacture", ColumnDataType.String);
            tableDefinition.put("barcode", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("model", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("cost", ColumnDataType.String);
            tableDefinition.put("year", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("reading", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("linked_vehicle", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);

            // Get the Mobile Service Sync Context that is associated with the client
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Create an MobileServiceLocalStore object
            if (syncContext.isInitialized())
                return;
            // Opens a SQLite database named HVI_Tools with no cursor factory and version 3. This
            // runs only when the sync context is not yet initialized; otherwise the early return
            // above leaves this table undefined here.
            SQLiteLocalStore localStore = new SQLiteLocalStore(
                    mClient.getContext(),
                    "HVI_Tools",
                    null,
                    3
            );
            // Define the local store
            localStore.defineTable("HVI_Tools", tableDefinition);

            // Binds the store and the conflict handler to the sync context and waits for the
            // future; afterwards isInitialized is true, so later constructions skip this setup.
            syncContext.initialize(localStore, new ToolsDB.ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            // Failures are logged and swallowed, so the object is still built; later reads then
            // land in their own catch blocks and return empty results.
            Log.i("error", "" + e);
        }
    }

    /**
     * Sync with Azure client
     */
    public void toolsSync() {
        // A new single-thread executor per call; shutdown below only refuses new tasks, so the
        // submitted sync still runs and the thread ends after it. The method returns without
        // waiting for the sync.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pull query asks the remote table for this user's rows, at most 1000,
                    // newest createdAt first.
                    ExecutableQuery query = mClient.getTable(HVI_Tools.class).where()
                            .field("master_email")
                            .eq(userEmail)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);
                    // Queued local inserts, updates and deletes are sent first, so the server has
                    // them before its rows are copied back into the local table.
                    mClient.getSyncContext().push().get();
                    toolsTable
                            .pull(query)
                            .get();
                } catch (Exception e) {
                    // Push or pull failures, for example with no network, are only logged; the
                    // caller is not told.
                    Log.i("errorSync-tool", "" + e);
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
    public List<HVI_Tools> getToolsList() {
        List<HVI_Tools> tools = new ArrayList<>();
        try {
            // Reads only the local store, so results show the last successful pull plus local
            // edits, sorted by created_date as text.
            Query query = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);
            tools.addAll(toolsTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    /**
     * Get tools by tools number
     *
     * @param toolsNumber
     * @return
     */
    public HVI_Tools getToolsByNumber(String toolsNumber) {
        // Fallback value: with no matching serial_number, get(0) on the empty list throws, the
        // catch logs it, and this empty HVI_Tools is returned instead of null.
        HVI_Tools hviTools = new HVI_Tools();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(toolsNumber);
            // If several of the user's tools share the serial number, only the first row read is
            // returned.
            hviTools = toolsTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return hviTools;
    }

    /**
     * Get the list of tools as search result
     * @param filter
     * @return
     */
    public List<HVI_Tools> getToolsListByNumber(String filter) {
        List<HVI_Tools> tools = new ArrayList<>();
        try {
            // Despite being a search, this is exact equality on serial_number: a filter of "12"
            // does not match "123".
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(filter);
            tools.addAll(toolsTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    /**
     * Get list of tools by ID (Returns only one item, ID in column id is unique)
     *
     * @param toolsId
     * @return
     */
    public List<HVI_Tools> getTools(String toolsId) {
        List<HVI_Tools> tools = new ArrayList<>();
        try {
            // This query has no master_email filter, so it matches a local row with this id
            // whatever its owner.
            Query query = QueryOperations.field("id").eq(toolsId);
            tools.addAll(toolsTable.read(query).get());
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
    public HVI_Tools getToolsByID(String itemId) {
        HVI_Tools hviTools = new HVI_Tools();
        try {
            Query query = QueryOperations.field("id").eq(itemId);
            // With no row for itemId, get(0) throws and the empty HVI_Tools made above is
            // returned.
            hviTools = toolsTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return hviTools;
    }

    /**
     * Get list of tools by barcode number
     *
     * @param barcode
     * @return
     */
    public List<HVI_Tools> getToolsListByBarcode(String barcode) {
        List<HVI_Tools> toolsList = new ArrayList<>();
        try {
            // Exact match on barcode within this user's rows; every matching row is returned, not
            // just the first.
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("barcode").eq(barcode);
            toolsList.addAll(toolsTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return toolsList;
    }

    /**
     * Insert the item to the local database
     *
     * @param tools
     */
    public void insert(HVI_Tools tools) {
        // The stored location_id, or Default-001 when none is stored, overwrites any location_id
        // already set on the passed tool.
        String getDefaultLocation = shared.getValue("location_id", "Default-001");
        if (getDefaultLocation != null) {
            tools.setLocation_id(getDefaultLocation.toString() + "");
        } else {
            tools.setLocation_id("Default-001");
        }
        try {
            // Waits for the local insert before starting the background sync, so the push can see
            // the queued insert; a failed insert is logged and no sync starts.
            toolsTable.insert(tools).get();
            toolsSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    /*
     * Update the tool in the local database
     * @param tool
     */
    public void update(HVI_Tools tool) {
        try {
            // Replaces the local row with the same id and then starts a background sync, so the
            // method returns before the change reaches the server.
            toolsTable.update(tool).get();
            toolsSync();
        } catch (Exception e) {
            Log.i("toolsupdate", "" + e);
        }
    }

    /**
     * Delete the tool from the table
     *
     * @param itemId
     */
    public void delete(String itemId) {
        // Only the id is set on this placeholder, since the delete is matched by id and the other
        // fields are not read.
        HVI_Tools delete = new HVI_Tools();
        delete.setmId(itemId);
        try {
            toolsTable.delete(delete).get();
            toolsSync();
        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Sync handler
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Called for each queued operation during a push; accept sends it to the server and
         * returns the server's response. A precondition failure is treated as a conflict and
         * answered with the server's copy of the item, so the push goes on instead of stopping
         * there.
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
                // A wrapped precondition exception is treated as a conflict. Any other failure
                // aborts the push so the local change stays queued.
                if (ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(ex);
                }
            }

            // Example: an update rejected by the server's precondition check; getValue gives the
            // server's row, and that row is returned as this operation's result.
            if (preconditionFailedException != null) {
                result = preconditionFailedException.getValue();
                if (result == null) {
                    try {
                        // Used when the conflict response carries no item: the current server copy
                        // is fetched by table name and id, and if that fetch fails the push stops
                        // like any other error.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            // Null only when accept itself returned null.
            return result;
        }

        /**
         * Nothing is done when a push finishes; toolsSync sees the outcome only through
         * push().get().
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
