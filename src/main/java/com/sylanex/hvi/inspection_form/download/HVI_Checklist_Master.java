/*
 * Holds one checklist master record, filled by Gson from JSON whose keys are named in each
 * @SerializedName. Renaming a Java field keeps the JSON mapping, but changing a key string does
 * not. The no-argument constructor leaves every field null until values are set. The
 * three-argument constructor leaves description, checklist_id and category null.
 */
package com.sylanex.hvi.inspection_form.download;

import com.google.gson.annotations.SerializedName;

public class HVI_Checklist_Master {
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("group_name")
    private String group_name;
    @SerializedName("description")
    private String description;
    @SerializedName("checklist_id")
    private String checklist_id;
    @SerializedName("category")
    private String category;

    public HVI_Checklist_Master() {

    }

    public HVI_Checklist_Master(String mId, String master_email, String group_name) {
        this.mId = mId;
        this.master_email = master_email;
        this.group_name = group_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * getUser_email and setUser_email read and write the same master_email field as
     * getMaster_email and setMaster_email.
     */
    public String getUser_email() {
        return master_email;
    }

    public void setUser_email(String master_email) {
        this.master_email = master_email;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
