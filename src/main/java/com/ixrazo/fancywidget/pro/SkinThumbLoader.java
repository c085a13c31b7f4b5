package com.ixrazo.fancywidget.pro;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Worker thread that loads preview images one skin at a time and posts each one to
 * activity.handler.
 */
final class SkinThumbLoader extends Thread {
	private SkinBrowserActivity activity;
	/**
	 * volatile so that a stop set from another thread is seen before the next skin.
	 */
	volatile boolean stopped;
	List skinNames;

	SkinThumbLoader(SkinBrowserActivity skinbrowseractivity)
	{
		stopped = false;
		activity = skinbrowseractivity;
	}

	public final void run()
	{
		if(skinNames != null)
		{
			int i = skinNames.size();
			if(i > 0)
			{
				int j = 0;
				do
				{
					if(j >= i)
						break;
					// Stopping returns at once, without sending completion message 3.
					if(stopped)
						return;
					String s1 = (String)skinNames.get(j);
					com.ixrazo.fancywidget.pro.SkinInfo skininfo1 = SkinCache.getSkin(activity.skinCache, s1);
					// Skins with a blank thumbnail name get no preview.
					if(skininfo1 != null && skininfo1.thumbnail != null && skininfo1.thumbnail.trim().length() != 0)
					{
						// Each preview travels as message 5, in its own one-entry map.
						HashMap hashmap = new HashMap();
						android.graphics.drawable.Drawable drawable = SkinInfo.loadPreview(skininfo1.thumbnail, skininfo1.type, skininfo1.modifiedTime);
						hashmap.put(s1, drawable);
						Message message = activity.handler.obtainMessage(5);
						message.obj = hashmap;
						activity.handler.sendMessage(message);
					}
					j++;
				} while(true);
				Message message1 = activity.handler.obtainMessage(3);
				activity.handler.sendMessage(message1);
				return;
			}
		}
		Log.w(SkinBrowserActivity.TAG, "Empty or null skin list");
	}
}
