/*
 * Holds one observation record as Gson maps it: each field carries the JSON name that
 * ObservationDB also uses as a column name in its local table definition. ObservationDB reads,
 * inserts, updates and syncs these objects through its sync table, and the list fragment sorts and
 * filters them. Every field is a String except unix_time, which is an Integer.
 */
package com.sylanex.hvi.observation;

import com.google.gson.annotations.SerializedName;

public class HVI_Observation {

    /**
     * Serialized as "id", the key ObservationDB looks records up by and deletes by; the Java name
     * differs, hence the getmId accessor name.
     */
    @SerializedName("id")
    private String mId;
    /**
     * Every list query and the sync pull in ObservationDB match this against the signed-in user's
     * stored email.
     */
    @SerializedName("master_email")
    private String master_email;
    /**
     * Free-form text sorted by naturalCompare, so numeric parts order by value.
     */
    @SerializedName("log_number")
    private String log_number;
    @SerializedName("type")
    private String type;
    @SerializedName("category")
    private String category;
    @SerializedName("risk_level")
    private String risk_level;
    @SerializedName("location")
    private String location;
    @SerializedName("detail")
    private String detail;
    /**
     * A status code kept as text. ObservationDB selects lists by "1", "4" or neither, and the list
     * fragment hides menu items for "5" and "6".
     */
    @SerializedName("status")
    private String status;
    /**
     * Sorted with naturalCompare when the vehicle sort is chosen.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("task_name")
    private String task_name;
    /**
     * Compared with the current user id to decide whether the corrective-action menu item is
     * shown.
     */
    @SerializedName("assigned_to")
    private String assigned_to;
    @SerializedName("due_date")
    private String due_date;
    @SerializedName("issue_image")
    private String issue_image;
    @SerializedName("action_taken")
    private String action_taken;
    @SerializedName("action_image")
    private String action_image;
    @SerializedName("completion_date")
    private String completion_date;
    /**
     * Set on insert from SharedValue.getDateTime(); sortByDate expects the "dd-MMM-yyyy hh:mm a"
     * form and falls back to string order otherwise.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    /**
     * Set on insert from the stored location_id, or "Default-001" when none is returned.
     */
    @SerializedName("location_id")
    private String location_id;
    /**
     * Insert sets "0"; list queries and the sync pull only read rows whose value is "0".
     */
    @SerializedName("archive")
    private String archive;
    /**
     * A boxed Integer, declared as an Integer column locally; every list query and the pull order
     * by it, newest first.
     */
    @SerializedName("unix_time")
    private Integer unix_time;


    /**
     * Returns the value stored under the "id" key.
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

    public String getLog_number() {
        return log_number;
    }

    public void setLog_number(String log_number) {
        this.log_number = log_number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRisk_level() {
        return risk_level;
    }

    public void setRisk_level(String risk_level) {
        this.risk_level = risk_level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    /**
     * The fragment calls equals on this value, so a row without an assignee would fail there.
     */
    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getIssue_image() {
        return issue_image;
    }

    public void setIssue_image(String issue_image) {
        this.issue_image = issue_image;
    }

    public String getAction_taken() {
        return action_taken;
    }

    public void setAction_taken(String action_taken) {
        this.action_taken = action_taken;
    }

    public String getAction_image() {
        return action_image;
    }

    public void setAction_image(String action_image) {
        this.action_image = action_image;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    /**
     * Returns the boxed value, null on an object that was never given a timestamp, so callers must
     * not unbox it blindly.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
