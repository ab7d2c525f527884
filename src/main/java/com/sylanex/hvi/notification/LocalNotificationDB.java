package com.sylanex.hvi.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local SQLite store of notification rows, keyed by an insert-time millisecond string and filtered
 * per master_email and area. Each write or read opens the helper's database and closes it when
 * done.
 */
public class LocalNotificationDB extends SQLiteOpenHelper {
 
    // Database Version For Upgrade His Scheme
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "hvi_notification_db";

    Context mContext;
    public LocalNotificationDB(Context context) {
        // The schema is built once by onCreate. Changing CREATE_DRAFT_TABLE_QUERY alone does not
        // alter an existing install unless DATABASE_VERSION changes too.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    private final String NOTIFICATION_TABLE = "notification_table";

    private final String area = "area";
    private final String master_email = "master_email";
    private final String assign = "assign";
    private final String url = "url";
    private final String title = "title";
    private final String message = "message";
    private final String vehicle_number = "vehicle_number";
    private final String wo_number = "wo_number";
    private final String wo_status = "wo_status";
    /**
     * The Java field is report_number, but the column is named checklist_id. Queries and
     * ContentValues use the column text, so renaming either side changes what is read and written.
     */
    private final String report_number = "checklist_id";
    private final String created_date = "created_date";
    private final String time_stamp = "time_stamp";
    private final String read_status = "read_status";

    //SQL Query

    private final String CREATE_DRAFT_TABLE_QUERY = "CREATE TABLE " + NOTIFICATION_TABLE + " (" +
            time_stamp + " TEXT PRIMARY KEY NOT NULL, "+
            master_email + " VARCHAR(50), " +
            assign + " VARCHAR(100), " +
            url + " VARCHAR(500), " +
            read_status + " VARCHAR(10), " +
            title + " VARCHAR(1000), " +
            message + " VARCHAR(1000), " +
            wo_status + " VARCHAR(50), " +
            report_number + " VARCHAR(100), " +
            created_date + " VARCHAR(100), " +
            area + " VARCHAR(100), " +
            wo_number + " VARCHAR(100), " +
            vehicle_number + " VARCHAR(100) " +
            ");";


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_DRAFT_TABLE_QUERY);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static long lastTimeStamp;

    // Returns the current time in milliseconds as decimal text, moved past the last key handed out
    // so that inserts within the same millisecond still get distinct keys.
    private static synchronized String nextTimeStamp() {
        long now = System.currentTimeMillis();
        lastTimeStamp = now > lastTimeStamp ? now : lastTimeStamp + 1;
        return lastTimeStamp + "";
    }

    //insert notification

    public void insertNotification(ArrayList<String> notifList) {
        // The list is read by fixed position. It needs at least 9 elements, or get throws
        // IndexOutOfBoundsException before anything is written.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The row key is the current time in milliseconds as decimal text. A second insert in the
        // same millisecond takes the next millisecond value, so it does not hit the primary key.
        values.put(time_stamp, nextTimeStamp());
        // Index order is area, master_email, url, vehicle_number, wo_number, wo_status,
        // checklist_id, title, message. Callers must build the list in exactly this order.
        values.put(area, notifList.get(0) + "");
        values.put(master_email, notifList.get(1) + "");
        values.put(url, notifList.get(2) + "");
        values.put(vehicle_number, notifList.get(3) + "");
        values.put(wo_number, notifList.get(4) + "");
        values.put(wo_status, notifList.get(5) + "");
        values.put(report_number, notifList.get(6) + "");
        values.put(title, notifList.get(7) + "");
        values.put(message, notifList.get(8) + "");
        // New rows always start unread ('0'), which is what getNotificationBadge counts.
        values.put(read_status, "0");
        // Assign is stored as an empty string, not NULL, so equality queries on it must compare
        // with ''.
        values.put(assign, "");
        values.put(created_date, "20-Nov-2024 01:15 PM");

        db.insert(NOTIFICATION_TABLE, null, values);
        db.close(); // Closing Database

    }
    //update read_status
    public void updateReadStatus(String t_s) {
        // Marks one row read ('1'), removing it from the badge query.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(read_status, "1");
        // The key is the timestamp string. String.valueOf(null) gives "null", which matches no
        // millisecond key, so a null id updates nothing.
        db.update(NOTIFICATION_TABLE, values, time_stamp + "=?", new String[]{String.valueOf(t_s)});
        db.close(); // Closing Database
    }

    //update unread_status
    public void updateUnReadStatus(String t_s) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(read_status, "0");
        // Sets the row back to '0' so it shows in the badge query again.
        db.update(NOTIFICATION_TABLE, values, time_stamp + "=?", new String[]{String.valueOf(t_s)});
        db.close(); // Closing Database
    }
    //update Read_status all
    public void updateReadStatusAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(read_status, "1");
        // A null WHERE clause updates every row for every master_email, not only one user's.
        db.update(NOTIFICATION_TABLE, values, null, null);
        db.close(); // Closing Database
    }

    // get unread notifications by master_email
    public ArrayList<NotificationModel> getNotificationBadge(String MasterEmail) {
        // Any RuntimeException in the block leaves this list empty or partly filled, and the
        // method returns it without throwing. Callers cannot tell an empty result from a failed
        // read.
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Read status is stored as the text '0' or '1', so the filter compares strings, not
            // numbers. A row is unread only while it still holds '0'.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + read_status + " = " + "'0'" + " ORDER BY " + time_stamp + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            // The do/while runs only after moveToFirst succeeds, so an empty cursor gives an empty
            // list.
            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    // getColumnIndex returns -1 for an unknown name. The names here must match the
                    // CREATE TABLE columns exactly.
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());
            }
            // The cursor and the database are closed only on the success path. After an exception
            // they stay open until garbage collection.
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;
    }
    //get All notification  by master_email

    public ArrayList<NotificationModel> getNotificationAll(String MasterEmail) {
        // Same mapping as getNotificationBadge, without the read-status filter, so read and unread
        // rows both appear, newest key first.
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "ORDER BY " + time_stamp + " DESC";

            // Reads go through getWritableDatabase, so the database file is created, and onCreate
            // run, on first use even from a read.
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;
    }

    //get breakdown notifications by master_email


    public ArrayList<NotificationModel> getNotificationBreakdown(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // The area filter must match exactly the string stored at list index 0 by
            // insertNotification. Case and spelling count, so 'breakdown' and 'Breakdown' are
            // different areas.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'breakdown'" + " ORDER BY " + time_stamp + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;
    }

    // get all Workorder Assigen notification
    public ArrayList<NotificationModel> getNotificationWoAssign(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Matches rows whose area, taken from list index 0 at insert, is exactly
            // 'workorder_assignment'.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'workorder_assignment'" + " ORDER BY " + time_stamp + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;
    }

    // Get all notification of Workorder Status
    public ArrayList<NotificationModel> getNotificationWoStatus(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Matches rows whose area is exactly 'workorder_status'. This is a separate value from
            // the wo_status column, which holds list index 5.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'workorder_status'" + " ORDER BY " + time_stamp + " DESC";



            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;
    }

    public ArrayList<NotificationModel> getNotificationFault(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Matches rows whose area is exactly 'inspection_fault'.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'inspection_fault'" + " ORDER BY " + time_stamp + " DESC";



            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;

    }


    public ArrayList<NotificationModel> getNotificationCorrective(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Matches rows whose area is exactly 'corrective_action'.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'corrective_action'" + " ORDER BY " + time_stamp + " DESC";



            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;

    }

    public ArrayList<NotificationModel> getNotificationIncident(String MasterEmail) {
        ArrayList<NotificationModel> notifList = new ArrayList<>();
        try {
            // Matches rows whose area is exactly 'incident_report'.
            String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " + master_email + " = ? " +
                    "and " + area + " = " + "'incident_report'" + " ORDER BY " + time_stamp + " DESC";



            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MasterEmail)});

            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notQuery = new NotificationModel();
                    notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                    notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                    notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                    notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                    notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                    notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                    notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                    notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                    notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                    notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                    notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                    notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                    notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                    notifList.add(notQuery);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
        }
        catch (RuntimeException rex){
        }
        return notifList;

    }

        // get data by timestamp

    public ArrayList<NotificationModel> getNotificationByID(String t_s) {

        ArrayList<NotificationModel> notifList = new ArrayList<>();
        // This method has no try/catch, unlike the list queries, so any SQLite error reaches the
        // caller.
        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE "+time_stamp + " = ? " ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(t_s)});

        if (cursor.moveToFirst()) {
            do {
                NotificationModel notQuery = new NotificationModel();
                notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));
                notifList.add(notQuery);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notifList;
    }
    public NotificationModel getNotificationModelByID(String t_s) {

        // The model is created before the query and returned even when no row matches. A missing
        // id then yields an object with every field left at its default rather than null.
        NotificationModel notQuery = new NotificationModel();
        String selectQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE "+time_stamp + " = ? " ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(t_s)});

        // The loop overwrites the same object on each row. The primary key allows at most one
        // match, so only one pass happens.
        if (cursor.moveToFirst()) {
            do {
                notQuery.setTime_stamp(cursor.getString(cursor.getColumnIndex(time_stamp)));
                notQuery.setArea(cursor.getString(cursor.getColumnIndex(area)));
                notQuery.setMaster_email(cursor.getString(cursor.getColumnIndex(master_email)));
                notQuery.setUrl(cursor.getString(cursor.getColumnIndex(url)));
                notQuery.setVehicle_number(cursor.getString(cursor.getColumnIndex(vehicle_number)));
                notQuery.setWo_number(cursor.getString(cursor.getColumnIndex(wo_number)));
                notQuery.setWo_status(cursor.getString(cursor.getColumnIndex(wo_status)));
                notQuery.setReport_number(cursor.getString(cursor.getColumnIndex(report_number)));
                notQuery.setTitle(cursor.getString(cursor.getColumnIndex(title)));
                notQuery.setMessage(cursor.getString(cursor.getColumnIndex(message)));
                notQuery.setRead_status(cursor.getString(cursor.getColumnIndex(read_status)));
                notQuery.setAssign(cursor.getString(cursor.getColumnIndex(assign)));
                notQuery.setCreated_date(cursor.getString(cursor.getColumnIndex(created_date)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notQuery;
    }

    public void deleteNotification(String t_s) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes at most one row, because the key is unique. An unknown id deletes nothing and
        // throws nothing.
        db.delete(NOTIFICATION_TABLE, time_stamp+"=?", new String[]{String.valueOf(t_s)});
        db.close(); // Closing database connection
    }
    public void deleteNotificationAll() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Null WHERE and args remove every row from the table, for all master_email values.
        db.delete(NOTIFICATION_TABLE,null,null);
        db.close(); // Closing database connection
    }

}
