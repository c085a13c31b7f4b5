package com.ixrazo.fancywidget.pro.sun;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class for computing sunrise and sunset times.
 * 
 * How to use:
 * 
 * <pre>
 * TimeZone timezone = TimeZone.getDefault();
 * Calendar cal = Calendar.getInstance(timezone);
 * 
 * SunTimes times = new SunTimes(new Coordinates(lat, lng), timezone);
 * 
 * long sunrise = times.getSunrise(cal);
 * long sunset = times.getSunset(cal);
 * </pre>
 * 
 */
public final class SunTimes {
	/**
	 * Bound to one location and time zone; the same instance can answer for any number of dates.
	 */
	private SunCalculator calculator;

	/**
	 * Initializes a new suntimes calculator for computing sunrise and sunset
	 * times.
	 * 
	 * @param coordinates
	 *            coordinates to get sunrise and sunset times for.
	 * @param timeZone
	 *            timezone to compute for.
	 */
	public SunTimes(final Coordinates coordinates, final TimeZone timeZone) {
		this.calculator = new SunCalculator(coordinates, timeZone);
	}

	/**
	 * Gets sunrise time for a specific calendar.
	 * 
	 * @param calendar
	 *            the calendar to compute sunrise for.
	 * @return sunrise time.
	 */
	public final long getSunrise(final Calendar calendar) {
		// Uses the official zenith of 90.8333 degrees; for twilight times, call the calculator
		// with another Zenith.
		return this.calculator.computeSunrise(Zenith.OFFICIAL, calendar);
	}

	/**
	 * Gets sunset time for a specific calendar.
	 * 
	 * @param calendar
	 *            the calendar to compute sunset for.
	 * @return sunset time.
	 */
	public final long getSunset(final Calendar calendar) {
		// Same zenith as getSunrise, so both ends of the day are measured the same way.
		return this.calculator.computeSunset(Zenith.OFFICIAL, calendar);
	}
}
