/*
 * Shows a toast and starts the update service with the UPDATE_LOCATION action and update_type 3
 * when the preference is clicked. It then finishes the preferences activity and reports the click
 * as handled.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class UpdateLocationPreferenceListener implements Preference.OnPreferenceClickListener {
    private PreferencesActivity activity;

    UpdateLocationPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Toast.makeText(activity, R.string.updating_location_weather, Toast.LENGTH_SHORT).show();
        final Intent intent = new Intent(activity, UpdateService.class);
        intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
        intent.putExtra("update_type", 3);
        activity.startService(intent);
        activity.finish();
        return true;
    }
}
