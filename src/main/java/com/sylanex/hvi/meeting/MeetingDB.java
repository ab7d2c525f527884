/*
 * Keeps meetings in a local SQLite sync table served by an Azure mobile services client and
 * exchanges them with the remote table. The constructor sets up the client and, when the sync
 * context is not yet initialized, the local store with a handler that takes the server's copy on
 * conflicts. Reads come only from the local table. Insert, update and delete change the local
 * table, and then meetingSync pushes pending changes and pulls the user's unarchived meetings on a
 * background thread. The user email is read once at construction and scopes both the pull and the
 * list query.
 */
package com.sylanex.hvi.meeting;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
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

public class MeetingDB {

    private MobileServiceClient mClient;
    private Context context;
    private String userEmail;
    private MobileServiceSyncTable<HVI_Meeting> syncTable;
    SharedValue shared;

    public MeetingDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        // Read once here; a later change to the stored email is not seen by this instance.
        userEmail = shared.getValue("userEmail",null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        syncTable = mClient.getSyncTable("HVI_Meeting", HVI_Meeting.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Column names and types match HVI_Meeting's serialized names; unix_time is the only
            // integer column.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("meeting_id", ColumnDataType.String);
            tableDefinition.put("meeting_type", ColumnDataType.String);
            tableDefinition.put("meeting_name", ColumnDataType.String);
            tableDefinition.put("meeting_detail", ColumnDataType.String);
            tableDefinition.put("task_count", ColumnDataType.String);
            tableDefinition.put("organizer", ColumnDataType.String);
            tableDefinition.put("attendees_id", ColumnDataType.String);
            tableDefinition.put("attendees_name", ColumnDataType.String);
            tableDefinition.put("geo_location", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialized sync context is left as it is, so the store and handler are
            // set up only once per context.
            if (syncContext.isInitialized()) {
                return;
            }

            // Local database named "HVI_Meeting", schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),"HVI_Meeting", null, 1);
            localStore.defineTable("HVI_Meeting", tableDefinition);
            // get() blocks the calling thread until initialization finishes; any failure lands in
            // the catch below and is only logged.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("error",""+e);
        }
    }


    public void meetingSync() {
        // Each call starts its own single-thread executor, and shutdown() lets the queued task
        // finish and then ends the thread, so the method returns at once.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileServiceTable<HVI_Meeting> table = mClient.getTable(HVI_Meeting.class);
                    // Selects rows for the user's email with archive "0", newest unix_time first,
                    // at most 1000.
                    ExecutableQuery<HVI_Meeting> query = table.where().field("master_email").eq(userEmail)
                            .and().field("archive").eq("0")
                            .top(1000).orderBy("unix_time", QueryOrder.Descending);
                    // Pending local operations are pushed before the pull, so local inserts,
                    // updates and deletes reach the server before the local table is refreshed
                    // from it; an exception in either step is logged and ends the run.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executorService.shutdown();
    }

    public void meetingSyncByID(String itemID) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileServiceTable<HVI_Meeting> table = mClient.getTable(HVI_Meeting.class);
                    // Pulls only the row with this id, without pushing first.
                    ExecutableQuery<HVI_Meeting> query = table.where().field("id").eq(itemID);
                    syncTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
        executorService.shutdown();
    }


    public List<HVI_Meeting> getMeetingList() {
        // Read on each call, unlike userEmail; only the exact value "admin" sees every meeting.
        String role = new SharedValue(context).getValue("admin","");
        List<HVI_Meeting> modelList = new ArrayList<>();
        try {
            // Reads the local table only, capped at 500 rows, while meetingSync pulls up to 1000.
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .top(500).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Meeting> result = syncTable.read(query).get();

            if (role.equals("admin")) {
                modelList.addAll(result);
            }else{
                for (HVI_Meeting model : result) {
                    // Meetings with no attendee IDs are never shown to non-admins.
                    if (model.getAttendees_id() == null) {
                        continue;
                    }
                    // split takes a regex, hence the escaped "^". Matching is exact per ID:
                    // "u1^u7" gives [u1, u7], so user u7 matches but u79 does not.
                    List<String> items = Arrays.asList(model.getAttendees_id().split("\\^"));
                    if (items.contains(shared.getUserID())) {
                        modelList.add(model);
                    }
                }
            }

        } catch (Exception exception) {
            // On a failed read the list built so far is returned, which is empty unless the
            // failure came during the loop.
            Log.i("name3",""+exception);
        }
        return modelList;
    }

    public List<HVI_Meeting> getMeetingListByID(String itemID) {
        List<HVI_Meeting> modelList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(itemID);
            MobileServiceList<HVI_Meeting> result = syncTable.read(query).get();
            modelList.addAll(result);
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return modelList;
    }

    public HVI_Meeting getMeetingDataModel(String id) {
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Meeting> result = syncTable.read(query).get();
            // With no match, get(0) throws, the exception is logged, and the caller gets a new
            // HVI_Meeting whose fields are all null.
            return result.get(0);
        } catch (Exception exception) {
            Log.i("name3",""+exception);
        }
        return new HVI_Meeting();
    }


    public void update(HVI_Meeting model) {
        try {
            syncTable.update(model).get();
            // meetingSync runs on its own thread, so this returns before the change has been
            // pushed.
            meetingSync();
        } catch (Exception e) {
            Log.i("avd", "" + e);
        }
    }

    public void insert(HVI_Meeting meetingModel) {

        // The else branch sets the same default when getValue returns null.
        String location_id = shared.getValue("location_id","Default-001");
        if(location_id != null){
            meetingModel.setLocation_id(""+location_id);
        }else{
            meetingModel.setLocation_id("Default-001");
        }
        // Creator, date, timestamp and archive "0" are stamped on every insert, which keeps the
        // new row inside the archive "0" filter of the list and pull queries.
        meetingModel.setCreated_by(shared.getUserID());
        meetingModel.setCreated_date(shared.getDateTime());
        meetingModel.setUnix_time(shared.getTimeStamp());
        meetingModel.setArchive("0");
        try {
            syncTable.insert(meetingModel).get();
            meetingSync();
        } catch (Exception e) {
            Log.i("inser_error",""+e.getMessage());
        }
    }

    public void delete(String id) {
        // Only the id is set on the object passed to delete.
        HVI_Meeting obj = new HVI_Meeting();
        obj.setmId(id);
        try {
            syncTable.delete(obj).get();
            meetingSync();
        } catch (Exception e) {
            Log.i("error",""+e);
        }
    }

    /**
     * Handles push conflicts in favour of the server: when an operation fails a precondition, the
     * server's copy of the item is returned as the result in place of the failed operation's.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preConditionException = ex;
            }  catch (Throwable throwable) {
                // A failure that wraps a precondition-failed exception is treated as a conflict;
                // any other failure aborts the push with the original error.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                preConditionException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }
            if (preConditionException != null) {
                JsonObject serverItem = preConditionException.getValue();
                // If the exception carries no server copy, the item is fetched from the remote
                // table by table name and id; a failed fetch aborts the push.
                if (serverItem == null) {
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                result = serverItem;
            }
            return result;
        }

        /**
         * Nothing is done after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
