/*
 * Keeps the user's HVI_Logbook entries in an offline sync table and lets screens read, add, change
 * and delete them. The constructor reads the saved email and a '^'-separated list of assigned
 * vehicles from SharedValue, gets a client from AzureClient, binds the sync table and sets up the
 * local SQLite store unless the sync context is already initialized. insert, update and delete
 * first write to the local store, then call logbookSync. logbookSync works on a background thread:
 * it pushes pending local changes, then pulls the user's non-archived rows. All read methods use
 * only the local store, and getLogbookList also filters by assigned vehicle.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.logbook.HVI_Logbook;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogbookDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Logbook> syncTable;
    private Context context;
    private String userEmail;
    /**
     * Vehicle numbers split on '^', e.g. "V1^V7" gives {"V1", "V7"}. A first element of "1", as
     * with the default, turns off the vehicle filter in getLogbookList.
     */
    String[] assign_vehicle;
    SharedValue shared;

    /**
     * Email and vehicle list are read once here; a later change to either needs a new LogbookDB.
     */
    public LogbookDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        syncTable = mClient.getSyncTable("HVI_Logbook", HVI_Logbook.class);

        initLocalStoreHistory();
    }

    /**
     * Declares the local logbook columns, all strings except unix_time. unix_time is an integer so
     * that rows can be ordered newest first. The context is then initialized with a SQLite store
     * and the conflict handler.
     */
    private void initLocalStoreHistory() {
        try {
            Map<String, ColumnDataType> tableDefinitionHistory = new HashMap<String, ColumnDataType>();
            tableDefinitionHistory.put("id", ColumnDataType.String);
            tableDefinitionHistory.put("master_email", ColumnDataType.String);
            tableDefinitionHistory.put("entry_id", ColumnDataType.String);
            tableDefinitionHistory.put("vehicle_number", ColumnDataType.String);
            tableDefinitionHistory.put("vehicle_name", ColumnDataType.String);
            tableDefinitionHistory.put("vehicle_status", ColumnDataType.String);
            tableDefinitionHistory.put("start_reading", ColumnDataType.String);
            tableDefinitionHistory.put("end_reading", ColumnDataType.String);
            tableDefinitionHistory.put("start_time", ColumnDataType.String);
            tableDefinitionHistory.put("end_time", ColumnDataType.String);
            tableDefinitionHistory.put("start_fuel", ColumnDataType.String);
            tableDefinitionHistory.put("end_fuel", ColumnDataType.String);
            tableDefinitionHistory.put("operator", ColumnDataType.String);
            tableDefinitionHistory.put("work_description", ColumnDataType.String);
            tableDefinitionHistory.put("material_name", ColumnDataType.String);
            tableDefinitionHistory.put("material_qty", ColumnDataType.String);
            tableDefinitionHistory.put("material_unit", ColumnDataType.String);
            tableDefinitionHistory.put("fault_name", ColumnDataType.String);
            tableDefinitionHistory.put("fault_note", ColumnDataType.String);
            tableDefinitionHistory.put("created_date", ColumnDataType.String);
            tableDefinitionHistory.put("created_by", ColumnDataType.String);
            tableDefinitionHistory.put("location_id", ColumnDataType.String);
            tableDefinitionHistory.put("custom1", ColumnDataType.String);
            tableDefinitionHistory.put("custom2", ColumnDataType.String);
            tableDefinitionHistory.put("custom3", ColumnDataType.String);
            tableDefinitionHistory.put("custom4", ColumnDataType.String);
            tableDefinitionHistory.put("custom5", ColumnDataType.String);
            tableDefinitionHistory.put("meter_unit", ColumnDataType.String);
            tableDefinitionHistory.put("work_type", ColumnDataType.String);
            tableDefinitionHistory.put("work_location", ColumnDataType.String);
            tableDefinitionHistory.put("archive", ColumnDataType.String);
            tableDefinitionHistory.put("unix_time", ColumnDataType.Integer);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // A sync context is initialized once; if it already was, this table definition is not
            // registered here.
            if (syncContext.isInitialized()) {
                return;
            }
            // Uses the file name HVI_Logbook at schema version 4.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Logbook", null, 4);
            localStore.defineTable("HVI_Logbook", tableDefinitionHistory);
            //use ConflictResolvingSyncHandler to take the server item on conflict
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() waits until initialization finishes; any failure is only logged.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception exception) {
            Log.i("Tools_error", "" + exception);
        }
    }

    /**
     * Runs push then pull on a one-off background thread and returns at once, so callers cannot
     * tell when new server rows have reached the local store.
     */
    public void logbookSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Server query: this user's rows with archive "0", at most 1000, highest
                    // unix_time first. Archived rows are never pulled.
                    final ExecutableQuery<HVI_Logbook> pullTask_History = mClient.getTable(HVI_Logbook.class).
                            where().field("master_email").eq(userEmail).and().field("archive").eq("0").
                            top(1000).orderBy("unix_time", QueryOrder.Descending);
                    // Pushes every pending change queued in the client's sync context before
                    // pulling, and get() blocks this worker thread. Both calls share one try, so a
                    // failed push also skips the pull.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(pullTask_History).get();
                } catch (Exception exception) {
                    Log.i("tools_history_sync1", "" + exception.getMessage());
                }
            }
        });
        // shutdown lets the queued task finish and then frees the thread; it does not wait for it.
        executor.shutdown();
    }

    /**
     * Reads up to 500 of the user's local rows, highest unix_time first, then keeps only assigned
     * vehicles. Example: with {"V1", "V7"}, rows for V1 and V7 are kept and a row for V3 is
     * dropped. The 500 limit applies before filtering, so fewer than 500 may come back even when
     * more matching rows are stored.
     */
    public List<HVI_Logbook> getLogbookList() {
        final List<HVI_Logbook> mLogbookList = new ArrayList<HVI_Logbook>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).top(500).orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_Logbook> result = syncTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_Logbook logbook : result) {
                    List<String> myList = Arrays.asList(assign_vehicle);
                    if (myList.contains(logbook.getVehicle_number())) {
                        mLogbookList.add(logbook);
                    }
                }
            } else {
                mLogbookList.addAll(result);
            }
        } catch (Exception exception) {
            Log.i("tools_history_sync3", "" + exception);
        }
        return mLogbookList;
    }

    /**
     * Matches on the id column, not entry_id, and ignores the email and vehicle filters. An empty
     * list means no match or a failed read.
     */
    public List<HVI_Logbook> getLogbookListById(String id) {
        final List<HVI_Logbook> mLogbookList = new ArrayList<HVI_Logbook>();
        try {
            Query query = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_Logbook> result = syncTable.read(query).get();
            mLogbookList.addAll(result);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return mLogbookList;
    }

    /**
     * If no row matches, result.get(0) throws, the exception is logged, and the blank HVI_Logbook
     * made above is returned, so callers get an empty object rather than null.
     */
    public HVI_Logbook getLogbookById(String id) {
        HVI_Logbook logbook = new HVI_Logbook();
        try {
            Query query = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_Logbook> result = syncTable.read(query).get();
            logbook = result.get(0);//query single logbook
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return logbook;
    }

    /**
     * Fills location_id from SharedValue, with "Default-001" as fallback, marks the entry
     * unarchived, stamps unix_time, writes it to the local store, then starts a sync.
     */
    public void insert(HVI_Logbook logbook) {
        String location_id = shared.getValue("location_id", "Default-001");
        if (location_id != null) {
            logbook.setLocation_id("" + location_id);
        } else
            logbook.setLocation_id("Default-001");
        // archive "0" is what lets the row match logbookSync's server filter on later pulls.
        logbook.setArchive("0");
        logbook.setUnix_time(shared.getTimeStamp());
        try {
            // The sync starts only after the local insert has finished; a failed insert is logged
            // and starts no sync.
            syncTable.insert(logbook).get();
            logbookSync();
        } catch (Exception exception) {
            Log.i("inser_error", "" + exception);
        }
    }

    /**
     * Writes the changed entry over the local row with the same id, then starts a sync, so the
     * passed entry must carry its id.
     */
    public void update(HVI_Logbook logbook) {
        try {
            syncTable.update(logbook).get();
            logbookSync();
        } catch (Exception exception) {
            Log.i("logbookHistoryupdate", "" + exception);
        }
    }

    public void delete(String logbook_id) {
        // Deleting needs only the id, so a blank HVI_Logbook holding just that id is passed to the
        // table.
        HVI_Logbook item = new HVI_Logbook();
        item.setmId(logbook_id);
        try {
            syncTable.delete(item).get();
            logbookSync();
        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }

    /**
     * When a push hits a version conflict, this handler returns the server's copy of the item as
     * the result instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                // Sends the queued insert, update or delete for this item to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionFailedException = e;
            } catch (Throwable exception) {
                // A wrapped conflict is unwrapped here; any other error is passed on to the push.
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }

            if (preconditionFailedException != null) {
                JsonObject serverItem = preconditionFailedException.getValue();
                if (serverItem == null) {
                    try {
                        // server didn't include the item so we need to go fetch it
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        // caught exception from lookUp
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                // use the server item
                return serverItem;
            }
            // With no conflict, the server's response is passed back unchanged.
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            // Only the push status is logged when a push ends.
            Log.i("errortask1", "" + result.getStatus());
        }
    }
}
