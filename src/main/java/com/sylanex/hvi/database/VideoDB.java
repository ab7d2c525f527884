/*
 * Keeps a local SQLite copy of a remote Azure Mobile Apps table of video guide rows and reads it
 * by language. The constructor gets the client, binds the sync table and sets up the local store
 * with a conflict handler. videoSync pulls server rows into that store on a background thread.
 * getVideoList queries only the local copy, so it sees whatever the last finished pull stored.
 * During pushes, the handler answers a server precondition failure with the server's own copy of
 * the item.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.helps_support.guide.HVI_Video_Guide;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Video_Guide> VideoTable;
    private Context context;

    public VideoDB(Context context){
        this.context = context;
        AzureClient azureClient = new AzureClient(this.context);


        //Create the client for the Azure database
        try{
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e){
            e.printStackTrace();
        }

        VideoTable = mClient.getSyncTable("HVI_Video_Guide", HVI_Video_Guide.class);
        initLocalStore();

    }

    private void initLocalStore(){
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // Column names are the local schema for the synced rows; sort_order is stored as a
            // string, so ordering is textual, e.g. "10" sorts before "2".
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("url", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Once the sync context has a store, it is not redefined, so later constructions
            // return here.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Video_Guide", null, 1);
            localStore.defineTable("HVI_Video_Guide", tableDefinition);
            // get() blocks until initialization finishes, so reads made after the constructor find
            // a ready store.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();
        } catch (Exception e){
            // Any setup failure is only logged; the constructor still completes.
            Log.i("error", "" + e);
        }
    }

    public void videoSync(){
        // A one-thread executor runs the pull off the caller's thread; videoSync returns before
        // the pull ends.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no query the pull fetches the whole table into the local store; get()
                    // blocks only the worker thread.
                    VideoTable.pull(null).get();
                } catch (Exception e){
                    Log.i("errorSync", "" + e);
                }
            }
        });
        // shutdown lets the queued pull finish, then releases the thread.
        executorService.shutdown();
    }

    public List<HVI_Video_Guide> getVideoList(String language){
        //Create an ArrayList that will hold all objects related to this pull
        List<HVI_Video_Guide> videoList = new ArrayList<>();

                try {
                    // For language "en", selects the local rows whose language equals "en",
                    // ascending by sort_order.
                    Query pullQuery = QueryOperations.field("language").eq(language).orderBy("sort_order", QueryOrder.Ascending);
                    //Retrieve the matching rows from the local table
                    videoList.addAll(VideoTable.read(pullQuery).get());

                } catch (Exception e) {
                    // On failure the caller gets an empty list rather than null.
                    Log.i("name3", "" + e);
                }

        return videoList;
    }

    // Creating private class for conflict resolution
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * Runs one queued operation against the server. A precondition failure, thrown directly or
         * as the cause of another throwable, is treated as a conflict; any other error is rethrown
         * wrapped.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            //Set when the server reports a conflict for this item
            MobileServicePreconditionFailedExceptionJson conflictEx = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                conflictEx = ex;
            } catch (Throwable throwable) {
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                    throw new MobileServiceSyncHandlerException(throwable);
                conflictEx = (MobileServicePreconditionFailedExceptionJson)throwable.getCause();
            }

            // In a conflict, the server's copy from the exception is used, or fetched by table
            // name and item id when the exception carries none.
            if (conflictEx != null) {

                // Item from server
                JsonObject serverItem = conflictEx.getValue();

                // Server did not return the current item
                if (serverItem == null){
                    try {
                        // Retrieve the server item
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }

                // The server's version wins
                result = serverItem;
            }

            // Returns the server response, or in a conflict the server's item, which then replaces
            // the local one.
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
