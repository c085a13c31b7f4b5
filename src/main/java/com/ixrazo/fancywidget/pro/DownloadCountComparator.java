package com.ixrazo.fancywidget.pro;

import java.util.Comparator;

final class DownloadCountComparator implements Comparator
{
    private SkinBrowserActivity activity;

    DownloadCountComparator(SkinBrowserActivity skinbrowseractivity)
    {
        activity = skinbrowseractivity;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String s = (String)obj;
        String s1 = (String)obj1;
        SkinInfo skininfo = SkinCache.getSkin(activity.skinCache, s);
        SkinInfo skininfo1 = SkinCache.getSkin(activity.skinCache, s1);
        if(skininfo != null)
        {
            if(skininfo1 == null)
                return 1;
            int i = skininfo.versionCode - skininfo1.versionCode;
            if(i < 0)
                return 1;
            if(i == 0)
                return 0;
        }
        return skininfo == null && skininfo1 == null ? 0 : -1;
    }
}
