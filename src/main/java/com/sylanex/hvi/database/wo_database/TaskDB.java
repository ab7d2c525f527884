/*
 * Stores work-order and inspection tasks in an Azure Mobile Apps offline sync table backed by a
 * local SQLite store. The constructor loads the user's email and keeps the SharedValue instance
 * for later location and timestamp lookups, gets the client, binds the HVI_WO_Task sync table and
 * initialises the local store. Read methods query only the local copy, and every one except
 * getTaskModelById filters by the user's email; sync methods push pending changes on a background
 * thread and then pull a filtered slice from the server. Some write methods start a push and
 * others leave changes queued for the next one, and a nested handler resolves push conflicts by
 * taking the server's row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.task.HVI_WO_Task;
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

public class TaskDB {


    private Context context;
    /**
     * Read once at construction, with null as the fallback given to getValue; queries filter
     * master_email on it.
     */
    private String userEmail;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_WO_Task> taskTable;

    /**
     * Kept after construction because every insert method reads location_id and the timestamp from
     * it.
     */
    SharedValue shared;

    public TaskDB(Context context)
    {
        this.context=context;

        shared=new SharedValue(context);
        userEmail=shared.getValue("userEmail",null);

        /*
        specify Cloud database
         */
        AzureClient azureDB=new AzureClient(this.context);
        try {
            mClient=azureDB.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The table name matches the one given to defineTable in initLocalStore, which supplies
        // the local schema for it.
        taskTable=mClient.getSyncTable("HVI_WO_Task",HVI_WO_Task.class);


        /*
        init local table
         */
        initLocalStore();
    }


    /**
     * Defines the local schema and initialises the client's sync context once, with the conflict
     * handler below. unix_time is the only integer column and is what every ordered query sorts
     * on; all other columns are strings. Any failure is only logged, by message.
     */
    private void initLocalStore()
    {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("added_flag", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("task_status", ColumnDataType.String);
            tableDefinition.put("task_type", ColumnDataType.String);
            tableDefinition.put("workorder_note", ColumnDataType.String);//remark for work order
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("inspection_id", ColumnDataType.String);
            tableDefinition.put("inspection_number", ColumnDataType.String);
            tableDefinition.put("inspection_note", ColumnDataType.String);
            tableDefinition.put("reported_date", ColumnDataType.String);
            tableDefinition.put("reported_by", ColumnDataType.String);

            tableDefinition.put("is_checked", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context was already initialised, the method returns before this
            // table is defined in a store here.
            if (syncContext.isInitialized())
                return;

            // SQLite database named HVI_WO_Task, schema version 5, default cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Task", null, 5);

            localStore.defineTable("HVI_WO_Task", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialisation finishes, so the constructor returns only after
            // the store is ready or the error is logged.
            syncContext.initialize(localStore, handler).get();
        }
        catch (final Exception e)
        {
            Log.i("HVI_WO_Task",""+e.getMessage());
        }
    }

    /**
     * Background refresh of the user's tasks with archive "0", at most 1000, newest unix_time
     * first. It returns at once; errors are only logged.
     */
    public void taskSync()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_WO_Task> query = mClient.getTable(HVI_WO_Task.class)
                            .where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("archive")
                            .eq("0")
                            .top(1000)
                            .orderBy("unix_time", QueryOrder.Descending);


                    // Sends local edits to the server before the pull writes server rows into the
                    // local store.
                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_WO_Task> table=taskTable;

                    table.pull(query).get();
                }
                catch (final Exception e)
                {
                    Log.i("errorTaskDb",""+e.getMessage());

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Pushes every queued local change in the sync context on a new single-thread executor and
     * returns at once; shutdown lets the submitted task finish, then ends the thread.
     */
    public void taskSyncPush()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    mClient.getSyncContext().push().get();
                }
                catch (final Exception e)
                {
                    Log.i("errorTaskDb",""+e.getMessage());

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Like taskSync, but selects rows by inspection_id and has no archive filter, so archived rows
     * for that inspection are pulled as well.
     */
    public void taskSyncInspection(final String inspection_id)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_WO_Task> query = mClient.getTable(HVI_WO_Task.class)
                            .where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("inspection_id")
                            .eq(inspection_id)
                            .top(1000)
                            .orderBy("unix_time", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_WO_Task> table=taskTable;

                    table.pull(query).get();

                }
                catch (final Exception e)
                {
                    Log.i("errorTaskDb",""+e.getMessage());

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Like taskSyncInspection, but selects the user's tasks by wo_id; archived rows are included
     * as well.
     */
    public void taskSyncWO(final String wo_id)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_WO_Task> query = mClient.getTable(HVI_WO_Task.class)
                            .where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("wo_id")
                            .eq(wo_id)
                            .top(1000)
                            .orderBy("unix_time", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_WO_Task> table=taskTable;

                    table.pull(query).get();

                }
                catch (final Exception e)
                {
                    Log.i("errorTaskDb",""+e.getMessage());

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Local read of up to 500 tasks for one work order id, newest unix_time first; archived rows
     * are not excluded. Returns an empty list on error.
     */
    public List<HVI_WO_Task> getTaskWOList(String id)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("wo_id").eq(id)
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);

        }
        catch (Exception e)
        {
            Log.i("avd",""+e.getMessage());
        }
        return modelList;
    }

    /**
     * Returns every local task of the user, with no other filter, limit or ordering set here; an
     * empty list on error.
     */
    public List<HVI_WO_Task> getAllInspectionTask()
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }


    /**
     * Builds the same query as getInspectionTaskList: up to 500 of the user's local tasks for one
     * inspection id, newest unix_time first, or an empty list on error.
     */
    public List<HVI_WO_Task> getTaskWOListByInspetion(String id)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("inspection_id").eq(id)
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }

    /**
     * Up to 500 of the user's local tasks for one inspection id, newest first; an empty list on
     * error.
     */
    public List<HVI_WO_Task> getInspectionTaskList(String id)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("inspection_id").eq(id)
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }

    /**
     * Tasks for one vehicle whose source is "1" and whose task_status is anything but "4", the
     * status that completeAllTask sets and getTaskCompletedList counts. Up to 500, newest first;
     * empty on error.
     */
    public List<HVI_WO_Task> getFaultList(String vehicle_number)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("vehicle_number").eq(vehicle_number)
                    .and()
                    .field("task_status").ne("4")
                    .and()
                    .field("source").eq("1")
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }

    /**
     * Counts the work order's local tasks with task_status "4", returning 0 on error. For example,
     * if 3 of a work order's 8 local rows have status "4", this returns 3 while getTotalTaskList
     * returns 8.
     */
    public Integer getTaskCompletedList(String wo_id)
    {
        Integer count=0;
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("wo_id").eq(wo_id)
                    .and()
                    .field("task_status").eq("4")
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            // Uses size(), the number of rows returned by the 500-row query.
            count=count+result.size();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return count;
    }

    /**
     * Counts all local tasks of the work order, archived ones included; the top(500) limit caps
     * the count at 500, and an error returns 0.
     */
    public Integer getTotalTaskList(String wo_id)
    {
        Integer count=0;
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("wo_id").eq(wo_id)
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_WO_Task> resultTotal = taskTable
                    .read(query)
                    .get();
            count=count+resultTotal.size();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return count;
    }

    /**
     * No limit or ordering is set, so this returns all matching local rows; completeAllTask uses
     * it to find every task of one checklist on one vehicle.
     */
    public List<HVI_WO_Task> getTaskListByChecklistId(String vehicle_number,String checklist_id)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("vehicle_number").eq(vehicle_number)
                    .and()
                    .field("checklist_id").eq(checklist_id);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }

    /**
     * Local tasks for one vehicle whose task_name matches exactly; an empty list on error.
     */
    public List<HVI_WO_Task> getTaskListByName(String task_name,String vehicle_number)
    {
        List<HVI_WO_Task> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("vehicle_number").eq(vehicle_number)
                    .and()
                    .field("task_name").eq(task_name);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();
            modelList.addAll(result);
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
        return modelList;
    }

    /**
     * Looks up by id alone, without the email filter. If no row matches or the read throws, a new
     * empty HVI_WO_Task is returned rather than null; if several rows matched, the loop would keep
     * the last one.
     */
    public HVI_WO_Task getTaskModelById(String taskId)
    {
        HVI_WO_Task model=new HVI_WO_Task();
        try
        {
            Query query=QueryOperations.field("id").eq(taskId);

            MobileServiceList<HVI_WO_Task> result = taskTable
                    .read(query)
                    .get();

            for (HVI_WO_Task item : result)
            {
                model=item;
            }
        }
        catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return model;
    }

    /*
    insert
     */
    public void insert(HVI_WO_Task model)
    {

        // Location falls back to Default-001 both through the getValue default and through the
        // explicit null branch.
        String location=shared.getValue("location_id","Default-001");
        if (location!=null)
        {
            model.setLocation_id(""+location);
        }else
        {
            model.setLocation_id("Default-001");
        }
        // Every insert method sets archive "0", which matches taskSync's pull filter, and stamps
        // unix_time, which all ordered queries sort on.
        model.setArchive("0");
        model.setUnix_time(shared.getTimeStamp());

        try
        {
            // Failures are only logged, so callers cannot tell that an insert failed.
            taskTable.insert(model).get();
            // Starts the background push only after the local insert succeeded.
            taskSyncPush();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }

    }

    /**
     * Same field setup and local insert as insert, but no push is started; the row stays queued
     * until a later push or sync call.
     */
    public void insertInspection(HVI_WO_Task model)
    {

        String location=shared.getValue("location_id","Default-001");
        if (location!=null)
        {
            model.setLocation_id(""+location);
        }else
        {
            model.setLocation_id("Default-001");
        }
        model.setArchive("0");
        model.setUnix_time(shared.getTimeStamp());

        try
        {
            taskTable.insert(model).get();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }

    }

    /**
     * Identical to insertInspection: local insert with archive "0", location and timestamp set,
     * and no push.
     */
    public void insertSchedule(HVI_WO_Task model)
    {
        String location=shared.getValue("location_id","Default-001");
        if (location!=null)
        {
            model.setLocation_id(""+location);
        }else
        {
            model.setLocation_id("Default-001");
        }
        model.setArchive("0");
        model.setUnix_time(shared.getTimeStamp());

        try
        {
            taskTable.insert(model).get();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }

    }

    /*
    update
     */
    public void update(HVI_WO_Task model,boolean isWorkOrder)
    {

        // A work-order task with a checklist being set to status "4" completes every task of that
        // checklist on the vehicle instead of saving only this model, so other edited fields of
        // the model are not written in that branch. task_status is only read when the first two
        // conditions hold. Neither branch pushes.
        if (isWorkOrder && model.getChecklist_id()!=null && model.getTask_status().equals("4"))
        {
            completeAllTask(model);
        }else
        {
            Log.i("avd_update",""+model.getTask_name()+"-"+model.getWo_id());
            try
            {
                taskTable.update(model).get();
            }
            catch (Exception e)
            {
                Log.i("avd_update",""+e);
            }
        }

    }

    /**
     * Same branching as update, but both branches then start a background push. In the completion
     * branch the push starts even if some row updates failed; in the other branch only after a
     * successful update.
     */
    public void updateWorkorder(HVI_WO_Task model,boolean isWorkOrder)
    {

        if (isWorkOrder && model.getChecklist_id()!=null && model.getTask_status().equals("4"))
        {
            completeAllTask(model);
            taskSyncPush();
        }else
        {
            try
            {
                taskTable.update(model).get();
                taskSyncPush();
            }
            catch (Exception e)
            {
                Log.i("ex",""+e);
            }
        }

    }

    /**
     * For each local task sharing the model's vehicle_number and checklist_id, re-reads it by id
     * and saves it with status "4"; a failed update is logged and the loop goes on. For example, a
     * checklist with three tasks on one vehicle gives three local updates, all queued for the next
     * push.
     */
    public void completeAllTask(HVI_WO_Task model)
    {
        HVI_WO_Task itemnew=null;
        List<HVI_WO_Task> modelList=getTaskListByChecklistId(model.getVehicle_number(),model.getChecklist_id());
        for (int i=0;i<modelList.size();i++)
        {
            // Re-reading by id gives the stored row; if no row is found, getTaskModelById returns
            // a blank model, and only its status is set before the update call.
            itemnew=getTaskModelById(modelList.get(i).getmId());
            itemnew.setTask_status("4");
            try
            {
                taskTable.update(itemnew).get();
            }
            catch (Exception e)
            {
                Log.i("ex",""+e);
            }
        }
    }

    /**
     * Only the id is needed for the local delete; the delete is queued and a background push
     * started. Failures are only logged.
     */
    public void delete(String id)
    {
        HVI_WO_Task model=new HVI_WO_Task();
        model.setmId(id);

        try
        {
            taskTable.delete(model).get();
            taskSyncPush();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
    }

    /**
     * Runs each queued operation against the server during a push; on a precondition failure the
     * server's version of the item is returned as the result instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson syncException = null;

            try {
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson preConditionFailedExceptionJson) {

                syncException = preConditionFailedExceptionJson;
            }
            catch (Throwable exc) {
                // Only a precondition-failure cause is resolved here; any other failure fails the
                // push so the operation stays queued.
                if (!(exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(exc);
                }
                syncException = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
            }

            if (syncException != null) {

                // The server's copy carried by the exception; if it is absent, it is fetched below
                // by table name and item id, and a failed lookup fails the push.
                result = syncException.getValue();

                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    }
                    catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }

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
