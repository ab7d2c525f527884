/*
 * Keeps fuel log entries in an offline-sync table: writes go to a local SQLite copy and are then
 * pushed to the remote service in the background, while reads query only that local copy. The
 * constructor captures the signed-in email and the assigned-vehicle list from shared preferences,
 * binds the sync table and sets up the client's sync context unless it is already set up. Writes
 * only push. New server rows arrive through fuelSync, which pulls this user's unarchived entries.
 * Two of the read methods then narrow the local rows to the assigned vehicles in memory.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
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

public class FuelDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Fuel_Log> fuelTable;

    SharedValue shared;
    private String userEmail;
    // "^"-separated vehicle numbers; a first entry of "1" means all vehicles
    String[] assign_vehicle;

    public FuelDB(Context context) {
        this.context=context;

        shared=new SharedValue(context);
        userEmail=shared.getValue("userEmail",null);
        // split takes a regex, so the caret is escaped. For example "V1^V2" gives {"V1","V2"},
        // while the default "1" gives {"1"}, which the read methods treat as all vehicles.
        assign_vehicle=shared.getValue("assign_vehicle","1").split("\\^");

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient =azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        fuelTable = mClient.getSyncTable("HVI_Fuel_Log",HVI_Fuel_Log.class);

        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number",ColumnDataType.String);
            tableDefinition.put("meter_reading",ColumnDataType.String);
            tableDefinition.put("meter_unit",ColumnDataType.String);
            tableDefinition.put("fuel_date",ColumnDataType.String);
            tableDefinition.put("fuel_type",ColumnDataType.String);
            tableDefinition.put("fuel_qty",ColumnDataType.String);
            tableDefinition.put("fuel_unit",ColumnDataType.String);
            tableDefinition.put("fuel_cost",ColumnDataType.String);
            tableDefinition.put("ltr_cost",ColumnDataType.String);
            tableDefinition.put("note",ColumnDataType.String);
            tableDefinition.put("image",ColumnDataType.String);

            tableDefinition.put("filling_source",ColumnDataType.String);
            tableDefinition.put("receiver_name",ColumnDataType.String);
            tableDefinition.put("receiver_sign",ColumnDataType.String);
            tableDefinition.put("bunker_id",ColumnDataType.String);
            tableDefinition.put("old_fuel_qty",ColumnDataType.String);
            tableDefinition.put("location_id",ColumnDataType.String);
            tableDefinition.put("vendor_name",ColumnDataType.String);

            tableDefinition.put("image1",ColumnDataType.String);
            tableDefinition.put("archive",ColumnDataType.String);
            // unix_time and created_by are the only integer columns, so sorting by unix_time here
            // is numeric; every other column is a string.
            tableDefinition.put("unix_time",ColumnDataType.Integer);
            tableDefinition.put("created_by",ColumnDataType.Integer);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the context was set up earlier, this returns before the store is built, and the
            // definition above is not registered by this call.
            if (syncContext.isInitialized())
                return;

            // This store's database is named after the table and opened at version 6.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Fuel_Log", null, 6);

            localStore.defineTable("HVI_Fuel_Log", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until setup completes. Any failure is only logged below, and the
            // constructor still returns.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error",""+e);
        }
    }

    /**
     * Pushes queued local changes, then pulls up to 1000 of this user's rows whose archive flag is
     * "0", newest unix_time first. It runs on a single-thread executor of its own and returns at
     * once, without reporting completion or failure.
     */
    public void fuelSync(){
        ExecutorService _executor = Executors.newSingleThreadExecutor();

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_Fuel_Log> pullQuery = mClient.getTable(HVI_Fuel_Log.class).where().field("user_email").eq(userEmail)
                            .and().field("archive").eq("0")
                            .top(1000)
                            .orderBy("unix_time", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();
                    fuelTable.pull(pullQuery).get();
                } catch (final Exception e) {
                    Log.i("errorSync",""+e);
                }
            }

        });
        _executor.shutdown();

    }

    /**
     * Push only, with no pull. Because insert, update and delete call this, rows changed on the
     * server reach the local table only when fuelSync runs.
     */
    public void fuelSyncPush(){
        ExecutorService _executor = Executors.newSingleThreadExecutor();

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();

                } catch (final Exception e) {
                    Log.i("errorSync",""+e);
                }
            }

        });
        // shutdown lets the queued push finish and then ends the executor's thread.
        _executor.shutdown();

    }

    // On a precondition failure the server's copy of the item wins.
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Sends each queued operation to the server. When it fails with a precondition failure,
         * either thrown directly or as the cause of another throwable, the server's JSON is
         * returned as the operation's result.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;
            try {
                result = operation.accept(processor);
            } catch(MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedExceptionJson = ex;
            } catch(Throwable throwable) {
                // A failure with any other cause is passed on to the sync context.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson)throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
            }
            if(preconditionFailedExceptionJson != null) {
                // The server item carried in the exception is used first. If it carries none, the
                // row is looked up on the server by table name and id, and a failed lookup becomes
                // a handler exception.
                result = preconditionFailedExceptionJson.getValue();
                if(result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
            }

            // With no conflict this is whatever the operation itself returned.
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {}
    }

    /**
     * Reads at most 500 local rows for this user, newest unix_time first, and then filters them by
     * assigned vehicle in memory. The cap applies before the filter, so the list can hold fewer
     * than 500 rows even when more assigned rows exist locally. Failures return an empty list.
     */
    public List<HVI_Fuel_Log> getFuelList(){
        List<HVI_Fuel_Log> demand_master = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").eq(userEmail)
                    .top(500)
                    .orderBy("unix_time", QueryOrder.Descending);

            MobileServiceList<HVI_Fuel_Log> result = fuelTable.read(pullQuery).get();

            if (!assign_vehicle[0].equals("1")){
                for (HVI_Fuel_Log item : result){
                    // contains compares with equals, so vehicle numbers must match exactly. With
                    // {"V1","V2"}, a row for V3 is dropped.
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) demand_master.add(item);
                }
            }else demand_master.addAll(result);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * Matches rows whose fuel_date string starts with the value from shared.getDate(), so both
     * must share the same leading date format. The vehicle filter is the same as in getFuelList,
     * but there is no row cap or ordering.
     */
    public List<HVI_Fuel_Log> getTodayFuelData(){
        String fuel_date=shared.getDate();

        List<HVI_Fuel_Log> demand_master = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").eq(userEmail)
                    .and().startsWith("fuel_date",fuel_date);

            MobileServiceList<HVI_Fuel_Log> result = fuelTable.read(pullQuery).get();

            if (!assign_vehicle[0].equals("1")){
                for (HVI_Fuel_Log item : result){
                    if (Arrays.asList(assign_vehicle).contains(item.getVehicle_number())) demand_master.add(item);
                }
            }else demand_master.addAll(result);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * The vehicle number is filtered in the query itself, and the assigned-vehicle check is not
     * applied here. An empty list means no match or a failed read.
     */
    public List<HVI_Fuel_Log> getFuelDataVehicle(String vehicle_number){
        List<HVI_Fuel_Log> demand_master = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("user_email").eq(userEmail)
                    .and().field("vehicle_number").eq(vehicle_number);

            MobileServiceList<HVI_Fuel_Log> result = fuelTable.read(pullQuery).get();

            demand_master.addAll(result);
        }catch (Exception e){
            Log.i("name3",""+e);
        }

        return demand_master;
    }

    /**
     * Waits for the local write and queued change, then pushes in the background. If the local
     * write throws, nothing is pushed.
     */
    public void update(HVI_Fuel_Log demand_model){
        try {

            fuelTable.update(demand_model).get();
            fuelSyncPush();
        }catch (Exception e){
            Log.i("partsupdate",""+e);
        }
    }

    /**
     * Sets fields the other methods depend on before saving. The archive flag "0" keeps the row in
     * fuelSync's pull, and unix_time is the sort key for fuelSync and getFuelList. The location
     * falls back to Default-001, also when the lookup yields null, and created_by takes the stored
     * user id.
     */
    public void insert(HVI_Fuel_Log model){

        String location_id=shared.getValue("location_id","Default-001");
        if (location_id!=null) model.setLocation_id(""+location_id); else model.setLocation_id("Default-001");

        model.setArchive("0");
        model.setUnix_time(shared.getTimeStamp());
        model.setCreated_by(shared.getUserID());

        try{

            fuelTable.insert(model).get();
            fuelSyncPush();

        }catch (Exception e){
            Log.i("inser_error",""+e);
        }

    }

    /**
     * Only the id identifies the row, so a blank model carrying it is enough. The local delete is
     * queued and then sent by the background push.
     */
    public void delete(String id){

        HVI_Fuel_Log demand_model=new HVI_Fuel_Log();
        demand_model.setmId(id);
        try{

            fuelTable.delete(demand_model).get();
            fuelSyncPush();

        }catch (Exception e){

            Log.i("error",""+e);
        }
    }
}
