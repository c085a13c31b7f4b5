/*
 * Reverse-geocodes the stored latitude and longitude in the background, then writes the results on
 * the main thread and stops UpdateLocationService. It produces two strings. The query location is
 * found only for provider 0, using the US locale with formatting flag true. The display location
 * uses English or the device locale with flag false. When provider 0 has no query location and the
 * alternative geocoder is enabled, ReverseGeocoder supplies a postal code or place name. The
 * fields carry results from doInBackground to onPostExecute.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrazo.fancywidget.pro.geocode.ReverseGeocoder;

import java.util.List;
import java.util.Locale;

// 使用Geocoder或GeoNames反向查找位置
final class LocationLookupTask extends AsyncTask {
	private UpdateLocationService service;
	private String queryLocation = null;
	private String displayLocation = null;
	private ReverseGeocoder geoNamesLookup = null;
	private int provider;

	LocationLookupTask(UpdateLocationService service) {
		this.service = service;
	}

	private Void lookupLocation() {
		List<Address>	addresses;
		Locale			locale;
		float			latitude	= service.prefs.getLatitude();
		float			longitude	= service.prefs.getLongitude();
		
		// The provider is kept in a field so that onPostExecute branches on the same value the
		// lookup used.
		provider = service.prefs.getWeatherProvider();
		
		// A NaN coordinate means no position is stored. Both Geocoder lookups are then skipped,
		// and the display location stays null.
		if (!Float.isNaN(latitude) && !Float.isNaN(longitude)) {

			// Find geographic address using query locale.
			
			if (provider == 0) {
				try {
					Geocoder gc = new Geocoder(service, Locale.US);
					// Asks for at most one address. An empty list leaves the string null, which
					// counts the same as a failed lookup.
					addresses = gc.getFromLocation(latitude, longitude, 1);
					if (addresses.size() > 0) {
						queryLocation = UpdateLocationService.formatAddress(addresses.get(0),
								true);
					}
					if (queryLocation != null) {
						Log.d(UpdateLocationService.logTag, "Query location: "
								+ queryLocation);
					}
				} catch (Exception e) {
					// Any geocoder exception leaves the query location null, which lets the
					// GeoNames fallback below run.
					queryLocation = null;
				}
			}
			
			// Find geographic address using user-interface locale.
			
			locale = service.prefs.isEnglishLocation() ? 
					Locale.US : Locale.getDefault();
			
			try {
				Geocoder gc = new Geocoder(service, locale);
				addresses = gc.getFromLocation(latitude, longitude, 1);
				if (addresses.size() > 0) {
					displayLocation = UpdateLocationService.formatAddress(addresses.get(0),
							false);
				}
				if (displayLocation != null) {
					Log.d(UpdateLocationService.logTag, "Display location: "
							+ displayLocation);
				}
			} catch (Exception e) {
				displayLocation = null;
			}
		}
		
		// Use GeoNames for postal code if primary query failed.
		
		if ((provider == 0)
				&& (queryLocation == null)) {
			if (service.prefs.isAltGeocoder()) {
				geoNamesLookup = new ReverseGeocoder(latitude, longitude);
				if (geoNamesLookup.reverseGeocode()) {
					String postalCode = geoNamesLookup.getPostalCode();
					String placeName = geoNamesLookup.getPlaceName();
					
					// A postal code is preferred for the query. The place name fills the display
					// location only if the locale lookup found nothing.
					queryLocation = postalCode != null ? postalCode : placeName;
					if (displayLocation == null) {
						displayLocation = placeName;
					}
					Log.d(UpdateLocationService.logTag, "GeoNames location: "
							+ placeName
							+ (postalCode == null ? "" : "("
									+ postalCode + ")"));
				} else {
					Log.w(UpdateLocationService.logTag,
							"GeoNames lookup failed.");
				}
			} else {
				Log.w(UpdateLocationService.logTag,
						"Alternative geocoder disabled.");
			}
		}
		
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Always returns null; the results travel through the fields, not through this return
		// value.
		return lookupLocation();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The outcome is judged by the display location alone. A null value stores
		// location-updated as false and keeps the previous weather location.
		if (displayLocation != null) {
			service.prefs.setLocationUpdated(true);
			service.prefs.setWeatherLocation(displayLocation);
		} else {
			service.prefs.setLocationUpdated(false);
			Log.w(UpdateLocationService.logTag, "Reverse geolocation failed.");
		}
		if (provider == 0) {
			// Use display location as query location if necessary.
			
			if (queryLocation == null) {
				// Example: the US lookup fails but the device-locale lookup returns a name, so
				// that name is also saved as the query.
				if (displayLocation != null) {
					queryLocation = displayLocation;
				}
			}
			
			// Save query location string.
			
			if (queryLocation != null) {
				service.prefs.setWeatherQuery(queryLocation);
			} else {
				Log.w(UpdateLocationService.logTag, "Location update failed.");
			}
		}
		
		// Stop the service after lookups are finished.
		
		service.stopService(new Intent(service, UpdateLocationService.class));
	}
}
