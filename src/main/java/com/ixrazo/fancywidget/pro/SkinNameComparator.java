package com.ixrazo.fancywidget.pro;

import java.text.Collator;
import java.util.Comparator;

final class SkinNameComparator
    implements Comparator
{
    private SkinListActivity activity;
    private final Collator collator = Collator.getInstance();

    SkinNameComparator(SkinListActivity skinlistactivity)
    {
        activity = skinlistactivity;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        String s = (String)obj;
        String s1 = (String)obj1;

        SkinItem aSkinItem1 = SkinListCache.getSkin(activity.skinCache, s);
        SkinItem aSkinItem2 = SkinListCache.getSkin(activity.skinCache, s1);

        if(aSkinItem1 == null || aSkinItem1.title == null)
            return aSkinItem2 == null || aSkinItem2.title == null ? 0 : -1;
        if(aSkinItem2 == null || aSkinItem2.title == null)
            return 1;

        if(aSkinItem1.name.equals("default"))
            return aSkinItem2.name.equals("default") ? 0 : -1;

        if(aSkinItem2.name.equals("default"))
            return 1;

        return collator.compare(aSkinItem1.title.toString(), aSkinItem2.title.toString());
    }
}
