/*
 * Describes a place by code, city, region, country and postal code, and builds the text shown for
 * it.
 */
package com.ixrazo.fancywidget.pro.weather;

public final class WeatherLocation {
	private String code = null;
	private String city = null;
	private String region = null;
	private String country = null;
	private String postalCode = null;
	private boolean invalid = false;

	public final String getCode() {
		return code;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final String getCountry() {
		return country;
	}

	public final void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Starts with the city and adds the region unless it is empty or equal to the city ignoring
	 * case. It adds the postal code only when both country and postal code are non-empty, so
	 * Springfield, IL, US, 62701 gives "Springfield, IL, 62701". The country itself is not
	 * printed.
	 */
	public final String toDisplayString() {
		StringBuilder sb = new StringBuilder();
		sb.append(city);

		if (region != null && region.length() > 0 && !region.equalsIgnoreCase(city)) {
			sb.append(", ").append(region);
		}

		if (country != null && country.length() > 0 && postalCode != null && postalCode.length() > 0) {
			sb.append(", ").append(postalCode);
		}

		return sb.toString();
	}

	public final void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Null marks the location invalid. Otherwise it is invalid exactly when the text is "0", so
	 * "1" or any other text makes it valid.
	 */
	public final void setInvalid(String inv) {
		if (inv == null) {
			invalid = true;
			return;
		}

		invalid = inv.equalsIgnoreCase("0");
	}
}
