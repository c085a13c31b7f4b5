package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class SkinInstallListener implements DialogInterface.OnClickListener
{
	private SkinBrowserActivity activity;
	private final SkinInfo skin;

	/**
	 * Captures the skin when the dialog is built. A click passes its folder, type and modified
	 * time on.
	 */
	SkinInstallListener(SkinBrowserActivity skinbrowseractivity, SkinInfo skininfo)
	{
		activity = skinbrowseractivity;
		skin = skininfo;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		String s = skin.folderName;
		String j = skin.type;
		long l = skin.modifiedTime;
		activity.downloadSkin(s, j, l);
	}
}
