/*
 * A plain holder for one user profile row, with no logic beyond getters and setters. Gson fills
 * and reads the fields through the keys in the @SerializedName annotations, so a field can be
 * renamed freely but changing a key breaks the mapping. UserProfile reads the inspector, company,
 * contact and location values, writes the edited ones back, and hands the object to UserDB. It
 * calls insert when getmId() is null and update otherwise. Setters store whatever they get, null
 * included, with no checks.
 */
package com.sylanex.hvi.userprofile;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_UserProfile table, read and written by UserDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_UserProfile {

    /**
     * The key "id" differs from the field name. A null id is what makes UserProfile insert rather
     * than update, and it then sets the id to the signed-in email.
     */
    @SerializedName("id")
    private String mId;

    /**
     * When UserProfile inserts, it sets this to the same email it uses as the id.
     */
    @SerializedName("user_email")
    private String user_email;

    @SerializedName("prefix")
    private String prefix;

    @SerializedName("location")
    private String location;

    /**
     * UserProfile refuses to save when the trimmed name is blank, so a saved value is never empty
     * there.
     */
    @SerializedName("inspector_name")
    private String inspector_name;

    /**
     * Company name is required in the same way as the inspector name.
     */
    @SerializedName("company_name")
    private String company_name;

    @SerializedName("company_address")
    private String company_address;

    @SerializedName("contact")
    private String contact;

    @SerializedName("country")
    private String country;

    @SerializedName("default_type")
    private String default_type;

    @SerializedName("lead")
    private String lead;

    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    /**
     * Count and flag columns are kept as text. Nothing here parses them, so any numeric or boolean
     * reading is up to the caller.
     */
    @SerializedName("vehicle_count")
    private String vehicle_count;

    @SerializedName("business_type")
    private String business_type;

    @SerializedName("code")
    private String code;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("looking_for")
    private String looking_for;

    @SerializedName("integration")
    private String integration;

    @SerializedName("pay_flag")
    private String pay_flag;

    @SerializedName("country_code")
    private String country_code;

    @SerializedName("demo_flag")
    private String demo_flag;

    /**
     * Every field starts null, so a profile built here and never filled looks like an unsaved row
     * to UserProfile.
     */
    public HVI_UserProfile() {
    }

    /**
     * The getter name follows the field name mId, and UserProfile calls it by this exact name.
     */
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

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDefault_type() {
        return default_type;
    }

    public void setDefault_type(String default_type) {
        this.default_type = default_type;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public String getVehicle_count() {
        return vehicle_count;
    }

    public void setVehicle_count(String vehicle_count) {
        this.vehicle_count = vehicle_count;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLooking_for() {
        return looking_for;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getPay_flag() {
        return pay_flag;
    }

    public void setPay_flag(String pay_flag) {
        this.pay_flag = pay_flag;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getDemo_flag() {
        return demo_flag;
    }

    public void setDemo_flag(String demo_flag) {
        this.demo_flag = demo_flag;
    }
}
