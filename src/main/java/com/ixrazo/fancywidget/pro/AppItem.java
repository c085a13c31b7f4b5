package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;

/**
 * Starts with AppPickerActivity.defaultIcon until a real icon is assigned.
 */
final class AppItem
{
	public String packageName;
	int position;
	public CharSequence label;
	public Drawable icon;

	public AppItem(String s, int i, CharSequence charsequence)
	{
		this(s, i, charsequence, AppPickerActivity.defaultIcon);
	}

	private AppItem(String s, int i, CharSequence charsequence, Drawable drawable)
	{
		position = i;
		packageName = s;
		label = charsequence;
		icon = drawable;
	}
}
