/*
 * Saves the picker's current colour through setTextColor, starts UpdateService with the UPDATE_ALL
 * action, then closes the picker.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.view.View;

final class ColorApplyListener implements View.OnClickListener
{
	private ColorPickerActivity activity;

	ColorApplyListener(ColorPickerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		// The saved value is whatever currentColor holds at click time, including any reset or
		// restore done earlier by the other listeners.
		activity.prefs.setTextColor(activity.currentColor);
		Intent intent = new Intent(activity, UpdateService.class);
		intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
		activity.startService(intent);
		activity.finish();
	}
}
