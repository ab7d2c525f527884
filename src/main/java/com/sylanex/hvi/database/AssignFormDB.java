/*
 * Reads form assignments from an offline-sync table backed by a local SQLite store. The
 * constructor reads the user's email, gets a client and the sync table, and prepares the store
 * once per sync context. assignFormSync only pulls and never pushes, since this class writes
 * nothing. getAssignForm then answers from the local store for one vehicle.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection_form.assign_checklist.HVI_Assign_Form;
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

public class AssignFormDB {

    private Context context;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Assign_Form>oTable;
    private String userEmail;
    SharedValue shared;
    String[]assign_vehicle;

    public AssignFormDB(Context context) {
        this.context = context;
        shared=new SharedValue(context);
        userEmail=shared.getValue("userEmail",null);
        // Split on '^' as in the other tables; the default "1" yields ["1"], though the shown
        // queries use only the vehicle number passed in.
        assign_vehicle=shared.getValue("assign_vehicle","1").split("\\^");
        AzureClient client = new AzureClient(context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        oTable = mClient.getSyncTable("HVI_Assign_Form", HVI_Assign_Form.class);
        initLocalStore();
    }

    /**
     * Every column is a string, and the store "HVI_Assign_Form" opens at version 1. If the
     * client's sync context is already initialized, nothing is defined or opened here. Failures
     * are only logged.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("form_id",ColumnDataType.String);
            tableDefinition.put("form_name",ColumnDataType.String);
            tableDefinition.put("vehicle_number",ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            if (syncContext.isInitialized())
                return;

            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Assign_Form", null, 1);
            localStore.defineTable("HVI_Assign_Form", tableDefinition);

            // get() blocks until the store is ready, so getAssignForm can read right after
            // construction.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("error", ""+e);
        }
    }

    /**
     * Pulls up to 1000 rows whose master_email is the signed-in user, newest createdAt first, on a
     * background thread. It returns before the pull finishes. Errors are only logged, and the
     * local store keeps its old rows.
     */
    public void assignFormSync()
    {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_Assign_Form> query = mClient.getTable(HVI_Assign_Form.class).where()
                            .field("master_email").eq(userEmail)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    oTable.pull(query).get();

                }
                catch(Exception e)
                {
                    Log.i("errorSync",""+e);
                }

            }
        });
        executorService.shutdown();
    }



    /**
     * Reads only the local store. It matches master_email and the exact vehicle number and orders
     * rows by form_name descending as text, so "Trailer" comes before "Brakes". Any failure is
     * logged and yields an empty list, the same as no assignments.
     */
    public List<HVI_Assign_Form>getAssignForm(String vehicle_number)
    {
        List<HVI_Assign_Form>list=new ArrayList<>();
        try
        {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("vehicle_number").eq(vehicle_number)
                    .orderBy("form_name",QueryOrder.Descending);
            MobileServiceList<HVI_Assign_Form> listContent = oTable.read(query).get();
            list.addAll(listContent);

        }catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return list;
    }



    /**
     * Conflict handling matches the incident table: the server's copy of an item is used in place
     * of the local one. With pull-only use here it matters only if pending local changes exist in
     * the shared sync context.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson error = null;
            JsonObject result = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                // A conflict was detected; the server's copy of the item is used.
                error = e;
            } catch (Throwable exc) {
                if (!(exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(exc);
                error = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
            }
            if (error != null) {
                JsonObject serverItem = error.getValue();
                if (serverItem == null) {
                    // the conflict carried no server item, so fetch it from the server
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exc) {
                        throw new MobileServiceSyncHandlerException(exc);
                    }
                }
                result = serverItem;
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
