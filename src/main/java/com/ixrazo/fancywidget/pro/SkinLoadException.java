/*
 * Checked exception whose only state is a reference to the skin browser activity.
 */
package com.ixrazo.fancywidget.pro;

final class SkinLoadException extends Exception {
    private SkinBrowserActivity activity;

    public SkinLoadException(SkinBrowserActivity activity) {
        this.activity = activity;
    }
}
