/*
 * Central service that redraws the app's widgets and dispatches timed refreshes. UPDATE_LOCATION
 * and UPDATE_WEATHER intents are checked by update_type against the refresh settings, then
 * forwarded to UpdateLocationService or UpdateWeatherService. UPDATE_ALL queues the ids of all
 * five widget providers. That intent, or any other, starts a worker thread unless one is running.
 * The static queue and the threadRunning flag share one lock; run drains the queue and pushes new
 * views to each widget by its provider class.
 */
package com.ixrazo.fancywidget.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrazo.common.StackTraceReporter;
import com.ixrazo.fancywidget.pro.helper.ConnectivityHelper;
import com.flurry.android.FlurryAgent;

import java.util.LinkedList;
import java.util.Queue;

public class UpdateService extends Service implements Runnable {
    static final String logTag = UpdateService.class.getSimpleName();
    static boolean refreshing = false;
    /**
     * Guards pendingWidgetIds and threadRunning together, so the check-and-start in handleIntent
     * and the empty check in hasPendingWidgets cannot interleave.
     */
    private static Object lock = new Object();
    /**
     * True from the moment a worker is started until hasPendingWidgets finds the queue empty.
     */
    private static boolean threadRunning = false;
    /**
     * Static and unbounded; an id queued twice is redrawn twice.
     */
    private static Queue pendingWidgetIds = new LinkedList();
    WeatherSettings prefs = null;
    final Handler handler = new Handler();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * this service exists.
     */
    private final BroadcastReceiver updateReceiver = new UpdateEventReceiver(this);

    public void onCreate() {
        super.onCreate();
        StackTraceReporter.register(this);
        this.prefs = new WeatherSettings(this);
        if (WeatherUtils.isBeforeDonut()) {
            setForeground(true);
        }
        IntentFilter filter = new IntentFilter();
        // TIME_TICK is delivered only to receivers registered at run time, so it has to be
        // registered here.
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
        filter.addAction(ConnectivityHelper.ACTION);
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.ALARM_CHANGED");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("com.teslacoilsw.widgetlocker.intent.LOCKED");
        filter.addAction("com.teslacoilsw.widgetlocker.intent.UNLOCKED");
        registerReceiver(this.updateReceiver, filter);
    }

    public void onStart(Intent intent, int startId) {
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        handleIntent(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        handleIntent(intent);
        // 1 is START_STICKY. A restart after the process is killed delivers a null intent, which
        // reaches the worker start without queuing any ids.
        return 1;
    }

    public void onDestroy() {
        unregisterReceiver(this.updateReceiver);
        // Teardown also stops both worker services, so removing the last widget ends any location
        // or weather fetch in progress.
        BatteryMonitor.setBatteryLevel(-1);
        stopService(new Intent(this, UpdateLocationService.class));
        stopService(new Intent(this, UpdateWeatherService.class));
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    void handleIntent(Intent intent) {
        // UPDATE_ALL has no return, so after queuing it reaches the worker start below.
        if (intent != null && "com.ixrazo.fancywidget.pro.UPDATE_ALL".equals(intent.getAction())) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            enqueueWidgetIds(widgetManager.getAppWidgetIds(new ComponentName(this, FancyHome.class)));
            enqueueWidgetIds(widgetManager.getAppWidgetIds(new ComponentName(this, FancyHome14.class)));
            enqueueWidgetIds(widgetManager.getAppWidgetIds(new ComponentName(this, FancyClock.class)));
            enqueueWidgetIds(widgetManager.getAppWidgetIds(new ComponentName(this, FancyWeather.class)));
            enqueueWidgetIds(widgetManager.getAppWidgetIds(new ComponentName(this, FancyForecast.class)));
        } else if (intent != null && ("com.ixrazo.fancywidget.pro.UPDATE_LOCATION".equals(intent.getAction()) || "com.ixrazo.fancywidget.pro.UPDATE_WEATHER".equals(intent.getAction()))) {
            boolean autoRefresh = this.prefs.isBackgroundRefreshAllowed();
            long lastUpdate = this.prefs.getLastRefresh();
            long updateInterval = this.prefs.getRefreshInterval();
            int updateType = intent.getIntExtra("update_type", 0);
            // Type 0 is the scheduled alarm and needs background refresh allowed. Type 1 uses
            // cached data while the interval has not passed. Type 2 is limited to one refresh per
            // 900000 ms (15 minutes). Type 3, and any other value, always refreshes.
            switch (updateType) {
                case 0:
                    if (autoRefresh) {
                        Log.d(logTag, "Refresh on schedule.");
                    } else {
                        Log.d(logTag, "Auto refresh disabled.");
                        return;
                    }
                    break;
                case 1:
                    // Example: last refresh at 10:00, a 3600000 ms interval and a time of 10:20
                    // set the alarm for 11:00 and only redraw; at 11:05 the refresh goes ahead.
                    if (System.currentTimeMillis() < updateInterval + lastUpdate) {
                        if (autoRefresh) {
                            scheduleNextUpdate(this, lastUpdate + updateInterval);
                        }
                        Log.d(logTag, "Use cached data.");
                        // Redraws from stored data by re-entering with UPDATE_ALL, which queues
                        // every widget and starts the worker.
                        handleIntent(new Intent("com.ixrazo.fancywidget.pro.UPDATE_ALL"));
                        return;
                    }
                    break;
                case 2:
                    if (System.currentTimeMillis() < lastUpdate + 900000) {
                        Log.d(logTag, "Last update less than 15 minutes ago.");
                        return;
                    }
                    Log.d(logTag, "Refresh on unlock.");
                    break;
                case 3:
                    Log.d(logTag, "Refresh on request.");
                    break;
            }
            // The action is one of the two checked above, so exactly one target service is chosen
            // and the method returns after starting it.
            Intent updateIntent = null;
            if ("com.ixrazo.fancywidget.pro.UPDATE_LOCATION".equals(intent.getAction())) {
                updateIntent = new Intent(this, UpdateLocationService.class);
            }
            if ("com.ixrazo.fancywidget.pro.UPDATE_WEATHER".equals(intent.getAction())) {
                updateIntent = new Intent(this, UpdateWeatherService.class);
            }
            if (updateIntent != null) {
                updateIntent.putExtra("update_type", updateType);
                startService(updateIntent);
                return;
            }
            return;
        }
        // Reached by UPDATE_ALL and by any other or null intent; if the queue is empty the new
        // thread exits at once.
        synchronized (lock) {
            if (!threadRunning) {
                threadRunning = true;
                new Thread(this).start();
            }
        }
    }

    /**
     * A null array is ignored; ids are boxed to Integer, which nextWidgetId unboxes.
     */
    public static void enqueueWidgetIds(int[] widgetIds) {
        synchronized (lock) {
            if (widgetIds != null) {
                for (int widgetId : widgetIds) {
                    pendingWidgetIds.add(widgetId);
                }
            }
        }
    }

    /**
     * With ignoreClock false any of the five providers counts; with true only the four non-clock
     * ones do. If a lookup throws, the starting value !ignoreClock is returned, so a failure with
     * ignoreClock false reports widgets present.
     */
    static boolean hasWidgets(Context context, boolean ignoreClock) {
        boolean hasWidgets = !ignoreClock;
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            if (widgetManager.getAppWidgetIds(new ComponentName(context, FancyHome.class)).length > 0) {
                hasWidgets = true;
            } else if (widgetManager.getAppWidgetIds(new ComponentName(context, FancyHome14.class)).length > 0) {
                hasWidgets = true;
            } else if (widgetManager.getAppWidgetIds(new ComponentName(context, FancyWeather.class)).length > 0) {
                hasWidgets = true;
            } else if (widgetManager.getAppWidgetIds(new ComponentName(context, FancyForecast.class)).length > 0) {
                hasWidgets = true;
            } else {
                if (!ignoreClock && widgetManager.getAppWidgetIds(new ComponentName(context, FancyClock.class)).length > 0) {
                    return true;
                }
                hasWidgets = false;
            }
        } catch (Exception e) {
        }
        return hasWidgets;
    }

    /**
     * Stopping runs onDestroy, which also stops the location and weather services.
     */
    public static void stopIfNoWidgets(Context context) {
        if (!hasWidgets(context, false)) {
            Log.d(logTag, "All widgets are removed. Stop update service.");
            Intent intent = new Intent(context, UpdateService.class);
            context.stopService(intent);
        }
    }

    /**
     * threadRunning is cleared in the same locked step as the empty check. So an id queued
     * afterwards is either drained by this worker or finds threadRunning false and starts a new
     * one.
     */
    private static boolean hasPendingWidgets() {
        boolean hasWidgets;
        synchronized (lock) {
            hasWidgets = !pendingWidgetIds.isEmpty();
            if (!hasWidgets) {
                threadRunning = false;
            }
        }
        return hasWidgets;
    }

    /**
     * Returns 0 on an empty queue. Only run removes ids and one worker runs at a time, so the
     * queue is non-empty here.
     */
    private static int nextWidgetId() {
        int widgetId;
        synchronized (lock) {
            widgetId = pendingWidgetIds.peek() == null ? 0 : ((Integer) pendingWidgetIds.poll()).intValue();
        }
        return widgetId;
    }

    /**
     * Each id is matched to its provider class to pick a view builder; other providers get no
     * update. Any exception, such as null provider info for a removed widget, skips only that id.
     */
    @Override // java.lang.Runnable
    public void run() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        while (hasPendingWidgets()) {
            int widgetId = nextWidgetId();
            try {
                AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
                String className = widgetInfo.provider.getClassName();
                RemoteViews views = null;
                if (className.equals(FancyHome.class.getName())) {
                    views = FancyHome.buildHomeViews(this);
                } else if (className.equals(FancyHome14.class.getName())) {
                    views = FancyHome14.buildHomeViews(this);
                } else if (className.equals(FancyClock.class.getName())) {
                    views = FancyClock.buildViews(this);
                } else if (className.equals(FancyWeather.class.getName())) {
                    views = FancyWeather.buildWeatherViews(this);
                } else if (className.equals(FancyForecast.class.getName())) {
                    views = FancyForecast.buildForecastViews(this);
                }
                if (views != null) {
                    widgetManager.updateAppWidget(widgetId, views);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A time in the past is clamped to now, so the alarm fires at once. The alarm intent carries
     * no update_type, so handleIntent treats it as type 0. Its action follows the location setting
     * at scheduling time.
     */
    public static void scheduleNextUpdate(Context context, long when) {
        if (when < System.currentTimeMillis()) {
            when = System.currentTimeMillis();
        }
        WeatherSettings prefs = new WeatherSettings(context);
        boolean wakeUp = prefs.isWakeupRefresh();
        Intent intent = new Intent(prefs.isUsingLocation() ? "com.ixrazo.fancywidget.pro.UPDATE_LOCATION" : "com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
        intent.setClass(context, UpdateService.class);
        try {
            // Request code 0 and an action-specific intent mean a new alarm replaces the earlier
            // one with the same action. The type is RTC_WAKEUP when wake-up is enabled and RTC
            // otherwise.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, when, pendingIntent);
        } catch (Exception e) {
            Log.w(logTag, "Fail to schedule the next update.");
        }
    }

    /**
     * Both actions are cancelled because either could have been scheduled. Each intent must match
     * the one built in scheduleNextUpdate by action, class and request code 0 for the cancel to
     * find it.
     */
    public static void cancelNextUpdate(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
            intent.setClass(context, UpdateService.class);
            alarmManager.cancel(PendingIntent.getService(context, 0, intent, 0));
            Intent intent2 = new Intent("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
            intent2.setClass(context, UpdateService.class);
            alarmManager.cancel(PendingIntent.getService(context, 0, intent2, 0));
        } catch (Exception e) {
            Log.w(logTag, "Fail to cancel the next update.");
        }
    }
}
