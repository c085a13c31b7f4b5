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

    SkinListHandler(SkinListActivity skinlistactivity)
    {
        activity = skinlistactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        boolean flag = false;
        switch(message.what)
        {
        case 1:
            List list = null;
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
            Map map1 = (Map)message.obj;
            if(map1 != null)
            {
                SkinListAdapter skinlistadapter1 = activity.adapter;
                for(String s1 : (Set<String>)map1.keySet())
                {
                    Drawable drawable = (Drawable)map1.get(s1);
                    if(drawable != null)
                    {
                        SkinItem skinitem1 = SkinListCache.getSkin(skinlistadapter1.activity.skinCache, s1);
                        if(skinitem1 != null)
                        {
                            if(drawable != null)
                                skinitem1.thumbnail = drawable;
                            flag = true;
                        }
                    }
                }
                if(flag)
                    skinlistadapter1.notifyDataSetChanged();
            }
            break;

        case 2:
            Map map = (Map)message.obj;
            if(map != null)
            {
                SkinListAdapter skinlistadapter = activity.adapter;
                for(String s : (Set<String>)map.keySet())
                {
                    SkinUpdateInfo skinupdateinfo = (SkinUpdateInfo)map.get(s);
                    SkinItem skinitem = SkinListCache.getSkin(skinlistadapter.activity.skinCache, s);
                    if(skinitem != null)
                    {
                        if(skinupdateinfo != null)
                        {
                            if(skinupdateinfo.title != null)
                                skinitem.title = skinupdateinfo.title;
                            if(skinupdateinfo.author != null)
                                skinitem.author = skinupdateinfo.author;
                            if(skinupdateinfo.url != null)
                                skinitem.url = skinupdateinfo.url;
                        }
                        flag = true;
                    }
                }
                if(flag)
                    skinlistadapter.notifyDataSetChanged();
            }
            break;

        default:
            break;
        }
    }

}
