// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;

/** Sends queued operations over HTTP: insert = POST, update = PATCH with If-Match, delete = DELETE. */
public class RemoteTableOperationProcessor {
    private final MobileServiceClient mClient;
    private final SQLiteLocalStore mStore;

    public RemoteTableOperationProcessor(MobileServiceClient client, SQLiteLocalStore store) {
        mClient = client;
        mStore = store;
    }

    /**
     * This stub has one process method that picks the HTTP call from the operation's kind, unlike
     * the library's processor, which has one visit method per operation type.
     */
    public JsonObject process(TableOperation op) throws MobileServiceException {
        String table = op.getTableName();
        String id = op.getItemId();
        try {
            JsonElement row;
            switch (op.getKind()) {
                case Insert:
                    row = mClient.invoke("POST", table, null, null, op.getItem(), null);
                    break;
                case Update:
                    row = mClient.invoke("PATCH", table, id, null, op.getItem(), mStore.getVersion(table, id));
                    break;
                default:
                    mClient.invoke("DELETE", table, id, null, null, null);
                    return null;
            }
            return row != null && row.isJsonObject() ? row.getAsJsonObject() : null;
        } catch (MobileServicePreconditionFailedExceptionJson e) {
            throw e;
        } catch (Exception e) {
            throw new MobileServiceException(op.getKind() + " of " + table + "/" + id + " failed", e);
        }
    }
}
