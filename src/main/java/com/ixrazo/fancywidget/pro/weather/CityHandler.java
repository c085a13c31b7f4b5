/*
 * SAX handler that keeps the data attribute of the latest city element and hands it out through
 * getCity. All other elements and all element text are ignored.
 */
package com.ixrazo.fancywidget.pro.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CityHandler extends DefaultHandler {
	private String cityName  = null;

	public CityHandler() {
		super();
	}

	public String getCity() {
		// A null or empty name yields null.
		if (cityName == null || cityName.length() == 0) {
			return null;
		}
		// collapse names that repeat, like "Bronxville, Bronxville"
		String[] parts = cityName.split(", ");
		// Only an exact two-part split on ", " qualifies, and case is ignored. "Rye, rye" becomes
		// "Rye", while "Rye, NY" and "A, A, A" stay unchanged. The collapsed form is stored back,
		// so later calls return it too.
		if (parts.length == 2 && parts[0].equalsIgnoreCase(parts[1])) {
			cityName = parts[0];
		}
		return cityName;
	}

	@Override
	public void startDocument() {
       // Each parse starts with no city.
       cityName = null;
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		String gclId = null;
		if (localName.equals("city")) {
			// A later city element overwrites an earlier one, and a missing attribute sets the
			// name to null.
			gclId = attributes.getValue("data");
			cityName = gclId;
		} else if (localName.equals("postal_code")) {
		} else if (localName.equals("latitude_e6")) {
		} else if (localName.equals("longitude_e6")) {
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}
}
