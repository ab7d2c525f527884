/*
 * Carries a settings row as plain text: report layout values and a logo, four prefix and
 * start-number pairs (report, wo, sc, po), a notification address, tax values, several on/off
 * flags, currency, fuel values and a po pre-approved limit. Nothing here parses or checks a value.
 * Each number, flag and limit stays as the text Gson read, so every caller that computes with one
 * must parse it and deal with null, empty or malformed text itself.
 */
package com.sylanex.hvi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Settings table, read and written by SettingDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_Settings {

    /**
     * Gson binds this field by the key "id"; the Java name may change, but the annotation value
     * must match the column. Two fields with one key make Gson throw when it builds the class
     * adapter.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("report_header")
    private String report_header;

    @SerializedName("report_font")
    private String report_font;

    @SerializedName("footer_left")
    private String footer_left;

    @SerializedName("footer_right")
    private String footer_right;

    @SerializedName("logo")
    private String logo;

    /**
     * Each prefix pairs with a start number, but only by name. Setting one leaves the other
     * untouched, so both must be set together.
     */
    @SerializedName("report_prefix")
    private String report_prefix;

    /**
     * A JSON number arrives as its literal text, e.g. 1001 becomes "1001", and Integer.parseInt
     * gives 1001 back. If the server sends 1001.0, the text "1001.0" makes Integer.parseInt throw
     * NumberFormatException.
     */
    @SerializedName("report_start_no")
    private String report_start_no;

    @SerializedName("wo_prefix")
    private String wo_prefix;

    @SerializedName("wo_start_no")
    private String wo_start_no;

    @SerializedName("sc_prefix")
    private String sc_prefix;

    @SerializedName("sc_start_no")
    private String sc_start_no;

    @SerializedName("notification_email")
    private String notification_email;

    /**
     * The tax value is text, so any arithmetic must parse it first. The three tax_on_* fields
     * below are separate Strings with no link to it here.
     */
    @SerializedName("tax")
    private String tax;

    @SerializedName("tax_on_parts")
    private String tax_on_parts;

    @SerializedName("tax_on_labor")
    private String tax_on_labor;

    @SerializedName("tax_on_other")
    private String tax_on_other;

    /**
     * Flags are Strings, not booleans. Gson stores JSON true as "true", while a numeric column
     * arrives as the digits it holds, so a test must match the exact text the server sends.
     */
    @SerializedName("time_flag")
    private String time_flag;

    @SerializedName("cost_flag")
    private String cost_flag;

    @SerializedName("currency")
    private String currency;

    @SerializedName("location_flag")
    private String location_flag;

    @SerializedName("note_flag")
    private String note_flag;

    @SerializedName("image_flag")
    private String image_flag;

    @SerializedName("fuel_source_flag")
    private String fuel_source_flag;

    @SerializedName("fuel_alert_flag")
    private String fuel_alert_flag;

    /**
     * Limits are text. Comparing them as Strings orders them character by character, so
     * "900".compareTo("1000") is positive even though 900 < 1000; parse them before comparing.
     */
    @SerializedName("fuel_issue_limit")
    private String fuel_issue_limit;

    @SerializedName("po_prefix")
    private String po_prefix;

    @SerializedName("po_start_no")
    private String po_start_no;

    /**
     * Same caution as the fuel limit: parse before comparing, and treat null as unset rather than
     * as zero.
     */
    @SerializedName("po_pre_approved_limit")
    private String po_pre_approved_limit;

    /**
     * Gson creates instances through this constructor before filling fields. A key missing from
     * the JSON leaves its field null, so every getter here can return null.
     */
    public HVI_Settings() {
    }

    public String getmId() {
        return mId;
    }

    /**
     * No validation happens. If Gson serializes this object with its default settings, a null set
     * here drops the "id" key from the JSON instead of writing null.
     */
    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getReport_header() {
        return report_header;
    }

    public void setReport_header(String report_header) {
        this.report_header = report_header;
    }

    public String getReport_font() {
        return report_font;
    }

    public void setReport_font(String report_font) {
        this.report_font = report_font;
    }

    public String getFooter_left() {
        return footer_left;
    }

    public void setFooter_left(String footer_left) {
        this.footer_left = footer_left;
    }

    public String getFooter_right() {
        return footer_right;
    }

    public void setFooter_right(String footer_right) {
        this.footer_right = footer_right;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getReport_prefix() {
        return report_prefix;
    }

    public void setReport_prefix(String report_prefix) {
        this.report_prefix = report_prefix;
    }

    /**
     * Returns raw text such as "1001". Integer.parseInt throws on null, empty or decimal text, so
     * callers need a fallback.
     */
    public String getReport_start_no() {
        return report_start_no;
    }

    public void setReport_start_no(String report_start_no) {
        this.report_start_no = report_start_no;
    }

    public String getWo_prefix() {
        return wo_prefix;
    }

    public void setWo_prefix(String wo_prefix) {
        this.wo_prefix = wo_prefix;
    }

    public String getWo_start_no() {
        return wo_start_no;
    }

    public void setWo_start_no(String wo_start_no) {
        this.wo_start_no = wo_start_no;
    }

    public String getSc_prefix() {
        return sc_prefix;
    }

    public void setSc_prefix(String sc_prefix) {
        this.sc_prefix = sc_prefix;
    }

    public String getSc_start_no() {
        return sc_start_no;
    }

    public void setSc_start_no(String sc_start_no) {
        this.sc_start_no = sc_start_no;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    /**
     * Returns the text as received; "" and null both reach the caller unchanged.
     */
    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTax_on_parts() {
        return tax_on_parts;
    }

    public void setTax_on_parts(String tax_on_parts) {
        this.tax_on_parts = tax_on_parts;
    }

    public String getTax_on_labor() {
        return tax_on_labor;
    }

    public void setTax_on_labor(String tax_on_labor) {
        this.tax_on_labor = tax_on_labor;
    }

    public String getTax_on_other() {
        return tax_on_other;
    }

    public void setTax_on_other(String tax_on_other) {
        this.tax_on_other = tax_on_other;
    }

    public String getTime_flag() {
        return time_flag;
    }

    public void setTime_flag(String time_flag) {
        this.time_flag = time_flag;
    }

    public String getCost_flag() {
        return cost_flag;
    }

    public void setCost_flag(String cost_flag) {
        this.cost_flag = cost_flag;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocation_flag() {
        return location_flag;
    }

    public void setLocation_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    public String getNote_flag() {
        return note_flag;
    }

    public void setNote_flag(String note_flag) {
        this.note_flag = note_flag;
    }

    public String getImage_flag() {
        return image_flag;
    }

    public void setImage_flag(String image_flag) {
        this.image_flag = image_flag;
    }

    public String getFuel_source_flag() {
        return fuel_source_flag;
    }

    public void setFuel_source_flag(String fuel_source_flag) {
        this.fuel_source_flag = fuel_source_flag;
    }

    public String getFuel_alert_flag() {
        return fuel_alert_flag;
    }

    public void setFuel_alert_flag(String fuel_alert_flag) {
        this.fuel_alert_flag = fuel_alert_flag;
    }

    /**
     * Returns text; compare it numerically only after parsing, as the field note explains.
     */
    public String getFuel_issue_limit() {
        return fuel_issue_limit;
    }

    public void setFuel_issue_limit(String fuel_issue_limit) {
        this.fuel_issue_limit = fuel_issue_limit;
    }

    public String getPo_prefix() {
        return po_prefix;
    }

    public void setPo_prefix(String po_prefix) {
        this.po_prefix = po_prefix;
    }

    public String getPo_start_no() {
        return po_start_no;
    }

    public void setPo_start_no(String po_start_no) {
        this.po_start_no = po_start_no;
    }

    /**
     * Returns null when the row had no such key, which a caller must not read as a limit of zero.
     */
    public String getPo_pre_approved_limit() {
        return po_pre_approved_limit;
    }

    public void setPo_pre_approved_limit(String po_pre_approved_limit) {
        this.po_pre_approved_limit = po_pre_approved_limit;
    }
}
