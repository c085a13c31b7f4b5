/*
 * Runs up to two independent steps fixed at construction. It can request a weather update from
 * UpdateService with the UPDATE_WEATHER action and update_type 2. It can also open
 * ForecastActivity with the screensaver extra set. The screensaver step additionally needs
 * UpdateService.hasWidgets(service, true) to be true at run time, so widgets removed after
 * scheduling suppress it.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;

/**
 * Refresh weather and possibly show a screensaver.
 */
final class WeatherUpdateScreensaverRunnable implements Runnable {
    private UpdateEventReceiver holder;
    private final boolean updateWeather;
    private final boolean showScreensaver;

    WeatherUpdateScreensaverRunnable(UpdateEventReceiver holder, boolean updateWeather,
            boolean showScreensaver) {
        this.holder = holder;
        this.updateWeather = updateWeather;
        this.showScreensaver = showScreensaver;
    }

    @Override
    public final void run() {
        if (updateWeather) {
            Intent updateWeather = new Intent(holder.service, UpdateService.class);
            updateWeather.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
            updateWeather.putExtra("update_type", 2);
            // The update request is sent first and does not depend on the widget check, so it
            // still goes out when the screensaver is skipped.
            holder.service.startService(updateWeather);
        }

        // Opens only when a weather-showing widget exists; NEW_TASK is needed because the
        // start comes from a service.
        if (showScreensaver && UpdateService.hasWidgets(holder.service, true)) {
            Intent showForecast = new Intent(holder.service, ForecastActivity.class);
            // The screensaver extra tells ForecastActivity it was opened in screensaver mode and
            // not by a user tap.
            showForecast.putExtra("screensaver", true);
            showForecast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            holder.service.startActivity(showForecast);
        }
    }
}
