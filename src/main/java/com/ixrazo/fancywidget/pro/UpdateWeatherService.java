/*
 * Starts a WeatherUpdateTask for one weather refresh when the network is usable; otherwise it sets
 * the next alarm and stops. The task is static, so a new start cancels one still running from an
 * earlier start. Wi-Fi is required only when the Wi-Fi setting asks for it and the update type is
 * not 1 or 3. After a task is launched the service is left running.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

public class UpdateWeatherService extends Service {
    static final String logTag = UpdateWeatherService.class.getSimpleName();
    private static WeatherUpdateTask weatherTask = null;
    WeatherSettings prefs = null;
    int updateType = 0;
    long intervalMs = 0;
    boolean autoRefresh = false;

    private void handleStart(Intent intent) {
        boolean ready;
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        if (intent != null) {
            this.updateType = intent.getIntExtra("update_type", 0);
        }
        this.autoRefresh = this.prefs.isBackgroundRefreshAllowed();
        this.intervalMs = this.prefs.getRefreshInterval();
        boolean needWiFi = this.prefs.isRefreshWifi();
        // Types 1 and 3 accept any connection, whatever the Wi-Fi setting.
        if (this.updateType == 1 || this.updateType == 3) {
            needWiFi = false;
        }
        if (WeatherUtils.isNetworkReady(this, needWiFi)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
            }
            weatherTask = new WeatherUpdateTask(this);
            try {
                weatherTask.execute(new Void[0]);
                ready = true;
            } catch (Exception e) {
                Log.w(logTag, "Failed to start weather update task.");
                ready = false;
            }
        } else {
            Log.d(logTag, "No network connection (" + needWiFi + ").");
            ready = false;
        }
        if (!ready) {
            // With a 1800000 ms interval a failed attempt retries 30 minutes later. Type 2 sets no
            // alarm, and none is set when background refresh is off.
            if (this.autoRefresh && this.updateType != 2) {
                UpdateService.scheduleNextUpdate(this, System.currentTimeMillis() + this.intervalMs);
            }
            stopSelf();
        }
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
        // 1 is START_STICKY, so the system may restart the service with a null intent, in which
        // case updateType keeps its current value.
        return 1;
    }

    @Override // android.app.Service
    public void onDestroy() {
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }
}
