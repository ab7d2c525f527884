/*
 * Keeps the current user's vehicle inventory in an offline-capable Azure Mobile Apps sync table
 * backed by SQLite, and provides reads, writes and synchronization over it. The constructor loads
 * the user email and the assigned-vehicle list from SharedValue, obtains the client and
 * initializes the local store, and every other method relies on that setup. Reads query only the
 * local store, then keep only assigned serials unless the list starts with "1". Writes change the
 * local table and then start a background push and pull. update and updateWithoutSync also record
 * a history row through VehicleHistoryDB.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
import com.sylanex.hvi.vehicle.history.HVI_VehiclesHistory;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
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

public class VehicleDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_VehiclesInv> vehicleTable;
    SharedValue shared;
    private Context context;
    private String userEmail;
    /**
     * Serials the user may see, split on '^'. A first element of "1" means no restriction. For
     * example "AB12^CD34" becomes {"AB12","CD34"}, and the read methods then keep only vehicles
     * whose serial equals one of these two.
     */
    String[] assign_vehicle;

    public VehicleDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        // When no assignment is stored, the default "1" makes every one of the user's vehicles
        // visible.
        String assign_vehicle_string =shared.getValue("assign_vehicle","1");
        assign_vehicle = assign_vehicle_string.split("\\^");

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The sync table reads and writes the local table of this name, so initLocalStore must
        // define and initialize it before any read or write can work.
        vehicleTable = mClient.getSyncTable("HVI_VehiclesInv", HVI_VehiclesInv.class);
        initLocalStore();
    }

    /**
     * Declares every column as text. If the client's sync context is not yet initialized, it
     * creates the SQLite store and initializes the context with the conflict handler below. Any
     * exception is only logged, so the constructor still completes.
     */
    public void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("vehicle_categoty", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_meter", ColumnDataType.String);
            tableDefinition.put("vehicle_serial", ColumnDataType.String);
            tableDefinition.put("vehicle_model", ColumnDataType.String);
            tableDefinition.put("vehicle_operator", ColumnDataType.String);
            tableDefinition.put("vehicle_vin", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("mode", ColumnDataType.String);
            tableDefinition.put("imgurl", ColumnDataType.String);
            tableDefinition.put("purchase_date", ColumnDataType.String);
            tableDefinition.put("asset_value", ColumnDataType.String);
            tableDefinition.put("warrantyExpDate", ColumnDataType.String);
            tableDefinition.put("maintenancePriority", ColumnDataType.String);
            tableDefinition.put("createdDate", ColumnDataType.String);
            tableDefinition.put("modifiedDate", ColumnDataType.String);
            tableDefinition.put("createdBy", ColumnDataType.String);
            tableDefinition.put("modifiedBy", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("custom3", ColumnDataType.String);
            tableDefinition.put("custom4", ColumnDataType.String);
            tableDefinition.put("odometer", ColumnDataType.String);
            tableDefinition.put("odometer_unit", ColumnDataType.String);
            tableDefinition.put("device_id", ColumnDataType.String);
            tableDefinition.put("gps_vehicle_id", ColumnDataType.String);
            tableDefinition.put("engine_time", ColumnDataType.String);
            tableDefinition.put("gps_last_updated", ColumnDataType.String);
            tableDefinition.put("job_last_updated", ColumnDataType.String);
            tableDefinition.put("gps_address", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);
            tableDefinition.put("gps_inspection_flag", ColumnDataType.String);
            tableDefinition.put("gps_inspection_range", ColumnDataType.String);
            tableDefinition.put("gps_enabled", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("last_service_reading", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // An already initialized context makes this method return before defining anything, so
            // the columns above take effect only when this call performs the first initialization
            // of the client's context.
            if (syncContext.isInitialized()){
                return;
            }
            // The store file is named after the table and opened with schema version 3.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "HVI_VehiclesInv", null, 3);
            localStore.defineTable("HVI_VehiclesInv", tableDefinition);
            // get() blocks until initialization finishes, so the constructor returns only after
            // the store is ready or the failure has been logged.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("error", e + "");
        }

    }

    /**
     * Runs a push and then a pull on a new single background thread and returns at once, so
     * callers cannot tell when the sync ends or whether it failed. Errors are only logged.
     */
    public void vehicleSync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The pull asks the server for at most 1000 of this user's rows with archive
                    // "0", newest createdAt first. Archived rows are not brought down by this
                    // pull.
                    Query stuQuery = mClient.getTable(HVI_VehiclesInv.class).where().field("user_email").eq(userEmail).and().field("archive").eq("0").top(1000).orderBy("createdAt",QueryOrder.Descending);

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // The push is awaited first so that local inserts, updates and deletes reach
                    // the server before the pull refreshes the local table.
                    syncContext.push().get();

                    vehicleTable.pull(stuQuery).get();
                } catch (Exception e) {
                    Log.i("errorSyncavd", e + "");
                }
            }
        });
        // shutdown lets the submitted task run to completion and then ends the thread; it does not
        // wait for it.
        executor.shutdown();


    }

    /**
     * Reads the local store only, with the user's rows ordered newest createdDate first. The
     * assignment filter keeps that order. Any failure yields an empty list.
     */
    public List<HVI_VehiclesInv> getVehicleList(){
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).orderBy("createdDate", QueryOrder.Descending);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();
            // This check and filter are repeated in the other read methods. With "1" every row
            // passes. Otherwise a row passes only when its serial exactly equals one of the
            // '^'-separated tokens, case included.
            if(assign_vehicle[0].equals("1")){

                vehicleList.addAll(list);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        vehicleList.add(ve);
                    }
                }
            }


        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return vehicleList;

    }

    /**
     * Looks up by id in the local store. The list has zero or one element, with no user or
     * assignment filter applied.
     */
    public List<HVI_VehiclesInv> getVehicle(String itemId){
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(itemId);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();
            vehicleList.addAll(list);

        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return vehicleList;

    }

    /**
     * Returns the local row with this id. When none exists, get(0) throws, the exception is
     * logged, and a newly constructed empty HVI_VehiclesInv is returned instead of null.
     */
    public HVI_VehiclesInv getVehicleData(String itemId){
        HVI_VehiclesInv item =new HVI_VehiclesInv();
        try {
            Query query = QueryOperations.field("id").eq(itemId);
            MobileServiceList<HVI_VehiclesInv> result = vehicleTable.read(query).get();
            item = result.get(0);

        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return item;

    }

    /**
     * Finds the user's vehicle by serial. Without restriction it takes the first match. With
     * restriction the loop keeps the last match whose serial is assigned. If nothing qualifies,
     * the empty object built above is returned.
     */
    public HVI_VehiclesInv getVehicleDataModelByNumber(String serial){
        HVI_VehiclesInv item =new HVI_VehiclesInv();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).and().field("vehicle_serial").eq(serial);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();

            if(assign_vehicle[0].equals("1")){

                // An empty result makes get(0) throw, which is caught, so the empty object is
                // returned.
                item = list.get(0);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        item = ve;
                    }
                }
            }

        } catch (Exception e) {
            Log.i("name3", e+"");
        }

        return item;

    }

    /**
     * Like getVehicleList but for one serial and unordered. It can return several rows if the
     * serial appears more than once.
     */
    public List<HVI_VehiclesInv> getVehicleFromSerial(String itemId){
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail).and().field("vehicle_serial").eq(itemId);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();

            if(assign_vehicle[0].equals("1")){

                vehicleList.addAll(list);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        vehicleList.add(ve);
                    }
                }
            }

        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return vehicleList;

    }

    /**
     * A flag equal to "Status" filters the status column. Any other flag filters
     * maintenancePriority by the same value. A null flag throws in equals, which is caught and
     * gives an empty list.
     */
    public List<HVI_VehiclesInv> getVehicleFilter(String status,String flag){
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query;
            if(flag.equals("Status")){
                query = QueryOperations.field("status").eq(status).and().field("user_email").eq(userEmail);
            }else{
                query = QueryOperations.field("maintenancePriority").eq(status).and().field("user_email").eq(userEmail);
            }
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();

            if(assign_vehicle[0].equals("1")){

                vehicleList.addAll(list);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        vehicleList.add(ve);
                    }
                }
            }

        } catch (Exception e) {
            Log.i("name3", e+"");
        }
        return vehicleList;

    }

    /**
     * Same filtering as getVehicleList but without ordering, so rows come back in whatever order
     * the store returns.
     */
    public List<HVI_VehiclesInv> getVehicleListScan(){
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();
            if(assign_vehicle[0].equals("1")){

                vehicleList.addAll(list);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        vehicleList.add(ve);
                    }
                }
            }


        } catch (Exception e) {
            Log.i("error_getvehicle", e+"");
        }
        return vehicleList;

    }

    /**
     * Counts the assignment-filtered list. An error gives 0, which looks the same as having no
     * vehicles.
     */
    public int getVehicleCount() {
        int count=0;
        List<HVI_VehiclesInv> vehicleList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("user_email").eq(userEmail);
            MobileServiceList<HVI_VehiclesInv> list = vehicleTable.read(query).get();

            if(assign_vehicle[0].equals("1")){

                vehicleList.addAll(list);

            }else{

                for(HVI_VehiclesInv ve: list){

                    if(Arrays.asList(assign_vehicle).contains(ve.getVehicleSerial()))
                    {
                        vehicleList.add(ve);
                    }
                }
            }
            count = vehicleList.size();

        } catch (Exception e) {
            Log.i("error_vehicle_count", e+"");
        }

        return count;
    }
   /**
    * Delete needs only the id, so a blank object carrying that id is passed. The deletion is
    * queued locally and sent to the server by vehicleSync.
    */
   public void delete(String item){
       HVI_VehiclesInv vehicle = new HVI_VehiclesInv();
       vehicle.setmId(item);
       try {
           vehicleTable.delete(vehicle).get();
           vehicleSync();
       } catch (Exception e) {
           Log.i("error_delete",e+"");
       }
   }
    /**
     * Updates the local row and starts a sync, without writing a history row.
     */
    public void updateOnly(HVI_VehiclesInv vehicle) {


        try {
            vehicleTable.update(vehicle).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_update", e+"");
        }

  }
   /**
    * The history row is written only when the vehicle update succeeded. Its
    * fields come from the object passed in, not from the stored row.
    */
   public void update(HVI_VehiclesInv vehicle, String source, String type) {


        try {
            vehicleTable.update(vehicle).get();
            // vehicleSync returns before its push runs, so the history insert below proceeds
            // alongside the vehicle sync.
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_update", e+"");
            return;
        }
        //NOTE: history insert
       HVI_VehiclesHistory item = new HVI_VehiclesHistory();

       item.setMaster_email(this.userEmail);

       item.setVehicle_number(vehicle.getVehicleSerial());
       item.setVehicle_name(vehicle.getVehicleName());
       item.setOdometer(vehicle.getOdometer());
       item.setOdometer_unit(vehicle.getOdometer_unit());
       item.setStatus(vehicle.getStatus());
       item.setSource(source);
       item.setType(type);
       // The timestamp and creator come from SharedValue at the time of the call, not from the
       // vehicle.
       item.setCreated_date(shared.getDateTime());
       item.setCreated_by(shared.getUserID());

        // A new VehicleHistoryDB is built for every update, repeating client setup and local store
        // initialization. Its insert also starts its own push.
        VehicleHistoryDB vehicleHistoryDB =new VehicleHistoryDB(context);
       vehicleHistoryDB.insert(item);



    }

    /**
     * Same as update, except that no vehicleSync is started. The vehicle change stays queued
     * locally until a later push, while the history insert still runs its own push.
     */
    public void updateWithoutSync(HVI_VehiclesInv vehicle, String source, String type) {


        try {
            vehicleTable.update(vehicle).get();
        } catch (Exception e) {
            Log.i("error_update", e+"");
            return;
        }
        //NOTE: history insert
        HVI_VehiclesHistory item = new HVI_VehiclesHistory();

        item.setMaster_email(this.userEmail);

        item.setVehicle_number(vehicle.getVehicleSerial());
        item.setVehicle_name(vehicle.getVehicleName());
        item.setOdometer(vehicle.getOdometer());
        item.setOdometer_unit(vehicle.getOdometer_unit());
        item.setStatus(vehicle.getStatus());
        item.setSource(source);
        item.setType(type);
        item.setCreated_date(shared.getDateTime());
        item.setCreated_by(shared.getUserID());

        VehicleHistoryDB vehicleHistoryDB =new VehicleHistoryDB(context);
        vehicleHistoryDB.insert(item);



    }

   public void insert(HVI_VehiclesInv item){
         // Falls back to "Default-001" when no location has been stored.
         String int_location_id =shared.getValue("location_id", "Default-001");
         // The else branch is reached only if getValue returns null despite the default.
         if(int_location_id!=null){
             String int_location_id1=int_location_id;
               item.setLocation_id(""+int_location_id1);

         }else{

             String int_location_id1="Default-001";
             item.setLocation_id(int_location_id1);
         }
        // archive "0" makes the new row match vehicleSync's server filter, so the pull keeps it.
        item.setArchive("0");
        try {
            // The local insert blocks. If it throws, the error is logged and no sync starts.
            vehicleTable.insert(item).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("error_insert", e+"");
        }
  }

    /**
     * Runs for each queued operation during a push. When the server rejects an operation with a
     * precondition failure, it returns the server's copy instead of raising, so the push continues
     * and that copy becomes the operation's result.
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
                // Only a version conflict cause is resolved here; any other failure aborts the
                // push so the operation stays pending.
                if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(throwable);
                }

            }

            if (preconditionFailedException != null) {
                if (preconditionFailedException.getValue() != null) {
                    // The exception carries the server's current version of the item, which is
                    // used directly.
                    result = preconditionFailedException.getValue();
                } else {
                    // No value in the conflict; fetch the item from the server
                    try {
                        // A failed lookup aborts the push, leaving the operation pending.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        /**
         * Does nothing, so push results are neither inspected nor logged here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }



}
