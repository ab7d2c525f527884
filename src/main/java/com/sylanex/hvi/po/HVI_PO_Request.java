/*
 * Carries one request row as plain text: the item (number, name, part number, quantity and unit),
 * a priority, links to a work order and a vehicle, a po number, a description, a status, who
 * created it and when, and a location id. No value is parsed or checked, and no field is derived
 * from another. A caller must set every related field itself, e.g. both item_number and
 * part_number.
 */
package com.sylanex.hvi.po;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_PO_Request table, read and written by DemandDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_PO_Request {

    /**
     * Gson matches the key "id", so the annotation must keep the column name even if the Java
     * field is renamed. A second field with the same key would make Gson throw.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("item_number")
    private String item_number;

    @SerializedName("item_name")
    private String item_name;

    /**
     * The quantity is text. Integer.parseInt("4") gives 4, but "4.0" or "" throws
     * NumberFormatException, so callers must guard the parse.
     */
    @SerializedName("item_qty")
    private String item_qty;

    @SerializedName("item_unit")
    private String item_unit;

    @SerializedName("priority")
    private String priority;

    /**
     * Both links are plain text. Nothing here checks that they name an existing work order or
     * vehicle row.
     */
    @SerializedName("link_workorder")
    private String link_workorder;

    @SerializedName("link_vehicle")
    private String link_vehicle;

    @SerializedName("po_number")
    private String po_number;

    @SerializedName("description")
    private String description;

    /**
     * Status is compared as text. Matching must use equals, not ==, and must handle null when the
     * key was absent.
     */
    @SerializedName("status")
    private String status;

    /**
     * Dates stay as the raw text sent, with no parsing or time zone handling here. Sorting them as
     * Strings follows time order only if the format is fixed-width with the year first.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("part_number")
    private String part_number;

    /**
     * Gson builds instances with this constructor and then fills the fields. Any missing key
     * leaves its field null.
     */
    public HVI_PO_Request() {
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

    public String getItem_qty() {
        return item_qty;
    }

    public void setItem_qty(String item_qty) {
        this.item_qty = item_qty;
    }

    public String getItem_unit() {
        return item_unit;
    }

    public void setItem_unit(String item_unit) {
        this.item_unit = item_unit;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getLink_workorder() {
        return link_workorder;
    }

    public void setLink_workorder(String link_workorder) {
        this.link_workorder = link_workorder;
    }

    public String getLink_vehicle() {
        return link_vehicle;
    }

    public void setLink_vehicle(String link_vehicle) {
        this.link_vehicle = link_vehicle;
    }

    public String getPo_number() {
        return po_number;
    }

    public void setPo_number(String po_number) {
        this.po_number = po_number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * No validation is done. Under Gson's default settings a null set here leaves "status" out of
     * the JSON it writes.
     */
    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Returns null if the row carried no part_number key. item_number is held separately and is
     * not a fallback.
     */
    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }
}
