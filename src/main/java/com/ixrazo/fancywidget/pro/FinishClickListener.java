/*
 * Dialog button handler that closes the whole skin browser activity it was built with when the
 * button is pressed, rather than only the dialog.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	private SkinBrowserActivity activity;

	FinishClickListener(SkinBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
		public final void onClick(DialogInterface dialog, int which) {
      activity.finish();
		}
	}
