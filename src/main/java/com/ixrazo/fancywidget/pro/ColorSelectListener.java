package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorSelectListener implements ItemClickListener
{
	private ColorPickerActivity activity;

	ColorSelectListener(ColorPickerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(View view, int color)
	{
		// Only the other control is synced and redrawn, since the one that reported the colour
		// already shows it. With a null view, neither control is touched but currentColor still
		// changes.
		if(view != null)
			if(view == activity.hsPalette)
			{
				activity.valueSlider.setColorAndRedraw(color);
			} else
			if(view == activity.valueSlider)
			{
				activity.hsPalette.setColorAndRedraw(color);
			}
		activity.currentColor = color;
		activity.updatePreview();
	}
}
