/*
 * A background thread that loads skin previews off the UI thread; skinNames must be set before
 * start(). For each skin with a non-blank thumbnail name, it loads the preview and posts message 5
 * with a one-entry map. After the last skin it posts 3, which stops the loader and refreshes the
 * view.
 */
package com.ixrazo.fancywidget.pro;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

final class SkinThumbLoader extends Thread {
	private SkinBrowserActivity activity;
	/**
	 * Checked before each skin, so setting it ends the run after the current skin, and 3 is then
	 * not sent.
	 */
	volatile boolean stopped;
	List skinNames;

	SkinThumbLoader(SkinBrowserActivity activity)
	{
		stopped = false;
		this.activity = activity;
	}

	public final void run()
	{
		if(skinNames != null)
		{
			int count = skinNames.size();
			if(count > 0)
			{
				int index = 0;
				do
				{
					if(index >= count)
						break;
					if(stopped)
						return;
					String name = (String)skinNames.get(index);
					SkinInfo skin = SkinCache.getSkin(activity.skinCache, name);
					// Skins with a blank thumbnail name get no preview.
					if(skin != null && skin.thumbnail != null && skin.thumbnail.trim().length() != 0)
					{
						HashMap previews = new HashMap();
						previews.put(name, SkinInfo.loadPreview(skin.thumbnail, skin.type, skin.modifiedTime));
						Message message = activity.handler.obtainMessage(5);
						message.obj = previews;
						activity.handler.sendMessage(message);
					}
					index++;
				} while(true);
				activity.handler.sendMessage(activity.handler.obtainMessage(3));
				return;
			}
		}
		// Reached only for a null or empty list; no message is posted then.
		Log.w(SkinBrowserActivity.TAG, "Empty or null skin list");
	}
}
