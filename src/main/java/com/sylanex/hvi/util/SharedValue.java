package com.sylanex.hvi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wrapper over the "HVI" preferences file, the same file other classes open directly with
 * getSharedPreferences("HVI", MODE_PRIVATE). Every setter commits at once with apply().
 */
public class SharedValue {

    private static final String PREF_NAME = "HVI";
    private final SharedPreferences preferences;

    public SharedValue(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value is stored as a removal, so a later read gets the default back.
     */
    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key, the login state and the chosen language included.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * Current local time such as "05-Mar-2024 02:30 PM". Callers parse it back with the same
     * pattern and Locale.ENGLISH.
     */
    public String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Today's date such as "05-Mar-2024"; it is the prefix of getDateTime(), so callers use it
     * with startsWith to find today's records.
     */
    public String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Seconds since the epoch, as stored in the unix_time columns.
     */
    public Integer getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The id of the signed-in user. Employees have "userID", set by TeamLogin and MainActivity.
     * An admin has none, so the account e-mail in "userEmail" stands for the admin.
     */
    public String getUserID() {
        String userID = preferences.getString("userID", null);
        if (!"admin".equals(preferences.getString("admin", "")) && userID != null && !userID.isEmpty()) {
            return userID;
        }
        return preferences.getString("userEmail", null);
    }
}
