package com.ixrazo.fancywidget.pro.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a forecast from XML, along with the city name and a location code prefixed with Z: or C:.
 */
public final class ForecastHandler extends DefaultHandler {
	private ForecastList forecast = null;

	/**
	 * Sometimes the characters() callback will be called multiple times when
	 * parsing a single block of characters, so we use this to keep track of
	 * which particular element we are in so we can properly interpret the value
	 * when we get it in characters()
	 */
	private String currentTag = null;

	private StringBuilder localizedWeekDayName = null;
	private StringBuilder cityName = null;
	private String zipcode = null;

	/**
	 * The current element's text so far, since one text node may arrive in several calls.
	 */
	private StringBuilder tagText = new StringBuilder();

	public ForecastHandler() {
		super();
	}

	public ForecastList getForecast() {
		return forecast;
	}

	public String getCityName() {
		return cityName != null ? cityName.toString() : null;
	}

	public String getZipCode() {
		return zipcode;
	}

	@Override
	public void startDocument() {
		forecast = new ForecastList(5);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		currentTag = localName;
		tagText.setLength(0);

		// WebURL text is collected and copied to a day's URL when that day's title starts, so
		// WebURL must come before the title.
		if (localName.equals("WebURL")) {
			localizedWeekDayName = new StringBuilder();
		} else if (localName.equals("forecast")) {
			forecast.addDay();
		} else if (localName.equals("title")) {
			String day = attributes.getValue("alttitle");
			// The alttitle attribute is only a fallback; non-empty title text replaces it in
			// characters().
			forecast.getLastDay().setDayOfWeek(day);
			String weekDay = localizedWeekDayName == null ? "" : localizedWeekDayName.toString().trim();
			forecast.getLastDay().setUrl(weekDay);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// Text after a closing tag belongs to no element.
		currentTag = null;
	}

	@Override
	public void characters(char ch[], int start, int length) {
	  String chunk = new String(ch, start, length).trim();
	  String text = tagText.append(ch, start, length).toString().trim();

	  int number = Integer.MIN_VALUE;
      try {
    	  number = Math.round(Float.parseFloat(text));
      } catch (NumberFormatException e) {
    	  // ignore and use default value
      }

	  if (currentTag != null) {
		  if (currentTag.equals("WebURL")) {
		    if (localizedWeekDayName != null) {
			  localizedWeekDayName.append(chunk);
		    }
		  } else if (currentTag.equals("city")) {
			  if (text.length() > 0) {
			    cityName = new StringBuilder(text);
			  }
		  } else if (currentTag.equals("state") || currentTag.equals("country")) {
			  // State and country are appended only after a city has been read, for example
			  // Springfield, IL, US.
			  if (cityName != null && chunk.length() > 0) {
				cityName.append(", ").append(chunk);
			  }
		  } else if (currentTag.equals("zip")) {
			  // A zip code always wins: Z:10001 overwrites an earlier C: code, while a citycode
			  // never replaces a zip.
			  if (text.length() > 0) {
				zipcode = "Z:" + text;
			  }
		  } else if (currentTag.equals("citycode")) {
			  if (zipcode == null && text.length() > 0) {
				zipcode = "C:" + text;
			  }
		  } else if (currentTag.equals("title")) {
			  if (text.length() > 0) {
			    forecast.getLastDay().setDayOfWeek(text);
			  }
		  } else if (currentTag.equals("short-prediction")) {
			  forecast.getLastDay().setCondition(text);
		  } else if (currentTag.equals("image")) {
			  forecast.getLastDay().setIcon(text);
		  } else if (currentTag.equals("high")) {
			  forecast.getLastDay().setHigh(Integer.valueOf(number));
		  } else if (currentTag.equals("low")) {
			  forecast.getLastDay().setLow(Integer.valueOf(number));
		  }
	  }
	}
}
