/*
 * Hides the animated image view when its animation ends. In screensaver mode it also finishes the
 * forecast activity; animation start and repeat do nothing.
 */
package com.ixrazo.fancywidget.pro;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class HideViewAnimationListener implements Animation.AnimationListener {
    private final ImageView view;
    private ForecastActivity activity;

    HideViewAnimationListener(ForecastActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        if (activity.screensaverMode) {
            activity.finish();
        }
    }
}
