package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorResetListener implements View.OnClickListener
{
	private ColorPickerActivity activity;

	ColorResetListener(ColorPickerActivity colorpickeractivity)
	{
		activity = colorpickeractivity;
	}

	/**
	 * Restores defaultColor and pushes it to both the palette and the slider, so they agree before
	 * the preview redraws.
	 */
	public final void onClick(View view)
	{
		activity.currentColor = activity.defaultColor;
		ColorPickerPalette colorpickerpalette = activity.hsPalette;
		int i = activity.currentColor;
		colorpickerpalette.setColor(i);
		ColorValueSlider colorvalueslider = activity.valueSlider;
		int j = activity.currentColor;
		colorvalueslider.setColor(j);
		activity.updatePreview();
	}
}
