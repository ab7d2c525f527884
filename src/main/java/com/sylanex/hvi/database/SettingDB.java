/*
 * Keeps one user's settings row in an offline-sync table whose id is the user's email, backed by a
 * local SQLite store. The constructor reads that email from SharedValue, gets the client and sync
 * table, and sets up the client's sync context once through initLocalStore. Reads go only to the
 * local store. Insert and update write locally, then start a background push and pull limited to
 * this user's row. settingSync also copies the pulled row into SharedValue and downloads the logo,
 * which is saved as a local file whose path is stored as well.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.model.HVI_Settings;
import com.sylanex.hvi.util.MakeDirectory;
import com.sylanex.hvi.util.SharedValue;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingDB {

    /**
     * Client from AzureClient; its sync context holds the local store and the queue of pending
     * operations that push and pull work through.
     */
    private MobileServiceClient mClient;

    /**
     * Offline table: insert, update and read touch only the local store until a push or pull runs
     * on a background thread.
     */
    private MobileServiceSyncTable<HVI_Settings> settingTable;

    private Context context;

    /**
     * Id of the single settings row; every query in this class filters on it. It is read once at
     * construction, with null as the default passed to getValue.
     */
    private String userEmail;

    /**
     * Key-value store read for the user's email and written by getSetting and
     * saveImageToInternalStorage.
     */
    SharedValue sh;

    public SettingDB(Context context) {
        this.context = context;
        sh = new SharedValue(context);

        userEmail = sh.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(this.context);
        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Get the Mobile Service Table instance to use
        settingTable = mClient.getSyncTable("HVI_Settings", HVI_Settings.class);

        // Init local storage
        initLocalStore();

    }


    /**
     * Describes each column of the local table, then sets up the client's sync context with that
     * store and the conflict handler below; any failure is only logged.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("report_header", ColumnDataType.String);
            tableDefinition.put("report_font", ColumnDataType.String);
            tableDefinition.put("footer_left", ColumnDataType.String);
            tableDefinition.put("footer_right", ColumnDataType.String);
            tableDefinition.put("logo", ColumnDataType.String);
            tableDefinition.put("report_prefix", ColumnDataType.String);
            tableDefinition.put("report_start_no", ColumnDataType.String);
            tableDefinition.put("wo_prefix", ColumnDataType.String);
            tableDefinition.put("wo_start_no", ColumnDataType.String);
            tableDefinition.put("sc_prefix", ColumnDataType.String);
            tableDefinition.put("sc_start_no", ColumnDataType.String);
            tableDefinition.put("notification_email", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("tax_on_parts", ColumnDataType.String);
            tableDefinition.put("tax_on_labor", ColumnDataType.String);
            tableDefinition.put("tax_on_other", ColumnDataType.String);
            tableDefinition.put("time_flag", ColumnDataType.String);
            tableDefinition.put("cost_flag", ColumnDataType.String);
            tableDefinition.put("currency", ColumnDataType.String);
            tableDefinition.put("location_flag", ColumnDataType.String);
            tableDefinition.put("note_flag", ColumnDataType.String);
            tableDefinition.put("image_flag", ColumnDataType.String);
            tableDefinition.put("fuel_source_flag", ColumnDataType.String);
            tableDefinition.put("fuel_alert_flag", ColumnDataType.String);
            tableDefinition.put("fuel_issue_limit", ColumnDataType.String);
            tableDefinition.put("po_prefix", ColumnDataType.String);
            tableDefinition.put("po_start_no", ColumnDataType.String);
            tableDefinition.put("po_pre_approved_limit", ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so once it has been set up (here or by
            // another caller) this returns without defining or opening a store.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Settings", null, 1);

            localStore.defineTable("HVI_Settings", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until the store and handler are in place, so the constructor returns
            // only after initialisation has finished or failed.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            Log.i("error", e + "");
        }
    }


    /**
     * Pushes and pulls without refreshing SharedValue; insert uses this variant.
     */
    public void settingSync1() {

        // A fresh single-thread executor runs the sync off the caller's thread; shutdown() below
        // still lets the submitted task finish and then frees the thread, so this method returns
        // at once.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_Settings> pullQuery = settingsyncTable();
                    // Pending local operations are pushed before the pull, so local edits reach
                    // the server before the server rows are read back into the local store.
                    mClient.getSyncContext().push().get();
                    settingTable.pull(pullQuery).get();

                } catch (Exception e) {
                    Log.i("errorSync", e + "");
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Same sync as settingSync1, then getSetting runs on that same background thread, so
     * SharedValue is refreshed only after the pull has finished.
     */
    public void settingSync() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_Settings> pullQuery = settingsyncTable();
                    mClient.getSyncContext().push().get();
                    settingTable.pull(pullQuery).get();
                    getSetting();

                } catch (Exception e) {
                    Log.i("errorSync", e + "");
                }
            }
        });
        executorService.shutdown();

    }

    /**
     * Pull query limited to the row whose id equals the user's email, so only this user's settings
     * are copied into the local store.
     */
    private ExecutableQuery<HVI_Settings> settingsyncTable() {
        return mClient.getTable(HVI_Settings.class).where().field("id").eq(userEmail);
    }


    /**
     * Copies the first local settings row into SharedValue under the keys the rest of the app
     * reads; when no row exists, nothing is written.
     */
    public void getSetting() {

        // Reads through a new SettingDB instance; getSettings returns an empty list rather than
        // throwing, which skips the whole block below.
        List<HVI_Settings> rowList = new SettingDB(context).getSettings();
        if (rowList.size() > 0) {

            sh.setValue("report_prefix", rowList.get(0).getReport_prefix());
            sh.setValue("report_start_no", rowList.get(0).getReport_start_no());
            sh.setValue("wo_prefix", rowList.get(0).getWo_prefix());
            sh.setValue("wo_start_no", rowList.get(0).getWo_start_no());
            sh.setValue("sc_prefix", rowList.get(0).getSc_prefix());
            sh.setValue("sc_start_no", rowList.get(0).getSc_start_no());

            sh.setValue("pdfHeader", rowList.get(0).getReport_header());
            sh.setValue("leftFooter", rowList.get(0).getFooter_left());
            sh.setValue("rightFooter", rowList.get(0).getFooter_right());


            // A null logo falls back to a fixed default image address, so the download below
            // always has a source to fetch.
            if (rowList.get(0).getLogo() != null)
                sh.setValue("logo", rowList.get(0).getLogo());
            else
                sh.setValue("logo", "https://files.example/upload/logo/default_logo.png");

            // Called after the "logo" value has been written, because getBitmapFromURL reads its
            // source from that key.
            getBitmapFromURL();

            // With no notification address in the row, the user's own email is used instead.
            if (rowList.get(0).getNotification_email() != null)
                sh.setValue("notification_email", rowList.get(0).getNotification_email());
            else
                sh.setValue("notification_email", userEmail);
        }

    }

    /**
     * Writes the downloaded logo to the "Logo" directory as logo.png and stores its absolute path
     * under "logo_offline".
     */
    private void saveImageToInternalStorage(Bitmap bmp) {

        MakeDirectory dir = new MakeDirectory();
        String directoryPath = dir.getDirectory(context, "Logo").toString();

        File myPath = new File(directoryPath, "logo.png");

        // A failed download arrives here as null, so nothing is written and "logo_offline" keeps
        // its previous value.
        if (bmp == null)
            return;

        try {
            OutputStream fos;
            fos = new FileOutputStream(myPath);
            // The bitmap is compressed at quality 100 straight into the file stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.i("refreshAdapter", e.getMessage() + "");
        }

        // Runs after the try block, so the path is stored whether or not the write above
        // succeeded.
        sh.setValue("logo_offline", myPath.getAbsolutePath());
        Uri logoUri = Uri.parse(myPath.getAbsolutePath());

    }

    public void getBitmapFromURL() {

        // Reads the source address from SharedValue instead of taking a parameter, so the caller
        // must set "logo" first.
        final String src =  sh.getValue("logo", "https://files.example/upload/logo/default_logo.png");

        AsyncTask<Void, Void, Bitmap> temp = new AsyncTask<Void, Void, Bitmap>() {

            // Runs on the thread pool and returns null on any failure, such as a bad address, a
            // network error or data BitmapFactory cannot decode.
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    URL url = new URL(src);
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The stream and connection are released in finally on both the success and
                    // the failure path.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null)
                        connection.disconnect();
                }
            }

            // onPostExecute runs on the main thread, so the file write in
            // saveImageToInternalStorage happens there.
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                saveImageToInternalStorage(result);
            }
        };
        temp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Reads only the local store; returns every local row with this id, or an empty list if the
     * read fails.
     */
    public List<HVI_Settings> getSettings() {
        List<HVI_Settings> rowList = new ArrayList<>();

        try {
            Query query = QueryOperations.field("id").eq(userEmail);
            MobileServiceList<HVI_Settings> results = settingTable.read(query).get();
            rowList.addAll(results);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowList;
    }


    /**
     * Returns the first local row with this id, or a blank HVI_Settings when there is none, since
     * get(0) on an empty result throws and is caught.
     */
    public HVI_Settings getSettingModel() {
        HVI_Settings rowModel = new HVI_Settings();

        try {
            Query query = QueryOperations.field("id").eq(userEmail);
            MobileServiceList<HVI_Settings> results = settingTable.read(query).get();
            rowModel = results.get(0);
        } catch (Exception e) {
            Log.i("name3", e + "");
        }

        return rowModel;
    }

    /**
     * Inserts into the local store, then pushes and pulls in the background; failures are only
     * logged.
     */
    public void insert(HVI_Settings rowModel) {

        try {
            HVI_Settings item = settingTable.insert(rowModel).get();
            settingSync1();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }

    /**
     * Updates the local row, then runs settingSync so SharedValue and the logo are refreshed from
     * the pulled data.
     */
    public void update(HVI_Settings rowModel) {
        try {
            settingTable.update(rowModel).get();
            settingSync();

        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }


    /**
     * Called for each queued operation during a push; it sends the operation to the server and
     * settles version conflicts in favour of the server copy.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailed = null;

            try {
                // accept() sends this insert, update or delete to the server through the processor
                // and returns the server's JSON for the item.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailed = ex;
            } catch (Throwable t) {
                // A wrapped precondition exception is resolved below; any other failure is
                // reported as a sync error.
                if (t.getCause() instanceof MobileServicePreconditionFailedExceptionJson)
                    preconditionFailed = (MobileServicePreconditionFailedExceptionJson) t.getCause();
                else
                    throw new MobileServiceSyncHandlerException(t);
            }

            if (preconditionFailed != null) {
                // On a precondition failure, the server's current version of the item becomes the
                // operation's result instead of the local one.
                result = preconditionFailed.getValue();

                if (null == result) {
                    // No server value in the exception, so look the item up
                    try {
                        // Fetches the item by id from the remote table; if that fails, the error
                        // goes to the sync context as a sync failure.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        /**
         * Push results are not inspected; errors surface only through the push call that the sync
         * methods wait on.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {

        }
    }


}
