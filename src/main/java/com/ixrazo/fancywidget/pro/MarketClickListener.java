package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class MarketClickListener implements DialogInterface.OnClickListener
{
	private SkinBrowserActivity activity;

	MarketClickListener(SkinBrowserActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
		try
		{
			activity.startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
		}
		// The browser finishes whether the store opened or the toast was shown.
		activity.finish();
	}
}
