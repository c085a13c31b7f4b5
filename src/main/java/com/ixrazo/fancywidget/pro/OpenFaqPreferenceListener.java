/*
 * Opens the FAQ web page on a new task when the preference is clicked. If no activity handles the
 * view intent, an error toast is shown instead.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

final class OpenFaqPreferenceListener implements Preference.OnPreferenceClickListener {
    private PreferencesActivity activity;

    OpenFaqPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.widgetmaker.example/fancy-widget-faq/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the click as handled, whether or not the launch worked.
        return true;
    }
}
