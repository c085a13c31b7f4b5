package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

/**
 * Orders skins newest first by modifiedTime.
 */
final class SkinDateComparator implements Comparator
{
	private SkinBrowserActivity activity;

	SkinDateComparator(SkinBrowserActivity skinbrowseractivity)
	{
		activity = skinbrowseractivity;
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
		// Skins with no cached info sort before the rest, equal to each other.
		if(skininfo != null)
		{
			if(skininfo1 != null)
			{
				long l = skininfo.modifiedTime - skininfo1.modifiedTime;
				// For times 200 and 100, l = 100 and the result is -1, so 200 comes first.
				if(l < 0L)
					i = 1;
				else
				if(l == 0L)
					i = 0;
				else
					i = -1;
			} else
			{
				i = 1;
			}
		} else
		{
			i = skininfo1 == null ? 0 : -1;
		}
		return i;
	}
}
