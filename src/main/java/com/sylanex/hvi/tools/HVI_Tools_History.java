/*
 * Holds one tool check-out and check-in record as plain string fields, filled from JSON by Gson
 * through the SerializedName keys and read back through getters and setters. Every value, counts
 * and times included, stays a String, so callers parse it themselves: the list adapter turns the
 * check-in counts into ints, and the list screen parses created_date to sort rows. The object
 * keeps no derived state and checks nothing, so any field can be null or empty when the source
 * JSON lacks or blanks it.
 */
package com.sylanex.hvi.tools;

import com.google.gson.annotations.SerializedName;

public class HVI_Tools_History {
    /**
     * The JSON key id maps to mId, which getmId and setmId expose; the list screen passes it on as
     * row_id and uses it to delete the stored row.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("linked_vehicle")
    private String linked_vehicle;
    /**
     * Must be non-null for any row that reaches the adapter's search filter, which calls contains
     * on it directly; tool_name and check_out_time carry the same requirement.
     */
    @SerializedName("serial_number")
    private String serial_number;
    @SerializedName("tool_name")
    private String tool_name;
    @SerializedName("check_out_by")
    private String check_out_by;
    @SerializedName("check_in_by")
    private String check_in_by;
    @SerializedName("check_out_to")
    private String check_out_to;
    @SerializedName("check_in_to")
    private String check_in_to;
    @SerializedName("check_out_time")
    private String check_out_time;
    /**
     * The adapter shows the check-in line only when this is non-null; with it null the line is
     * blanked even if check-in counts are set.
     */
    @SerializedName("check_in_time")
    private String check_in_time;
    /**
     * Count of tools checked out, kept as text and shown as-is by the adapter, which never parses
     * it.
     */
    @SerializedName("quantity")
    private String quantity;
    /**
     * Read by the adapter as a code: 1 issued, 2 returned, 3 partially returned, 4 lost returned;
     * it is compared with equals, so it must be non-null when a row is bound.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("image_check_out")
    private String image_check_out;
    @SerializedName("image_check_in")
    private String image_check_in;
    @SerializedName("check_out_note")
    private String check_out_note;
    @SerializedName("check_in_note")
    private String check_in_note;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("location_name")
    private String location_name;
    /**
     * The only field the search filter tests for null before matching, so rows may leave it out.
     */
    @SerializedName("customer")
    private String customer;
    @SerializedName("site")
    private String site;
    /**
     * Parsed by the list screen with the English pattern dd-MMM-yyyy hh:mm a to order rows newest
     * first; text that fails to parse sorts after every parsed date.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("actual_check_in")
    private String actual_check_in;
    /**
     * Good and damaged counts are parsed with Integer.parseInt when both are non-empty, so a
     * non-numeric value there makes binding throw NumberFormatException; the adapter then shows
     * their sum, for example 3 and 1 show as 4.
     */
    @SerializedName("check_in_good_qty")
    private String check_in_good_qty;
    @SerializedName("check_in_damaged_qty")
    private String check_in_damaged_qty;
    /**
     * Unlike the good and damaged counts, this one is not added into the check-in total the
     * adapter shows.
     */
    @SerializedName("check_in_lost_qty")
    private String check_in_lost_qty;
    @SerializedName("archive")
    private String archive;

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

    public String getCheck_in_good_qty() {
        return check_in_good_qty;
    }

    public void setCheck_in_good_qty(String check_in_good_qty) {
        this.check_in_good_qty = check_in_good_qty;
    }

    public String getCheck_in_damaged_qty() {
        return check_in_damaged_qty;
    }

    public void setCheck_in_damaged_qty(String check_in_damaged_qty) {
        this.check_in_damaged_qty = check_in_damaged_qty;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getCheck_in_lost_qty() {
        return check_in_lost_qty;
    }

    public void setCheck_in_lost_qty(String check_in_lost_qty) {
        this.check_in_lost_qty = check_in_lost_qty;
    }

    public String getCheck_out_to() {
        return check_out_to;
    }

    public void setCheck_out_to(String check_out_to) {
        this.check_out_to = check_out_to;
    }

    public String getCheck_out_note() {
        return check_out_note;
    }

    public void setCheck_out_note(String check_out_note) {
        this.check_out_note = check_out_note;
    }

    public String getCheck_in_to() {
        return check_in_to;
    }

    public void setCheck_in_to(String check_in_to) {
        this.check_in_to = check_in_to;
    }

    public String getCheck_in_note() {
        return check_in_note;
    }

    public void setCheck_in_note(String check_in_note) {
        this.check_in_note = check_in_note;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCheck_out_time() {
        return check_out_time;
    }

    public void setCheck_out_time(String check_out_time) {
        this.check_out_time = check_out_time;
    }

    public String getCheck_out_by() {
        return check_out_by;
    }

    public void setCheck_out_by(String check_out_by) {
        this.check_out_by = check_out_by;
    }

    public String getImage_check_in() {
        return image_check_in;
    }

    public void setImage_check_in(String image_check_in) {
        this.image_check_in = image_check_in;
    }

    public String getCheck_in_time() {
        return check_in_time;
    }

    public void setCheck_in_time(String check_in_time) {
        this.check_in_time = check_in_time;
    }

    public String getActual_check_in() {
        return actual_check_in;
    }

    public void setActual_check_in(String actual_check_in) {
        this.actual_check_in = actual_check_in;
    }

    public String getCheck_in_by() {
        return check_in_by;
    }

    public void setCheck_in_by(String check_in_by) {
        this.check_in_by = check_in_by;
    }

    public String getImage_check_out() {
        return image_check_out;
    }

    public void setImage_check_out(String image_check_out) {
        this.image_check_out = image_check_out;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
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
