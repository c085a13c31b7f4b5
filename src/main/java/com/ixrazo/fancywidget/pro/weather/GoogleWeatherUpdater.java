/*
 * Fetches weather XML for a location string over HTTP, parses it with GoogleWeatherParser, and
 * writes the current conditions and up to four forecast days into WeatherPreferences.
 * updateWeather is the only entry point. It clears the stored alert, downloads and parses the
 * feed, settles which city name to use, then stores the current values before the per-day values.
 * That order matters because day 0 only fills in a condition the current section left empty. A
 * blank location resets the store and returns false, and a failed download or parse returns false
 * without writing any weather.
 */
package com.ixrazo.fancywidget.pro.weather;

import android.content.Context;
import android.util.Log;

import com.ixrazo.fancywidget.pro.WeatherPreferences;
import com.ixrazo.fancywidget.pro.WeatherSettings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GoogleWeatherUpdater {
	@SuppressWarnings("unused")
	private static final String TAG = GoogleWeatherUpdater.class.getSimpleName();

	private final Context context;
	private WeatherPreferences store = null;
	private final String location;

	private ForecastList forecast = null;

	public GoogleWeatherUpdater(Context context, String location) {
		this.store = new WeatherPreferences(context);
		this.context = context;
		this.location = location;
	}

	public final boolean updateWeather() {
		// Cleared first so a failed run does not leave the previous result in place.
		forecast = null;

		if (location == null || location.trim().length() == 0) {
			Log.w(TAG, "Weather update failed: location not available.");
			store.reset();
			return false;
		}

		String query = location;

		store.clearAlert();

		// Get the weather XML from Google
		InputStream inputStream = null;
		String city = null;
		try {
			// The location is URL-encoded into the query. Timeouts of 10 seconds to connect and 20
			// to read bound the wait, and any exception from here through the parse lands in the
			// catch below.
			URL url = new URL("http://www.google.com/ig/api?hl=en_US&weather=" + URLEncoder.encode(query));
			Log.d(TAG, "http://www.google.com/ig/api?hl=en_US&weather=" + URLEncoder.encode(query));
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			inputStream = urlConnection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			GoogleWeatherParser handler = new GoogleWeatherParser();
			xmlReader.setContentHandler(handler);

			// The stream is decoded as ISO-8859-1 rather than by the encoding in the XML
			// declaration.
			Reader reader = new InputStreamReader(inputStream, "ISO-8859-1");
			InputSource inputSource = new InputSource(reader);
			xmlReader.parse(inputSource);

			forecast = handler.getWeather();
			city = handler.getCity();
			urlConnection.disconnect();
		} catch (Exception ex) {
			// Any network or parse error is reported only through the false return below.
			forecast = null;
		} finally {
			// inputStream is still null if the connection failed, so the close is wrapped to
			// swallow that case as well.
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}

		if (forecast == null) {
			return false;
		}

		// Handle location
		WeatherSettings settings = new WeatherSettings(context);
		String currentWeatherLocation = settings.getWeatherLocation();
		// The feed's city replaces the saved location when none is saved or when the settings do
		// not ask for a location update. Otherwise the saved name is used for the links below.
		if (currentWeatherLocation == null || currentWeatherLocation.trim().length() == 0 || !settings.needsLocationUpdate()) {
			settings.setWeatherLocation(city);
			settings.setLocationUpdated(true);
			Log.d(TAG, "Use Google Weather location: " + city);
		} else {
			city = currentWeatherLocation;
		}

		// Handle current conditions
		if (city == null) {
			city = "";
		}

		CurrentConditions currentConditions = forecast.getCurrentConditions();
		if (currentConditions != null) {
			store.putString("current_condition", currentConditions.getCondition());
			store.putString("current_url", "http://mw.weather.com/setloc?q=" + URLEncoder.encode(city));
			// intValue unboxes the parsed temperature. Unparsed values arrive as
			// Integer.MIN_VALUE.
			store.putInt("current_temp", currentConditions.getTemperature().intValue());
			store.putString("current_humidity", currentConditions.getHumidity());
			store.putInt("current_wind_speed", currentConditions.getWindSpeed().intValue());
			store.putString("current_wind_direction", currentConditions.getWindDirection());
			store.putLong("forecast_time", System.currentTimeMillis());
		}

		// Handle forecast
		for (int day = 0; day < 4; day++) {
			WeatherResult weatherResults = forecast.getDay(day);
			if (weatherResults != null) {
				store.setDayOfWeek(day, weatherResults.getDayOfWeek());
				store.setDayCondition(day, weatherResults.getCondition());
				store.setDayUrl(day, "http://mw.weather.com/setloc?q=" + URLEncoder.encode(city));
				store.setDayHigh(day, weatherResults.getHigh().intValue());
				store.setDayLow(day, weatherResults.getLow().intValue());

				// Day 0 supplies the condition only when the current section left it empty, and it
				// always supplies today's high and low.
				if (day == 0) {
					String currentCondition = store.getString("current_condition");
					if (currentCondition == null || currentCondition.length() == 0) {
						store.putString("current_condition", weatherResults.getCondition());
					}

					store.putInt("current_high", weatherResults.getHigh().intValue());
					store.putInt("current_low", weatherResults.getLow().intValue());
				}
			}
		}

		return true;
	}
}
