/*
 * Drives a home-screen clock widget. buildViews assembles one RemoteViews for the current time
 * from the stored settings: it picks a digital or flip layout by style, sets the background, tabs,
 * hour, AM/PM mark, minutes, dots and date, and attaches tap intents. WidgetImageCache supplies
 * the skinned images. onReceive turns update broadcasts into widget IDs queued on UpdateService
 * and then starts that service. It turns deletion broadcasts into onDeleted, which calls
 * UpdateService.stopIfNoWidgets.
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

import java.util.Date;

public class FancyClock extends AppWidgetProvider {

	public static RemoteViews buildViews(Context context) {
		WeatherSettings settings = new WeatherSettings(context);
		WidgetImageCache imageCache = new WidgetImageCache(context);
		
        int textColor = settings.getTextColor(context.getResources().getColor(R.color.white)); // White
        int style = settings.getWidgetStyle();
        RemoteViews updateViews;

        // Styles 0 and 1 share the digital layout and every other value gets the flip layout. The
        // later branches treat only style 2 as flip.
        if (style == 0) {
            updateViews = new RemoteViews(context.getPackageName(), R.layout.digital_clock_widget);
        } else if (style == 1) {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.digital_clock_widget);
        } else {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.flip_clock_widget);
	    }

        Date now = new Date();
        // Hours come as 0..23 in the device's local time zone.
        int theHour = now.getHours();
        int theMinute = now.getMinutes();
        final boolean isAm = theHour < 12;

        // Background
        if (settings.isHideBackground() || settings.getBackgroundAlpha() == 0) {
        	updateViews.setViewVisibility(R.id.base, View.INVISIBLE);
        } else {
        	updateViews.setViewVisibility(R.id.base, View.VISIBLE);
        }
        // The background image is set even when the base view is hidden.
        imageCache.setBackground(updateViews, true);
        
        // Flip clock tabs
        if (style == 2) {
            if (settings.isHideTabs()) {
            	// Resource 0 clears the tab images.
            	updateViews.setImageViewResource(R.id.hour_tab, 0);
            	updateViews.setImageViewResource(R.id.minute_tab, 0);
            } else {
	            imageCache.setSkinnedImage(updateViews, R.id.hour_tab, R.drawable.tab, "tab");
	            imageCache.setSkinnedImage(updateViews, R.id.minute_tab, R.drawable.tab, "tab_alt");
            }
        }
	            
        if (!settings.isUse24Hour()) {
            // Converts to 12-hour numbers: 0 and 12 both show 12, and 13..23 lose 12, so 15 shows
            // 3.
            if (theHour == 0 || theHour == 12) {
                theHour = 12;
            } else if (theHour > 12) {
                theHour -= 12;
            }
        }

        // This setting governs only the AM/PM mark, apart from isUse24Hour above, which governs
        // the hour number. In the flip layout the mark is only cleared and keeps its space, while
        // the digital layout removes it with GONE.
        if (settings.isUse24HourDisplay()) {
        	updateViews.setImageViewResource(R.id.am_pm, 0);
        	if (style != 2) {
        		updateViews.setViewVisibility(R.id.am_pm, View.GONE);
        	}
        } else {
	        imageCache.setSkinnedImage(updateViews, R.id.am_pm,
	                isAm ? R.drawable.am : R.drawable.pm,
	                isAm ? "am" : "pm");

	        updateViews.setViewVisibility(R.id.am_pm, View.VISIBLE);
        }

        // Single-digit hours without padding go to hour_center in the flip layout, with both side
        // slots cleared. The digital layout drops the tens slot and uses the units slot instead.
        // Otherwise the hour is split, so 9 with padding gives 0 and 9, and 15 gives 1 and 5.
        if (theHour < 10 && !settings.isZeroPaddedHour()) {
	        updateViews.setImageViewResource(R.id.hour_tens, 0);
	        if (style == 2) {
		        updateViews.setImageViewResource(R.id.hour_units, 0);
		        imageCache.setDigitImage(updateViews, R.id.hour_center, theHour);
	        } else {
	    		updateViews.setViewVisibility(R.id.hour_tens, View.GONE);
		        imageCache.setDigitImage(updateViews, R.id.hour_units, theHour);
	        }
        } else {
	        imageCache.setDigitImage(updateViews, R.id.hour_tens, theHour / 10);
	        imageCache.setDigitImage(updateViews, R.id.hour_units, theHour % 10);
	        if (style == 2) {
		        updateViews.setImageViewResource(R.id.hour_center, 0);
	        }
	        // The tens slot is made visible again in case an earlier one-digit hour set it to
	        // GONE.
	        updateViews.setViewVisibility(R.id.hour_tens, View.VISIBLE);
        }

        // Minutes
        imageCache.setDigitImage(updateViews, R.id.minute_tens, theMinute / 10);
        // Minutes are always two digits: 7 gives 0 and 7.
        imageCache.setDigitImage(updateViews, R.id.minute_units, theMinute % 10);
	    
	    // Update the dots
        if (style != 2) {
	        imageCache.setSkinnedImage(updateViews, R.id.dots, R.drawable.dots, "dots");
        }
	    
		// Update the date
	    updateViews.setTextViewText(R.id.date, WeatherUtils.formatDate(context, now));
        // Hiding the date uses INVISIBLE, so the layout keeps its space.
        updateViews.setTextColor(R.id.date, textColor);
	    updateViews.setViewVisibility(R.id.date, settings.isHideDate() ? View.INVISIBLE : View.VISIBLE);

	    // Clock click handler
        Intent intent = WeatherUtils.createComponentIntent(context,
        							"prefs_clock_tap", "clock_pkg", "clock_act", ".PreferencesActivity");
        // The clock tap opens the activity intent built from the tap preferences. In the flip
        // layout both tabs take it, otherwise the whole clock view. A failure only leaves the
        // widget without a tap action.
        try {
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
	        if (style == 2) {
		        updateViews.setOnClickPendingIntent(R.id.hour_tab, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.minute_tab, pendingIntent);
	        } else {
		        updateViews.setOnClickPendingIntent(R.id.clock, pendingIntent);
	        }
        } catch (Exception e) {
        	// Hmmm, not much we can do
        }

        // Date click handler
        intent = WeatherUtils.createComponentIntent(context, "prefs_date_tap", "date_pkg", "date_act", ".PreferencesActivity");
        try {
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
	        updateViews.setOnClickPendingIntent(R.id.date, pendingIntent);
        } catch (Exception e) {
        	// Hmmm, not much we can do
        }
        
        return updateViews;
	}
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deletion lets the update service decide whether it should stop.
        UpdateService.stopIfNoWidgets(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }       
        
        String action = intent.getAction();
        
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Without an ID list in the broadcast, every instance of this provider is looked up.
            // If that lookup throws, the null list is passed on as it is.
            if (appWidgetIds == null) {
                try {
                    appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    		new ComponentName(context, FancyClock.class));
                } catch (Exception ex) {
                	// not much we can do
                }
            }
            // The IDs are queued first and the service is started afterward.
            UpdateService.enqueueWidgetIds(appWidgetIds);

            context.startService(new Intent(context, UpdateService.class));            
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Deletion is handled here for a single ID and passed to onDeleted. A broadcast
            // without a valid ID is ignored.
            Bundle extras = intent.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            // Other actions go to AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);
        }
    }
}
