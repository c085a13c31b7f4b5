/*
 * Holds up to five weather alerts for a parser. addAlert appends a blank alert, and getLastAlert
 * returns the newest one for the parser to fill in.
 */
package com.ixrazo.fancywidget.pro.weather;

import java.util.ArrayList;

public final class AlertList {
	private int         maxSize  = 0;
	private ArrayList   alerts   = null;
	private WeatherAlert dropped = null;

	public AlertList() {
		maxSize = 5;
		alerts = new ArrayList(maxSize);
	}

	public WeatherAlert getAlert(int position) {
		// Returns null for any position outside 0 to count minus 1.
		if (position >= 0 && position < maxSize && alerts != null && position < alerts.size()) {
			return (WeatherAlert)(alerts.get(position));
		}
		return null;
	}

	public void addAlert() {
		// At most five alerts are kept; an extra one is filled in apart and dropped silently.
		if (alerts.size() < maxSize) {
		  alerts.add(new WeatherAlert());
		} else {
		  dropped = new WeatherAlert();
		}
	}

	public WeatherAlert getLastAlert() {
		// Once an alert has overflowed, every later call returns the spare alert, and each further
		// extra alert replaces that spare.
		if (dropped != null) {
			return dropped;
		}
		int i = alerts.size()-1;
		// With no alerts, index 0 is used, so addAlert must come first; on an empty list, get(0)
		// throws IndexOutOfBoundsException.
		if (i < 0) {
			i = 0;
		}
		return (WeatherAlert)(alerts.get(i));
	}

	public int getCount() {
		return alerts.size();
	}
}
