/*
 * Carries one work-order task record, with vehicle, assignment, inspection and reporting fields
 * held as text. The same type serves as a fault in FaultAdapter. FaultAdapter shows task_name,
 * inspection_number and added_date, matches searches against the name and inspection number, and
 * toggles is_checked as its selection flag. All fields are Strings except unix_time, an Integer,
 * and keys missing from the JSON leave their fields null. Setters store values unchanged, and
 * FaultAdapter flips is_checked on the instances in its list, so any other holder of those same
 * objects sees the change.
 */
package com.sylanex.hvi.workorder.task;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_WO_Task table, read and written by TaskDB. Gson maps the fields through their
 * @SerializedName keys, so the keys are the table's column names; every value is kept as a String
 * unless the table defines the column otherwise.
 */
public class HVI_WO_Task {

    /**
     * The key "id" maps to mId, so the accessors are getmId and setmId. Gson follows the
     * annotation, not the field name.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("source")
    private String source;

    @SerializedName("added_flag")
    private String added_flag;

    /**
     * FaultAdapter shows this as the row title and searches it case-insensitively by upper-casing
     * both sides, so the query "brake" matches "Front Brake Pad". A null name is skipped, and the
     * search falls through to inspection_number.
     */
    @SerializedName("task_name")
    private String task_name;

    @SerializedName("task_status")
    private String task_status;

    @SerializedName("task_type")
    private String task_type;

    @SerializedName("workorder_note")
    private String workorder_note;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("assigned_id")
    private String assigned_id;

    @SerializedName("assigned_name")
    private String assigned_name;

    /**
     * Shown verbatim as the third line of a fault row. No parsing happens here or in FaultAdapter.
     */
    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("inspection_id")
    private String inspection_id;

    /**
     * FaultAdapter shows null as an empty string. It tests this field only when task_name did not
     * match, so a record enters the search results at most once.
     */
    @SerializedName("inspection_number")
    private String inspection_number;

    @SerializedName("inspection_note")
    private String inspection_note;

    @SerializedName("reported_date")
    private String reported_date;

    @SerializedName("reported_by")
    private String reported_by;

    /**
     * FaultAdapter treats only the exact string "1" as checked, so null, "0", " 1" or "true" all
     * count as unchecked. A tap on an unchecked row writes "1", and a tap on a checked one writes
     * "0". Once set, the flag is an ordinary field, so Gson writes it out with the others when the
     * object is serialized.
     */
    @SerializedName("is_checked")
    private String is_checked;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("checklist_id")
    private String checklist_id;

    @SerializedName("archive")
    private String archive;

    /**
     * This is the only non-String field. A JSON value Gson cannot read as an int makes parsing
     * fail instead of being stored as text, and a missing key leaves it null. Unboxing it to int
     * without a null check therefore throws NullPointerException.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson calls this no-argument constructor, then sets only the fields present in the JSON.
     */
    public HVI_WO_Task() {
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAdded_flag() {
        return added_flag;
    }

    public void setAdded_flag(String added_flag) {
        this.added_flag = added_flag;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getWorkorder_note() {
        return workorder_note;
    }

    public void setWorkorder_note(String workorder_note) {
        this.workorder_note = workorder_note;
    }

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspection_number() {
        return inspection_number;
    }

    public void setInspection_number(String inspection_number) {
        this.inspection_number = inspection_number;
    }

    public String getInspection_note() {
        return inspection_note;
    }

    public void setInspection_note(String inspection_note) {
        this.inspection_note = inspection_note;
    }

    public String getReported_date() {
        return reported_date;
    }

    public void setReported_date(String reported_date) {
        this.reported_date = reported_date;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }

    public String getIs_checked() {
        return is_checked;
    }

    /**
     * Takes any string, null included. FaultAdapter's row tap writes only "0" or "1" here.
     */
    public void setIs_checked(String is_checked) {
        this.is_checked = is_checked;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    /**
     * Accepts null, which getUnix_time then returns unchanged.
     */
    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
