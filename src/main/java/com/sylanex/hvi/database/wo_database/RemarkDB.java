/*
 * Keeps work-order remarks in an Azure Mobile Apps offline sync table: a local SQLite store
 * mirrors the cloud HVI_WO_Remark table, reads go only to the local copy, and writes go to the
 * local copy and are then pushed on a background thread. The constructor reads the user's email,
 * gets the client, binds the sync table and initialises the local store, and every query is then
 * filtered by that email. Syncing one work order pushes pending changes first and then pulls up to
 * 1000 of its remarks. A nested sync handler resolves push conflicts by taking the server's
 * version of the row.
 */
package com.sylanex.hvi.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.database.AzureClient;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.remark.HVI_WO_Remark;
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

public class RemarkDB {


    private Context context;
    /**
     * Read once from shared values, with null as the fallback given to getValue; every query here
     * filters master_email on it.
     */
    private String userEmail;

    private MobileServiceClient mClient;
    /**
     * Offline table: read, insert, update and delete act on the local store and queue operations
     * that are sent on the next push.
     */
    private MobileServiceSyncTable<HVI_WO_Remark> remarkTable;

    public RemarkDB(Context context)
    {
        this.context=context;

        SharedValue shared=new SharedValue(context);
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
        remarkTable=mClient.getSyncTable("HVI_WO_Remark",HVI_WO_Remark.class);

        initLocalStore();
    }

    /**
     * Builds the column map, then sets up the client's sync context only if it is not yet
     * initialised. All remark columns are stored as strings. Any failure, including a failed
     * initialise, is only logged.
     */
    private void initLocalStore()
    {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);

            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("remark", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context was already initialised, the method returns before this
            // table is defined in a store here.
            if (syncContext.isInitialized())
                return;

            // SQLite database named HVI_WO_Remark, schema version 2, default cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Remark", null, 2);

            localStore.defineTable("HVI_WO_Remark", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until initialisation finishes, so the constructor returns only after
            // the store is ready or the error is logged.
            syncContext.initialize(localStore, handler).get();
        }
        catch (final Exception e)
        {
            Log.i("HVI_WO_Remark",""+e);
        }
    }

    /**
     * Pushes every queued local change in the sync context on a new single-thread executor and
     * returns at once; errors are only logged. shutdown still lets the submitted task run, then
     * ends the thread.
     */
    public void remarkSyncPush()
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
                    Log.i("errorRemarkDB",""+e);

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Background refresh for one work order, returning at once. It builds a query for this user's
     * remarks with the given wo_id, at most 1000 rows, newest createdAt first, then pushes pending
     * changes and pulls the matching rows into the local table.
     */
    public void remarkSyncWO(final String wo_id)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_WO_Remark> query = mClient.getTable(HVI_WO_Remark.class)
                            .where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("wo_id")
                            .eq(wo_id)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    // Sends local edits to the server before server rows are written into the
                    // local store by the pull.
                    mClient.getSyncContext().push().get();

                    MobileServiceSyncTable<HVI_WO_Remark> table=remarkTable;

                    table.pull(query).get();

                }
                catch (final Exception e)
                {
                    Log.i("errorRemarkDB",""+e);

                }
            }
        });
        executor.shutdown();
    }

    /**
     * Synchronous read of the local store, with no network call; it blocks the calling thread on
     * get(). On any error it returns an empty list, the same as when no remarks exist.
     */
    public List<HVI_WO_Remark> getWoRemarkList(String woId)
    {
        List<HVI_WO_Remark> modelList=new ArrayList<>();
        try
        {
            Query query=QueryOperations
                    .field("master_email").eq(userEmail)
                    .and()
                    .field("wo_id").eq(woId);

            MobileServiceList<HVI_WO_Remark> result = remarkTable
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
     * Sets archive to "0", inserts into the local table, and starts a background push without
     * waiting for it. Returns the stored item's id, or "0" if the local insert throws.
     */
    public String insert(HVI_WO_Remark model)
    {

        model.setArchive("0");

        try
        {
            HVI_WO_Remark item=remarkTable.insert(model).get();
            remarkSyncPush();

            return item.getmId();
        }
        catch (Exception e)
        {

            return "0";
        }

    }

    /**
     * Writes the model over the local row with the same id, then starts a background push;
     * failures are only logged.
     */
    public void update(HVI_WO_Remark model)
    {
        try
        {
            remarkTable.update(model).get();
            remarkSyncPush();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
    }



    /**
     * Builds a model carrying only the id, which is all the local delete needs, then deletes it
     * and starts a background push.
     */
    public void delete(String id)
    {
        HVI_WO_Remark model=new HVI_WO_Remark();
        model.setmId(id);

        try
        {
            remarkTable.delete(model).get();
            remarkSyncPush();
        }
        catch (Exception e)
        {
            Log.i("ex",""+e);
        }
    }



    /**
     * Runs each queued operation against the server during a push. When the server rejects it with
     * a precondition failure, direct or as the cause of another exception, the server's version of
     * the item becomes the result instead of failing the push.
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
                // A wrapped precondition failure is resolved below; any other error is passed on.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    syncException = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }

            if (syncException != null) {

                // The server's copy carried by the exception; if it is absent, it is fetched below
                // by table name and item id.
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
