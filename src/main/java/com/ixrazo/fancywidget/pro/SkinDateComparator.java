package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

/**
 * Orders skins newest first by modifiedTime.
 */
final class SkinDateComparator implements Comparator
{
	private SkinBrowserActivity activity;

	SkinDateComparator(SkinBrowserActivity activity)
	{
		this.activity = activity;
	}

	public final int compare(Object object1, Object object2)
	{
		SkinInfo skin1 = SkinCache.getSkin(activity.skinCache, (String)object1);
		SkinInfo skin2 = SkinCache.getSkin(activity.skinCache, (String)object2);
		int result;
		// Skins with no cached info sort before the rest, equal to each other.
		if(skin1 != null)
		{
			if(skin2 != null)
			{
				long difference = skin1.modifiedTime - skin2.modifiedTime;
				// For times 200 and 100, the difference is 100 and the result is -1, so 200 comes first.
				if(difference < 0L)
					result = 1;
				else
				if(difference == 0L)
					result = 0;
				else
					result = -1;
			} else
			{
				result = 1;
			}
		} else
		{
			result = skin2 == null ? 0 : -1;
		}
		return result;
	}
}
