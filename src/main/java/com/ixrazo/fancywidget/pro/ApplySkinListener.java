/*
 * Applies the chosen skin when the dialog button is pressed. The static skin type picks whether
 * the clock or the weather setting changes, and the list is then refreshed to mark the skin as
 * current. The widgets are updated through ApplySkinTask when external storage is mounted, or
 * otherwise by asking UpdateService to redraw all widgets.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class ApplySkinListener
    implements DialogInterface.OnClickListener
{
    private SkinListActivity activity;
    private final SkinItem skin;

    ApplySkinListener(SkinListActivity activity, SkinItem skin)
    {
        this.activity = activity;
        this.skin = skin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Switching the clock skin also removes the background files and the stored background
        // images. An unknown skin type returns without changing anything.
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
            // Without external storage the update happens here instead of in the task, and a clock
            // skin also gets its background alpha reset.
            if("skin_clock".equals(SkinListActivity.skinType))
                activity.settings.resetBackgroundAlpha();
            Intent intent = new Intent(activity, UpdateService.class);
            intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
            activity.startService(intent);
            Toast.makeText(activity, activity.getString(R.string.skin_applied, new Object[] {
                skin.title
            }), Toast.LENGTH_SHORT).show();
        }
    }
}
