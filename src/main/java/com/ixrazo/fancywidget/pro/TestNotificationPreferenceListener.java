/*
 * Shows a test notification when the preference is clicked and posts it under id 666. It then
 * opens an alert dialog. Both the OK button handler and the cancel handler get the same helper, so
 * either way out of the dialog acts on that notification. The click is reported as handled.
 */
package com.ixrazo.fancywidget.pro;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.preference.Preference;

final class TestNotificationPreferenceListener implements Preference.OnPreferenceClickListener {
    private PreferencesActivity activity;

    TestNotificationPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        NotificationHelper notification = new NotificationHelper(this.activity);
        notification.showTestNotification();
        notification.postNotification(666);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.notify_test_title)).setMessage(this.activity.getString(R.string.notify_test_msg));
        builder.setIcon(Resources.getSystem().getDrawable(android.R.drawable.ic_dialog_alert));
        builder.setPositiveButton(R.string.btn_ok, new DialogConfirmListener(this, notification));
        builder.setOnCancelListener(new NotificationCancelListener(this, notification));
        builder.show();
        return true;
    }
}
