/*
 * Holds one problem report as plain fields that Gson maps to the JSON keys in the annotations.
 * ReportProblem fills it through setters and passes it to
 * MobileServiceClient.getTable(JrsReportIssue.class).insert, so the key names decide how it is
 * stored.
 */
package com.sylanex.hvi.helps_support;

public class JrsReportIssue {

    /**
     * ReportProblem never sets this value, so it is null when that screen inserts a report.
     */
    @com.google.gson.annotations.SerializedName("id")
    private String mId;

    @com.google.gson.annotations.SerializedName("user_email")
    private String user_email;

    @com.google.gson.annotations.SerializedName("issue_type")
    private String issue_type;

    @com.google.gson.annotations.SerializedName("other_issue")
    private String other_issue;

    @com.google.gson.annotations.SerializedName("note")
    private String note;

    @com.google.gson.annotations.SerializedName("app_name")
    private String app_name;

    /**
     * ReportProblem builds its reports through this empty constructor and then fills each field
     * with its setter.
     */
    public JrsReportIssue() {

    }

    /**
     * The arguments are assigned in the same order as the fields are declared: id, email, issue
     * type, other issue, note, app name.
     */
    public JrsReportIssue(String mId, String user_email, String issue_type, String other_issue, String note, String app_name) {
        this.mId = mId;
        this.user_email = user_email;
        this.issue_type = issue_type;
        this.other_issue = other_issue;
        this.note = note;
        this.app_name = app_name;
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

    public String getIssue_type() {
        return issue_type;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }

    public String getOther_issue() {
        return other_issue;
    }

    public void setOther_issue(String other_issue) {
        this.other_issue = other_issue;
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
}
