/*
 * Describes one schedule as a flat record. It holds a title, note and cycle count; the vehicle
 * with its meter unit; the last service reading and date; a task list in one String; repeat and
 * interval settings; due-soon and due flags; notify thresholds; a linked work order; completion
 * details; and a location id. Every value is text except unix_time, which is an Integer. A
 * non-integer value for that one key makes Gson fail the whole read, while every other column
 * accepts whatever scalar it finds. Nothing here derives due state from readings or dates, so any
 * such calculation lives with the caller.
 */
package com.sylanex.hvi.scheduler;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Schedule table, read and written by ScheduleDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_Schedule {

    /**
     * Gson binds by the key "id", so the annotation value must match the column whatever the Java
     * name is. Two fields sharing a key make Gson throw when it builds this class's adapter.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("schedule_id")
    private String schedule_id;

    @SerializedName("schedule_title")
    private String schedule_title;

    @SerializedName("note")
    private String note;

    /**
     * The count is text; incrementing it means parsing, adding and setting the new text back, e.g.
     * "3" becomes "4".
     */
    @SerializedName("cycle_count")
    private String cycle_count;

    @SerializedName("status")
    private String status;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    /**
     * Completion values are separate Strings. Filling one does not set the others or change
     * status.
     */
    @SerializedName("completion_mile")
    private String completion_mile;

    @SerializedName("completion_date")
    private String completion_date;

    @SerializedName("completion_by")
    private String completion_by;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Nothing here ties this unit to last_service_reading, interval_reading or notify_reading, so
     * a caller that shows or converts those reads it separately.
     */
    @SerializedName("vehicle_meter_unit")
    private String vehicle_meter_unit;

    /**
     * Readings are text, so arithmetic on them must parse first. "12000" + "5000" as Strings gives
     * "120005000", while Integer.parseInt on each gives 12000 + 5000 = 17000.
     */
    @SerializedName("last_service_reading")
    private String last_service_reading;

    @SerializedName("last_service_date")
    private String last_service_date;

    /**
     * The whole task list is one String. Any structure inside it is for the caller to split and
     * rebuild, and this class does not check it.
     */
    @SerializedName("task_list")
    private String task_list;

    @SerializedName("repeat_type")
    private String repeat_type;

    @SerializedName("interval_type")
    private String interval_type;

    /**
     * Each interval value and its unit are independent Strings. A change to one leaves the others
     * as they were.
     */
    @SerializedName("interval_reading")
    private String interval_reading;

    @SerializedName("interval_duration")
    private String interval_duration;

    @SerializedName("duration_unit")
    private String duration_unit;

    @SerializedName("on_date")
    private String on_date;

    /**
     * Both flags are text set from outside. Nothing here computes them from readings or dates, so
     * they stay at whatever value was last read or set.
     */
    @SerializedName("due_soon_flag")
    private String due_soon_flag;

    @SerializedName("due_flag")
    private String due_flag;

    @SerializedName("notify_reading")
    private String notify_reading;

    /**
     * The notify duration and its unit are stored apart, like the interval pair, and must be
     * updated together.
     */
    @SerializedName("notify_duration")
    private String notify_duration;

    @SerializedName("notify_duration_unit")
    private String notify_duration_unit;

    /**
     * The work order id and number are kept separately. Setting one does not fill the other.
     */
    @SerializedName("workorder_id")
    private String workorder_id;

    @SerializedName("workorder_number")
    private String workorder_number;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Boxed Integer, so it is null when the key is absent. Gson's Integer adapter throws
     * JsonSyntaxException for a value like 1.5 or one above 2147483647, and that aborts parsing of
     * the whole row.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson builds instances with this constructor and then fills the fields. Keys missing from the
     * JSON leave their fields null, including unix_time.
     */
    public HVI_Schedule() {
    }

    /**
     * Returns null when the row had no "id" key.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getSchedule_title() {
        return schedule_title;
    }

    public void setSchedule_title(String schedule_title) {
        this.schedule_title = schedule_title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCycle_count() {
        return cycle_count;
    }

    public void setCycle_count(String cycle_count) {
        this.cycle_count = cycle_count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCompletion_mile() {
        return completion_mile;
    }

    public void setCompletion_mile(String completion_mile) {
        this.completion_mile = completion_mile;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getCompletion_by() {
        return completion_by;
    }

    public void setCompletion_by(String completion_by) {
        this.completion_by = completion_by;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_meter_unit() {
        return vehicle_meter_unit;
    }

    public void setVehicle_meter_unit(String vehicle_meter_unit) {
        this.vehicle_meter_unit = vehicle_meter_unit;
    }

    public String getLast_service_reading() {
        return last_service_reading;
    }

    public void setLast_service_reading(String last_service_reading) {
        this.last_service_reading = last_service_reading;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }

    public String getTask_list() {
        return task_list;
    }

    public void setTask_list(String task_list) {
        this.task_list = task_list;
    }

    public String getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(String repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public void setInterval_type(String interval_type) {
        this.interval_type = interval_type;
    }

    /**
     * Returns raw text; a caller must parse it and handle null or "" before adding it to a
     * reading.
     */
    public String getInterval_reading() {
        return interval_reading;
    }

    public void setInterval_reading(String interval_reading) {
        this.interval_reading = interval_reading;
    }

    public String getInterval_duration() {
        return interval_duration;
    }

    public void setInterval_duration(String interval_duration) {
        this.interval_duration = interval_duration;
    }

    public String getDuration_unit() {
        return duration_unit;
    }

    public void setDuration_unit(String duration_unit) {
        this.duration_unit = duration_unit;
    }

    public String getOn_date() {
        return on_date;
    }

    public void setOn_date(String on_date) {
        this.on_date = on_date;
    }

    public String getDue_soon_flag() {
        return due_soon_flag;
    }

    public void setDue_soon_flag(String due_soon_flag) {
        this.due_soon_flag = due_soon_flag;
    }

    public String getDue_flag() {
        return due_flag;
    }

    public void setDue_flag(String due_flag) {
        this.due_flag = due_flag;
    }

    public String getNotify_reading() {
        return notify_reading;
    }

    public void setNotify_reading(String notify_reading) {
        this.notify_reading = notify_reading;
    }

    public String getNotify_duration() {
        return notify_duration;
    }

    public void setNotify_duration(String notify_duration) {
        this.notify_duration = notify_duration;
    }

    public String getNotify_duration_unit() {
        return notify_duration_unit;
    }

    public void setNotify_duration_unit(String notify_duration_unit) {
        this.notify_duration_unit = notify_duration_unit;
    }

    public String getWorkorder_id() {
        return workorder_id;
    }

    public void setWorkorder_id(String workorder_id) {
        this.workorder_id = workorder_id;
    }

    /**
     * Returns only the stored number text. It is not looked up from workorder_id.
     */
    public String getWorkorder_number() {
        return workorder_number;
    }

    public void setWorkorder_number(String workorder_number) {
        this.workorder_number = workorder_number;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    /**
     * May return null. Assigning it straight to an int unboxes it and throws NullPointerException,
     * so check for null first.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    /**
     * With Gson's default settings, a null set here omits "unix_time" from the written JSON
     * instead of sending null.
     */
    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
