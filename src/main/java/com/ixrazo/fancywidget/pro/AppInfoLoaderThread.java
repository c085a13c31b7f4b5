/*
 * Loads the labels and then the icons of a list of applications on a background thread, posting
 * each to the picker activity's handler as a map keyed by package name. Labels go out in batches
 * as message 7, followed by one message 8; icons are then gathered into a single map, walking the
 * list backwards, and sent as message 11. Callers set apps before start and may set cancelled to
 * stop early.
 */
package com.ixrazo.fancywidget.pro;

import android.content.pm.ApplicationInfo;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppInfoLoaderThread extends Thread {
    List apps;
    private AppPickerActivity activity;
    volatile boolean cancelled = false;

    AppInfoLoaderThread(AppPickerActivity app) {
        super();
        this.activity = app;
    }

    @Override
    public final void run() {
        int n, i;
        if (apps == null || (n = apps.size()) <= 0) {
            Log.w(AppPickerActivity.tag, "Empty or null application list");
            return;
        }
        
        int count = 8;
        int appListSize = apps.size();
        Map appLabels;
        ApplicationInfo info;
        Message msg;
        int end = 0;
        // Labels are loaded and posted in batches of eight.
        for (int off = 0; off < appListSize; off += count) {
            appLabels = new HashMap();
            end += count;
            if (end > appListSize)
                end = appListSize;
            
            // Once cancelled, the remaining batches are still posted as empty maps and message 8
            // still follows; the icon pass then returns at once without sending message 11.
            for (i = off; i < end && !cancelled; i++) {
                info = (ApplicationInfo) apps.get(i);
                appLabels.put(info.packageName, info.loadLabel(activity.packageManager));
            }
            msg = activity.handler.obtainMessage(7);
            msg.obj = appLabels;
            activity.handler.sendMessage(msg);
        }
        
        msg = activity.handler.obtainMessage(8);
        activity.handler.sendMessage(msg);

        appLabels = new HashMap();
        for (i = n-1; i >= 0; i--) {
            if (cancelled)
                return;
            info = (ApplicationInfo) apps.get(i);
            appLabels.put(info.packageName, info.loadIcon(activity.packageManager));
        }
        msg = activity.handler.obtainMessage(11);
        msg.obj = appLabels;
        activity.handler.sendMessage(msg);
    }
}
