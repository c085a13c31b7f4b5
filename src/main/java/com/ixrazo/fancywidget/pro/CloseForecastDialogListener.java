/*
 * Dialog button handler that finishes the forecast activity, whichever button was pressed.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class CloseForecastDialogListener implements DialogInterface.OnClickListener {
    private ForecastActivity activity;

    CloseForecastDialogListener(ForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
