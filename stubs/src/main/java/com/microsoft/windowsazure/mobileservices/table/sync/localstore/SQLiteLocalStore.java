// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local SQLite database of one store name (file = the name, in the app's databases folder).
 * All SQLiteLocalStore objects for the same file share one open database and one lock. Besides the
 * tables given to defineTable it holds the queue of local changes not yet pushed, __operations
 * (seq, tableName, itemId, kind, item), in the order they were made. Each data table has a TEXT
 * primary key "id" and a hidden column "__version" with the row's server version.
 */
public class SQLiteLocalStore {
    private static final String OPS = "__operations";
    private static final String VERSION = "__version";
    private static final Map<String, Shared> STORES = new HashMap<>();

    private static class Shared {
        final SQLiteOpenHelper helper;
        final Object pushLock = new Object();

        Shared(SQLiteOpenHelper helper) {
            this.helper = helper;
        }
    }

    private final Shared mShared;

    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(name).getAbsolutePath();
        synchronized (STORES) {
            Shared shared = STORES.get(path);
            if (shared == null) {
                shared = new Shared(new SQLiteOpenHelper(app, name, factory, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onOpen(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS " + OPS + " (seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + " tableName TEXT, itemId TEXT, kind TEXT, item TEXT)");
                    }
                });
                STORES.put(path, shared);
            }
            mShared = shared;
        }
    }

    /** Creates the table, or adds the columns it lacks. */
    public void defineTable(String table, Map<String, ColumnDataType> columns) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + q(table) + " (\"id\" TEXT PRIMARY KEY, " + q(VERSION) + " TEXT)");
            Map<String, String> have = columns(db, table);
            for (Map.Entry<String, ColumnDataType> c : columns.entrySet()) {
                if (!have.containsKey(c.getKey().toLowerCase(Locale.ROOT)) && !c.getKey().equalsIgnoreCase(VERSION)) {
                    db.execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(c.getKey())
                            + (c.getValue() == ColumnDataType.Integer ? " INTEGER" : " TEXT"));
                    have.put(c.getKey().toLowerCase(Locale.ROOT), c.getKey());
                }
            }
        }
    }

    // ---- stand-in internals, used by the sync table and the sync context ----

    public Object getPushLock() {
        return mShared.pushLock;
    }

    /** The rows matching the query (null = all), as JSON keyed by column name; nulls left out. */
    public List<JsonObject> read(String table, Query query) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            Map<String, String> columns = columns(db, table);
            List<String> args = new ArrayList<>();
            StringBuilder sql = new StringBuilder("SELECT * FROM " + q(table));
            if (query != null) {
                String where = query.getSqlWhere(columns, args);
                if (where != null) {
                    sql.append(" WHERE ").append(where);
                }
                String order = query.getSqlOrderBy(columns);
                if (order != null) {
                    sql.append(" ORDER BY ").append(order);
                }
                if (query.getTop() >= 0) {
                    sql.append(" LIMIT ").append(query.getTop());
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            try (Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
                while (c.moveToNext()) {
                    JsonObject row = new JsonObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String name = c.getColumnName(i);
                        if (name.equals(VERSION)) {
                            continue;
                        }
                        switch (c.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.addProperty(name, c.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.addProperty(name, c.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.addProperty(name, c.getString(i));
                                break;
                            default:
                                break;
                        }
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /**
     * Inserts a new row (fails when the id exists) and queues the insert. Returns the row as stored:
     * every column of the table, absent values as null.
     */
    public JsonObject insert(String table, JsonObject item) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            JsonObject row = toRow(columns(db, table), item, true);
            db.beginTransaction();
            try {
                insertRow(db, table, row);
                enqueue(db, TableOperation.Kind.Insert, table, row.get("id").getAsString(), row);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return row;
        }
    }

    /** Replaces the row's columns (inserting it when missing; the server version is kept) and queues the update. */
    public void update(String table, JsonObject item) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            JsonObject row = toRow(columns(db, table), item, true);
            String id = row.get("id").getAsString();
            db.beginTransaction();
            try {
                writeRow(db, table, id, row);
                enqueue(db, TableOperation.Kind.Update, table, id, row);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Deletes the row locally and queues the delete. */
    public void delete(String table, String id) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM " + q(table) + " WHERE \"id\" = ?", new Object[]{id});
                enqueue(db, TableOperation.Kind.Delete, table, id, row);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes rows from the server (the columns they carry, and their version) into the table,
     * except rows that still have queued local changes.
     */
    public void writeServerRows(String table, List<JsonObject> rows) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            Map<String, String> columns = columns(db, table);
            db.beginTransaction();
            try {
                for (JsonObject row : rows) {
                    JsonElement id = row.get("id");
                    if (id != null && !id.isJsonNull() && !hasPending(db, table, id.getAsString())) {
                        writeServerRow(db, table, columns, id.getAsString(), row);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** The oldest queued operation, or null when the queue is empty. */
    public TableOperation nextOperation() {
        synchronized (mShared) {
            try (Cursor c = db().rawQuery("SELECT seq, kind, tableName, itemId, item FROM " + OPS
                    + " ORDER BY seq LIMIT 1", null)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                return new TableOperation(c.getLong(0), TableOperation.Kind.valueOf(c.getString(1)),
                        c.getString(2), c.getString(3),
                        com.google.gson.JsonParser.parseString(c.getString(4)).getAsJsonObject());
            }
        }
    }

    /**
     * Removes a pushed operation from the queue and writes the server's answer (if any) into the
     * row: the whole row when no other change of it is queued, else only its version.
     */
    public void completeOperation(TableOperation op, JsonObject result) {
        synchronized (mShared) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM " + OPS + " WHERE seq = ?", new Object[]{op.getSequence()});
                if (result != null && op.getKind() != TableOperation.Kind.Delete) {
                    String table = op.getTableName();
                    String id = op.getItemId();
                    if (!hasPending(db, table, id)) {
                        writeServerRow(db, table, columns(db, table), id, result);
                    } else if (result.has("version") && !result.get("version").isJsonNull()) {
                        db.execSQL("UPDATE " + q(table) + " SET " + q(VERSION) + " = ? WHERE \"id\" = ?",
                                new Object[]{result.get("version").getAsString(), id});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** The server version kept for the row, or null. */
    public String getVersion(String table, String id) {
        synchronized (mShared) {
            try (Cursor c = db().rawQuery("SELECT " + q(VERSION) + " FROM " + q(table) + " WHERE \"id\" = ?",
                    new String[]{id})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    private SQLiteDatabase db() {
        return mShared.helper.getWritableDatabase();
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Lower-cased name -> name of the table's columns, without the hidden version column. */
    private static Map<String, String> columns(SQLiteDatabase db, String table) {
        Map<String, String> columns = new LinkedHashMap<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null)) {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                String name = c.getString(nameIndex);
                if (!name.equals(VERSION)) {
                    columns.put(name.toLowerCase(Locale.ROOT), name);
                }
            }
        }
        if (columns.isEmpty()) {
            throw new IllegalStateException("No local table " + table + " (defineTable first)");
        }
        return columns;
    }

    /** The item's values for the table's columns, keyed by column name; with all, missing ones as null. */
    private static JsonObject toRow(Map<String, String> columns, JsonObject item, boolean all) {
        JsonObject row = new JsonObject();
        if (all) {
            for (String name : columns.values()) {
                row.add(name, JsonNull.INSTANCE);
            }
        }
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            String name = columns.get(e.getKey().toLowerCase(Locale.ROOT));
            if (name != null) {
                row.add(name, e.getValue());
            }
        }
        return row;
    }

    private static Object sqlValue(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static boolean hasPending(SQLiteDatabase db, String table, String id) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + OPS + " WHERE tableName = ? AND itemId = ? LIMIT 1",
                new String[]{table, id})) {
            return c.moveToFirst();
        }
    }

    private static boolean exists(SQLiteDatabase db, String table, String id) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + q(table) + " WHERE \"id\" = ?", new String[]{id})) {
            return c.moveToFirst();
        }
    }

    private static void insertRow(SQLiteDatabase db, String table, JsonObject row) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            names.append(names.length() == 0 ? "" : ", ").append(q(e.getKey()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(sqlValue(e.getValue()));
        }
        db.execSQL("INSERT INTO " + q(table) + " (" + names + ") VALUES (" + marks + ")", args.toArray());
    }

    /** Updates the given columns of the row, or inserts it when missing. */
    private static void writeRow(SQLiteDatabase db, String table, String id, JsonObject row) {
        if (!exists(db, table, id)) {
            insertRow(db, table, row);
            return;
        }
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(q(e.getKey())).append(" = ?");
            args.add(sqlValue(e.getValue()));
        }
        args.add(id);
        db.execSQL("UPDATE " + q(table) + " SET " + sets + " WHERE \"id\" = ?", args.toArray());
    }

    private static void writeServerRow(SQLiteDatabase db, String table, Map<String, String> columns, String id,
                                       JsonObject serverRow) {
        JsonObject row = toRow(columns, serverRow, false);
        row.addProperty("id", id);
        JsonElement version = serverRow.get("version");
        if (version != null && !version.isJsonNull()) {
            row.add(VERSION, version);
        }
        writeRow(db, table, id, row);
    }

    private static void enqueue(SQLiteDatabase db, TableOperation.Kind kind, String table, String id, JsonObject row) {
        db.execSQL("INSERT INTO " + OPS + " (tableName, itemId, kind, item) VALUES (?, ?, ?, ?)",
                new Object[]{table, id, kind.name(), row.toString()});
    }
}
