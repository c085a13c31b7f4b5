/*
 * Callback for a click on a list item, passing the clicked view and its position.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;

interface ItemClickListener {
	void onItemClick(View aView, int aPosition);	
}
