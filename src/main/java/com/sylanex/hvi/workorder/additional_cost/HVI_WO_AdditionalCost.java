package com.sylanex.hvi.workorder.additional_cost;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_WO_AdditionalCost table, read and written by AdditionalCostDB. Gson maps the
 * fields through their @SerializedName keys, so the keys are the table's column names; every value
 * is kept as a String unless the table defines the column otherwise.
 */
public class HVI_WO_AdditionalCost {

    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("description")
    private String description;

    @SerializedName("cost")
    private String cost;

    @SerializedName("added_date")
    private String added_date;

    @SerializedName("added_by")
    private String added_by;

    @SerializedName("archive")
    private String archive;

    public HVI_WO_AdditionalCost() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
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
