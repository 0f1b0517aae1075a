package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, a device service that can't be had here: once
 * started, it reports the device's location from Android's LocationManager (the newest last
 * known fix of the enabled providers, GPS only when the option opens it, else the next fix) to
 * the listener on the main thread, with the address Android's Geocoder gives when the option asks
 * for one. It reports until stopped.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private BDLocationListener listener;
    private boolean openGps = false;
    private boolean isNeedAddress = false;
    private boolean cacheDisabled = false;
    private boolean started = false;

    private final LocationListener fixListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            report(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Takes the option's settings as they are now. */
    public void setLocOption(LocationClientOption option) {
        openGps = option.openGps;
        isNeedAddress = option.isNeedAddress;
        cacheDisabled = option.cacheDisabled;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !openGps) {
                continue;
            }
            Location location = cacheDisabled ? null : locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
            locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
        }
        if (newest != null) {
            report(newest);
        }
    }

    public void stop() {
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(fixListener);
        }
    }

    private void report(final Location location) {
        handler.post(new Runnable() {
            public void run() {
                if (started && listener != null) {
                    // Coordinates pass through as Android gives them. The Baidu SDK converts them
                    // to the coordinate type set on the option.
                    listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude(),
                            isNeedAddress ? address(location) : null));
                }
            }
        });
    }

    private String address(Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
