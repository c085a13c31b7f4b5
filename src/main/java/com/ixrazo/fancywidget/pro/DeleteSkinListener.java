/*
 * Deletes an installed skin's folder when the dialog is confirmed. The skin named default and the
 * skin currently in use are refused, each with its own toast. After a successful delete the list
 * reloads and, when the screen is hosted in a TabbedSkinBrowser, the parent receives the skin name
 * through addPendingTag.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

final class DeleteSkinListener
    implements DialogInterface.OnClickListener
{
    private SkinListActivity activity;
    private final SkinItem skin;

    DeleteSkinListener(SkinListActivity activity, SkinItem skin)
    {
        this.activity = activity;
        this.skin = skin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if(skin.name == null || !skin.name.equals("default"))
        {
            if(activity.currentSkin == null || !activity.currentSkin.equals(skin.name))
            {
                // For folder F and skin N the path is <external
                // storage>/Android/data/fancywidget/F/N, and the whole tree under it is removed.
                File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + SkinListActivity.skinFolder + "/" + skin.name);
                if(WeatherUtils.deleteRecursive(file))
                {
                    Toast.makeText(activity, activity.getString(R.string.skin_deleted, new Object[] {
                        skin.title
                    }), Toast.LENGTH_SHORT).show();
                    activity.reloadSkins();
                    Activity parent = activity.getParent();
                    if(parent != null && (parent instanceof TabbedSkinBrowser))
                        ((TabbedSkinBrowser)parent).addPendingTag(skin.name);
                } else
                {
                    // A failed recursive delete leaves the list unchanged and only shows the
                    // generic error.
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
