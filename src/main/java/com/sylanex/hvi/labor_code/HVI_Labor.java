/*
 * Holds one labor code record as plain strings, with the Gson field names given by each
 * @SerializedName annotation, so the same object can be read from or written as JSON. Every field,
 * including the id and the rate, is a String with a matching getter and setter; nothing is
 * validated or converted here.
 */
package com.sylanex.hvi.labor_code;

import com.google.gson.annotations.SerializedName;

public class HVI_Labor
{
    /**
     * Set from the value LaborCodeDB.insert returns when a new code is saved, and copied from the
     * existing row when one is updated.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("labor_code")
    private String labor_code;
    @SerializedName("labor_rate")
    private String labor_rate;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("description")
    private String description;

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

    public String getLabor_code() {
        return labor_code;
    }

    public void setLabor_code(String labor_code) {
        this.labor_code = labor_code;
    }

    public String getLabor_rate() {
        return labor_rate;
    }

    public void setLabor_rate(String labor_rate) {
        this.labor_rate = labor_rate;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
