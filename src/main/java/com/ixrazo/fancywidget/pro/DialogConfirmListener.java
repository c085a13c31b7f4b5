/*
 * Dialog button handler that cancels a notification through the helper given at construction.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    private TestNotificationPreferenceListener owner;
    private final NotificationHelper action;

    DialogConfirmListener(TestNotificationPreferenceListener activityReference, NotificationHelper alertTest) {
        this.owner = activityReference;
        this.action = alertTest;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The button index is not checked, so whichever dialog button is bound to this listener
        // cancels the notification.
        this.action.cancelNotification();
    }
}
