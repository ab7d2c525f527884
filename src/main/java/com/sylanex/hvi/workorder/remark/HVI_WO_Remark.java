/*
 * Plain data holder for one work-order remark, mapped to and from JSON by Gson through the
 * @SerializedName keys. Changing a key string changes the wire format, but renaming the Java field
 * does not. Every value, including id, dates and the archive flag, is kept as a String.
 * RemarkFragment fills it, RemarkDB stores it and RemarkAdapter shows it.
 */
package com.sylanex.hvi.workorder.remark;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Remark {

    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("wo_id")
    private String wo_id;
    @SerializedName("remark")
    private String remark;
    @SerializedName("added_date")
    private String added_date;
    @SerializedName("added_by")
    private String added_by;
    @SerializedName("archive")
    private String archive;


    /**
     * The no-argument constructor lets Gson build instances, and lets callers start a new remark
     * empty and fill its fields afterwards.
     */
    public HVI_WO_Remark() {
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
}
