/*
 * Base fields shared by a forecast day and the current conditions: day name, icon, condition text,
 * link, and high and low temperatures. The parsers fill them through the setters, and the updaters
 * copy them into WeatherPreferences.
 */
package com.ixrazo.fancywidget.pro.weather;

public class WeatherCondition {
	private String dayOfWeek = null;
	private String icon = null;
	private String condition = null;
	private String url = null;
	/**
	 * Integer.MIN_VALUE marks an unreported temperature. The updaters unbox these values with
	 * intValue, so they must not be set to null.
	 */
	private Integer high = Integer.MIN_VALUE;
	private Integer low = Integer.MIN_VALUE;

	public final String getDayOfWeek() {
		return dayOfWeek;
	}

	public final void setHigh(Integer high) {
		this.high = high;
	}

	public final void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public final String getCondition() {
		return condition;
	}

	public final void setLow(Integer low) {
		this.low = low;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final String getUrl() {
		return url;
	}

	public final void setCondition(String condition) {
		this.condition = condition;
	}

	public final Integer getHigh() {
		return high;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final Integer getLow() {
		return low;
	}
}
