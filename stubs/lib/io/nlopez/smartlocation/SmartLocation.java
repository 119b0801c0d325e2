// Stands in for io.nlopez.smartlocation:library's SmartLocation (not served by the registry):
// SmartLocation.with(context).location().config(params).oneFix().start(listener) asks the LocationManager for
// location updates (one, with oneFix) and hands each to the listener on the main thread; state() tells whether
// location services are on.
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.utils.LocationState;

/**
 * Each location() call gives a new LocationControl. It picks a provider from the platform
 * LocationManager and registers a listener on the main looper, which stop() removes, as does the
 * first delivery under oneFix. The library's default provider goes through Google Play Services'
 * fused location and falls back to the LocationManager; this stub uses only the LocationManager.
 */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final Context context;
        private final LocationManager locationManager;
        private LocationParams params = LocationParams.BEST_EFFORT;
        private boolean oneFix;
        private LocationListener listener;

        LocationControl(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl oneFix() {
            this.oneFix = true;
            return this;
        }

        public LocationControl continuous() {
            this.oneFix = false;
            return this;
        }

        public LocationState state() {
            return new LocationState(context);
        }

        public Location getLastLocation() {
            String provider = bestProvider();
            return provider == null ? null : lastKnown(provider);
        }

        @SuppressLint("MissingPermission")
        public void start(final OnLocationUpdatedListener updateListener) {
            String provider = bestProvider();
            if (provider == null || updateListener == null) {
                return;
            }
            stop();
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        stop();
                    }
                    updateListener.onLocationUpdated(location);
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
            if (oneFix) {
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            } else {
                locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), listener, Looper.getMainLooper());
            }
        }

        @SuppressLint("MissingPermission")
        public void stop() {
            if (listener != null) {
                locationManager.removeUpdates(listener);
                listener = null;
            }
        }

        /**
         * Only HIGH accuracy asks for a fine provider. MEDIUM, LOW and LOWEST all ask for coarse,
         * so BEST_EFFORT is coarse. If no enabled provider matches and GPS is off, this gives
         * null, and start() then returns without calling the listener or raising an error.
         */
        private String bestProvider() {
            if (locationManager == null) {
                return null;
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(params.getAccuracy() == LocationAccuracy.HIGH ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            return provider;
        }

        @SuppressLint("MissingPermission")
        private Location lastKnown(String provider) {
            try {
                return locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
        }
    }
}
