/*
 * Sorts skin names by the title of their cached entry using the default-locale Collator. Entries
 * that are missing or have no title come first, and the skin named default comes ahead of all
 * other titled ones.
 */
package com.ixrazo.fancywidget.pro;

import java.text.Collator;
import java.util.Comparator;

final class SkinNameComparator
    implements Comparator
{
    private SkinListActivity activity;
    private final Collator collator = Collator.getInstance();

    SkinNameComparator(SkinListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final int compare(Object object1, Object object2)
    {
        SkinItem skin1 = SkinListCache.getSkin(activity.skinCache, (String)object1);
        SkinItem skin2 = SkinListCache.getSkin(activity.skinCache, (String)object2);

        if(skin1 == null || skin1.title == null)
            return skin2 == null || skin2.title == null ? 0 : -1;
        if(skin2 == null || skin2.title == null)
            return 1;

        // For example, default compared with any other titled skin gives -1, so it leads the list
        // whatever its title is.
        if(skin1.name.equals("default"))
            return skin2.name.equals("default") ? 0 : -1;

        if(skin2.name.equals("default"))
            return 1;

        return collator.compare(skin1.title.toString(), skin2.title.toString());
    }
}
