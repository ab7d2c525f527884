/*
 * Holds one logbook entry as a plain data record. Gson maps each field to and from the JSON key in
 * its @SerializedName, so the Java field names can change freely but the annotation strings must
 * match the keys the data carries. Every field is a reference type and starts as null. A key that
 * is missing from the JSON leaves its field null, including unix_time, which is an Integer rather
 * than an int. The getters and setters only read and write the fields, with no checks or
 * conversion. Meter readings, times and fuel levels stay as text, so nothing here parses or
 * validates them.
 */
package com.sylanex.hvi.logbook;

import com.google.gson.annotations.SerializedName;

public class HVI_Logbook {

    /**
     * Row id read through getmId. LogbookActivity passes it as row_id to the edit screen and to
     * LogbookDB.delete when a row is removed.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;

    /**
     * Shown after " : " in the first line of a list row. It is also the first field the search
     * filter tests.
     */
    @SerializedName("entry_id")
    private String entry_id;

    /**
     * Boxed Integer, so it can hold null when the key is absent. Code that unboxes it to int must
     * handle that case.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Shown in the row joined to the vehicle name as "number - name", and tested by the search
     * filter.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Read by the adapter as a status code. Only the strings "1", "2", "6" and "4" get a labelled
     * chip, and any other value or null hides the chip.
     */
    @SerializedName("vehicle_status")
    private String vehicle_status;

    /**
     * Start and end readings are kept as entered text and printed as-is. A null value appears in
     * the row as the text "null", because the adapter joins it to an empty string.
     */
    @SerializedName("start_reading")
    private String start_reading;

    @SerializedName("end_reading")
    private String end_reading;

    @SerializedName("meter_unit")
    private String meter_unit;

    @SerializedName("start_time")
    private String start_time;

    @SerializedName("end_time")
    private String end_time;

    @SerializedName("operator")
    private String operator;

    @SerializedName("work_type")
    private String work_type;

    @SerializedName("work_location")
    private String work_location;

    /**
     * Not shown in a row, but the search filter matches against it when it is not null.
     */
    @SerializedName("work_description")
    private String work_description;

    /**
     * Start and end fuel are text values shown unchanged in the row.
     */
    @SerializedName("start_fuel")
    private String start_fuel;

    @SerializedName("end_fuel")
    private String end_fuel;

    @SerializedName("material_unit")
    private String material_unit;

    /**
     * The row shows "name - qty" only when this is neither null nor empty. Otherwise the material
     * line is blanked. The filter also searches this field after a null check.
     */
    @SerializedName("material_name")
    private String material_name;

    @SerializedName("material_qty")
    private String material_qty;

    /**
     * Shown in the row and searched, with a null check, by the filter.
     */
    @SerializedName("fault_name")
    private String fault_name;

    @SerializedName("fault_note")
    private String fault_note;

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

    @SerializedName("archive")
    private String archive;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Shown unchanged in its own row text view, and not parsed here.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    /**
     * Returns the value stored under the JSON key "id".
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

    /**
     * May return null, as described for the field.
     */
    public Integer getUnix_time() {
         return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
           this.unix_time = unix_time;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getStart_fuel() {
        return start_fuel;
    }

    public void setStart_fuel(String start_fuel) {
        this.start_fuel = start_fuel;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getStart_reading() {
        return start_reading;
    }

    public void setStart_reading(String start_reading) {
        this.start_reading = start_reading;
    }

    public String getEnd_reading() {
        return end_reading;
    }

    public void setEnd_reading(String end_reading) {
        this.end_reading = end_reading;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }


    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getWork_location() {
        return work_location;
    }

    public void setWork_location(String work_location) {
        this.work_location = work_location;
    }

    public String getWork_description() {
        return work_description;
    }

    public void setWork_description(String work_description) {
        this.work_description = work_description;
    }

    public String getEnd_fuel() {
        return end_fuel;
    }

    public void setEnd_fuel(String end_fuel) {
        this.end_fuel = end_fuel;
    }

    public String getMaterial_unit() {
        return material_unit;
    }

    public void setMaterial_unit(String material_unit) {
        this.material_unit = material_unit;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_qty() {
        return material_qty;
    }

    public void setMaterial_qty(String material_qty) {
        this.material_qty = material_qty;
    }

    public String getFault_name() {
        return fault_name;
    }

    public void setFault_name(String fault_name) {
        this.fault_name = fault_name;
    }

    public String getFault_note() {
        return fault_note;
    }

    public void setFault_note(String fault_note) {
        this.fault_note = fault_note;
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

    public String getMeter_unit() {
        return meter_unit;
    }

    public void setMeter_unit(String meter_unit) {
        this.meter_unit = meter_unit;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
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

}
