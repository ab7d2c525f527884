/*
 * Holds one incident report record as text: its number, date and time, the vehicle by name and
 * number, the place and reporter, two storage paths, status columns and two spare columns. The
 * only behaviour is the empty constructor and one getter and setter per field. A new object has
 * every field null. Setters store their arguments unchanged, so an empty or malformed string is
 * kept as given. Because every value is a string, any numeric or flag meaning a caller gives to a
 * column is not enforced here.
 */
package com.sylanex.hvi.incident_report;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Acidental table, read and written by AcidentalReportDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_Acidental {

    /**
     * Serialized under the key id; the accessors are getmId and setmId, not getId and setId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    /**
     * Kept as text, so a value can carry a prefix before its digits, and ordering these values
     * compares them as strings.
     */
    @SerializedName("incident_number")
    private String incident_number;

    /**
     * Date and time are two independent strings with no format checked here; a caller that needs a
     * single instant must combine them itself.
     */
    @SerializedName("incident_date")
    private String incident_date;

    @SerializedName("incident_time")
    private String incident_time;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Vehicle name and number are copied values with no vehicle id field, so this record does not
     * follow later changes to the vehicle.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("location")
    private String location;

    /**
     * The key is reportedby with no underscore, unlike most of the other keys in this class.
     */
    @SerializedName("reportedby")
    private String reportedby;

    /**
     * Two separate path fields; nothing here ties blob_path to file_path or checks that either one
     * exists.
     */
    @SerializedName("blob_path")
    private String blob_path;

    @SerializedName("file_path")
    private String file_path;

    /**
     * A text column; whatever marker values callers store here are compared as strings.
     */
    @SerializedName("archive")
    private String archive;

    /**
     * Spare columns with no fixed meaning in this class.
     */
    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    /**
     * Text rather than a boolean, so any marker a caller chooses is stored as given.
     */
    @SerializedName("uploaded")
    private String uploaded;

    /**
     * Stored next to the free-text location; setting one never changes the other.
     */
    @SerializedName("location_id")
    private String location_id;

    /**
     * Gson uses this no-argument constructor when it builds a record from JSON.
     */
    public HVI_Acidental() {
    }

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

    public String getIncident_number() {
        return incident_number;
    }

    public void setIncident_number(String incident_number) {
        this.incident_number = incident_number;
    }

    public String getIncident_date() {
        return incident_date;
    }

    public void setIncident_date(String incident_date) {
        this.incident_date = incident_date;
    }

    public String getIncident_time() {
        return incident_time;
    }

    public void setIncident_time(String incident_time) {
        this.incident_time = incident_time;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReportedby() {
        return reportedby;
    }

    public void setReportedby(String reportedby) {
        this.reportedby = reportedby;
    }

    public String getBlob_path() {
        return blob_path;
    }

    public void setBlob_path(String blob_path) {
        this.blob_path = blob_path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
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

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
