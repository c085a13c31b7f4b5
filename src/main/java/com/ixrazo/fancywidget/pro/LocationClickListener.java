/*
 * Turns a tap on a location list row into the saved weather location and query, then starts a
 * weather refresh and closes the picking screen. The adapter supplies the tapped item, the
 * activity's settings receive the new values, and the weather refresh is started before the
 * activity finishes.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixrazo.fancywidget.pro.weather.WeatherLocation;

final class LocationClickListener implements AdapterView.OnItemClickListener {
	private SetLocationActivity activity = null;
	private LocationListAdapter adapter = null;
	
	public LocationClickListener(SetLocationActivity activity, LocationListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {		
		// Out-of-range positions and null items are ignored, so the activity stays open.
		if (position >= 0 && position < adapter.getCount()) {
			WeatherLocation location = (WeatherLocation) adapter.getItem(position);
			
			if (location != null) {
				activity.settings.setWeatherLocation(location.toDisplayString());
				
				String zip = location.getCode();
				String city = location.getCountry();
				
				// A non-empty code wins; otherwise the country value is used, so a location with
				// both saves only "Z:" plus the code, and one with neither clears the query to
				// null.
				if (zip != null && zip.length() > 0) {
					activity.settings.setWeatherQuery("Z:" + zip);
				} else if (city != null && city.length() > 0) {
					activity.settings.setWeatherQuery("C:" + city);
				} else {
					activity.settings.setWeatherQuery(null);
				}
				
				Toast.makeText(activity, R.string.updating_weather, Toast.LENGTH_SHORT).show();

				Intent msg = new Intent(activity, UpdateService.class);
				msg.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
				// The update type is read by UpdateService; the value is used as is.
				msg.putExtra("update_type", 3);
				activity.startService(msg);

				activity.finish();
			}
		}		
	}
}
