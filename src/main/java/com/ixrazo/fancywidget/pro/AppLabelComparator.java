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

	AppLabelComparator(AppPickerActivity activity)
	{
		this.activity = activity;
		collator = Collator.getInstance();
	}

	public final int compare(Object object1, Object object2)
	{
		AppItem app1 = activity.selectionState.getEntry(((ApplicationInfo)object1).packageName);
		AppItem app2 = activity.selectionState.getEntry(((ApplicationInfo)object2).packageName);
		int result;
		// An entry with no cached item or label sorts before one with a label; two such entries are
		// equal.
		if(app1 != null && app1.label != null)
		{
			if(app2 != null && app2.label != null)
				result = collator.compare(app1.label.toString(), app2.label.toString());
			else
				result = 1;
		} else
		{
			result = app2 != null && app2.label != null ? -1 : 0;
		}
		return result;
	}
}
