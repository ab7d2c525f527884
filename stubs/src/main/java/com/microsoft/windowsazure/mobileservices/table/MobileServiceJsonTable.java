// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceFuture;

/** A backend table seen as JSON. */
public class MobileServiceJsonTable {
    private final String mName;
    private final MobileServiceClient mClient;

    public MobileServiceJsonTable(String name, MobileServiceClient client) {
        mName = name;
        mClient = client;
    }

    /** GET {url}/tables/{table}/{id}: the server's row; fails when the server has none. */
    public ListenableFuture<JsonObject> lookUp(final Object id) {
        return MobileServiceFuture.run(() -> {
            JsonElement row = mClient.invoke("GET", mName, String.valueOf(id), null, null, null);
            if (row == null || !row.isJsonObject()) {
                throw new MobileServiceException("No row " + id + " in " + mName);
            }
            return row.getAsJsonObject();
        });
    }
}
