/*
 * Licensing callback for the preferences screen. The no-argument a() shows dialog 3 while the
 * activity is not finishing. The int callback routes to a() when the value differs from the
 * activity's nonce, and the error callback logs the error and routes there too.
 */
package com.ixrazo.fancywidget.pro;

import android.util.Log;

final class LicenseCallback2 implements com.android.vending.licensing.p {
	private PreferencesActivity activity;

	LicenseCallback2(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
			if (!activity.isFinishing()) {
				// Any exception from showing the dialog is caught and dropped, so it never reaches
				// the caller.
				try {
					activity.showDialog(3);
				} catch (Exception e) {
				}
			}
	}

	@Override
	public final void a(int response) {
			if (!activity.isFinishing() && response != activity.nonce) {
				Log.e(PreferencesActivity.TAG, "Nonce doesn't match.");
				a();
			}
	}

	@Override
	public final void a(com.android.vending.licensing.u e) {
			if (!activity.isFinishing()) {
				Log.w(PreferencesActivity.TAG, "LVL application error: " + e);
				a();
			}
	}
}
