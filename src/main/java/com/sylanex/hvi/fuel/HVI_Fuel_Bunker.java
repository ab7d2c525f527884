/*
 * Holds one fuel bunker record mapped by Gson, whose SerializedName annotations tie each field to
 * a JSON key; every value, numbers and dates included, is kept as a String. Apart from plain
 * getters and setters, only toString formats the record.
 */
package com.sylanex.hvi.fuel;

import com.google.gson.annotations.SerializedName;

public class HVI_Fuel_Bunker {

    /**
     * The JSON key "id" maps to mId, which is read and written through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("tank_id")
    private String tank_id;

    @SerializedName("fuel_level")
    private String fuel_level;

    @SerializedName("description")
    private String description;

    @SerializedName("location")
    private String location;

    @SerializedName("capacity")
    private String capacity;

    @SerializedName("unit")
    private String unit;

    @SerializedName("unit_cost")
    private String unit_cost;

    @SerializedName("filling_date")
    private String filling_date;

    @Override
    public String toString() {
        // Builds a one-line label: tank_id "T1", fuel_level "500", unit "L" and location "Yard"
        // give "T1 - 500 L, Yard". A null field appears as the word null, and capacity, cost,
        // description and date are left out.
        return tank_id + " - " + fuel_level + " " + unit +", "+ location;
    }

    public String getTank_id() {
        return tank_id;
    }

    public void setTank_id(String tank_id) {
        this.tank_id = tank_id;
    }

    public String getFuel_level() {
        return fuel_level;
    }

    public void setFuel_level(String fuel_level) {
        this.fuel_level = fuel_level;
    }

    public String getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(String unit_cost) {
        this.unit_cost = unit_cost;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getmId() {
        return mId;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilling_date() {
        return filling_date;
    }

    public void setFilling_date(String filling_date) {
        this.filling_date = filling_date;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
