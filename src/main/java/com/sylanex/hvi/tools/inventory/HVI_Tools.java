/*
 * Holds one tool record that Gson fills and serialises through the annotated keys, with a getter
 * and setter for each field that store and return the value unchanged. Nothing is checked or
 * converted here, so numeric-looking values such as quantity, cost and year reach callers as text
 * they must parse.
 */
package com.sylanex.hvi.tools.inventory;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Tools table, read and written by ToolsDB. Gson maps the fields through their
 * @SerializedName keys, so the keys are the table's column names; every value is kept as a String
 * unless the table defines the column otherwise.
 */
public class HVI_Tools {

    /**
     * Only this field's Java name differs from its key; Gson matches on "id", so the field can be
     * renamed freely but changing the annotation breaks the mapping. Its accessors are getmId and
     * setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("serial_number")
    private String serial_number;

    @SerializedName("tool_name")
    private String tool_name;

    /**
     * An empty or non-numeric quantity passes through unchecked, so any caller doing arithmetic
     * must parse it and handle failure.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("description")
    private String description;

    @SerializedName("tool_type")
    private String tool_type;

    @SerializedName("manufacture")
    private String manufacture;

    /**
     * barcode is a separate field from serial_number; nothing here ties the two together.
     */
    @SerializedName("barcode")
    private String barcode;

    @SerializedName("status")
    private String status;

    @SerializedName("model")
    private String model;

    @SerializedName("department")
    private String department;

    @SerializedName("image")
    private String image;

    /**
     * Cost and year below are likewise text, kept exactly as received.
     */
    @SerializedName("cost")
    private String cost;

    @SerializedName("year")
    private String year;

    @SerializedName("last_service_date")
    private String last_service_date;

    /**
     * reading sits next to last_service_date, and no unit for it is stored in this record.
     */
    @SerializedName("reading")
    private String reading;

    @SerializedName("created_date")
    private String created_date;

    /**
     * linked_vehicle is a plain value; no link to any vehicle record is checked here.
     */
    @SerializedName("linked_vehicle")
    private String linked_vehicle;

    /**
     * location_id and location_name are stored separately; setting one never updates the other, so
     * callers keep them consistent.
     */
    @SerializedName("location_id")
    private String location_id;

    @SerializedName("location_name")
    private String location_name;

    /**
     * Gson uses this no-argument constructor to create an instance before setting fields, so every
     * field starts as null and stays null when its key is absent from the JSON.
     */
    public HVI_Tools() {
    }

    /**
     * Returns null when the record has no id yet or the key was missing.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Stores the value as given, with no trimming or null check; the other setters behave the same
     * way.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getTool_name() {
        return tool_name;
    }

    public void setTool_name(String tool_name) {
        this.tool_name = tool_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTool_type() {
        return tool_type;
    }

    public void setTool_type(String tool_type) {
        this.tool_type = tool_type;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLast_service_date() {
        return last_service_date;
    }

    public void setLast_service_date(String last_service_date) {
        this.last_service_date = last_service_date;
    }

    public String getReading() {
        return reading;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
