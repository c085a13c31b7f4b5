/*
 * Caches forecast data in a private preference file kept apart from the default app preferences.
 * It holds current conditions plus five daily slots, indexed 0 to 4, each with a day of week,
 * condition, URL, high and low. Each per-day method maps the index to a fixed key through a
 * switch. Setters ignore any other index, and getters return null or Integer.MIN_VALUE for it.
 * Integer.MIN_VALUE marks a missing temperature or wind speed, both as the read default and as the
 * value reset writes.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.content.res.Resources;

//天气预报偏好设置访问类
public final class WeatherPreferences extends PrefsBase {
	private Resources resources = null;		//Resources实例
	
	/**
	 * With a null context neither prefs nor resources is set, and setDayOfWeek then writes
	 * nothing.
	 */
	public WeatherPreferences(Context context) {
		
		// Use private preferences for forecast-related settings.
		if (context != null) {
			// Mode 0 is Context.MODE_PRIVATE.
			prefs = context.getSharedPreferences("FancyWidgetForecast",
					0);
			
			resources = context.getResources();
		}
	}

	public final int getCurrentTemp() {
		// Integer.MIN_VALUE means nothing is stored, so callers can tell a missing reading from a
		// real value such as 0.
		return getInt("current_temp", Integer.MIN_VALUE);
	}

	public final String getDayOfWeek(int day) {
		String key;
		
		switch (day) {
			case 0: {
				key = "day0_dayofweek";
				break;
			}
			case 1: {
				key = "day1_dayofweek";
				break;
			}
			case 2: {
				key = "day2_dayofweek";
				break;
			}
			case 3: {
				key = "day3_dayofweek";
				break;
			}
			case 4: {
				key = "day4_dayofweek";
				break;
			}
			default: {
				return null;
			}
		}
		
		return getString(key);
	}

	public final void setDayHigh(int day, int high) {
		String keyHigh;
		
		switch (day) {
			case 0: {
				keyHigh = "day0_high";
				break;
			}
			case 1: {
				keyHigh = "day1_high";
				break;
			}
			case 2: {
				keyHigh = "day2_high";
				break;
			}
			case 3: {
				keyHigh = "day3_high";
				break;
			}
			case 4: {
				keyHigh = "day4_high";
				break;
			}
			default: {
				return;
			}
		}
		
		putInt(keyHigh, high);
	}

	public final void setDayOfWeek(int day, String dayOfWeek) {
		String dayKey;
		String shortName = null;
		
		// Localized names need Resources. Without them the method returns before writing, even for
		// a valid index, so reset cannot clear the day names either.
		if (resources == null) {
			return;
		}
		
		switch (day) {
			case 0: {
				dayKey = "day0_dayofweek";
				break;
			}
			case 1: {
				dayKey = "day1_dayofweek";
				break;
			}
			case 2: {
				dayKey = "day2_dayofweek";
				break;
			}
			case 3: {
				dayKey = "day3_dayofweek";
				break;
			}
			case 4: {
				dayKey = "day4_dayofweek";
				break;
			}
			default: {
				return;
			}
		}
		
		// 将星期名称转换为本地化简称，无法识别时保存null
		
		if (dayOfWeek != null) {
			// Matching ignores case and accepts the three-letter or full English name. For
			// example, "thu" or "THURSDAY" stores week_thursday_short, while "Thurs" matches
			// nothing and stores null. The checks are separate ifs, but the names cannot overlap,
			// so at most one applies.
			if (dayOfWeek.equalsIgnoreCase("SUN")
					|| dayOfWeek.equalsIgnoreCase("Sunday")) {
				shortName = resources
						.getString(R.string.week_sunday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("MON")
					|| dayOfWeek.equalsIgnoreCase("Monday")) {
				shortName = resources
						.getString(R.string.week_monday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("TUE")
					|| dayOfWeek.equalsIgnoreCase("Tuesday")) {
				shortName = resources
						.getString(R.string.week_tuesday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("WED")
					|| dayOfWeek.equalsIgnoreCase("Wednesday")) {
				shortName = resources
						.getString(R.string.week_wednesday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("THU")
					|| dayOfWeek.equalsIgnoreCase("Thursday")) {
				shortName = resources
						.getString(R.string.week_thursday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("FRI")
					|| dayOfWeek.equalsIgnoreCase("Friday")) {
				shortName = resources
						.getString(R.string.week_friday_short);
			}
			if (dayOfWeek.equalsIgnoreCase("SAT")
					|| dayOfWeek.equalsIgnoreCase("Saturday")) {
				shortName = resources
						.getString(R.string.week_saturday_short);
			}
		}
		
		// Null is written when the input is null or unrecognized, which is how reset clears each
		// day name.
		putString(dayKey, shortName);
	}

	public final int getCurrentHigh() {
		return getInt("current_high", Integer.MIN_VALUE);
	}

	public final String getDayCondition(int day) {
		String key;
		switch (day) {
			case 0: {
				key = "day0_condition";
				break;
			}
			case 1: {
				key = "day1_condition";
				break;
			}
			case 2: {
				key = "day2_condition";
				break;
			}
			case 3: {
				key = "day3_condition";
				break;
			}
			case 4: {
				key = "day4_condition";
				break;
			}
			default: {
				return null;
			}
		}
		return getString(key);
	}

	public final void setDayLow(int day, int low) {
		String keyLow;
		
		switch (day) {
			case 0: {
				keyLow = "day0_low";
				break;
			}
			case 1: {
				keyLow = "day1_low";
				break;
			}
			case 2: {
				keyLow = "day2_low";
				break;
			}
			case 3: {
				keyLow = "day3_low";
				break;
			}
			case 4: {
				keyLow = "day4_low";
				break;
			}
			default: {
				return;
			}
		}
		
		putInt(keyLow, low);
	}

	public final void setDayCondition(int day, String condition) {
		String key;
		
		switch (day) {
			case 0: {
				key = "day0_condition";
				break;
			}
			case 1: {
				key = "day1_condition";
				break;
			}
			case 2: {
				key = "day2_condition";
				break;
			}
			case 3: {
				key = "day3_condition";
				break;
			}
			case 4: {
				key = "day4_condition";
				break;
			}
			default: {
				return;
			}
		}
		
		putString(key, condition);
	}

	public final int getCurrentLow() {
		return getInt("current_low", Integer.MIN_VALUE);
	}

	public final String getDayUrl(int day) {
		String key;

		switch (day) {
			case 0: {
				key = "day0_url";
				break;
			}
			case 1: {
				key = "day1_url";
				break;
			}
			case 2: {
				key = "day2_url";
				break;
			}
			case 3: {
				key = "day3_url";
				break;
			}
			case 4: {
				key = "day4_url";
				break;
			}
			default: {
				return null;
			}
		}
		
		return getString(key);
	}

	public final void setDayUrl(int day, String url) {
		String urlKey;
		
		switch (day) {
			case 0: {
				urlKey = "day0_url";
				break;
			}
			case 1: {
				urlKey = "day1_url";
				break;
			}
			case 2: {
				urlKey = "day2_url";
				break;
			}
			case 3: {
				urlKey = "day3_url";
				break;
			}
			case 4: {
				urlKey = "day4_url";
				break;
			}
			default: {
				return;
			}
		}
		putString(urlKey, url);
	}

	public final int getCurrentWindSpeed() {
		return getInt("current_wind_speed", Integer.MIN_VALUE);
	}

	public final int getDayHigh(int day) {
		String key;
		switch (day) {
			case 0: {
				key = "day0_high";
				break;
			}
			case 1: {
				key = "day1_high";
				break;
			}
			case 2: {
				key = "day2_high";
				break;
			}
			case 3: {
				key = "day3_high";
				break;
			}
			case 4: {
				key = "day4_high";
				break;
			}
			default: {
				// An index outside 0 to 4 returns the same Integer.MIN_VALUE as a missing value,
				// so callers cannot tell the two apart.
				return Integer.MIN_VALUE;
			}
		}
		return getInt(key, Integer.MIN_VALUE);
	}

	public final int getDayLow(int day) {
		String key;
		switch (day) {
			case 0: {
				key = "day0_low";
				break;
			}
			case 1: {
				key = "day1_low";
				break;
			}
			case 2: {
				key = "day2_low";
				break;
			}
			case 3: {
				key = "day3_low";
				break;
			}
			case 4: {
				key = "day4_low";
				break;
			}
			default: {
				return Integer.MIN_VALUE;
			}
		}
		return getInt(key, Integer.MIN_VALUE);
	}

	/**
	 * Writes null for every string and Integer.MIN_VALUE for every number, matching the getters'
	 * defaults, so later reads behave as if nothing had been fetched.
	 */
	public final void reset() {
	
		putString("current_condition", null);
		putString("current_url", null);
		putInt("current_temp", Integer.MIN_VALUE);
		putInt("current_feel", Integer.MIN_VALUE);
		putInt("current_high", Integer.MIN_VALUE);
		putInt("current_low", Integer.MIN_VALUE);
		putString("current_humidity", null);
		putInt("current_wind_speed", Integer.MIN_VALUE);
		putString("current_wind_direction", null);
		
		// The bound of 5 covers exactly slots 0 to 4, the only indexes the day setters accept.
		for (int i = 0; i < 5; i++) {
			setDayOfWeek(i, null);
			setDayCondition(i, null);
			setDayUrl(i, null);
			setDayHigh(i, Integer.MIN_VALUE);
			setDayLow(i, Integer.MIN_VALUE);
		}
		
		// 重置预报时间
		
		putLong("forecast_time", 0);
	
	}
	
	// 清除保存的天气警报
	
	public final void clearAlert() {
	
		// Only the alert URL and expiry are cleared here, and reset leaves both untouched.
		putString("alert_url", null);
		putLong("alert_exp", 0);
		
	}
}
