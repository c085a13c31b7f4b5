/*
 * Drives the skin list screen from messages, running on the thread whose looper the handler was
 * created on. Code 1 scans and loads skins, and code 3 marks the list ready. Both then post code
 * 4, which chooses between the loading view and the list based on the activity's ready and
 * refresh-pending flags. Codes 5 and 2 carry maps keyed by skin name that set thumbnails, or merge
 * title, author and url into cached skins.
 */
package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.Set;

final class SkinListHandler extends Handler
{
    private SkinListActivity activity;

    SkinListHandler(SkinListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Shared by cases 5 and 2 so the adapter redraws only when at least one cached skin
        // matched.
        boolean changed = false;
        switch(message.what)
        {
        case 1:
            List list = null;
            // With skipLoad set, no scan happens and loadSkins receives null.
            if(!activity.skipLoad)
            {
                list = SkinListActivity.scanSkins();
                activity.syncWithCache(list);
            }
            activity.loadSkins(list);
            activity.handler.sendEmptyMessage(4);
            break;

        case 3:
            activity.markListReady();
            activity.handler.sendEmptyMessage(4);
            break;

        case 4:
            // A pending refresh is shown as soon as the cache holds skins, even before the list is
            // marked ready.
            if(!SkinListCache.isEmpty(activity.skinCache) && activity.refreshPending)
            {
                activity.clearRefreshPending();
                activity.showList();
            }
            if(!activity.listReady)
            {
                activity.showLoading();
            } else
            {
                if(activity.refreshPending)
                {
                    activity.clearRefreshPending();
                    activity.showList();
                }
                activity.hideProgress();
            }
            break;

        case 5:
            Map thumbnails = (Map)message.obj;
            if(thumbnails != null)
            {
                SkinListAdapter thumbnailAdapter = activity.adapter;
                // Only names with a drawable and a cached skin count, and the adapter redraws once
                // after the loop rather than once per entry.
                for(String name : (Set<String>)thumbnails.keySet())
                {
                    Drawable drawable = (Drawable)thumbnails.get(name);
                    if(drawable != null)
                    {
                        SkinItem skin = SkinListCache.getSkin(thumbnailAdapter.activity.skinCache, name);
                        if(skin != null)
                        {
                            if(drawable != null)
                                skin.thumbnail = drawable;
                            changed = true;
                        }
                    }
                }
                if(changed)
                    thumbnailAdapter.notifyDataSetChanged();
            }
            break;

        case 2:
            Map updates = (Map)message.obj;
            if(updates != null)
            {
                SkinListAdapter adapter = activity.adapter;
                for(String name : (Set<String>)updates.keySet())
                {
                    SkinUpdateInfo update = (SkinUpdateInfo)updates.get(name);
                    SkinItem skin = SkinListCache.getSkin(adapter.activity.skinCache, name);
                    if(skin != null)
                    {
                        // A null entry or a null field leaves the skin's values in place, yet any
                        // cached name still triggers a redraw.
                        if(update != null)
                        {
                            if(update.title != null)
                                skin.title = update.title;
                            if(update.author != null)
                                skin.author = update.author;
                            if(update.url != null)
                                skin.url = update.url;
                        }
                        changed = true;
                    }
                }
                if(changed)
                    adapter.notifyDataSetChanged();
            }
            break;

        default:
            break;
        }
    }

}
