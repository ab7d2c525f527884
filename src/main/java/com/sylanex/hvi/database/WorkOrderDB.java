/*
 * Keeps a local SQLite copy of the user's work orders in step with a remote table, and answers
 * list, count and lookup calls from that local copy. The constructor reads the user's email and
 * assigned vehicle list from stored settings, gets a client, binds the sync table and sets up the
 * local store before any read runs. The sync methods run push and pull on a throwaway background
 * thread and report nothing back. The read methods block on the local table, scope rows to the
 * user's email and mostly to the assigned vehicles, and return an empty list, blank object or zero
 * when anything fails. Writes land in the local table first and then start a background push, and
 * conflicts raised during a push are settled by the inner handler in favour of the server's copy.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.workorder.HVI_Workorder;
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
import java.util.concurrent.Future;

public class WorkOrderDB {
	/**
	 * Settings source, used through getValue(key, default), getUserID and getTimeStamp.
	 */
	SharedValue shared;
	private MobileServiceSyncTable<HVI_Workorder> workorderTable;
	private MobileServiceClient mClient;
	private Context context;
	/**
	 * Nearly every query and pull is scoped to master_email equal to this value. It is read once
	 * in the constructor, so a later change to the stored email is not seen by an existing
	 * instance.
	 */
	private String userEmail;
	/**
	 * Vehicle numbers the read methods keep. When the first entry is "1", which is also the
	 * default when nothing is stored, vehicle filtering is skipped.
	 */
	String[] assign_vehicle;
	String admin;

	public WorkOrderDB(Context context) {
		this.context = context;
		this.shared = new SharedValue(context);
		userEmail = shared.getValue("userEmail", null);
		// The regex "\\^" escapes the caret so it splits on a literal '^' rather than acting as an
		// anchor. For example, "V10^V22" becomes ["V10","V22"], while the default "1" becomes
		// ["1"], which turns filtering off.
		assign_vehicle = shared.getValue("assign_vehicle","1").split("\\^");
		admin = shared.getValue("admin","null");
		AzureClient azureClient = new AzureClient(this.context);
		try {
			mClient = azureClient.getAzureClient();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The same name "HVI_Workorder" is defined as a table in the local store below, so reads
		// and writes through this sync table go to that SQLite table.
		workorderTable = mClient.getSyncTable("HVI_Workorder",
				HVI_Workorder.class);

		// Must run after mClient is assigned, because it works through the client's sync context.
		initLocalStore();
	}

	/**
	 * Describes the local table, then initializes the client's sync context with a SQLite store
	 * and the conflict handler, unless the context is already initialized. Any exception,
	 * including one from the blocking initialize, is only logged, so later reads fail inside their
	 * own catch blocks.
	 */
	private void initLocalStore() {
		try {

			// Keys are the local column names. Every column is text except unix_time, which is an
			// integer so that orderBy("unix_time") sorts by numeric value rather than as text,
			// which would put "9" after "10".
			Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
			tableDefinition.put("id", ColumnDataType.String);
			tableDefinition.put("master_email", ColumnDataType.String);
			tableDefinition.put("wo_number", ColumnDataType.String);
			tableDefinition.put("wo_title", ColumnDataType.String);			
			tableDefinition.put("link_inspection", ColumnDataType.String);
			tableDefinition.put("link_inspection_date", ColumnDataType.String);
			tableDefinition.put("link_workorder", ColumnDataType.String);
			tableDefinition.put("link_schedule", ColumnDataType.String);			
			tableDefinition.put("wo_status", ColumnDataType.String);
			tableDefinition.put("wo_priority", ColumnDataType.String);
			tableDefinition.put("wo_type", ColumnDataType.String);
			tableDefinition.put("wo_memo", ColumnDataType.String);			
			tableDefinition.put("approval_request", ColumnDataType.String);
			tableDefinition.put("approved", ColumnDataType.String);
			tableDefinition.put("assigned_id", ColumnDataType.String);
			tableDefinition.put("assigned_name", ColumnDataType.String);
			tableDefinition.put("vehicle_number", ColumnDataType.String);
			tableDefinition.put("vehicle_name", ColumnDataType.String);
			tableDefinition.put("vehicle_model", ColumnDataType.String);
			tableDefinition.put("meter_reading", ColumnDataType.String);
		
			
			
			tableDefinition.put("completion_date", ColumnDataType.String);
			tableDefinition.put("due_date", ColumnDataType.String);
			tableDefinition.put("start_date", ColumnDataType.String);
			tableDefinition.put("estimated_cost", ColumnDataType.String);
			tableDefinition.put("estimated_time", ColumnDataType.String);
			tableDefinition.put("total_time", ColumnDataType.String);
			tableDefinition.put("created_date", ColumnDataType.String);
			tableDefinition.put("created_by", ColumnDataType.String);
			tableDefinition.put("updated_date", ColumnDataType.String);		
			tableDefinition.put("updated_by", ColumnDataType.String);
			tableDefinition.put("total_parts_cost", ColumnDataType.String);
			tableDefinition.put("total_labor_cost", ColumnDataType.String);
			tableDefinition.put("additional_cost", ColumnDataType.String);
			tableDefinition.put("tax", ColumnDataType.String);
			tableDefinition.put("tax_value", ColumnDataType.String);
			tableDefinition.put("total_wo_cost", ColumnDataType.String);
			
			
			tableDefinition.put("android_path", ColumnDataType.String);
			tableDefinition.put("pdf_name", ColumnDataType.String);
			tableDefinition.put("pdf_url", ColumnDataType.String);
			tableDefinition.put("uploaded", ColumnDataType.String);			
			tableDefinition.put("source", ColumnDataType.String);
			tableDefinition.put("archive", ColumnDataType.String);
			tableDefinition.put("app_version", ColumnDataType.String);
			tableDefinition.put("custom1", ColumnDataType.String);
			tableDefinition.put("custom2", ColumnDataType.String);
			tableDefinition.put("custom3", ColumnDataType.String);
			tableDefinition.put("custom4", ColumnDataType.String);
			tableDefinition.put("custom5", ColumnDataType.String);
			tableDefinition.put("approved_by", ColumnDataType.String);
			tableDefinition.put("approved_date", ColumnDataType.String);
			tableDefinition.put("approved_remark", ColumnDataType.String);
			tableDefinition.put("location_id", ColumnDataType.String);	
			tableDefinition.put("unix_time", ColumnDataType.Integer);	

			MobileServiceSyncContext syncContext = mClient.getSyncContext();

			// The sync context belongs to the client, so once it has been initialized, a later
			// instance returns here without defining the table or store again.
			if (syncContext.isInitialized()) {
				return;
			}
			// Opens the SQLite database named "HVI_Workorder" at schema version 3, with no cursor
			// factory.
			SQLiteLocalStore localStore = new SQLiteLocalStore(
					mClient.getContext(), "HVI_Workorder", null, 3);
			localStore.defineTable("HVI_Workorder", tableDefinition);
			MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
			// get() blocks until initialization finishes, so the constructor returns only after
			// the store is usable or the failure has been logged.
			syncContext.initialize(localStore, handler).get();
		} catch (final Exception e) {
			Log.i("HVI_Workorder", "" + e);
		}
	}

	/**
	 * Sends all pending local changes, then pulls up to 1000 of the user's unarchived rows whose
	 * wo_status is not "4", newest unix_time first. The method returns at once, and callers get no
	 * signal when the work finishes or fails.
	 */
	public void workorderSync() {
		// A new single-thread executor is made per call. The shutdown below lets the queued task
		// run to the end and then lets the thread exit.
		ExecutorService workorderSync = Executors.newSingleThreadExecutor();
		workorderSync.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The query is built against the remote table, so its filters decide which
					// server rows the pull copies into the local store.
					ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class)
							.where().field("master_email").eq(userEmail).and()
							.field("wo_status").ne("4").and().field("archive")
							.eq("0").top(1000).orderBy("unix_time",QueryOrder.Descending);
					// Each get() blocks this background thread, so the pull starts only after the
					// push completes. If the push throws, the pull is skipped and only the message
					// is logged.
					mClient.getSyncContext().push().get();
					workorderTable.pull(query).get();
				} catch (Exception e) {
					Log.i("errorWoSync", "" + e.getMessage());
				}
			}
		});
		// shutdown() stops new tasks but does not cancel the one already queued.
		workorderSync.shutdown();
	}

	/**
	 * Push-only variant, started after every save, update and delete so local changes reach the
	 * server without waiting for a full sync.
	 */
	public void workorderSyncPush() {
		ExecutorService workorderSync = Executors.newSingleThreadExecutor();
		workorderSync.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mClient.getSyncContext().push().get();
				} catch (Exception e) {
					Log.i("errorWoSync", "" + e.getMessage());
				}
			}
		});
		workorderSync.shutdown();
	}

	/**
	 * Pulls only the user's row with this id, then pushes all pending changes. Here the pull runs
	 * first, so an exception during the pull also skips the push.
	 */
	public void workorderSyncByID(final String wo_id) {
		ExecutorService workorderSync = Executors.newSingleThreadExecutor();
		workorderSync.execute(new Runnable() {
			@Override
			public void run() {
				try {

					ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class)
							.where().field("master_email").eq(userEmail).and()
							.field("id").eq(wo_id)
							.top(1000).orderBy("unix_time",QueryOrder.Descending);
					
					workorderTable.pull(query).get();
					mClient.getSyncContext().push().get();

				} catch (Exception e) {
					Log.i("errorWoSync", "" + e.getMessage());
				}
			}
		});
		workorderSync.shutdown();

	}
	
	/**
	 * Same as the by-id sync but matches on wo_number, so several rows sharing a number can be
	 * pulled, up to 1000.
	 */
	public void workorderSyncByWO_Number(final String wo_number) {
		ExecutorService workorderSync = Executors.newSingleThreadExecutor();
		workorderSync.execute(new Runnable() {
			@Override
			public void run() {
				try {

					ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class)
							.where().field("master_email").eq(userEmail).and()
							.field("wo_number").eq(wo_number)
							.top(1000).orderBy("unix_time",QueryOrder.Descending);
					
					workorderTable.pull(query).get();
					mClient.getSyncContext().push().get();

				} catch (Exception e) {
					Log.i("errorWoSync", "" + e.getMessage());
				}
			}
		});
		workorderSync.shutdown();

	}
	

	/**
	 * Open list: the user's approved, unarchived rows whose wo_status is neither "4" nor "7",
	 * capped at the 500 newest and then narrowed to the assigned vehicles.
	 */
	public List<HVI_Workorder> getOpenWorkorderList() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("wo_status").ne("4").and()
					.field("wo_status").ne("7").top(500).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			// With assign_vehicle ["V10","V22"], a row whose vehicle_number is "V10" is kept and
			// one with "V30" is dropped. A row with a null vehicle_number is never kept.
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	/**
	 * Uses the same query as the open list but skips the vehicle filter. Instead it keeps rows
	 * whose '^'-separated assigned_id contains the current user id. The 500 cap applies before
	 * this filter, so fewer rows may come back even when more exist.
	 */
	public List<HVI_Workorder> getAssignedWorkorderList() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("wo_status").ne("4").and()
					.field("wo_status").ne("7").top(500).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			for(HVI_Workorder db : q){
				String assigned_id = db.getAssigned_id();
				List<String> aList;
				// Rows with no assigned_id are skipped. For example, "12^15" with user id "15" is
				// kept, and with user id "1" it is dropped, because matching is on whole entries.
				if (assigned_id != null) {
					String[] rec = assigned_id.split("\\^");
					aList = Arrays.asList(rec);
					if (aList.contains(shared.getUserID())) {
						list.add(db);
					}
				}
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	/**
	 * Completed list: the same scoping as the open list, but only rows whose wo_status equals "4".
	 */
	public List<HVI_Workorder> getCompletedWorkorderList() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("wo_status").eq("4").top(500).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	
	/**
	 * Every approved, unarchived row of the user with no top() cap, newest first, then filtered by
	 * assigned vehicle.
	 */
	public List<HVI_Workorder> getWorkorderListCalender() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	/**
	 * Approved rows for one vehicle, then passed through the assigned-vehicle filter. If filtering
	 * is on and the vehicle is not in the list, the result is empty.
	 */
	public List<HVI_Workorder> getWorkorderListVehicle(String vehicle) {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("vehicle_number").eq(vehicle).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	/**
	 * The user's unarchived rows whose uploaded flag is "0", at most 500, newest first, filtered
	 * by assigned vehicle.
	 */
	public List<HVI_Workorder> getNotUploadedList() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("uploaded").eq("0").and()
					.field("master_email").eq(userEmail).and()
					.field("archive").eq("0").top(500).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();

			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}

	
	/**
	 * Counts rows whose uploaded flag is "0" for this user, with no archive filter and no cap,
	 * after vehicle filtering. Any failure yields 0.
	 */
	public int getNotUploaded() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		int total=0;
		try {
			Query query = QueryOperations.field("uploaded").eq("0").and()
					.field("master_email").eq(userEmail);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
			total = list.size();
		} catch (Exception e) {
			total = 0;
		}
		return total;
	}

	

	/**
	 * Rows with an approval request that are not yet approved (approval_request "1", approved
	 * "0"), at most 500. getPendingApprovalWo applies the same filter with a cap of 1000.
	 */
	public List<HVI_Workorder> getRequestWo() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and()
					.field("approval_request").eq("1").and()
					.field("approved").eq("0").top(500).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}

	/**
	 * Looks up by id alone, without the email or vehicle scoping. The result is empty when nothing
	 * matches or the read fails.
	 */
	public List<HVI_Workorder> getWorkorderListByID(String mId) {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {			
			Query query = QueryOperations.field("id").eq(mId);			
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			list.addAll(q);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}
	
	/**
	 * Scoped to the user's email but not to vehicles. Since wo_number is matched, not id, more
	 * than one row may come back.
	 */
	public List<HVI_Workorder> getWorkorderListByNumber(String wo_number) {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {			
			Query query = QueryOperations.field("master_email").eq(userEmail).and()
					.field("wo_number").eq(wo_number);			
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			list.addAll(q);			
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}

	/**
	 * Returns the last matching row, or a freshly built empty HVI_Workorder when none matches or
	 * the read fails. Callers never get null, so a missing row shows up as a blank object.
	 */
	public HVI_Workorder getWoModelByID(String name) {
		HVI_Workorder woModel = new HVI_Workorder();
		try {
			Query query = QueryOperations.field("id").eq(name);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			for (HVI_Workorder db : q) {
				woModel = db;
			}

		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return woModel;
	}

	/**
	 * On an empty result, q.get(0) throws. The exception is caught, and the blank object made
	 * above is returned.
	 */
	public HVI_Workorder getUpload(String id) {
		HVI_Workorder conditionModel = new HVI_Workorder();
		try {
			Query query = QueryOperations.field("id").eq(id);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			conditionModel = q.get(0);
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return conditionModel;
	}

	/**
	 * Rows with the given wo_status for this user. Archive is filtered with ne("1") rather than
	 * eq("0"), so rows whose archive holds any value other than "1" are included. Vehicle
	 * filtering is then applied.
	 */
	public List<HVI_Workorder> getMaintenanceFilter(String status) {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("wo_status").eq(status)
					.and().field("archive").ne("1").and()
					.field("master_email").eq(userEmail);

			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("name3", "" + e);
		}
		return list;
	}

	/**
	 * The query requests no total count, so the count is the number of rows read; the list
	 * declared here is never filled.
	 */
	public int getMaintenanceCount() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		int total = 0;
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").ne("1");
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			total = q.size();
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return total;
	}

	/**
	 * All of the user's unarchived rows that carry an approval request, whatever their approved
	 * value, up to 1000, filtered by assigned vehicle.
	 */
	public List<HVI_Workorder> getAllRequest() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and()
					.field("approval_request").eq("1").top(1000).orderBy("unix_time",QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	

	/**
	 * Approved, unarchived rows of any status, up to 1000, filtered by assigned vehicle.
	 */
	public List<HVI_Workorder> getApprovedWorkOrderData() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").top(1000).orderBy("unix_time", QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	/**
	 * Approved rows for one vehicle, up to 1000. Unlike getWorkorderListVehicle, no
	 * assigned-vehicle filter is applied.
	 */
	public List<HVI_Workorder> getAllWorkOrderDataVehicle(String vehicle) {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("vehicle_number").eq(vehicle).top(1000).orderBy("unix_time", QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			list.addAll(q);
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}
	
	/**
	 * Approved, unarchived rows with wo_status "3", with no cap or ordering, filtered by assigned
	 * vehicle.
	 */
	public List<HVI_Workorder> getHoldWorkOrderData() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and().field("approved")
					.eq("1").and().field("wo_status").eq("3");
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}

	public List<HVI_Workorder> getPendingApprovalWo() {
		List<HVI_Workorder> list = new ArrayList<HVI_Workorder>();
		try {
			Query query = QueryOperations.field("master_email").eq(userEmail)
					.and().field("archive").eq("0").and()
					.field("approval_request").eq("1").and()
					.field("approved").eq("0").top(1000).orderBy("unix_time", QueryOrder.Descending);
			MobileServiceList<HVI_Workorder> q = workorderTable.read(query).get();
			if(!assign_vehicle[0].equals("1")){
				for(HVI_Workorder db : q){
					if(Arrays.asList(assign_vehicle).contains(db.getVehicle_number())){
						list.add(db);
					}
				}
			}else{
				list.addAll(q);
			}
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
		return list;
	}

	/**
	 * Stamps location_id and unix_time, inserts into the local table and starts a background push.
	 * It returns the id of the stored row, or "0" when the insert fails, in which case no push is
	 * started.
	 */
	public String save(HVI_Workorder vModel) {
		// Falls back to "Default-001" both when no setting exists and when the stored value reads
		// as null.
		String id = shared.getValue("location_id", "Default-001");
		if(id!=null){
			vModel.setLocation_id(""+id);
		}else{
			vModel.setLocation_id("Default-001");
		}
		// The fresh timestamp puts a new row first in every query ordered by unix_time descending.
		vModel.setUnix_time(shared.getTimeStamp());	
		try {
			// The insert blocks until the row is in the local store. The push started next runs in
			// the background, so the returned id exists locally before the server has it.
			HVI_Workorder result = workorderTable.insert(vModel).get();
			workorderSyncPush();
			return result.getmId();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Writes the row locally, then starts a background push. If the local update throws, the error
	 * is only logged and no push runs.
	 */
	public void update(HVI_Workorder vModel) {
		try {
			workorderTable.update(vModel).get();
			workorderSyncPush();
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
	}

	/**
	 * Only the id is set on the object passed to delete, because the id is what identifies the row
	 * to remove.
	 */
	public void delete(String id) {
		HVI_Workorder vModel = new HVI_Workorder();
		vModel.setmId(id);
		try {
			workorderTable.delete(vModel).get();
			workorderSyncPush();
		} catch (Exception e) {
			Log.i("ex", "" + e);
		}
	}

	/**
	 * Runs each queued operation against the server during a push. On a precondition failure it
	 * returns the server's version of the record instead of failing the push. The returned JSON is
	 * then what the sync library keeps for that item.
	 */
	private class ConflictResolvingSyncHandler implements
			MobileServiceSyncHandler {

		@Override
		public JsonObject executeTableOperation(
				RemoteTableOperationProcessor processor, TableOperation operation)
				throws MobileServiceSyncHandlerException {
			MobileServicePreconditionFailedExceptionJson exception = null;
			JsonObject result = null;

			try {
				// Sends the insert, update or delete to the remote table and returns the server's
				// response.
				result = operation.accept(processor);
			} catch (MobileServicePreconditionFailedExceptionJson postconditionFailure) {
				exception = postconditionFailure;
			} catch (Throwable throwable) {
				// A wrapped precondition failure is handled as a conflict; any other failure is
				// rethrown as a sync handler exception.
				if (throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
					exception = (MobileServicePreconditionFailedExceptionJson) throwable
							.getCause();
				} else {
					throw new MobileServiceSyncHandlerException(throwable);
				}
			}

			// A conflict was caught. The server copy carried in the exception is used when
			// present.
			if (exception != null) {
				// on a conflict, use the server's copy; fetch it if the exception carries none
				result = exception.getValue();
				if (result == null) {
					// Otherwise the current server row is fetched by table name and item id,
					// blocking until it arrives. A failed fetch is rethrown, which fails this
					// operation.
					Future<JsonObject> serverRecordFuture = mClient
							.getTable(operation.getTableName())
							.lookUp(operation.getItemId());
					try {
						result = serverRecordFuture.get();
					} catch (Exception inner) {
						throw new MobileServiceSyncHandlerException(inner);
					}
				}
			}
			return result;
		}

		/**
		 * Push results are not examined, so failures reported there go unnoticed by this class.
		 */
		@Override
		public void onPushComplete(MobileServicePushCompletionResult result) {

		}

	}
}
