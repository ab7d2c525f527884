package com.sylanex.hvi.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the HVI_Location table, read and written by LocationDB. Gson maps the fields through
 * their @SerializedName keys, so the keys are the table's column names; every value is kept as a
 * String unless the table defines the column otherwise.
 */
public class HVI_Location {

    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("location_name")
    private String location_name;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("lat_long")
    private String lat_long;

    @SerializedName("gps_inspection_range")
    private String gps_inspection_range;

    public HVI_Location() {
    }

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

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getGps_inspection_range() {
        return gps_inspection_range;
    }

    public void setGps_inspection_range(String gps_inspection_range) {
        this.gps_inspection_range = gps_inspection_range;
    }

    /**
     * The location spinner in AddTeamMember shows items through ArrayAdapter, which displays
     * toString().
     */
    @Override
    public String toString() {
        return location_name;
    }
}
