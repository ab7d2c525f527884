// Backend stand-in, written for this project: the server's rows, kept in memory.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Rows per table, each a JSON object with a string "id" and the system columns createdAt,
 * updatedAt (ISO-8601) and version (changes with every write). Every read hands out copies.
 * The Azure tables the app syncs live here, and so do the server's own tables (see BackendServer's
 * constants), which tests may fill with {@link #put}.
 */
public class RowStore {
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String VERSION = "version";

    private final Map<String, Table> tables = new ConcurrentHashMap<>();
    private final AtomicLong versions = new AtomicLong();

    /** The table of that name, created empty when unknown. */
    public Table table(String name) {
        return tables.computeIfAbsent(name, n -> new Table());
    }

    /** Adds or replaces a row as it is (a missing id gets a new one); returns the stored copy. */
    public JsonObject put(String table, JsonObject row) {
        return table(table).put(row);
    }

    /** The rows of a table (copies), in insertion order. */
    public List<JsonObject> rows(String table) {
        return table(table).find(r -> true);
    }

    /** The row with that id (a copy), or null. */
    public JsonObject get(String table, String id) {
        return table(table).get(id);
    }

    /** Thrown by insert when the id exists (HTTP 409) and by update when If-Match is stale (412). */
    public static class Conflict extends Exception {
        public final JsonObject current;

        Conflict(JsonObject current) {
            super("conflict");
            this.current = current;
        }
    }

    public class Table {
        private final Map<String, JsonObject> rows = new LinkedHashMap<>();

        public synchronized List<JsonObject> find(Predicate<JsonObject> filter) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows.values()) {
                if (filter.test(row)) {
                    out.add(row.deepCopy());
                }
            }
            return out;
        }

        public synchronized JsonObject get(String id) {
            JsonObject row = rows.get(id);
            return row == null ? null : row.deepCopy();
        }

        /** Adds a new row; a row without id gets one. */
        public synchronized JsonObject insert(JsonObject body) throws Conflict {
            JsonObject row = clean(body);
            String id = idOf(row);
            if (id != null && rows.containsKey(id)) {
                throw new Conflict(rows.get(id).deepCopy());
            }
            return store(row, null);
        }

        /**
         * Merges body's columns into the row. ifMatch (null = no check) must equal the row's
         * version. Returns null when there is no such row.
         */
        public synchronized JsonObject update(String id, JsonObject body, String ifMatch) throws Conflict {
            JsonObject old = rows.get(id);
            if (old == null) {
                return null;
            }
            if (ifMatch != null && !ifMatch.equals(old.get(VERSION).getAsString())) {
                throw new Conflict(old.deepCopy());
            }
            JsonObject row = old.deepCopy();
            for (Map.Entry<String, JsonElement> e : clean(body).entrySet()) {
                row.add(e.getKey(), e.getValue());
            }
            row.addProperty("id", id);
            return store(row, old);
        }

        public synchronized boolean delete(String id) {
            return rows.remove(id) != null;
        }

        /** Adds or replaces a row without checks. */
        public synchronized JsonObject put(JsonObject body) {
            JsonObject row = clean(body);
            return store(row, rows.get(idOf(row)));
        }

        private JsonObject store(JsonObject row, JsonObject old) {
            if (idOf(row) == null) {
                row.addProperty("id", UUID.randomUUID().toString());
            }
            String now = Instant.now().toString();
            row.addProperty(CREATED_AT, old == null ? now : old.get(CREATED_AT).getAsString());
            row.addProperty(UPDATED_AT, now);
            row.addProperty(VERSION, Long.toString(versions.incrementAndGet(), 36) + "v");
            rows.put(idOf(row), row);
            return row.deepCopy();
        }
    }

    private static String idOf(JsonObject row) {
        JsonElement id = row.get("id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    /** A copy without the system columns (as clients send them, with or without "__"). */
    private static JsonObject clean(JsonObject body) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey().startsWith("__") ? e.getKey().substring(2) : e.getKey();
            if (!key.equalsIgnoreCase(CREATED_AT) && !key.equalsIgnoreCase(UPDATED_AT)
                    && !key.equalsIgnoreCase(VERSION) && !key.equalsIgnoreCase("deleted")) {
                row.add(e.getKey(), e.getValue());
            }
        }
        JsonElement id = row.get("id");
        if (id != null && !id.isJsonNull()) {
            row.addProperty("id", id.getAsString());
        }
        return row;
    }
}
