// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A table of the client's local store. read/insert/update/delete work on the local SQLite table
 * (writes are queued for push); pull fetches rows from the backend. Objects map to rows with Gson:
 * only the table's columns are stored, and read gives the columns back as the object's JSON.
 */
public class MobileServiceSyncTable<E> {
    /**
     * One lock per table name: a pull holds it from its GET to its write, and local writes and the
     * push of each operation wait for it, so a row deleted or changed (and pushed) meanwhile is not
     * written back stale.
     */
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
    private final String mName;
    private final Class<E> mClass;
    private final MobileServiceClient mClient;

    public MobileServiceSyncTable(String name, Class<E> clazz, MobileServiceClient client) {
        mName = name;
        mClass = clazz;
        mClient = client;
    }

    /** The local rows matching the query (null = all). */
    public ListenableFuture<MobileServiceList<E>> read(final Query query) {
        return MobileServiceFuture.run(() -> {
            MobileServiceList<E> list = new MobileServiceList<>();
            for (JsonObject row : store().read(mName, query)) {
                list.add(MobileServiceClient.GSON.fromJson(row, mClass));
            }
            return list;
        });
    }

    /** Inserts locally (a null id gets a new UUID; an existing id fails) and returns the item with its id. */
    public ListenableFuture<E> insert(final E item) {
        return MobileServiceFuture.run(() -> {
            JsonObject json = toJson(item);
            if (id(json) == null) {
                json.addProperty("id", UUID.randomUUID().toString());
            }
            synchronized (lock(mName)) {
                store().insert(mName, json);
            }
            return MobileServiceClient.GSON.fromJson(json, mClass);
        });
    }

    /** Replaces the local row with the item's values. */
    public ListenableFuture<Void> update(final E item) {
        return MobileServiceFuture.run(() -> {
            JsonObject json = toJson(item);
            if (id(json) == null) {
                throw new IllegalArgumentException("update needs an id");
            }
            synchronized (lock(mName)) {
                store().update(mName, json);
            }
            return null;
        });
    }

    /** Deletes the local row with the item's id. */
    public ListenableFuture<Void> delete(final E item) {
        return MobileServiceFuture.run(() -> {
            String id = id(toJson(item));
            if (id == null) {
                throw new IllegalArgumentException("delete needs an id");
            }
            synchronized (lock(mName)) {
                store().delete(mName, id);
            }
            return null;
        });
    }

    /**
     * GETs the backend rows matching the query (null = all) and writes them into the local table,
     * leaving alone rows that still have queued local changes. It does not push first.
     */
    public ListenableFuture<Void> pull(final Query query) {
        return MobileServiceFuture.run(() -> {
            synchronized (lock(mName)) {
                JsonElement rows = mClient.invoke("GET", mName, null, query, null, null);
                if (rows == null || !rows.isJsonArray()) {
                    throw new MobileServiceException("GET " + mName + ": expected a JSON array");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement row : rows.getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        list.add(row.getAsJsonObject());
                    }
                }
                store().writeServerRows(mName, list);
            }
            return null;
        });
    }

    /** The table's lock, which the push also holds while it sends an operation and dequeues it. */
    static Object lock(String table) {
        return LOCKS.computeIfAbsent(table, n -> new Object());
    }

    private com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore store() {
        return mClient.getSyncContext().getStore();
    }

    private static JsonObject toJson(Object item) {
        return MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject();
    }

    private static String id(JsonObject json) {
        JsonElement id = json.get("id");
        return id == null || id.isJsonNull() || id.getAsString().isEmpty() ? null : id.getAsString();
    }
}
