/*
 * Restores the colour the picker opened with, pushing it into both the palette and the value
 * slider, then refreshing the preview.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorCurrentListener implements View.OnClickListener
{
	private ColorPickerActivity activity;

	ColorCurrentListener(ColorPickerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.currentColor = activity.initialColor;
		// Both controls are set here because the change comes from neither of them, unlike a
		// selection made on one control.
		activity.hsPalette.setColor(activity.currentColor);
		activity.valueSlider.setColor(activity.currentColor);
		activity.updatePreview();
	}
}
