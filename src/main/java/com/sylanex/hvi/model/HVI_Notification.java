/*
 * Holds a team's notification setup as plain text: a notification address, four pairs of _email
 * and _app values (inspection_fault, wo_status, incident, fuel), an active status and a
 * notification area. No value is checked or converted. Whatever Gson reads for a column is stored
 * unchanged and returned unchanged by its getter, and a value passed to a setter is what gets
 * written back.
 */
package com.sylanex.hvi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Notification table, read and written by NotificationDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_Notification {

    /**
     * Gson matches the JSON key "id", not the Java name. The field can be renamed freely, but
     * changing the annotation value changes the column it binds to. Two fields with the same key
     * make Gson throw when it builds its adapter for this class.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("team_id")
    private String team_id;

    @SerializedName("team_name")
    private String team_name;

    @SerializedName("notification_email")
    private String notification_email;

    /**
     * Each _email/_app pair is two independent Strings. Nothing here links them, so setting one
     * leaves its partner as it was.
     */
    @SerializedName("inspection_fault_email")
    private String inspection_fault_email;

    @SerializedName("inspection_fault_app")
    private String inspection_fault_app;

    @SerializedName("wo_status_email")
    private String wo_status_email;

    @SerializedName("wo_status_app")
    private String wo_status_app;

    @SerializedName("incident_email")
    private String incident_email;

    @SerializedName("incident_app")
    private String incident_app;

    @SerializedName("fuel_email")
    private String fuel_email;

    @SerializedName("fuel_app")
    private String fuel_app;

    /**
     * Kept as a String even if the column holds a number or boolean. Gson's String adapter stores
     * the token's text, e.g. JSON true becomes "true", so checks must compare text.
     */
    @SerializedName("active_status")
    private String active_status;

    @SerializedName("notification_area")
    private String notification_area;

    /**
     * Gson builds instances through this no-argument constructor and then fills the fields. Any
     * key missing from the JSON leaves its field null, so every getter can return null.
     */
    public HVI_Notification() {
    }

    public String getmId() {
        return mId;
    }

    /**
     * No validation is done. If Gson writes this object with its default settings, a null set here
     * leaves the "id" key out of the JSON instead of sending a null.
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

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getInspection_fault_email() {
        return inspection_fault_email;
    }

    public void setInspection_fault_email(String inspection_fault_email) {
        this.inspection_fault_email = inspection_fault_email;
    }

    public String getInspection_fault_app() {
        return inspection_fault_app;
    }

    public void setInspection_fault_app(String inspection_fault_app) {
        this.inspection_fault_app = inspection_fault_app;
    }

    public String getWo_status_email() {
        return wo_status_email;
    }

    public void setWo_status_email(String wo_status_email) {
        this.wo_status_email = wo_status_email;
    }

    public String getWo_status_app() {
        return wo_status_app;
    }

    public void setWo_status_app(String wo_status_app) {
        this.wo_status_app = wo_status_app;
    }

    public String getIncident_email() {
        return incident_email;
    }

    public void setIncident_email(String incident_email) {
        this.incident_email = incident_email;
    }

    public String getIncident_app() {
        return incident_app;
    }

    public void setIncident_app(String incident_app) {
        this.incident_app = incident_app;
    }

    public String getFuel_email() {
        return fuel_email;
    }

    public void setFuel_email(String fuel_email) {
        this.fuel_email = fuel_email;
    }

    public String getFuel_app() {
        return fuel_app;
    }

    public void setFuel_app(String fuel_app) {
        this.fuel_app = fuel_app;
    }

    public String getActive_status() {
        return active_status;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    /**
     * Returns the raw text; a caller must handle null and empty before matching it against known
     * areas.
     */
    public String getNotification_area() {
        return notification_area;
    }

    public void setNotification_area(String notification_area) {
        this.notification_area = notification_area;
    }
}
