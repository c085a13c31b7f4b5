/*
 * Renders the home widget, which shows clock digits, date, location, current condition, icon and
 * temperatures, and passes update and delete broadcasts to UpdateService in the same way the
 * forecast provider does. buildHomeViews picks one of three layouts from the widget style and
 * reads the current time once. It then fills the views from stored settings and current weather.
 * Style 2 takes flip-clock paths for the tabs, hour digits, separator and tap targets. The
 * broadcast handling only queues ids and starts the service; it does not build views itself.
 */
package com.ixrazo.fancywidget.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

public class FancyHome extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
				// When the broadcast has no id array, all ids bound to FancyHome are looked up; a
				// lookup that throws leaves the array null, and it is still queued.
				int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (widgetIds == null) {
					try {
						AppWidgetManager awm = AppWidgetManager.getInstance(context);
						ComponentName cn = new ComponentName(context, FancyHome.class);
						widgetIds = awm.getAppWidgetIds(cn);
					} catch (Exception ex) {
						// ignore
					}
				}
				// Queuing comes before startService so the ids are already waiting when the
				// service processes this start.
				UpdateService.enqueueWidgetIds(widgetIds);
				Intent launchIntent = new Intent(context, UpdateService.class);
				launchIntent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
				launchIntent.putExtra("update_type", 1);
				context.startService(launchIntent);
			} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
				Bundle extras = intent.getExtras();
				// 0 is the default for a missing id, so such a delete broadcast is dropped.
				int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (widgetId != 0) {
					onDeleted(context, new int[] { widgetId });
				}
			} else {
				// Other actions use the base class's dispatch.
				super.onReceive(context, intent);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		// The deleted ids are ignored; only the stop check runs.
		UpdateService.stopIfNoWidgets(context);
	}

	/**
	 * Each call returns a new RemoteViews built from the settings, the stored weather and the
	 * current time.
	 */
	public static RemoteViews buildHomeViews(final Context context) {
		WeatherSettings prefs = new WeatherSettings(context);
		WeatherPreferences weatherPrefs = new WeatherPreferences(context);
		WidgetImageCache cache = new WidgetImageCache(context);
		Resources res = context.getResources();
		int foreground = prefs.getTextColor(res.getColor(R.color.white));
		int widgetStyle = prefs.getWidgetStyle();
		RemoteViews views;
		// The flip layout is used for every style value other than 0 and 1.
		if (widgetStyle == 0) {
			views = new RemoteViews(context.getPackageName(), R.layout.classic_home_widget);
		} else if (widgetStyle == 1) {
			views = new RemoteViews(context.getPackageName(), R.layout.new_home_widget);
		} else {
			views = new RemoteViews(context.getPackageName(), R.layout.flip_home_widget);
		}

		// The time is read once, so the clock digits, the am/pm mark and the date all come from
		// the same moment.
		Date time = new Date();
		int hour = time.getHours();
		int minute = time.getMinutes();
		// AM is decided from the 24-hour value before the conversion below; at 13:05 the hour
		// becomes 1, which would otherwise read as AM.
		boolean am = hour < 12;
		if (prefs.isHideBackground() || prefs.getBackgroundAlpha() == 0) {
			views.setViewVisibility(R.id.base, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.base, View.VISIBLE);
		}

		// Home builds pass false here, while the forecast widget passes true.
		cache.setBackground(views, false);
		if (widgetStyle == 2) {    // flip clock
			// Hidden tabs get resource 0, which clears the image but leaves the views in place;
			// both tabs share R.drawable.tab but pass the different names "tab" and "tab_alt".
			if (prefs.isHideTabs()) {
				views.setImageViewResource(R.id.hour_tab, 0);
				views.setImageViewResource(R.id.minute_tab, 0);
			} else {
				cache.setSkinnedImage(views, R.id.hour_tab, R.drawable.tab, "tab");
				cache.setSkinnedImage(views, R.id.minute_tab, R.drawable.tab, "tab_alt");
			}
		}

		if (!prefs.isUse24Hour()) {
			// Converts to 12-hour form: 0 and 12 both become 12, 13 to 23 drop by 12 (17 becomes
			// 5), and 1 to 11 stay as they are.
			if (hour == 0 || hour == 12) { // 12am or 12pm
				hour = 12;
			} else { // not 12am or 12pm
				hour = (hour > 12) ? hour - 12 : hour; // 1am - 11am, 1pm - 11pm
			}
		}

		// The am/pm mark follows its own setting, separate from the 12/24-hour conversion above.
		// On the flip clock its image is cleared but the view stays in the layout, while other
		// styles remove it with GONE.
		if (prefs.isUse24HourDisplay()) {
			views.setImageViewResource(R.id.am_pm, 0);
			if (widgetStyle != 2) {    // not flip clock
				views.setViewVisibility(R.id.am_pm, View.GONE);
			}
		} else {
			cache.setSkinnedImage(views, R.id.am_pm, am ? R.drawable.am : R.drawable.pm, am ? "am" : "pm");
			views.setViewVisibility(R.id.am_pm, View.VISIBLE);
		}

		// Set digits
		if (hour < 10 && !prefs.isZeroPaddedHour()) { // single digit hour
			// A single-digit hour without zero padding leaves the tens slot empty. The flip clock
			// shows the digit in the centre slot and clears hour_units, while other styles drop
			// the tens view and use hour_units; hour 7 shows one "7".
			views.setImageViewResource(R.id.hour_tens, 0);
			if (widgetStyle == 2) {    // flip clock
				views.setImageViewResource(R.id.hour_units, 0);
				cache.setDigitImage(views, R.id.hour_center, hour);
			} else {
				views.setViewVisibility(R.id.hour_tens, View.GONE);
				cache.setDigitImage(views, R.id.hour_units, hour);
			}
		} else { // double digit hour or zero padded
			// Double digits are split by division and remainder: 23 gives 2 and 3, and a padded 9
			// gives 0 and 9. The tens view is set visible here, matching the GONE set in the
			// single-digit branch.
			cache.setDigitImage(views, R.id.hour_tens, hour / 10);
			cache.setDigitImage(views, R.id.hour_units, hour % 10);
			if (widgetStyle == 2) {    // flip clock
				views.setImageViewResource(R.id.hour_center, 0);
			}
			views.setViewVisibility(R.id.hour_tens, View.VISIBLE);
		}

		// Minutes are standard across clocks
		cache.setDigitImage(views, R.id.minute_tens, minute / 10);
		// Minutes always use two digits: 5 gives 0 and 5.
		cache.setDigitImage(views, R.id.minute_units, minute % 10);
		// Separator is standard across clocks, but flip has none
		if (widgetStyle != 2) {    // not flip clock
			// Only the non-flip styles get the dots separator.
			cache.setSkinnedImage(views, R.id.dots, R.drawable.dots, "dots");
		}

		// The date is formatted from the same captured time as the clock.
		views.setTextViewText(R.id.date, WeatherUtils.formatDate(context, time));
		views.setTextColor(R.id.date, foreground);
		views.setViewVisibility(R.id.date, prefs.isHideDate() ? View.INVISIBLE : View.VISIBLE);

		String location = prefs.getWeatherLocation();
		// A null or empty location shows as empty text; otherwise the stored location passes
		// through WeatherUtils.stripAfterComma first.
		if (location != null && location.length() > 0) {
			views.setTextViewText(R.id.location, WeatherUtils.stripAfterComma(location));
		} else {
			views.setTextViewText(R.id.location, "");
		}

		views.setTextColor(R.id.location, foreground);
		views.setViewVisibility(R.id.location, prefs.isHideLocation() ? View.INVISIBLE : View.VISIBLE);
		// The isDay flag is shared by the condition text and the weather icon.
		boolean isDay = WeatherUtils.isDaytime(context);
		// The condition text is localized with the day flag and the English-weather setting, while
		// the raw stored condition is what selects the icon below.
		boolean english = prefs.isEnglishWeather();
		String condition = weatherPrefs.getString("current_condition");
		views.setTextViewText(R.id.condition, WeatherUtils.getLocalizedCondition(res, condition, isDay, english));
		views.setTextColor(R.id.condition, foreground);
		views.setViewVisibility(R.id.condition, prefs.isHideCondition() ? View.INVISIBLE : View.VISIBLE);

		// Weather icon
		if (prefs.isHideIcon()) {
			// Resource 0 clears the icon.
			views.setImageViewResource(R.id.icon, 0);
		} else {
			cache.setWeatherIcon(views, R.id.icon, null, condition, isDay);
		}

		// Temperatures, only when a condition is known
		if (condition != null && condition.trim().length() > 0) {
			// This branch runs only for a non-blank condition; a null or whitespace-only condition
			// blanks all five texts, and the colors and visibility below are still applied either
			// way.
			boolean useCelsius = prefs.isUseCelsius();
			views.setTextViewText(R.id.temp, WeatherUtils.formatTemperature(weatherPrefs.getCurrentTemp(), useCelsius));
			views.setTextViewText(R.id.high_indicator, res.getString(R.string.high_indicator));
			views.setTextViewText(R.id.high, WeatherUtils.formatTemperature(weatherPrefs.getCurrentHigh(), useCelsius));
			views.setTextViewText(R.id.low_indicator, res.getString(R.string.low_indicator));
			views.setTextViewText(R.id.low, WeatherUtils.formatTemperature(weatherPrefs.getCurrentLow(), useCelsius));
		} else {
			views.setTextViewText(R.id.temp, "");
			views.setTextViewText(R.id.high_indicator, "");
			views.setTextViewText(R.id.high, "");
			views.setTextViewText(R.id.low_indicator, "");
			views.setTextViewText(R.id.low, "");
		}

		views.setTextColor(R.id.temp, foreground);
		views.setTextColor(R.id.high_indicator, foreground);
		views.setTextColor(R.id.high, foreground);
		views.setTextColor(R.id.low_indicator, foreground);
		views.setTextColor(R.id.low, foreground);
		// The temperature and the range are hidden independently, and INVISIBLE keeps their space.
		views.setViewVisibility(R.id.temp, prefs.isHideTemperature() ? View.INVISIBLE : View.VISIBLE);
		if (prefs.isHideRange()) {
			views.setViewVisibility(R.id.high_indicator, View.INVISIBLE);
			views.setViewVisibility(R.id.high, View.INVISIBLE);
			views.setViewVisibility(R.id.low_indicator, View.INVISIBLE);
			views.setViewVisibility(R.id.low, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.high_indicator, View.VISIBLE);
			views.setViewVisibility(R.id.high, View.VISIBLE);
			views.setViewVisibility(R.id.low_indicator, View.VISIBLE);
			views.setViewVisibility(R.id.low, View.VISIBLE);
		}

		Intent clockTapIntent = WeatherUtils.createComponentIntent(context, // context
				"prefs_clock_tap", "clock_pkg", // pkg key
				"clock_act", ".PreferencesActivity"); // act key
		try {
			// On the flip clock the clock tap is attached to both tabs, and on other styles to the
			// clock view; a failure is swallowed so the rest of the views are still built.
			PendingIntent clockTapPending = PendingIntent.getActivity(context, 0, clockTapIntent, 0);
			if (widgetStyle == 2) {    // flip clock
				views.setOnClickPendingIntent(R.id.hour_tab, clockTapPending);
				views.setOnClickPendingIntent(R.id.minute_tab, clockTapPending);
			} else {
				views.setOnClickPendingIntent(R.id.clock, clockTapPending);
			}
		} catch (Exception ex) {
			// ignore
		}

		Intent dateTapIntent = WeatherUtils.createComponentIntent(context, // context
				"prefs_date_tap", "date_pkg", // pkg key
				"date_act", ".PreferencesActivity"); // act key
		try {
			// The date tap goes to date_area on the flip clock and to the date text otherwise.
			PendingIntent dateTapPending = PendingIntent.getActivity(context, 0, dateTapIntent, 0);
			if (widgetStyle == 2) {    // flip clock
				views.setOnClickPendingIntent(R.id.date_area, dateTapPending);
			} else {
				views.setOnClickPendingIntent(R.id.date, dateTapPending);
			}
		} catch (Exception ex) {
			// ignore
		}

		Intent weatherTapIntent = WeatherUtils.createComponentIntent(context, // context
				"prefs_weather_tap", "weather_pkg", // pkg key
				"weather_act", ".ForecastActivity"); // act key
		try {
			// Only the weather icon carries the forecast tap on this widget; all three tap intents
			// use request code 0 and flags 0.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, weatherTapIntent, 0);
			views.setOnClickPendingIntent(R.id.icon, pendingIntent);
		} catch (Exception ex) {
			// ignore
		}

		return views;
	}
}
