/*
 * Holds one meeting record as mutable fields with getter and setter pairs and no checks or
 * conversions. Gson maps each field to its @SerializedName key, and those keys are the column
 * names MeetingDB defines for its local sync table. The same object therefore moves unchanged
 * between the list rows, the local store and the remote table. Every value is text except
 * unix_time.
 */
package com.sylanex.hvi.meeting;

import com.google.gson.annotations.SerializedName;

public class HVI_Meeting {
    /**
     * Serialized as "id", the key MeetingDB uses for its lookups, pulls by id and deletes; setmId
     * is the only setter the delete path calls.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("meeting_id")
    private String meeting_id;

    @SerializedName("meeting_type")
    private String meeting_type;

    @SerializedName("meeting_name")
    private String meeting_name;

    @SerializedName("meeting_detail")
    private String meeting_detail;

    @SerializedName("organizer")
    private String organizer;

    /**
     * Kept as text here and declared as a String column in the local store, so any count arrives
     * as a string.
     */
    @SerializedName("task_count")
    private String task_count;

    @SerializedName("geo_location")
    private String geo_location;

    /**
     * Holds user IDs joined by "^"; MeetingDB splits it and keeps a meeting for a non-admin only
     * when one part equals the current user ID.
     */
    @SerializedName("attendees_id")
    private String attendees_id;

    /**
     * Names joined by "^"; the list row shows them with each "^" turned into a comma.
     */
    @SerializedName("attendees_name")
    private String attendees_name;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    /**
     * MeetingDB.insert fills this from the stored location_id, falling back to "Default-001".
     */
    @SerializedName("location_id")
    private String location_id;

    /**
     * Text flag: insert sets "0", and both the pull query and the list query select only rows
     * whose value is "0".
     */
    @SerializedName("archive")
    private String archive;

    /**
     * Set from SharedValue.getTimeStamp() on insert and used as the descending sort key of the
     * pull and list queries.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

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

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getMeeting_type() {
        return meeting_type;
    }

    public void setMeeting_type(String meeting_type) {
        this.meeting_type = meeting_type;
    }

    public String getMeeting_name() {
        return meeting_name;
    }

    public void setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
    }

    public String getMeeting_detail() {
        return meeting_detail;
    }

    public void setMeeting_detail(String meeting_detail) {
        this.meeting_detail = meeting_detail;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getTask_count() {
        return task_count;
    }

    public void setTask_count(String task_count) {
        this.task_count = task_count;
    }

    public String getGeo_location() {
        return geo_location;
    }

    public void setGeo_location(String geo_location) {
        this.geo_location = geo_location;
    }

    public String getAttendees_id() {
        return attendees_id;
    }

    public void setAttendees_id(String attendees_id) {
        this.attendees_id = attendees_id;
    }

    public String getAttendees_name() {
        return attendees_name;
    }

    public void setAttendees_name(String attendees_name) {
        this.attendees_name = attendees_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
