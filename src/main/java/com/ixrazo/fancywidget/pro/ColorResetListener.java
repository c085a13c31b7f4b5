/*
 * Sets the picker back to its default colour, pushing it into both the palette and the value
 * slider, then refreshing the preview.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorResetListener implements View.OnClickListener
{
	private ColorPickerActivity activity;

	ColorResetListener(ColorPickerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.currentColor = activity.defaultColor;
		// Both controls are updated so they agree with defaultColor before updatePreview draws it.
		activity.hsPalette.setColor(activity.currentColor);
		activity.valueSlider.setColor(activity.currentColor);
		activity.updatePreview();
	}
}
