/*
 * Runs up to two steps chosen at construction, both using the receiver's service as the context.
 * It can request a weather update from UpdateService with the UPDATE_WEATHER action and
 * update_type 2. It can also open ForecastActivity in screensaver mode. The steps are independent,
 * so either, both or neither may happen.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;

// Refresh weather and possibly show a screensaver.
final class WeatherUpdateRunnable implements Runnable {
	private UpdateEventReceiver holder;
	private final boolean updateWeather;
	private final boolean showScreensaver;

	WeatherUpdateRunnable(UpdateEventReceiver holder, boolean updateWeather,
			boolean showScreensaver) {
		this.holder = holder;
		this.updateWeather = updateWeather;
		this.showScreensaver = showScreensaver;
	}

	@Override
	public final void run() {
		if (updateWeather) {
			Intent	updateWeather	= new Intent(holder.service, UpdateService.class);
			
			updateWeather
					.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
			updateWeather.putExtra("update_type", 2);
			// The update request is sent before the screensaver check, so it still goes out when
			// no widget qualifies.
			holder.service.startService(updateWeather);
		}

		// The screensaver opens only when a weather-showing widget exists.
		if (showScreensaver && UpdateService.hasWidgets(holder.service, true)) {
			Intent	showForecast	= new Intent(holder.service,
					ForecastActivity.class);
			
			showForecast.putExtra("screensaver", true);
			// NEW_TASK is needed because the activity is started from a service context rather
			// than from an activity.
			showForecast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			holder.service.startActivity(showForecast);
		}
	}
}
