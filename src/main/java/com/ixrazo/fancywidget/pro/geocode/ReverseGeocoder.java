/*
 * Reverse-geocodes a latitude and longitude over HTTP. reverseGeocode builds a query suffix shared
 * by both lookups, tries the nearby postal code service first, and falls back to the nearby place
 * name service only when the first gives no place name. Each lookup parses the XML reply with a
 * SAX handler and stores its results in fields that the getters read, so reverseGeocode must run
 * before them. Network and parse failures are swallowed and end as a false return.
 */
package com.ixrazo.fancywidget.pro.geocode;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reverse geocode a location using GeoNames web service. Do <i>NOT</i> call
 * reverseGeocode of objects of this class from the main thread, because the
 * worker methods contained within this class access network resources.
 */
public class ReverseGeocoder {
	private static final String TAG = ReverseGeocoder.class.getSimpleName();
	private String queryString = null;
	private String placeName = null;
	private String postalCode = null;
	/**
	 * NaN stands for no location; reverseGeocode refuses to query while either coordinate is NaN.
	 */
	private float latitude = Float.NaN;
	private float longitude = Float.NaN;

	public ReverseGeocoder(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private boolean lookupPostalCode() {
		InputStream is = null;

		try {
			try {
				URL url = new URL(
						"http://ws.geonames.org/findNearbyPostalCodes?maxRows=1&country=US"
								+ "&localCountry=true" + queryString);

				Log.d(
						TAG,
						"http://ws.geonames.org/findNearbyPostalCodes?maxRows=1&country=US"
								+ "&localCountry=true" + queryString);

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				// Timeouts are in milliseconds: 10 s to connect and 20 s per read. A stalled
				// server ends in an exception, which the catch below turns into a failed lookup.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				is = connection.getInputStream();

				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill in localName, which the handler
				// matches on; without it, localName may arrive empty and no field would be read.
				saxParserFactory.setNamespaceAware(true);
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				// Keep the parser from loading external entities where supported.
				try {
					xmlReader.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					xmlReader.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
				} catch (Exception ignored) {
				}

				PostalCodeHandler postalCodeHandler = new PostalCodeHandler();

				xmlReader.setContentHandler(postalCodeHandler);

				// Passing the bytes lets the parser decode them as the XML declaration says.
				xmlReader.parse(new InputSource(is));
				// The handler returns null for both values unless the country code is US, so any
				// non-US reply counts as a failure.
				placeName = postalCodeHandler.getPlaceName();
				postalCode = postalCodeHandler.getPostalCode();
				connection.disconnect();
			} catch (Exception e) {
				// Clearing both results on any error keeps values from an earlier call from
				// surviving a failed one.
				placeName = null;
				postalCode = null;
			}
		} finally {
			try {
				// is stays null when the connection fails before the stream opens; the resulting
				// NullPointerException is caught and ignored here.
				is.close();
			} catch (Exception e) {
			}
		}

		// Success depends only on the place name; postalCode may still be null.
		if (placeName == null || placeName.length() <= 0) {
			return false;
		}

		return true;
	}

	private boolean lookupPlaceName() {
		InputStream is = null;

		try {
			try {
				URL url = new URL(
						"http://ws.geonames.org/findNearbyPlaceName?maxRows=1&style=FULL"
								+ queryString);

				Log.d(
						TAG,
						"http://ws.geonames.org/findNearbyPlaceName?maxRows=1&style=FULL"
								+ queryString);

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(20000);
				is = connection.getInputStream();

				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				saxParserFactory.setNamespaceAware(true);
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				// Keep the parser from loading external entities where supported.
				try {
					xmlReader.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					xmlReader.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
				} catch (Exception ignored) {
				}

				PlaceNameHandler placeNameHandler = new PlaceNameHandler();

				xmlReader.setContentHandler(placeNameHandler);

				xmlReader.parse(new InputSource(is));
				placeName = placeNameHandler.getDisplayName();
			} catch (Exception e) {
				placeName = null;
			}
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		if (placeName == null || placeName.length() <= 0) {
			return false;
		}

		return true;
	}

	public final boolean reverseGeocode() {
		if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
			Log.w(TAG, "Reverse geocoding failed: location not available.");

			return false;
		}

		// For example, 34.07 and -118.4 give "&lat=34.07&lng=-118.4", which is appended to both
		// service URLs.
		queryString = "&lat=" + Float.toString(latitude) + "&lng="
				+ Float.toString(longitude);

		// Try to find a postal code first.
		if (!lookupPostalCode()) {
			// If this didn't succeed, look up a place nearby.
			if (!lookupPlaceName()) {
				return false;
			}
		}

		return true;
	}

	public final String getPlaceName() {
		return placeName;
	}

	public final String getPostalCode() {
		return postalCode;
	}
}
