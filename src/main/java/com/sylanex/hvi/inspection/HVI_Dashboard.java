/*
 * Holds one inspection record as a flat set of fields that Gson fills from, or writes to, JSON
 * using the key in each @SerializedName, so a Java field name can differ from its key without
 * changing the wire format. Every field is a String except unix_time, which is an Integer, and
 * nothing is checked or converted: the getters and setters only read and replace the stored value.
 * History reads the vehicle serial and name from these records. HistoryAdapter shows the report,
 * date, maintenance, status and remark fields, and splits the repair and replace strings on runs
 * of '^' to list items.
 */
package com.sylanex.hvi.inspection;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, which Gson can use; any key absent from the JSON
 * leaves its field null, including the boxed unix_time, so callers should expect null from any
 * getter.
 */
public class HVI_Dashboard {
    /**
     * The JSON key is "id" while the field and its accessors use mId, so getmId and setmId are the
     * names to call; Gson matches only the annotation, never the accessor names.
     */
    @SerializedName("id")
    private String mId;
    /**
     * History shows this in its header, and HistoryAdapter's filter matches typed text against its
     * upper-cased form, so the filter expects it to be set on every record.
     */
    @SerializedName("vehicle_name")
    private String vehicleName;

    @SerializedName("operator_name")
    private String operator_name;

    @SerializedName("mechanic_name")
    private String mechanic_name;

    /**
     * History reads this from the first transactional record to choose which vehicle's history to
     * load, and from the first history record to fill its header.
     */
    @SerializedName("vehicle_serial")
    private String vehicleSerial;
    @SerializedName("location")
    private String location;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("group_name")
    private String group_name;


    /**
     * Shown as the first line of each history row after a " : " prefix; because the value is
     * concatenated, a null here prints as the text null.
     */
    @SerializedName("report_no")
    private String report_no;
    @SerializedName("user_name")
    private String user_name;
    /**
     * Kept as text rather than a date type, so whatever format the JSON carries passes through
     * unchanged and is shown as is on the second line of a history row; inspection_time is a
     * separate key.
     */
    @SerializedName("inspection_date")
    private String inspection_date;

    @SerializedName("inspection_time")
    private String inspection_time;

    /**
     * inspector_id and inspector come from separate keys, and no setter here keeps the two
     * consistent with each other.
     */
    @SerializedName("inspector_id")
    private String inspector_id;
    @SerializedName("inspector")
    private String inspector;
    /**
     * HistoryAdapter splits this on runs of '^' and lists each non-blank piece under the replace
     * heading; for example "belt^^hose" becomes "0. belt" and "1. hose".
     */
    @SerializedName("replace")
    private String replace;
    /**
     * Split the same way under the repair heading; a leading '^' yields an empty first piece that
     * is skipped but still counted, so "^pad^rotor" lists "1. pad" and "2. rotor".
     */
    @SerializedName("repair")
    private String repair;

    /**
     * Held apart from repair and replace; HistoryAdapter reads those two fields, not these notes,
     * for the items it lists.
     */
    @SerializedName("repair_note")
    private String repair_note;
    @SerializedName("replace_note")
    private String replace_note;

    /**
     * Shown as the sixth line of a history row, after vehicle_status.
     */
    @SerializedName("remark")
    private String remark;
    /**
     * The key is vehicle_model while the field and accessors are spelled vehicleModal; renaming
     * them leaves the JSON unaffected as long as the annotation stays.
     */
    @SerializedName("vehicle_model")
    private String vehicleModal;
    @SerializedName("vehicle_vin")
    private String vehicle_vin;

    @SerializedName("meter_reading")
    private String meter_reading;
    /**
     * maintenance_priority and maintenance_required are free text rather than enums or flags,
     * shown as the fourth and third lines of a history row respectively.
     */
    @SerializedName("maintenance_priority")
    private String maintenance_priority;

    /**
     * Shown as the fifth line of a history row.
     */
    @SerializedName("vehicle_status")
    private String vehicle_status;

    @SerializedName("maintenance_required")
    private String maintenance_required;

    @SerializedName("overall_condition")
    private String overall_condition;

    @SerializedName("safe_to_use")
    private String safe_to_use;

    @SerializedName("workorder")
    private String workorder;

    @SerializedName("action_source")
    private String action_source;

    /**
     * The corrective_* fields, action_source, action_status and form_id are carried as separate
     * strings; nothing in this class ties them to one another or to the repair and replace lists.
     */
    @SerializedName("corrective_action")
    private String corrective_action;
    @SerializedName("corrective_vehicle_condition")
    private String corrective_vehicle_condition;

    @SerializedName("corrective_date")
    private String corrective_date;

    @SerializedName("form_id")
    private String form_id;

    @SerializedName("corrective_item")
    private String corrective_item;

    @SerializedName("corrective_item_status")
    private String corrective_item_status;

    @SerializedName("corrective_note")
    private String corrective_note;

    @SerializedName("action_status")
    private String action_status;

    /**
     * The only non-String field: Gson needs a JSON number, or a numeric string, that fits in an
     * int, and fails the whole parse otherwise. An absent key leaves it null, so unboxing the
     * getter's result needs a null check.
     */
    @SerializedName("unix_time")
    private Integer unix_time;


    @SerializedName("app_version")
    private String app_version;

    @SerializedName("full_location")
    private String full_location;

    /**
     * Stored as one string; nothing here splits it into latitude and longitude.
     */
    @SerializedName("lat_long")
    private String lat_long;

    /**
     * archive, deployed and uploaded are Strings rather than booleans, so whatever text the JSON
     * holds is kept as is and no value is interpreted here.
     */
    @SerializedName("archive")
    private String archive;

    @SerializedName("deployed")
    private String deployed;



    @SerializedName("uploaded")
    private String uploaded;

    @SerializedName("pdf_file_path")
    private String pdf_file_path;


    /**
     * field1 to field5, custom1 and custom2 are generic slots with no meaning given in this code;
     * each maps to the JSON key of the same name and is only stored and returned.
     */
    @SerializedName("field1")
    private String field1;

    @SerializedName("field2")
    private String field2;

    @SerializedName("field3")
    private String field3;

    @SerializedName("field4")
    private String field4;

    @SerializedName("field5")
    private String field5;

    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    /**
     * Each accessor below reads or replaces one field with no validation or trimming, so a value
     * set here is what a later getter and any Gson serialization return.
     */
    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCorrective_date() {
        return corrective_date;
    }

    public void setCorrective_date(String corrective_date) {
        this.corrective_date = corrective_date;
    }

    public String getCorrective_action() {
        return corrective_action;
    }

    public String getCorrective_vehicle_condition() {
        return corrective_vehicle_condition;
    }

    public void setCorrective_vehicle_condition(String corrective_vehicle_condition) {
        this.corrective_vehicle_condition = corrective_vehicle_condition;
    }

    public String getAction_status() {
        return action_status;
    }

    public void setAction_status(String action_status) {
        this.action_status = action_status;
    }

    public String getDeployed() {
        return deployed;
    }

    public void setDeployed(String deployed) {
        this.deployed = deployed;
    }

    public String getRepair_note() {
        return repair_note;
    }

    public void setRepair_note(String repair_note) {
        this.repair_note = repair_note;
    }

    public String getReplace_note() {
        return replace_note;
    }

    public void setReplace_note(String replace_note) {
        this.replace_note = replace_note;
    }

    public String getInspector_id() {
        return inspector_id;
    }

    public void setInspector_id(String inspector_id) {
        this.inspector_id = inspector_id;
    }

    public void setCorrective_action(String corrective_action) {
        this.corrective_action = corrective_action;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }

    public String getInspection_time() {
        return inspection_time;
    }

    public void setInspection_time(String inspection_time) {
        this.inspection_time = inspection_time;
    }

    public String getCorrective_item() {
        return corrective_item;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setCorrective_item(String corrective_item) {
        this.corrective_item = corrective_item;
    }

    public String getCorrective_item_status() {
        return corrective_item_status;
    }

    public void setCorrective_item_status(String corrective_item_status) {
        this.corrective_item_status = corrective_item_status;
    }

    public String getCorrective_note() {
        return corrective_note;
    }

    public void setCorrective_note(String corrective_note) {
        this.corrective_note = corrective_note;
    }

    public String getArchive() {
        return archive;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getMechanic_name() {
        return mechanic_name;
    }

    public void setMechanic_name(String mechanic_name) {
        this.mechanic_name = mechanic_name;
    }

    public String getmId() {
        return mId;
    }

    public String getSafe_to_use() {
        return safe_to_use;
    }

    public void setSafe_to_use(String safe_to_use) {
        this.safe_to_use = safe_to_use;
    }

    public String getOverall_condition() {
        return overall_condition;
    }

    public String getWorkorder() {
        return workorder;
    }

    public String getAction_source() {
        return action_source;
    }

    public void setAction_source(String action_source) {
        this.action_source = action_source;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public void setOverall_condition(String overall_condition) {
        this.overall_condition = overall_condition;
    }

    public String getMaintenance_required() {
        return maintenance_required;
    }

    public void setMaintenance_required(String maintenance_required) {
        this.maintenance_required = maintenance_required;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getCustom1() {
        return custom1;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getFull_location() {
        return full_location;
    }

    public void setFull_location(String full_location) {
        this.full_location = full_location;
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

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getPdf_file_path() {
        return pdf_file_path;
    }

    public void setPdf_file_path(String pdf_file_path) {
        this.pdf_file_path = pdf_file_path;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getMaintenance_priority() {
        return maintenance_priority;
    }

    public void setMaintenance_priority(String maintenance_priority) {
        this.maintenance_priority = maintenance_priority;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getVehicleModal() {
        return vehicleModal;
    }

    public void setVehicleModal(String vehicleModal) {
        this.vehicleModal = vehicleModal;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }

    public String getVehicleSerial() {
        return vehicleSerial;
    }

    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getRepair() {
        return repair;
    }

    public void setRepair(String repair) {
        this.repair = repair;
    }

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
