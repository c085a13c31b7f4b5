/*
 * Holds the readings for the present moment on top of the per-day fields inherited from
 * WeatherCondition: temperatures, wind, humidity, coordinates, sun times and moon phase. The XML
 * handlers fill it through the setters, and the updaters copy the values into WeatherPreferences
 * through the getters. Each field starts at a marker that means not reported, and readers test for
 * that marker before using the value.
 */
package com.ixrazo.fancywidget.pro.weather;

public final class CurrentConditions extends WeatherCondition {
	/**
	 * Integer.MIN_VALUE means no value was parsed. The parsers also store it when the text is not
	 * a number.
	 */
	private Integer temperature = Integer.MIN_VALUE;
	private Integer feelsLike = Integer.MIN_VALUE;
	private Integer windSpeed = Integer.MIN_VALUE;
	private String windDirection = null;
	private String humidity = null;
	/**
	 * NaN coordinates tell WeatherBugUpdater that the feed gave no position, so it leaves the
	 * saved location alone.
	 */
	private float latitude = Float.NaN;
	private float longitude = Float.NaN;
	/**
	 * Sun times are epoch milliseconds. The default of 0 lies far outside the one-day window that
	 * WeatherBugUpdater accepts, so an unset time is not stored.
	 */
	private long sunriseTime = 0L;
	private long sunsetTime = 0L;
	private Integer moonPhase = Integer.MIN_VALUE;

	public final void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public final void setMoonPhase(int moonPhase) {
		this.moonPhase = moonPhase;
	}

	public final void setSunriseTime(long sunriseTime) {
		this.sunriseTime = sunriseTime;
	}

	public final void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public final void setSunsetTime(long sunsetTime) {
		this.sunsetTime = sunsetTime;
	}

	public final void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public final void setFeelsLike(Integer feelsLike) {
		this.feelsLike = feelsLike;
	}

	public final void setWindSpeed(Integer windSpeed) {
		this.windSpeed = windSpeed;
	}

	public final void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public final Integer getTemperature() {
		return temperature;
	}

	public final void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public final Integer getFeelsLike() {
		return feelsLike;
	}

	public final Integer getWindSpeed() {
		return windSpeed;
	}

	public final String getWindDirection() {
		return windDirection;
	}

	public final String getHumidity() {
		return humidity;
	}

	public final float getLatitude() {
		return latitude;
	}

	public final float getLongitude() {
		return longitude;
	}

	public final long getSunriseTime() {
		return sunriseTime;
	}

	public final long getSunsetTime() {
		return sunsetTime;
	}

	/**
	 * Unboxes the stored value. Without a call to setMoonPhase it returns Integer.MIN_VALUE.
	 */
	public final int getMoonPhase() {
		return moonPhase;
	}
}
