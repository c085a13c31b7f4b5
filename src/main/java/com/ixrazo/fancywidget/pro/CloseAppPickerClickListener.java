/*
 * Finishes the app picker activity when the attached view is clicked.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

final class CloseAppPickerClickListener implements View.OnClickListener {
    private AppPickerActivity activity;

    CloseAppPickerClickListener(AppPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
