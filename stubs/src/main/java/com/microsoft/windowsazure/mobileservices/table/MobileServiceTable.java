// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

/** A backend table read and written directly (no local store); rows map to E with Gson. */
public class MobileServiceTable<E> {
    private final String mName;
    private final Class<E> mClass;
    private final MobileServiceClient mClient;

    public MobileServiceTable(String name, Class<E> clazz, MobileServiceClient client) {
        mName = name;
        mClass = clazz;
        mClient = client;
    }

    public ExecutableQuery<E> where() {
        return new ExecutableQuery<>(this);
    }

    /** GET {url}/tables/{table} with the query's $filter, $orderby and $top. */
    public ListenableFuture<MobileServiceList<E>> execute(final Query query) {
        return MobileServiceFuture.run(() -> {
            JsonElement rows = mClient.invoke("GET", mName, null, query, null, null);
            if (rows == null || !rows.isJsonArray()) {
                throw new MobileServiceException("GET " + mName + ": expected a JSON array");
            }
            MobileServiceList<E> list = new MobileServiceList<>();
            for (JsonElement row : rows.getAsJsonArray()) {
                list.add(MobileServiceClient.GSON.fromJson(row, mClass));
            }
            return list;
        });
    }

    /** POST {url}/tables/{table}; returns the row the server created. */
    public ListenableFuture<E> insert(final E item) {
        return MobileServiceFuture.run(() -> {
            JsonElement row = mClient.invoke("POST", mName, null, null,
                    MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject(), null);
            return row == null ? item : MobileServiceClient.GSON.fromJson(row, mClass);
        });
    }
}
