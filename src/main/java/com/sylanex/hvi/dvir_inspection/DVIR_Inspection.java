/*
 * Holds one vehicle inspection report as a flat set of nullable values that Gson maps to and from
 * JSON. Each field is bound to a fixed key by its @SerializedName annotation. Callers fill it
 * through the setters, or Gson fills it by reflection, and then read it back through the getters.
 * No method here checks, converts or links one field to another. Apart from unix_time every value
 * is a String, so dates, counts, coordinates and flags travel as text, and the code that reads
 * them must parse them.
 */
package com.sylanex.hvi.dvir_inspection;

import com.google.gson.annotations.SerializedName;

public class DVIR_Inspection {

    /**
     * Each annotation fixes the JSON key apart from the Java field name. A field can therefore be
     * renamed in code without changing the wire format, but changing the annotation string changes
     * which key is read and written.
     */
    @SerializedName("app_version")
    private String app_version;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("corrective_item")
    private String corrective_item;
    @SerializedName("corrective_item_status")
    private String corrective_item_status;
    @SerializedName("corrective_note")
    private String corrective_note;
    @SerializedName("corrective_action")
    private String corrective_action;
    @SerializedName("action_source")
    private String action_source;
    /**
     * The corrective fields sit in the same object as the inspection fields, and nothing here
     * requires them to be set together or in any order.
     */
    @SerializedName("corrective_date")
    private String corrective_date;
    @SerializedName("corrective_vehicle_condition")
    private String corrective_vehicle_condition;
    /**
     * The local PDF path and the PDF address are stored separately, so setting one does not fill
     * or clear the other.
     */
    @SerializedName("pdf_local_path")
    private String pdf_local_path;
    @SerializedName("pdf_url")
    private String pdf_url;


    /**
     * Stored as text, so a report number with leading zeros or letters keeps its exact form.
     */
    @SerializedName("report_number")
    private String report_number;

    @SerializedName("overall_remark")
    private String overall_remark;
    @SerializedName("location")
    private String location;
    /**
     * Latitude and longitude share a single String, so the reader must split whatever format was
     * stored here.
     */
    @SerializedName("lat_long")
    private String lat_long;
    /**
     * The key is spelled Full_location with a capital F while the field is full_location, so JSON
     * that uses the lowercase key is not mapped to this field.
     */
    @SerializedName("Full_location")
    private String full_location;
    /**
     * The inspection date is kept as unparsed text, so sorting reports by it works only if every
     * writer uses a format that sorts correctly as text.
     */
    @SerializedName("inspection_date")
    private String inspection_date;
    @SerializedName("trailer")
    private String trailer;
    @SerializedName("inspector")
    private String inspector;
    @SerializedName("vehicle_number")
    private String vehicle_number;
    @SerializedName("vehicle_name")
    private String vehicle_name;
    @SerializedName("vehicle_vin")
    private String vehicle_vin;
    /**
     * The meter reading is a String, so a value such as 12,500 is stored exactly as given and
     * needs cleaning before numeric use.
     */
    @SerializedName("meter_reading")
    private String meter_reading;
    @SerializedName("vehicle_model")
    private String vehicle_model;
    @SerializedName("operator_name")
    private String operator_name;



    @SerializedName("checklist_name")
    private String checklist_name;
    /**
     * The pass, fail and na values are Strings, so any tally has to parse them first. A missing
     * key leaves them null rather than zero.
     */
    @SerializedName("pass")
    private String pass;
    @SerializedName("fail")
    private String fail;
    @SerializedName("na")
    private String na;

    @SerializedName("overall_condition")
    private String overall_condition;
    @SerializedName("safe_to_use")
    private String safe_to_use;
    @SerializedName("maintenance_required")
    private String maintenance_required;
    @SerializedName("vehicle_status")
    private String vehicle_status;
    @SerializedName("deployed")
    private String deployed;
    @SerializedName("maintenance_priority")
    private String maintenance_priority;

    /**
     * The JSON key id is stored in mId, whose accessors are getmId and setmId rather than getId
     * and setId.
     */
    @SerializedName("id")
    private String mId;
    /**
     * uploaded is a String flag, not a boolean, so code that tests it must compare it against the
     * exact text that was stored.
     */
    @SerializedName("uploaded")
    private String uploaded;

    @SerializedName("workorder")
    private String workorder;
    @SerializedName("dvir_type")
    private String dvir_type;
    @SerializedName("mechanic_name")
    private String mechanic_name;

    @SerializedName("file_name")
    private String file_name;

    /**
     * The five generic keys field1 to field5 are passed through unchanged, and this class gives
     * them no meaning.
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
    /**
     * archive is also text, and a missing key leaves it null, which a caller has to treat apart
     * from any stored value.
     */
    @SerializedName("archive")
    private String archive;
    @SerializedName("fail_note")
    private String fail_note;


    /**
     * These ids are held as Strings, so they must be compared with equals rather than ==, because
     * two instances of the same text need not be the same reference.
     */
    @SerializedName("form_id")
    private String form_id;
    @SerializedName("inspector_id")
    private String inspector_id;
    @SerializedName("location_id")
    private String location_id;
    /**
     * A boxed Integer, so a missing key stays null instead of becoming 0. Code that unboxes it to
     * an int must check for null first, or it throws NullPointerException.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson needs this no-argument constructor to create the object before filling its fields. It
     * sets nothing, so every field starts as null and any key absent from the JSON stays null.
     * With Gson's default settings, null fields are also left out when the object is written back
     * to JSON.
     */
    public DVIR_Inspection() {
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
    public String getApp_version() {
        return app_version;
    }
    public void setApp_version(String app_version) { this.app_version = app_version; }
    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getReport_number() {
        return report_number;
    }

    public String getOverall_remark() {
        return overall_remark;
    }

    public void setOverall_remark(String overall_remark) {
        this.overall_remark = overall_remark;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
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

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }





    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getChecklist_name() {
        return checklist_name;
    }

    public void setChecklist_name(String checklist_name) {
        this.checklist_name = checklist_name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFail() {
        return fail;
    }

    public void setFail(String fail) {
        this.fail = fail;
    }

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public String getOverall_condition() {
        return overall_condition;
    }

    public void setOverall_condition(String overall_condition) {
        this.overall_condition = overall_condition;
    }

    public String getSafe_to_use() {
        return safe_to_use;
    }

    public void setSafe_to_use(String safe_to_use) {
        this.safe_to_use = safe_to_use;
    }

    public String getMaintenance_required() {
        return maintenance_required;
    }

    public void setMaintenance_required(String maintenance_required) {
        this.maintenance_required = maintenance_required;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getDeployed() {
        return deployed;
    }

    public void setDeployed(String deployed) {
        this.deployed = deployed;
    }

    public String getMaintenance_priority() {
        return maintenance_priority;
    }

    public void setMaintenance_priority(String maintenance_priority) {
        this.maintenance_priority = maintenance_priority;
    }


    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public String getDvir_type() {
        return dvir_type;
    }

    public void setDvir_type(String dvir_type) {
        this.dvir_type = dvir_type;
    }

    public String getCorrective_item() {
        return corrective_item;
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

    public String getCorrective_date() {
        return corrective_date;
    }

    public void setCorrective_date(String corrective_date) {
        this.corrective_date = corrective_date;
    }

    public String getCorrective_action() {
        return corrective_action;
    }

    public void setCorrective_action(String corrective_action) {
        this.corrective_action = corrective_action;
    }

    public String getAction_source() {
        return action_source;
    }

    public void setAction_source(String action_source) {
        this.action_source = action_source;
    }

    public String getCorrective_vehicle_condition() {
        return corrective_vehicle_condition;
    }

    public void setCorrective_vehicle_condition(String corrective_vehicle_condition) {
        this.corrective_vehicle_condition = corrective_vehicle_condition;
    }

    public String getMechanic_name() {
        return mechanic_name;
    }

    public void setMechanic_name(String mechanic_name) {
        this.mechanic_name = mechanic_name;
    }

    public String getPdf_local_path() {
        return pdf_local_path;
    }

    public void setPdf_local_path(String pdf_local_path) {
        this.pdf_local_path = pdf_local_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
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

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getFail_note() {
        return fail_note;
    }

    public void setFail_note(String fail_note) {
        this.fail_note = fail_note;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getInspector_id() {
        return inspector_id;
    }

    public void setInspector_id(String inspector_id) {
        this.inspector_id = inspector_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    /**
     * Returns null when no time was set or read from JSON, so callers that compare or sort by it
     * must handle that case.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
