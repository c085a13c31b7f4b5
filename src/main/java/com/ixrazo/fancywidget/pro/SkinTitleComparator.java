/*
 * Orders skin names by the name of their cached SkinInfo, using a Collator for the default locale.
 * Locale rules, rather than raw character codes, therefore decide the order.
 */
package com.ixrazo.fancywidget.pro;

import java.text.Collator;
import java.util.Comparator;

final class SkinTitleComparator implements Comparator
{
	private SkinBrowserActivity activity;
	private final Collator collator;

	SkinTitleComparator(SkinBrowserActivity activity)
	{
		this.activity = activity;
		// The collator is fixed to the default locale at construction time.
		collator = Collator.getInstance();
	}

	public final int compare(Object object1, Object object2)
	{
		SkinInfo skin1 = SkinCache.getSkin(activity.skinCache, (String)object1);
		SkinInfo skin2 = SkinCache.getSkin(activity.skinCache, (String)object2);
		int result;
		// Skins with no cached info or name sort before named ones, equal to each other.
		if(skin1 != null && skin1.name != null)
		{
			if(skin2 != null && skin2.name != null)
				result = collator.compare(skin1.name.toString(), skin2.name.toString());
			else
				result = 1;
		} else
		{
			result = skin2 != null && skin2.name != null ? -1 : 0;
		}
		return result;
	}
}
