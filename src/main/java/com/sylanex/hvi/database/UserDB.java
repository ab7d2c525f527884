/*
 * Stores the signed-in user's profile in an offline SQLite store synced with an Azure Mobile Apps
 * table, where the row id is the user's email. The constructor reads that email from the "HVI"
 * shared preferences, gets the client, binds the sync table and initializes the local store. Reads
 * use only the local store. Insert and update write locally and then push and pull in the
 * background, and insert falls back to update when it fails. Push conflicts are settled by taking
 * the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.userprofile.HVI_UserProfile;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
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

public class UserDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_UserProfile> userProfileTable;
    private Context context;
    /**
     * Read once in the constructor and used as the profile id in every query; later changes to the
     * preference are not seen by this instance.
     */
    private String userEmail ;

    public UserDB(Context context){
        this.context = context;
        SharedPreferences settingpref = context.getSharedPreferences("HVI", Context.MODE_PRIVATE);
        userEmail = settingpref.getString("userEmail", null);
        AzureClient client=new AzureClient(this.context);
        try {
            mClient=client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        (userProfileTable) = mClient.getSyncTable("HVI_UserProfile", HVI_UserProfile.class);
        // Sets up the local store before any read or write uses userProfileTable.
        initLocalStore();

    }
    private void initLocalStore(){
        try{
            Map<String, ColumnDataType> table = new HashMap<String, ColumnDataType>();
            // All profile columns, flags and counts included, are declared as strings.
            table.put("id", ColumnDataType.String);
            table.put("user_email", ColumnDataType.String);
            table.put("prefix", ColumnDataType.String);
            table.put("location", ColumnDataType.String);
            table.put("inspector_name", ColumnDataType.String);
            table.put("company_name", ColumnDataType.String);
            table.put("company_address", ColumnDataType.String);
            table.put("contact", ColumnDataType.String);
            table.put("country", ColumnDataType.String);
            table.put("default_type", ColumnDataType.String);
            table.put("lead", ColumnDataType.String);
            table.put("custom1", ColumnDataType.String);
            table.put("custom2", ColumnDataType.String);

            table.put("vehicle_count", ColumnDataType.String);
            table.put("business_type", ColumnDataType.String);
            table.put("code", ColumnDataType.String);
            table.put("timezone", ColumnDataType.String);
            table.put("looking_for", ColumnDataType.String);
            table.put("integration", ColumnDataType.String);
            table.put("pay_flag", ColumnDataType.String);
            table.put("country_code", ColumnDataType.String);
            table.put("demo_flag", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the client's sync context is already initialized, this returns before defining
            // HVI_UserProfile, so the definition only takes effect on the call that initializes
            // the context.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_UserProfile", null, 4);
            localStore.defineTable("HVI_UserProfile", table);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocks until initialization finishes; errors anywhere in this method are only
            // logged.
            syncContext.initialize(localStore, handler).get();
        }catch (Exception e){
            Log.i("error",""+e);
        }
    }
    public void userProfileSync(){

        // Each call makes its own executor, so two calls can sync at the same time.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                try{
                    // Pulls only the row whose id equals the stored email.
                    ExecutableQuery<HVI_UserProfile> query = mClient.getTable(HVI_UserProfile.class).where().field("id").eq(userEmail);
                    // Pushing before pulling sends local profile edits to the server, through the
                    // conflict handler below, before the server row is pulled.
                    mClient.getSyncContext().push().get();
                    userProfileTable.pull(query).get();


                }catch (Exception e){
                    Log.i("errorSync", ""+e);
                }
            }

        });
        // Lets the queued task finish and then ends the thread; the caller returns without
        // waiting.
        executor.shutdown();
    }
    public List<HVI_UserProfile> getUserProfileList(){

        List<HVI_UserProfile> vList = new ArrayList<HVI_UserProfile>();

        try{
            // Local read by id, so the list holds at most the one profile for this email, and it
            // is empty when nothing matches or an error occurs.
            Query queryExecute = QueryOperations.field("id").eq(userEmail);
            MobileServiceList<HVI_UserProfile> result = userProfileTable.read(queryExecute).get();
            vList.addAll(result);


        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return vList;
    }
    public HVI_UserProfile getUserProfileModel(){
        HVI_UserProfile hvi_userProfile = new HVI_UserProfile();
        try{
            Query queryExecute = QueryOperations.field("id").eq(userEmail);
            MobileServiceList<HVI_UserProfile> result = userProfileTable.read(queryExecute).get();
            // With no local row, get(0) throws, the exception is logged, and the empty new profile
            // is returned.
            hvi_userProfile = result.get(0);


        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return hvi_userProfile;
    }


    public void update(HVI_UserProfile hvi_userProfile){

        try {
            // The background sync starts only after the local update succeeds.
            userProfileTable.update(hvi_userProfile).get();
            userProfileSync();
        } catch (Exception e) {
            Log.i("userProfileupdate",""+e);
        }
    }
    public void insert(HVI_UserProfile hvi_userProfile){

        try {
            userProfileTable.insert(hvi_userProfile).get();
            userProfileSync();
        } catch (Exception e) {
            // Any insert failure, such as a row with the same id already existing locally, is
            // retried as an update, and that update triggers the sync itself.
            update(hvi_userProfile);
            Log.i("avdex",""+e);
        }
    }

    /**
     * Handles each pushed operation: a precondition failure, raised directly or as the cause of
     * another throwable, is resolved by returning the server's current item instead of failing the
     * push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result;
            MobileServicePreconditionFailedExceptionJson serverEx = null;

            try {
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson ex) {
                serverEx = ex;
                result = null;
            }
            catch (Throwable otherEx) {
                // Errors whose cause is not a precondition failure abort the push, wrapped in
                // MobileServiceSyncHandlerException.
                if (!(otherEx.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(otherEx);
                }
                serverEx = (MobileServicePreconditionFailedExceptionJson) otherEx.getCause();
                result = null;
            }

            if (serverEx != null) {
                // Uses the server item carried by the exception, or looks it up by table name and
                // item id; a failed lookup aborts the push.
                result = serverEx.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    }
                    catch (Exception lookupException) {
                        throw new MobileServiceSyncHandlerException(lookupException);
                    }
                }

            }

            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }



}
