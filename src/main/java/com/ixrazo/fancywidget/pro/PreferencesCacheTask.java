/*
 * Clears cached widget images on a background thread while the preferences screen shows its saving
 * dialog, opened before and closed after the work. A true first argument also deletes clock and
 * weather skin files; false clears backgrounds according to whether external storage is mounted.
 */
package com.ixrazo.fancywidget.pro;

import android.os.AsyncTask;

final class PreferencesCacheTask extends AsyncTask {
    private PreferencesActivity activity;
    
    PreferencesCacheTask(PreferencesActivity act) {
        super();
        this.activity = act;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        WidgetImageCache cache = new WidgetImageCache(activity);
        if ((Boolean) args[0]) {
            cache.clearBackgrounds(false);
            cache.deleteClockSkinFiles();
            cache.deleteInternalWeatherFiles();
            cache.deleteWeatherSkinFiles();
        } else {
            boolean mounted = WeatherUtils.isExternalStorageMounted();
            cache.clearBackgrounds(mounted);
            cache.deleteInternalWeatherFiles();
            
            // Without mounted external storage, background files are deleted and the stored
            // background image settings are cleared too.
            if (!mounted) {
                cache.deleteBackgroundFiles();
                activity.settings.clearBackgroundImages();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object args) {
        PreferencesActivity.dismissSavingDialog(activity);
    }

    @Override
    protected final void onPreExecute() {
        PreferencesActivity.showSavingDialog(activity);
    }
}
