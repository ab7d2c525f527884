/*
 * Holds one part or material line charged to a work order, with every value kept as a string and
 * mapped to a JSON key through Gson's @SerializedName. The class has only plain getters and
 * setters and no logic of its own. Numbers such as quantity, unit cost and total are parsed and
 * formatted by the code that uses the object. That code also keeps the two separate number fields,
 * parts_number and part_number, distinct.
 */
package com.sylanex.hvi.workorder.wo_parts;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Parts {
    /**
     * Row id, stored as a string; the parts screen fills it from the id that the insert returns,
     * and the edit and delete paths address the row by it.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("workorder")
    private String workorder;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    /**
     * Key used to find the matching stock item in PartsDB, so stock is only adjusted when this
     * value matches a stock number; it is a separate field from part_number below.
     */
    @SerializedName("parts_number")
    private String parts_number;

    /**
     * Separate value entered in its own field; stock lookups never use it.
     */
    @SerializedName("part_number")
    private String part_number;

    @SerializedName("parts_name")
    private String parts_name;

    /**
     * Free text that is parsed with Float.parseFloat when costs and stock are computed, so "2.5"
     * is accepted and "" is not.
     */
    @SerializedName("parts_qty")
    private String parts_qty;

    @SerializedName("parts_cost")
    private String parts_cost;

    /**
     * Quantity times unit cost, formatted with two decimals: quantity "3" and cost "4.5" give
     * "13.50".
     */
    @SerializedName("total_cost")
    private String total_cost;

    @SerializedName("parts_unit")
    private String parts_unit;

    /**
     * Sorted by parsing the pattern "dd-MMM-yyyy hh:mm a"; a value in any other form compares
     * equal to every other value.
     */
    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("note")
    private String note;

    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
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

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getWorkorder() {
        return workorder;
    }

    public void setWorkorder(String workorder) {
        this.workorder = workorder;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getParts_number() {
        return parts_number;
    }

    public void setParts_number(String parts_number) {
        this.parts_number = parts_number;
    }

    public String getParts_name() {
        return parts_name;
    }

    public String getParts_cost() {
        return parts_cost;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public void setParts_cost(String parts_cost) {
        this.parts_cost = parts_cost;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    public void setParts_name(String parts_name) {
        this.parts_name = parts_name;
    }

    public String getParts_qty() {
        return parts_qty;
    }

    public void setParts_qty(String parts_qty) {
        this.parts_qty = parts_qty;
    }

    public String getParts_unit() {
        return parts_unit;
    }

    public void setParts_unit(String parts_unit) {
        this.parts_unit = parts_unit;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
