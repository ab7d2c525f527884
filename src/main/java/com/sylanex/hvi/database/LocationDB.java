/*
 * Gives screens a per-user list of HVI_Location records kept in an offline sync table. The
 * constructor reads the saved user email and status from SharedValue, gets a client from
 * AzureClient, binds the sync table and sets up the local SQLite store unless the client's sync
 * context is already initialized. locationSync pulls the user's rows from the server into that
 * store on a background thread. getLocations and getLocation read only the local store, so they
 * see whatever the last finished pull left there. During a push, the inner handler settles version
 * conflicts by taking the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.model.HVI_Location;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Location> locationTable;
    private Context context;
    private String status;
    /**
     * Filter value for every server pull and local read. It is read once here, so a later change
     * to the saved email needs a new LocationDB.
     */
    private String userEmail;
    SharedValue shared;

    /**
     * Construction blocks: initLocalStore waits on sync context initialization with get(), so this
     * runs that wait on the caller's thread.
     */
    public LocationDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        status = shared.getValue("status", "New");

        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        locationTable = mClient.getSyncTable("HVI_Location", HVI_Location.class);

        initLocalStore();
    }

    /**
     * Declares the local columns of HVI_Location, all stored as strings, then initializes the
     * client's sync context with a SQLite store and the conflict handler.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);
            tableDefinition.put("city", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("lat_long", ColumnDataType.String);
            tableDefinition.put("gps_inspection_range", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // A sync context is initialized once; if it already was, this table definition is not
            // registered here.
            if (syncContext.isInitialized()) {
                return;
            }
            // Uses the file name HVI_Location and schema version 1, while LogbookDB uses its own
            // file name and version 4.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Location", null, 1);
            localStore.defineTable("HVI_Location", tableDefinition);
            //use ConflictResolvingSyncHandler to take the server item on conflict
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() waits until initialization finishes; any failure here is only logged.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }

    /**
     * Starts a one-off background thread and returns at once, so callers cannot tell when the pull
     * has ended, and reads made right after may still show older rows.
     */
    public void locationSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Server query: only this user's rows, at most 1000, newest createdAt first.
                    // No explicit push is made before this pull.
                    final ExecutableQuery<HVI_Location> pullTask = mClient.getTable(HVI_Location.class).
                            where().field("master_email").eq(userEmail).
                            top(1000).orderBy("createdAt", QueryOrder.Descending);
                    locationTable.pull(pullTask).get();
                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });
        // shutdown lets the queued task run to its end and then frees the thread; it does not wait
        // for it.
        executor.shutdown();
    }

    /**
     * Reads the user's rows from the local store only and sorts them by location_id ignoring case,
     * e.g. "b-2", "A-1" come back as "A-1", "b-2". A failed read is logged and an empty list is
     * returned.
     */
    public List<HVI_Location> getLocations() {
        final List<HVI_Location> list = new ArrayList<HVI_Location>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail);

            // get() blocks the calling thread until the local read finishes.
            MobileServiceList<HVI_Location> result = locationTable.read(query).get();
            list.addAll(result);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        Collections.sort(list, new Comparator<HVI_Location>() {
            @Override
            public int compare(HVI_Location o1, HVI_Location o2) {
                return o1.getLocation_id().compareToIgnoreCase(o2.getLocation_id());
            }
        });
        return list;
    }

    /**
     * Returns the user's local rows whose location_id matches, unsorted; an empty list means no
     * match or a failed read.
     */
    public List<HVI_Location> getLocation(String location_id) {
        final List<HVI_Location> list = new ArrayList<HVI_Location>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).
                    and().field("location_id").eq(location_id);

            MobileServiceList<HVI_Location> result = locationTable.read(query).get();
            list.addAll(result);
        } catch (Exception exception) {
            Log.i("name3", "" + exception);
        }
        return list;
    }

    /**
     * When a push hits a version conflict, this handler returns the server's copy of the item as
     * the operation's result instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                // Sends the queued insert, update or delete for this item to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preconditionFailedException = e;
            } catch (Throwable exception) {
                // Other failures may wrap the conflict exception; any other failure is passed on
                // to the sync framework.
                if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) exception.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }

            if (preconditionFailedException != null) {
                JsonObject serverItem = preconditionFailedException.getValue();
                if (serverItem == null) {
                    try {
                        // server didn't include the item so we need to go fetch it
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        // caught exception from lookUp
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                // use the server item
                return serverItem;
            }
            // With no conflict, the server's response is passed back unchanged.
            return result;
        }

        /**
         * Nothing is done when a push finishes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }
}
