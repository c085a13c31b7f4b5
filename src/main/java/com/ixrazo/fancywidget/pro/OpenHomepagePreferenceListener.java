/*
 * Opens the homepage on a new task when the preference is clicked. If no activity handles the view
 * intent, an error toast is shown instead. It always reports the click as handled.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

final class OpenHomepagePreferenceListener implements Preference.OnPreferenceClickListener {
    private PreferencesActivity activity;

    OpenHomepagePreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.widgetmaker.example/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
