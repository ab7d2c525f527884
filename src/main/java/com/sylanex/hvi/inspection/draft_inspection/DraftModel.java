/*
 * Carries one draft header as plain strings, with a getter and setter per column of DraftDB's
 * draft table, and is filled field by field in DraftDB.readDraft. It keeps no status, although the
 * table has that column. A new instance has every field null. One read from rows written by
 * DraftDB has every field non-null, since draftValues stores an empty string for any missing
 * value.
 */
package com.sylanex.hvi.inspection.draft_inspection;

/**
 * The header of an inspection saved as a draft (DraftDB): inspection id, report number, place,
 * date, inspector, form and vehicle details, meter reading and the five custom fields.
 */
public class DraftModel {

    /**
     * This is the draft row's primary key; DraftDashboard passes it to NewInspectionActivity and
     * to deleteInspectionAll.
     */
    private String inspection_id;
    private String report_no;
    private String location;
    /**
     * The "lat,long" text, taken from the second-to-last entry of the list saved by insertDraft
     * and kept apart from location.
     */
    private String lat_long;
    /**
     * The address, taken from the last entry of that same list.
     */
    private String full_location;
    private String inspection_date;
    private String inspector;
    /**
     * The form id; DraftDashboard hides drafts whose id is one of its DVIR form ids.
     */
    private String checklist_id;
    private String checklist_name;
    private String vehicle_category;
    private String vehicle_name;
    private String vehicle_number;
    private String vehicle_vin;
    private String vehicle_model;
    /**
     * Kept as text, as its column is VARCHAR; no number parsing happens here.
     */
    private String meter_reading;
    /**
     * field1 to field5 come from positions 13 to 17 of the saved list; for a DvirStep1 draft these
     * are blank entries.
     */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;

    public DraftModel() {
    }

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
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

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getChecklist_name() {
        return checklist_name;
    }

    public void setChecklist_name(String checklist_name) {
        this.checklist_name = checklist_name;
    }

    public String getVehicle_category() {
        return vehicle_category;
    }

    public void setVehicle_category(String vehicle_category) {
        this.vehicle_category = vehicle_category;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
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
}
