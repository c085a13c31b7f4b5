package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Iterator;
import java.util.Map;

final class SkinBrowserHandler extends Handler {
	private SkinBrowserActivity activity;

	SkinBrowserHandler(SkinBrowserActivity skinbrowseractivity)
	{
		activity = skinbrowseractivity;
	}

	/**
	 * Runs on the handler's thread. Message 5 carries a map from skin name to preview.
	 */
	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 1:
			activity.showSkins();
			Handler handler = activity.handler;
			// Messages 1 and 3 both end by posting 4 to refresh the list.
			handler.sendEmptyMessage(4);
			break;

		case 2:
			int i = message.arg1;
			// Re-sorts only when the order actually changes.
			if(i != activity.sortOrder)
			{
				activity.sortOrder = i;
				SkinBrowserAdapter skinbrowseradapter = activity.adapter;
				int j = activity.sortOrder;
				skinbrowseradapter.sortBy(j);
			}
			break;

		case 3:
			activity.stopThumbLoader();
			Handler handler1 = activity.handler;
			handler1.sendEmptyMessage(4);
			break;

		case 4:
			activity.dismissLoadingDialog();
			SkinCache cache2 = activity.skinCache;
			boolean flag1 = SkinCache.isEmpty(cache2);
			if(flag1)
			{
				activity.findViewById(R.id.list_view).setVisibility(View.GONE);
				activity.findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
				activity.stopThumbLoader();
			}
			// An empty catalog keeps the empty message; otherwise the list shows unless hidden.
			else if(!activity.hideList)
			{
				activity.findViewById(R.id.list_view).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.list_empty).setVisibility(View.GONE);
				activity.showList();
			}
			break;

		case 5:
			Map map = (Map)message.obj;
			if(map != null)
			{
				SkinBrowserAdapter skinbrowseradapter1 = activity.adapter;
				if(map != null)
				{
					boolean flag = false;
					String s;
					for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); )
					{
						s = (String)iterator.next();
						Drawable drawable = (Drawable)map.get(s);
						// Null previews and names that are no longer cached are skipped.
						if(drawable == null)
							continue;
						SkinCache cache = skinbrowseradapter1.activity.skinCache;
						SkinInfo skininfo = SkinCache.getSkin(cache, s);
						if(skininfo == null)
							continue;
						if(drawable != null)
							skininfo.preview = drawable;
						flag = true;
					}

					// One notification covers the whole batch, and none is sent if nothing
					// changed.
					if(flag)
						skinbrowseradapter1.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
