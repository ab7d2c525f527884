/*
 * Keeps the user's HVI_Dashboard inspection rows in an offline-sync table backed by a local SQLite
 * store and synchronized with the mobile service. The constructor reads the user email and the
 * caret-separated assigned vehicle list from SharedValue, gets the client, and defines and
 * initializes the local store once per sync context. Reads and writes go to the local table and
 * block on their futures, while push and pull run on a short-lived background thread. Several list
 * and count methods then drop rows whose vehicle serial is not in the assigned list, and push
 * conflicts are resolved by taking the server's copy of the row.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.inspection.HVI_Dashboard;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InspectionDB {
	private Context context;
	
	/* Mobile Service Client reference */
	private MobileServiceClient mClient;

	/* Mobile Service Table used to access data */
	private MobileServiceSyncTable<HVI_Dashboard> transactionalTable;

	/**
	 * Captured once at construction. Every query filtered on user_name uses this value, so a later
	 * change to the stored email takes effect only in a new instance.
	 */
	private String userEmail;
	SharedValue shared;
	private String status;
	/**
	 * Assigned vehicle serials split from one caret-separated preference. When its first entry is
	 * "1", which is also the result when the preference is missing, the list methods keep every
	 * row instead of filtering by serial.
	 */
	String[] assign_vehicle;

	public InspectionDB(Context context) {
		this.context = context;
		shared = new SharedValue(context);
		userEmail = shared.getValue("userEmail", null);
		status = shared.getValue("status", "New");
		
		// Example: "TRK-7^TRK-9" splits into ["TRK-7", "TRK-9"], while the default "1" yields
		// ["1"]. The caret is escaped because split takes a regular expression.
		String vehicleList = shared.getValue("assign_vehicle", "1");
		assign_vehicle = vehicleList.split("\\^");

		// Connect to the mobile service
		AzureClient ss = new AzureClient(this.context);
		try {
			mClient = ss.getAzureClient();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Get the Mobile Service Table instance to use
		transactionalTable = mClient.getSyncTable("HVI_Dashboard",
				HVI_Dashboard.class);
		// Runs after the sync table is obtained because it uses the same client's sync context.
		initLocalStore();
	}

	// Offline Sync Work
	private void initLocalStore() {

		try {
			// Local column layout of the HVI_Dashboard store. Every column is text except
			// unix_time, which is stored as an integer so that the orderBy on unix_time in the
			// queries below sorts numerically rather than as text.
			Map<String, ColumnDataType> mTableDefinition = new HashMap<String, ColumnDataType>();

			mTableDefinition.put("id", ColumnDataType.String);
			mTableDefinition.put("user_name", ColumnDataType.String);
			mTableDefinition.put("report_no", ColumnDataType.String);
			mTableDefinition.put("location", ColumnDataType.String);
			mTableDefinition.put("inspection_date", ColumnDataType.String);
			mTableDefinition.put("inspector", ColumnDataType.String);
			mTableDefinition.put("inspector_id", ColumnDataType.String);
			mTableDefinition.put("form_id", ColumnDataType.String);
			mTableDefinition.put("group_name", ColumnDataType.String);
			mTableDefinition.put("inspection_time", ColumnDataType.String);
			mTableDefinition.put("repair", ColumnDataType.String);
			mTableDefinition.put("replace", ColumnDataType.String);
			mTableDefinition.put("remark", ColumnDataType.String);
			mTableDefinition.put("safe_to_use", ColumnDataType.String);
			mTableDefinition.put("overall_condition", ColumnDataType.String);
			mTableDefinition.put("vehicle_name", ColumnDataType.String);
			mTableDefinition.put("vehicle_serial", ColumnDataType.String);
			mTableDefinition.put("vehicle_vin", ColumnDataType.String);
			mTableDefinition.put("vehicle_model", ColumnDataType.String);
			mTableDefinition.put("meter_reading", ColumnDataType.String);
			mTableDefinition.put("vehicle_status", ColumnDataType.String);
			mTableDefinition.put("maintenance_required",
					ColumnDataType.String);
			mTableDefinition.put("maintenance_priority",
					ColumnDataType.String);
			mTableDefinition.put("pdf_file_path", ColumnDataType.String);
			mTableDefinition.put("custom1", ColumnDataType.String);
			mTableDefinition.put("custom2", ColumnDataType.String);
			mTableDefinition.put("uploaded", ColumnDataType.String);
			mTableDefinition.put("workorder", ColumnDataType.String);
			mTableDefinition.put("field1", ColumnDataType.String);
			mTableDefinition.put("field2", ColumnDataType.String);
			mTableDefinition.put("field3", ColumnDataType.String);
			mTableDefinition.put("field4", ColumnDataType.String);
			mTableDefinition.put("field5", ColumnDataType.String);
			mTableDefinition.put("action_source", ColumnDataType.String);
			mTableDefinition.put("corrective_date", ColumnDataType.String);
			mTableDefinition.put("corrective_action", ColumnDataType.String);
			mTableDefinition.put("corrective_vehicle_condition",
					ColumnDataType.String);
			mTableDefinition
					.put("corrective_item", ColumnDataType.String);
			mTableDefinition.put("corrective_item_status",
					ColumnDataType.String);
			mTableDefinition.put("corrective_note", ColumnDataType.String);
			mTableDefinition.put("operator_name", ColumnDataType.String);
			mTableDefinition.put("mechanic_name", ColumnDataType.String);
			mTableDefinition.put("archive", ColumnDataType.String);
			mTableDefinition.put("deployed", ColumnDataType.String);
			mTableDefinition.put("app_version", ColumnDataType.String);
			mTableDefinition.put("lat_long", ColumnDataType.String);
			mTableDefinition.put("full_location", ColumnDataType.String);
			mTableDefinition.put("repair_note", ColumnDataType.String);
			mTableDefinition.put("replace_note", ColumnDataType.String);
			mTableDefinition.put("location_id", ColumnDataType.String);
			mTableDefinition.put("unix_time", ColumnDataType.Integer);
			mTableDefinition.put("action_status", ColumnDataType.String);
			
			
			MobileServiceSyncContext syncContext = mClient.getSyncContext();

			// If the client's sync context was already initialized, the store is left as it is and
			// this table definition is not registered again.
			if (syncContext.isInitialized())
				return;

			// Opens the SQLite database named HVI_Dashboard at schema version 8, with no cursor
			// factory.
			SQLiteLocalStore localStore = new SQLiteLocalStore(
					mClient.getContext(), "HVI_Dashboard", null, 8);

			// Define a new table

			localStore.defineTable("HVI_Dashboard", mTableDefinition);

			// The handler decides how push conflicts are resolved; see
			// ConflictResolvingSyncHandler.
			MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

			// Blocks the calling thread until the local store and handler are ready, so queries
			// issued right after construction see an initialized store.
			syncContext.initialize(localStore, handler).get();

		} catch (final Exception e) {
			// Any setup failure, including one from the blocking get, is only logged under the
			// error_dashboard tag.
			Log.i("error_dashboard", ""+e);
		}
	}

	/**
	 * Full two-way sync for the current user, run on a background thread so the caller returns at
	 * once.
	 */
	public void transactionalSync() {

		// A new single-thread executor is made per call. The shutdown below lets the submitted
		// task finish and then releases the thread, and nothing waits on it, so callers cannot
		// tell when the sync ends.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {

				try {
					@SuppressWarnings("unused")
					ExecutableQuery<HVI_Dashboard> query = mClient.getTable(HVI_Dashboard.class).where().field("user_name")
							.eq(userEmail).top(2000).orderBy("createdAt", QueryOrder.Descending);
					
					// Pull scope: this user's rows with archive "0", at most 1000, newest
					// unix_time first.
					ExecutableQuery<HVI_Dashboard> query_new = mClient.getTable(HVI_Dashboard.class).where().field("user_name")
							.eq(userEmail).and().field("archive").eq("0").top(1000).orderBy("unix_time", QueryOrder.Descending);


					// Pending local inserts, updates and deletes are pushed before the pull, so
					// they reach the server before server rows are pulled into the local store.
					// Each get blocks this worker thread, not the caller.
					mClient.getSyncContext().push().get();
					transactionalTable.pull(query_new).get();

				}

				catch (final Exception e) {
					// Push or pull failures are logged and the sync simply ends; nothing is
					// retried.
					Log.i("errorDB", "" + e.getMessage());

				}
			}
		});
		executor.shutdown();

	}
	
	/**
	 * Sends queued local changes to the server without pulling. The write methods below call it
	 * after each local change.
	 */
	public void transactionalSyncPush(){
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mClient.getSyncContext().push().get();
				
				} catch (Exception e) {
					Log.i("errorInspectionDB", ""+e.getMessage());
				}
			}
		});
		executor.shutdown();
	}
	
	/**
	 * Same push-then-pull as transactionalSync, but the pull is limited to this user's rows with
	 * the given report number.
	 */
	public void inspectionSyncByReportNumber(final String report_number){
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {

				try {
					
					ExecutableQuery<HVI_Dashboard> query2 = mClient.getTable(HVI_Dashboard.class).where().field("user_name")
							.eq(userEmail).and().field("report_no").eq(report_number).top(1000).orderBy("unix_time", QueryOrder.Descending);
					
					mClient.getSyncContext().push().get();
					transactionalTable.pull(query2).get();
										

				}

				catch (final Exception e) {
					Log.i("errorDB", "" + e.getMessage());

				}
			}
		});
		executor.shutdown();
	}

	// Offline Sync work end

	public List<HVI_Dashboard> getTransactionalList() {
		HVI_Dashboard model = null;
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			// Reads the local store, not the server: this user's unarchived rows, newest unix_time
			// first, capped at 500. The vehicle filter below runs after the cap, so fewer than 500
			// rows can come back even when more match.
			Query query = QueryOperations.field("user_name").eq(userEmail).and().field("archive").eq("0").top(500).orderBy("unix_time", QueryOrder.Descending);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			// Only the first entry decides whether filtering applies, so a list such as ["1",
			// "TRK-7"] still keeps every row.
			String a = assign_vehicle[0];
			
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					// Keeps a row only when its serial equals one of the assigned entries exactly.
					// With ["TRK-7", "TRK-9"], a row for TRK-8 is dropped.
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}
		} catch (Exception e) {
			// On any failure the rows gathered so far are returned, which is an empty list when
			// the read itself fails.
			Log.i("avd", "" + e.getMessage());
		}

		return list;
	}

	/**
	 * Same as getTransactionalList except the cap is 1000 rows. The order comes from unix_time,
	 * not from any date filter.
	 */
	public List<HVI_Dashboard> getDateWiseData() {
		HVI_Dashboard model = null;
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("user_name").eq(userEmail)
												.and().field("archive").eq("0")
												.top(1000).orderBy("unix_time", QueryOrder.Descending);
			
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			
			String a = assign_vehicle[0];
			
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}

		} catch (Exception e) {
			Log.i("avd", "" + e.getMessage());
		}

		return list;
	}
	
	/**
	 * Rows of one vehicle for this user, unarchived, capped at 1000 and newest first. Unlike most
	 * list methods here, the assigned vehicle list is not applied.
	 */
	public List<HVI_Dashboard> getDateWiseDataVehicle(String vechile_id) {
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("user_name").eq(userEmail).and().field("archive").eq("0")
											.and().field("vehicle_serial").eq(vechile_id)
											.top(1000).orderBy("unix_time", QueryOrder.Descending);
			
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			
			list.addAll(result);
			
		} catch (Exception e) {
			Log.i("avd", "" + e.getMessage());
		}

		return list;
	}

	/**
	 * Today's rows for this user. inspection_date must start with the string from
	 * shared.getDate(), so stored dates must begin in that same format. No cap or ordering is
	 * applied.
	 */
	public List<HVI_Dashboard> getTodayInspectionData() {
		HVI_Dashboard model = null;
		String date = shared.getDate();
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("user_name")
					.eq(userEmail)
					.and()
					.field("archive")
					.eq("0")
					.and()
					.startsWith("inspection_date", date);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			String a = assign_vehicle[0];
			
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}
			
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}

		return list;
	}
	
	/**
	 * Unarchived rows of one vehicle, then the assigned-vehicle filter. When the serial is not
	 * among the assigned entries, the result is empty.
	 */
	public List<HVI_Dashboard> getInspectionListVehicle(String vechile_id) {
		HVI_Dashboard model = null;
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			
			Query query = QueryOperations.field("user_name").eq(userEmail)
										.and().field("vehicle_serial").eq(vechile_id)
										.and().field("archive").eq("0");
			
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			String a = assign_vehicle[0];
			
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}

		} catch (Exception e) {
			Log.i("ex", "" + e);
		}

		return list;
	}
	
	/**
	 * Counts this user's unarchived rows still flagged uploaded "0", after the assigned-vehicle
	 * filter. Any failure yields 0 without logging.
	 */
	public int getNotUploaded() {
		int count = 0;
		HVI_Dashboard model = null;

		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("uploaded").eq("0")
									.and().field("user_name").eq(userEmail)
									.and().field("archive").eq("0");

			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			
			String a = assign_vehicle[0];
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}
			
			count = list.size();
		} catch (Exception e) {

		}

		return count;
	}
	
	/**
	 * Same rows that getNotUploaded counts, but capped at 500 newest first before the vehicle
	 * filter, so this list can be shorter than that count.
	 */
	public List<HVI_Dashboard> getNotUploadedList() {
		HVI_Dashboard model = null;
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("uploaded").eq("0")
										.and().field("user_name").eq(userEmail)
										.and().field("archive").eq("0")
										.top(500).orderBy("unix_time", QueryOrder.Descending);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			String a = assign_vehicle[0];
			
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}
			
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}

		return list;
	}

	/**
	 * Full history of one vehicle for this user, with archived rows included, no assigned-vehicle
	 * filter, and no cap or ordering.
	 */
	public List<HVI_Dashboard> getHistoryVehicle(String vechile_id) {
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("vehicle_serial").eq(vechile_id)
										.and().field("user_name").eq(userEmail);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			list.addAll(result);

		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}

	/**
	 * All of this user's rows with the given report number, archived ones included.
	 */
	public List<HVI_Dashboard> getInspectionByNumber(String inspection_id) {
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("report_no").eq(inspection_id)
										.and().field("user_name").eq(userEmail);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			list.addAll(result);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}
	
	/**
	 * Looks up by row id only, without the user filter. Yields an empty list when no row matches.
	 */
	public List<HVI_Dashboard> getDashboardData(String id){
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		try {
			Query query = QueryOperations.field("id").eq(id);
			MobileServiceList<HVI_Dashboard> result = transactionalTable.read(query).get();
			list.addAll(result);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}
	
	/**
	 * Returns the local row with this id. When none exists, result.get(0) throws, the exception is
	 * logged, and the blank HVI_Dashboard made above is returned, so callers get a non-null object
	 * either way.
	 */
	public HVI_Dashboard getUpload(String id){
		HVI_Dashboard model = new HVI_Dashboard();
		try {
			Query query = QueryOperations.field("id").eq(id);
			MobileServiceList<HVI_Dashboard> result = transactionalTable.read(query).get();
			model = result.get(0);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return model;
	}

	/**
	 * Same fallback as getUpload: the first row with this report number for this user, or a blank
	 * HVI_Dashboard when none matches.
	 */
	public HVI_Dashboard getInspectionModelByNumber(String inspection_id) {
		HVI_Dashboard item = new HVI_Dashboard();
		try {
			Query query = QueryOperations.field("report_no").eq(inspection_id)
										.and().field("user_name").eq(userEmail);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			item = result.get(0);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return item;
	}

	/**
	 * Writes the change to the local store first. The push then runs in the background, so a
	 * failed push is only logged by transactionalSyncPush.
	 */
	public void update(HVI_Dashboard item) {
		try {
			transactionalTable.update(item).get();
			transactionalSyncPush();
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
	}

	/**
	 * Stamps the item before inserting. location_id comes from preferences or "Default-001",
	 * unix_time from shared.getTimeStamp() so the row sorts by its save time, and action_status is
	 * set to "0".
	 */
	public String saveDashboard(HVI_Dashboard item) {
		String item_id = null;
		String selected_location = shared.getValue("location_id", "Default-001");
		item.setLocation_id(""+selected_location);
		item.setUnix_time(shared.getTimeStamp());
		item.setAction_status("0");
		
		try {
    		// The id is read from the entity returned by the local insert. Any insert failure
    		// returns "0" instead, so "0" signals that nothing was saved.
    		HVI_Dashboard entity = transactionalTable.insert(item).get();
    		transactionalSyncPush();
    		item_id = entity.getmId();
    	} catch (Exception e) {
    		
    		item_id = "0";
    		
    	}
		return item_id;
	}
	
	/**
	 * Only the id is needed to delete, so a blank item carrying just that id is passed. The delete
	 * is queued locally and pushed in the background.
	 */
	public void delete(String id){
		HVI_Dashboard item = new HVI_Dashboard();
		item.setmId(id);
		
		try {
			transactionalTable.delete(item).get();
			transactionalSyncPush();
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
	}
	
	/**
	 * Counts every row of this user, archived ones included, after the assigned-vehicle filter. On
	 * failure the count stays 0.
	 */
	public int getReportCount(){
		int count = 0;
		HVI_Dashboard model = null;
		List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
		
		try {
			Query query = QueryOperations.field("user_name").eq(userEmail);
			MobileServiceList<HVI_Dashboard> result = transactionalTable
					.read(query).get();
			String a = assign_vehicle[0];
			if(!a.equals("1")){
				for (HVI_Dashboard item : result) {
					model = item;
					String vehicle_no = model.getVehicleSerial();
					if(Arrays.asList(assign_vehicle).contains(vehicle_no)){
						list.add(model);
					}
				}
			}
			else{
				list.addAll(result);
			}
			
			count = list.size();
			
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return count;
	}
	
	/**
	 * Handles each queued operation during push. A precondition failure, which marks a conflict,
	 * is not treated as an error here: the server's copy of the row is returned instead, so that
	 * copy wins. Any other kind of failure stops the push with MobileServiceSyncHandlerException.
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

				// Sends the operation to the server and takes the JSON it returns for the row.
				result = operation.accept(processor);

			} catch (MobileServicePreconditionFailedExceptionJson exception) {

				// If there is a conflict -- Precondigtionfailed.
				preConditionException = exception;

			}catch (Throwable exception) {
				// Any other failure is reduced to its cause when that cause is a precondition
				// failure. Otherwise the push fails with a sync handler exception.
				if (exception.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
					preConditionException = (MobileServicePreconditionFailedExceptionJson) exception
							.getCause();
				} else {
					throw new MobileServiceSyncHandlerException(exception);
				}
			}

			if (preConditionException != null) {
				// Uses the server row carried by the exception when present. Otherwise the row is
				// fetched by id below.
				result = preConditionException.getValue();
				if (result == null) {
					// The Mobile Service Table.lookUp method can retrieve the
					// server-side item.

					try {
						MobileServiceJsonTable table = mClient
								.getTable(operation.getTableName());
						Future<JsonObject> lookup = table.lookUp(operation
								.getItemId());
						// Blocks the push thread until the server item is read. A failed lookup
						// fails the push.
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
		 * Nothing is done after a push completes, so per-operation errors surface only through the
		 * exceptions thrown above.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult result) {

		}

	}

}
