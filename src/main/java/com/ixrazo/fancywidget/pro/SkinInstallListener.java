/*
 * Dialog button handler bound to one skin when it is built. Any button passes that skin's folder
 * name, type and modified time to downloadSkin, and which is ignored.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class SkinInstallListener implements DialogInterface.OnClickListener
{
	private SkinBrowserActivity activity;
	private final SkinInfo skin;

	SkinInstallListener(SkinBrowserActivity activity, SkinInfo skin)
	{
		this.activity = activity;
		this.skin = skin;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.downloadSkin(skin.folderName, skin.type, skin.modifiedTime);
	}
}
