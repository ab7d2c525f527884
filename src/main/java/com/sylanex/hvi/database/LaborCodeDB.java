/*
 * Keeps the user's HVI_Labor codes in an offline-sync table with a local SQLite store,
 * synchronized with the mobile service. The constructor reads the email from preferences, gets the
 * client, and sets up the local store once per sync context. Reads come from the local table
 * filtered by master_email. Each insert, update or delete is written locally and then followed by
 * a background push and pull through laborCodeSync, with push conflicts keeping the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.labor_code.HVI_Labor;
import com.sylanex.hvi.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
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
import java.util.concurrent.Future;

public class LaborCodeDB {
	private Context context;

	/* Mobile Service Client reference */
	private MobileServiceClient mClient;

	/* Mobile Service Table used to access data */
	private MobileServiceSyncTable<HVI_Labor> laborTable;

	/**
	 * Captured once at construction. Every read and the pull filter master_email against this
	 * value.
	 */
	private String userEmail;
	SharedValue shared;

	public LaborCodeDB(Context context) {
		this.context = context;

		shared = new SharedValue(context);

		// Reads the email directly from the "HVI" preferences in private mode, not through
		// SharedValue.
		SharedPreferences sp = context.getSharedPreferences("HVI", Context.MODE_PRIVATE);
		userEmail = sp.getString("userEmail", null);

		// Connect to the mobile service
		AzureClient ss = new AzureClient(context);
		try {
			mClient = ss.getAzureClient();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Get the Mobile Service Table instance to use
		laborTable = mClient.getSyncTable("HVI_Labor", HVI_Labor.class);
		// Needs mClient and its sync context, so it must follow the client setup above.
		initLocalStore();
	}

	// Offline Sync Work
	private void initLocalStore() {

		try {
			// Six text columns make up the local HVI_Labor table.
			Map<String, ColumnDataType> mTableDefinition = new HashMap<String, ColumnDataType>();

			mTableDefinition.put("id", ColumnDataType.String);
			mTableDefinition.put("master_email", ColumnDataType.String);
			mTableDefinition.put("labor_code", ColumnDataType.String);
			mTableDefinition.put("labor_rate", ColumnDataType.String);
			mTableDefinition.put("description", ColumnDataType.String);
			mTableDefinition.put("location_id", ColumnDataType.String);

			MobileServiceSyncContext syncContext = mClient.getSyncContext();

			// An already initialized sync context is reused as it is, and this table is not
			// defined again.
			if (syncContext.isInitialized())
				return;

			// SQLite database named HVI_Labor at schema version 1, with no cursor factory.
			SQLiteLocalStore localStore = new SQLiteLocalStore(
					mClient.getContext(), "HVI_Labor", null, 1);
			localStore.defineTable("HVI_Labor", mTableDefinition);

			MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

			// Blocks until the store is ready. Setup failures are only logged under the error tag.
			syncContext.initialize(localStore, handler).get();

		} catch (final Exception e) {
			Log.i("error", ""+e);

		}
	}

	// Offline Sync work end

	public void laborCodeSync() {
		// Each call starts a one-task executor and returns at once, and shutdown lets the task
		// finish. The worker pushes pending changes first, then pulls at most 1000 rows whose
		// master_email is this user, newest createdAt first.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					ExecutableQuery<HVI_Labor> query = mClient
							.getTable(HVI_Labor.class).where()
							.field("master_email").eq(userEmail).top(1000)
							.orderBy("createdAt", QueryOrder.Descending);

					mClient.getSyncContext().push().get();
					laborTable.pull(query).get();
				} catch (final Exception e) {
					Log.i("errorSync", ""+e);
				}
			}
		});
		executor.shutdown();
	}

	public List<HVI_Labor> getLaborCodeList() {
		List<HVI_Labor> list = new ArrayList<HVI_Labor>();

		try {
			Query query = QueryOperations.field("master_email").eq(userEmail);
			// Reads the local store only, with no cap or ordering. A failed read returns an empty
			// list.
			MobileServiceList<HVI_Labor> result = laborTable.read(query).get();
			list.addAll(result);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}

		return list;
	}

	/**
	 * Inserts locally with the selected location_id, then triggers a full push and pull. Returns the
	 * new row's id, or "0" when the insert fails.
	 */
	public String insert(HVI_Labor item) {
		// Falls back to "Default-001" both as the preference default and when getValue still
		// returns null.
		String selected_location = shared.getValue("location_id", "Default-001");
		if(selected_location != null)
			item.setLocation_id(""+selected_location);
		else
			item.setLocation_id("Default-001");
		
		try {
			HVI_Labor entity = laborTable.insert(item).get();
			// Sync starts only after the local insert succeeds. It runs in the background, so the
			// id is returned before the server sees the row.
			laborCodeSync();
			return entity.getmId();
		} catch (Exception e) {
			return "0";
		}

	}
	
	/**
	 * Local update, then a full background push and pull. Failures of the local write are only
	 * logged.
	 */
	public void update(HVI_Labor item){
		try {
			laborTable.update(item).get();
			laborCodeSync();
		} catch (Exception e) {
			Log.i("ex", ""+e);
		}
	}
	
	
	public void delete(String id){
		// A blank item carrying only the id is enough to queue the delete.
		HVI_Labor item = new HVI_Labor();
		item.setmId(id);
		
		try {
			laborTable.delete(item).get();
			laborCodeSync();
		} catch (Exception e) {
			Log.i("ex", ""+e);
		}
	}

	/**
	 * On a conflict, the server's copy wins. Any other failure is reported as a sync handler
	 * exception.
	 */
	private class ConflictResolvingSyncHandler implements
			MobileServiceSyncHandler {
		@Override
		public JsonObject executeTableOperation(
				RemoteTableOperationProcessor processor, TableOperation operation)
				throws MobileServiceSyncHandlerException {

			MobileServicePreconditionFailedExceptionJson preConditionException = null;

			JsonObject result = null;
			try {

				// Sends the queued operation to the server. On conflict, the server row is taken
				// from the exception or, when the exception lacks it, looked up by id.
				result = operation.accept(processor);

			} catch (MobileServicePreconditionFailedExceptionJson exception) {

				// If there is a conflict -- Precondigtionfailed.
				preConditionException = exception;

			} catch (Throwable exception) {
				if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
					preConditionException = (MobileServicePreconditionFailedExceptionJson) exception
							.getCause();
				} else {
					throw new MobileServiceSyncHandlerException(exception);
				}
			}

			if (preConditionException != null) {
				result = preConditionException.getValue();
				if (result == null) {
					// The Mobile Service Table.lookUp method can retrieve the
					// server-side item.

					try {
						MobileServiceJsonTable table = mClient
								.getTable(operation.getTableName());
						Future<JsonObject> lookup = table.lookUp(operation
								.getItemId());
						result = lookup.get();
					} catch (Exception e) {

						MobileServiceSyncHandlerException syncException = new MobileServiceSyncHandlerException(
								e);
						throw syncException;
					}

				}
			}

			return result;
		}

		/**
		 * No work is done after a push completes.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult result) {

		}

	}

}
