/*
 * Orders skin ids by the display names of their skins, looked up in the activity's skin cache and
 * compared with the default-locale Collator.
 */
package com.ixrazo.fancywidget.pro;

import java.text.Collator;
import java.util.Comparator;

final class SkinBrowserNameComparator implements Comparator {
	
    private SkinBrowserActivity activity;
    private final Collator collator;
    
    SkinBrowserNameComparator(SkinBrowserActivity activity) {
        this.activity = activity;
        collator = Collator.getInstance();
    }

	@Override
	public int compare(Object object1, Object object2) {
    	SkinInfo info1 = SkinCache.getSkin(activity.skinCache, (String)object1);
        SkinInfo info2 = SkinCache.getSkin(activity.skinCache, (String)object2);

        // When the first skin or its name is missing the result is -1 whatever the second is; when
        // only the second is missing it is 1.
        if (info1 != null && info1.name != null) {
            if ((info2 != null) && (info2.name != null)) {
            	return collator.compare(info1.name.toString(), info2.name.toString());
            } else {
            	return 1;
            }
        } else {
        	return -1;
        }
	}
}
