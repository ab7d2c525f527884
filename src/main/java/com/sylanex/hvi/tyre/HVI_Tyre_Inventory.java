/*
 * Holds one tyre inventory record as Gson maps it from JSON, each field filled from the key named
 * in its SerializedName annotation, with plain getters and setters. Every value, numbers included,
 * is kept as a String, so parsing and range checks fall to the code that reads them, such as
 * TyreAdapter. A key missing from the JSON leaves its field null.
 */
package com.sylanex.hvi.tyre;

import com.google.gson.annotations.SerializedName;

public class HVI_Tyre_Inventory {

    /**
     * The Java name differs from the JSON key "id"; Gson maps by the annotation, so renaming the
     * field keeps the mapping but changing the annotation breaks it.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("master_email")
    private String master_email;

    /**
     * Searched case-insensitively by TyreAdapter, which skips a null value and tries the next
     * field.
     */
    @SerializedName("tyre_number")
    private String tyre_number;

    @SerializedName("tyre_size")
    private String tyre_size;

    @SerializedName("tyre_type")
    private String tyre_type;

    @SerializedName("tyre_pattern")
    private String tyre_pattern;

    /**
     * Shown in each row and also searched as text by TyreAdapter.
     */
    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("year")
    private String year;

    /**
     * Kept as text like the other amounts; nothing in this class checks that it is numeric.
     */
    @SerializedName("tyre_cost")
    private String tyre_cost;

    /**
     * TyreAdapter reads "1" as OK, "2" as needing attention and any other value as damaged.
     */
    @SerializedName("tyre_condition")
    private String tyre_condition;

    /**
     * TyreAdapter shows the codes "1" to "4" as new, retreaded, retired and old.
     */
    @SerializedName("tyre_status")
    private String tyre_status;

    /**
     * Shown and searched by TyreAdapter as plain text.
     */
    @SerializedName("vehicle_assign")
    private String vehicle_assign;

    @SerializedName("axle_position")
    private String axle_position;

    @SerializedName("mount_status")
    private String mount_status;

    /**
     * Parsed by TyreAdapter with Double.parseDouble for the wear bar, and also matched as text by
     * its search.
     */
    @SerializedName("km_run")
    private String km_run;

    /**
     * The divisor of the wear percentage in TyreAdapter: a limit of "50000" with km_run "35000"
     * gives 70.
     */
    @SerializedName("km_limit")
    private String km_limit;

    /**
     * Displayed as given; no unit or conversion is applied here.
     */
    @SerializedName("tread_depth")
    private String tread_depth;

    @SerializedName("note")
    private String note;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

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

    public String getTyre_number() {
        return tyre_number;
    }

    public void setTyre_number(String tyre_number) {
        this.tyre_number = tyre_number;
    }

    public String getTyre_size() {
        return tyre_size;
    }

    public void setTyre_size(String tyre_size) {
        this.tyre_size = tyre_size;
    }

    public String getTyre_type() {
        return tyre_type;
    }

    public void setTyre_type(String tyre_type) {
        this.tyre_type = tyre_type;
    }

    public String getTyre_pattern() {
        return tyre_pattern;
    }

    public void setTyre_pattern(String tyre_pattern) {
        this.tyre_pattern = tyre_pattern;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTyre_cost() {
        return tyre_cost;
    }

    public void setTyre_cost(String tyre_cost) {
        this.tyre_cost = tyre_cost;
    }

    public String getTyre_condition() {
        return tyre_condition;
    }

    public void setTyre_condition(String tyre_condition) {
        this.tyre_condition = tyre_condition;
    }

    public String getTyre_status() {
        return tyre_status;
    }

    public void setTyre_status(String tyre_status) {
        this.tyre_status = tyre_status;
    }

    public String getVehicle_assign() {
        return vehicle_assign;
    }

    public void setVehicle_assign(String vehicle_assign) {
        this.vehicle_assign = vehicle_assign;
    }

    public String getAxle_position() {
        return axle_position;
    }

    public void setAxle_position(String axle_position) {
        this.axle_position = axle_position;
    }

    public String getMount_status() {
        return mount_status;
    }

    public void setMount_status(String mount_status) {
        this.mount_status = mount_status;
    }

    public String getKm_run() {
        return km_run;
    }

    public void setKm_run(String km_run) {
        this.km_run = km_run;
    }

    public String getKm_limit() {
        return km_limit;
    }

    public void setKm_limit(String km_limit) {
        this.km_limit = km_limit;
    }

    public String getTread_depth() {
        return tread_depth;
    }

    public void setTread_depth(String tread_depth) {
        this.tread_depth = tread_depth;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

}
