/*
 * Opens a way to reach a skin's author. A valid email address yields a send intent with the skin
 * title as subject, and any other address falls back to viewing the skin's url. If no app can take
 * the intent, an error toast is shown.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class ContactClickListener
    implements DialogInterface.OnClickListener
{
    private final String address;
    private SkinListActivity activity;
    private final SkinItem skin;

    ContactClickListener(SkinListActivity activity, String address, SkinItem skin)
    {
        this.activity = activity;
        this.address = address;
        this.skin = skin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent();
        if(WeatherUtils.isValidEmail(address))
        {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                address
            });
            intent.putExtra(Intent.EXTRA_SUBJECT, skin.title);
        } else
        {
            intent.setAction(Intent.ACTION_VIEW);
            // The address itself is not used in this branch; only the skin url is opened.
            intent.setData(Uri.parse(skin.url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // Reached when no app can handle the intent, for example when no mail client is
            // installed, so the user gets a short error instead of a crash.
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
