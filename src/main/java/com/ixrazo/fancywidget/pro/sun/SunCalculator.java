package com.ixrazo.fancywidget.pro.sun;

import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset of a calendar day at given coordinates, as epoch milliseconds in the given
 * time zone; 0 where the sun does not rise or set that day.
 */
final class SunCalculator {
	private final SolarEventCalculator calculator;

	SunCalculator(Coordinates coordinates, TimeZone timeZone) {
		calculator = new SolarEventCalculator(new Location(coordinates.getLatitude().doubleValue(), coordinates.getLongitude().doubleValue()), timeZone);
	}

	long computeSunrise(Zenith zenith, Calendar date) {
		return toMillis(calculator.computeSunriseCalendar(toZenith(zenith), date));
	}

	long computeSunset(Zenith zenith, Calendar date) {
		return toMillis(calculator.computeSunsetCalendar(toZenith(zenith), date));
	}

	private static com.luckycatlabs.sunrisesunset.Zenith toZenith(Zenith zenith) {
		return new com.luckycatlabs.sunrisesunset.Zenith(zenith.getDegrees().doubleValue());
	}

	private static long toMillis(Calendar calendar) {
		return calendar == null ? 0 : calendar.getTimeInMillis();
	}
}
