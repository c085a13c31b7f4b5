/*
 * Zenith angles in degrees that define sunrise, sunset and twilight; OFFICIAL is 90°50′, and each
 * twilight adds six more degrees.
 */
package com.ixrazo.fancywidget.pro.sun;

import java.math.BigDecimal;

public enum Zenith {
	ASTRONOMICAL(BigDecimal.valueOf(108)), NAUTICAL(BigDecimal.valueOf(102)), CIVIL(
			BigDecimal.valueOf(96)), OFFICIAL(BigDecimal.valueOf(90.8333));
	private final BigDecimal degrees;

	Zenith(BigDecimal degrees) {
		this.degrees = degrees;
	}

	public final BigDecimal getDegrees() {
		return degrees;
	}
}
