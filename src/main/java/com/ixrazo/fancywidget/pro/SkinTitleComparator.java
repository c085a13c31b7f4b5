package com.ixrazo.fancywidget.pro;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders skin names by their cached display name, using the default locale's collation.
 */
final class SkinTitleComparator implements Comparator
{
	private SkinBrowserActivity activity;
	private final Collator collator;

	SkinTitleComparator(SkinBrowserActivity skinbrowseractivity)
	{
		activity = skinbrowseractivity;
		collator = Collator.getInstance();
	}

	public final int compare(Object obj, Object obj1)
	{
		String s = (String)obj;
		String s1 = (String)obj1;
		SkinCache cache1 = activity.skinCache;
		SkinInfo skininfo = SkinCache.getSkin(cache1, s);
		SkinCache cache2 = activity.skinCache;
		SkinInfo skininfo1 = SkinCache.getSkin(cache2, s1);
		int i;
		// Skins with no cached info or name sort before named ones, equal to each other.
		if(skininfo != null && skininfo.name != null)
		{
			if(skininfo1 != null && skininfo1.name != null)
				i = collator.compare(skininfo.name.toString(), skininfo1.name.toString());
			else
				i = 1;
		} else
		{
			i = skininfo1 != null && skininfo1.name != null ? -1 : 0;
		}
		return i;
	}
}
