/*
 * Dialog button handler that does nothing, so pressing the button only lets the dialog's usual
 * dismissal happen.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	private SkinBrowserActivity activity;

	NoOpClickListener(SkinBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
		public final void onClick(DialogInterface dialog, int which) {
		}
	}
