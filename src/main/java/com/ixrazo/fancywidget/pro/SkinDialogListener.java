package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class SkinDialogListener implements DialogInterface.OnClickListener
{
	private SkinBrowserActivity activity;

	SkinDialogListener(SkinBrowserActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Passes the clicked index to the activity, then cancels the dialog.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.setSortOrder(which);
		dialog.cancel();
	}
}
