/*
 * Gets a location fix, saves it in the settings and reverse-geocodes it, then hands over to the
 * weather refresh. handleStart listens to the network provider, and to GPS when it is allowed and
 * enabled, and posts a delayed runnable on a static handler. The first fix accurate to under 5000
 * m removes that runnable and starts a LocationLookupTask. The service stops itself in three
 * cases: location is off, there is no manager, or registration fails and no cached fix starts a
 * lookup. onDestroy always starts UpdateService with UPDATE_WEATHER and the same update_type.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

public class UpdateLocationService extends Service implements LocationListener {
    static final String logTag = UpdateLocationService.class.getSimpleName();
    /**
     * Static, so a later start can unpost a runnable posted by an earlier instance.
     */
    private static final Handler handler = new Handler();
    private static Runnable updateRunnable = null;
    /**
     * Static, so a restart can cancel a lookup still running from an earlier start.
     */
    private static LocationLookupTask geocodeTask = null;
    WeatherSettings prefs = null;
    private LocationManager locationManager = null;
    private int updateType = 0;
    private long intervalMs = 0;
    private boolean useGps = false;

    private void handleStart(Intent intent) {
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        if (intent != null) {
            this.updateType = intent.getIntExtra("update_type", 0);
        }
        // Sets the delay before the posted runnable runs: update_type 0 gives 60000 ms, and any
        // other type, for example 3, gives 10000 ms.
        this.intervalMs = this.updateType == 0 ? 60000L : 10000L;
        if (updateRunnable == null) {
            updateRunnable = new LocationRefreshRunnable(this);
        } else {
            // On a repeat start the old listeners and the pending runnable are removed first, so
            // at most one delayed runnable is queued.
            stopLocationUpdates();
            handler.removeCallbacks(updateRunnable);
            // The runnable is bound to the instance that posts it, not to an earlier one.
            updateRunnable = new LocationRefreshRunnable(this);
        }
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        if (this.prefs.isUsingLocation()) {
            try {
                this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            } catch (Exception e) {
                this.locationManager = null;
                Log.w(logTag, "Could not initialize location manager.");
            }
            if (this.locationManager != null) {
                // GPS is used only when the preference asks for it and the provider reports
                // enabled; an exception counts as disabled.
                this.useGps = this.prefs.isUseGps();
                if (this.useGps) {
                    try {
                        this.useGps = this.locationManager.isProviderEnabled("gps");
                    } catch (Exception e2) {
                        this.useGps = false;
                    }
                }
                try {
                    // A minimum time of 0 and a distance of 0 ask for every fix the provider
                    // delivers.
                    this.locationManager.requestLocationUpdates("network", 0L, 0.0f, this);
                    if (this.useGps) {
                        this.locationManager.requestLocationUpdates("gps", 0L, 0.0f, this);
                    }
                    // Returning leaves the service running until a fix or the runnable moves it
                    // on.
                    handler.postDelayed(updateRunnable, this.intervalMs);
                    return;
                } catch (Exception e3) {
                    Log.w(logTag, "Could not register location listener.");
                    // Without live updates a cached fix is tried instead; useLastKnownLocation
                    // stops the service if that cannot start a lookup.
                    useLastKnownLocation();
                    return;
                }
            }
            Log.w(logTag, "Location manager not available.");
        }
        // Reached when location is off or the manager is null; stopping runs onDestroy, which
        // still requests the weather update.
        stopSelf();
    }

    public void onCreate() {
        super.onCreate();
        StackTraceReporter.register(this);
        this.prefs = new WeatherSettings(this);
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        handleStart(intent);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        // 1 is START_STICKY, so the system may restart the service after killing it and deliver a
        // null intent.
        return 1;
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Location listening ends before the weather update is requested; update_type is passed on
        // so UpdateService applies the same type rules.
        stopLocationUpdates();
        Intent weatherService = new Intent(this, UpdateService.class);
        weatherService.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
        weatherService.putExtra("update_type", this.updateType);
        startService(weatherService);
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        onLocationUpdate(location);
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Every non-null fix is saved, however inaccurate. It returns true only when a
     * reverse-geocoding task was started.
     */
    private boolean onLocationUpdate(Location location) {
        if (location == null) {
            return false;
        }
        float accuracy = location.getAccuracy();
        float lat = (float) location.getLatitude();
        float lng = (float) location.getLongitude();
        this.prefs.setLocation(lat, lng);
        Log.d(logTag, "Location update: " + Float.toString(lat) + ", " + Float.toString(lng) + " +/-" + location.getAccuracy());
        // Only fixes accurate to within 5 km are reverse-geocoded
        if (accuracy < 0.0f || accuracy >= 5000.0f) {
            // A fix reported at 6000 m is saved but not looked up, and listening continues;
            // getAccuracy returns 0 when no accuracy is known, which passes.
            return false;
        }
        // The delayed runnable is unposted once a lookup starts, so it cannot fire alongside the
        // task.
        handler.removeCallbacks(updateRunnable);
        geocodeTask = new LocationLookupTask(this);
        try {
            geocodeTask.execute(new Void[0]);
            return true;
        } catch (Exception e) {
            Log.w(logTag, "Failed to start reverse geocoding task.");
            return false;
        }
    }

    /**
     * Builds "locality, region, country", skipping null parts, a region equal to the locality
     * (ignoring case), and a country named USA or United States. With postalCodeOnly it returns
     * the postal code instead, unless a country was added or the code is null; then it returns the
     * built text. Example: Lyon, Rhône, France gives "Lyon, Rhône, France" either way. A null
     * address or any exception gives null.
     */
    static String formatAddress(Address address, boolean postalCodeOnly) {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            String postalCode = postalCodeOnly ? address.getPostalCode() : null;
            String locality = address.getLocality();
            if (locality != null) {
                sb.append(locality);
            }
            String region = address.getAdminArea();
            if (region != null && !region.equalsIgnoreCase(address.getLocality())) {
                if (!sb.toString().equalsIgnoreCase("")) {
                    sb.append(", ").append(region);
                } else {
                    sb.append(region);
                }
            }
            String country = address.getCountryName();
            if (country != null && !country.equalsIgnoreCase("USA") && !country.equalsIgnoreCase("United States")) {
                if (!sb.toString().equalsIgnoreCase("")) {
                    sb.append(", ").append(country);
                } else {
                    sb.append(country);
                }
                if (postalCodeOnly) {
                    postalCode = sb.toString();
                }
            }
            return postalCode == null ? sb.toString() : postalCode;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries the cached network fix, then the cached GPS fix when GPS is in use; the service stops
     * unless one of them starts a lookup.
     */
    final void useLastKnownLocation() {
        if (this.locationManager != null) {
            Location lastLocation = this.locationManager.getLastKnownLocation("network");
            if (lastLocation == null && this.useGps) {
                lastLocation = this.locationManager.getLastKnownLocation("gps");
            }
            if (lastLocation != null) {
                Log.d(logTag, "Use last location fix.");
                if (onLocationUpdate(lastLocation)) {
                    return;
                }
            }
        }
        stopSelf();
    }

    /**
     * Does nothing when no manager was obtained.
     */
    final void stopLocationUpdates() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }
}
