package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

/**
 * Dialog button handler that hands off to PreferencesActivity.openLocationSettings, whichever button was
 * pressed.
 */
final class ConfirmActionListener implements DialogInterface.OnClickListener {
    private PreferencesActivity activity;

    ConfirmActionListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferencesActivity.openLocationSettings(activity);
    }
}
