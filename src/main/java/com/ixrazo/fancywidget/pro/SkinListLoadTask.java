/*
 * Loads the skin list on a background thread through the browser, then on the UI thread shows an
 * error toast if loading failed and tells the browser the load finished.
 */
package com.ixrazo.fancywidget.pro;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

final class SkinListLoadTask extends AsyncTask {
	private SkinBrowserActivity browser;

	SkinListLoadTask(SkinBrowserActivity browser) {
		this.browser = browser;
	}

	protected final Object doInBackground(Object... params) {
		Log.d(SkinBrowserActivity.TAG, "Updating skin list...");
		return this.browser.loadSkinList();
	}

	protected final void onPostExecute(Object result) {
		// The result of loadSkinList is unboxed here, so it must be a Boolean.
		boolean success = (Boolean) result;

		if (!success) {
			this.browser.onLoadFailed();
			Toast.makeText(this.browser, R.string.load_skin_list_error, Toast.LENGTH_SHORT).show();
		}

		// Reached after a failure as well, so onSkinListLoaded runs once for every completed load.
		this.browser.onSkinListLoaded();
	}
}
