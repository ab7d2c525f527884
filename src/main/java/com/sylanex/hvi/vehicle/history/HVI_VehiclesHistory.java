/*
 * Plain data holder: each column value lives in a private field with a matching getter and setter,
 * and none of them validate or convert anything. Gson fills and reads the fields by reflection
 * using the @SerializedName keys. Renaming a field or an accessor leaves the JSON unchanged, but
 * changing a key changes it.
 */
package com.sylanex.hvi.vehicle.history;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_VehiclesHistory table, read and written by VehicleHistoryDB. Gson maps the
 * fields through their @SerializedName keys, so the keys are the table's column names; every value
 * is kept as a String unless the table defines the column otherwise.
 */
public class HVI_VehiclesHistory {

    /**
     * The "id" key lands in mId, and its accessors keep the m prefix as getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * The reading is kept as text, with its unit in a separate field, so any arithmetic must parse
     * it first.
     */
    @SerializedName("odometer")
    private String odometer;

    @SerializedName("odometer_unit")
    private String odometer_unit;

    @SerializedName("status")
    private String status;

    /**
     * Stored verbatim; this class gives no meaning to any particular value.
     */
    @SerializedName("source")
    private String source;

    @SerializedName("type")
    private String type;

    /**
     * No date format is enforced here; the value is whatever text was stored.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    /**
     * Gson uses this no-arg constructor when it builds an instance, so every field stays null
     * until a key for it is read.
     */
    public HVI_VehiclesHistory() {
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

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOdometer_unit() {
        return odometer_unit;
    }

    public void setOdometer_unit(String odometer_unit) {
        this.odometer_unit = odometer_unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
