/*
 * Holds one work-order attachment record as plain mutable fields, each with a getter and setter
 * pair, and no logic beyond storing values. Gson fills an instance from JSON or turns it back into
 * JSON. Any key missing from the input leaves its field null, so every getter may return null and
 * callers must check before use.
 */
package com.sylanex.hvi.workorder.attachment;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_WO_Attachment table, read and written by AttachmentDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 */
public class HVI_WO_Attachment {

    /**
     * The JSON key "id" lands in mId, so its accessors are getmId and setmId. Gson goes by the
     * annotation, not the field name, so renaming the field keeps the mapping but changing the key
     * string breaks it.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    /**
     * The work order key is held as text, so matching it against another id needs String.equals,
     * not ==.
     */
    @SerializedName("wo_id")
    private String wo_id;

    @SerializedName("attachment_name")
    private String attachment_name;

    @SerializedName("attachment_type")
    private String attachment_type;

    @SerializedName("attachment_url")
    private String attachment_url;

    @SerializedName("attached_by")
    private String attached_by;

    /**
     * The date stays unparsed text, and nothing here checks its format, so any sorting or parsing
     * falls to the caller.
     */
    @SerializedName("attached_date")
    private String attached_date;

    @SerializedName("archive")
    private String archive;

    /**
     * Gson calls this no-argument constructor to build an instance, then sets only the fields
     * whose keys appear in the JSON.
     */
    public HVI_WO_Attachment() {
    }

    public String getmId() {
        return mId;
    }

    /**
     * Setters store the value as given, null included, with no check or trimming.
     */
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

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public void setAttachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public String getAttached_by() {
        return attached_by;
    }

    public void setAttached_by(String attached_by) {
        this.attached_by = attached_by;
    }

    public String getAttached_date() {
        return attached_date;
    }

    public void setAttached_date(String attached_date) {
        this.attached_date = attached_date;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
