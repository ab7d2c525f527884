/*
 * Holds one meeting task record as plain fields, each with a getter and a setter, and no other
 * logic: nothing is checked, derived or linked between fields. Gson builds it through the
 * no-argument constructor, and a key missing from the JSON leaves its field null. Each key equals
 * its field name except id, which is stored in mId and read through getmId.
 */
package com.sylanex.hvi.meeting.task;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Meeting_Task table, read and written by MeetingTaskDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_Meeting_Task {

    /**
     * The id is a String, so Gson keeps a numeric id from JSON as its text form; 42 becomes "42".
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("meeting_row_id")
    private String meeting_row_id;

    @SerializedName("task_name")
    private String task_name;

    @SerializedName("assigned")
    private String assigned;

    /**
     * Kept as the text received, with no date parsing or format check; completed_date and
     * created_date are handled the same way.
     */
    @SerializedName("due_date")
    private String due_date;

    @SerializedName("completed_date")
    private String completed_date;

    /**
     * Any text is accepted; no set of allowed status values is enforced here.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("remark")
    private String remark;

    @SerializedName("image")
    private String image;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("workorder")
    private String workorder;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Stored as text, not converted to a boolean, so callers compare the string themselves.
     */
    @SerializedName("archive")
    private String archive;

    /**
     * This is the only field that is not a String. As a boxed Integer it stays null when the key
     * is missing, and Gson rejects a value that is not a whole number or is above 2147483647.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson needs this constructor; every field starts null until a key or a setter fills it.
     */
    public HVI_Meeting_Task() {
    }

    /**
     * The accessor keeps the lowercase m from the field name, so the pair is getmId and setmId.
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

    public String getMeeting_row_id() {
        return meeting_row_id;
    }

    public void setMeeting_row_id(String meeting_row_id) {
        this.meeting_row_id = meeting_row_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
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
     * Returns the boxed value; unboxing it into an int throws NullPointerException when the key
     * was absent.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
