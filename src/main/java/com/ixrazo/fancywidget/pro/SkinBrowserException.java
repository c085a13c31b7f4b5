/*
 * Checked exception that holds the skin browser activity it was created with.
 */
package com.ixrazo.fancywidget.pro;

final class SkinBrowserException 
	extends Exception {
	
	private SkinBrowserActivity activity;

	public SkinBrowserException(SkinBrowserActivity activity) {
		this.activity = activity;
	}
}
