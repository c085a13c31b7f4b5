/*
 * Orders skin names by the download count of their skin cache entry, highest first. Names missing
 * from the cache are placed ahead of the ones that are found.
 */
package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

final class DownloadCountComparator implements Comparator
{
    private SkinBrowserActivity activity;

    DownloadCountComparator(SkinBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        SkinInfo skin1 = SkinCache.getSkin(activity.skinCache, (String)object1);
        SkinInfo skin2 = SkinCache.getSkin(activity.skinCache, (String)object2);
        if(skin1 != null)
        {
            if(skin2 == null)
                return 1;
            int difference = skin1.downloadCount - skin2.downloadCount;
            if(difference < 0)
                return 1;
            if(difference == 0)
                return 0;
        }
        // Reached when skin1 has more downloads or is missing. For example, 10 versus 5 gives -1,
        // so skin1 sorts first; two missing skins compare equal.
        return skin1 == null && skin2 == null ? 0 : -1;
    }
}
