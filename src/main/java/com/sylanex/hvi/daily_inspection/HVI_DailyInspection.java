/*
 * Carries one vehicle's week of daily inspections as plain mutable strings: identity and vehicle
 * details, seven five-column day groups, seven weekday answer arrays, and report bookkeeping.
 * Step3 builds a new row with the no-argument constructor and setters. On update it takes the row
 * DailyDB returns and rewrites only daily_day and one day's group before DailyDB stores it again.
 * The accessors do no checking or conversion, so every rule about nulls, separators and codes
 * lives with the callers.
 */
package com.sylanex.hvi.daily_inspection;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_DailyInspection table, read and written by DailyDB. Gson maps the fields
 * through their @SerializedName keys, so the keys are the table's column names; every value is
 * kept as a String unless the table defines the column otherwise.
 *
 * The vehicle_name column is reached through getVehicleName/setVehicleName.
 */
public class HVI_DailyInspection {

    /**
     * Holds the id column, reached through getmId/setmId. Step3 never sets it on a new row. On
     * update, Step3 gets the row it rewrites from DailyDB using the activity's "id" extra.
     */
    @SerializedName("id")
    private String mId;

    /**
     * Step3 fills it with "" + the stored user email. An email missing from SharedValue is
     * therefore written as the string "null", not left empty.
     */
    @SerializedName("user_email")
    private String user_email;

    /**
     * Fixed when the row is created and left unchanged by an update. It is either Step1's number
     * or, online, the prefix plus start number plus server count plus one: "HVI" + (1000 + 41 + 1)
     * gives "HVI1042".
     */
    @SerializedName("report_number")
    private String report_number;

    /**
     * Step3 adds today's index only when it is absent after splitting on runs of "^", so a day
     * inspected twice stays listed once. For example, "1^3" plus Friday (5) becomes "1^3^5", while
     * "1^3" plus Wednesday (3) stays "1^3".
     */
    @SerializedName("daily_day")
    private String daily_day;

    /**
     * Set only on a new row, from entry 3 of Step1.daily01Value; entries 4 and 5 fill
     * vehicle_number and vin_number below.
     */
    @SerializedName("vehicle_name")
    private String vehicle_name;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vin_number")
    private String vin_number;

    /**
     * First of seven five-column day groups, each written whole by Step3.setDay. On a row Step3
     * created, a day never inspected keeps null in all five columns.
     */
    @SerializedName("checklist1")
    private String checklist1;

    /**
     * Both this and checklist1 come from the same scan for codes 2 and 3. It holds "2" exactly
     * when that checklist column is non-empty, and "1" otherwise. The codes are strings, so
     * compare them with equals.
     */
    @SerializedName("status1")
    private String status1;

    /**
     * The trimmed text of Step3's note box; an empty box gives an empty string, not null.
     */
    @SerializedName("note1")
    private String note1;

    /**
     * Built from Step1 entries 1, 7, 8 and 6 in that order. On the day the row is created, its
     * first part equals created_date.
     */
    @SerializedName("added1")
    private String added1;

    @SerializedName("checklist2")
    private String checklist2;

    @SerializedName("status2")
    private String status2;

    @SerializedName("note2")
    private String note2;

    @SerializedName("added2")
    private String added2;

    @SerializedName("checklist3")
    private String checklist3;

    @SerializedName("status3")
    private String status3;

    @SerializedName("note3")
    private String note3;

    @SerializedName("added3")
    private String added3;

    @SerializedName("checklist4")
    private String checklist4;

    @SerializedName("status4")
    private String status4;

    @SerializedName("note4")
    private String note4;

    @SerializedName("added4")
    private String added4;

    @SerializedName("checklist5")
    private String checklist5;

    @SerializedName("status5")
    private String status5;

    @SerializedName("note5")
    private String note5;

    @SerializedName("added5")
    private String added5;

    @SerializedName("checklist6")
    private String checklist6;

    @SerializedName("status6")
    private String status6;

    @SerializedName("note6")
    private String note6;

    @SerializedName("added6")
    private String added6;

    /**
     * Group 7 belongs to Sunday, whose Calendar-based index 0 reaches setDay's default branch. Any
     * index outside 1..6 would land here as well.
     */
    @SerializedName("checklist7")
    private String checklist7;

    @SerializedName("status7")
    private String status7;

    @SerializedName("note7")
    private String note7;

    @SerializedName("added7")
    private String added7;

    /**
     * Step3 never reads or writes weeklycheck, weeklystatus or pressure, so a row it creates
     * leaves these three null.
     */
    @SerializedName("weeklycheck")
    private String weeklycheck;

    @SerializedName("weeklystatus")
    private String weeklystatus;

    @SerializedName("pressure")
    private String pressure;

    /**
     * Each weekday column is replaced whole when that day is saved again. Re-inspecting a day
     * overwrites its earlier answers rather than merging with them.
     */
    @SerializedName("monday")
    private String monday;

    @SerializedName("tuesday")
    private String tuesday;

    @SerializedName("wednesday")
    private String wednesday;

    @SerializedName("thursday")
    private String thursday;

    @SerializedName("friday")
    private String friday;

    @SerializedName("saturday")
    private String saturday;

    @SerializedName("sunday")
    private String sunday;

    /**
     * blob_name, blob_path and file_path are not set by Step3 and stay null on a row it creates.
     */
    @SerializedName("blob_name")
    private String blob_name;

    @SerializedName("blob_path")
    private String blob_path;

    @SerializedName("file_path")
    private String file_path;

    /**
     * Step3 sets "0" on a new row and leaves the loaded value unchanged on update.
     */
    @SerializedName("submited")
    private String submited;

    @SerializedName("supervisor")
    private String supervisor;

    /**
     * Copied from Step1 entry 1 at creation and never touched on update. It therefore dates the
     * first saved day of the week, not the latest.
     */
    @SerializedName("created_date")
    private String created_date;

    /**
     * Filled from SharedValue.getUserID through string concatenation, so a null ID is stored as
     * "null".
     */
    @SerializedName("created_by")
    private String created_by;

    /**
     * Receives FragmentRunning.group_id, the same value Step3 uses to choose the sections and
     * items that order the stored answers.
     */
    @SerializedName("checklist_id")
    private String checklist_id;

    /**
     * On a new row only, entries 9 to 13 of Step1.daily01Value go into custom1..custom5 in order.
     */
    @SerializedName("custom1")
    private String custom1;

    @SerializedName("custom2")
    private String custom2;

    @SerializedName("custom3")
    private String custom3;

    @SerializedName("custom4")
    private String custom4;

    @SerializedName("custom5")
    private String custom5;

    /**
     * Not set by Step3; null on a row it creates.
     */
    @SerializedName("uploaded")
    private String uploaded;

    /**
     * Set from the app_version string resource when the row is created; an update keeps the stored
     * value.
     */
    @SerializedName("app_version")
    private String app_version;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("archive")
    private String archive;

    /**
     * Leaves every field null. Step3 uses this constructor for a new report and then sets only the
     * identity, vehicle and bookkeeping fields plus one day's group.
     */
    public HVI_DailyInspection() {
    }

    /**
     * The accessor for the id column keeps the field's m prefix: getmId, not getId.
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

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getDaily_day() {
        return daily_day;
    }

    /**
     * Replaces the whole list. Appending a day with the "^" separator and skipping duplicates is
     * the caller's job, as Step3 does.
     */
    public void setDaily_day(String daily_day) {
        this.daily_day = daily_day;
    }

    public String getVehicleName() {
        return vehicle_name;
    }

    public void setVehicleName(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVin_number() {
        return vin_number;
    }

    public void setVin_number(String vin_number) {
        this.vin_number = vin_number;
    }

    public String getChecklist1() {
        return checklist1;
    }

    public void setChecklist1(String checklist1) {
        this.checklist1 = checklist1;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getNote1() {
        return note1;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public String getAdded1() {
        return added1;
    }

    public void setAdded1(String added1) {
        this.added1 = added1;
    }

    public String getChecklist2() {
        return checklist2;
    }

    public void setChecklist2(String checklist2) {
        this.checklist2 = checklist2;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getAdded2() {
        return added2;
    }

    public void setAdded2(String added2) {
        this.added2 = added2;
    }

    public String getChecklist3() {
        return checklist3;
    }

    public void setChecklist3(String checklist3) {
        this.checklist3 = checklist3;
    }

    public String getStatus3() {
        return status3;
    }

    public void setStatus3(String status3) {
        this.status3 = status3;
    }

    public String getNote3() {
        return note3;
    }

    public void setNote3(String note3) {
        this.note3 = note3;
    }

    public String getAdded3() {
        return added3;
    }

    public void setAdded3(String added3) {
        this.added3 = added3;
    }

    public String getChecklist4() {
        return checklist4;
    }

    public void setChecklist4(String checklist4) {
        this.checklist4 = checklist4;
    }

    public String getStatus4() {
        return status4;
    }

    public void setStatus4(String status4) {
        this.status4 = status4;
    }

    public String getNote4() {
        return note4;
    }

    public void setNote4(String note4) {
        this.note4 = note4;
    }

    public String getAdded4() {
        return added4;
    }

    public void setAdded4(String added4) {
        this.added4 = added4;
    }

    public String getChecklist5() {
        return checklist5;
    }

    public void setChecklist5(String checklist5) {
        this.checklist5 = checklist5;
    }

    public String getStatus5() {
        return status5;
    }

    public void setStatus5(String status5) {
        this.status5 = status5;
    }

    public String getNote5() {
        return note5;
    }

    public void setNote5(String note5) {
        this.note5 = note5;
    }

    public String getAdded5() {
        return added5;
    }

    public void setAdded5(String added5) {
        this.added5 = added5;
    }

    public String getChecklist6() {
        return checklist6;
    }

    public void setChecklist6(String checklist6) {
        this.checklist6 = checklist6;
    }

    public String getStatus6() {
        return status6;
    }

    public void setStatus6(String status6) {
        this.status6 = status6;
    }

    public String getNote6() {
        return note6;
    }

    public void setNote6(String note6) {
        this.note6 = note6;
    }

    public String getAdded6() {
        return added6;
    }

    public void setAdded6(String added6) {
        this.added6 = added6;
    }

    public String getChecklist7() {
        return checklist7;
    }

    public void setChecklist7(String checklist7) {
        this.checklist7 = checklist7;
    }

    public String getStatus7() {
        return status7;
    }

    public void setStatus7(String status7) {
        this.status7 = status7;
    }

    public String getNote7() {
        return note7;
    }

    public void setNote7(String note7) {
        this.note7 = note7;
    }

    public String getAdded7() {
        return added7;
    }

    public void setAdded7(String added7) {
        this.added7 = added7;
    }

    public String getWeeklycheck() {
        return weeklycheck;
    }

    public void setWeeklycheck(String weeklycheck) {
        this.weeklycheck = weeklycheck;
    }

    public String getWeeklystatus() {
        return weeklystatus;
    }

    public void setWeeklystatus(String weeklystatus) {
        this.weeklystatus = weeklystatus;
    }

    /**
     * Returns whatever was loaded or set, null included; Step3 neither reads nor writes this
     * value.
     */
    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getBlob_name() {
        return blob_name;
    }

    public void setBlob_name(String blob_name) {
        this.blob_name = blob_name;
    }

    public String getBlob_path() {
        return blob_path;
    }

    public void setBlob_path(String blob_path) {
        this.blob_path = blob_path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getSubmited() {
        return submited;
    }

    public void setSubmited(String submited) {
        this.submited = submited;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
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

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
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

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    public String getCustom5() {
        return custom5;
    }

    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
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

    /**
     * Like every setter here, stores the value exactly as given, null included, with no trimming
     * or check.
     */
    public void setArchive(String archive) {
        this.archive = archive;
    }
}
