/*
 * Opens the url given at construction on a new task when the view is clicked. An error toast is
 * shown if no activity can handle it.
 */
package com.ixrazo.fancywidget.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class OpenLinkClickListener implements View.OnClickListener {
    private final String url;
    private ForecastActivity activity;

    OpenLinkClickListener(ForecastActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        // A null url is parsed as an empty string, so the failure surfaces at launch.
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url == null ? "" : url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
