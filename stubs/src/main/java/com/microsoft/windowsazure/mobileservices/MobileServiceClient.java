// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client for one backend. Each client has its own sync context; the local SQLite stores are shared
 * on disk by name. All calls run on the caller's thread and return an already completed future.
 *
 * <p>Wire protocol, relative to the URL given to the constructor (a trailing slash is dropped).
 * Every request carries {@code ZUMO-API-VERSION: 2.0.0} and {@code Accept: application/json};
 * bodies are JSON ({@code application/json; charset=utf-8}).
 * <ul>
 * <li>{@code GET {url}/tables/{table}?$filter=...&$orderby=...&$top=N}: a JSON array of the
 * matching rows (each parameter optional; no $filter = all rows, no $top = no limit). The
 * parameter names are sent literally ({@code $filter}), the values percent-encoded (space = %20).
 * <ul>
 * <li>$filter, an OData subset: {@code field eq value}, {@code field ne value},
 * {@code startswith(field,'prefix')}, joined by {@code and} / {@code or}, every join parenthesised
 * (the client groups left to right: {@code A or B and C} is sent as
 * {@code ((A or B) and C)}). Values: strings in single quotes with ' doubled,
 * numbers, true, false and null bare. {@code ne} is true when the field is null or missing;
 * {@code eq null} matches null or missing fields.</li>
 * <li>$orderby: {@code field asc|desc}, several joined by commas; fields may be the system
 * columns ({@code createdAt}).</li>
 * </ul></li>
 * <li>{@code GET {url}/tables/{table}/{id}}: the row as a JSON object, 404 when unknown.</li>
 * <li>{@code POST {url}/tables/{table}}: body = the row (a string {@code id}; the sync tables always
 * send one, a plain table insert may leave it out and the server then makes one). Answer: the
 * created row (201 or 200); 409 when a row with that id exists.</li>
 * <li>{@code PATCH {url}/tables/{table}/{id}}: body = the whole row as the client stores it (every
 * local column, nulls included), with {@code If-Match: "<version>"} (quoted) when the client knows
 * the row's version. Answer: the updated row; 404 when unknown; 412 with the server's current row as
 * the body when If-Match does not equal the current version.</li>
 * <li>{@code DELETE {url}/tables/{table}/{id}}: 200 or 204 (a body is ignored); 404 counts as
 * done.</li>
 * </ul>
 * Rows the server returns carry the system columns {@code createdAt}, {@code updatedAt} (ISO-8601
 * strings) and {@code version} (an opaque string that changes with every write). The client keeps
 * {@code version} in a hidden local column {@code __version} and sends it as If-Match. Any other
 * non-2xx status is a failure; a push then stops with the operation still queued.
 */
public class MobileServiceClient {
    public static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient sDefaultHttp;

    private final HttpUrl mUrl;
    private final Context mContext;
    private final MobileServiceSyncContext mSyncContext;
    private OkHttpClientFactory mFactory;
    private OkHttpClient mHttp;

    public MobileServiceClient(String url, Context context) throws MalformedURLException {
        new URL(url);
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        mUrl = HttpUrl.parse(base);
        if (mUrl == null) {
            throw new MalformedURLException("Not an http(s) URL: " + url);
        }
        mContext = context;
        mSyncContext = new MobileServiceSyncContext(this);
    }

    public synchronized void setAndroidHttpClientFactory(OkHttpClientFactory factory) {
        mFactory = factory;
        mHttp = null;
    }

    public Context getContext() {
        return mContext;
    }

    public MobileServiceSyncContext getSyncContext() {
        return mSyncContext;
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> clazz) {
        return new MobileServiceSyncTable<>(name, clazz, this);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<>(clazz.getSimpleName(), clazz, this);
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(name, this);
    }

    private synchronized OkHttpClient http() {
        if (mHttp == null) {
            if (mFactory != null) {
                mHttp = mFactory.createOkHttpClient();
            } else {
                synchronized (MobileServiceClient.class) {
                    if (sDefaultHttp == null) {
                        sDefaultHttp = new OkHttpClient();
                    }
                    mHttp = sDefaultHttp;
                }
            }
        }
        return mHttp;
    }

    /**
     * Stand-in internal: one request of the protocol above. id, query, body and ifMatch may be null.
     * Returns the parsed answer (null when empty). A 412 throws
     * MobileServicePreconditionFailedExceptionJson carrying the body when it is a JSON object; other
     * failures throw MobileServiceException.
     */
    public JsonElement invoke(String method, String table, String id, Query query, JsonObject body,
                              String ifMatch) throws MobileServiceException {
        HttpUrl.Builder url = mUrl.newBuilder().addPathSegment("tables").addPathSegment(table);
        if (id != null) {
            url.addPathSegment(id);
        }
        if (query != null) {
            String filter = query.getODataFilter();
            if (filter != null) {
                url.addEncodedQueryParameter("$filter", encode(filter));
            }
            String order = query.getODataOrderBy();
            if (order != null) {
                url.addEncodedQueryParameter("$orderby", encode(order));
            }
            if (query.getTop() >= 0) {
                url.addEncodedQueryParameter("$top", String.valueOf(query.getTop()));
            }
        }
        HttpUrl target = url.build();
        Request.Builder request = new Request.Builder().url(target)
                .header("ZUMO-API-VERSION", "2.0.0")
                .header("Accept", "application/json")
                .method(method, body == null ? null : RequestBody.create(JSON, body.toString()));
        if (ifMatch != null) {
            request.header("If-Match", "\"" + ifMatch + "\"");
        }
        String what = method + " " + target;
        try (Response response = http().newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            JsonElement json = null;
            try {
                if (!text.trim().isEmpty()) {
                    json = JsonParser.parseString(text);
                }
            } catch (JsonParseException e) {
                if (response.isSuccessful()) {
                    throw new MobileServiceException(what + ": the answer is not JSON", e);
                }
            }
            int code = response.code();
            if (code == 412) {
                throw new MobileServicePreconditionFailedExceptionJson(what + ": HTTP 412",
                        json != null && json.isJsonObject() ? json.getAsJsonObject() : null);
            }
            if (code == 404 && "DELETE".equals(method)) {
                return null;
            }
            if (!response.isSuccessful()) {
                throw new MobileServiceException(what + ": HTTP " + code + " " + text);
            }
            return json;
        } catch (IOException e) {
            throw new MobileServiceException(what + " failed", e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
