/*
 * Holds a single int value together with a reference to its ColorPickerActivity.
 */
package com.ixrazo.fancywidget.pro;

final class ColorSlot
{
	int value;
	private ColorPickerActivity activity;

	ColorSlot(ColorPickerActivity activity)
	{
		this.activity = activity;
	}
}
