/*
 * Holds one team member's record as plain strings. Each field is bound by Gson's @SerializedName
 * to a JSON key, so Gson can build the object from JSON or write it back. TeamDB returns and saves
 * these objects, and TeamActivity reads them for its menu actions. TeamAdapter reads them to draw
 * rows and flips is_checked in place during multi-selection.
 */
package com.sylanex.hvi.team_managemant;

import com.google.gson.annotations.SerializedName;

public class HVI_AccessControl {

    /**
     * Selection flag read and written by TeamAdapter. Only the exact string "1" counts as checked;
     * "0", null or any other value is unchecked.
     */
    @SerializedName("is_checked")
    private String is_checked;
    /**
     * Filled from the JSON key "id". TeamActivity passes this value as the row id when it edits,
     * blocks or deletes a member through TeamDB.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String name;
    @SerializedName("emailid")
    private String emailid;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("active")
    private String active;
    @SerializedName("master_email")
    private String master_email;
    /**
     * TeamActivity sets this to "Yes" when a member is blocked, then saves the record through
     * TeamDB.
     */
    @SerializedName("user_block")
    private String user_block;
    /**
     * Comma-separated numbers, each a 1-based index into the access_area string array. TeamAdapter
     * turns "1,3" into the first and third labels joined by ", ".
     */
    @SerializedName("user_access")
    private String user_access;
    @SerializedName("assign_vehicle")
    private String assign_vehicle;
    @SerializedName("assign_checklist")
    private String assign_checklist;
    /**
     * Returned to the calling screen under the extra "notify_email" when a member is picked in
     * select mode.
     */
    @SerializedName("notification_email")
    private String notification_email;
    @SerializedName("image")
    private String image;


    @SerializedName("code")
    private String code;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(String is_checked) {
        this.is_checked = is_checked;
    }

    /**
     * Either a numeric code "1" to "4" or a localized role name; TeamAdapter maps both forms to
     * the same chip label. The search filter matches against this raw text. Gson binds it by
     * annotation, so its position among the methods does not matter.
     */
    @SerializedName("role")
    private String role;
    @SerializedName("password")
    private String password;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_block() {
        return user_block;
    }

    public void setUser_block(String user_block) {
        this.user_block = user_block;
    }

    public String getUser_access() {
        return user_access;
    }

    public void setUser_access(String user_access) {
        this.user_access = user_access;
    }

    public String getAssign_vehicle() {
        return assign_vehicle;
    }

    public void setAssign_vehicle(String assign_vehicle) {
        this.assign_vehicle = assign_vehicle;
    }

    public String getAssign_checklist() {
        return assign_checklist;
    }

    public void setAssign_checklist(String assign_checklist) {
        this.assign_checklist = assign_checklist;
    }

    public String getNotification_email() {
        return notification_email;
    }

    public void setNotification_email(String notification_email) {
        this.notification_email = notification_email;
    }

    public String getImage() {
        return image;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
