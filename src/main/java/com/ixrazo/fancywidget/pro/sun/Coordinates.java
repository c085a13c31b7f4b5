package com.ixrazo.fancywidget.pro.sun;

import java.math.BigDecimal;

/**
 * There are no setters, so both values stay as they were at construction.
 */
public final class Coordinates {
	private BigDecimal latitude;
	private BigDecimal longitude;

	/**
	 * Creates new coordinates.
	 * 
	 * @param latitude
	 *            the latitude of this coordinate pair.
	 * @param longitude
	 *            the longitude of this coordinate pair.
	 */
	public Coordinates(double latitude, double longitude) {
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827... and not the decimal as written.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	/**
	 * Get latitude from coordinate pair.
	 * 
	 * @return latitude.
	 */
	public final BigDecimal getLatitude() {
		return latitude;
	}

	/**
	 * Get longitude from coordinate pair.
	 * 
	 * @return longitude.
	 */
	public final BigDecimal getLongitude() {
		return longitude;
	}
}
