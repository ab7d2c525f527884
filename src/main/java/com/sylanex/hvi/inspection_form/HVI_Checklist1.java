package com.sylanex.hvi.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Checklist1 table, read and written by ChecklistDB1. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_Checklist1 {

    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    @SerializedName("group_name")
    private String group_name;

    @SerializedName("language")
    private String language;

    @SerializedName("description")
    private String description;

    @SerializedName("active_status")
    private String active_status;

    @SerializedName("type")
    private String type;

    @SerializedName("industry")
    private String industry;

    @SerializedName("category")
    private String category;

    public HVI_Checklist1() {
    }

    /**
     * Builds a form header from an assignment row: id is the form id, email the owner's e-mail and
     * name the form (group) name.
     */
    public HVI_Checklist1(String id, String email, String name) {
        this.mId = id;
        this.user_email = email;
        this.group_name = name;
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

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActive_status() {
        return active_status;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
