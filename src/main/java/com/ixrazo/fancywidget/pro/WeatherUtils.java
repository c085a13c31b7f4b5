/*
 * Static helpers that turn raw weather data and device state into display text and yes-or-no
 * answers for a widget. Temperatures arrive in Fahrenheit and wind speeds in mph, and are
 * formatted into the unit the caller picks. English condition strings are either translated
 * through string resources or sorted into groups such as clear, rain, snow and fog, with both
 * paths using the same vocabulary and the same case-blind suffix rule for "Chance of" forms. Date
 * formatting and day/night detection read WeatherSettings on every call, and isDaytime also reads
 * and refreshes a sunrise/sunset cache in WeatherPreferences. The class has no fields of its own,
 * so that cache is the only state that carries from one call to the next.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.ixrazo.fancywidget.pro.sun.Coordinates;
import com.ixrazo.fancywidget.pro.sun.SunTimes;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class WeatherUtils {

	/**
	 * Builds the Intent to launch from a three-way setting read under preferenceKey. A value of 0
	 * returns null, so callers must check for null before starting it. A value of 1 targets a
	 * class inside this app. Any other value targets the package and activity stored under the two
	 * name preferences. defaultPackage is appended to this app's package name, so a package "x.y"
	 * with ".Clock" gives the class "x.y.Clock".
	 */
	public static Intent createComponentIntent(Context context, String preferenceKey, String packageNamePreference,
			String activityNamePreference, String defaultPackage) {
		WeatherSettings settings = new WeatherSettings(context);
		Intent intent = new Intent();
		// The int is read again for the second test instead of being kept, so both tests see the
		// stored value at the time of each read.
		if (settings.getIntValue(preferenceKey) == 0) {
			intent = null;
		} else if (settings.getIntValue(preferenceKey) == 1) {
			intent.setClassName(context.getPackageName(), context.getPackageName() + defaultPackage);
		} else {
			String componentPackageName = settings.getStringValue(packageNamePreference);
			String componentActivityName = settings.getStringValue(activityNamePreference);
			// If either stored name is null or empty, the code falls back to the in-app class
			// instead of building an intent with half a component.
			if ((componentPackageName == null) || (componentActivityName == null)
					|| (componentPackageName.length() <= 0) || (componentActivityName.length() <= 0)) {
				intent.setClassName(context.getPackageName(), context.getPackageName() + defaultPackage);
			} else {
				intent.setClassName(componentPackageName, componentActivityName);
				// Only the external component gets FLAG_ACTIVITY_NEW_TASK. The in-app branches
				// leave the flags empty.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		return intent;
	}

	/**
	 * Takes a Fahrenheit value and returns it with a degree sign, converting it to Celsius first
	 * when celsius is true. Integer.MIN_VALUE marks a missing reading and gives "-- °" whatever
	 * the unit.
	 */
	public static String formatTemperature(int temperature, boolean celsius) {
		if (temperature == Integer.MIN_VALUE) {
			return "-- \u00B0";
		}

		int temp = temperature;
		if (celsius) {
			// 0.5555556 is 5/9, rounded to the nearest int. For example, 212 gives 180 × 0.5555556
			// ≈ 100.00001, shown as "100°", and 32 gives "0°". No unit letter is added in either
			// branch.
			temp = ((temp == Integer.MIN_VALUE) ? Integer.MIN_VALUE : Math.round(0.5555556F * (temp - 32)));
		}
		return temp + "\u00B0";
	}

	/**
	 * Reads hour and minute with the Date getters, which use the device's default time zone, so
	 * the same millis can print differently on devices set to other zones.
	 */
	public static String formatTime(long timeInMillis, boolean use24HourMode) {
		Date dateTimeObject = new Date(timeInMillis);

		StringBuilder time = new StringBuilder();
		int hour = dateTimeObject.getHours();
		int minute = dateTimeObject.getMinutes();
		if (use24HourMode) {
			// The 24-hour form pads both fields to two digits, so 7:05 prints as "07:05".
			time.append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute));
		} else {
			boolean morning = (hour < 12);
			// In 12-hour mode, hours 13 to 23 lose 12, hour 12 stays 12 with PM, and hour 0 is 12 AM.
			// Values are zero-padded: 13:05 gives "01:05 PM".
			time.append(String.format("%02d", hour > 12 ? (hour - 12) : hour == 0 ? 12 : hour)).append(":")
					.append(String.format("%02d", minute)).append(" ").append(morning ? "AM" : "PM");
		}

		return time.toString();
	}

	/**
	 * Returns the date text for the widget. Formats 0 and 1 try a locale pattern taken from string
	 * resources. Every other format, and any failed locale attempt, falls back to a numeric
	 * month/day/year layout. An extra item from settings may then be appended in parentheses,
	 * using the adjust offset where it applies.
	 */
	public static String formatDate(Context context, Date date) {
		WeatherSettings settings = new WeatherSettings(context);
		Resources res = context.getResources();
		String formattedDate = "";
		int dateFormat = settings.getDateFormat();
		// Only formats 0 and 1 ever try named days and months. For formats 2 and up, formattedDate
		// stays "" and the numeric layout below is used.
		if (dateFormat == 0 || dateFormat == 1) {
			try {
				if (dateFormat == 0) {
					formattedDate = new SimpleDateFormat(res.getString(R.string.def_date_format)).format(date);
					// a numeric day name means the locale has no usable day names
					String localizedDate = new SimpleDateFormat("EEE").format(date);
					// getDay() counts from 0 for Sunday, hence the +1 before comparing with the
					// text the formatter produced.
					if (localizedDate.equalsIgnoreCase(Integer.toString(date.getDay() + 1))) {
						formattedDate = null;
					}
				} else {
					formattedDate = new SimpleDateFormat(res.getString(R.string.long_date_format)).format(date);
					// The long format tests the full day name ("EEEEE") in the same way as the
					// short format tests the abbreviation.
					String localizedDate = new SimpleDateFormat("EEEEE").format(date);
					if (localizedDate.equalsIgnoreCase(Integer.toString(date.getDay() + 1))) {
						formattedDate = null;
					}
				}
			} catch (Exception e) {
				// fall back to US-formatted names
				try {
					if (dateFormat == 0) {
						formattedDate = new SimpleDateFormat("EEE, MMM d", Locale.US).format(date);
					} else {
						formattedDate = new SimpleDateFormat("EEEEE, MMMMM d", Locale.US).format(date);
					}
				} catch (Exception e2) {
					formattedDate = null;
				}
			}
		}
		// Reached when the named format was rejected, threw twice, or was never tried. An empty
		// result is treated the same as null.
		if (formattedDate == null || formattedDate.length() == 0) {
			StringBuilder date2 = new StringBuilder();
			// getYear() counts from 1900 and getMonth() from 0, so both are shifted to calendar
			// values before they are printed.
			String year = Integer.toString((date.getYear() + 1900));
			String month = null;
			int monthInt = date.getMonth() + 1;
			String day = null;
			int dayInt = date.getDate();
			// Pads month and day to two digits, so month 3 becomes "03" and day 12 stays "12".
			month = monthInt > 9 ? String.valueOf(monthInt) : "0" + String.valueOf(monthInt);
			day = dayInt > 9 ? String.valueOf(dayInt) : "0" + String.valueOf(dayInt);
			// The format number chooses the field order and separator. 0–2 and unknown values give
			// month/day/year with "/". 3 and 4 give day-first and year-first with "/". 5–7 give
			// the same three orders with "-", and 8–10 give them with ".".
			switch (dateFormat) {
				case 0:
				case 1:
				case 2:
					date2.append(month).append("/").append(day).append("/").append(year);
					break;
				case 3:
					date2.append(day).append("/").append(month).append("/").append(year);
					break;
				case 4:
					date2.append(year).append("/").append(month).append("/").append(day);
					break;
				case 5:
					date2.append(month).append("-").append(day).append("-").append(year);
					break;
				case 6:
					date2.append(day).append("-").append(month).append("-").append(year);
					break;
				case 7:
					date2.append(year).append("-").append(month).append("-").append(day);
					break;
				case 8:
					date2.append(month).append(".").append(day).append(".").append(year);
					break;
				case 9:
					date2.append(day).append(".").append(month).append(".").append(year);
					break;
				case 10:
					date2.append(year).append(".").append(month).append(".").append(day);
					break;
				default:
					// Unknown format numbers fall back to the same layout as format 2.
					date2.append(month).append("/").append(day).append("/").append(year);
					break;
			}
			formattedDate = date2.toString();
		}

		int extraInfo = settings.getExtraInfo();
		int adjustOffset = settings.getAdjustOffset();
		// Each extra item is added in parentheses after the date. A failure inside any case is
		// caught and leaves the date text as it was.
		if (extraInfo > 0) {
			switch (extraInfo) {
				case 1: {
					try {
						// The day number comes from the current clock, not from the date argument,
						// so the two agree only when the caller passes today.
						int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
						if ((dayOfYear > 0) && (dayOfYear <= 366)) {
							int adjustedDayNum = adjustOffset;
							// The offset is added to the day number, and any sum of 0 or less
							// shows as 0. For example, day 10 with offset -3 shows 7, while day 10
							// with offset -15 gives -5 and shows 0.
							if ((dayOfYear + adjustOffset) > 0) {
								adjustedDayNum += dayOfYear;
							} else {
								adjustedDayNum = 0;
							}
							formattedDate = formattedDate + " ("
									+ res.getString(R.string.day_number, adjustedDayNum) + ")";
						}
					} catch (Exception e) {
					}
				}
					break;
				case 2: {
					try {
						int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
						// WEEK_OF_YEAR is accepted from 1 to 54 and then shifted by the same
						// offset as the day number. For example, week 52 with offset 1 shows 53.
						if ((weekOfYear > 0) && (weekOfYear <= 54)) {
							int adjustedWeekNum = adjustOffset;
							if ((weekOfYear + adjustOffset) > 0) {
								adjustedWeekNum += weekOfYear;
							} else {
								adjustedWeekNum = 0;
							}
							formattedDate = formattedDate + " ("
									+ res.getString(R.string.week_number, adjustedWeekNum) + ")";
						}
					} catch (Exception e2) {
					}
				}
					break;
				case 3: {
					try {
						// A negative level is shown as "--%" rather than as a number.
						int level = BatteryMonitor.getBatteryLevel();
						formattedDate = formattedDate + " ("
								+ (level >= 0 ? String.valueOf(level) : "--") + "%)";
					} catch (Exception e3) {
					}
				}
					break;
				case 4:

					try {
						// Reads the system's preformatted next-alarm text. A null or blank value
						// shows the no_alarm resource string instead.
						String nextAlarm = Settings.System.getString(context.getContentResolver(),
								Settings.System.NEXT_ALARM_FORMATTED);

						if ((nextAlarm == null) || (nextAlarm.trim().length() <= 0)) {
							formattedDate = formattedDate + " ("
									+ res.getString(R.string.no_alarm) + ")";
						} else {
							formattedDate = formattedDate + " ("
									+ nextAlarm + ")";
						}
					} catch (Exception e) {
					}
					break;
				case 0:
					break;
			}
		}

		return formattedDate;
	}

	/**
	 * Formats a wind speed given in mph into the chosen unit. An optional direction is placed in
	 * front with " @ ". Integer.MIN_VALUE marks a missing value and returns "--" with no direction
	 * or unit.
	 */
	public static String formatWind(Resources res, int wind, int unit, String windDirection) {
		StringBuilder windStr = new StringBuilder();
		if (wind == Integer.MIN_VALUE) {
			return "--";
		} else {
			// The direction is trimmed before use, and a blank direction adds no prefix at all, so
			// the result is never just " @ 5 mph".
			if ((windDirection != null) && (windDirection.trim().length() > 0)) {
				windStr.append(windDirection.trim()).append(" @ ");
			}
			switch (unit) {
				case 0:
					// Unit 0 prints the mph value unchanged with no decimals, for example "5 mph".
					windStr.append(String.valueOf(wind)).append(" ").append(res.getString(R.string.unit_mph));
					break;
				case 1: {
					String speedString;
					try {
						// 1.609344 converts mph to km/h, with one decimal in the default locale.
						// So 10 mph gives "16.1", or "16,1" where the locale uses a comma. If
						// formatting throws, the value is rounded to a whole number instead.
						speedString = String.format("%.1f", (float) wind * 1.609344F);
					} catch (Exception e) {
						speedString = String.valueOf(Math.round((float) wind * 1.609344F));
					}
					windStr.append(speedString).append(" ").append(res.getString(R.string.unit_kph));
				}
					break;
				case 2: {
					String speedString;
					try {
						// 0.44704 converts mph to metres per second, so 10 mph gives "4.5".
						speedString = String.format("%.1f", (float) wind * 0.44704F);
					} catch (Exception e) {
						speedString = String.valueOf(Math.round((float) wind * 0.44704F));
					}
					windStr.append(speedString).append(" ").append(res.getString(R.string.unit_mps));
				}
					break;

				case 3: {
					String speedString;
					try {
						// 1.466667 converts mph to feet per second, so 10 mph gives "14.7".
						speedString = String.format("%.1f", (float) wind * 1.466667F);
					} catch (Exception e) {
						speedString = String.valueOf(Math.round((float) wind * 1.466667F));
					}
					windStr.append(speedString).append(" ").append(res.getString(R.string.unit_fps));
				}
					break;
				case 4: {
					String speedString;
					try {
						// 0.868976 converts mph to knots, so 10 mph gives "8.7".
						speedString = String.format("%.1f", (float) wind * 0.868976F);
					} catch (Exception e) {
						speedString = String.valueOf(Math.round((float) wind * 0.868976F));
					}
					windStr.append(speedString).append(" ").append(res.getString(R.string.unit_knot));
				}
					break;
				case 5: {
					// Maps mph onto the Beaufort scale, where each threshold is the exclusive
					// upper bound of a force. So 0 or below gives 0, 3 gives 1, 20 gives 5 (below
					// 25), 72 gives 11, and 73 or more gives 12.
					int beaufort = wind == Integer.MIN_VALUE ? Integer.MIN_VALUE
							: ((wind <= 0) ? 0
									: ((wind < 4) ? 1
											: ((wind < 8) ? 2 : ((wind < 13) ? 3
													: ((wind < 18) ? 4 : ((wind < 25) ? 5
															: ((wind < 31) ? 6 : ((wind < 39) ? 7 : (((wind < 47)) ? 8
																	: (((wind < 55)) ? 9
																			: (((wind < 64)) ? 10
																					: ((wind < 73) ? 11 : 12))))))))))));
					// The force number is printed bare, with the unit name in parentheses after
					// it.
					windStr.append(String.valueOf(beaufort)).append(" (").append(res.getString(R.string.unit_beaufort))
							.append(")");
				}
					break;
				// Unknown unit values print the same way as unit 0.
				default:
					windStr.append(String.valueOf(wind)).append(" ").append(res.getString(R.string.unit_mph));
					break;
			}

		}
		return windStr.toString();
	}

	/**
	 * Returns the display text for an English condition string. A null or blank input returns "".
	 * With aliases enabled, the Sunny wording is first renamed to Clear. With translation enabled,
	 * the text is then replaced by a string resource. Text that matches nothing comes back
	 * unchanged, or as its alias.
	 */
	public static String getLocalizedCondition(Resources res, String condition, boolean disableAliases,
			boolean disableTranslation) {
		if (condition == null || condition.trim().length() == 0) {
			return "";
		}
		String conditionText = condition;
		// The three aliases run before translation. With aliases on, "Sunny" therefore ends up as
		// the weather_clear resource, and the Sunny branches below can only match when aliases are
		// off.
		if (!disableAliases) {
			if (conditionText.equalsIgnoreCase("Sunny")) {
				conditionText = "Clear";
			}

			if (conditionText.equalsIgnoreCase("Mostly Sunny")) {
				conditionText = "Mostly Clear";
			}

			if (conditionText.equalsIgnoreCase("Partly Sunny")) {
				conditionText = "Partly Clear";
			}
		}
		// The first matching branch wins. Most branches need the whole string to match regardless
		// of case. The "Chance of" forms match as a suffix, so any leading qualifier is accepted.
		// When adding a branch, check that no earlier suffix test already swallows it.
		if (!disableTranslation) {
			if (conditionText.equalsIgnoreCase("Sunny")) {
				conditionText = res.getString(R.string.weather_sunny);
			} else if (conditionText.equalsIgnoreCase("Mostly Sunny")) {
				conditionText = res.getString(R.string.weather_mostly_sunny);
			} else if (conditionText.equalsIgnoreCase("Partly Sunny")) {
				conditionText = res.getString(R.string.weather_partly_sunny);
			} else if (conditionText.equalsIgnoreCase("Clear")) {
				conditionText = res.getString(R.string.weather_clear);
			} else if (conditionText.equalsIgnoreCase("Mostly Clear")) {
				conditionText = res.getString(R.string.weather_mostly_clear);
			} else if (conditionText.equalsIgnoreCase("Partly Clear")) {
				conditionText = res.getString(R.string.weather_partly_clear);
			} else if (conditionText.equalsIgnoreCase("Clearing")) {
				conditionText = res.getString(R.string.weather_clearing);
			} else if (conditionText.equalsIgnoreCase("Fair")) {
				conditionText = res.getString(R.string.weather_fair);
			} else if (conditionText.equalsIgnoreCase("Cloudy")) {
				conditionText = res.getString(R.string.weather_cloudy);
			} else if (conditionText.equalsIgnoreCase("Mostly Cloudy")) {
				conditionText = res.getString(R.string.weather_mostly_cloudy);
			} else if (conditionText.equalsIgnoreCase("Partly Cloudy")) {
				conditionText = res.getString(R.string.weather_partly_cloudy);
			} else if (conditionText.equalsIgnoreCase("Increasing Clouds")) {
				conditionText = res.getString(R.string.weather_increasing_clouds);
			} else if (conditionText.equalsIgnoreCase("Overcast")) {
				conditionText = res.getString(R.string.weather_overcast);
			} else if (conditionText.equalsIgnoreCase("Windy")) {
				conditionText = res.getString(R.string.weather_windy);
			} else if (conditionText.equalsIgnoreCase("Drizzle")) {
				conditionText = res.getString(R.string.weather_drizzle);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Drizzle")) {
				conditionText = res.getString(R.string.weather_chance_of_drizzle);
			} else if (conditionText.equalsIgnoreCase("Light Drizzle")) {
				conditionText = res.getString(R.string.weather_light_drizzle);
			} else if (conditionText.equalsIgnoreCase("Moderate Drizzle")) {
				conditionText = res.getString(R.string.weather_moderate_drizzle);
			} else if (conditionText.equalsIgnoreCase("Freezing Drizzle")) {
				conditionText = res.getString(R.string.weather_freezing_drizzle);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Freezing Drizzle")
					|| endsWithIgnoreCase(conditionText, "Chance Freezing Drizzle")) {
				conditionText = res.getString(R.string.weather_chance_of_freezing_drizzle);
			} else if (conditionText.equalsIgnoreCase("Light Freezing Drizzle")) {
				conditionText = res.getString(R.string.weather_light_freezing_drizzle);
			} else if (conditionText.equalsIgnoreCase("Moderate Freezing Drizzle")) {
				conditionText = res.getString(R.string.weather_moderate_freezing_drizzle);
			} else if (conditionText.equalsIgnoreCase("Rain")) {
				conditionText = res.getString(R.string.weather_rain);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Rain")) {
				conditionText = res.getString(R.string.weather_chance_of_rain);
			} else if (conditionText.equalsIgnoreCase("Light Rain")) {
				conditionText = res.getString(R.string.weather_light_rain);
			} else if (conditionText.equalsIgnoreCase("Moderate Rain")) {
				conditionText = res.getString(R.string.weather_moderate_rain);
			} else if (conditionText.equalsIgnoreCase("Heavy Rain")) {
				conditionText = res.getString(R.string.weather_heavy_rain);
			} else if (conditionText.equalsIgnoreCase("Freezing Rain")) {
				conditionText = res.getString(R.string.weather_freezing_rain);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Freezing Rain")
					|| endsWithIgnoreCase(conditionText, "Chance Freezing Rain")) {
				conditionText = res.getString(R.string.weather_chance_of_freezing_rain);
			} else if (conditionText.equalsIgnoreCase("Light Freezing Rain")) {
				conditionText = res.getString(R.string.weather_light_freezing_rain);
			} else if (conditionText.equalsIgnoreCase("Moderate Freezing Rain")) {
				conditionText = res.getString(R.string.weather_moderate_freezing_rain);
			} else if (conditionText.equalsIgnoreCase("Showers")) {
				conditionText = res.getString(R.string.weather_showers);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Showers")) {
				conditionText = res.getString(R.string.weather_chance_of_showers);
			} else if (conditionText.equalsIgnoreCase("Scattered Showers")) {
				conditionText = res.getString(R.string.weather_scattered_showers);
			} else if (conditionText.equalsIgnoreCase("Light Showers")) {
				conditionText = res.getString(R.string.weather_light_showers);
			} else if (conditionText.equalsIgnoreCase("Moderate Showers")) {
				conditionText = res.getString(R.string.weather_moderate_showers);
			} else if (conditionText.equalsIgnoreCase("Rain Showers")) {
				conditionText = res.getString(R.string.weather_rain_showers);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Rain Showers")
					|| endsWithIgnoreCase(conditionText, "Chance Rain Shower")) {
				conditionText = res.getString(R.string.weather_chance_of_rain_showers);
			} else if (conditionText.equalsIgnoreCase("Light Rain Showers")) {
				conditionText = res.getString(R.string.weather_light_rain_showers);
			} else if (conditionText.equalsIgnoreCase("Moderate Rain Showers")) {
				conditionText = res.getString(R.string.weather_moderate_rain_showers);
			} else if (conditionText.equalsIgnoreCase("Flurries")) {
				conditionText = res.getString(R.string.weather_flurries);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Flurry")) {
				conditionText = res.getString(R.string.weather_chance_of_flurry);
			} else if (conditionText.equalsIgnoreCase("Snow")) {
				conditionText = res.getString(R.string.weather_snow);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Snow")) {
				conditionText = res.getString(R.string.weather_chance_of_snow);
			} else if (conditionText.equalsIgnoreCase("Light Snow")) {
				conditionText = res.getString(R.string.weather_light_snow);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Light Snow")) {
				conditionText = res.getString(R.string.weather_chance_of_light_snow);
			} else if (conditionText.equalsIgnoreCase("Moderate Snow")) {
				conditionText = res.getString(R.string.weather_moderate_snow);
			} else if (conditionText.equalsIgnoreCase("Heavy Snow")) {
				conditionText = res.getString(R.string.weather_heavy_snow);
			} else if (conditionText.equalsIgnoreCase("Blowing Snow")) {
				conditionText = res.getString(R.string.weather_blowing_snow);
			} else if (conditionText.equalsIgnoreCase("Snow Showers")) {
				conditionText = res.getString(R.string.weather_snow_showers);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Snow Showers")
					|| endsWithIgnoreCase(conditionText, "Chance Snow Shower")) {
				conditionText = res.getString(R.string.weather_chance_of_snow_showers);
			} else if (conditionText.equalsIgnoreCase("Scattered Snow Showers")) {
				conditionText = res.getString(R.string.weather_scattered_snow_showers);
			} else if (conditionText.equalsIgnoreCase("Light Snow Showers")) {
				conditionText = res.getString(R.string.weather_light_snow_showers);
			} else if (conditionText.equalsIgnoreCase("Moderate Snow Showers")) {
				conditionText = res.getString(R.string.weather_moderate_snow_showers);
			} else if (conditionText.equalsIgnoreCase("Snow Flurry")) {
				conditionText = res.getString(R.string.weather_snow_flurry);
			} else if (conditionText.equalsIgnoreCase("Snow Grains")) {
				conditionText = res.getString(R.string.weather_snow_grains);
			} else if (conditionText.equalsIgnoreCase("Light Snow Grains")) {
				conditionText = res.getString(R.string.weather_light_snow_grains);
			} else if (conditionText.equalsIgnoreCase("Moderate Snow Grains")) {
				conditionText = res.getString(R.string.weather_moderate_snow_grains);
			} else if (conditionText.equalsIgnoreCase("Snow Storm")) {
				conditionText = res.getString(R.string.weather_snow_storm);
			} else if (conditionText.equalsIgnoreCase("Ice/Snow")) {
				conditionText = res.getString(R.string.weather_ice_snow);
			} else if (conditionText.equalsIgnoreCase("Rain and Snow")) {
				conditionText = res.getString(R.string.weather_rain_and_snow);
			} else if (conditionText.equalsIgnoreCase("Mostly Cloudy with Snow")) {
				conditionText = res.getString(R.string.weather_mostly_cloudy_with_snow);
			} else if (conditionText.equalsIgnoreCase("Frozen Mix")) {
				conditionText = res.getString(R.string.weather_frozen_mix);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Frozen Mix")) {
				conditionText = res.getString(R.string.weather_chance_of_frozen_mix);
			} else if (conditionText.equalsIgnoreCase("Sleet")) {
				conditionText = res.getString(R.string.weather_sleet);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Sleet")) {
				conditionText = res.getString(R.string.weather_chance_of_sleet);
			} else if (conditionText.equalsIgnoreCase("Light Sleet")) {
				conditionText = res.getString(R.string.weather_light_sleet);
			} else if (conditionText.equalsIgnoreCase("Moderate Sleet")) {
				conditionText = res.getString(R.string.weather_moderate_sleet);
			} else if (conditionText.equalsIgnoreCase("Storm")) {
				conditionText = res.getString(R.string.weather_storm);
			} else if (endsWithIgnoreCase(conditionText, "Chance of Storm")
					|| endsWithIgnoreCase(conditionText, "Chance of Storms")) {
				conditionText = res.getString(R.string.weather_chance_of_storm);
			} else if (endsWithIgnoreCase(conditionText, "Chance of TStorm")) {
				conditionText = res.getString(R.string.weather_chance_of_tstorm);
			} else if (conditionText.equalsIgnoreCase("Thunderstorm") || conditionText.equalsIgnoreCase("Thunderstorms")) {
				conditionText = res.getString(R.string.weather_thunderstorm);
			} else if (conditionText.equalsIgnoreCase("Scattered Thunderstorms")) {
				conditionText = res.getString(R.string.weather_scattered_thunderstorms);
			} else if (conditionText.equalsIgnoreCase("Isolated Thunderstorms")) {
				conditionText = res.getString(R.string.weather_isolated_thunderstorms);
			} else if (conditionText.equalsIgnoreCase("Light Thunderstorm")) {
				conditionText = res.getString(R.string.weather_light_thunderstorm);
			} else if (conditionText.equalsIgnoreCase("Moderate Thunderstorm")) {
				conditionText = res.getString(R.string.weather_moderate_thunderstorm);
			} else if (conditionText.equalsIgnoreCase("Heavy Thunderstorm")) {
				conditionText = res.getString(R.string.weather_heavy_thunderstorm);
			} else if (conditionText.equalsIgnoreCase("Hot")) {
				conditionText = res.getString(R.string.weather_hot);
			} else if (conditionText.equalsIgnoreCase("Very Hot")) {
				conditionText = res.getString(R.string.weather_very_hot);
			} else if (conditionText.equalsIgnoreCase("Hot and Humid")) {
				conditionText = res.getString(R.string.weather_hot_and_humid);
			} else if (conditionText.equalsIgnoreCase("Warm and Humid")) {
				conditionText = res.getString(R.string.weather_warm_and_humid);
			} else if (conditionText.equalsIgnoreCase("Cold")) {
				conditionText = res.getString(R.string.weather_cold);
			} else if (conditionText.equalsIgnoreCase("Very Cold")) {
				conditionText = res.getString(R.string.weather_very_cold);
			} else if (conditionText.equalsIgnoreCase("Icy")) {
				conditionText = res.getString(R.string.weather_icy);
			} else if (conditionText.equalsIgnoreCase("Fog") || conditionText.equalsIgnoreCase("Foggy")) {
				conditionText = res.getString(R.string.weather_fog);
			} else if (conditionText.equalsIgnoreCase("Freezing Fog")) {
				conditionText = res.getString(R.string.weather_freezing_fog);
			} else if (conditionText.equalsIgnoreCase("Light Freezing Fog")) {
				conditionText = res.getString(R.string.weather_light_freezing_fog);
			} else if (conditionText.equalsIgnoreCase("Moderate Freezing Fog")) {
				conditionText = res.getString(R.string.weather_moderate_freezing_fog);
			} else if (conditionText.equalsIgnoreCase("Haze") || conditionText.equalsIgnoreCase("Hazy")) {
				conditionText = res.getString(R.string.weather_haze);
			} else if (conditionText.equalsIgnoreCase("Mist")) {
				conditionText = res.getString(R.string.weather_mist);
			} else if (conditionText.equalsIgnoreCase("Dust")) {
				conditionText = res.getString(R.string.weather_dust);
			} else if (conditionText.equalsIgnoreCase("Smoke")) {
				conditionText = res.getString(R.string.weather_smoke);
			}
		}
		// If translation is off, the result is the input after aliasing, with its original letter
		// case kept.
		return conditionText;
	}

	/**
	 * Returns the text before the first comma, or the whole string when there is no comma. For
	 * example, "Town, Region" gives "Town". Null gives "", and a leading comma also gives "".
	 * Spaces before the comma are kept.
	 */
	public static String stripAfterComma(String location) {
		String loc = null;
		if (location != null) {
			final int comma = location.indexOf(',');
			if (comma == -1) {
				loc = location;
			} else {
				loc = location.substring(0, comma);
			}
		}
		if (loc == null) {
			loc = "";
		}
		return loc;
	}

	/**
	 * True when the platform's API level, parsed from the string field Build.VERSION.SDK, is below
	 * 5. If that string does not parse, the result stays true.
	 */
	public static boolean isBeforeDonut() {
		boolean beforeDonut = true;
		try {
			beforeDonut = Integer.parseInt(Build.VERSION.SDK) < 5;
		} catch (Exception e) {
			// ignore
		}
		return beforeDonut;
	}

	/**
	 * Decides day or night. It starts from the current hour compared with the fixed sunrise and
	 * sunset hours in settings. When automatic sun times are on, it uses cached or freshly
	 * computed sunrise and sunset instants instead, if either is usable.
	 */
	public static boolean isDaytime(Context context) {
		WeatherSettings settings = new WeatherSettings(context);
		Date date = new Date();
		int hour = date.getHours();
		// Both ends are inclusive. With hours 6 and 18, hour 18 (up to 18:59) still counts as day
		// and hour 19 does not.
		boolean isDaytime = (hour >= settings.getSunriseTime()) && (hour <= settings.getSunsetTime());
		if (settings.isAutoSuntime()) {
			WeatherPreferences preferences = new WeatherPreferences(context);
			long currentTime = System.currentTimeMillis();
			long sunrise = preferences.getLong("sunrise_time");
			long sunset = preferences.getLong("sunset_time");
			// The cached pair is used only if sunrise comes before sunset and both lie within 24
			// hours (86,400,000 ms) of now. Otherwise the pair is discarded and computed again for
			// the current day.
			if ((sunrise >= sunset) || (Math.abs(sunrise - currentTime) >= (24 * 60 * 60 * 1000))
					|| (Math.abs(sunset - currentTime) >= (24 * 60 * 60 * 1000))) {
				sunrise = 0;
				sunset = 0;

				float latitude = settings.getLatitude();
				float longitude = settings.getLongitude();
				// NaN in either coordinate means there is no location, so nothing is computed and
				// the hour-based answer stands.
				if (!Float.isNaN(latitude) && !Float.isNaN(longitude)) {
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(currentTime);
						Coordinates coordinates = new Coordinates(latitude, longitude);
						SunTimes calTool = new SunTimes(coordinates, calendar.getTimeZone());

						sunrise = calTool.getSunrise(calendar);
						sunset = calTool.getSunset(calendar);
						// Computed values go through the same plausibility test as the cache. Only
						// a pair that passes is written back to preferences, so the next call can
						// skip the computation.
						if ((sunrise >= sunset) || (Math.abs(sunrise - currentTime) >= (24 * 60 * 60 * 1000))
								|| (Math.abs(sunset - currentTime) >= (24 * 60 * 60 * 1000))) {
							sunrise = 0;
							sunset = 0;
						} else {
							preferences.putLong("sunrise_time", sunrise);
							preferences.putLong("sunset_time", sunset);
						}
					} catch (Exception e) {
						// Any failure in the computation resets both values to 0, which sends the
						// method back to the hour-based answer.
						e.printStackTrace();
						sunrise = 0;
						sunset = 0;
					}
				}
			}
			// Zero in either value means no usable pair was found, and the fixed-hour result is
			// kept.
			if ((sunrise != 0) && (sunset != 0)) {
				isDaytime = (currentTime >= sunrise) && (currentTime <= sunset);
			}
		}

		return isDaytime;
	}

	/**
	 * Reports whether the active network is connected, or, when requireWifi is true, whether it is
	 * connected and of Wi-Fi type. No connectivity service or no active network gives false.
	 */
	public static boolean isNetworkReady(Context context, boolean requireWifi) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo result = connManager.getActiveNetworkInfo();

			if (result != null) {
				// Despite its name, isCellularReady is true for any connected active network,
				// Wi-Fi included. So without requireWifi, a Wi-Fi connection also counts as ready.
				boolean isCellularReady = result.getState() == NetworkInfo.State.CONNECTED;
				boolean isWifiReady = isCellularReady && result.getType() == ConnectivityManager.TYPE_WIFI;

				return requireWifi ? isWifiReady : isCellularReady;
			}
		}

		return false;
	}

	/**
	 * Case-blind suffix test used by the condition matching. Both sides are lowercased with the
	 * default locale, and a null argument gives false instead of throwing.
	 */
	public static boolean endsWithIgnoreCase(String str, String suffix) {
		if ((str == null) || (suffix == null)) {
			return false;
		}
		return str.toLowerCase().endsWith(suffix.toLowerCase());
	}

	/**
	 * Deletes depth-first, children before their parent, and stops at the first child that cannot
	 * be deleted, returning false. Siblings not yet reached stay on disk. A directory whose
	 * listing returns null also gives false and is left in place.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children == null) {
				return false;
			}
			for (int i = 0; i < children.length; i++) {
				if (!deleteRecursive(children[i])) {
					return false;
				}
			}
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Formats a timestamp as time then short month and day, for example "7:05, Mar 09" in 24-hour
	 * mode or "7:05 AM, Mar 09" otherwise. The hour is not padded but the day is. If the formatter
	 * cannot be built, Date.toString() is returned instead.
	 */
	public static String formatDateTime(long timeInMillis, boolean use24HourMode) {
		Date dateTimeObject = new Date(timeInMillis);
		SimpleDateFormat format = null;
		try {
			if (use24HourMode) {
				format = new SimpleDateFormat("H:mm, MMM dd"); //$NON-NLS-1$
			} else {
				format = new SimpleDateFormat("h:mm a, MMM dd"); //$NON-NLS-1$
			}
		} catch (Exception e) {
		}
		return format == null ? dateTimeObject.toString() : format.format(dateTimeObject);
	}

	/**
	 * Same check as isBeforeDonut with a threshold of API level 8. An unparsable level again gives
	 * true.
	 */
	public static boolean isBeforeFroyo() {
		boolean beforeFroyo = true;
		try {
			beforeFroyo = Integer.parseInt(Build.VERSION.SDK) < 8;
		} catch (Exception e) {
			// ignore
		}

		return beforeFroyo;
	}

	/**
	 * Any failure while reading the configuration is treated as portrait.
	 */
	public static boolean isLandscape(Context context) {
		boolean isLandscape = false;
		try {
			isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} catch (Exception e) {
		}
		return isLandscape;
	}

	/**
	 * This and the following is...Condition and is...Chance methods sort an English condition
	 * string into the groups the widget uses. They compare against English text, so translated
	 * output from getLocalizedCondition matches only where the translation is the same text. Null
	 * always gives false.
	 */
	public static boolean isClearCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Sunny") || condition.equalsIgnoreCase("Clear")
				|| (condition.equalsIgnoreCase("Fair") || (condition.equalsIgnoreCase("Hot")
						|| condition.equalsIgnoreCase("Very Hot") || condition.equalsIgnoreCase("Hot and Humid")))));
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Partly Cloudy counts here as mostly clear, and Mostly Cloudy falls in the partly-clear group
	 * below, following how much sky is clear.
	 */
	public static boolean isMostlyClearCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Mostly Sunny")
				|| condition.equalsIgnoreCase("Mostly Clear") || condition.equalsIgnoreCase("Partly Cloudy")
				|| condition.equalsIgnoreCase("Warm and Humid")));
	}

	/**
	 * Creates a new SecureRandom on each call. The result covers the whole int range, negatives
	 * included.
	 */
	public static int nextRandomInt() {
		return new SecureRandom().nextInt();
	}

	public static boolean isPartlyClearCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Partly Sunny")
				|| condition.equalsIgnoreCase("Partly Clear") || condition.equalsIgnoreCase("Mostly Cloudy")
				|| condition.equalsIgnoreCase("Clearing")));
	}

	public static boolean isCloudyCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Cloudy")
				|| condition.equalsIgnoreCase("Increasing Clouds") || condition.equalsIgnoreCase("Overcast")));
	}

	/**
	 * Most tests here are suffix matches, so qualifiers before "Chance of …" are accepted. Plain
	 * "Showers" and "Rain Showers" fall in the drizzle group instead.
	 */
	public static boolean isShowerCondition(String condition) {
		return ((condition != null) && (endsWithIgnoreCase(condition, "Chance of Drizzle")
				|| endsWithIgnoreCase(condition, "Chance of Rain") || endsWithIgnoreCase(condition, "Chance of Showers")
				|| endsWithIgnoreCase(condition, "Chance of Rain Showers")
				|| endsWithIgnoreCase(condition, "Chance Rain Shower") || condition.equalsIgnoreCase("Scattered Showers")));
	}

	public static boolean isDrizzleCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Drizzle") || condition.equalsIgnoreCase("Light Drizzle")
				|| condition.equalsIgnoreCase("Moderate Drizzle") || condition.equalsIgnoreCase("Light Rain")
				|| condition.equalsIgnoreCase("Showers") || condition.equalsIgnoreCase("Light Showers")
				|| condition.equalsIgnoreCase("Moderate Showers") || condition.equalsIgnoreCase("Rain Showers")
				|| condition.equalsIgnoreCase("Light Rain Showers") || condition.equalsIgnoreCase("Moderate Rain Showers")));
	}

	/**
	 * Only the steady-rain names count here. "Light Rain" belongs to the drizzle group.
	 */
	public static boolean isRainCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Rain") || condition.equalsIgnoreCase("Moderate Rain")
				|| condition.equalsIgnoreCase("Heavy Rain")));
	}

	public static boolean isThunderstormCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Storm") || condition.equalsIgnoreCase("Thunderstorm")
				|| condition.equalsIgnoreCase("Thunderstorms") || condition.equalsIgnoreCase("Light Thunderstorm")
				|| condition.equalsIgnoreCase("Moderate Thunderstorm") || condition.equalsIgnoreCase("Heavy Thunderstorm")));
	}

	/**
	 * The suffix tests also take "Chance of Storms" and "Chance of TStorm", matching what
	 * getLocalizedCondition translates.
	 */
	public static boolean isThunderstormChance(String condition) {
		return ((condition != null) && (endsWithIgnoreCase(condition, "Chance of Storm")
				|| endsWithIgnoreCase(condition, "Chance of Storms") || endsWithIgnoreCase(condition, "Chance of TStorm")
				|| condition.equalsIgnoreCase("Scattered Thunderstorms") || condition.equalsIgnoreCase("Isolated Thunderstorms")));
	}

	/**
	 * Covers freezing drizzle, freezing rain, sleet and mixed precipitation. "Rain and Snow" is
	 * classed here and not with snow.
	 */
	public static boolean isFreezingCondition(String condition) {
		return ((condition != null) && (condition.equalsIgnoreCase("Freezing Drizzle")
				|| endsWithIgnoreCase(condition, "Chance of Freezing Drizzle")
				|| endsWithIgnoreCase(condition, "Chance Freezing Drizzle")
				|| condition.equalsIgnoreCase("Light Freezing Drizzle") || condition.equalsIgnoreCase("Moderate Freezing Drizzle")
				|| condition.equalsIgnoreCase("Freezing Rain") || endsWithIgnoreCase(condition, "Chance Freezing Rain")
				|| endsWithIgnoreCase(condition, "Chance of Freezing Rain") || condition.equalsIgnoreCase("Light Freezing Rain")
				|| condition.equalsIgnoreCase("Moderate Freezing Rain") || condition.equalsIgnoreCase("Rain and Snow")
				|| condition.equalsIgnoreCase("Frozen Mix") || endsWithIgnoreCase(condition, "Chance of Frozen Mix")
				|| condition.equalsIgnoreCase("Sleet") || endsWithIgnoreCase(condition, "Chance of Sleet")
				|| condition.equalsIgnoreCase("Light Sleet") || condition.equalsIgnoreCase("Moderate Sleet")));
	}

	public static boolean isSnowChance(String condition) {
		return ((condition != null) && (endsWithIgnoreCase(condition, "Chance of Flurry")
				|| endsWithIgnoreCase(condition, "Chance of Snow") || endsWithIgnoreCase(condition, "Chance of Light Snow")
				|| endsWithIgnoreCase(condition, "Chance of Snow Showers")
				|| endsWithIgnoreCase(condition, "Chance Snow Shower") || condition.equalsIgnoreCase("Mostly Cloudy with Snow")));
	}

	/**
	 * Besides snow names, "Cold", "Very Cold" and "Icy" are also classed as snow.
	 */
	public static boolean isSnowCondition(String condition) {
		return ((condition != null)
				&& (condition.equalsIgnoreCase("Flurries") || condition.equalsIgnoreCase("Snow")
						|| condition.equalsIgnoreCase("Light Snow") || condition.equalsIgnoreCase("Moderate Snow")
						|| condition.equalsIgnoreCase("Heavy Snow") || condition.equalsIgnoreCase("Blowing Snow")
						|| condition.equalsIgnoreCase("Snow Showers") || condition.equalsIgnoreCase("Scattered Snow Showers")
						|| condition.equalsIgnoreCase("Light Snow Showers") || condition.equalsIgnoreCase("Moderate Snow Showers")
						|| condition.equalsIgnoreCase("Snow Flurry") || condition.equalsIgnoreCase("Snow Grains")
						|| condition.equalsIgnoreCase("Light Snow Grains") || condition.equalsIgnoreCase("Moderate Snow Grains")
						|| condition.equalsIgnoreCase("Snow Storm") || condition.equalsIgnoreCase("Ice/Snow")
						|| condition.equalsIgnoreCase("Cold") || condition.equalsIgnoreCase("Very Cold")
						|| condition.equalsIgnoreCase("Icy")));
	}

	/**
	 * Haze, mist, dust and smoke are grouped with fog.
	 */
	public static boolean isFogCondition(String condition) {
		return ((condition != null)
				&& (condition.equalsIgnoreCase("Fog") || condition.equalsIgnoreCase("Foggy")
						|| condition.equalsIgnoreCase("Freezing Fog") || condition.equalsIgnoreCase("Light Freezing Fog")
						|| condition.equalsIgnoreCase("Moderate Freezing Fog") || condition.equalsIgnoreCase("Haze")
						|| condition.equalsIgnoreCase("Hazy") || condition.equalsIgnoreCase("Mist")
						|| condition.equalsIgnoreCase("Dust") || condition.equalsIgnoreCase("Smoke")));
	}

	/**
	 * Rejects null and strings shorter than 5 characters after trimming, then requires the regex
	 * to match the whole untrimmed string. So leading or trailing spaces make the check fail.
	 */
	public static boolean isValidEmail(String email) {
		if ((email == null) || (email.trim().length() < 5)) {
			return false;
		}

		String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern emailPattern = Pattern.compile(regex);
		return emailPattern.matcher(email).matches();
	}
}
