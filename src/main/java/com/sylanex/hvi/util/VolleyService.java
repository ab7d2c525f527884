/*
 * Sends form-encoded POSTs to two backend endpoints through one app-wide Volley queue and copies
 * fields of the first returned row into SharedValue. Each public look-up builds its parameter map
 * and a Saver, then passes both to post. post builds the StringRequest: on a response it parses
 * the body as a JSON array, lets the Saver store values and then calls notifySuccess; on a Volley
 * error it calls notifyError. The callback and context given to the constructor are shared by
 * every request the instance sends.
 */
package com.sylanex.hvi.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login and subscription look-ups for the admin sign-in screen. Each answer is a JSON array; its
 * first element, or an empty JSONObject when there is none, goes to notifySuccess. The values the
 * home screen needs are stored before the callback runs.
 */
public class VolleyService {

    private static final String LOGIN_URL = "https://backend.example/hvimv01_login.asmx/getLoginByEmail";
    private static final String SUBSCRIPTION_URL = "https://backend.example/hvimv01_subscription.asmx/getSubscription";

    private final VollyResult mResultCallback;
    private final Context mContext;
    /**
     * Created lazily by queue() and static, so every VolleyService instance uses the same queue.
     */
    private static RequestQueue sharedQueue;

    /** One queue for the whole app, so a request starts no dispatcher threads of its own. */
    public static synchronized RequestQueue queue(Context context) {
        // The method is synchronized so two threads cannot each create a queue; the application
        // context keeps the queue from holding on to an activity.
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * notifySuccess receives the first row of the answer, or an empty JSONObject when there is no
     * usable row.
     */
    public interface VollyResult {
        void notifySuccess(JSONObject response) throws JSONException;

        void notifyError(VolleyError error);
    }

    public VolleyService(VollyResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    /**
     * Looks up the admin account. An account that is not blocked is stored as the signed-in
     * admin: userEmail, admin = "admin", admin_blocked and skipLogin.
     */
    public void getLoginDataVolley(final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        post(LOGIN_URL, params, new Saver() {
            @Override
            public void save(JSONObject row, SharedValue shared) throws JSONException {
                // getString throws JSONException when "blocked" is absent; nothing is stored then,
                // and post still calls notifySuccess with the row.
                String blocked = row.getString("blocked");
                // The comparison ignores case, so "YES" or "yes" counts as blocked and stores
                // nothing; any other value, "No" or "" included, signs the admin in.
                if (!blocked.equalsIgnoreCase("Yes")) {
                    shared.setValue("userEmail", email);
                    shared.setValue("admin", "admin");
                    shared.setValue("admin_blocked", blocked);
                    shared.setBoolean("skipLogin", true);
                }
            }
        });
    }

    /**
     * Looks up the account's subscription and stores vehiclecount, status, payload and
     * hvi_account_access, as TeamLogin does for employees.
     */
    public void getSubscriptionDataVolley(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("user", email);
        post(SUBSCRIPTION_URL, params, new Saver() {
            @Override
            public void save(JSONObject row, SharedValue shared) throws JSONException {
                try {
                    // A non-numeric unit_count such as "" leaves vehiclecount as it was, and the
                    // remaining fields are still stored.
                    shared.setInt("vehiclecount", Integer.parseInt(row.getString("unit_count")));
                } catch (NumberFormatException ignored) {
                }
                // Each getString throws when its key is absent; values stored before that point
                // remain and later ones are not stored.
                shared.setValue("status", row.getString("status"));
                shared.setValue("payload", row.getString("payload"));
                shared.setValue("hvi_account_access", row.getString("access"));
            }
        });
    }

    /**
     * The per-endpoint step that copies fields of the first row into SharedValue.
     */
    private interface Saver {
        void save(JSONObject row, SharedValue shared) throws JSONException;
    }

    private void post(String url, final Map<String, String> params, final Saver saver) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Starts as an empty object, so the callback gets {} when the body is not
                        // a JSON array, the array is empty or its first element is not an object.
                        JSONObject row = new JSONObject();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                row = jsonArray.getJSONObject(0);
                                // The Saver runs before notifySuccess, so the callback can already
                                // read the stored values.
                                saver.save(row, new SharedValue(mContext));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A null callback is allowed; values are still saved.
                            if (mResultCallback != null) {
                                mResultCallback.notifySuccess(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError(error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The first attempt waits 10 s and one retry follows; Volley grows the timeout by timeout
        // * 1f, so the retry waits 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        queue(mContext).add(stringRequest);
    }
}
