package com.sylanex.hvi.workorder.wo_model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_WO_Status table, read and written by WoStatusDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_WO_Status {

    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("wo_status")
    private String wo_status;

    @SerializedName("changed_date")
    private String changed_date;

    @SerializedName("changed_by")
    private String changed_by;

    @SerializedName("archive")
    private String archive;

    public HVI_WO_Status() {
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

    public String getWo_status() {
        return wo_status;
    }

    public void setWo_status(String wo_status) {
        this.wo_status = wo_status;
    }

    public String getChanged_date() {
        return changed_date;
    }

    public void setChanged_date(String changed_date) {
        this.changed_date = changed_date;
    }

    public String getChanged_by() {
        return changed_by;
    }

    public void setChanged_by(String changed_by) {
        this.changed_by = changed_by;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
