package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorCurrentListener implements View.OnClickListener
{
	private ColorPickerActivity activity;

	ColorCurrentListener(ColorPickerActivity colorpickeractivity)
	{
		activity = colorpickeractivity;
	}

	/**
	 * Returns to initialColor and pushes it to both the palette and the slider, so they agree
	 * before the preview redraws.
	 */
	public final void onClick(View view)
	{
		activity.currentColor = activity.initialColor;
		ColorPickerPalette colorpickerpalette = activity.hsPalette;
		int i = activity.currentColor;
		colorpickerpalette.setColor(i);
		ColorValueSlider colorvalueslider = activity.valueSlider;
		int j = activity.currentColor;
		colorvalueslider.setColor(j);
		activity.updatePreview();
	}
}
