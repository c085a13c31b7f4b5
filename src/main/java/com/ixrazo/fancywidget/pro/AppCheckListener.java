/*
 * Handles a tap on one row of the app list: it asks the adapter's activity to toggle the item at
 * this listener's fixed index, then marks that row's radio button checked.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;
import android.widget.RadioButton;

final class AppCheckListener implements View.OnClickListener {
    private AppListAdapter picker;
    private final int index;
    
    AppCheckListener(AppListAdapter adapter, int index) {
        picker = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        picker.activity.toggleItem(index);
        RadioButton rb = (RadioButton) v.findViewById(R.id.app_checked);
        rb.setChecked(true);
    }
}
