/*
 * Holds the current conditions plus a list of per-day results. A parser grows the list with addDay
 * and fills the newest day through getLastDay. The constructor fixes how many days getDay will
 * hand out, from 1 to 7.
 */
package com.ixrazo.fancywidget.pro.weather;

import java.util.ArrayList;

public final class ForecastList {
	private int maxDays = 0;
	private CurrentConditions currentConditions = null;
	private ArrayList<WeatherResult> days = null;

	/**
	 * A count of zero or less leaves the list null and maxDays at 0. A count of 10 is clamped to
	 * 7, while 4 stays 4.
	 */
	public ForecastList(int days) {
		if (days <= 0) {
			return;
		}

		if (days < 7) {
			this.maxDays = days;
		} else {
			this.maxDays = 7;
		}

		this.days = new ArrayList<WeatherResult>(this.maxDays);
	}

	public final WeatherResult getDay(int day) {
		if (day < 0 || day >= maxDays || days == null || days.size() <= 0) {
			return null;
		}

		return days.get(day);
	}

	public final CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	public final void setCurrentConditions(CurrentConditions currentConditions) {
		this.currentConditions = currentConditions;
	}

	/**
	 * Appends an empty day for the parser to fill. The list stops growing at 7 entries, whatever
	 * maxDays is.
	 */
	public final void addDay() {
		if (days.size() >= 7) {
			return;
		}
		days.add(new WeatherResult());
	}

	public final WeatherResult getLastDay() {
		int size = days.size() - 1;
		return days.get(size < 0 ? 0 : size);
	}

	public final int getDayCount() {
		return days.size();
	}
}
