/*
 * Holds one row's title, summary, temperature, high, low and icon views.
 */
package com.ixrazo.fancywidget.pro;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView high;
    ImageView icon;
    TextView low;
    TextView summary;
    TextView temperature;
    TextView title;
}
