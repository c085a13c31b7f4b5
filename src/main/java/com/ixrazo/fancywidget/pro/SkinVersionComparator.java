package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

final class SkinVersionComparator implements Comparator
{
	private SkinBrowserActivity activity;

	SkinVersionComparator(SkinBrowserActivity skinbrowseractivity)
	{
		activity = skinbrowseractivity;
	}

	/**
	 * Skins with no cached info sort first, equal to each other. Otherwise they follow the natural order of their
	 * status values.
	 */
	public final int compare(Object obj, Object obj1)
	{
		String s = (String)obj;
		String s1 = (String)obj1;
		SkinCache cache1 = activity.skinCache;
		SkinInfo skininfo = SkinCache.getSkin(cache1, s);
		SkinCache cache2 = activity.skinCache;
		SkinInfo skininfo1 = SkinCache.getSkin(cache2, s1);
		int i;
		if(skininfo == null)
			i = skininfo1 == null ? 0 : -1;
		else
		if(skininfo1 == null)
			i = 1;
		else
			i = skininfo.status.compareTo(skininfo1.status);
		return i;
	}
}
