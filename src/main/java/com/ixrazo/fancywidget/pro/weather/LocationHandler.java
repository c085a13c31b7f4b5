/*
 * SAX handler that turns each location element's six attributes (city, state and country names,
 * zip code, city code and city type) into one entry of a LocationList. The list is created at the
 * start of each parse, so getLocationList returns null before any parse has run. All element text
 * is ignored.
 */
package com.ixrazo.fancywidget.pro.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LocationHandler extends DefaultHandler {
	private LocationList  locationList  = null;

	public LocationHandler() {
		super();
	}

	public LocationList getLocationList() {
		return locationList;
	}

  @Override
  public void startDocument() {
		locationList = new LocationList();
  }

  @Override
  public void endDocument() {
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes) {
    if (localName.equals("location")) {
      String cityname = attributes.getValue("cityname");
      String statename = attributes.getValue("statename");
      String countryname = attributes.getValue("countryname");
      String zipcode = attributes.getValue("zipcode");
      String citycode = attributes.getValue("citycode");
      String citytype = attributes.getValue("citytype");
      // Any missing attribute arrives here as null, and the list keeps only its first 20 entries.
      locationList.addLocation(cityname, statename, countryname, zipcode, citycode, citytype);
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) {
  }

  @Override
  public void characters(char[] ch, int start, int length) {
  }
}
