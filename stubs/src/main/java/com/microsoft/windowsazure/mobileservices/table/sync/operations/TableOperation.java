// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;

/** One queued local change: an insert, update or delete of a row, sent by accept(processor). */
public class TableOperation {
    public enum Kind {
        Insert, Update, Delete
    }

    private final long mSequence;
    private final Kind mKind;
    private final String mTableName;
    private final String mItemId;
    private final JsonObject mItem;

    public TableOperation(long sequence, Kind kind, String tableName, String itemId, JsonObject item) {
        mSequence = sequence;
        mKind = kind;
        mTableName = tableName;
        mItemId = itemId;
        mItem = item;
    }

    /**
     * Sends the operation to the backend; returns the server's row (null for a delete). A 412 throws
     * MobileServicePreconditionFailedExceptionJson; any other failure throws a MobileServiceException
     * whose cause says what went wrong.
     */
    public JsonObject accept(RemoteTableOperationProcessor processor) throws Throwable {
        return processor.process(this);
    }

    public String getTableName() {
        return mTableName;
    }

    public String getItemId() {
        return mItemId;
    }

    public Kind getKind() {
        return mKind;
    }

    /** The row as stored locally when the change was made ({"id": ...} for a delete). */
    public JsonObject getItem() {
        return mItem;
    }

    public long getSequence() {
        return mSequence;
    }
}
