/*
 * SAX handler that turns the weather XML into a ForecastList and a city name. startDocument
 * creates a list sized for four days. A current_conditions element creates the CurrentConditions,
 * and a forecast_conditions element appends a day. The two in-section flags are set at element
 * start and cleared at element end, and they decide whether later data elements go to the current
 * conditions or to the newest day. Values come from each element's data attribute, and after an SI
 * unit_system element the temperatures are converted from Celsius to Fahrenheit.
 */
package com.ixrazo.fancywidget.pro.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class GoogleWeatherParser extends DefaultHandler {
	private ForecastList weather = null;
	private String city = null;
	private boolean inCurrentConditions = false;
	private boolean inForecastConditions = false;
	private boolean convertTemperatures = false;
	private boolean convertWindToMph = false;

	public final ForecastList getWeather() {
		return weather;
	}

	/**
	 * Collapses a name made of two matching comma-separated halves, so "Paris, Paris" becomes
	 * "Paris". The result replaces the field, so later calls return the shortened form.
	 */
	public final String getCity() {
		if (this.city == null || this.city.length() == 0) {
			return null;
		}

		String[] city = this.city.split(", ");
		if (city.length == 2 && city[0].equalsIgnoreCase(city[1])) {
			this.city = city[0];
		}

		return this.city;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
	}

	@Override
	public final void endDocument() {
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName.equals("current_conditions")) {
			inCurrentConditions = false;
		} else if (localName.equals("forecast_conditions")) {
			inForecastConditions = false;
		}
	}

	@Override
	public final void startDocument() {
		weather = new ForecastList(4);
	}

	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) {
		if (localName.equals("city")) {
			this.city = attributes.getValue("data");
			return;
		} else if (localName.equals("current_conditions")) {
			weather.setCurrentConditions(new CurrentConditions());
			inCurrentConditions = true;
			return;
		} else if (localName.equals("forecast_conditions")) {
			weather.addDay();
			inForecastConditions = true;
			return;
		}

		// A missing attribute becomes an empty string, which fails the parse below and leaves temp
		// at Integer.MIN_VALUE.
		String value = attributes.getValue("data");
		if (value == null) {
			value = "";
		} else {
			value = value.trim();
		}

		int temp = Integer.MIN_VALUE;
		// Every element's value is tried as an integer, so temp is ready for the temp_f, low and
		// high branches. A failed parse leaves Integer.MIN_VALUE.
		try {
			temp = Integer.parseInt(value);

			// temp_f is in Fahrenheit whatever the unit system.
			if (convertTemperatures && !localName.equals("temp_f")) {
				if (temp != Integer.MIN_VALUE) {
					// Celsius to Fahrenheit: 20 gives round(20 * 1.8 + 32) = 68.
					temp = Math.round(temp * 1.8f + 32);
				} else {
					temp = Integer.MIN_VALUE;
				}
			}
		} catch (NumberFormatException e) {
			temp = Integer.MIN_VALUE;
		}

		// The flags only affect elements read after this one, so unit_system must come before the
		// values it describes.
		if (localName.equals("unit_system")) {
			if (value.equals("SI")) {
				convertTemperatures = true;
				convertWindToMph = true;
			}
		} else if (localName.equals("day_of_week")) {
			// Outside both the current and the forecast sections, these shared elements are
			// ignored.
			if (inCurrentConditions) {
				weather.getCurrentConditions().setDayOfWeek((String)null);
			} else if (inForecastConditions) {
				weather.getLastDay().setDayOfWeek(value);
			}
		} else if (localName.equals("icon")) {
			if (inCurrentConditions) {
				weather.getCurrentConditions().setIcon(value);
			} else if (inForecastConditions) {
				weather.getLastDay().setIcon(value);
			}
		} else if (localName.equals("condition")) {
			if (inCurrentConditions) {
				weather.getCurrentConditions().setCondition(value);
			} else if (inForecastConditions) {
				weather.getLastDay().setCondition(value);
			}
		} else if (localName.equals("temp_f")) {
			weather.getCurrentConditions().setTemperature(Integer.valueOf(temp));
		} else if (localName.equals("temp_c")) {
			// ignore
		} else if (localName.equals("humidity")) {
			String humidity = "";
			try {
				// Keeps the text after the first space, so "Humidity: 65%" gives "65%". With no
				// space, indexOf returns -1 and the whole value is kept.
				humidity = value.substring(value.indexOf(" ") + 1);
			} catch (Exception e) {
			}
			weather.getCurrentConditions().setHumidity(humidity);
		} else if (localName.equals("wind_condition")) {
			// Expects text like "Wind: N at 16 km/h", where token 1 is the direction and token 3
			// the speed. With fewer than five tokens, neither wind field is set.
			String[] values = value.split(" ");
			if (values.length >= 5) {
				int wind = Integer.MIN_VALUE;
				try {
					wind = Integer.parseInt(values[3]);

					if (convertWindToMph) {
						// Kilometres to miles: 16 gives round(9.94) = 10.
						wind = Math.round(wind * 0.621371f);
					}
				} catch (NumberFormatException e) {
					wind = Integer.MIN_VALUE;
				}
				weather.getCurrentConditions().setWindSpeed(Integer.valueOf(wind));
				weather.getCurrentConditions().setWindDirection(values[1]);
			}
		} else if (localName.equals("low")) {
			// low and high go to the newest forecast day, already converted if the unit system was
			// SI.
			weather.getLastDay().setLow(Integer.valueOf(temp));
		} else if (localName.equals("high")) {
			weather.getLastDay().setHigh(Integer.valueOf(temp));
		}
	}
}
