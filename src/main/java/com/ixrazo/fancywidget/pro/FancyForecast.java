/*
 * Renders a multi-day weather forecast widget and passes its update and delete broadcasts on to
 * UpdateService. On an update broadcast, onReceive collects the target widget ids, queues them
 * with UpdateService and then starts that service with a location-update action.
 * buildForecastViews is a static builder that reads the stored settings and forecast on every call
 * and returns a new RemoteViews. Deleting a widget only runs UpdateService's stop check.
 */
package com.ixrazo.fancywidget.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

public class FancyForecast extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored entirely, so nothing is queued and nothing reaches the base
		// class.
		if (intent != null) {
			String action = intent.getAction();
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
				// Update broadcasts are handled here instead of through the base class's dispatch.
				// When the broadcast carries no id array, every id bound to this provider is
				// looked up instead, and a lookup that throws leaves the array null.
				int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (widgetIds == null) {
					try {
						AppWidgetManager awm = AppWidgetManager.getInstance(context);
						ComponentName cn = new ComponentName(context, FancyForecast.class);
						widgetIds = awm.getAppWidgetIds(cn);
					} catch (Exception ex) {
						// ignore
					}
				}
				// The ids are queued before the service is started, so they are already waiting
				// when the service handles this start request; update_type 1 goes along with the
				// location-update action.
				UpdateService.enqueueWidgetIds(widgetIds);
				Intent launchIntent = new Intent(context, UpdateService.class);
				launchIntent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
				launchIntent.putExtra("update_type", 1);
				context.startService(launchIntent);
			} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
				Bundle extras = intent.getExtras();
				// An id of 0 is the default for a missing value, so a delete broadcast without a
				// single widget id never reaches onDeleted.
				int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (widgetId != 0) {
					onDeleted(context, new int[] { widgetId });
				}
			} else {
				// Every other action, such as enabled or disabled, goes through the base class's
				// normal dispatch.
				super.onReceive(context, intent);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		// The deleted ids are not used; only UpdateService.stopIfNoWidgets is called, with the
		// context.
		UpdateService.stopIfNoWidgets(context);
	}

	/**
	 * When the stored forecast is stale, only the background and the empty-forecast view are set,
	 * and the day columns are left as the layout defines them.
	 */
	public static RemoteViews buildForecastViews(final Context context) {
		WeatherSettings prefs = new WeatherSettings(context);
		WeatherPreferences forePrefs = new WeatherPreferences(context);
		WidgetImageCache cache = new WidgetImageCache(context);
		int foreground = prefs.getTextColor(context.getResources().getColor(R.color.white));
		// This value only decides, further down, whether the fifth day column is filled and shown
		// (value 1) or removed (any other value).
		int forecastDays = prefs.getWeatherProvider();
		boolean useCelsius = prefs.isUseCelsius();
		int tempFormat = prefs.getTempFormat();
		boolean hideDate = prefs.isHideDate();
		boolean hideRange = prefs.isHideRange();
		boolean hideIcons = prefs.isHideIcon();
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.forecast_widget);
		// The background is hidden when it is turned off or fully transparent; INVISIBLE keeps its
		// space, so the layout does not shift.
		if (prefs.isHideBackground() || prefs.getBackgroundAlpha() == 0) {
			views.setViewVisibility(R.id.base, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.base, View.VISIBLE);
		}

		// Forecast builds pass true here, while the home widget passes false.
		cache.setBackground(views, true);
		// The empty-state view is hidden first and shown again only when forecast_time lies more
		// than 259,200,000 ms (3 × 24 × 60 × 60 × 1000) in the past.
		views.setViewVisibility(R.id.empty_forecast, View.GONE);
		// Forecast older than three days is shown as empty
		if (forePrefs.getLong("forecast_time") + 259200000L < System.currentTimeMillis()) {
			views.setViewVisibility(R.id.empty_forecast, View.VISIBLE);
		} else {
			String dow = forePrefs.getDayOfWeek(0);
			String condition = forePrefs.getDayCondition(0);
			String high = WeatherUtils.formatTemperature(forePrefs.getDayHigh(0), useCelsius);
			String low = WeatherUtils.formatTemperature(forePrefs.getDayLow(0), useCelsius);
			views.setTextViewText(R.id.dow_day0, dow);
			// A tempFormat of 0 puts the high first and any other value puts the low first;
			// formatted values "20" and "12" give "20/12" or "12/20".
			views.setTextViewText(R.id.temp_day0, tempFormat == 0 ? high + "/" + low : low + "/" + high);
			views.setTextColor(R.id.dow_day0, foreground);
			views.setTextColor(R.id.temp_day0, foreground);
			// INVISIBLE rather than GONE keeps each column's width when the date or the range is
			// hidden.
			views.setViewVisibility(R.id.dow_day0, hideDate ? View.INVISIBLE : View.VISIBLE);
			views.setViewVisibility(R.id.temp_day0, hideRange ? View.INVISIBLE : View.VISIBLE);
			if (hideIcons) {
				// Resource id 0 clears any icon the view already holds, so no stale image is left
				// behind.
				views.setImageViewResource(R.id.icon_day0, 0);
			} else {
				// The last argument is always true here, while the home widget passes its computed
				// day flag.
				cache.setWeatherIcon(views, R.id.icon_day0, null, condition, true);
			}

			// Days 1 to 3 repeat the day-0 steps with their own index and view ids, so any change
			// to how a day is shown must be made in each block.
			dow = forePrefs.getDayOfWeek(1);
			condition = forePrefs.getDayCondition(1);
			high = WeatherUtils.formatTemperature(forePrefs.getDayHigh(1), useCelsius);
			low = WeatherUtils.formatTemperature(forePrefs.getDayLow(1), useCelsius);
			views.setTextViewText(R.id.dow_day1, dow);
			views.setTextViewText(R.id.temp_day1, tempFormat == 0 ? high + "/" + low : low + "/" + high);
			views.setTextColor(R.id.dow_day1, foreground);
			views.setTextColor(R.id.temp_day1, foreground);
			views.setViewVisibility(R.id.dow_day1, hideDate ? View.INVISIBLE : View.VISIBLE);
			views.setViewVisibility(R.id.temp_day1, hideRange ? View.INVISIBLE : View.VISIBLE);
			if (hideIcons) {
				views.setImageViewResource(R.id.icon_day1, 0);
			} else {
				cache.setWeatherIcon(views, R.id.icon_day1, null, condition, true);
			}

			dow = forePrefs.getDayOfWeek(2);
			condition = forePrefs.getDayCondition(2);
			high = WeatherUtils.formatTemperature(forePrefs.getDayHigh(2), useCelsius);
			low = WeatherUtils.formatTemperature(forePrefs.getDayLow(2), useCelsius);
			views.setTextViewText(R.id.dow_day2, dow);
			views.setTextViewText(R.id.temp_day2, tempFormat == 0 ? high + "/" + low : low + "/" + high);
			views.setTextColor(R.id.dow_day2, foreground);
			views.setTextColor(R.id.temp_day2, foreground);
			views.setViewVisibility(R.id.dow_day2, hideDate ? View.INVISIBLE : View.VISIBLE);
			views.setViewVisibility(R.id.temp_day2, hideRange ? View.INVISIBLE : View.VISIBLE);
			if (hideIcons) {
				views.setImageViewResource(R.id.icon_day2, 0);
			} else {
				cache.setWeatherIcon(views, R.id.icon_day2, null, condition, true);
			}

			dow = forePrefs.getDayOfWeek(3);
			condition = forePrefs.getDayCondition(3);
			high = WeatherUtils.formatTemperature(forePrefs.getDayHigh(3), useCelsius);
			low = WeatherUtils.formatTemperature(forePrefs.getDayLow(3), useCelsius);
			views.setTextViewText(R.id.dow_day3, dow);
			views.setTextViewText(R.id.temp_day3, tempFormat == 0 ? high + "/" + low : low + "/" + high);
			views.setTextColor(R.id.dow_day3, foreground);
			views.setTextColor(R.id.temp_day3, foreground);
			views.setViewVisibility(R.id.dow_day3, hideDate ? View.INVISIBLE : View.VISIBLE);
			views.setViewVisibility(R.id.temp_day3, hideRange ? View.INVISIBLE : View.VISIBLE);
			if (hideIcons) {
				views.setImageViewResource(R.id.icon_day3, 0);
			} else {
				cache.setWeatherIcon(views, R.id.icon_day3, null, condition, true);
			}

			if (forecastDays == 1) {
				dow = forePrefs.getDayOfWeek(4);
				condition = forePrefs.getDayCondition(4);
				high = WeatherUtils.formatTemperature(forePrefs.getDayHigh(4), useCelsius);
				low = WeatherUtils.formatTemperature(forePrefs.getDayLow(4), useCelsius);
				views.setTextViewText(R.id.dow_day4, dow);
				views.setTextViewText(R.id.temp_day4, tempFormat == 0 ? high + "/" + low : low + "/" + high);
				views.setTextColor(R.id.dow_day4, foreground);
				views.setTextColor(R.id.temp_day4, foreground);
				views.setViewVisibility(R.id.dow_day4, hideDate ? View.INVISIBLE : View.VISIBLE);
				views.setViewVisibility(R.id.temp_day4, hideRange ? View.INVISIBLE : View.VISIBLE);
				if (hideIcons) {
					views.setImageViewResource(R.id.icon_day4, 0);
				} else {
					cache.setWeatherIcon(views, R.id.icon_day4, null, condition, true);
				}
				// The fifth column is shown only when it has been filled; otherwise GONE means it
				// takes no space.
				views.setViewVisibility(R.id.fc_day4, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.fc_day4, View.GONE);
			}

			Intent weatherTapIntent = WeatherUtils.createComponentIntent(context, // context
					"prefs_weather_tap", "weather_pkg", // pkg key
					"weather_act", ".ForecastActivity"); // act key
			try {
				// One PendingIntent is shared by all day icons, so tapping any of them opens the
				// same target. If building or attaching it throws, the icons not yet reached get
				// no click handler, but the views are still returned.
				PendingIntent weatherTapPending = PendingIntent.getActivity(context, 0, weatherTapIntent, 0);
				views.setOnClickPendingIntent(R.id.icon_day0, weatherTapPending);
				views.setOnClickPendingIntent(R.id.icon_day1, weatherTapPending);
				views.setOnClickPendingIntent(R.id.icon_day2, weatherTapPending);
				views.setOnClickPendingIntent(R.id.icon_day3, weatherTapPending);
				if (forecastDays == 1) {
					// The fifth icon gets the handler only when that column is shown.
					views.setOnClickPendingIntent(R.id.icon_day4, weatherTapPending);
				}
			} catch (Exception ex) {
				// ignore
			}
		}
		return views;
	}
}
