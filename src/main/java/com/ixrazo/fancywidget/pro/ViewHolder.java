/*
 * Groups the title, icon and radio button views of one list row.
 */
package com.ixrazo.fancywidget.pro;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class ViewHolder {
    TextView title;
    ImageView icon;
    RadioButton radioButton;
}
