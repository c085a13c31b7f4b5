package com.ixrazo.fancywidget.pro.geocode;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles XML documents returned by the GeoNames findNearbyPostalCodes
 * service. Results are only returned for the US.
 */
public final class PostalCodeHandler extends DefaultHandler {
	private String currentElement = null;
	private String postalCode = null;
	private String placeName = null;
	private String countryCode = null;
	private String stateCode = null;
	// The current element's text so far, since one text node may arrive in several calls.
	private StringBuilder text = new StringBuilder();

	public PostalCodeHandler() {
		super();
	}

	public final String getPlaceName() {
		// Only US results count: for any other or missing countryCode, both getters return null.
		// Blank values are also returned as null.
		if (countryCode != null && countryCode.equalsIgnoreCase("US")) {
			if (placeName == null || placeName.length() == 0) {
				return null;
			}

			// The state code is appended to the place name: "Beverly Hills" and "CA" give
			// "Beverly Hills, CA".
			return stateCode == null ? placeName : placeName + ", " + stateCode;
		}

		return null;
	}

	public final String getPostalCode() {
		if (countryCode != null && countryCode.equalsIgnoreCase("US")) {
			if (postalCode == null || postalCode.length() == 0) {
				return null;
			}

			return postalCode;
		}

		return null;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		String s = text.append(ch, start, length).toString().trim();

		if (currentElement == null || s.length() == 0) {
			return;
		}

		// Element names are compared case-sensitively, so "postalcode" must stay lowercase to
		// match.
		if (currentElement.equals("postalcode")) {
			postalCode = s;
		} else if (currentElement.equals("name")) {
			placeName = s;
		} else if (currentElement.equals("countryCode")) {
			countryCode = s;
		} else if (currentElement.equals("adminCode1")) {
			stateCode = s;
		}
	}

	@Override
	public final void endDocument() {
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		currentElement = null;
	}

	@Override
	public final void startDocument() {
		// currentElement is not reset; startElement sets it before any text is matched.
		postalCode = null;
		placeName = null;
		countryCode = null;
		stateCode = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentElement = localName;
		text.setLength(0);
	}
}
