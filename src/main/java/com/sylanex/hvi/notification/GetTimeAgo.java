/*
 * Turns an epoch-millisecond timestamp into a short relative label such as "5 Mins ago" by
 * flooring the gap to whole units, and falls back to a full date once the gap reaches a 360-day
 * year.
 */
package com.sylanex.hvi.notification;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GetTimeAgo {
    public static final String secAgo="Just Now";
    public static final String secsAgo=" Secs ago";
    public static final String minAgo=" Min ago";
    public static final String minsAgo=" Mins ago";
    public static final String hourAgo=" Hour ago";
    public static final String hoursAgo=" Hours ago";
    public static final String dayAgo=" Day ago";
    public static final String daysAgo=" Days ago";
    public static final String weekAgo=" Week ago";
    public static final String weeksAgo=" Weeks ago";
    public static final String monthAgo=" Month ago";
    public static final String monthsAgo=" Months ago";

    // second is milliseconds per second; the rest are in seconds
    static int second = 1000;
    static int minute = 60;
    static int hour = minute * 60;
    static int day = hour * 24;
    static int week = day * 7;
    /**
     * month is a fixed 30 days and year is 12 such months, 360 days, so gaps of 360 days or more
     * print as a date.
     */
    static int month = day * 30;
    static int year = month * 12;

    public String DateDifference(long latetime) {


        String xAgo = "";
        // Elapsed time is truncated to whole seconds; abs makes a timestamp in the future read the
        // same as one equally far in the past.
        int diff = (int) ((System.currentTimeMillis() - latetime) / second);
        int value = Math.abs(diff);
         if (value < minute) {
            // Gaps of 0 and 1 second both give "Just Now".
            if (value <= 1) {
                xAgo = secAgo;
            } else {
                xAgo = "" + value + secsAgo;
            }
        } else if ((value / hour) < 1) {
            // Counts are floored: 90 seconds gives 90/60 = 1, so "1 Min ago", and 7199 seconds
            // gives 7199/3600 = 1, so "1 Hour ago".
            if ((value / minute) <= 1) {
                xAgo = "" + value / minute + minAgo;
            } else {
                xAgo = "" + value / minute + minsAgo;
            }
        } else if ((value / day) < 1) {
            if ((value / hour) <= 1) {
                xAgo = "" + value / hour + hourAgo;
            } else {
                xAgo = "" + value / hour + hoursAgo;
            }
        } else if ((value / week) < 1) {
            if ((value / day) <= 1) {
                xAgo = "" + value / day + dayAgo;
            } else {
                xAgo = "" + value / day + daysAgo;
            }
        } else if ((value / month) < 1) {
            // Weeks run up to the 30-day month, so 29 days gives 29/7 = 4 and "4 Weeks ago".
            if ((value / week) <= 1) {
                xAgo = "" + value / week + weekAgo;
            } else {
                xAgo = "" + value / week + weeksAgo;
            }
        } else if ((value / year) < 1) {
            if ((value / month) <= 1) {
                xAgo = "" + value / month + monthAgo;
            } else {
                xAgo = "" + value / month + monthsAgo;
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(latetime);
            // The date is formatted in the device's default time zone and locale.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            xAgo = "" + date;
        }
        Log.e("time difference is: ", "" + xAgo);
        return xAgo;
    }
}
