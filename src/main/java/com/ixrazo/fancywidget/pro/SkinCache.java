/*
 * Holds skin descriptions for the skin browser in a map keyed by folder name, where a later skin
 * with the same folder name replaces the earlier one.
 */
package com.ixrazo.fancywidget.pro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SkinCache {
    Map skins;
    private SkinBrowserActivity activity;

    SkinCache(SkinBrowserActivity act) {
        activity = act;
        skins = new HashMap();
    }

    static SkinInfo getSkin(SkinCache cache, String folderName) {
        return (SkinInfo) cache.skins.get(folderName);
    }

    static boolean isEmpty(SkinCache cache) {
        return cache.skins.size() == 0;
    }

    /**
     * Returns a new list, so later changes to the cache leave it untouched; its order follows the
     * HashMap and is not stable.
     */
    static List getNames(SkinCache cache) {
        List list = new ArrayList();
        for (Object folderName : cache.skins.keySet()) {
            list.add(folderName);
        }
        return list;
    }

    static void clear(SkinCache cache) {
        cache.skins.clear();
    }
    
    public final void addSkin(SkinInfo skin) {
        if (skin != null && skin.folderName != null)
            skins.put(skin.folderName, skin);
    }
}
