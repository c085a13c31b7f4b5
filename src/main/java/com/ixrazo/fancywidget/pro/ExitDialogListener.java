/*
 * Dialog button handler that finishes the preferences activity, whichever button was pressed.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private PreferencesActivity activity;

    ExitDialogListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
