/*
 * Keeps vehicle maintenance schedules in an on-device SQLite table that is synchronised with a
 * remote mobile-service table, and answers list queries from that local copy. The constructor
 * reads the user's email and assigned vehicles from shared values, gets the client and calls
 * initLocalStore, which sets up the local store only if the client's sync context is not yet
 * initialized; every read and write here depends on that setup. Insert, update and delete write to
 * the local table and then start a background push, while scheduleSync and scheduleSyncByID push
 * pending changes before pulling server rows. The list methods filter local rows by email, status
 * and assigned vehicles, and the upcoming-schedule methods work out each schedule's next due point
 * from its interval fields. Push conflicts are handled by the inner sync handler, which returns
 * the server's copy of the row instead of failing.
 */
package com.sylanex.hvi.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.hvi.scheduler.HVI_Schedule;
import com.sylanex.hvi.util.SharedValue;
import com.sylanex.hvi.vehicle.HVI_VehiclesInv;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScheduleDB {
    private MobileServiceClient mClient;
    /**
     * Sync table view of "HVI_Schedule": reads and writes go to the local store, and changes reach
     * the server only when the sync context pushes.
     */
    private MobileServiceSyncTable<HVI_Schedule> scheduleTable;
    private Context context;
    /**
     * Owner email used as the master_email filter in every query; it comes from shared values with
     * a null default.
     */
    private String userEmail;
    SharedValue shared;
    /**
     * Vehicle numbers the user may see, split on "^"; a first entry of "1" (also the default)
     * means no vehicle filtering. For example "V7^V9" becomes ["V7","V9"], and only schedules for
     * those two vehicles are kept.
     */
    String[] assign_vehicle;

    public ScheduleDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");


        AzureClient azure = new AzureClient(this.context);
        try {
            mClient = azure.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Depends on mClient having been set by the try block above.
        scheduleTable = mClient.getSyncTable("HVI_Schedule", HVI_Schedule.class);
        this.initLocalStore();
    }

    /**
     * Describes every column of the local table (all strings except unix_time, an integer used for
     * newest-first ordering) and, on first use, creates the SQLite store and starts the sync
     * context with the conflict handler. Any failure is only logged, so later reads may then fail
     * and return empty lists.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("schedule_id", ColumnDataType.String);
            tableDefinition.put("schedule_title", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("cycle_count", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("completion_mile", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("completion_by", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_meter_unit", ColumnDataType.String);
            tableDefinition.put("last_service_reading", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("task_list", ColumnDataType.String);
            tableDefinition.put("repeat_type", ColumnDataType.String);
            tableDefinition.put("interval_type", ColumnDataType.String);
            tableDefinition.put("interval_reading", ColumnDataType.String);
            tableDefinition.put("interval_duration", ColumnDataType.String);
            tableDefinition.put("duration_unit", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("due_soon_flag", ColumnDataType.String);
            tableDefinition.put("due_flag", ColumnDataType.String);
            tableDefinition.put("notify_reading", ColumnDataType.String);
            tableDefinition.put("notify_duration", ColumnDataType.String);
            tableDefinition.put("notify_duration_unit", ColumnDataType.String);
            tableDefinition.put("workorder_id", ColumnDataType.String);
            tableDefinition.put("workorder_number", ColumnDataType.String);
            tableDefinition.put("location_id",ColumnDataType.String);
            tableDefinition.put("unix_time",ColumnDataType.Integer);

            // The sync context belongs to the client, so a second ScheduleDB on the same client
            // returns here without redefining the table; the column map built above is then
            // unused.
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "HVI_Schedule", null, 2);
            localStore.defineTable("HVI_Schedule", tableDefinition);

            // get() blocks until the store is ready, so the constructor does not return before
            // local reads can work.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (Exception e) {
            Log.i("error",""+e);
        }


    }

    /**
     * Starts a one-task background thread that pushes queued local changes and then pulls this
     * user's active (status "1") schedules, newest first and at most 1000, into the local store.
     * The method returns at once; callers get no signal when the sync ends, and errors are only
     * logged.
     */
    public void scheduleSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_Schedule> pullQuery = mClient.getTable(HVI_Schedule.class)
                            .where()
                            .field("master_email")
                            .eq(userEmail)
                            .and()
                            .field("status").eq("1")
                            .top(1000)
                            .orderBy("unix_time", QueryOrder.Descending);
                    // Pushing first sends queued local inserts, updates and deletes before server
                    // rows are pulled into the local store.
                    mClient.getSyncContext().push().get();
                    scheduleTable.pull(pullQuery).get();
                } catch (Exception e) {
                    Log.i("errorSync",""+e);

                }

            }

        });
        // shutdown() accepts no further tasks but lets the queued sync run to the end, after which
        // the thread is released.
        executor.shutdown();
    }

    /**
     * Sends all queued local changes to the server on a background thread without pulling; insert,
     * update and delete call this after each local write.
     */
    public void scheduleSyncPush() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    mClient.getSyncContext().push().get();

                } catch (Exception e) {
                    Log.i("errorSync",""+e);

                }

            }

        });
        executor.shutdown();
    }

    /**
     * Same push-then-pull as scheduleSync, but pulls only the row whose id equals mid, so one
     * schedule can be refreshed without a full pull.
     */
    public void scheduleSyncByID(final String mid) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<HVI_Schedule> pullQuery = mClient.getTable(HVI_Schedule.class)
                            .where()
                            .field("id")
                            .eq(mid);
                    mClient.getSyncContext().push().get();
                    scheduleTable.pull(pullQuery).get();
                } catch (Exception e) {
                    Log.i("errorSync",""+e);

                }

            }

        });
        executor.shutdown();
    }

    /**
     * Reads this user's active schedules from the local store, newest unix_time first, keeping
     * only those for assigned vehicles unless the first assigned entry is "1". On any error the
     * list collected so far, usually empty, is returned.
     */
    public List<HVI_Schedule> getScheduleList() {
        List<HVI_Schedule> scheduleList = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("master_email")
                    .eq(userEmail)
                    .and()
                    .field("status").eq("1")
                    .orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();
            // The per-row check keeps the query order, so the result stays newest first.
            if(!assign_vehicle[0].equals("1")){
                for (HVI_Schedule m : preScheduleList) {
                    if (Arrays.asList(assign_vehicle).contains(m.getVehicle_number())) {
                        scheduleList.add(m);
                    }
                }
            }else{
                scheduleList.addAll(preScheduleList);
            }


        } catch (Exception e) {
            Log.i("name3",""+e);
        }
        return scheduleList;
    }
    //for  completed Schdule
    public List<HVI_Schedule> getScheduleListCompleted() {
        List<HVI_Schedule> scheduleList = new ArrayList<HVI_Schedule>();
        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("status").eq("2");
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();

            if(!assign_vehicle[0].equals("1")){
                for (HVI_Schedule m : preScheduleList) {
                    if (Arrays.asList(assign_vehicle).contains(m.getVehicle_number())) {
                        scheduleList.add(m);
                    }
                }
            }else{
                scheduleList.addAll(preScheduleList);
            }


        } catch (Exception e) {
            Log.i("name3",""+e);
        }
        return scheduleList;
    }

    /**
     * Active schedules with a time-based interval (interval_type "2" or "3") whose computed due
     * date equals today's date.
     */
    public List<HVI_Schedule> getUpcommingScheduleList12() {
        // Captured once, so every schedule is compared with the same "today".
        Calendar c = Calendar.getInstance();
        List<HVI_Schedule> preLoadScheduleList = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("master_email")
                    .eq(userEmail).and().field("status").eq("1")
                    .orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();
            if(!assign_vehicle[0].equals("1")){
                for (HVI_Schedule m : preScheduleList) {
                    if (Arrays.asList(assign_vehicle).contains(m.getVehicle_number())) {
                        preLoadScheduleList.add(m);
                    }
                }
            }else{
                preLoadScheduleList.addAll(preScheduleList);
            }
        } catch (Exception e) {
            Log.i("name3",""+e);
        }

        List<HVI_Schedule> dueList = new ArrayList<>();
        for (int i = 0; i < preLoadScheduleList.size(); i++) {
            String last_service_date = preLoadScheduleList.get(i).getLast_service_date();
            String interval_type = preLoadScheduleList.get(i).getInterval_type();
            String repeat_type = preLoadScheduleList.get(i).getRepeat_type();
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            // Only time-based schedules (2) and schedules tracked by both reading and time (3) are
            // checked; reading-only ones are never returned here.
            if (interval_type.equals("2") || interval_type.equals("3")) {
                Calendar nextDueDate = Calendar.getInstance();
                try {
                    Date nextDueTime = null;
                    // For repeating schedules the due date is the last service date plus the
                    // interval; otherwise the fixed on_date is the due date.
                    if (repeat_type.equals("1")) {
                        int interval_duration = Integer.parseInt(preLoadScheduleList.get(i).getInterval_duration());
                        String duration_unit = preLoadScheduleList.get(i).getDuration_unit();
                        nextDueDate.setTime(sdf.parse(last_service_date));
                        if (duration_unit.equals("1")) {
                            // Units are converted to whole days, with a month taken as 30 days and
                            // a year as 365. For example interval_duration 3 with duration_unit
                            // "2" moves the date 21 days on; an unknown unit adds nothing, so the
                            // due date stays the last service date.
                            nextDueDate.add(Calendar.DATE, (interval_duration * 1)); // number of days to add Day
                        } else if (duration_unit.equals("2")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 7));  // number of days to add Week
                        } else if (duration_unit.equals("3")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 30));  // number of days to add month
                        } else if (duration_unit.equals("4")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 365));  // number of days to add year
                        }
                        nextDueTime = nextDueDate.getTime();
                    } else {
                        nextDueTime = sdf.parse(preLoadScheduleList.get(i).getOn_date());
                    }
                    // Formatting and re-parsing drops the time of day, so today becomes local
                    // midnight, the same form the parsed due date has; a plain equals then matches
                    // only when both fall on the same calendar day.
                    Date currentTime_again = sdf.parse(sdf.format(c.getTime()));
                    if (nextDueTime.equals(currentTime_again)) {
                        dueList.add(preLoadScheduleList.get(i));
                    }
                } catch (Exception e) {
                }
            }
        }
        return dueList;
    }

    /**
     * Returns active schedules that are overdue or due soon by meter reading, by time, or by both.
     * A schedule is kept if either check marks it, and it is added once even when both do.
     */
    public List<HVI_Schedule> getUpcommingScheduleList() {
        Calendar c = Calendar.getInstance();
        List<HVI_Schedule> preLoadScheduleList = new ArrayList<>();
        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("status").eq("1")
                    .orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();
            if(!assign_vehicle[0].equals("1")){
                for (HVI_Schedule m : preScheduleList) {
                    if (Arrays.asList(assign_vehicle).contains(m.getVehicle_number())) {
                        preLoadScheduleList.add(m);
                    }
                }
            }else{
                preLoadScheduleList.addAll(preScheduleList);
            }
        } catch (Exception e) {
            Log.i("name3",""+e);
        }
        List<HVI_Schedule> dueList = new ArrayList<HVI_Schedule>();
        // Used to look up each vehicle's current odometer by vehicle number.
        VehicleDB db = new VehicleDB(context);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        for (int i = 0; i < preLoadScheduleList.size(); i++) {
            // These counters reset for every schedule; due_by_time marks overdue, finalResult
            // marks due soon.
            float due_by_reading = 0;
            float meterReading = 0;
            float finalResult = 0;
            int due_by_time = 0;
            String last_service_reading = preLoadScheduleList.get(i).getLast_service_reading();
            String last_service_date = preLoadScheduleList.get(i).getLast_service_date();
            String repeat_type = preLoadScheduleList.get(i).getRepeat_type();
            String interval_type = preLoadScheduleList.get(i).getInterval_type();
            // Reading-based check, for interval types 1 (reading only) and 3 (reading and time).
            if (interval_type.equals("1") || interval_type.equals("3")) {
                List<HVI_VehiclesInv> vList = db.getVehicleFromSerial(preLoadScheduleList.get(i).getVehicle_number());
                try {
                if (vList.size() > 0) {
                    // With no matching vehicle the meter reading stays 0, so the schedule is
                    // flagged only if its due reading is 0 or less.
                    meterReading = Float.parseFloat(vList.get(0).getOdometer());
                }
                due_by_reading = Float.parseFloat(preLoadScheduleList.get(i).getInterval_reading());
                // A repeating schedule falls due interval_reading past the last service reading;
                // otherwise interval_reading is the absolute due reading. Example: interval 5000
                // after a last service at 20000 gives 25000.
                if (repeat_type.equals("1")) {
                    due_by_reading = due_by_reading + Float.parseFloat(last_service_reading);
                }
                int notify_reading = Integer.parseInt(preLoadScheduleList.get(i).getNotify_reading());
                // Continuing the example with notify_reading 500: a meter of 25100 is overdue,
                // 24600 is due soon since 24500 <= 24600, and 24000 is neither.
                if (due_by_reading <= meterReading) {
                    due_by_time++;
                } else if ((due_by_reading - notify_reading) <= meterReading) {
                    finalResult++;
                }
                } catch (NumberFormatException e) {
                    // An unparsable odometer or reading field skips the whole schedule, including
                    // the time check below.
                    continue;
                }
            }

            // Time-based check, for interval types 2 and 3, using the same due-date rule as
            // getUpcommingScheduleList12.
            if (interval_type.equals("2") || interval_type.equals("3")) {
                Date date_system;
                Calendar nextDueDate = Calendar.getInstance();
                try {
                    date_system = sdf.parse(sdf.format(c.getTime()));
                    Date nextDueTime = null;
                    if (repeat_type.equals("1")) {
                        int interval_duration = Integer.parseInt(preLoadScheduleList.get(i).getInterval_duration());
                        String duration_unit = preLoadScheduleList.get(i).getDuration_unit();
                        nextDueDate.setTime(sdf.parse(last_service_date));
                        if (duration_unit.equals("1")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 1)); // number of days to add Day
                        } else if (duration_unit.equals("2")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 7));  // number of days to add Week
                        } else if (duration_unit.equals("3")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 30));  // number of days to add month
                        } else if (duration_unit.equals("4")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 365));  // number of days to add year
                        }
                        nextDueTime = nextDueDate.getTime();
                    } else {
                        nextDueTime = sdf.parse(preLoadScheduleList.get(i).getOn_date());
                    }
                    //difference between two dates
                    long diff = nextDueTime.getTime() - date_system.getTime();
                    // toDays truncates toward zero, so a due date later today, or one whose gap
                    // falls short of whole days, counts as 0 days away.
                    long diffinDays = TimeUnit.MILLISECONDS.toDays(diff);
                    int notify_before = Integer.parseInt(preLoadScheduleList.get(i).getNotify_duration());
                    String unit = preLoadScheduleList.get(i).getNotify_duration_unit();
                    // Converts the warning lead to days: "2" means weeks, "3" means 30-day months,
                    // any other unit is taken as days.
                    if (unit.equals("2")) {
                        notify_before = notify_before * 7;
                    } else if (unit.equals("3")) {
                        notify_before = notify_before * 30;
                    }
                    // Zero or negative days means due today or past due. Otherwise, with
                    // notify_duration 2 in weeks (14 days), a due date 10 days away gives 10 - 14
                    // <= 0 and counts as due soon, while 20 days away does not.
                    if (diffinDays <= 0) {
                        due_by_time++;
                    } else if (diffinDays - notify_before <= 0) {
                        finalResult++;
                    }
                } catch (Exception e) {
                }
            }
            // Both branches add the same schedule; the split only separates overdue from due soon,
            // which ends up in the same list.
            if (due_by_time > 0) {
                dueList.add(preLoadScheduleList.get(i));
            } else if (finalResult > 0) {
                dueList.add(preLoadScheduleList.get(i));
            }
        }
        return dueList;
    }

    /**
     * Like getUpcommingScheduleList12 but for one vehicle: the query filters by vehicle_number, so
     * assigned-vehicle filtering is not applied, and only time-based schedules whose due date is
     * exactly today are returned.
     */
    public List<HVI_Schedule> getUpcommingScheduleListVehicle(String vin) {
        Calendar c = Calendar.getInstance();
        List<HVI_Schedule> preLoadScheduleList = new ArrayList<>();

        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("vehicle_number").eq(vin).and().field("status").eq("1")
                    .orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();
            preLoadScheduleList.addAll(preScheduleList);

        } catch (Exception e) {
            Log.i("name3",""+e);
        }


        List<HVI_Schedule> dueList = new ArrayList<HVI_Schedule>();

        for (int i = 0; i < preLoadScheduleList.size(); i++) {

            String last_service_date = preLoadScheduleList.get(i).getLast_service_date();
            String interval_type = preLoadScheduleList.get(i).getInterval_type();
            String repeat_type = preLoadScheduleList.get(i).getRepeat_type();


            if (interval_type.equals("2") || interval_type.equals("3")) {
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Calendar nextDueDate = Calendar.getInstance();
                try {
                    Date nextDueTime = null;
                    if (repeat_type.equals("1")) {
                        int interval_duration = Integer.parseInt(preLoadScheduleList.get(i).getInterval_duration());
                        String duration_unit = preLoadScheduleList.get(i).getDuration_unit();
                        nextDueDate.setTime(sdf.parse(last_service_date));
                        if (duration_unit.equals("1")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 1)); // number of days to add Day
                        } else if (duration_unit.equals("2")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 7));  // number of days to add Week
                        } else if (duration_unit.equals("3")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 30));  // number of days to add month
                        } else if (duration_unit.equals("4")) {
                            nextDueDate.add(Calendar.DATE, (interval_duration * 365));  // number of days to add year
                        }
                        nextDueTime = nextDueDate.getTime();
                    } else {
                        nextDueTime = sdf.parse(preLoadScheduleList.get(i).getOn_date());
                    }
                    // Today at midnight, matching the midnight due date built above, so equality
                    // means the same calendar day.
                    Date currentTime_again = sdf.parse(sdf.format(c.getTime()));
                    if (nextDueTime.equals(currentTime_again)) {
                        dueList.add(preLoadScheduleList.get(i));
                    }

                } catch (Exception e) {
                }
            }

        }

        return dueList;
    }

    /**
     * Looks up one schedule in the local store by id. When none is found or the read fails, a new
     * empty HVI_Schedule is returned, never null, so callers must test its fields rather than test
     * for null.
     */
    public HVI_Schedule getScheduleModelByID(String id){
        HVI_Schedule schedule = new HVI_Schedule();
        try {
            Query tableQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_Schedule> preScheduleList = scheduleTable.read(tableQuery).get();
            if(preScheduleList.size()>0){
                schedule = preScheduleList.get(0);
            }

        } catch (Exception e) {
            Log.i("name3",""+e);
        }
        return schedule;
    }

    /**
     * Only the id is set on the stub, since the sync table finds the row to delete by id. The
     * local delete is awaited, then a background push sends it; if the local delete throws, no
     * push is started.
     */
    public void delete(final String mId){
        HVI_Schedule schedule = new HVI_Schedule();
        schedule.setmId(mId);
        try {
            scheduleTable.delete(schedule).get();
            scheduleSyncPush();
        } catch (Exception e) {
            Log.i("error_delete",""+e);
        }
    }

    /**
     * Writes the changed schedule to the local store, waiting for it, and then pushes in the
     * background; the server copy is updated only once that push succeeds.
     */
    public void update(HVI_Schedule upc) {
        try {
            scheduleTable.update(upc).get();
            scheduleSyncPush();
        } catch (Exception e) {
            Log.i("scheduleavd2",""+e);
        }
    }

    /**
     * Stamps the new schedule with the stored location id and the current timestamp, which
     * getScheduleList and the other ordered reads sort on, inserts it locally and starts a push.
     * Returns the id from the inserted row, or an empty string if the insert failed.
     */
    public String insert(HVI_Schedule models) {
        String mId = "";
        String locatonId = shared.getValue("location_id", "Default-001");

        // Covers getValue returning null despite its default, so location_id is always set before
        // insert.
        if (locatonId != null) {
            models.setLocation_id("" + locatonId);
        }else{
            models.setLocation_id("Default-001");
        }
        models.setUnix_time(shared.getTimeStamp());
            try {
                HVI_Schedule entity = scheduleTable.insert(models).get();
                // The id comes from the local insert, so it is known before the background push
                // reaches the server.
                mId = entity.getmId();
                scheduleSyncPush();
            } catch (Exception e) {
                Log.i("error_insert",""+e);
            }
        return mId;

    }



    /**
     * Sync handler given to the sync context in initLocalStore; it runs each queued operation
     * against the server during a push and settles version conflicts in favour of the server's
     * row.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailure = null;
            try {
                // Sends this one queued insert, update or delete to the server.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson c) {
                // A precondition failure means the server row changed since the local copy was
                // read.
                preconditionFailure = c;
            } catch (Throwable exc) {
                // Wrapped precondition failures are unwrapped to their cause; any other failure
                // fails the operation.
                if (exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson) {
                    preconditionFailure = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                } else {
                    throw new MobileServiceSyncHandlerException(exc);
                }
            }
            if (preconditionFailure != null) {

                // Uses the server's row sent with the failure; when it carries none, the row is
                // fetched from the server by table name and item id. Returning that row as the
                // result means the conflict does not fail this operation.
                result = preconditionFailure.getValue();
                if (result == null) {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        // If the server copy cannot be fetched, the operation fails like any other
                        // error.
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }

            }
            return result;
        }

        /**
         * No work is done after a push; results and errors go unused here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)
        {
        }
    }
}
