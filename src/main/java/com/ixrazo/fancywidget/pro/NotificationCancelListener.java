/*
 * Cancels the notification the dialog was opened with when the dialog is cancelled rather than
 * closed by a button.
 */
package com.ixrazo.fancywidget.pro;

import android.content.DialogInterface;

final class NotificationCancelListener implements DialogInterface.OnCancelListener {
    private final NotificationHelper notification;
    private TestNotificationPreferenceListener preferences;

    NotificationCancelListener(TestNotificationPreferenceListener preferences, NotificationHelper notification) {
        this.preferences = preferences;
        this.notification = notification;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        notification.cancelNotification();
    }
}
