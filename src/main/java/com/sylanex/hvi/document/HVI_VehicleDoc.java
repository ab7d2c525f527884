/*
 * Holds one vehicle attachment record as plain text: the attachment's type, name, URL, who
 * attached it and when, linked to a vehicle by id and number, to an owner email, and to a location
 * and team by id and name. The only behaviour is the empty constructor and one getter and setter
 * per field. A new object has every field null. Each setter stores its argument unchanged, with no
 * checks, so null, empty or badly formed values are kept exactly as given.
 */
package com.sylanex.hvi.document;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_VehicleDoc table, read and written by DocumentDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_VehicleDoc {

    /**
     * The Java name differs from the serialized key: Gson reads and writes this as id, and the
     * accessors are getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("vehicle_id")
    private String vehicle_id;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("attachment_type")
    private String attachment_type;

    @SerializedName("attachment_name")
    private String attachment_name;

    /**
     * Any string is accepted; nothing here checks that it is a URL or that it can be reached.
     */
    @SerializedName("attachment_url")
    private String attachment_url;

    @SerializedName("attached_by")
    private String attached_by;

    /**
     * Held as text, so no date format is enforced here, and sorting or comparing these values
     * compares strings, not dates.
     */
    @SerializedName("attached_date")
    private String attached_date;

    /**
     * The id and the name are separate fields; setting one never updates the other, so callers
     * must keep the pair consistent.
     */
    @SerializedName("location_id")
    private String location_id;

    @SerializedName("location_name")
    private String location_name;

    /**
     * Like the location pair, team id and team name are set independently.
     */
    @SerializedName("team_id")
    private String team_id;

    @SerializedName("team_name")
    private String team_name;

    /**
     * Free text with no fixed set of values in this class.
     */
    @SerializedName("source")
    private String source;

    /**
     * Gson uses a no-argument constructor when one exists; callers can also use it to build a row
     * and then set fields one by one.
     */
    public HVI_VehicleDoc() {
    }

    /**
     * Returns null until setmId is called or Gson fills the id key.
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

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public String getAttached_by() {
        return attached_by;
    }

    public void setAttached_by(String attached_by) {
        this.attached_by = attached_by;
    }

    public String getAttached_date() {
        return attached_date;
    }

    public void setAttached_date(String attached_date) {
        this.attached_date = attached_date;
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

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
