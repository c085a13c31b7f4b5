/*
 * Subclass of WeatherCondition that adds nothing to it.
 */
package com.ixrazo.fancywidget.pro.weather;

public final class WeatherResult extends WeatherCondition {
	// no data
}
