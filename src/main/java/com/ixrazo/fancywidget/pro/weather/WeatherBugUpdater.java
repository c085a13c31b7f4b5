/*
 * Updates stored weather for one location from three XML feeds: live conditions, a multi-day
 * forecast and active alerts. updateWeather turns either the coordinates from setCoordinates or a
 * prefixed location code into the query suffix kept in locationQuery. It then clears the stored
 * alert and runs the three fetches in a fixed order. Each fetch downloads its feed, parses it with
 * its own handler and writes into WeatherPreferences. The forecast only fills today's condition,
 * high and low where the stored values are still unset, so reordering the fetches changes what is
 * stored.
 */
package com.ixrazo.fancywidget.pro.weather;

import android.content.Context;
import android.util.Log;

import com.ixrazo.fancywidget.pro.NotificationHelper;
import com.ixrazo.fancywidget.pro.WeatherPreferences;
import com.ixrazo.fancywidget.pro.WeatherSettings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeatherBugUpdater {
	@SuppressWarnings("unused")
	private static final String TAG = WeatherBugUpdater.class.getSimpleName();

	private final Context context;
	private WeatherSettings settings = null;
	private WeatherPreferences store = null;
	private String locationQuery = null;
	private String location = null;
	private float latitude = Float.NaN;
	private float longitude = Float.NaN;
	/**
	 * Both alert flags are read from settings once, in the constructor, so later settings changes
	 * need a new instance.
	 */
	private boolean notifyAlerts = true;
	private boolean groupAlerts = false;

	private CurrentConditions currentConditions = null;
	private ForecastList forecast = null;

	public WeatherBugUpdater(Context context, String location) {
		this.settings = new WeatherSettings(context);
		this.store = new WeatherPreferences(context);
		this.notifyAlerts = this.settings.isWeatherAlerts();
		this.groupAlerts = this.settings.isAggregateAlerts();
		this.context = context;
		this.location = location;
	}

	/**
	 * Returns false on any download or parse error without touching the store. On success it
	 * overwrites the current-condition keys with whatever the handler produced, Integer.MIN_VALUE
	 * markers included.
	 */
	private boolean fetchCurrentConditions() {
		currentConditions = null;

		InputStream inputStream = null;
		try {
			// locationQuery must already be set by updateWeather, since it supplies the coordinate
			// or code parameters. The connection and read timeouts are 10 and 20 seconds.
			URL url = new URL("http://api.wxbug.net/getLiveWeatherRSS.aspx?ACode=YOUR_WEATHERBUG_ACODE&unittype=0&OutputType=1" + locationQuery);
			Log.d(TAG, "http://api.wxbug.net/getLiveWeatherRSS.aspx?OutputType=1" + locationQuery);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			inputStream = urlConnection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			CurrentConditionsHandler handler = new CurrentConditionsHandler();
			xmlReader.setContentHandler(handler);

			// Decoded as ISO-8859-1 rather than by the encoding in the XML declaration, as in the
			// other two fetches.
			Reader reader = new InputStreamReader(inputStream, "ISO-8859-1");
			InputSource inputSource = new InputSource(reader);
			xmlReader.parse(inputSource);

			currentConditions = handler.getConditions();
			urlConnection.disconnect();
		} catch (Exception ex) {
			currentConditions = null;
		} finally {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}

		if (currentConditions == null) {
			return false;
		}

		if (currentConditions != null) {
			store.putString("current_condition", currentConditions.getCondition());
			store.putString("current_url", currentConditions.getUrl());
			store.putInt("current_temp", currentConditions.getTemperature().intValue());
			store.putInt("current_feel", currentConditions.getFeelsLike().intValue());
			store.putInt("current_high", currentConditions.getHigh().intValue());
			store.putInt("current_low", currentConditions.getLow().intValue());
			store.putString("current_humidity", currentConditions.getHumidity());
			store.putInt("current_wind_speed", currentConditions.getWindSpeed().intValue());
			store.putString("current_wind_direction", currentConditions.getWindDirection());

			// Store the reported coordinates when none were given
			if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
				float lt = currentConditions.getLatitude();
				float lg = currentConditions.getLongitude();
				if (!Float.isNaN(lt) && !Float.isNaN(lg)) {
					settings.setLocation(lt, lg);
				}
			}

			long now = System.currentTimeMillis();
			long sr = currentConditions.getSunriseTime();
			long ss = currentConditions.getSunsetTime();

			// Both times must lie within one day (86,400,000 ms) of now. A sunrise 6 hours ago
			// passes, while an unreported time of 0 fails and leaves the stored keys untouched.
			if (Math.abs(sr - now) < 86400000L && Math.abs(ss - now) < 86400000L) {
				Log.d(TAG, "Sunrise: " + new Date(sr).toString());
				Log.d(TAG, "Sunset: " + new Date(ss).toString());
				store.putLong("sunrise_time", sr);
				store.putLong("sunset_time", ss);
			}

			// Stored as is, which is Integer.MIN_VALUE when the handler never set a phase.
			store.putInt("moon_phase", currentConditions.getMoonPhase());
			store.putLong("forecast_time", System.currentTimeMillis());
		}

		return true;
	}

	/**
	 * Like fetchCurrentConditions, returns false with the store untouched on failure. Up to five
	 * days are stored, or fewer if the handler produced fewer.
	 */
	private boolean fetchForecast() {
		forecast = null;

		String city = null;
		String zipCode = null;
		InputStream inputStream = null;
		try {
			URL url = new URL("http://api.wxbug.net/getForecastRSS.aspx?ACode=YOUR_WEATHERBUG_ACODE&unittype=0&OutputType=1" + locationQuery);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			inputStream = urlConnection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			ForecastHandler handler = new ForecastHandler();
			xmlReader.setContentHandler(handler);

			Reader reader = new InputStreamReader(inputStream, "ISO-8859-1");
			InputSource inputSource = new InputSource(reader);
			xmlReader.parse(inputSource);

			forecast = handler.getForecast();
			city = handler.getCityName();
			zipCode = handler.getZipCode();
			urlConnection.disconnect();
		} catch (Exception ex) {
			forecast = null;
		} finally {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}

		if (forecast == null) {
			return false;
		}

		if (forecast != null) {
			for (int day = 0; day < 5 && day < forecast.getDayCount(); day++) {
				WeatherResult weatherResults = forecast.getDay(day);
				if (weatherResults != null) {
					store.setDayOfWeek(day, weatherResults.getDayOfWeek());
					store.setDayCondition(day, weatherResults.getCondition());
					store.setDayUrl(day, weatherResults.getUrl());
					store.setDayHigh(day, weatherResults.getHigh().intValue());
					store.setDayLow(day, weatherResults.getLow().intValue());

					// Day 0 fills today's condition, high and low only where the stored values are
					// empty or Integer.MIN_VALUE, so values from the current-conditions fetch win.
					if (day == 0) {
						String currentCondition = store.getString("current_condition");
						if (currentCondition == null || currentCondition.length() == 0)
							store.putString("current_condition", weatherResults.getCondition());

						if (store.getCurrentHigh() == Integer.MIN_VALUE)
							store.putInt("current_high", weatherResults.getHigh().intValue());

						if (store.getCurrentLow() == Integer.MIN_VALUE)
							store.putInt("current_low", weatherResults.getLow().intValue());
					}
				}
			}
		}

		// The feed's city becomes the saved location when none is saved or no location update is
		// pending. The returned zip code is saved as the query only when no query exists yet.
		String currentWeatherLocation = settings.getWeatherLocation();
		if (currentWeatherLocation == null || currentWeatherLocation.trim().length() == 0 || !settings.needsLocationUpdate()) {
			settings.setWeatherLocation(city);
			settings.setLocationUpdated(true);
			Log.d(TAG, "Use WeatherBug location: " + city);
		}

		String currentWeatherQuery = settings.getWeatherQuery();
		if (currentWeatherQuery == null || currentWeatherQuery.trim().length() == 0)
			settings.setWeatherQuery(zipCode);

		return true;
	}

	/**
	 * Returns false only when the download or parse fails. An empty alert list counts as success
	 * and leaves existing notifications in place.
	 */
	private boolean fetchAlerts() {
		AlertList alerts = null;
		InputStream inputStream = null;
		try {
			URL url = new URL("http://api.wxbug.net/getAlertsRSS.aspx?ACode=YOUR_WEATHERBUG_ACODE&OutputType=1" + locationQuery);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			inputStream = urlConnection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			AlertHandler handler = new AlertHandler();
			xmlReader.setContentHandler(handler);

			Reader reader = new InputStreamReader(inputStream, "ISO-8859-1");
			InputSource inputSource = new InputSource(reader);
			xmlReader.parse(inputSource);

			alerts = handler.getAlerts();
			urlConnection.disconnect();
		} catch (Exception ex) {
			alerts = null;
		} finally {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}

		if (alerts == null) {
			return false;
		}

		if (alerts != null && alerts.getCount() > 0) {
			NotificationHelper nh = new NotificationHelper(context);
			// Earlier alert notifications are cancelled before at most five current alerts are
			// processed.
			nh.cancelAlertNotifications();
			for (int alert = 0; alert < 5 && alert < alerts.getCount(); alert++) {
				WeatherAlert weatherAlert = alerts.getAlert(alert);
				if (weatherAlert != null) {
					long aexp = weatherAlert.getExpiry();
					// alert_exp keeps the largest expiry seen, together with its link. An alert
					// that expires earlier than the stored one does not replace it.
					if (store.getLong("alert_exp") < aexp) {
						store.putLong("alert_exp", aexp);
						store.putString("alert_url", weatherAlert.getUrl());
					}

					if (notifyAlerts) {
						// Without grouping, every alert posts its own notification with id 530
						// plus its index, from 530 to 534. With grouping, only the last alert
						// handled (the final index or index 4) posts. A single alert is then shown
						// in full, while several give one summary under id 530. For example, three
						// alerts post showActiveAlerts(3) when index 2 is reached.
						if (!groupAlerts || alert == alerts.getCount() - 1 || alert == 4) {
							if (!groupAlerts || alerts.getCount() <= 1) {
								nh.showCustomNotification(weatherAlert.getTitle(), weatherAlert.getDescription());
								nh.postNotification(530 + alert);
							} else {
								nh.showActiveAlerts(alerts.getCount());
								nh.postNotification(530);
							}
						}
					}
				}
			}
		}

		return true;
	}

	private void clearStoredWeather() {
		store.reset();
	}

	public final void setCoordinates(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final boolean updateWeather() {
		// Coordinates take precedence over the location string. Otherwise the string needs a
		// two-character prefix plus a value: "Z:12345" becomes "&zipcode=12345" and "C:" selects a
		// city code. A string of two characters or fewer, or one with any other prefix, clears
		// stored weather and fails.
		if (!Float.isNaN(latitude) && !Float.isNaN(longitude))
			locationQuery = "&lat=" + Float.toString(latitude) + "&long=" + Float.toString(longitude);
		else if (location == null || location.length() <= 2) {
			Log.w(TAG, "Weather update failed: location not available.");
			clearStoredWeather();
			return false;
		} else if (location.startsWith("Z:"))
			locationQuery = "&zipcode=" + URLEncoder.encode(location.substring(2));
		else if (location.startsWith("C:"))
			locationQuery = "&citycode=" + URLEncoder.encode(location.substring(2));
		else {
			Log.w(TAG, "Weather update failed: location not available. (" + location + ")");
			clearStoredWeather();
			return false;
		}

		store.clearAlert();

		// Each fetch result goes into its own variable, so all three fetches run even when an
		// earlier one fails. The update counts as successful if any of them succeeded.
		boolean current = fetchCurrentConditions();
		boolean fore = fetchForecast();
		boolean alert = fetchAlerts();

		return current || fore || alert;
	}
}
