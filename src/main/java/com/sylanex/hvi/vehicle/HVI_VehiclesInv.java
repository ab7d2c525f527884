/*
 * Holds one vehicle row as plain String fields that Gson fills through the @SerializedName keys or
 * callers set through the setters. Each getter and setter passes its value through unchanged, with
 * no parsing or checking, so a value is whatever the JSON or the caller supplied, null included.
 */
package com.sylanex.hvi.vehicle;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_VehiclesInv table, read and written by VehicleDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 *
 * Several accessors are named differently from their columns, as the callers use them:
 * getVehicleSerial (vehicle_serial), getVehicleName (vehicle_name), getVehicleModal
 * (vehicle_model) and getVehicleOertaor (vehicle_operator).
 */
public class HVI_VehiclesInv {

    /**
     * The id key fills mId, which is reached through getmId and setmId. When reading, Gson turns a
     * JSON number into its text for a String field, so 42 becomes "42".
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    /**
     * Gson matches keys exactly, so this spelling must stay as the data has it; changing it would
     * leave the field null for rows that use the current key.
     */
    @SerializedName("vehicle_categoty")
    private String vehicle_categoty;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("vehicle_meter")
    private String vehicle_meter;

    @SerializedName("vehicle_serial")
    private String vehicle_serial;

    @SerializedName("vehicle_model")
    private String vehicle_model;

    @SerializedName("vehicle_operator")
    private String vehicle_operator;

    /**
     * Kept as text with no format checks here.
     */
    @SerializedName("vehicle_vin")
    private String vehicle_vin;

    @SerializedName("status")
    private String status;

    @SerializedName("mode")
    private String mode;

    /**
     * Stored exactly as given; nothing here reads or checks the image it names.
     */
    @SerializedName("imgurl")
    private String imgurl;

    /**
     * Dates are kept as the text the source sends; no parsing happens here, so the format is
     * whatever the data holds.
     */
    @SerializedName("purchase_date")
    private String purchase_date;

    /**
     * Kept as text rather than a number, so a value like "12.50" keeps its exact digits.
     */
    @SerializedName("asset_value")
    private String asset_value;

    /**
     * Some keys are camelCase while others are snake_case; each annotation has to match its key
     * character for character.
     */
    @SerializedName("warrantyExpDate")
    private String warrantyExpDate;

    @SerializedName("maintenancePriority")
    private String maintenancePriority;

    @SerializedName("createdDate")
    private String createdDate;

    @SerializedName("modifiedDate")
    private String modifiedDate;

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("modifiedBy")
    private String modifiedBy;

    /**
     * custom1 to custom4 carry no meaning in this class and are passed through untouched.
     */
    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    @SerializedName("custom3")
    private String custom3;

    @SerializedName("custom4")
    private String custom4;

    /**
     * The reading and its unit are two separate strings; no conversion between units happens here.
     */
    @SerializedName("odometer")
    private String odometer;

    @SerializedName("odometer_unit")
    private String odometer_unit;

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("gps_vehicle_id")
    private String gps_vehicle_id;

    /**
     * Kept as text with no numeric parsing here.
     */
    @SerializedName("engine_time")
    private String engine_time;

    @SerializedName("gps_last_updated")
    private String gps_last_updated;

    @SerializedName("job_last_updated")
    private String job_last_updated;

    @SerializedName("gps_address")
    private String gps_address;

    /**
     * Held as a single string; nothing here splits it into its two parts.
     */
    @SerializedName("lat_long")
    private String lat_long;

    /**
     * Flags are strings, not booleans: a JSON true is read as "true".
     */
    @SerializedName("gps_inspection_flag")
    private String gps_inspection_flag;

    @SerializedName("gps_inspection_range")
    private String gps_inspection_range;

    @SerializedName("gps_enabled")
    private String gps_enabled;

    /**
     * Stored as a string like the other ids, so numeric ids arrive as their text.
     */
    @SerializedName("location_id")
    private String location_id;

    /**
     * A string flag, read and written unchanged.
     */
    @SerializedName("archive")
    private String archive;

    /**
     * The reading and the date of the last service are kept as two independent strings; nothing
     * here ties one to the other.
     */
    @SerializedName("last_service_reading")
    private String last_service_reading;

    @SerializedName("last_service_date")
    private String last_service_date;

    /**
     * Gson uses this no-argument constructor, so every field starts null and a key absent from the
     * JSON leaves its field null.
     */
    public HVI_VehiclesInv() {
    }

    public String getmId() {
        return mId;
    }

    /**
     * Sets the value that the "id" key maps to.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getVehicle_categoty() {
        return vehicle_categoty;
    }

    public void setVehicle_categoty(String vehicle_categoty) {
        this.vehicle_categoty = vehicle_categoty;
    }

    /**
     * Returns the value of the vehicle_name key.
     */
    public String getVehicleName() {
        return vehicle_name;
    }

    public void setVehicleName(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_meter() {
        return vehicle_meter;
    }

    public void setVehicle_meter(String vehicle_meter) {
        this.vehicle_meter = vehicle_meter;
    }

    public String getVehicleSerial() {
        return vehicle_serial;
    }

    public void setVehicleSerial(String vehicle_serial) {
        this.vehicle_serial = vehicle_serial;
    }

    /**
     * Reads the vehicle_model key.
     */
    public String getVehicleModal() {
        return vehicle_model;
    }

    public void setVehicleModal(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    /**
     * Reads the vehicle_operator key.
     */
    public String getVehicleOertaor() {
        return vehicle_operator;
    }

    public void setVehicleOertaor(String vehicle_operator) {
        this.vehicle_operator = vehicle_operator;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public String getAsset_value() {
        return asset_value;
    }

    public void setAsset_value(String asset_value) {
        this.asset_value = asset_value;
    }

    public String getWarrantyExpDate() {
        return warrantyExpDate;
    }

    public void setWarrantyExpDate(String warrantyExpDate) {
        this.warrantyExpDate = warrantyExpDate;
    }

    public String getMaintenancePriority() {
        return maintenancePriority;
    }

    public void setMaintenancePriority(String maintenancePriority) {
        this.maintenancePriority = maintenancePriority;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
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

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getGps_vehicle_id() {
        return gps_vehicle_id;
    }

    public void setGps_vehicle_id(String gps_vehicle_id) {
        this.gps_vehicle_id = gps_vehicle_id;
    }

    public String getEngine_time() {
        return engine_time;
    }

    public void setEngine_time(String engine_time) {
        this.engine_time = engine_time;
    }

    public String getGps_last_updated() {
        return gps_last_updated;
    }

    public void setGps_last_updated(String gps_last_updated) {
        this.gps_last_updated = gps_last_updated;
    }

    public String getJob_last_updated() {
        return job_last_updated;
    }

    public void setJob_last_updated(String job_last_updated) {
        this.job_last_updated = job_last_updated;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getGps_inspection_flag() {
        return gps_inspection_flag;
    }

    public void setGps_inspection_flag(String gps_inspection_flag) {
        this.gps_inspection_flag = gps_inspection_flag;
    }

    public String getGps_inspection_range() {
        return gps_inspection_range;
    }

    public void setGps_inspection_range(String gps_inspection_range) {
        this.gps_inspection_range = gps_inspection_range;
    }

    public String getGps_enabled() {
        return gps_enabled;
    }

    public void setGps_enabled(String gps_enabled) {
        this.gps_enabled = gps_enabled;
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
     * Returned exactly as stored; any numeric use is left to the caller.
     */
    public String getLast_service_reading() {
        return last_service_reading;
    }

    public void setLast_service_reading(String last_service_reading) {
        this.last_service_reading = last_service_reading;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    /**
     * The value is stored unchanged, with no date check.
     */
    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }
}
