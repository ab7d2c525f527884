/*
 * Keeps a local SQLite table of daily-inspection answers, with one row per checklist item keyed by
 * its text id that holds the item text, chosen condition, subgroup, note, url and a status column.
 * Each write method opens the writable database, changes rows and closes it again. Reads either
 * look up a single id or scan the whole table into strings or InspectionChkModel objects. A caller
 * replaces an answer by deleting its id and inserting again, because insert does not overwrite an
 * existing key, and deleteTable empties the table in one call.
 */
package com.sylanex.hvi.daily_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylanex.hvi.inspection.draft_inspection.InspectionChkModel;

import java.util.ArrayList;

/**
 * SQLite helper whose schema is created on the first open; DATABASE_VERSION stays at 1 and
 * onUpgrade does nothing.
 */
public class DailyInspectionDB extends SQLiteOpenHelper {

    Context mContext;
    private static final int DATABASE_VERSION = 1;
    /**
     * File name passed to SQLiteOpenHelper; the database file is created in the app's database
     * directory on first use.
     */
    private static final String DATABASE_NAME = "dailyinspectiondb";

    private final String TABLE_INFO = "dailyinspection_table";

    /**
     * Column names are defined here, but the queries below also spell out the literals "id",
     * "checklist", "condition" and so on, so renaming a constant alone would break those lookups.
     */
    private final String CHECKLIST_ID = "id";
    private final String CHECKLIST = "checklist";
    private final String CONDITION = "condition";
    private final String SUBGROUP = "subgroup";
    private final String NOTE = "note";
    private final String URL = "url";
    private final String STATUS = "status";

    /**
     * Because id is TEXT PRIMARY KEY NOT NULL, ids are compared as strings and a second row with
     * the same id is rejected; SQLite does not enforce the VARCHAR lengths.
     */
    private final String CREATE_INFO_TABLE_QUERY =  "CREATE TABLE " + TABLE_INFO +
            " ("+ CHECKLIST_ID +       " TEXT PRIMARY KEY NOT NULL, " +
            "" + CHECKLIST +     " VARCHAR(200), " +
            "" + SUBGROUP +        " VARCHAR(100), " +
            "" + NOTE +            " VARCHAR(200), " +
            "" + STATUS +               " VARCHAR(15), " +
            "" + URL +             " VARCHAR(100), " +
            "" + CONDITION +       " VARCHAR(100)"+
            " );";

    public DailyInspectionDB(Context context) {
        // Passes a null cursor factory, so the default cursors are used; the database is opened
        // lazily by the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION );
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changing this statement has no
        // effect on installs that already have the table.
        db.execSQL(CREATE_INFO_TABLE_QUERY);
    }

    /**
     * Not invoked while DATABASE_VERSION stays 1, since SQLiteOpenHelper calls it only when the
     * stored version is lower than the requested one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    // The condition value is stored as the status too.
    public void insert(String id, String checklist, String condition, String note, String url, String subgroup){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // A null argument is stored as SQL NULL for that column.
        contentValues.put(CHECKLIST_ID, id);
        contentValues.put(CHECKLIST, checklist);
        contentValues.put(CONDITION, condition);
        contentValues.put(NOTE, note);
        contentValues.put(SUBGROUP, subgroup);
        contentValues.put(URL, url);
        contentValues.put(STATUS, condition);
        // On a primary-key clash SQLiteDatabase.insert returns -1 instead of throwing, so for an
        // existing id the stored row stays as it was.
        db.insert(TABLE_INFO, null, contentValues);

        // Each write closes the handle; the next call reopens it through getWritableDatabase.
        db.close();
    }

    /**
     * Changes only the note of the row with this id; the other columns keep their values, and an
     * unknown id changes nothing.
     */
    public void update(String id, String note){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTE, note);

        // String.valueOf turns a null id into the text "null", so a null id matches only a row
        // whose id is that text.
        db.update(TABLE_INFO,contentValues,CHECKLIST_ID + " = ?",new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Replaces only the url column of the matching row.
     */
    public void updateQty(String id, String url){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL, url);
        db.update(TABLE_INFO,contentValues,CHECKLIST_ID + " = ?",new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns five strings from the matching row in this order: checklist text, condition, note,
     * url and status. The list is empty when no row has the id.
     */
    public ArrayList<String> getInspection(String id) {
        ArrayList<String> getList = new ArrayList<>();
        String selectAll = "SELECT * FROM "+TABLE_INFO+" WHERE id = ? ";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = db.rawQuery(selectAll,new String[]{String.valueOf(id)});
        if (mCursor.getCount() !=0 ) {
            // A new cursor sits before the first row, so one moveToNext is needed before reading;
            // at most one row can match the primary key.
            mCursor.moveToNext();
            String checklist_id = mCursor.getString(mCursor.getColumnIndex("checklist"));
            String condition = mCursor.getString(mCursor.getColumnIndex("condition"));
            String note = mCursor.getString(mCursor.getColumnIndex("note"));
            String url = mCursor.getString(mCursor.getColumnIndex("url"));
            String status = mCursor.getString(mCursor.getColumnIndex("status"));

            getList.add(checklist_id);
            getList.add(condition);
            getList.add(note);
            getList.add(url);
            getList.add(status);

            mCursor.close();

        }else {
            mCursor.close();
            db.close();
        }
        return getList;
    }

    /**
     * Returns at most one model holding the id, checklist, condition, subgroup, note and url, and
     * an empty list when the id is absent; the adapter relies on that size.
     */
    public ArrayList<InspectionChkModel> getInspectionModel(String id) {
        ArrayList<InspectionChkModel> getList = new ArrayList<>();
        String selectAll = "SELECT * FROM "+TABLE_INFO+" WHERE id = ? ";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = db.rawQuery(selectAll,new String[]{String.valueOf(id)});
        if (mCursor.getCount() !=0 ) {
            mCursor.moveToNext();
            InspectionChkModel chkModel = new InspectionChkModel();

            String checklist_id = mCursor.getString(mCursor.getColumnIndex("id"));
            String checklist = mCursor.getString(mCursor.getColumnIndex("checklist"));

            String condition = mCursor.getString(mCursor.getColumnIndex("condition"));
            String note = mCursor.getString(mCursor.getColumnIndex("note"));
            String subgroup = mCursor.getString(mCursor.getColumnIndex("subgroup"));
            String url = mCursor.getString(mCursor.getColumnIndex("url"));

            chkModel.setmId(checklist_id);
            chkModel.setCheckList(checklist);
            chkModel.setCondition(condition);
            chkModel.setSubgroup(subgroup);
            chkModel.setNote(note);
            chkModel.setUrl1(url);

            getList.add(chkModel);
            mCursor.close();

        }else {
            mCursor.close();
            db.close();
        }
        return getList;
    }

    /**
     * Builds one model per row with checklist, condition, subgroup, note and url. The id is not
     * set on these models.
     */
    public ArrayList<InspectionChkModel> getInspectionAll() {
        ArrayList<InspectionChkModel> getList = new ArrayList<>();

        // Any RuntimeException, such as an SQLiteException from opening or querying, is swallowed,
        // and whatever rows were collected by then are returned.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor mCursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            String checklist,condition,note,subgroup, url;

            // moveToFirst is false on an empty table, so the loop is skipped and an empty list
            // comes back.
            if (mCursor.moveToFirst()) {
                do {
                    checklist = mCursor.getString(mCursor.getColumnIndex("checklist"));
                    condition = mCursor.getString(mCursor.getColumnIndex("condition"));
                    note = mCursor.getString(mCursor.getColumnIndex("note"));
                    subgroup = mCursor.getString(mCursor.getColumnIndex("subgroup"));
                    url = mCursor.getString(mCursor.getColumnIndex("url"));

                    InspectionChkModel chkModel = new InspectionChkModel();
                    chkModel.setCheckList(checklist);
                    chkModel.setCondition(condition);
                    chkModel.setSubgroup(subgroup);
                    chkModel.setNote(note);
                    chkModel.setUrl1(url);
                    getList.add(chkModel);

                } while (mCursor.moveToNext());
            }
            mCursor.close();
            db.close();
        } catch (RuntimeException ignore) {
        }
        return getList;
    }

    /**
     * Returns the id of every row in cursor order; the adapter calls contains on this list to tell
     * whether an item already has a saved condition.
     */
    public ArrayList<String> getInspectionAllArray() {
        ArrayList<String> getList = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor mCursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            String checklistId;

            if (mCursor.moveToFirst()) {
                do {
                    checklistId = mCursor.getString(mCursor.getColumnIndex("id"));

                    getList.add(checklistId);

                } while (mCursor.moveToNext());
            }
            mCursor.close();
            db.close();
        } catch (RuntimeException ignore) {
        }
        return getList;
    }
    /**
     * Joins each row into one string with " * " separators. For example, checklist "Brakes",
     * condition "2", note " " and url "" give "Brakes * 2 *   * ". A null column is appended as
     * "null".
     */
    public ArrayList<String> getInspectionTotal() {
        ArrayList<String> getList = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor mCursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            String checklist,condition,note, url;

            if (mCursor.moveToFirst()) {
                do {
                    StringBuilder data=new StringBuilder();

                    checklist = mCursor.getString(mCursor.getColumnIndex("checklist"));
                    condition = mCursor.getString(mCursor.getColumnIndex("condition"));
                    note = mCursor.getString(mCursor.getColumnIndex("note"));
                    url = mCursor.getString(mCursor.getColumnIndex("url"));

                    data.append(checklist).append(" * ").append(condition).append(" * ").append(note).append(" * ").append(url);

                    getList.add(String.valueOf(data));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            db.close();
        } catch (RuntimeException ignore) {
        }
        return getList;
    }

    /**
     * Like getInspectionAll, but each model also carries its id and has no subgroup.
     */
    public ArrayList<InspectionChkModel> getInspectionTotalModel() {
        ArrayList<InspectionChkModel> getList = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor mCursor = db.rawQuery("SELECT  * FROM " + TABLE_INFO, null);
            String checklist_id,checklist,condition,note, url;

            if (mCursor.moveToFirst()) {
                do {
                    InspectionChkModel chkModel = new InspectionChkModel();

                    checklist_id = mCursor.getString(mCursor.getColumnIndex("id"));
                    checklist = mCursor.getString(mCursor.getColumnIndex("checklist"));
                    condition = mCursor.getString(mCursor.getColumnIndex("condition"));

                    note = mCursor.getString(mCursor.getColumnIndex("note"));
                    url = mCursor.getString(mCursor.getColumnIndex("url"));

                    chkModel.setmId(checklist_id);
                    chkModel.setCheckList(checklist);
                    chkModel.setCondition(condition);
                    chkModel.setNote(note);
                    chkModel.setUrl1(url);

                    getList.add(chkModel);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            db.close();
        } catch (RuntimeException ignore) {
        }
        return getList;
    }
    /**
     * Removes the row whose id matches; when the id is absent, the table is left unchanged.
     */
    public void delete(String id) {
        String selectAll = "SELECT * FROM "+TABLE_INFO+" WHERE id = ? ";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = db.rawQuery(selectAll,new String[]{String.valueOf(id)});
        db.delete(TABLE_INFO,CHECKLIST_ID +"=? ", new String[]{id});
        mCursor.close();
        db.close();

    }

    /**
     * A null where clause deletes every row while keeping the table and its schema.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INFO,null, null);
        db.close();

    }
}
