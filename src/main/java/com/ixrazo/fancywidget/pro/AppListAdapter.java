/*
 * Feeds the app picker's list view with one radio-button row per launchable app and keeps the
 * shown rows sorted by a label comparator. setAppList rebuilds the full list, reloads the visible
 * copy from the activity, registers a default AppItem for each new package in the activity's
 * selectionState, and then sorts. removePackages drops packages from both lists and from
 * selectionState. Each AppItem in selectionState carries a row's label, icon and sorted position.
 * assignPositions rewrites that position after every sort or removal, and getItemId returns it.
 */
package com.ixrazo.fancywidget.pro;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AppListAdapter extends BaseAdapter {

    /**
     * Maps a package name to its lower-cased label. loadApps and removePackage write it, each only
     * while holding lock.
     */
    private Map labelCache;
    final AppPickerActivity activity;
    private AppLabelComparator comparator;
    private final Object lock;
    /**
     * Full app list as last handed to setAppList, stored as a copy. visibleApps is the separate
     * list the rows are drawn from.
     */
    private List allApps;
    private List visibleApps;
    /**
     * Row index to checked flag. setAppList recreates it with one false entry per allApps index,
     * and getView rewrites the entry for each position it binds.
     */
    SparseBooleanArray checkedItems;

    public AppListAdapter(AppPickerActivity activity, List apps) {
        labelCache = new HashMap();
        this.activity = activity;
        comparator = new AppLabelComparator(activity);
        lock = new Object();
        allApps = apps;
    }

    /**
     * Writes each visible app's index into its selectionState entry, so that getItemId reports the
     * row's current sorted position. Every visible package is expected to already have an entry.
     */
    private void assignPositions() {
        int count = visibleApps.size();
        for (int i = 0; i < count; i++) {
            ApplicationInfo appInfo = (ApplicationInfo) visibleApps.get(i);
            AppItem appItem = activity.selectionState.getEntry(appInfo.packageName);
            appItem.position = i;
        }
    }

    /**
     * Removes the visible row for the package, matched ignoring case and scanning from the end,
     * and drops its cached label. It stops after the first match and returns true only when a row
     * was removed.
     */
    private boolean removePackage(String packageName) {
        for (int i = visibleApps.size() - 1; i >= 0; --i) {
            ApplicationInfo appInfo = (ApplicationInfo) visibleApps.get(i);
            if (appInfo.packageName.equalsIgnoreCase(packageName)) {
                visibleApps.remove(i);
                synchronized (lock) {
                    labelCache.remove(packageName);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces visibleApps with a new list copied from apps and caches a lower-cased label per
     * package. The label is the AppItem's label when one is set, otherwise the package name, so a
     * package "org.Demo" with no loaded label is cached as "org.demo".
     */
    private void loadApps(List apps) {
        visibleApps = new ArrayList(apps);
        synchronized (lock) {
            for (Iterator it = visibleApps.iterator(); it.hasNext();) {
                ApplicationInfo appInfo = (ApplicationInfo) it.next();
                String label = appInfo.packageName;
                AppItem appItem = activity.selectionState.getEntry(appInfo.packageName);
                if (appItem != null && appItem.label != null) {
                    label = appItem.label.toString();
                }
                labelCache.put(appInfo.packageName, label.toLowerCase());
            }
        }
    }

    /**
     * The sort must come before assignPositions, or the stored positions would describe the
     * previous order.
     */
    private void sortApps() {
        Collections.sort(visibleApps, comparator);
        assignPositions();
    }

    public final List getAllApps() {
        return allApps;
    }

    /**
     * A null argument reuses the current allApps and skips notifyDataSetChanged. Otherwise a copy
     * is stored and the passed list is iterated. In both cases the visible rows come from
     * activity.getLaunchableApps(), not from apps.
     */
    public final void setAppList(List apps) {
        boolean notif = true;
        List allApps;
        if (apps == null) {
            allApps = this.allApps;
            notif = false;
        } else {
            this.allApps = new ArrayList(apps);
            allApps = apps;
        }
        // Runs before new entries are registered, so packages first seen here get their package
        // name as cached label.
        loadApps(activity.getLaunchableApps());
        int count = allApps.size();
        // Every flag starts false. getView then sets the flag for the selected package when its
        // row is bound.
        checkedItems = new SparseBooleanArray(count);
        for (int i = 0; i < count; i++) {
            ApplicationInfo appInfo = (ApplicationInfo) allApps.get(i);
            if (activity.selectionState.getEntry(appInfo.packageName) == null) {
                // New entries start with the package name as label and their allApps index as
                // position. sortApps below replaces that position with the sorted index.
                AppItem appItem = new AppItem(appInfo.packageName, i, appInfo.packageName);
                activity.selectionState.addEntry(appItem);
            }
            checkedItems.put(i, false);
        }
        sortApps();
        if (notif) {
            notifyDataSetChanged();
        }
    }

    /**
     * Re-sorts with the current comparator, reassigns positions and redraws the rows.
     */
    public final void refresh() {
        sortApps();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns at once. For each name, the first case-insensitive match leaves
     * allApps and its selectionState entry is dropped, whether or not it was found. Positions are
     * reassigned and the view notified only when at least one visible row was removed.
     */
    public final void removePackages(List packages) {
        if (packages == null || packages.size() <= 0) {
            return;
        }
        boolean dataChanged = false;
        Iterator packageIter = packages.iterator();
        while (packageIter.hasNext()) {
            String packageName = (String) packageIter.next();
            // The size is read again per package because earlier removals shrink the list.
            // Breaking right after remove keeps i from running past the new end.
            int count = allApps.size();
            for (int i = 0; i < count; ++i) {
                ApplicationInfo appInfo = (ApplicationInfo) allApps.get(i);
                if (appInfo.packageName.equalsIgnoreCase(packageName)) {
                    allApps.remove(i);
                    break;
                }
            }
            activity.selectionState.removeEntry(packageName);
            if (removePackage(packageName)) {
                dataChanged = true;
            }
        }
        if (dataChanged) {
            assignPositions();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return visibleApps.size();
    }

    @Override
    public final Object getItem(int position) {
        return visibleApps.get(position);
    }

    /**
     * Returns the AppItem's stored sorted position. It returns -1 for an index outside the visible
     * list or a package with no entry.
     */
    @Override
    public final long getItemId(int position) {
        int size = visibleApps.size();
        if (position < 0 || position >= size) {
            Log.w(AppPickerActivity.tag, "Position out of bounds in List Adapter");
            return -1;
        }
        ApplicationInfo appInfo = (ApplicationInfo) visibleApps.get(position);
        AppItem appItem = activity.selectionState.getEntry(appInfo.packageName);
        return appItem == null ? -1 : appItem.position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the end log a warning and return null instead of throwing.
        if (position >= visibleApps.size()) {
            Log.w(AppPickerActivity.tag, "Invalid view position: " + position + ", actual size is: " + visibleApps.size());
            return null;
        }

        View rowView;
        ViewHolder viewHolder;

        if (convertView == null) {
            // The new row keeps its holder as a tag, so a recycled convertView skips the
            // findViewById lookups.
            rowView = activity.inflater.inflate(R.layout.app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)rowView.findViewById(R.id.app_name);
            viewHolder.icon = (ImageView)rowView.findViewById(R.id.app_icon);
            viewHolder.radioButton = (RadioButton)rowView.findViewById(R.id.app_checked);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ApplicationInfo appInfo = (ApplicationInfo) visibleApps.get(position);

        AppItem appItem = activity.selectionState.getEntry(appInfo.packageName);
        if (appItem != null) {
            if (appItem.label != null)
                viewHolder.title.setText(appItem.label);
            if (appItem.icon != null)
                viewHolder.icon.setImageDrawable(appItem.icon);

            // Only the currently selected package is shown as checked, wherever its row now is.
            checkedItems.put(position, activity.selectedPackage != null && appInfo.packageName.equalsIgnoreCase(activity.selectedPackage));

            // The listener is rebuilt on every bind because a recycled row view may now show a
            // different position.
            viewHolder.radioButton.setChecked(checkedItems.get(position));
            viewHolder.radioButton.setOnClickListener(new AppCheckListener(this, position));
        }

        return rowView;
    }
}
