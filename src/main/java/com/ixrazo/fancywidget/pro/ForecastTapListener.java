/*
 * Opens a target when the forecast is tapped, chosen by the int preference prefs_forecast_tap.
 * Value 0 does nothing and 1 opens the given url. Value 2 opens the stored forecast website,
 * falling back to url. Value 3 launches the activity named by forecast_pkg and forecast_act,
 * falling back to url. Any other value does nothing. A launch that throws shows an error toast
 * instead.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class ForecastTapListener implements View.OnClickListener {
    private final String url;
    private ForecastActivity activity;

    ForecastTapListener(ForecastActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        switch (this.activity.prefs.getIntValue("prefs_forecast_tap")) {
            case 0:
                return;
            case 1:
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.url));
                break;
            case 2:
                String defaultUrl;
                intent.setAction("android.intent.action.VIEW");
                defaultUrl = this.activity.prefs.getForecastWebsite();
                // A null, empty or whitespace-only website falls back to the url passed in.
                if (defaultUrl == null || defaultUrl.trim().length() <= 0) {
                    intent.setData(Uri.parse(this.url));
                    break;
                }
                intent.setData(Uri.parse(defaultUrl.trim()));
                break;
            case 3:
                String pkgName = this.activity.prefs.getString("forecast_pkg");
                String actName = this.activity.prefs.getString("forecast_act");
                // Both names must be non-empty; the intent then carries only the component and no
                // action or data.
                if (pkgName != null && actName != null && pkgName.length() > 0 && actName.length() > 0) {
                    intent.setClassName(pkgName, actName);
                    break;
                }
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.url));
                break;
            default:
                return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this.activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
