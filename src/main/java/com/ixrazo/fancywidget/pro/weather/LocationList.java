/*
 * Growable list of WeatherLocation entries filled from the location parser's attributes, capped at
 * 20 entries.
 */
package com.ixrazo.fancywidget.pro.weather;

import java.util.ArrayList;

public final class LocationList {
	private ArrayList locations = null;

	public LocationList() {
		locations = new ArrayList();
	}

	/**
	 * Returns the live list itself, so any change a caller makes shows up in this object.
	 */
	public ArrayList getLocations() {
		return locations;
	}

	public void addLocation(String cityname, String statename, String countryname, String zipcode, String citycode, String citytype) {
		// Once 20 locations are stored, further calls are silently ignored.
		if (locations.size() < 20) {
		  WeatherLocation location = new WeatherLocation();
		  location.setCity(cityname);
		  location.setRegion(statename);
		  location.setPostalCode(countryname);
		  location.setCode(zipcode);
		  location.setCountry(citycode);
		  location.setInvalid(citytype);	
		  locations.add(location);	  
		}
	}

	public int getCount() {
		return locations.size();
	}
}
