package com.ixrazo.fancywidget.pro;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SkinItems keyed by skin name. Adding the same name again replaces the earlier item.
 */
final class SkinCache2
{
	Map cache;
	private SkinListActivity activity;

	SkinCache2(SkinListActivity skinlistactivity)
	{
		activity = skinlistactivity;
		cache = new HashMap();
	}

	static SkinItem access$000(SkinCache2 skincache, String s)
	{
		return (SkinItem)skincache.cache.get(s);
	}

	static boolean access$100(SkinCache2 skincache)
	{
		return skincache.cache.size() == 0;
	}

	static Set access$200(SkinCache2 skincache)
	{
		// Returns the map's live key view, not a copy.
		return skincache.cache.keySet();
	}

	public final void addSkin(SkinItem skinitem)
	{
		// Null items and items without a name are ignored.
		if(skinitem != null)
			if(skinitem.name != null)
			{
				Map map = cache;
				String s = skinitem.name;
				map.put(s, skinitem);
			}
	}

	public final void removeSkin(String s)
	{
		if(s != null)
			cache.remove(s);
	}
}
