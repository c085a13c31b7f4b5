package com.ixrazo.fancywidget.pro.geocode;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the last non-blank text seen inside name, adminName1 and countryName elements. Other
 * elements are ignored.
 */
public final class PlaceNameHandler extends DefaultHandler {
	private String currentElement = null;
	private String placeName = null;
	private String adminName = null;
	private String countryName = null;
	// The current element's text so far, since one text node may arrive in several calls.
	private StringBuilder text = new StringBuilder();

	public PlaceNameHandler() {
		super();
	}

	/**
	 * Returns the place name followed by the region and country names, if
	 * present, or null if no place name was found.
	 */
	public final String getDisplayName() {
		String result = null;

		if (placeName != null && placeName.length() != 0) {
			StringBuilder builder;

			builder = new StringBuilder(placeName);

			// Each part is added only when non-blank. For example, "Springfield", "Illinois" and
			// "United States" give "Springfield, Illinois, United States".
			if (adminName != null && adminName.length() > 0) {
				builder.append(", ").append(adminName);
			}

			if (countryName != null && countryName.length() > 0) {
				builder.append(", ").append(countryName);
			}

			result = builder.toString();
		}

		return result;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		String s = text.append(ch, start, length).toString().trim();

		// Blank text, such as whitespace after a closing tag, never overwrites a value already read.
		if (currentElement == null || s.length() == 0) {
			return;
		}

		if (currentElement.equals("name")) {
			placeName = s;
		} else if (currentElement.equals("countryName")) {
			countryName = s;
		} else if (currentElement.equals("adminName1")) {
			adminName = s;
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
		// Clearing here lets one handler instance be reused for another document.
		placeName = null;
		adminName = null;
		countryName = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentElement = localName;
		text.setLength(0);
	}
}
