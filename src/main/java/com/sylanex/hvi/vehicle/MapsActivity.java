package com.sylanex.hvi.vehicle;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VehicleDB;

import java.util.List;

/**
 * Shows every stored vehicle that has a location as a marker on a map, with its serial as the
 * title and name, status and odometer as the snippet.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_map_activity);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * Adds a marker for every vehicle with a stored location and moves the
     * camera to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        VehicleDB vehDB = new VehicleDB(this);
        List<HVI_VehiclesInv> vehicle_list = vehDB.getVehicleList();
        String[] vehicleStatus = getResources().getStringArray(R.array.vehicle_status);
        for (int i = 0; i < vehicle_list.size(); i++) {
            String veh_model_dlr_id = vehicle_list.get(i).getVehicleSerial();
            String nickName = vehicle_list.get(i).getVehicleName();
            // The status is normalised to a numeric string here, so a missing or non-numeric
            // status becomes "0" instead of failing later.
            String status = isNumeric(vehicle_list.get(i).getStatus());
            String odometer = vehicle_list.get(i).getOdometer() + " " + vehicle_list.get(i).getOdometer_unit();
            String lat_long = vehicle_list.get(i).getLat_long();
            // Vehicles with a null or empty location are skipped and get no marker.
            if (lat_long != null && !lat_long.equals("")) {
                // Any failure for one vehicle (a location without a comma or a non-numeric
                // coordinate) drops only that marker; the loop goes on with the next vehicle.
                try {
                    String[] lat_long_ary = lat_long.split(",");
                    double latitude = Double.parseDouble(lat_long_ary[0]);
                    double longitude = Double.parseDouble(lat_long_ary[1]);
                    LatLng lat_lng = new LatLng(latitude, longitude);
                    // Status values are 1-based, so status "1" shows vehicleStatus[0]; a status
                    // outside the array shows an empty status text.
                    int statusIndex = Integer.parseInt(status) - 1;
                    String statusText = statusIndex >= 0 && statusIndex < vehicleStatus.length
                            ? vehicleStatus[statusIndex] : "";
                    mMap.addMarker(new MarkerOptions().position(lat_lng)
                            .anchor(0.5f, 0.5f)
                            .snippet(nickName + " - (" + statusText + ") , " + odometer)
                            .title(veh_model_dlr_id)).showInfoWindow();
                    // The camera is moved on every marker, so it ends on the last vehicle that was
                    // placed.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(lat_lng));
                    mMap.setMinZoomPreference(10);
                } catch (Exception e) {

                }


            }
        }
    }

    /**
     * Returns the status as a canonical integer string, for example " 7" fails and gives "0" while
     * "007" gives "7", and null, empty or unparseable input gives "0".
     */
    public String isNumeric(String status) {
        if (status != null && !status.equals("")) {
            try {
                return String.valueOf(Integer.parseInt(status));
            } catch (NumberFormatException e) {
                return "0";
            }
        }
        return "0";
    }
}
