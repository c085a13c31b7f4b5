package com.ixrazo.fancywidget.pro;

import android.content.pm.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders ApplicationInfo entries by their cached label, using the default locale's collation.
 */
final class AppLabelComparator implements Comparator
{
	private AppPickerActivity activity;
	private final Collator collator;

	AppLabelComparator(AppPickerActivity app1)
	{
		activity = app1;
		collator = Collator.getInstance();
	}

	public final int compare(Object obj, Object obj1)
	{
		ApplicationInfo applicationinfo = (ApplicationInfo)obj;
		ApplicationInfo applicationinfo1 = (ApplicationInfo)obj1;
		AppListCache cache = activity.selectionState;
		com.ixrazo.fancywidget.pro.AppItem appitem = cache.getEntry(applicationinfo.packageName);
		AppListCache cache1 = activity.selectionState;
		com.ixrazo.fancywidget.pro.AppItem appitem1 = cache1.getEntry(applicationinfo1.packageName);
		int i;
		// An entry with no cached item or label sorts before one with a label; two such entries are
		// equal.
		if(appitem != null && appitem.label != null)
		{
			if(appitem1 != null && appitem1.label != null)
				i = collator.compare(appitem.label.toString(), appitem1.label.toString());
			else
				i = 1;
		} else
		{
			i = appitem1 != null && appitem1.label != null ? -1 : 0;
		}
		return i;
	}
}
