package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

final class SkinStatusComparator implements Comparator
{
	private SkinBrowserActivity activity;

	SkinStatusComparator(SkinBrowserActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Skins with no cached info sort first, equal to each other. Otherwise they follow the natural order of their
	 * status values.
	 */
	public final int compare(Object object1, Object object2)
	{
		SkinInfo skin1 = SkinCache.getSkin(activity.skinCache, (String)object1);
		SkinInfo skin2 = SkinCache.getSkin(activity.skinCache, (String)object2);
		int result;
		if(skin1 == null)
			result = skin2 == null ? 0 : -1;
		else
		if(skin2 == null)
			result = 1;
		else
			result = skin1.status.compareTo(skin2.status);
		return result;
	}
}
