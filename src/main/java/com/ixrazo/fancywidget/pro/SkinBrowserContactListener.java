/*
 * Dialog button handler that contacts a skin's author. With a valid email it opens a mail composer
 * addressed to that email, with the skin name as the subject. Otherwise it opens the skin's URL
 * for viewing.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class SkinBrowserContactListener implements DialogInterface.OnClickListener {
	private SkinBrowserActivity activity;
	private final String email;
	private final SkinInfo skinInfo;

	SkinBrowserContactListener(SkinBrowserActivity activity, String email, SkinInfo skinInfo) {
		this.activity = activity;
		this.email = email;
		this.skinInfo = skinInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent mailCommand = new Intent();
		if (WeatherUtils.isValidEmail(email)) {
			mailCommand.setAction(Intent.ACTION_SEND);
			mailCommand.setType("message/rfc822");
			mailCommand.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			mailCommand.putExtra(Intent.EXTRA_SUBJECT, skinInfo.name);
		} else {
			mailCommand.setAction(Intent.ACTION_VIEW);
			mailCommand.setData(Uri.parse(skinInfo.url));
		}

		// The target activity is started in a new task.
		mailCommand.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(mailCommand);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
		}
	}
}
