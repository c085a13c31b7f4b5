/*
 * Reacts to system broadcasts on behalf of the update service. A battery-changed intent first
 * stores the battery percentage. Then, by action and the service's preferences, it posts a full
 * widget update, reschedules or cancels the next interval refresh, or posts weather and
 * screensaver work on unlock. The LOCKED and UNLOCKED actions set and clear the static
 * UpdateService.refreshing flag, which gates the USER_PRESENT path.
 */
package com.ixrazo.fancywidget.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrazo.fancywidget.pro.helper.ConnectivityHelper;

final class UpdateEventReceiver extends BroadcastReceiver {
    final UpdateService service;

    UpdateEventReceiver(UpdateService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                int batteryLevel;
                try {
                    // The level is scaled to a percentage with integer division. Level 45 of scale
                    // 50 gives 4500 / 50 = 90, and level 1 of scale 3 gives 33. A missing extra or
                    // non-positive scale stores -1.
                    batteryLevel = intent.getIntExtra("level", -1);
                    int batteryScale = intent.getIntExtra("scale", -1);
                    if (batteryLevel >= 0 && batteryScale > 0) {
                        batteryLevel = (batteryLevel * 100) / batteryScale;
                    } else {
                        batteryLevel = -1;
                    }
                } catch (Exception e) {
                    Log.w(UpdateService.logTag, "Unable to get battery level.");
                    batteryLevel = -1;
                }
                BatteryMonitor.setBatteryLevel(batteryLevel);
            }
            // These preferences are read for every action, even those that use none of them.
            final int updateEvent = service.prefs.getExtraInfo();
            final int backgroundDataMode = service.prefs.getAutoRefreshOption();
            final boolean updateWeatherEnabled = service.prefs.isRefreshUnlock();
            final boolean screensaverEnabled = service.prefs.isUnlockAnimation();
            // Time ticks, time and time-zone changes and configuration changes always post a full
            // update. Battery changes do so only when the extra-info setting is 3, and alarm
            // changes only when it is 4. A battery intent under any other setting still updated
            // the stored level above but redraws nothing.
            if ("android.intent.action.TIME_TICK".equals(action)
                    || "android.intent.action.TIME_SET".equals(action)
                    || "android.intent.action.TIMEZONE_CHANGED".equals(action)
                    || "android.intent.action.CONFIGURATION_CHANGED".equals(action)
                    || (("android.intent.action.BATTERY_CHANGED".equals(action) && updateEvent == 3)
                        || ("android.intent.action.ALARM_CHANGED".equals(action) && updateEvent == 4))) {
                service.handler.post(new UpdateAllRunnable(this));
            } else if (("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action)
                    && (backgroundDataMode == 1 || backgroundDataMode == 2))
                    || (ConnectivityHelper.CONNECTIVITY_CHANGE.equals(action) && backgroundDataMode == 2)) {
                // The next interval update is rescheduled one interval after the last refresh, or
                // cancelled when background refresh is not allowed.
                if (this.service.prefs.isBackgroundRefreshAllowed()) {
                    // Background-data setting changes reach here in refresh modes 1 and 2,
                    // connectivity changes only in mode 2. For example, a last refresh at 1000
                    // with interval 600 schedules the next update at 1600.
                    UpdateService.scheduleNextUpdate(context, service.prefs.getLastRefresh() + service.prefs.getRefreshInterval());
                } else {
                    UpdateService.cancelNextUpdate(context);
                }
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                // A USER_PRESENT broadcast is ignored while the refreshing flag is set, which is
                // between a LOCKED and an UNLOCKED broadcast, or when both options are off.
                if (!UpdateService.refreshing && (updateWeatherEnabled || screensaverEnabled)) {
                    service.handler.post(new WeatherUpdateRunnable(this, updateWeatherEnabled, screensaverEnabled));
                }
            } else if ("com.teslacoilsw.widgetlocker.intent.LOCKED".equals(action)) {
                // Setting this flag makes later USER_PRESENT broadcasts skip the unlock work until
                // UNLOCKED clears it.
                UpdateService.refreshing = true;
            } else if ("com.teslacoilsw.widgetlocker.intent.UNLOCKED".equals(action)) {
                UpdateService.refreshing = false;
                if (updateWeatherEnabled || screensaverEnabled) {
                    // UNLOCKED posts its own work directly, without waiting for USER_PRESENT.
                    service.handler.post(new WeatherUpdateScreensaverRunnable(this, updateWeatherEnabled, screensaverEnabled));
                }
            }
        }
    }
}
