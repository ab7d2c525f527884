/*
 * Stores vehicle history rows in an Azure Mobile Apps sync table backed by a local SQLite store,
 * and pushes them to the server. The constructor reads the user email, obtains the client and
 * initializes the local store. insert then writes a row locally and starts a background push.
 * Nothing here pulls rows from the server; the table is only written and pushed.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.history.HVI_VehiclesHistory;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VehicleHistoryDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_VehiclesHistory> vehicleHistoryTable;
    private String userEmail;

    public VehicleHistoryDB(Context context) {
        this.context = context;


        SharedValue shared = new SharedValue(context);
        this.userEmail=shared.getValue("userEmail",null);

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The sync table depends on initLocalStore defining "HVI_VehiclesHistory" before insert
        // can store rows.
        vehicleHistoryTable = mClient.getSyncTable("HVI_VehiclesHistory", HVI_VehiclesHistory.class);
        initLocalStore();

    }
    /**
     * Declares all history columns as text and initializes the client's sync context with the
     * conflict handler. Failures are only logged.
     */
    public void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("odometer", ColumnDataType.String);
            tableDefinition.put("odometer_unit", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If this client's sync context is already initialized, the method returns without
            // defining the history table, so these columns apply only when this call performs the
            // first initialization.
            if (syncContext.isInitialized()){
                return;
            }
            // The store file is named after the history table and opened with schema version 1.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "HVI_VehiclesHistory", null, 1);
            localStore.defineTable("HVI_VehiclesHistory", tableDefinition);
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("error", e + "");
        }

    }
    /**
     * Pushes every pending local operation on a new background thread and returns at once. Errors
     * are only logged and no pull follows.
     */
    public void vehicleHistorySync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    syncContext.push().get();


                } catch (Exception e) {
                    Log.i("errorSyncavd", e + "");
                }
            }
        });
        executor.shutdown();


    }

    /**
     * The local insert blocks until stored. On success a background push starts. On failure the
     * error is logged and no push runs.
     */
    public void insert(HVI_VehiclesHistory item){
        try {
            vehicleHistoryTable.insert(item).get();
            vehicleHistorySync();
        } catch (Exception e) {
            Log.i("error_insert", e+"");
        }
    }

    /**
     * Same resolution as in VehicleDB: a precondition failure returns the server's copy, taken
     * from the exception or fetched by id. Any other failure aborts the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;
            try {
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedException = ex;
            } catch (Throwable throwable) {
                // Only a precondition conflict cause is resolved here; any other failure is raised.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }

            }

            if (preconditionFailedException != null) {
                if (preconditionFailedException.getValue() != null) {
                    result = preconditionFailedException.getValue();
                } else {
                    // No value in the conflict; fetch the item from the server
                    try {
                        // The item is fetched by table name and id. If the fetch fails, the push
                        // stops with the operation still pending.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            // Logs the overall push status when a push finishes.
            Log.i("errortask1", "" + result.getStatus());
        }
    }



}
