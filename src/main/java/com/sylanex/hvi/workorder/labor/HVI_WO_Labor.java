/*
 * Carries one labor entry of a work order: the person, the labor code, the time, the rate, the
 * cost and an optional note, all as text. LaborAdapter shows each entry as a row. It falls back
 * from labor_name to user_id when the name is null or empty, reads labor_time as whole minutes,
 * and prints labor_rate and labor_cost exactly as stored. The class itself holds no logic, and
 * getters return whatever Gson or a setter put there, null included.
 */
package com.sylanex.hvi.workorder.labor;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_WO_Labor table, read and written by LaborDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_WO_Labor {

    /**
     * The key "id" maps to mId, hence the getmId and setmId accessor names.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("user_id")
    private String user_id;

    /**
     * LaborAdapter shows this as the row's name. When it is null or empty, user_id is shown in its
     * place.
     */
    @SerializedName("labor_name")
    private String labor_name;

    /**
     * A null code shows as an empty value in the row rather than the word null.
     */
    @SerializedName("labor_code")
    private String labor_code;

    @SerializedName("labor_rate")
    private String labor_rate;

    /**
     * LaborAdapter reads this as a count of minutes. "135" displays as 2h 15m (135 / 60 = 2, 135 %
     * 60 = 15). Null, "", "1.5" or any other text that Integer.parseInt rejects displays as 0h 0m.
     */
    @SerializedName("labor_time")
    private String labor_time;

    /**
     * Nothing here derives the cost from labor_rate and labor_time. The row prints "time x rate =
     * cost" with the three values as stored, so the cost shown is whatever was last set.
     */
    @SerializedName("labor_cost")
    private String labor_cost;

    /**
     * A null or empty note hides the note line of the row. Any other value is shown as is.
     */
    @SerializedName("labor_note")
    private String labor_note;

    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("archive")
    private String archive;

    /**
     * Gson builds instances through this constructor, leaving absent keys null.
     */
    public HVI_WO_Labor() {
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLabor_name() {
        return labor_name;
    }

    public void setLabor_name(String labor_name) {
        this.labor_name = labor_name;
    }

    public String getLabor_code() {
        return labor_code;
    }

    public void setLabor_code(String labor_code) {
        this.labor_code = labor_code;
    }

    public String getLabor_rate() {
        return labor_rate;
    }

    public void setLabor_rate(String labor_rate) {
        this.labor_rate = labor_rate;
    }

    public String getLabor_time() {
        return labor_time;
    }

    public void setLabor_time(String labor_time) {
        this.labor_time = labor_time;
    }

    public String getLabor_cost() {
        return labor_cost;
    }

    public void setLabor_cost(String labor_cost) {
        this.labor_cost = labor_cost;
    }

    public String getLabor_note() {
        return labor_note;
    }

    public void setLabor_note(String labor_note) {
        this.labor_note = labor_note;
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

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
