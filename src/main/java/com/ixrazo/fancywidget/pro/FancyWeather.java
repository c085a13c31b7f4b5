/*
 * Builds the RemoteViews for a weather-only widget showing location, condition, icon, humidity,
 * wind, and the current temperature with its high and low. The values come from WeatherSettings
 * and WeatherPreferences, and WidgetImageCache supplies the background and icon. The broadcast
 * handling matches FancyHome14's, except that ids are looked up for this provider class.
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

public class FancyWeather extends AppWidgetProvider {
    /**
     * Returns configured views without applying them, so the caller must hand them to
     * AppWidgetManager.
     */
    public static RemoteViews buildWeatherViews(Context context) {
        WeatherSettings settings = new WeatherSettings(context);
        WeatherPreferences prefs = new WeatherPreferences(context);
        WidgetImageCache imageCache = new WidgetImageCache(context);
        Resources res = context.getResources();
        int textColor = settings.getTextColor(res.getColor(R.color.white));
        // There is one layout for this widget, so unlike the home widget nothing depends on a
        // style setting.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        // The background counts as hidden when it is switched off or its alpha is zero;
        // setBackground is still called afterwards.
        if (settings.isHideBackground() || settings.getBackgroundAlpha() == 0) {
            views.setViewVisibility(R.id.base, View.INVISIBLE);
        }
        else {
            views.setViewVisibility(R.id.base, View.VISIBLE);
        }
        imageCache.setBackground(views, true);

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
        // The same condition string feeds the localized text, the icon and the temperature check
        // further down.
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

        String humidity = prefs.getString("current_humidity");
        // Blank humidity clears the text. Otherwise the text is the humidity string resource, then
        // ": ", then the stored value, so a stored "65%" becomes that label followed by ": 65%".
        if (humidity != null && humidity.trim().length() > 0) {
	        humidity = res.getString(R.string.humidity) + ": " + humidity;
	        views.setTextViewText(R.id.humidity, humidity);        	
        }
        else {
            views.setTextViewText(R.id.humidity, "");
        }
        views.setTextColor(R.id.humidity, textColor);
        views.setViewVisibility(R.id.humidity, settings.isHideHumidity() ? View.INVISIBLE : View.VISIBLE);

        // Integer.MIN_VALUE marks a missing wind speed
        int windSpeed = prefs.getCurrentWindSpeed();      
        if (windSpeed != Integer.MIN_VALUE) {
	        // The speed, the wind unit setting and the stored direction string are combined by
	        // formatWind, and the result follows the localized wind label.
	        String windResult = res.getString(R.string.wind) + ": " + WeatherUtils.formatWind(res, windSpeed, settings.getWindUnit(),
	            prefs.getString("current_wind_direction"));
	        views.setTextViewText(R.id.wind, windResult);        	
        }
        else {
        	views.setTextViewText(R.id.wind, "");
        }
        views.setTextColor(R.id.wind, textColor);
        views.setViewVisibility(R.id.wind, settings.isHideWind() ? View.INVISIBLE : View.VISIBLE);

        // Temperatures depend on the condition being non-blank, not on humidity or wind; with no
        // condition, the temperature and both range labels are cleared.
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
        // The high and low labels and values are hidden or shown together, and hidden ones keep
        // their space because INVISIBLE is used.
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
        
        Intent intentWeather = WeatherUtils
            .createComponentIntent(context, "prefs_weather_tap", "weather_pkg", "weather_act", ".ForecastActivity");
        // An exception while creating or attaching the pending intent is caught, so the views are
        // still returned, only without a tap action on the icon.
        try {
	        PendingIntent pending = PendingIntent.getActivity(context, 0, intentWeather, 0);
			views.setOnClickPendingIntent(R.id.icon, pending);
        }
        catch (Exception ex) {
        }
	    
        return views;
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The given ids are ignored; stopIfNoWidgets alone decides whether the service keeps
        // running.
        UpdateService.stopIfNoWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent == null) return;
    	String action = intent.getAction();
    	if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // With no id list in the broadcast, all ids for FancyWeather are asked for, and a
            // failed lookup leaves null to be queued.
            if (widgetIds == null) {
	            try {
	                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	                widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FancyWeather.class));
	            }
	            catch (Exception ex) {  }
            }
            UpdateService.enqueueWidgetIds(widgetIds);
            // Starts UpdateService with the UPDATE_LOCATION action and update_type 1, the same
            // request the home widget sends.
            Intent updateIntent = new Intent(context, UpdateService.class);
            updateIntent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
            updateIntent.putExtra("update_type", 1);
            context.startService(updateIntent);
    	}
    	else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // A missing id extra falls back to INVALID_APPWIDGET_ID, and only a real id reaches
            // onDeleted.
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
