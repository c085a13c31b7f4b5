package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Looks up a location in the background. On success it saves the location and starts a weather
 * update; otherwise it reports an invalid location.
 */
final class WeatherLookupTask extends AsyncTask
{
	private SetLocationActivity activity;
	private boolean found;
	private String location;

	WeatherLookupTask(SetLocationActivity setlocationactivity)
	{
		this(setlocationactivity, (byte)0);
	}

	private WeatherLookupTask(SetLocationActivity setlocationactivity, byte byte0)
	{
		super();
		location = null;
		found = false;
		activity = setlocationactivity;
	}

	/**
	 * Runs on the worker thread. Only as[0] is used; it is trimmed and kept for onPostExecute.
	 */
	private String fetchWeather(String as[])
	{
		String s;
		InputStream inputstream;
		location = as[0].trim();
		inputstream = null;
		try
		{
			URL url = new URL((new StringBuilder()).append("http://www.google.com/ig/api?hl=en_US&weather=").append(URLEncoder.encode(location)).toString());
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			// Gives up after 10 s trying to connect or 20 s without data.
			httpurlconnection.setConnectTimeout(10000);
			httpurlconnection.setReadTimeout(20000);
			inputstream = httpurlconnection.getInputStream();
			SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
			saxparserfactory.setNamespaceAware(true);
			SAXParser saxparser = saxparserfactory.newSAXParser();
			XMLReader xmlreader = saxparser.getXMLReader();
			// External entities are not needed for the weather response
			try
			{
				// A parser that rejects these features throws, and the catch lets parsing go on
				// without them.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception exception2) { }
			com.ixrazo.fancywidget.pro.weather.CityHandler cityhandler = new com.ixrazo.fancywidget.pro.weather.CityHandler();
			xmlreader.setContentHandler(cityhandler);
			// The response bytes are decoded as ISO-8859-1.
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream, "ISO-8859-1");
			InputSource inputsource = new InputSource(inputstreamreader);
			xmlreader.parse(inputsource);
			s = cityhandler.getCity();
			httpurlconnection.disconnect();
		}
		catch(Exception exception)
		{
			// Any network or parse failure yields null, so found stays false.
			s = null;
		}
		finally
		{
			try
			{
				// inputstream is null if the connection failed; the exception that causes is
				// swallowed.
				inputstream.close();
			}
			catch(Exception exception1) { }
		}
		// Only a non-empty city counts as found.
		if(s != null && s.length() > 0)
		{
			SetLocationActivity.lookupCoordinates(activity, s);
			found = true;
		}
		return s;
	}

	protected final Object doInBackground(Object aobj[])
	{
		return fetchWeather((String[])(String[])aobj);
	}

	/**
	 * Runs on the UI thread after the lookup finishes.
	 */
	protected final void onPostExecute(Object obj)
	{
		String s = (String)obj;
		SetLocationActivity.dismissProgressDialog(activity);
		if(found)
		{
			activity.settings.setWeatherQuery(location);
			activity.settings.setWeatherLocation(s);
			Toast.makeText(activity, R.string.updating_weather, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, UpdateService.class);
			intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER");
			intent.putExtra("update_type", 3);
			activity.startService(intent);
			// The activity closes only on success, so after a failure the entry stays open for
			// another try.
			activity.finish();
		} else
		{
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
