/*
 * Fetches weather for the saved query on a background thread, using the provider chosen in
 * settings, then asks UpdateService to refresh everything. Afterwards it may schedule the next
 * automatic refresh, records the refresh time and stops UpdateWeatherService. Status is only
 * logged, and the steps after the fetch run whether or not it succeeded.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrazo.fancywidget.pro.weather.GoogleWeatherUpdater;
import com.ixrazo.fancywidget.pro.weather.WeatherBugUpdater;

final class WeatherUpdateTask extends AsyncTask {
	private UpdateWeatherService service;

	WeatherUpdateTask(UpdateWeatherService service) {
		this.service = service;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Log.d(UpdateWeatherService.logTag, "Updating weather...");
		String weatherQuery = service.prefs.getWeatherQuery();
		int weatherProvider = service.prefs.getWeatherProvider();
		boolean success = false;

		// Provider 0 uses GoogleWeatherUpdater and 1 uses WeatherBugUpdater. Any other value fetches
		// nothing and is logged as a failure.
		if (weatherProvider == 0) {
			success = (new GoogleWeatherUpdater(service, weatherQuery)).updateWeather();
		} else if (weatherProvider == 1) {
			WeatherBugUpdater twc = new WeatherBugUpdater(service, weatherQuery);
			// Coordinates are passed only to the second provider and only when location use is on.
			if (service.prefs.isUsingLocation()) {
				twc.setCoordinates(service.prefs.getLatitude(), service.prefs.getLongitude());
			}
			success = twc.updateWeather();
		}

		if (!success) {
			Log.w(UpdateWeatherService.logTag, "Weather update failed.");
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		Intent msg = new Intent(service, UpdateService.class);
		msg.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
		service.startService(msg);

		// With auto refresh on and an update type other than 2, an interval of 3600000 ms
		// schedules the next run one hour from now.
		if (service.autoRefresh && service.updateType != 2) {
			UpdateService.scheduleNextUpdate(service, System.currentTimeMillis() + service.intervalMs);
		}
		// The refresh time is recorded even after a failed update.
		service.prefs.setLastRefresh(System.currentTimeMillis());
		service.stopService(new Intent(service, UpdateWeatherService.class));
	}
}
