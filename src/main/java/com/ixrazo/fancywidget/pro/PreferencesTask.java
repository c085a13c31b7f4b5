/*
 * Rebuilds the widget background images off the UI thread while a saving dialog is shown. The
 * dialog opens before the work and is dismissed after it. Old image files are deleted and their
 * stored settings cleared before new backgrounds are generated, so nothing old is left behind.
 */
package com.ixrazo.fancywidget.pro;

import android.os.AsyncTask;

final class PreferencesTask extends AsyncTask {
	private PreferencesActivity activity;

	PreferencesTask(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		WidgetImageCache helper = new WidgetImageCache(activity);
		helper.deleteBackgroundFiles();
		activity.settings.clearBackgroundImages();
		helper.generateBackgrounds();

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		PreferencesActivity.dismissSavingDialog(activity);
	}

	@Override
	protected void onPreExecute() {
		PreferencesActivity.showSavingDialog(activity);
	}
}
