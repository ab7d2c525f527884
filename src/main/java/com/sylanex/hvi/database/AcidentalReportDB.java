/*
 * Wraps the offline-sync table of incident report records, backed by a local SQLite store. The
 * constructor reads the user's email and the '^'-separated list of assigned vehicles, gets a
 * client and the sync table, and prepares the local store once per sync context. Inserts, updates
 * and deletes go to the local table and then start incidentalSync, which pushes pending changes
 * and pulls the user's records on a background thread. The read methods query only the local
 * store, filter by email and, unless the assigned list starts with "1", keep only the assigned
 * vehicles. During a push, conflicts are resolved by taking the server's copy of the item.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.incident_report.HVI_Acidental;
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

public class AcidentalReportDB {

    private Context context;

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_Acidental>incidentalTable;
    private String incidentalEmail;
    SharedValue shared;
    /**
     * With the default "1" this is ["1"], meaning no vehicle filter; "AB12^CD34" becomes ["AB12",
     * "CD34"].
     */
    String[]assign_vehicle;

    public AcidentalReportDB(Context context) {
        this.context = context;
        shared=new SharedValue(context);
        incidentalEmail=shared.getValue("userEmail",null);

        // The caret is escaped because split takes a regular expression, in which ^ alone is an
        // anchor.
        assign_vehicle=shared.getValue("assign_vehicle","1").split("\\^");
        AzureClient client = new AzureClient(context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        incidentalTable = mClient.getSyncTable("HVI_Acidental", HVI_Acidental.class);
        initLocalStore();
    }

    /**
     * Declares every column as a string and opens the store "HVI_Acidental" at version 2. It
     * returns early when the client's sync context is already initialized. Failures are only
     * logged, so the constructor still returns.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("incident_number", ColumnDataType.String);
            tableDefinition.put("incident_date", ColumnDataType.String);
            tableDefinition.put("incident_time", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("reportedby", ColumnDataType.String);
            tableDefinition.put("blob_path", ColumnDataType.String);
            tableDefinition.put("file_path", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("uploaded",ColumnDataType.String);
            tableDefinition.put("location_id",ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            if (syncContext.isInitialized())
                return;

            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Acidental", null, 2);
            localStore.defineTable("HVI_Acidental", tableDefinition);

            // get() blocks until initialization finishes, so reads made right after construction
            // see a ready store.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("error", ""+e);
        }
    }

    /**
     * Runs in the background and returns at once, so callers cannot wait for it. Pending local
     * changes are pushed first. The pull then fetches at most 1000 of this user's records with
     * archive "0", newest createdAt first. shutdown() still lets the queued task run.
     */
    public void incidentalSync()
    {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_Acidental> query = mClient.getTable(HVI_Acidental.class).where()
                            .field("user_email").eq(incidentalEmail)
                            .and().field("archive").eq("0")
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();

                    incidentalTable.pull(query).get();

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
     * Same push-then-pull as incidentalSync, but limited to one incident_number and regardless of
     * archive.
     */
    public void incidentalSyncByNumber(final String incident_number)
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ExecutableQuery<HVI_Acidental> query = mClient.getTable(HVI_Acidental.class).where()
                            .field("user_email").eq(incidentalEmail)
                            .and().field("incident_number").eq(incident_number)
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);

                    mClient.getSyncContext().push().get();

                    incidentalTable.pull(query).get();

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
     * The Handler binds to the calling thread's Looper, so it must be called from a thread that
     * has one. After 300000 ms (five minutes) it pushes, then pulls all of this user's records
     * with no cap or order.
     */
    private void syncAfterDelay()
    {
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Query query = QueryOperations.field("user_email").eq(incidentalEmail);

                            mClient.getSyncContext().push().get();

                            incidentalTable.pull(query).get();

                        }
                        catch(Exception e)
                        {
                            Log.i("errorIncidentReport",""+e);
                        }

                    }
                });
            }
        },300000);
    }

    /**
     * Since incident_number is stored as text, descending order compares strings, so "9" comes
     * before "10". On failure, the error is logged and an empty list is returned.
     */
    public List<HVI_Acidental>getIncidentalList()
    {
        List<HVI_Acidental>list=new ArrayList<>();
        try
        {
            Query query = QueryOperations.field("user_email").eq(incidentalEmail)
                    .orderBy("incident_number",QueryOrder.Descending);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            // A record is kept only when its vehicle_number exactly equals one assigned entry;
            // case matters, and records with no number are dropped.
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_Acidental dto : listContent) {
                    if (Arrays.asList(assign_vehicle).contains(dto.getVehicle_number()))
                        list.add(dto);
                }
            }else{
                list.addAll(listContent);
            }
        }catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return list;
    }



    /**
     * Matches records whose incident_date starts with shared.getDate(). It finds today's records
     * only when stored dates begin with that same formatted text.
     */
    public List<HVI_Acidental>getTodayIncidentData()
    {
        String date=shared.getDate();
        List<HVI_Acidental>list=new ArrayList<>();
        try
        {
            Query query = QueryOperations.field("user_email").eq(incidentalEmail)
                    .and().startsWith("incident_date",date);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_Acidental dto : listContent) {
                    if (Arrays.asList(assign_vehicle).contains(dto.getVehicle_number()))
                        list.add(dto);
                }
            }else{
                list.addAll(listContent);
            }
        }catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return list;

    }



    /**
     * Returns this user's records with uploaded "0", after the same assigned-vehicle filter as the
     * other reads.
     */
    public List<HVI_Acidental>getNotUploadedList()
    {
        List<HVI_Acidental>list=new ArrayList<>();
        try
        {
            Query query = QueryOperations.field("uploaded").eq("0")
                    .and().field("user_email").eq(incidentalEmail)
                    .orderBy("createdAt",QueryOrder.Descending);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_Acidental dto : listContent) {
                    if (Arrays.asList(assign_vehicle).contains(dto.getVehicle_number()))
                        list.add(dto);
                }
            }else{
                list.addAll(listContent);
            }
        }catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return list;
    }

    /**
     * Counts after the vehicle filter. Any failure returns 0, so callers cannot tell an error from
     * having nothing to upload.
     */
    public int getNotUploaded()
    {
        List<HVI_Acidental>list=new ArrayList<>();
        try
        {
            Query query = QueryOperations.field("uploaded").eq("0")
                    .and().field("user_email").eq(incidentalEmail);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for (HVI_Acidental dto : listContent) {
                    if (Arrays.asList(assign_vehicle).contains(dto.getVehicle_number()))
                        list.add(dto);
                }
            }else{
                list.addAll(listContent);
            }

            return list.size();
        }catch (Exception e)
        {
            return 0;
        }

    }

    /**
     * Unlike the other reads, this applies no assigned-vehicle filter and returns 0 on any
     * failure.
     */
    public int getTotalCount()
    {
        try
        {
            Query query = QueryOperations.field("user_email").eq(incidentalEmail);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            return listContent.size();
        }catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Never returns null: if no row matches, get(0) throws, the error is caught and an empty
     * HVI_Acidental is returned, so callers should check its fields.
     */
    public HVI_Acidental getUpload(String id)
    {
        HVI_Acidental acidental=new HVI_Acidental();
        try
        {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Acidental> listContent = incidentalTable.read(query).get();
            acidental=listContent.get(0);
        }catch (Exception e)
        {
            Log.i("name3",""+e);
        }
        return acidental;
    }

    /**
     * Writes locally first and syncs only if that succeeds; failures are only logged.
     */
    public void update(HVI_Acidental veh)
    {
        try {
            incidentalTable.update(veh).get();

            incidentalSync();
        } catch (Exception e) {
            Log.i("incidentalupdate",""+e);
        }
    }

    /**
     * Changes the passed object before inserting: location_id defaults to "Default-001", and
     * archive "0" lets incidentalSync's filter pull the record back. Returns the id the table
     * assigns, or "0" on any failure.
     */
    public String insert(HVI_Acidental acidental) {
        String id = "0";
        acidental.setLocation_id(shared.getValue("location_id","Default-001")+"");
        acidental.setArchive("0");
        try {

            HVI_Acidental result = incidentalTable.insert(acidental).get();

            id = result.getmId();

            incidentalSync();

        } catch (Exception e) {
            id = "0";
        }
        return id;
    }

    /**
     * Deletion needs only the id, so a stub object carrying just that id is enough.
     */
    public void delete(String id) {
        HVI_Acidental acidental = new HVI_Acidental();
        acidental.setmId(id);

        try {
            incidentalTable.delete(acidental).get();
            incidentalSync();
        } catch (Exception e) {
            Log.i("error",""+e);
        }
    }

    /**
     * Called for each pending operation during a push; whatever JSON it returns is used as that
     * operation's result. A precondition failure means the server holds a different version, and
     * the server's item replaces the local change.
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
                // A failure caused by a conflict is treated as that conflict; any other failure
                // ends the push with its error.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    error = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }
            if (error != null) {
                JsonObject serverItem = error.getValue();
                if (serverItem == null) {
                    // the conflict carried no server item, so fetch it from the server
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exc) {
                        // A failed lookup is wrapped in the handler exception, which ends the push
                        // with that error.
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
