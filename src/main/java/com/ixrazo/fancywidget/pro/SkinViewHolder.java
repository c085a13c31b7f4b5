/*
 * Holds one skin_item row's child views, stored as that row's tag for reuse.
 */
package com.ixrazo.fancywidget.pro;

import android.widget.ImageView;
import android.widget.TextView;

final class SkinViewHolder
{
	TextView author;
	TextView count;
	TextView state;
	TextView title;
	ImageView thumbnail;
	TextView url;
}
