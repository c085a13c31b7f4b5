/*
 * Applies a chosen skin with file work off the UI thread. When skin caching is on, the background
 * step first deletes the cached files for the current skin type. It then regenerates backgrounds
 * for clock skins. Afterwards the activity is told, the update service is asked to refresh all
 * widgets, and a toast names the applied skin.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

final class ApplySkinTask extends AsyncTask {
    private SkinListActivity activity;
    private String skinName = "";

    ApplySkinTask(SkinListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first String parameter is the skin name, which is kept for the toast in
        // onPostExecute.
        String[] strings = (String[]) params;
        skinName = strings[0];
        if (this.activity.settings.isSkinCache()) {
            if ("skin_clock".equals(SkinListActivity.skinType)) {
                this.activity.skinAdapter.clearBackgrounds(false);
                this.activity.skinAdapter.deleteClockSkinFiles();
            } else if ("skin_weather".equals(SkinListActivity.skinType)) {
                this.activity.skinAdapter.deleteInternalWeatherFiles();
                this.activity.skinAdapter.deleteWeatherSkinFiles();
            }
        }
        // Clock backgrounds are regenerated even when caching is off; only the deletion depends on
        // the cache setting.
        if ("skin_clock".equals(SkinListActivity.skinType)) {
            this.activity.skinAdapter.generateBackgrounds();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        SkinListActivity.onSkinApplied(this.activity);
        Intent intent = new Intent(this.activity, UpdateService.class);
        intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
        this.activity.startService(intent);
        Toast.makeText(this.activity, this.activity.getString(R.string.skin_applied, skinName), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onPreExecute() {
        SkinListActivity.onSkinApplying(this.activity);
    }
}
