/*
 * Carries one work order between JSON, the WorkOrderDB lists and the screens, as private fields,
 * each paired with a getter and setter that store and return values unchanged. Apart from
 * unix_time, an Integer, every field is a String, so dates, costs, ids and flags all travel as
 * text and callers do any parsing. CalanderWorkOrder reads mId, due_date, start_date, wo_status
 * and link_schedule to place orders on the calendar and open them. Gson reads and writes the
 * fields directly by reflection under their @SerializedName keys.
 */
package com.sylanex.hvi.workorder;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Workorder table, read and written by WorkOrderDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_Workorder {

    /**
     * The "id" key maps to mId. CalanderWorkOrder passes this value as wo_row_id to every
     * child-table sync and to WorkOrderView.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_number")
    private String wo_number;

    @SerializedName("wo_title")
    private String wo_title;

    /**
     * The link fields hold ids of related records as text; this class does not resolve or check
     * them.
     */
    @SerializedName("link_inspection")
    private String link_inspection;

    @SerializedName("link_inspection_date")
    private String link_inspection_date;

    @SerializedName("link_workorder")
    private String link_workorder;

    /**
     * When this is neither null nor empty, CalanderWorkOrder also syncs the schedule with this id
     * before opening the order.
     */
    @SerializedName("link_schedule")
    private String link_schedule;

    /**
     * CalanderWorkOrder compares this to "4" and counts a match as completed. Any other value,
     * null included, counts as open, and the mix on each day decides the blue, red or two-dot
     * marker.
     */
    @SerializedName("wo_status")
    private String wo_status;

    @SerializedName("wo_priority")
    private String wo_priority;

    @SerializedName("wo_type")
    private String wo_type;

    @SerializedName("wo_memo")
    private String wo_memo;

    /**
     * The approval fields, like the rest, are plain text with no allowed values enforced here.
     */
    @SerializedName("approval_request")
    private String approval_request;

    @SerializedName("approved")
    private String approved;

    /**
     * The assignee's id and name are stored side by side, so changing one does not change the
     * other.
     */
    @SerializedName("assigned_id")
    private String assigned_id;

    @SerializedName("assigned_name")
    private String assigned_name;

    /**
     * Vehicle details are copied into the order as text rather than linked by an object reference.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("vehicle_model")
    private String vehicle_model;

    /**
     * Stored as text, so code that compares readings has to parse it first.
     */
    @SerializedName("meter_reading")
    private String meter_reading;

    /**
     * The calendar does not read this; even completed orders are placed by their due or start
     * date.
     */
    @SerializedName("completion_date")
    private String completion_date;

    /**
     * This is the calendar's first choice of date. CalanderWorkOrder keeps only the text before
     * the first whitespace and parses it as dd-MMM-yyyy with English month names, so a trailing
     * hh:mm a part is ignored and the order lands on that day's local midnight.
     */
    @SerializedName("due_date")
    private String due_date;

    /**
     * The calendar uses this only when due_date is null or blank. If both are blank, or the chosen
     * text does not parse, the order does not appear on the calendar.
     */
    @SerializedName("start_date")
    private String start_date;

    /**
     * Estimates and times are text, and this class computes nothing from them.
     */
    @SerializedName("estimated_cost")
    private String estimated_cost;

    @SerializedName("estimated_time")
    private String estimated_time;

    @SerializedName("total_time")
    private String total_time;

    /**
     * Audit fields are stored as given; no timestamp is filled in here.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("updated_date")
    private String updated_date;

    @SerializedName("updated_by")
    private String updated_by;

    /**
     * The cost fields are independent strings, and setting one never updates total_wo_cost, so
     * keeping the total in step is up to the caller.
     */
    @SerializedName("total_parts_cost")
    private String total_parts_cost;

    @SerializedName("total_labor_cost")
    private String total_labor_cost;

    @SerializedName("additional_cost")
    private String additional_cost;

    /**
     * tax and tax_value are separate keys, and this class does not define how they relate.
     */
    @SerializedName("tax")
    private String tax;

    @SerializedName("tax_value")
    private String tax_value;

    @SerializedName("total_wo_cost")
    private String total_wo_cost;

    /**
     * The path, file name and URL are kept as raw text, with no check that they exist or are well
     * formed.
     */
    @SerializedName("android_path")
    private String android_path;

    @SerializedName("pdf_name")
    private String pdf_name;

    @SerializedName("pdf_url")
    private String pdf_url;

    /**
     * Flags such as uploaded and archive are text, so callers must compare against the exact
     * string stored.
     */
    @SerializedName("uploaded")
    private String uploaded;

    @SerializedName("source")
    private String source;

    @SerializedName("archive")
    private String archive;

    @SerializedName("app_version")
    private String app_version;

    /**
     * These five spare text columns are mapped by key like the others; this class gives them no
     * meaning.
     */
    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    @SerializedName("custom3")
    private String custom3;

    @SerializedName("custom4")
    private String custom4;

    @SerializedName("custom5")
    private String custom5;

    @SerializedName("approved_by")
    private String approved_by;

    @SerializedName("approved_date")
    private String approved_date;

    @SerializedName("approved_remark")
    private String approved_remark;

    @SerializedName("location_id")
    private String location_id;

    /**
     * This is the only non-String field. As a boxed Integer it is null when the key is missing,
     * and Gson cannot read a number outside the int range into it.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson uses this no-arg constructor when building an instance, so fields absent from the JSON
     * stay null.
     */
    public HVI_Workorder() {
    }

    /**
     * Gson reads the field, not this getter, so renaming accessors does not change the JSON key.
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

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
    }

    public String getWo_title() {
        return wo_title;
    }

    public void setWo_title(String wo_title) {
        this.wo_title = wo_title;
    }

    public String getLink_inspection() {
        return link_inspection;
    }

    public void setLink_inspection(String link_inspection) {
        this.link_inspection = link_inspection;
    }

    public String getLink_inspection_date() {
        return link_inspection_date;
    }

    public void setLink_inspection_date(String link_inspection_date) {
        this.link_inspection_date = link_inspection_date;
    }

    public String getLink_workorder() {
        return link_workorder;
    }

    public void setLink_workorder(String link_workorder) {
        this.link_workorder = link_workorder;
    }

    /**
     * Returns null when the key was absent; the calendar checks for both null and empty before
     * syncing.
     */
    public String getLink_schedule() {
        return link_schedule;
    }

    public void setLink_schedule(String link_schedule) {
        this.link_schedule = link_schedule;
    }

    /**
     * May return null; the calendar's "4".equals check handles that without a separate null test.
     */
    public String getWo_status() {
        return wo_status;
    }

    public void setWo_status(String wo_status) {
        this.wo_status = wo_status;
    }

    public String getWo_priority() {
        return wo_priority;
    }

    public void setWo_priority(String wo_priority) {
        this.wo_priority = wo_priority;
    }

    public String getWo_type() {
        return wo_type;
    }

    public void setWo_type(String wo_type) {
        this.wo_type = wo_type;
    }

    public String getWo_memo() {
        return wo_memo;
    }

    public void setWo_memo(String wo_memo) {
        this.wo_memo = wo_memo;
    }

    public String getApproval_request() {
        return approval_request;
    }

    public void setApproval_request(String approval_request) {
        this.approval_request = approval_request;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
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

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    /**
     * May be null or blank, in which case the calendar falls back to getStart_date.
     */
    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEstimated_cost() {
        return estimated_cost;
    }

    public void setEstimated_cost(String estimated_cost) {
        this.estimated_cost = estimated_cost;
    }

    public String getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(String estimated_time) {
        this.estimated_time = estimated_time;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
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

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getTotal_parts_cost() {
        return total_parts_cost;
    }

    public void setTotal_parts_cost(String total_parts_cost) {
        this.total_parts_cost = total_parts_cost;
    }

    public String getTotal_labor_cost() {
        return total_labor_cost;
    }

    public void setTotal_labor_cost(String total_labor_cost) {
        this.total_labor_cost = total_labor_cost;
    }

    public String getAdditional_cost() {
        return additional_cost;
    }

    public void setAdditional_cost(String additional_cost) {
        this.additional_cost = additional_cost;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
    }

    public String getTotal_wo_cost() {
        return total_wo_cost;
    }

    public void setTotal_wo_cost(String total_wo_cost) {
        this.total_wo_cost = total_wo_cost;
    }

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    public String getCustom5() {
        return custom5;
    }

    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    public String getApproved_by() {
        return approved_by;
    }

    public void setApproved_by(String approved_by) {
        this.approved_by = approved_by;
    }

    public String getApproved_date() {
        return approved_date;
    }

    public void setApproved_date(String approved_date) {
        this.approved_date = approved_date;
    }

    public String getApproved_remark() {
        return approved_remark;
    }

    public void setApproved_remark(String approved_remark) {
        this.approved_remark = approved_remark;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    /**
     * Unboxing a null result into an int throws NullPointerException, so check the result first.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
