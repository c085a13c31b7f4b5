package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

final class DeleteSkinListener
    implements android.content.DialogInterface.OnClickListener
{
    private SkinListActivity activity;
    private final SkinItem skin;

    DeleteSkinListener(SkinListActivity skinlistactivity, SkinItem skinitem)
    {
        activity = skinlistactivity;
        skin = skinitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(skin.name == null || !skin.name.equals("default"))
        {
            if(activity.currentSkin == null || !activity.currentSkin.equals(skin.name))
            {
                File file = new File(Environment.getExternalStorageDirectory(), (new StringBuilder("/Android/data/fancywidget/")).append(SkinListActivity.skinFolder).append("/").append(skin.name).toString());
                if(WeatherUtils.deleteRecursive(file))
                {
                    Toast.makeText(activity, activity.getString(R.string.skin_deleted, new Object[] {
                        skin.title
                    }), Toast.LENGTH_SHORT).show();
                    activity.reloadSkins();
                    Activity activity1 = activity.getParent();
                    if(activity1 != null && (activity1 instanceof TabbedSkinBrowser))
                        ((TabbedSkinBrowser)activity1).addPendingTag(skin.name);
                } else
                {
                    Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(activity, R.string.delete_current_skin, Toast.LENGTH_SHORT).show();
            }
        } else
        {
            Toast.makeText(activity, R.string.delete_default_skin, Toast.LENGTH_SHORT).show();
        }
    }
}
