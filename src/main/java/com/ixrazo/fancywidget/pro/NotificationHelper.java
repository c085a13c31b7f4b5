/*
 * Builds one status-bar weather notification at a time and posts or cancels notifications through
 * the system notification manager. A show method fills the shared notification field, and
 * postNotification must then be called with an id to display it; the show methods alone display
 * nothing. Each build replaces the previous notification object. The sound, vibration and LED
 * options come from the weather settings, read fresh on each build.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

public final class NotificationHelper {
	private Context context = null;
	private Notification notification = null;
	private NotificationManager notificationManager = null;

    // LED colours, indexed by the LED colour setting
    private static int[] ledColors = {
    	0,			  		// No Color
    	Color.RED,    		// red
    	Color.BLUE,    		// blue
    	Color.GREEN,   		// green
    	Color.CYAN,    		// turquoise
    	Color.MAGENTA, 		// purple
    	Color.YELLOW  		// yellow
    };
    
	public NotificationHelper(Context context) {
		this.context = context;
    	notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Starts a fresh notification that clears itself when tapped and alerts only once per post.
     * The content intent is set only when the intent is non-null.
     */
    private void initNotification(PendingIntent intent) {
        notification = new Notification();
    	notification.icon = android.R.drawable.stat_sys_warning;
    	notification.tickerText = context.getString(R.string.weather_alert);
		notification.when = System.currentTimeMillis();    	
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		
		if (intent != null) {
			notification.contentIntent = intent;
		}
		
		WeatherSettings settings = new WeatherSettings(context);
		if (settings.isAlertSound()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		if (settings.isAlertVibrate()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		if (settings.isAlertLed()) {
			int selection = settings.getLedColor();
			
			// For example, selection 2 gives Color.BLUE blinking 200 ms on and 2000 ms off; 0,
			// negative values or 7 and above fall back to DEFAULT_LIGHTS.
			if (selection > 0 && selection < ledColors.length) {
				notification.ledARGB = ledColors[ selection ];
				notification.ledOnMS = 200;
				notification.ledOffMS = 2000;
			} else {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			}
			
			// Lights are only requested when the LED setting is on, whichever colour branch ran.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}		
    }
    
	public final void showTestNotification() {
		Intent intent = new Intent(context, ForecastActivity.class);
    	PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		String title = context.getString(R.string.weather_alert);
		String text = context.getString(R.string.notify_test_title);

		// A null intent is passed here because setLatestEventInfo sets the tap target on the next
		// line.
		initNotification(null);
		notification.setLatestEventInfo(context, title, text, pending);
	}
	
	public final void showActiveAlerts(int count) {
		Intent intent = new Intent(context, ForecastActivity.class);
    	PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		String title = context.getString(R.string.weather_alert);
		// For a count of 3 the text reads the active-alerts string, then ": 3".
		String text = context.getString(R.string.active_alerts) + ": " + String.valueOf(count);

		initNotification(null);
		notification.setLatestEventInfo(context, title, text, pending);
	}
	
	public final void showCustomNotification(String title, String text) {
		Intent intent = new Intent(context, ForecastActivity.class);
    	PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);

		// This variant uses a custom layout instead of setLatestEventInfo, so the tap target must
		// be set through initNotification.
		initNotification(pending);
	    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.statusbar);

	    contentView.setImageViewResource(R.id.icon, android.R.drawable.stat_sys_warning );
	    contentView.setTextViewText(R.id.title, title);
	    contentView.setTextViewText(R.id.text, text);
	    notification.contentView = contentView;
	}
	
	public final void cancelNotification() {
		// Cancels only id 666; notifications posted under other ids stay up.
		notificationManager.cancel(666);
	}

	public final void postNotification(int id) {
		// Does nothing if no show method has run yet; any exception from notify is dropped and the
		// caller is not told.
		if (notification != null) {
			try {
				notificationManager.notify(id, notification);
			} catch (Exception e) {
				// DO Nothing
			}
		}
	}
	
	public final void cancelAlertNotifications() {
		// Cancels ids 530 through 534, five in all.
		for (int i = 530; i < 535; i++) {
			notificationManager.cancel(i);
		}
	}
}
