/*
 * Closes the color picker screen when the clicked view is tapped, by finishing the activity passed
 * to the constructor.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

final class ColorPickerCloseListener implements View.OnClickListener{
	private ColorPickerActivity pickerActivity;
	
	ColorPickerCloseListener(ColorPickerActivity activity){
		this.pickerActivity = activity;
	}
	
	public final void onClick(View v){
		this.pickerActivity.finish();
	}
}
