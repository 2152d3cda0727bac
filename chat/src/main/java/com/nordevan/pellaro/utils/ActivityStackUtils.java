/*
 * Static helpers for finishing an activity, checking and opening the system location settings,
 * following the device position, and turning coordinates into a place name. requestLocationUpdates
 * first reports the last known network or GPS fix. It then forwards network-provider updates
 * through one static system listener. Each call replaces the previous system listener, so only the
 * latest caller receives updates, and removeLocationUpdates unregisters it. Failures from the
 * system calls go to ExceptionUtils or the log instead of being thrown.
 */
package com.nordevan.pellaro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

/**
 * Helpers of the web app page: closing it, and the location the JS bridge asks for.
 */
public class ActivityStackUtils {

    /** Told about location fixes: the last known one first, then updates. */
    public interface LocationListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, android.os.Bundle extras);
    }

    /**
     * The one registered system listener; it is static so that a later request or
     * removeLocationUpdates can unregister it.
     */
    private static android.location.LocationListener systemListener;

    public static void popActivity(Activity activity) {
        // The isFinishing check keeps an activity from being finished twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; false when the service is
        // unavailable.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    /** Starts location updates (needs the location permission); the last known fix comes first. */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, long minTime, float minDistance, final LocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || listener == null) {
            return;
        }
        try {
            // The network fix is preferred, and GPS is read only when there is none. If this
            // throws, for example without permission, the error is handled and updates are still
            // requested.
            Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last != null) {
                listener.getLastKnownLocation(last);
            }
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
        // Unregisters the earlier listener so repeated calls don't stack registrations; the
        // previous caller stops getting updates.
        if (systemListener != null) {
            lm.removeUpdates(systemListener);
        }
        systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enable and disable events are not forwarded to the caller's listener.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Only the network provider is asked for updates, even though the first fix may have
            // come from GPS. minTime is in milliseconds and minDistance in meters, as
            // LocationManager takes them.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, systemListener);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    public static void removeLocationUpdates(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && systemListener != null) {
            lm.removeUpdates(systemListener);
        }
        // Cleared even when the service is missing, so the next request starts fresh.
        systemListener = null;
    }

    /** The place name of a position ("" when unknown). */
    public static String getLocality(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one address. Geocoder can throw, for example an IOException without
            // network, and that ends in the empty string.
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
                return list.get(0).getLocality();
            }
        } catch (Exception e) {
            LogUtils.d("ActivityStackUtils", "getLocality: " + e);
        }
        return "";
    }
}
