/*
 * Holds one app entry for the picker list (package name, list position, label and icon), with the
 * icon starting as AppPickerActivity.defaultIcon when built through the public constructor.
 */
package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;

final class AppItem
{
	public String packageName;
	int position;
	public CharSequence label;
	public Drawable icon;

	public AppItem(String packageName, int position, CharSequence label)
	{
		this(packageName, position, label, AppPickerActivity.defaultIcon);
	}

	private AppItem(String packageName, int position, CharSequence label, Drawable icon)
	{
		this.position = position;
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
	}
}
