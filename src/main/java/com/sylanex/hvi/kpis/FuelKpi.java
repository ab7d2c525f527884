/*
 * Shows a fuel dashboard in two parts. Today's locally stored fuel log rows are totalled into
 * three tiles, and a POST to a remote service returns a bunker list whose count and summed level
 * fill two more. getFuelSummary reads the local database synchronously, while getFuelBunker queues
 * a Volley request whose callbacks write tv34 and tv35 later. Both run in onCreate and again in
 * every onResume, so returning to the screen refreshes the figures. The request queue is created
 * on first use and stopped in onDestroy. A portal card is hidden for good once the checkbox stores
 * the flag value "2".
 */
package com.sylanex.hvi.kpis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.FuelDB;
import com.sylanex.hvi.fuel.HVI_Fuel_Log;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.NetworkCheck;
import com.sylanex.hvi.util.SharedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelKpi extends BaseActivity {

    /**
     * tv31 to tv33 show the local fuel totals, and tv34 and tv35 show the bunker count and level.
     * They are bound in onCreate and must exist before either loader runs.
     */
    TextView tv31, tv32, tv33, tv34, tv35;
    private SharedValue shared;
    /**
     * Read once in onCreate and sent as the master_email parameter of every bunker request.
     */
    String master_email;
    /**
     * Holds the last parsed bunker response. It is reassigned on each success callback and set to
     * null when the body is not a JSON array.
     */
    JSONArray BunkerJSON = null;
    /**
     * Created by getFuelBunker on the first request made while the network is available, and null
     * until then.
     */
    private RequestQueue requestQueue;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpi_fuel);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.fuel_kpi);

        shared = new SharedValue(this);
        master_email = shared.getValue("userEmail", null);

        tv31 = findViewById(R.id.tv31);
        tv32 = findViewById(R.id.tv32);
        tv33 = findViewById(R.id.tv33);
        tv34 = findViewById(R.id.tv34);
        tv35 = findViewById(R.id.tv35);

        CardView portal_explore = findViewById(R.id.portal_explore);
        CheckBox neverShow = findViewById(R.id.neverShow);

        // Defaults to "1", so the card shows until the checkbox persists "2". Any value other than
        // "2" leaves the card visible.
        String portalCardFlag = shared.getValue("portalCardFlag", "1");
        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(FuelKpi.this, PortalView.class);
                startActivity(ii);
            }
        });

        if (portalCardFlag.equals("2")){
            portal_explore.setVisibility(View.GONE);
        }

        neverShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the card at once as well as persisting the flag, because the flag is only
                // read when the screen is created.
                portal_explore.setVisibility(View.GONE);
                shared.setValue("portalCardFlag", "2");
            }
        });

        // onResume runs right after onCreate, so on first launch both loaders run twice. Each call
        // recomputes its totals from scratch and queues its own request.
        getFuelSummary();
        getFuelBunker();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getFuelSummary();
        getFuelBunker();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued requests are sent once
        // the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void getFuelSummary() {
        // Totals start at zero on every call, so repeated refreshes overwrite the tiles instead of
        // accumulating.
        float total_qty = 0, total_cost = 0, total_own_qty = 0;

        FuelDB dbObj= new FuelDB(this);
        List<HVI_Fuel_Log> fuelDb = dbObj.getTodayFuelData();

        int i = 0;
        String table_fuel_qty, fuel_filling_source, fuel_cost, table_fuel_unit="";

            // An unparsable quantity or cost, or a null source, skips the rest of that row only;
            // later rows are still summed.
            for (i = 0; i < fuelDb.size(); i++) {
            try {
                table_fuel_qty = (fuelDb.get(i).getFuel_qty());
                fuel_filling_source = (fuelDb.get(i).getFilling_source());
                fuel_cost = (fuelDb.get(i).getFuel_cost());
                // The unit is read before any parsing, so the tiles show the unit of the last row
                // reached, even if that row was then skipped. With no rows it stays empty.
                table_fuel_unit = (fuelDb.get(i).getFuel_unit());

                total_qty = total_qty+ Float.parseFloat(table_fuel_qty);

                // Only rows with filling source "2" count towards own quantity and cost. Example:
                // a row of 10 with source "1" and a row of 20 with source "2" costing 50 give
                // total 30.0, own 20.0 and cost 50.0.
                if (fuel_filling_source.equals("2")){
                    total_own_qty = total_own_qty+ Float.parseFloat(table_fuel_qty);
                    total_cost = total_cost+ Float.parseFloat(fuel_cost);
                }
            } catch (Exception e) {
                Log.e("FuelKpi", "Skipping unreadable fuel row " + i, e);
            }
            }

        tv31.setText(total_qty+" "+table_fuel_unit);
        tv32.setText(total_own_qty+" "+table_fuel_unit);
        // Float concatenation prints values such as "50.0", and the cost tile carries no unit.
        tv33.setText(""+total_cost);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is handled like the back button, and other items go to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getFuelBunker() {
        String admin;
        SharedValue shared = new SharedValue(this);
        // Falls back to "Default-001" when no location is stored, and this value is sent as the
        // location_id parameter.
        String location_id = shared.getValue("location_id", "Default-001");

        NetworkCheck networkCheck = new NetworkCheck(this);

        // Without a connection no request is queued, so the bunker tiles keep their current text
        // while the alert is shown.
        if (networkCheck.isNetworkAvailable()){

            admin = new SharedValue(this).getValue("admin","");
            String fuel_url="";

            // The stored role picks the endpoint. "admin", in any case, uses get_fuel_bunker_2,
            // and every other value, including the empty default, uses get_fuel_bunker_3.
            if (admin.equalsIgnoreCase("admin")) {
                fuel_url = "https://fleet-service.example/HVImv02.asmx/get_fuel_bunker_2";
            }
            else{
                fuel_url = "https://fleet-service.example/HVImv02.asmx/get_fuel_bunker_3";
            }

            Log.i("avd", "" + master_email);
            Log.i("avd", "" + location_id);

            StringRequest postRequest = new StringRequest(Request.Method.POST, fuel_url,
                    new Response.Listener<String>()
                    {
                        // Volley delivers this callback on the main thread, so the TextViews can
                        // be updated directly.
                        @Override
                        public void onResponse(String response) {

                            try {

                                // BunkerJSON is a field, so a malformed response clears it and
                                // the bunker tiles are marked as unavailable.
                                BunkerJSON = new JSONArray(response);

                            } catch (JSONException e) {
                                BunkerJSON = null;
                                tv34.setText("-");
                                tv35.setText("-");
                            }

                            // A parse failure has already set both tiles to "-" and left
                            // BunkerJSON null, so this block runs only for a non-empty array.
                            if (BunkerJSON!=null && BunkerJSON.length()>0) {

                                // tv34 counts every element in the array, including ones later
                                // skipped for bad fields.
                                tv34.setText(BunkerJSON.length()+"");

                                float bunker_level = 0;
                                String bunker_unit = getString(R.string.miles);

                                for (int i = 0; i < BunkerJSON.length(); i++) {

                                    JSONObject jsonobject = null;
                                    try {
                                        jsonobject = BunkerJSON.getJSONObject(i);

                                        // Each object overwrites the unit, so the last readable
                                        // one wins. If no object has a unit, the miles string
                                        // remains.
                                        bunker_unit = jsonobject.getString("unit");

                                        // Empty levels are skipped; a non-numeric level throws
                                        // NumberFormatException, which is caught below and skips
                                        // that object.
                                        if (!jsonobject.getString("fuel_level").isEmpty()){
                                            // Example: levels "12.5", "" and "7" sum to 19.5. An
                                            // object without a unit key is skipped entirely,
                                            // because getString throws before its level is read.
                                            bunker_level = bunker_level + Float.parseFloat(jsonobject.getString("fuel_level"));
                                        }

                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // When the array is empty, tv34 and tv35 keep whatever
                                // they showed before.
                                tv35.setText(bunker_level+" "+bunker_unit);
                            }

                        }
                    }, new Response.ErrorListener()
            {

                // Network errors, and timeouts once retries are used up, replace both bunker tiles
                // with "-".
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("FuelKpi", "Bunker request failed", error);
                    tv34.setText("-");
                    tv35.setText("-");
                }
            }
            )  {

                // Volley calls this while building the POST body, so the location_id captured
                // above and the current master_email are sent form-encoded.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("master_email", master_email);
                    params.put("location_id", location_id);

                    return params;
                }
            };

            // Each attempt waits up to 10 seconds. Volley's default retry count and backoff
            // multiplier decide how many more attempts follow before the error listener runs.
            int socketTimeout = 10000;// 10 seconds
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(retryPolicy);
            // One queue is built on first use and reused on every later call, including resumes.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(postRequest);

        }
        else{
            networkAlert();
        }

    }

    /**
     * Shows a modal alert whose single OK button only dismisses it. It is raised on every refresh
     * attempted without network, including each onResume.
     */
    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FuelKpi.this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
