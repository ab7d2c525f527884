/*
 * Obtains one location and turns it into an Address for the caller. startLocationUpdates checks
 * permission and providers, then uses a last known fix up to two minutes old. Failing that, it
 * registers both providers on the main looper and schedules a 30 second timeout. The first fix
 * from either source reaches onFix, which sets done, unregisters everything, geocodes on a
 * background thread, and posts the result to the listener on the main thread. The timeout instead
 * falls back to a last known fix of any age, or opens the location settings.
 */
package com.sylanex.hvi.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * One location fix from the GPS or network provider, turned into an Address by the Geocoder and
 * handed once to the listener on the main thread. When no provider is enabled, or no fix arrives
 * in time, an Activity context opens the location settings with request code 55; callers retry on
 * RESULT_OK and hide their progress dialog on RESULT_CANCELED.
 */
public class GeoLocation {

    public interface AddressFetchedListener {
        void onAddressFetched(Address address);
    }

    /**
     * Callers match this request code when the settings screen returns.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 55;
    /**
     * 120000 ms, used only for the first, immediate check.
     */
    private static final long MAX_LAST_KNOWN_AGE = 2 * 60 * 1000;
    private static final long TIMEOUT = 30 * 1000;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Runs the timeout and delivers results, so every state change happens on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AddressFetchedListener listener;
    /**
     * Set by the first onFix, so a second provider's fix or a late timeout is ignored.
     */
    private boolean done;

    public GeoLocation(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Both providers share this listener, so whichever delivers first wins.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (done) {
                return;
            }
            // Long.MAX_VALUE makes the age check in lastKnown pass for any fix.
            Location last = lastKnown(Long.MAX_VALUE);
            if (last != null) {
                onFix(last);
            } else {
                // Updates are removed before settings open, so no fix can arrive afterwards. The
                // listener is not called on this path.
                stop();
                openSettings();
            }
        }
    };

    /**
     * Callers check the fine location permission first; without any location permission nothing
     * happens.
     */
    public void startLocationUpdates(AddressFetchedListener listener) {
        this.listener = listener;
        // Resetting the flag lets one instance be started again, for example after the settings
        // screen returns RESULT_OK.
        done = false;
        if (!hasPermission()) {
            return;
        }
        boolean gps = isEnabled(LocationManager.GPS_PROVIDER);
        boolean network = isEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            // With no provider enabled, the listener is not called; a non-Activity context gets
            // nothing at all.
            openSettings();
            return;
        }
        // For example, a fix 90000 ms old is used at once, while one 180000 ms old is not.
        Location recent = lastKnown(MAX_LAST_KNOWN_AGE);
        if (recent != null) {
            onFix(recent);
            return;
        }
        try {
            if (gps) {
                // A minimum time and distance of 0 deliver every update, and the main looper keeps
                // the callbacks on the same thread as done and the timeout.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener, Looper.getMainLooper());
            }
            if (network) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No timeout is posted on this path, so the listener is not called.
            return;
        }
        mainHandler.postDelayed(timeout, TIMEOUT);
    }

    private boolean hasPermission() {
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isEnabled(String provider) {
        try {
            // isProviderEnabled throws for an unknown provider, and that case counts as disabled.
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The newest last known fix of the GPS and network providers not older than maxAge, or null.
     */
    private Location lastKnown(long maxAge) {
        Location best = null;
        if (locationManager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                // Keeps the newer of the two providers' fixes by its time.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        // Only the newest fix is checked; with maxAge 120000, a newest fix 121000 ms old gives
        // null.
        if (best != null && System.currentTimeMillis() - best.getTime() > maxAge) {
            return null;
        }
        return best;
    }

    private void stop() {
        // Removing the callback keeps the timeout from firing after a fix has been delivered.
        mainHandler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void openSettings() {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        }
    }

    private void onFix(final Location location) {
        if (done) {
            return;
        }
        // done is set before anything else, so a re-entrant call from the timeout or the other
        // provider returns early.
        done = true;
        stop();
        // Geocoder lookups can block on the network, so they run off the main thread and the
        // result is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Address address = geocode(location.getLatitude(), location.getLongitude());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddressFetched(address);
                    }
                });
            }
        }).start();
    }

    /**
     * The first Geocoder result, or an Address holding only the coordinates with "lat, long" as
     * its first address line.
     */
    private Address geocode(double latitude, double longitude) {
        // Any failure, such as a geocoder service error, falls through to the coordinates-only
        // Address.
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(latitude, longitude, 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    // The index is -1 when the result has no address lines.
                    if (address.getMaxAddressLineIndex() < 0) {
                        address.setAddressLine(0, coordinates(latitude, longitude));
                    }
                    return address;
                }
            }
        } catch (Exception ignored) {
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, coordinates(latitude, longitude));
        return address;
    }

    private static String coordinates(double latitude, double longitude) {
        // Locale.ENGLISH keeps the decimal point a dot on every device, so 12.3456789 and
        // 98.7654321 give "12.345679, 98.765432", and the comma only separates the two numbers.
        return String.format(Locale.ENGLISH, "%.6f, %.6f", latitude, longitude);
    }
}
