/*
 * Keeps skins in a map keyed by name; addSkin and removeSkin change it, while the static helpers
 * read it through the given instance.
 */
package com.ixrazo.fancywidget.pro;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class SkinListCache
{
	Map cache;
	private SkinListActivity activity;

	SkinListCache(SkinListActivity activity)
	{
		this.activity = activity;
		cache = new HashMap();
	}

	static SkinItem getSkin(SkinListCache skinCache, String name)
	{
		return (SkinItem)skinCache.cache.get(name);
	}

	static boolean isEmpty(SkinListCache skinCache)
	{
		return skinCache.cache.size() == 0;
	}

	static Set getNames(SkinListCache skinCache)
	{
		return skinCache.cache.keySet();
	}

	public final void addSkin(SkinItem skin)
	{
		// Skins with no name are dropped, and a name already present is replaced by the newer
		// skin.
		if(skin != null)
			if(skin.name != null)
			{
				cache.put(skin.name, skin);
			}
	}

	public final void removeSkin(String name)
	{
		if(name != null)
			cache.remove(name);
	}
}
