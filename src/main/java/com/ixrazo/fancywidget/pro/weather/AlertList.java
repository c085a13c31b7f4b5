package com.ixrazo.fancywidget.pro.weather;

import java.util.ArrayList;

public final class AlertList {
	private int         maxSize  = 0;
	private ArrayList   alerts   = null;

	public AlertList() {
		maxSize = 5;
		alerts = new ArrayList(maxSize);
	}

	public WeatherAlert getAlert(int position) {
		if (position >= 0 && position < maxSize && alerts != null && alerts.size() > 0) {
			return (WeatherAlert)(alerts.get(position));
		}
		return null;
	}

	public void addAlert() {
		// At most five alerts are kept; extra ones are dropped silently.
		if (alerts.size() < maxSize) {
		  alerts.add(new WeatherAlert());
		}
	}

	public WeatherAlert getLastAlert() {
		// An alert must be added first, because index 0 of an empty list throws
		// IndexOutOfBoundsException.
		int i = alerts.size()-1;
		if (i < 0) {
			i = 0;
		}
		return (WeatherAlert)(alerts.get(i));
	}

	public int getCount() {
		return alerts.size();
	}
}
