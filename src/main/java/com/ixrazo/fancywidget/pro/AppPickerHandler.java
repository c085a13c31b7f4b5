package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives app picker updates on the handler thread. Messages 1 and 8 end by sending 9, which
 * shows a pending list and either starts the label loader or, once labels are loaded, stops the
 * title spinner.
 */
final class AppPickerHandler extends Handler {
    private AppPickerActivity activity;

    AppPickerHandler(AppPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                List apps = null;
                // On the first load, null is passed, so the adapter keeps its current list without
                // notifying. Later loads fetch and save a fresh list.
                if (!activity.firstLoad) {
                    apps = activity.getLaunchableApps();
                    activity.syncWithCache(apps);
                }
                activity.loadApps(apps);
                activity.handler.sendEmptyMessage(9);
                return;
            case 7:
                // Labels loaded in the background, keyed by package name
                Map displayNameMap = (Map) msg.obj;
                if (displayNameMap != null) {
                    AppListAdapter adapter = activity.adapter;
                    if (displayNameMap != null) {
                        boolean dataChanged = false;
                        // Only packages with an existing AppItem count. A null label keeps the old
                        // one but still triggers a refresh.
                        for (String packageName : (Set<String>) displayNameMap.keySet()) {
                            CharSequence displayName = (CharSequence) displayNameMap.get(packageName);
                            AppItem appItem = adapter.activity.selectionState.getEntry(packageName);
                            if (appItem != null) {
                                if (displayName != null) {
                                    appItem.label = displayName;
                                }
                                dataChanged = true;
                            }
                        }
                        if (dataChanged) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            case 8:
                activity.markLoading();
                activity.handler.sendEmptyMessage(9);
                return;
            case 9:
                // If the cache has entries and the list is pending, the list is shown now.
                if (!activity.selectionState.isEmpty() && activity.listPending) {
                    activity.clearListPending();
                    activity.showList();
                }
                // Once labels are loaded, a still pending list is shown and the spinner stops;
                // otherwise the label and icon loader starts.
                if (activity.loading) {
                    if (activity.listPending) {
                        activity.clearListPending();
                        activity.showList();
                    }
                    activity.hideProgress();
                    return;
                }
                activity.startLoaderThread();
                return;
            case 11:
                // Icons loaded in the background, keyed by package name
                Map iconMap = (Map) msg.obj;
                if (iconMap != null) {
                    AppListAdapter adapter = activity.adapter;
                    if (iconMap != null) {
                        boolean dataChanged = false;
                        for (String packageName : (Set<String>) iconMap.keySet()) {
                            Drawable icon = (Drawable) iconMap.get(packageName);
                            // Null icons are skipped. A refresh happens only if some icon matched
                            // an AppItem.
                            if (icon != null) {
                                AppItem appItem = adapter.activity.selectionState.getEntry(packageName);
                                if (appItem != null) {
                                    if (icon != null) {
                                        appItem.icon = icon;
                                    }
                                    dataChanged = true;
                                }
                            }
                        }
                        if (dataChanged) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            default:
        }
    }
}
