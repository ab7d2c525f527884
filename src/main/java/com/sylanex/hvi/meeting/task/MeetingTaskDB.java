/*
 * Keeps meeting-task records for the signed-in user in a local SQLite store that syncs with a
 * remote Azure Mobile Apps table, scoped by the email read from shared values. The constructor
 * gets a client, binds the typed sync table and sets up the local store, with a conflict handler,
 * only if the client's sync context is not yet initialized. Reads query only the local store.
 * Insert, update and delete write locally and block until that write ends, then start a background
 * push followed by a pull of up to 1000 unarchived rows. A per-meeting pull fetches one meeting's
 * rows without pushing first.
 */
package com.sylanex.hvi.meeting.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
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

public class MeetingTaskDB {
    private Context context;
    SharedValue shared;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Meeting_Task> syncTable;
    /**
     * Read once in the constructor and used by every query except getMeetingDataModel; if no email
     * is stored it stays null, and the queries filter on that null.
     */
    private String master_email ;

    public MeetingTaskDB(Context context) {
        this.context = context;
        shared= new SharedValue(context);
        master_email  = shared.getValue("userEmail", null);
        AzureClient azureClient= new AzureClient(context);
        try {
            mClient=azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Every read and write below goes through this sync table, so it touches the local store,
        // and the server only sees the change on the next push.
        syncTable = mClient.getSyncTable("HVI_Meeting_Task",HVI_Meeting_Task.class);
        initLocalStore();
    }

    /**
     * Declares the local columns. All of them are strings except unix_time, which is an integer
     * and is the sort key for the sync pull and the pending lists.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("meeting_row_id", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("assigned", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("completed_date", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);

            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("workorder", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the client's sync context is already initialized, the store and handler stay as
            // they are and this table definition is not applied.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Meeting_Task", null, 1);
            localStore.defineTable("HVI_Meeting_Task", tableDefinition);

            MobileServiceSyncHandler handler = new  ConflictResolvingSyncHandler();
            // get() blocks the constructor until setup finishes; a failure here is only logged, so
            // the constructor still returns normally.
            syncContext.initialize(localStore, handler).get();

        }catch (final Exception e) {
            Log.i("error","" +e);
        }
    }
    public void meetingTaskSync() {

        // Each call makes its own single-thread executor. Calls that come close together can
        // therefore run their syncs at the same time on separate threads.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Server-side filter: the owner's rows with archive "0", newest unix_time
                    // first, at most 1000; the pull stores the result in the local table.
                    final ExecutableQuery<HVI_Meeting_Task> syncQuery = mClient.getTable(HVI_Meeting_Task.class).
                            where().
                            field("master_email").eq(master_email).
                            and().
                            field("archive").eq("0").
                            top(1000).
                            orderBy("unix_time", QueryOrder.Descending);

                    // Pending local edits are pushed before the pull. If the push fails, get()
                    // throws, control jumps to the catch, and the pull is skipped for this run.
                    mClient.getSyncContext().push().get();
                    syncTable.pull(syncQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown() does not cancel the queued task; it runs to the end and then the thread
        // exits, so the caller returns before the sync has finished.
        executor.shutdown();
    }
    public void meetingTaskSyncByMeetingID(final String meeting_id) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Unlike the full sync, this pull has no archive filter and no row limit, and
                    // it does not push first. Archived tasks of that meeting are pulled too.
                    final ExecutableQuery<HVI_Meeting_Task> syncQuery = mClient.getTable(HVI_Meeting_Task.class).
                            where().
                            field("master_email").eq(master_email).
                            and().
                            field("meeting_row_id").eq(meeting_id);
                    syncTable.pull(syncQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        executor.shutdown();
    }
    /**
     * Local read of one meeting's tasks, ordered by created_date as stored. On any failure it
     * returns the empty list, never null.
     */
    public List<HVI_Meeting_Task> getMeetingList(String meeting_row_id) {

        List<HVI_Meeting_Task> meetingTaskList = new ArrayList<>();
        try {
            final Query localQuery = QueryOperations.field("master_email").eq(master_email).
                    and().
                    field("meeting_row_id").eq(meeting_row_id).
                    orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<HVI_Meeting_Task> result = syncTable.read(localQuery).get();
            meetingTaskList.addAll(result);

        }catch (final Exception e) {
            Log.i("name3","" +e);
        }
        return meetingTaskList;
    }
    public List<HVI_Meeting_Task> getMeetingTaskByID(final String id ) {

        List<HVI_Meeting_Task> meetingTaskList = new ArrayList<>();
        try {
            // Also matches the owner email, so an id that belongs to another owner, or is missing,
            // gives an empty list.
            final Query localQuery = QueryOperations.field("master_email").eq(master_email).
                    and().
                    field("id").eq(id);

            MobileServiceList<HVI_Meeting_Task> result = syncTable.read(localQuery).get();
            meetingTaskList.addAll(result);

        }catch (final Exception e) {
            Log.i("name3","" +e);
        }
        return meetingTaskList;
    }
    public  List<HVI_Meeting_Task> getPendingMeetingTaskList() {

        List<HVI_Meeting_Task> meetingTaskList = new ArrayList<>();
        try {
            // Leaves out rows whose status is the string "3" and archived rows, and keeps the 500
            // newest by unix_time.
            final Query localQuery = QueryOperations.field("master_email").eq(master_email).
                    and().
                    field("status").ne("3").and().
                    field("archive").eq("0").top(500).
                    orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_Meeting_Task> result = syncTable.read(localQuery).get();

            meetingTaskList.addAll(result);

        }catch (final Exception e) {
            Log.i("name3","" +e);
        }
        return meetingTaskList;
    }
    /**
     * Runs the same capped query as getPendingMeetingTaskList, then keeps in memory only the rows
     * assigned to the current user id.
     */
    public List<HVI_Meeting_Task> getPendingMeetingTaskListUserWise() {

        List<HVI_Meeting_Task> meetingTaskListTemp = new ArrayList<>();
        try {
            final Query localQuery = QueryOperations.field("master_email").eq(master_email).
                    and().
                    field("status").ne("3").and().
                    field("archive").eq("0").top(500).
                    orderBy("unix_time", QueryOrder.Descending);

            // The 500-row cap applies before the assignee filter. If the 500 newest pending rows
            // are all assigned to others, the result is empty even when older rows are assigned to
            // this user.
            MobileServiceList<HVI_Meeting_Task> result = syncTable.read(localQuery).get();
            for(HVI_Meeting_Task meetingDataModel: result){

                String assigned=meetingDataModel.getAssigned();
                // Rows with no assignee are skipped, which avoids calling equals on null.
                if (assigned!=null) {

                    if (assigned.equals(shared.getUserID())) {
                        meetingTaskListTemp.add(meetingDataModel);
                    }
                }
            }

        }catch (final Exception e) {
            Log.i("name3","" +e);
        }
        return meetingTaskListTemp;
    }
    public  HVI_Meeting_Task getMeetingDataModel(String id) {

        try {
            // Filters on id alone, with no owner-email check, unlike getMeetingTaskByID.
            final Query localQuery = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_Meeting_Task> result = syncTable.read(localQuery).get();

            // With no match, get(0) throws. The catch logs it and the method returns a new blank
            // HVI_Meeting_Task, so callers never get null but cannot tell a missing task from a
            // blank one.
            return result.get(0);

        }catch (final Exception e) {
            Log.i("name3","" +e);
        }
        return new HVI_Meeting_Task();
    }
    public void update(HVI_Meeting_Task item){
        try {
            // Blocks the calling thread until the local update ends. If it throws, the sync is not
            // started.
            syncTable.update(item).get();
            meetingTaskSync();

        }catch (Exception e){
            Log.i("update","" +e);
        }

    }
    public void insert(HVI_Meeting_Task item){

        // Both the default argument and the else branch fall back to "Default-001", so the
        // location is never left null.
        String value = shared.getValue("location_id", "Default-001");
        if (value != null) {
            item.setLocation_id("" + value);
        }else {
            item.setLocation_id("Default-001");
        }
        // Sets the creator, creation time and unix_time on every insert, replacing any values the
        // caller set.
        item.setCreated_by(shared.getUserID());
        item.setCreated_date(shared.getDateTime());
        item.setUnix_time(shared.getTimeStamp());
        // Archive "0" makes the new row match the sync pull filter and both pending-list queries.
        item.setArchive("0");

        try {
            syncTable.insert(item).get();
            meetingTaskSync();

        }catch (Exception e){
            Log.i("inser_error","" +e);
        }
    }
    public void delete(String id){
        // The stub carries only the id, which is all the sync table needs to find and delete the
        // row locally and queue the delete.
        HVI_Meeting_Task hviMeetingTask = new HVI_Meeting_Task();
        hviMeetingTask.setmId(id);
        try {
            syncTable.delete(hviMeetingTask).get();
            meetingTaskSync();

        }catch (Exception e){
            Log.i("error","" +e);
        }
    }
    // On a precondition conflict the server's copy of the item wins.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Runs each queued operation during a push. The JsonObject it returns is used as the
         * result for that item.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            MobileServicePreconditionFailedExceptionJson serverException = null;

            JsonObject result = null;

            try {
                // accept() sends the operation to the server through the processor; a rejected
                // version check surfaces here as a precondition exception.
                result = operation.accept(processor);

            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                serverException = ex;
            } catch (Throwable throwable) {
                // A failure that wraps a precondition conflict is treated as a conflict; any
                // other failure aborts the push with the original error.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                serverException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            if (serverException != null) {
                // When the conflict response carries the server item, that item is the result.
                // When it carries none, the item is fetched by table name and id, and a failed
                // fetch aborts the push.
                result = serverException.getValue();
                if (result == null) {

                    try {
                        result = mClient
                                .getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing runs after a push finishes; the outcome of the push is not checked here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)
        {

        }
    }

}
