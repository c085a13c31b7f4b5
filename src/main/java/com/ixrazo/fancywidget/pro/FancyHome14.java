/*
 * Builds the RemoteViews for a clock-and-weather home widget and sends the widget's system
 * broadcasts on to an update service. buildHomeViews reads display options from WeatherSettings
 * and stored weather values from WeatherPreferences. It draws the clock digits and skinned images
 * through WidgetImageCache, fills in the date and weather text, then attaches tap intents for the
 * clock, date and icon. onReceive handles an update broadcast by queueing widget ids on
 * UpdateService and starting that service with a location update action. A delete broadcast goes
 * to onDeleted, which asks the service to stop if no widgets remain.
 */
package com.ixrazo.fancywidget.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

public class FancyHome14 extends AppWidgetProvider {
    /**
     * Returns a fully configured RemoteViews but does not apply it to any widget, so the caller
     * must push it through AppWidgetManager.
     */
    public static RemoteViews buildHomeViews(Context context) {
        WeatherSettings settings = new WeatherSettings(context);
        WeatherPreferences prefs = new WeatherPreferences(context);
        WidgetImageCache imageCache = new WidgetImageCache(context);
        Resources res = context.getResources();
        // The white color resource is only the fallback given to getTextColor, and the resulting
        // color is used for every text view set below.
        int textColor = settings.getTextColor(res.getColor(R.color.white));
        // styles 0 and 1 use the digital layout, style 2 the flip layout with hour and minute tabs
        int widgetStyle = settings.getWidgetStyle();
        RemoteViews views;
        if (widgetStyle == 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.digital_home14_widget);
        }
        else if (widgetStyle == 1) {
            views = new RemoteViews(context.getPackageName(), R.layout.digital_home14_widget);
        }
        else {
            views = new RemoteViews(context.getPackageName(), R.layout.flip_home14_widget);
        }
        // The time is read once into now so the hour and minute digits, the am/pm marker and the
        // date string all describe the same instant.
        Date now = new Date();
        int hour = now.getHours();
        int minute = now.getMinutes();
        // am is taken from the 24-hour value before the 12-hour conversion below changes hour; for
        // example 15:05 gives am false and then hour 3.
        boolean am = hour < 12;

        // A zero background alpha counts the same as hiding the background, yet setBackground is
        // still called afterwards in both cases.
        if (settings.isHideBackground() || settings.getBackgroundAlpha() == 0) {
            views.setViewVisibility(R.id.base, View.INVISIBLE);
        }
        else {
            views.setViewVisibility(R.id.base, View.VISIBLE);
        }
        imageCache.setBackground(views, true);

        // Only the flip layout has tab images, and resource id 0 clears an image instead of
        // loading one.
        if (widgetStyle == 2) {
            if (settings.isHideTabs()) {
                views.setImageViewResource(R.id.hour_tab, 0);
                views.setImageViewResource(R.id.minute_tab, 0);
            }
            else {
                imageCache.setSkinnedImage(views, R.id.hour_tab, R.drawable.tab, "tab");
                imageCache.setSkinnedImage(views, R.id.minute_tab, R.drawable.tab, "tab_alt");
            }
        }

        // 12-hour conversion maps 0 and 12 to 12, subtracts 12 from 13 to 23, and leaves 1 to 11
        // as they are; for example 0:30 shows as 12:30 and 18:45 as 6:45.
        if (!settings.isUse24Hour()) {
            if (hour == 0 || hour == 12) {
                hour = 12;
            }
            else if (hour > 12) {
                hour = hour - 12;
            }
        }

        // isUse24HourDisplay is a separate setting from isUse24Hour and only controls the am/pm
        // marker. The flip layout keeps the empty am_pm view in place, while the digital layout
        // removes it with GONE.
        if (settings.isUse24HourDisplay()) {
            views.setImageViewResource(R.id.am_pm, 0);
            if (widgetStyle != 2) {
                views.setViewVisibility(R.id.am_pm, View.GONE);
            }
        }
        else {
            imageCache.setSkinnedImage(views, R.id.am_pm, am ? R.drawable.am : R.drawable.pm, am ? "am" : "pm");
            views.setViewVisibility(R.id.am_pm, View.VISIBLE);
        }

        // Shows a single digit for hours below 10 unless zero padding is on. For example, hour 7
        // puts one 7 in hour_center on the flip layout, or in hour_units on the digital layout
        // with the tens view gone. With padding on, it becomes tens 0 and units 7.
        if (hour < 10 && !settings.isZeroPaddedHour()) {
            views.setImageViewResource(R.id.hour_tens, 0);
            if (widgetStyle == 2) {
                views.setImageViewResource(R.id.hour_units, 0);
                imageCache.setDigitImage(views, R.id.hour_center, hour);
            }
            else {
                views.setViewVisibility(R.id.hour_tens, View.GONE);
                imageCache.setDigitImage(views, R.id.hour_units, hour);
            }
        }
        else {
            // Splits the hour into two digit images, for example 11 into 1 and 1. The explicit
            // VISIBLE below is the counterpart of the GONE set in the single-digit branch.
            imageCache.setDigitImage(views, R.id.hour_tens, hour / 10);
            imageCache.setDigitImage(views, R.id.hour_units, hour % 10);
            if (widgetStyle == 2) {
                views.setImageViewResource(R.id.hour_center, 0);
            }
 			views.setViewVisibility(R.id.hour_tens, View.VISIBLE);
        }

        // Minutes always take two digits, so 5 becomes tens 0 and units 5. The dots separator
        // exists only in the digital layout.
        imageCache.setDigitImage(views, R.id.minute_tens, minute / 10);
        imageCache.setDigitImage(views, R.id.minute_units, minute % 10);
        if (widgetStyle != 2) {
            imageCache.setSkinnedImage(views, R.id.dots, R.drawable.dots, "dots");
        }

        String dateString = WeatherUtils.formatDate(context, now);
        views.setTextViewText(R.id.date, dateString);
        views.setTextColor(R.id.date, textColor);
        // INVISIBLE rather than GONE keeps the hidden text's space in the layout, and the same
        // rule is used for the other hidden text views below.
        views.setViewVisibility(R.id.date, settings.isHideDate() ? View.INVISIBLE : View.VISIBLE);

        String location = settings.getWeatherLocation();
        // Null or empty locations clear the text; otherwise only the part stripAfterComma keeps is
        // shown.
        if (location != null && location.length() > 0) {
	        location = WeatherUtils.stripAfterComma(location);
	        views.setTextViewText(R.id.location, location);
        }
        else {
            views.setTextViewText(R.id.location, "");
        }
        views.setTextColor(R.id.location, textColor);
        views.setViewVisibility(R.id.location, settings.isHideLocation() ? View.INVISIBLE : View.VISIBLE);

        boolean isDay = WeatherUtils.isDaytime(context);
        boolean englishWeather = settings.isEnglishWeather();
        // The stored condition string drives three things: the localized condition text, the icon,
        // and whether temperatures are shown below.
        String condition = prefs.getString("current_condition");
        views.setTextViewText(R.id.condition, WeatherUtils.getLocalizedCondition(res, condition, isDay, englishWeather));
        views.setTextColor(R.id.condition, textColor);
        views.setViewVisibility(R.id.condition, settings.isHideCondition() ? View.INVISIBLE : View.VISIBLE);

        if (settings.isHideIcon()) {
            views.setImageViewResource(R.id.icon, 0);
        }
        else {
            imageCache.setWeatherIcon(views, R.id.icon, null, condition, isDay);
        }

        // A blank or missing condition is taken as no weather data, so the temperature and both
        // range labels are cleared. Their color and visibility are still applied below in either
        // case.
        if (condition != null && condition.trim().length() > 0) {
            boolean useCelsius = settings.isUseCelsius();
            views.setTextViewText(R.id.temp, WeatherUtils.formatTemperature(prefs.getCurrentTemp(), useCelsius));
            views.setTextViewText(R.id.high_indicator, res.getString(R.string.high_indicator));
            views.setTextViewText(R.id.high, WeatherUtils.formatTemperature(prefs.getCurrentHigh(), useCelsius));
            views.setTextViewText(R.id.low_indicator, res.getString(R.string.low_indicator));
            views.setTextViewText(R.id.low, WeatherUtils.formatTemperature(prefs.getCurrentLow(), useCelsius));
        }
        else {
            views.setTextViewText(R.id.temp, "");
            views.setTextViewText(R.id.high_indicator, "");
            views.setTextViewText(R.id.high, "");
            views.setTextViewText(R.id.low_indicator, "");
            views.setTextViewText(R.id.low, "");
        }
        views.setTextColor(R.id.temp, textColor);
        views.setTextColor(R.id.high_indicator, textColor);
        views.setTextColor(R.id.high, textColor);
        views.setTextColor(R.id.low_indicator, textColor);
        views.setTextColor(R.id.low, textColor);
        views.setViewVisibility(R.id.temp, settings.isHideTemperature() ? View.INVISIBLE : View.VISIBLE);
        // The high and low labels and values are hidden or shown together as one group of four.
        if (settings.isHideRange()) {
            views.setViewVisibility(R.id.high_indicator, View.INVISIBLE);
            views.setViewVisibility(R.id.high, View.INVISIBLE);
            views.setViewVisibility(R.id.low_indicator, View.INVISIBLE);
            views.setViewVisibility(R.id.low, View.INVISIBLE);
        }
        else {
            views.setViewVisibility(R.id.high_indicator, View.VISIBLE);
            views.setViewVisibility(R.id.high, View.VISIBLE);
            views.setViewVisibility(R.id.low_indicator, View.VISIBLE);
            views.setViewVisibility(R.id.low, View.VISIBLE);
        }

        // Each tap intent comes from createComponentIntent, given a preference key, two further
        // keys and a default activity name. An exception while creating or attaching the pending
        // intent is caught, so the views are still returned, just without that tap action.
        Intent intentClock = WeatherUtils.createComponentIntent(context,
            "prefs_clock_tap", "clock_pkg", 
            "clock_act", ".PreferencesActivity");
        try {
            PendingIntent pending = PendingIntent.getActivity(context, 0, intentClock, 0);
	        // The flip layout makes both tabs open the clock target, while the digital layout uses
	        // the single clock container.
	        if (widgetStyle == 2) {
	            views.setOnClickPendingIntent(R.id.hour_tab, pending);
	            views.setOnClickPendingIntent(R.id.minute_tab, pending);
	        }
	        else {
	            views.setOnClickPendingIntent(R.id.clock, pending);
	        }
        }
        catch (Exception ex) {
        }

        Intent intentDate = WeatherUtils.createComponentIntent(context,
            "prefs_date_tap", "date_pkg", 
            "date_act", ".PreferencesActivity");
        try {
            PendingIntent pending = PendingIntent.getActivity(context, 0, intentDate, 0);
	        if (widgetStyle == 2) {
	            // Like the clock, the date tap target depends on the layout: the flip layout has a
	            // larger date_area, while the digital layout uses the date text itself.
	            views.setOnClickPendingIntent(R.id.date_area, pending);
	        }
	        else {
	            views.setOnClickPendingIntent(R.id.date, pending);
	        }
        }
        catch (Exception ex) {
        }

        Intent intentWeather = WeatherUtils.createComponentIntent(context,
            "prefs_weather_tap", "weather_pkg",  
            "weather_act", ".ForecastActivity");
        try {
	        PendingIntent pending = PendingIntent.getActivity(context, 0, intentWeather, 0);
	        // Only the weather icon opens the forecast target; the condition and temperature texts
	        // get no click intent here.
	        views.setOnClickPendingIntent(R.id.icon, pending);
		}
		catch (Exception ex) {
        }

        return views;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The given ids are ignored; the decision rests entirely on stopIfNoWidgets.
        UpdateService.stopIfNoWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent == null) return;
    	String action = intent.getAction();
    	// Update and delete actions are handled here directly instead of through the base class
    	// dispatch, and every other action goes to super.
    	if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // If the broadcast carries no id list, all ids for this provider are asked for. If
            // that lookup throws, widgetIds stays null and null is what gets queued.
            if (widgetIds == null) {
	            try {
	                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FancyHome14.class));
	            }
	            catch (Exception ex) {  }
            }
            UpdateService.enqueueWidgetIds(widgetIds);
            // The provider builds no views itself; it only starts UpdateService with the
            // UPDATE_LOCATION action and update_type 1.
            Intent updateIntent = new Intent(context, UpdateService.class);
            updateIntent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
            updateIntent.putExtra("update_type", 1);
            context.startService(updateIntent);
    	}
    	else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Reads a single id with INVALID_APPWIDGET_ID as the default, so a broadcast without
            // that extra calls nothing.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onDeleted(context, new int[]{appWidgetId});
            }
        }
        else {
	        super.onReceive(context, intent);
        }
    }
}
