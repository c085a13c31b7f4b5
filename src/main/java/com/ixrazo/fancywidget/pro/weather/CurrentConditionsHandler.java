package com.ixrazo.fancywidget.pro.weather;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a CurrentConditions from XML; sunrise and sunset are assembled from nested year, month,
 * day, hour, minute and second elements.
 */
public final class CurrentConditionsHandler extends DefaultHandler {

	private CurrentConditions conditions = null;

	/**
	 * Sometimes the characters() callback will be called multiple times when
	 * parsing a single block of characters, so we use this to keep track of
	 * which particular element we are in so we can properly interpret the value
	 * when we get it in characters()
	 */
	private String currentTag = null;

	/**
	 * The units of measurement for humidity, given as an attribute
	 */
	private String humidityUnits = null;

	private StringBuilder locationText = null;

	/**
	 * The current element's text so far, since one text node may arrive in several calls.
	 */
	private StringBuilder tagText = new StringBuilder();

	/**
	 * These stay NaN when the feed has no latitude or longitude, or when its text is not a number.
	 */
	private float latitude = Float.NaN;
	private float longitude = Float.NaN;

	private boolean inSunrise = false;
	private boolean inSunset = false;

	/**
	 * Both start at the current time, so any date part the feed omits keeps today's value; a month
	 * sets the day to the 1st until the day element follows.
	 */
	private Date sunriseTime = new Date();
	private Date sunsetTime = new Date();

	public CurrentConditionsHandler() {
		super();
	}

	public CurrentConditions getConditions() {
		return conditions;
	}

	@Override
	public void startDocument() {
		conditions = new CurrentConditions();
	}

	@Override
	public void endDocument() {
      // Coordinates and sun times are written only here, after the whole document has been read.
      conditions.setLatitude(latitude);
      conditions.setLongitude(longitude);
      conditions.setSunriseTime(sunriseTime.getTime());
      conditions.setSunsetTime(sunsetTime.getTime());
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		// Remembered for characters(), because that callback does not receive the element name.
		currentTag = localName;
		tagText.setLength(0);

		if (localName.equals("InputLocationURL")) {
			locationText = new StringBuilder();
		} else if (localName.equals("city-state")) {
			// the zipcode attribute is read but not used
			String zip = attributes.getValue("zipcode");
			zip = zip == null ? "" : zip.trim();

		} else if (localName.equals("current-condition")) {
			String icon = attributes.getValue("icon");
			icon = icon == null ? "" : icon.trim();
			conditions.setIcon(icon);
		} else if (localName.equals("humidity")) {
			String units = attributes.getValue("units");
			this.humidityUnits = units == null ? "" : units.trim();
		} else if (localName.equals("sunrise")) {
			inSunrise = true;
		} else if (localName.equals("sunset")) {
			inSunset = true;
		} else if (localName.equals("year")) {
			String val = attributes.getValue("number");
			int year = 0;
			try {
				// Date years count from 1900, so 2010 becomes 110; missing or invalid values give
				// 0.
				year = Integer.parseInt(val) - 1900;
			} catch (NumberFormatException e) {
				// ignore and set year to default value
			}
			if (year < 0) {
				year = 0;
			}
			// Date parts go to sunrise or sunset depending on which element is open; outside both,
			// they are dropped.
			if (inSunrise) {
				sunriseTime.setYear(year);
			} else if (inSunset) {
				sunsetTime.setYear(year);
			}
		} else if (localName.equals("month")) {
			String val = attributes.getValue("number");
			int month = 0;
			try {
				// Feed months are 1-based and Date months are 0-based, so 3 becomes 2; anything
				// outside 0..11 becomes January.
				month = Integer.parseInt(val) - 1;
			} catch (NumberFormatException e) {
				// ignore and set month to default value
			}
			if (month < 0 || month > 11) {
				month = 0;
			}
			// The day is first set to the 1st, so a shorter month does not roll over into the next
			// one; the day element follows.
			if (inSunrise) {
				sunriseTime.setDate(1);
				sunriseTime.setMonth(month);
			} else if (inSunset) {
				sunsetTime.setDate(1);
				sunsetTime.setMonth(month);
			}
		} else if (localName.equals("day")) {
			String val = attributes.getValue("number");
			int day = 0;
			try {
				day = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set date to default value
			}
			// Days outside 1..31 default to the 1st.
			if (day <= 0 || day > 31) {
				day = 1;
			}
			if (inSunrise) {
				sunriseTime.setDate(day);
			} else if (inSunset) {
				sunsetTime.setDate(day);
			}
		} else if (localName.equals("hour")) {
			// Hours come from the hour-24 attribute, not number; values outside 0..23 become 0.
			String val = attributes.getValue("hour-24");
			int hour24 = 0;
			try {
				hour24 = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set hour to default value
			}
			if (hour24 < 0 || hour24 > 23) {
				hour24 = 0;
			}
			if (inSunrise) {
				sunriseTime.setHours(hour24);
			} else if (inSunset) {
				sunsetTime.setHours(hour24);
			}
		} else if (localName.equals("minute")) {
			String val = attributes.getValue("number");
			int min = 0;
			try {
				min = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set min to default value
			}
			if (min < 0 || min > 59) {
				min = 0;
			}
			if (inSunrise) {
				sunriseTime.setMinutes(min);
			} else if (inSunset) {
				sunsetTime.setMinutes(min);
			}
		} else if (localName.equals("second")) {
			String val = attributes.getValue("number");
			int sec = 0;
			try {
				sec = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// ignore and set sec to default value
			}
			if (sec < 0 || sec > 59) {
				sec = 0;
			}
			if (inSunrise) {
				sunriseTime.setSeconds(sec);
			} else if (inSunset) {
				sunsetTime.setSeconds(sec);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// Text after a closing tag belongs to no element.
		currentTag = null;
		if (localName.equals("InputLocationURL")) {
			// Finished reading the full location URL.
			if (locationText != null) {
				conditions.setUrl(locationText.toString().trim());
			}
		} else if (localName.equals("sunrise")) {
			inSunrise = false;
		} else if (localName.equals("sunset")) {
			inSunset = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
	  String chunk = new String(ch, start, length);
	  String text = tagText.append(chunk).toString().trim();
      // Non-numeric text leaves number at Integer.MIN_VALUE and floatNumber at NaN; numbers are
      // rounded, so 72.6 gives 73.
      int number = Integer.MIN_VALUE;
      float floatNumber = Float.NaN;
      try {
    	  floatNumber = Float.parseFloat(text);
    	  number = Math.round(floatNumber);
      } catch (NumberFormatException e) {
    	  // ignore and use default value
    	  floatNumber = Float.NaN;
      }

	  if (currentTag != null) {
		  if (currentTag.equals("InputLocationURL")) {
		    if (locationText != null) {
			  locationText.append(chunk.trim());
		    }
		  } else if (currentTag.equals("latitude")) {
			 latitude = floatNumber;
		  } else if (currentTag.equals("longitude")) {
			 longitude = floatNumber;
		  } else if (currentTag.equals("current-condition")) {
		      conditions.setCondition(text);
		  } else if (currentTag.equals("feels-like")) {
			  conditions.setFeelsLike(Integer.valueOf(number));
		  } else if (currentTag.equals("humidity")) {
			  // The units stored from the humidity start tag are appended, so 65 and % give 65%.
			  text += humidityUnits == null ? "" : humidityUnits;
			  conditions.setHumidity(text);
		  } else if (currentTag.equals("moon-phase")) {
			  conditions.setMoonPhase(number);
		  } else if (currentTag.equals("temp")) {
			  conditions.setTemperature(Integer.valueOf(number));
		  } else if (currentTag.equals("temp-high")) {
			  conditions.setHigh(Integer.valueOf(number));
		  } else if (currentTag.equals("temp-low")) {
			  conditions.setLow(Integer.valueOf(number));
		  } else if (currentTag.equals("wind-speed")) {
			  conditions.setWindSpeed(Integer.valueOf(number));
		  } else if (currentTag.equals("wind-direction")) {
			  conditions.setWindDirection(text);
		  }
	  }
	}
}
