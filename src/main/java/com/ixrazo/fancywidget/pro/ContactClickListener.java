package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class ContactClickListener
    implements android.content.DialogInterface.OnClickListener
{
    private final String address;
    private SkinListActivity activity;
    private final SkinItem skin;

    ContactClickListener(SkinListActivity skinlistactivity, String s, SkinItem skinitem)
    {
        activity = skinlistactivity;
        address = s;
        skin = skinitem;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent();
        if(WeatherUtils.isValidEmail(address))
        {
            intent.setAction("android.intent.action.SEND");
            intent.setType("message/rfc822");
            intent.putExtra("android.intent.extra.EMAIL", (new String[] {
                address
            }));
            intent.putExtra("android.intent.extra.SUBJECT", skin.title);
        } else
        {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(skin.url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException activitynotfoundexception)
        {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
