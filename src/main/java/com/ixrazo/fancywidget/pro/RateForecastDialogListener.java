/*
 * Dialog button handler that opens the market details page for this app's own package. It shows a
 * toast if no handler exists. The forecast activity is finished in either case.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class RateForecastDialogListener implements DialogInterface.OnClickListener {
    private ForecastActivity activity;

    RateForecastDialogListener(ForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
