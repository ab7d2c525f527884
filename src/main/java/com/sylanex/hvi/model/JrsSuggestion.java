/*
 * Holds one suggestion record (an id, the user's email, a feature type, a free-text note and an
 * app name) with plain getters, setters and two constructors, and Gson reads and writes it through
 * the @SerializedName keys.
 */
package com.sylanex.hvi.model;

import com.google.gson.annotations.SerializedName;

public class JrsSuggestion {
    /**
     * Gson matches JSON by these key strings, not by field or getter names, so renaming a field
     * such as mId keeps the JSON keys the same, while changing a key string changes what is read
     * and written.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("user_email")
    private String user_email;
    @SerializedName("feature_type")
    private String feature_type;
    @SerializedName("note")
    private String note;
    @SerializedName("app_name")
    private String app_name;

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

    public String getFeature_type() {
        return feature_type;
    }

    public void setFeature_type(String feature_type) {
        this.feature_type = feature_type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public JrsSuggestion() {
    }

    public JrsSuggestion(String mId, String user_email, String feature_type, String note, String app_name) {
        this.mId = mId;
        this.user_email = user_email;
        this.feature_type = feature_type;
        this.note = note;
        this.app_name = app_name;
    }
}
