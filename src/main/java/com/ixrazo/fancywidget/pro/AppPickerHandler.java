package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives app picker updates on the handler thread. Messages 1 and 8 end by sending 9, which
 * chooses between the loading view and the list.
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
                    AppPickerActivity.saveAppList(activity, apps);
                }
                AppPickerActivity.applyAppList(activity, apps);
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
                            AppItem appItem = AppListCache.getEntry(adapter.activity.selectionState, packageName);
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
                AppPickerActivity.reloadApps(activity);
                activity.handler.sendEmptyMessage(9);
                return;
            case 9:
                // If the cache is not loaded and a list is pending, the loading indicator is
                // stopped and hidden.
                if (!AppListCache.isLoaded(activity.selectionState) && activity.listPending) {
                    AppPickerActivity.stopLoading(activity);
                    AppPickerActivity.hideLoading(activity);
                }
                // While loading, a pending indicator is reset before it is shown again. The list
                // appears only once loading ends.
                if (activity.loading) {
                    if (activity.listPending) {
                        AppPickerActivity.stopLoading(activity);
                        AppPickerActivity.hideLoading(activity);
                    }
                    AppPickerActivity.showLoading(activity);
                    return;
                }
                AppPickerActivity.showList(activity);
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
                                AppItem appItem = AppListCache.getEntry(adapter.activity.selectionState, packageName);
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
