/*
 * Drives the skin browser's UI from messages posted to the activity's handler. Code 1 shows the
 * skins and queues 4. Code 3 stops the thumbnail loader and also queues 4. Code 4 dismisses the
 * loading dialog and chooses between the list and the empty view. Code 2 changes the sort order,
 * and code 5 applies preview drawables sent by SkinThumbLoader.
 */
package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Iterator;
import java.util.Map;

final class SkinBrowserHandler extends Handler {
	private SkinBrowserActivity activity;

	SkinBrowserHandler(SkinBrowserActivity activity)
	{
		this.activity = activity;
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 1:
			activity.showSkins();
			// Queuing 4 instead of calling it directly lets the refresh run after this message
			// finishes.
			activity.handler.sendEmptyMessage(4);
			break;

		case 2:
			// arg1 carries the requested order; an unchanged order skips a needless re-sort.
			int order = message.arg1;
			if(order != activity.sortOrder)
			{
				activity.sortOrder = order;
				activity.adapter.sortBy(activity.sortOrder);
			}
			break;

		case 3:
			activity.stopThumbLoader();
			activity.handler.sendEmptyMessage(4);
			break;

		case 4:
			activity.dismissLoadingDialog();
			if(SkinCache.isEmpty(activity.skinCache))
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
			// Each map holds name-to-Drawable entries; SkinThumbLoader sends one entry per
			// message.
			Map previews = (Map)message.obj;
			if(previews != null)
			{
				SkinBrowserAdapter adapter = activity.adapter;
				if(previews != null)
				{
					boolean changed = false;
					String name;
					for(Iterator iterator = previews.keySet().iterator(); iterator.hasNext(); )
					{
						name = (String)iterator.next();
						Drawable drawable = (Drawable)previews.get(name);
						if(drawable == null)
							continue;
						SkinInfo skin = SkinCache.getSkin(adapter.activity.skinCache, name);
						if(skin == null)
							continue;
						if(drawable != null)
							skin.preview = drawable;
						changed = true;
					}

					// The list is redrawn once per message, and only if at least one preview was
					// stored.
					if(changed)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
