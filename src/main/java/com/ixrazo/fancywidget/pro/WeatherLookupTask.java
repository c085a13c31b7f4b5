/*
 * Resolves a typed location into a city name. onPreExecute shows dialog 1, and the worker thread
 * then runs fetchWeather. fetchWeather queries the weather API over HTTP and parses the XML with
 * CityHandler; for a non-empty city it calls lookupCoordinates and sets found. onPostExecute
 * dismisses the progress dialog. It then either saves the query and city, starts UpdateService
 * with UPDATE_WEATHER and finishes, or shows an invalid-location toast. location and found are
 * written on the worker thread and read afterwards on the UI thread.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrazo.fancywidget.pro.weather.CityHandler;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class WeatherLookupTask extends AsyncTask
{
	private SetLocationActivity activity;
	/**
	 * True only when the lookup returned a non-empty city; it decides which branch onPostExecute
	 * takes.
	 */
	private boolean found;
	/**
	 * Holds the trimmed query, which is saved on success and shown in the failure toast.
	 */
	private String location;

	WeatherLookupTask(SetLocationActivity activity)
	{
		super();
		location = null;
		found = false;
		this.activity = activity;
	}

	/**
	 * Runs on the worker thread. Only queries[0] is used; it is trimmed and kept for onPostExecute.
	 */
	private String fetchWeather(String queries[])
	{
		String city;
		InputStream input;
		location = queries[0].trim();
		input = null;
		try
		{
			// URLEncoder turns spaces into '+', so "New York" is sent as "New+York".
			URL url = new URL("http://www.google.com/ig/api?hl=en_US&weather=" + URLEncoder.encode(location));
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// A connect wait over 10 s or a read wait over 20 s throws, and the catch then yields
			// a null city.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			input = connection.getInputStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// External entities are not needed for the weather response
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception e) { }
			CityHandler handler = new CityHandler();
			reader.setContentHandler(handler);
			// The response is decoded as ISO-8859-1 whatever the server declares.
			reader.parse(new InputSource(new InputStreamReader(input, "ISO-8859-1")));
			city = handler.getCity();
			connection.disconnect();
		}
		catch(Exception e)
		{
			city = null;
		}
		finally
		{
			try
			{
				// input is null if the connection failed; the exception that causes is
				// swallowed.
				input.close();
			}
			catch(Exception e) { }
		}
		// An empty city counts as not found, just like null.
		if(city != null && city.length() > 0)
		{
			SetLocationActivity.lookupCoordinates(activity, city);
			found = true;
		}
		return city;
	}

	protected final Object doInBackground(Object params[])
	{
		return fetchWeather((String[])params);
	}

	protected final void onPostExecute(Object result)
	{
		String city = (String)result;
		SetLocationActivity.dismissProgressDialog(activity);
		if(found)
		{
			// Both the raw query and the resolved city are stored, and only after a successful
			// lookup.
			activity.settings.setWeatherQuery(location);
			activity.settings.setWeatherLocation(city);
			Toast.makeText(activity, R.string.updating_weather, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, UpdateService.class);
			intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
			intent.putExtra("update_type", 3);
			activity.startService(intent);
			activity.finish();
		} else
		{
			// The failure message is formatted with the trimmed query the user typed.
			Toast.makeText(activity, activity.getString(R.string.invalid_location_msg, new Object[] {
				location
			}), Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onPreExecute()
	{
		activity.showDialog(1);
	}

}
