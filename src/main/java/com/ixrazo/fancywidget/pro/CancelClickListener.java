/*
 * Dialog button handler that cancels the dialog whose button was pressed, which closes it and
 * fires any cancel listener it has, while the activity stays open.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private SkinBrowserActivity activity;

	CancelClickListener(SkinBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
		public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
		}
	}
