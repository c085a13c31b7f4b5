package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class SkinDialogListener implements DialogInterface.OnClickListener
{
	private SkinBrowserActivity activity;

	SkinDialogListener(SkinBrowserActivity skinbrowseractivity)
	{
		activity = skinbrowseractivity;
	}

	/**
	 * Passes the clicked index i to the activity, then cancels the dialog.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.setSortOrder(i);
		dialoginterface.cancel();
	}
}
