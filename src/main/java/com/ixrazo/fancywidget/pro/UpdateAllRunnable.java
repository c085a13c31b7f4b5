/*
 * When run, passes an UPDATE_ALL intent directly to the receiver's service through handleIntent,
 * on whichever thread runs it, without calling startService.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;

/**
 * Hand an update-all intent to the update service.
 */
final class UpdateAllRunnable implements Runnable {
    private UpdateEventReceiver holder;

    UpdateAllRunnable(UpdateEventReceiver holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.service.handleIntent(
                new Intent("com.ixrazo.fancywidget.pro.UPDATE_ALL"));
    }
}
