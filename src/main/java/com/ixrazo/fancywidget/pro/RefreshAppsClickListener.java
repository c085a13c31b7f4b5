/*
 * Clears the app picker's current selection when the attached view is clicked.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

final class RefreshAppsClickListener implements View.OnClickListener {
    private AppPickerActivity activity;

    RefreshAppsClickListener(AppPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.clearSelection();
    }
}
