/*
 * Carries one part record as plain text: item number, name and description, a quantity with its
 * unit, an amount, type, supplier, created date, three location fields, part number, manufacturer,
 * category and an archive value. Nothing here checks or converts a value. Every number stays as
 * the text Gson read, so stock or cost arithmetic belongs to the caller, which must parse and then
 * store the result back as a String.
 */
package com.sylanex.hvi.parts;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Parts table, read and written by PartsDB. Gson maps the fields through their
 * @SerializedName keys, so the keys are the table's column names; every value is kept as a String
 * unless the table defines the column otherwise.
 */
public class HVI_Parts {

    /**
     * Gson binds by the key "id", so the annotation value must match the column whatever the Java
     * field is called. Two fields sharing a key make Gson throw when it builds this class's
     * adapter.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    @SerializedName("item_number")
    private String item_number;

    @SerializedName("item_name")
    private String item_name;

    @SerializedName("item_desc")
    private String item_desc;

    /**
     * Quantity is text, so "2.5" and "3" both fit. To add one unit a caller parses first, e.g.
     * Double.parseDouble("2.5") + 1 = 3.5, then sets "3.5". String concatenation would give
     * "2.51".
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("unit")
    private String unit;

    /**
     * The amount is also text; null or "" must be handled before any parse, or Double.parseDouble
     * throws.
     */
    @SerializedName("amount")
    private String amount;

    @SerializedName("type")
    private String type;

    @SerializedName("supplier")
    private String supplier;

    @SerializedName("created_date")
    private String created_date;

    /**
     * location, location_id and location_name are three separate Strings. Setting one does not
     * update the others, so a caller moving a part must set each one it relies on.
     */
    @SerializedName("location")
    private String location;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("part_number")
    private String part_number;

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("category")
    private String category;

    /**
     * Holds whatever scalar the column sends as text; a JSON boolean arrives as "true" or "false".
     */
    @SerializedName("archive")
    private String archive;

    @SerializedName("location_name")
    private String location_name;

    /**
     * Gson fills instances made by this constructor. Any key missing from the JSON leaves its
     * field null.
     */
    public HVI_Parts() {
    }

    /**
     * Can return null when the row came without an "id" key.
     */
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

    public String getItem_number() {
        return item_number;
    }

    public void setItem_number(String item_number) {
        this.item_number = item_number;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getArchive() {
        return archive;
    }

    /**
     * No check is made. With Gson's default settings a null set here omits "archive" from the
     * written JSON rather than sending null.
     */
    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
