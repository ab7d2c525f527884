/*
 * Persists inspection drafts in two SQLite tables linked only by an equal inspection_id.
 * draft_table holds the step 1 header, built from a positional string list. draft_inspection_table
 * holds one row per answered item under a composite key of inspection id and item id. The header
 * is written by insertDraft and updateDraft. An item's first answer goes through insertInspection,
 * and later edits go through the update methods, which only change rows that already exist.
 * Readers map cursor rows by column name into DraftModel and InspectionChkModel lists, and
 * deleteInspectionAll clears both tables for one id.
 */
package com.sylanex.hvi.inspection.draft_inspection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite helper holding inspection drafts: one row per draft with the step 1 details, and one row
 * per answered checklist item, keyed by the draft's inspection id and the item id. Every method
 * opens its own database handle and closes it before returning.
 */
public class DraftDB extends SQLiteOpenHelper {

    Context mContext;
    /**
     * SQLiteOpenHelper calls onCreate only when the database file does not yet exist, and calls
     * onUpgrade when this number is higher than the version stored in the file. Any change to the
     * tables therefore needs a higher version to reach installed databases.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "draftdb";

    /**
     * An item row belongs to a draft only through an equal inspection_id value, with no foreign
     * key, so deleteInspectionAll has to delete from both tables by name.
     */
    private final String TABLE_DRAFT = "draft_table";
    private final String TABLE_INSPECTION = "draft_inspection_table";

    /**
     * The same column name is used in both tables and is the value that ties a draft to its
     * answers.
     */
    private final String INSPECTION_ID = "inspection_id";
    private final String REPORT_NO = "report_no";
    private final String LOCATION = "location";
    private final String INSPECTION_DATE = "inspection_date";
    private final String INSPECTOR = "inspector";
    private final String STATUS = "status";
    private final String GROUP_ID = "checklist_id";
    /**
     * These are stored in columns named checklist_id and checklist_name and come back through
     * setChecklist_id and setChecklist_name; DraftDashboard compares that id with its DVIR form
     * ids.
     */
    private final String GROUP_NAME = "checklist_name";
    private final String VEHICLE_CATEGORY = "vehicle_category";
    private final String VEHICLE_NAME = "vehicle_name";
    private final String VEHICLE_NUMBER = "vehicle_number";
    private final String VEHICLE_VIN = "vehicle_vin";
    private final String VEHICLE_MODEL = "vehicle_model";
    private final String METER_READING = "meter_reading";
    private final String FIELD1 = "field1";
    private final String FIELD2 = "field2";
    private final String FIELD3 = "field3";
    private final String FIELD4 = "field4";
    private final String FIELD5 = "field5";
    private final String LAT_LONG = "lat_long";
    private final String FULL_LOCATION = "full_location";

    /**
     * Item-table columns. CHECKLIST_ID is the item's own id, stored in a column named id, and
     * together with INSPECTION_ID it forms the table's key.
     */
    private final String CHECKLIST_ID = "id";
    private final String CHECKLIST = "checklist";
    private final String CONDITION = "condition";
    private final String SUBGROUP = "subgroup";
    private final String NOTE = "note";
    private final String TYPE = "data_type";
    private final String RANGE = "data_range";
    private final String URL1 = "url1";
    private final String URL2 = "url2";
    private final String URL3 = "url3";
    private final String URL4 = "url4";
    /**
     * The only INTEGER column, read back with getInt.
     */
    private final String SORT_ORDER = "sort_order";

    /**
     * Making inspection_id the primary key allows one header per draft, so insertDraft with a used
     * id replaces that row. SQLite does not enforce VARCHAR lengths, so longer text is stored
     * whole.
     */
    private final String CREATE_DRAFT_TABLE_QUERY = "CREATE TABLE " + TABLE_DRAFT +
            " (" + INSPECTION_ID + " TEXT PRIMARY KEY NOT NULL, " +
            "" + REPORT_NO + " VARCHAR(100), " +
            "" + LOCATION + " VARCHAR(200), " +
            "" + INSPECTION_DATE + " VARCHAR(50), " +
            "" + INSPECTOR + " VARCHAR(100), " +
            "" + STATUS + " VARCHAR(15), " +
            "" + GROUP_ID + " VARCHAR(100), " +
            "" + GROUP_NAME + " VARCHAR(200), " +
            "" + VEHICLE_CATEGORY + " VARCHAR(100), " +
            "" + VEHICLE_NAME + " VARCHAR(100), " +
            "" + VEHICLE_NUMBER + " VARCHAR(100), " +
            "" + VEHICLE_VIN + " VARCHAR(100), " +
            "" + VEHICLE_MODEL + " VARCHAR(100), " +
            "" + METER_READING + " VARCHAR(50), " +
            "" + FIELD1 + " VARCHAR(200), " +
            "" + FIELD2 + " VARCHAR(200), " +
            "" + FIELD3 + " VARCHAR(200), " +
            "" + FIELD4 + " VARCHAR(200), " +
            "" + FIELD5 + " VARCHAR(200), " +
            "" + LAT_LONG + " VARCHAR(100), " +
            "" + FULL_LOCATION + " VARCHAR(300)" +
            " );";

    /**
     * One answer per item and inspection; insertInspection for an existing pair replaces it.
     */
    private final String CREATE_INSPECTION_TABLE_QUERY = "CREATE TABLE " + TABLE_INSPECTION +
            " (" + INSPECTION_ID + " TEXT NOT NULL, " +
            "" + CHECKLIST_ID + " TEXT NOT NULL, " +
            "" + CHECKLIST + " VARCHAR(200), " +
            "" + CONDITION + " VARCHAR(100), " +
            "" + SUBGROUP + " VARCHAR(100), " +
            "" + NOTE + " VARCHAR(200), " +
            "" + TYPE + " VARCHAR(15), " +
            "" + RANGE + " VARCHAR(50), " +
            "" + URL1 + " VARCHAR(200), " +
            "" + URL2 + " VARCHAR(200), " +
            "" + URL3 + " VARCHAR(200), " +
            "" + URL4 + " VARCHAR(200), " +
            "" + SORT_ORDER + " INTEGER, " +
            "PRIMARY KEY (" + INSPECTION_ID + ", " + CHECKLIST_ID + ")" +
            " );";

    /**
     * SQLiteOpenHelper defers opening the file and running onCreate until the first
     * getWritableDatabase call, so building a DraftDB, as DraftDashboard does for each action,
     * does not touch the disk.
     */
    public DraftDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are made in this single call, which runs once for a new file, so a table
        // added here later would not appear in an existing database without a version change.
        db.execSQL(CREATE_DRAFT_TABLE_QUERY);
        db.execSQL(CREATE_INSPECTION_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new draft. values is positional, as Step1 and DvirStep1 build it: report number,
     * location, date, inspector, status, checklist id, checklist name, vehicle category, name,
     * number, vin, model, meter reading, then the custom fields, and last the "lat,long" text
     * and the address.
     */
    public void insertDraft(String id, ArrayList<String> values) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = draftValues(values);
        contentValues.put(INSPECTION_ID, id);
        // CONFLICT_REPLACE deletes any row with the same inspection_id and then inserts this one,
        // so two calls with one id leave a single row holding the second call's values.
        db.insertWithOnConflict(TABLE_DRAFT, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Rewrites the details of an existing draft; the same layout as insertDraft.
     */
    public void updateDraft(String id, ArrayList<String> values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // draftValues leaves out INSPECTION_ID, so the key is never changed here. If no row has
        // this id, the update matches nothing and, unlike insertDraft, no row is created.
        ContentValues contentValues = draftValues(values);
        db.update(TABLE_DRAFT, contentValues, INSPECTION_ID + " = ?", new String[]{id});
        db.close();
    }

    /**
     * The custom fields are read from positions 13 to 17. The GPS text and address are read
     * from the last two positions, because DvirStep1 adds six blank entries where Step1 adds five
     * custom fields.
     */
    private ContentValues draftValues(ArrayList<String> values) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(REPORT_NO, valueAt(values, 0));
        contentValues.put(LOCATION, valueAt(values, 1));
        contentValues.put(INSPECTION_DATE, valueAt(values, 2));
        contentValues.put(INSPECTOR, valueAt(values, 3));
        contentValues.put(STATUS, valueAt(values, 4));
        contentValues.put(GROUP_ID, valueAt(values, 5));
        contentValues.put(GROUP_NAME, valueAt(values, 6));
        contentValues.put(VEHICLE_CATEGORY, valueAt(values, 7));
        contentValues.put(VEHICLE_NAME, valueAt(values, 8));
        contentValues.put(VEHICLE_NUMBER, valueAt(values, 9));
        contentValues.put(VEHICLE_VIN, valueAt(values, 10));
        contentValues.put(VEHICLE_MODEL, valueAt(values, 11));
        contentValues.put(METER_READING, valueAt(values, 12));
        contentValues.put(FIELD1, valueAt(values, 13));
        contentValues.put(FIELD2, valueAt(values, 14));
        contentValues.put(FIELD3, valueAt(values, 15));
        contentValues.put(FIELD4, valueAt(values, 16));
        contentValues.put(FIELD5, valueAt(values, 17));
        // Example: Step1's list of 20 entries gives custom fields at 13 to 17, lat_long from index
        // 18 and the address from index 19. A DvirStep1 list of 21 entries gives them from 19 and
        // 20. A list of 14 or fewer entries stores both as empty strings.
        if (values.size() > 14) {
            contentValues.put(LAT_LONG, valueAt(values, values.size() - 2));
            contentValues.put(FULL_LOCATION, valueAt(values, values.size() - 1));
        } else {
            contentValues.put(LAT_LONG, "");
            contentValues.put(FULL_LOCATION, "");
        }
        return contentValues;
    }

    /**
     * Returns the entry, or an empty string when the index is past the end or the entry is null. A
     * short or sparse list therefore never throws, and no header column is written as NULL.
     */
    private String valueAt(ArrayList<String> values, int index) {
        if (index < values.size() && values.get(index) != null) {
            return values.get(index);
        }
        return "";
    }

    /**
     * The draft with this id as a list of zero or one model.
     */
    public ArrayList<DraftModel> getDraftByInspectionID(String id) {
        // String.valueOf turns a null id into the text "null", so a null argument looks up that
        // text instead of failing.
        return readDraft("SELECT * FROM " + TABLE_DRAFT + " WHERE " + INSPECTION_ID + " = ? ",
                new String[]{String.valueOf(id)});
    }

    /**
     * Every stored draft, newest first. The ids are the creation time in milliseconds, all of
     * the same length, so their text order is their age order.
     */
    public ArrayList<DraftModel> getDraftAll() {
        return readDraft("SELECT * FROM " + TABLE_DRAFT + " ORDER BY " + INSPECTION_ID + " DESC", null);
    }

    /**
     * Columns are found by name because SELECT * fixes no order. The status column is written by
     * draftValues, but DraftModel has no field for it, so it is not read back. moveToNext from the
     * cursor's start position also handles an empty result, which yields an empty list.
     */
    private ArrayList<DraftModel> readDraft(String query, String[] args) {
        ArrayList<DraftModel> getList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.rawQuery(query, args);
        while (mCursor.moveToNext()) {
            DraftModel model = new DraftModel();
            model.setInspection_id(mCursor.getString(mCursor.getColumnIndex(INSPECTION_ID)));
            model.setReport_no(mCursor.getString(mCursor.getColumnIndex(REPORT_NO)));
            model.setLocation(mCursor.getString(mCursor.getColumnIndex(LOCATION)));
            model.setInspection_date(mCursor.getString(mCursor.getColumnIndex(INSPECTION_DATE)));
            model.setInspector(mCursor.getString(mCursor.getColumnIndex(INSPECTOR)));
            model.setChecklist_id(mCursor.getString(mCursor.getColumnIndex(GROUP_ID)));
            model.setChecklist_name(mCursor.getString(mCursor.getColumnIndex(GROUP_NAME)));
            model.setVehicle_category(mCursor.getString(mCursor.getColumnIndex(VEHICLE_CATEGORY)));
            model.setVehicle_name(mCursor.getString(mCursor.getColumnIndex(VEHICLE_NAME)));
            model.setVehicle_number(mCursor.getString(mCursor.getColumnIndex(VEHICLE_NUMBER)));
            model.setVehicle_vin(mCursor.getString(mCursor.getColumnIndex(VEHICLE_VIN)));
            model.setVehicle_model(mCursor.getString(mCursor.getColumnIndex(VEHICLE_MODEL)));
            model.setMeter_reading(mCursor.getString(mCursor.getColumnIndex(METER_READING)));
            model.setField1(mCursor.getString(mCursor.getColumnIndex(FIELD1)));
            model.setField2(mCursor.getString(mCursor.getColumnIndex(FIELD2)));
            model.setField3(mCursor.getString(mCursor.getColumnIndex(FIELD3)));
            model.setField4(mCursor.getString(mCursor.getColumnIndex(FIELD4)));
            model.setField5(mCursor.getString(mCursor.getColumnIndex(FIELD5)));
            model.setLat_long(mCursor.getString(mCursor.getColumnIndex(LAT_LONG)));
            model.setFull_location(mCursor.getString(mCursor.getColumnIndex(FULL_LOCATION)));
            getList.add(model);
        }
        mCursor.close();
        db.close();
        return getList;
    }

    /**
     * Stores the first answer for an item. The note and the four picture paths start empty.
     */
    public void insertInspection(String inspectionId, String id, String checklist, String condition, String area,
                                 String dataType, String range, int sortOrder) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INSPECTION_ID, inspectionId);
        contentValues.put(CHECKLIST_ID, id);
        contentValues.put(CHECKLIST, checklist);
        contentValues.put(CONDITION, condition);
        contentValues.put(SUBGROUP, area);
        contentValues.put(NOTE, "");
        contentValues.put(TYPE, dataType);
        contentValues.put(RANGE, range);
        contentValues.put(URL1, "");
        contentValues.put(URL2, "");
        contentValues.put(URL3, "");
        contentValues.put(URL4, "");
        contentValues.put(SORT_ORDER, sortOrder);
        // Because CONFLICT_REPLACE deletes the old row first, calling this for an item that
        // already has a row resets its note and all four picture paths to empty. Later edits go
        // through the update methods to keep them.
        db.insertWithOnConflict(TABLE_INSPECTION, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Changes only the condition column; the note, pictures and the rest of the row stay as they
     * were.
     */
    public void updateInspectionCondition(String inspectionId, String id, String condition) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONDITION, condition);
        updateInspection(inspectionId, id, contentValues);
    }

    public void updateInspectionNote(String inspectionId, String id, String note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTE, note);
        updateInspection(inspectionId, id, contentValues);
    }

    /**
     * All four slots are written together, so a caller changing one picture must pass the current
     * paths of the other three. An empty string clears a slot.
     */
    public void updateInspectionUrl(String inspectionId, String id, String url1, String url2, String url3, String url4) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL1, url1);
        contentValues.put(URL2, url2);
        contentValues.put(URL3, url3);
        contentValues.put(URL4, url4);
        updateInspection(inspectionId, id, contentValues);
    }

    /**
     * If the item has no row for this inspection, nothing is written.
     */
    private void updateInspection(String inspectionId, String id, ContentValues contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matching both key columns selects at most one row, because they form the table's primary
        // key.
        db.update(TABLE_INSPECTION, contentValues, INSPECTION_ID + " = ? AND " + CHECKLIST_ID + " = ?",
                new String[]{String.valueOf(inspectionId), String.valueOf(id)});
        db.close();
    }

    /**
     * The answer for one item as a list of zero or one model.
     */
    public ArrayList<InspectionChkModel> getInspectionModel(String inspectionId, String id) {
        return readInspection("SELECT * FROM " + TABLE_INSPECTION + " WHERE " + INSPECTION_ID + " = ? AND "
                + CHECKLIST_ID + " = ? ", new String[]{String.valueOf(inspectionId), String.valueOf(id)});
    }

    /**
     * Every answer of the inspection, in the order they were first given.
     */
    public ArrayList<InspectionChkModel> getInspectionAll(String inspectionId) {
        return readInspection("SELECT * FROM " + TABLE_INSPECTION + " WHERE " + INSPECTION_ID + " = ? ",
                new String[]{String.valueOf(inspectionId)});
    }

    /**
     * The ids of the answered items, which the adapters use to tell insert from update.
     */
    public ArrayList<String> getInspectionAllArray(String inspectionId) {
        ArrayList<String> getList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id column is selected, so index 0 in getString is that column.
        Cursor mCursor = db.rawQuery("SELECT " + CHECKLIST_ID + " FROM " + TABLE_INSPECTION + " WHERE "
                + INSPECTION_ID + " = ? ", new String[]{String.valueOf(inspectionId)});
        // moveToFirst returns false on an empty result, so the do-while body never runs and an
        // empty list is returned.
        if (mCursor.moveToFirst()) {
            do {
                getList.add(mCursor.getString(0));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return getList;
    }

    /**
     * Both item queries share this mapping. The inspection id is not copied because
     * InspectionChkModel has no field for it, so the caller must remember which inspection a list
     * came from.
     */
    private ArrayList<InspectionChkModel> readInspection(String query, String[] args) {
        ArrayList<InspectionChkModel> getList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.rawQuery(query, args);
        if (mCursor.moveToFirst()) {
            do {
                InspectionChkModel chkModel = new InspectionChkModel();
                chkModel.setmId(mCursor.getString(mCursor.getColumnIndex(CHECKLIST_ID)));
                chkModel.setCheckList(mCursor.getString(mCursor.getColumnIndex(CHECKLIST)));
                chkModel.setCondition(mCursor.getString(mCursor.getColumnIndex(CONDITION)));
                chkModel.setSubgroup(mCursor.getString(mCursor.getColumnIndex(SUBGROUP)));
                chkModel.setNote(mCursor.getString(mCursor.getColumnIndex(NOTE)));
                chkModel.setType(mCursor.getString(mCursor.getColumnIndex(TYPE)));
                chkModel.setRange(mCursor.getString(mCursor.getColumnIndex(RANGE)));
                chkModel.setUrl1(mCursor.getString(mCursor.getColumnIndex(URL1)));
                chkModel.setUrl2(mCursor.getString(mCursor.getColumnIndex(URL2)));
                chkModel.setUrl3(mCursor.getString(mCursor.getColumnIndex(URL3)));
                chkModel.setUrl4(mCursor.getString(mCursor.getColumnIndex(URL4)));
                // This is the one column read as an int, matching its INTEGER type.
                chkModel.setSort_order(mCursor.getInt(mCursor.getColumnIndex(SORT_ORDER)));
                getList.add(chkModel);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return getList;
    }

    /**
     * Removes the draft and all its answers.
     */
    public void deleteInspectionAll(String inspectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no rows in either table deletes nothing and raises no error.
        db.delete(TABLE_DRAFT, INSPECTION_ID + " = ? ", new String[]{String.valueOf(inspectionId)});
        db.delete(TABLE_INSPECTION, INSPECTION_ID + " = ? ", new String[]{String.valueOf(inspectionId)});
        db.close();
    }
}
