package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class ApplySkinListener
    implements android.content.DialogInterface.OnClickListener
{
    private SkinListActivity activity;
    private final SkinItem skin;

    ApplySkinListener(SkinListActivity skinlistactivity, SkinItem skinitem)
    {
        activity = skinlistactivity;
        skin = skinitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if("skin_clock".equals(SkinListActivity.skinType))
        {
            activity.settings.setClockSkin(skin.name);
            activity.skinAdapter.deleteBackgroundFiles();
            activity.settings.clearBackgroundImages();
        } else 
        if("skin_weather".equals(SkinListActivity.skinType))
            activity.settings.setWeatherSkin(skin.name);
        else
            return;
        activity.currentSkin = skin.name;
        activity.adapter.notifyDataSetChanged();
        if(WeatherUtils.isExternalStorageMounted())
        {
            try
            {
                (new ApplySkinTask(activity)).execute(new String[] {
                    skin.title
                });
            }
            catch(Exception exception)
            {
                Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
            }
        } else
        {
            if("skin_clock".equals(SkinListActivity.skinType))
                activity.settings.resetBackgroundAlpha();
            Intent intent = new Intent(activity, com.ixrazo.fancywidget.pro.UpdateService.class);
            intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
            activity.startService(intent);
            Toast.makeText(activity, activity.getString(R.string.skin_applied, new Object[] {
                skin.title
            }), Toast.LENGTH_SHORT).show();
        }
    }
}
