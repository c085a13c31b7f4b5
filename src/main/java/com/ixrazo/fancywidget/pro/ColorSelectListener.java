package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorSelectListener implements ItemClickListener
{
	private ColorPickerActivity activity;

	ColorSelectListener(ColorPickerActivity colorpickeractivity)
	{
		activity = colorpickeractivity;
	}

	@Override
	public final void onItemClick(View view, int i)
	{
		// Only the other control is synced and redrawn, since the one that reported the colour
		// already shows it. With a null view, neither control is touched but currentColor still
		// changes.
		if(view != null)
			if(view == activity.hsPalette)
			{
				ColorValueSlider colorvalueslider = activity.valueSlider;
				colorvalueslider.setColorAndRedraw(i);
			} else
			if(view == activity.valueSlider)
			{
				ColorPickerPalette colorpickerpalette = activity.hsPalette;
				colorpickerpalette.setColorAndRedraw(i);
			}
		activity.currentColor = i;
		activity.updatePreview();
	}
}
