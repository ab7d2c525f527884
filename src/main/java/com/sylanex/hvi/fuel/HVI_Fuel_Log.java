/*
 * Holds one fuel-log record as plain fields that Gson maps to and from JSON using the keys in each
 * SerializedName annotation. Every value is kept as a String except unix_time, so quantities,
 * costs and meter readings arrive and leave as text, and any arithmetic must parse them first. The
 * accessors only read and write the fields, with no validation, conversion or defaults, so a key
 * missing from the JSON leaves its field null.
 */
package com.sylanex.hvi.fuel;

public class HVI_Fuel_Log {

    //Private Fields
    @com.google.gson.annotations.SerializedName("id")
    private String mId;

    @com.google.gson.annotations.SerializedName("user_email")
    private String user_email;

    @com.google.gson.annotations.SerializedName("vehicle_name")
    private String vehicle_name;

    @com.google.gson.annotations.SerializedName("fuel_date")
    private String fuel_date;

    @com.google.gson.annotations.SerializedName("created_by")
    private String created_by;

    /**
     * Kept as text like fuel_qty. No code here relates the two values, so any difference between
     * them has to be worked out by the caller after parsing both.
     */
    @com.google.gson.annotations.SerializedName("old_fuel_qty")
    private String old_fuel_qty;

    @com.google.gson.annotations.SerializedName("archive")
    private String archive;

    @com.google.gson.annotations.SerializedName("meter_unit")
    private String meter_unit;

    @com.google.gson.annotations.SerializedName("vehicle_number")
    private String vehicle_number;

    @com.google.gson.annotations.SerializedName("meter_reading")
    private String meter_reading;

    @com.google.gson.annotations.SerializedName("fuel_type")
    private String fuel_type;

    @com.google.gson.annotations.SerializedName("fuel_qty")
    private String fuel_qty;

    @com.google.gson.annotations.SerializedName("filling_source")
    private String filling_source;

    @com.google.gson.annotations.SerializedName("fuel_unit")
    private String fuel_unit;

    /**
     * fuel_cost and ltr_cost are independent strings, and neither is computed from the other or
     * from fuel_qty inside this class.
     */
    @com.google.gson.annotations.SerializedName("fuel_cost")
    private String fuel_cost;

    @com.google.gson.annotations.SerializedName("ltr_cost")
    private String ltr_cost;

    @com.google.gson.annotations.SerializedName("note")
    private String note;

    /**
     * image and image1 are two separate string slots with the same handling, and nothing here
     * links them or checks their content.
     */
    @com.google.gson.annotations.SerializedName("image")
    private String image;

    @com.google.gson.annotations.SerializedName("image1")
    private String image1;

    @com.google.gson.annotations.SerializedName("vendor_name")
    private String vendor_name;

    @com.google.gson.annotations.SerializedName("receiver_name")
    private String receiver_name;

    /**
     * Stored as an opaque string like the other fields, with no format enforced by this class.
     */
    @com.google.gson.annotations.SerializedName("receiver_sign")
    private String receiver_sign;

    @com.google.gson.annotations.SerializedName("bunker_id")
    private String bunker_id;

    @com.google.gson.annotations.SerializedName("location_id")
    private String location_id;

    /**
     * This is the only non-String field and it is boxed, so Gson leaves it null when the key is
     * absent. Unboxing a null into an int throws NullPointerException.
     */
    @com.google.gson.annotations.SerializedName("unix_time")
    private Integer unix_time;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    /**
     * Returns the boxed value unchanged, which may be null as noted on the field.
     */
    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getFuel_date() {
        return fuel_date;
    }

    public void setFuel_date(String fuel_date) {
        this.fuel_date = fuel_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getOld_fuel_qty() {
        return old_fuel_qty;
    }

    public void setOld_fuel_qty(String old_fuel_qty) {
        this.old_fuel_qty = old_fuel_qty;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getMeter_unit() {
        return meter_unit;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public void setMeter_unit(String meter_unit) {
        this.meter_unit = meter_unit;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getFuel_qty() {
        return fuel_qty;
    }

    public void setFuel_qty(String fuel_qty) {
        this.fuel_qty = fuel_qty;
    }

    public String getFilling_source() {
        return filling_source;
    }

    public void setFilling_source(String filling_source) {
        this.filling_source = filling_source;
    }

    public String getFuel_unit() {
        return fuel_unit;
    }

    public void setFuel_unit(String fuel_unit) {
        this.fuel_unit = fuel_unit;
    }

    public String getFuel_cost() {
        return fuel_cost;
    }

    public void setFuel_cost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public String getLtr_cost() {
        return ltr_cost;
    }

    public void setLtr_cost(String ltr_cost) {
        this.ltr_cost = ltr_cost;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_sign() {
        return receiver_sign;
    }

    public void setReceiver_sign(String receiver_sign) {
        this.receiver_sign = receiver_sign;
    }

    public String getBunker_id() {
        return bunker_id;
    }

    public void setBunker_id(String bunker_id) {
        this.bunker_id = bunker_id;
    }
}
