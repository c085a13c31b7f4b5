/*
 * Keeps a map from package name to AppItem that persists between runs in a private file, with a
 * flag in shared preferences marking when that file may be used. restore() reads the file into the
 * map and save() writes the map out and empties it. Both set the flag to disabled before touching
 * the file and clear it only after success, so an interrupted load or write leaves the cache
 * disabled for the next restore. addEntry and removeEntry edit the map between those calls.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class AppListCache {
    /**
     * addEntry never stores a null key, and a second item for the same package replaces the first.
     */
    Map entries;
    AppPickerActivity activity;

    AppListCache(final AppPickerActivity app) {
        activity = app;
        entries = new HashMap();
    }

    final AppItem getEntry(String packageName) {
        return (AppItem) entries.get(packageName);
    }

    // Each entry is written as a two-byte length followed by "packageName,label".
    final boolean writeToFile() {
        File shortcutsFile = new File(activity.getFilesDir(), "AppListInfo.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(shortcutsFile);
            Set set = entries.keySet();
            byte[] sizeBuf = new byte[2];
            for (Iterator iter = set.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                AppItem item = (AppItem) entries.get(key);
                // restore splits each record at its first comma only, so a comma inside the label
                // survives the round trip, while one inside the package name would not.
                StringBuilder buf = new StringBuilder(item.packageName).append(",").append(item.label);
                try {
                    byte[] b = buf.toString().getBytes();
                    int size = b.length;
                    // Records are capped at 1024 bytes to match restore's read buffer, which
                    // rejects any larger length; a longer string is cut short, losing the end of
                    // its label.
                    if (b.length >= 1024)
                        size = 1024;
                    // The length is written big-endian: for 300 bytes, sizeBuf[0] is 1 and
                    // sizeBuf[1] is 44, since 300 = 1 * 256 + 44.
                    sizeBuf[1] = (byte) (size & 255);
                    sizeBuf[0] = (byte) ((size & 65280) >> 8);
                    fos.write(sizeBuf, 0, 2);
                    fos.write(b, 0, size);
                } catch (IOException e) {
                    Log.w(AppPickerActivity.tag, "Failed to write to file : " + shortcutsFile + " with exception : " + e);
                    // Returning here still runs the finally block, which closes the stream.
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(AppPickerActivity.tag, "Error opening file for write operation : " + shortcutsFile + " with exception : " + e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w(AppPickerActivity.tag, "Failed closing file : " + shortcutsFile + " with exception : " + e);
                    return false;
                }
            }
        }
        return true;
    }

    final boolean isEmpty() {
        return entries.size() == 0;
    }

    final Set packageNames() {
        return entries.keySet();
    }

    // Loads the cached entries; the cache stays disabled while loading and after a failed load.
    final void restore() {
        AppListCache cache = this;
        // With no stored flag the default of true applies, so nothing is loaded until save() has
        // written a file and cleared the flag.
        SharedPreferences prefs = cache.activity.getSharedPreferences("AppListInfo.prefs", Context.MODE_PRIVATE);
        boolean disabled = prefs.getBoolean("disableCache", true);
        SharedPreferences.Editor editor = prefs.edit();
        // Writing true before reading means a crash partway through loading leaves the flag set,
        // and the next restore skips the file.
        editor.putBoolean("disableCache", true);
        editor.commit();
        if (disabled)
            return;

        File file = new File(cache.activity.getFilesDir(), "AppListInfo.txt");
        boolean failed = false;
        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.w(AppPickerActivity.tag, "Error opening file for read operation : " + file + " with exception " + e);
            }
            if (stream != null) {
                try {
                    byte[] buf = new byte[1024];
                    byte[] sizeBuf = new byte[2];
                    cache.entries.clear();
                    while (stream.available() > 0) {
                        stream.read(sizeBuf, 0, 2);
                        // Masking each byte with 255 drops Java's sign extension, so bytes 1 and
                        // 44 give 1 * 256 + 44 = 300.
                        int size = (sizeBuf[0] & 255) << 8 | (sizeBuf[1] & 255);
                        // A zero length or one above 1024 marks the file as corrupt; the load
                        // stops, and the finally block clears whatever was read so far.
                        if (size <= 0 || size > buf.length) {
                            failed = true;
                            break;
                        }
                        stream.read(buf, 0, size);
                        String[] parts = new String(buf, 0, size).split(",", 2);
                        if (parts.length < 2) {
                            failed = true;
                            break;
                        }
                        // Only package name and label are stored, so -1 is passed for the
                        // remaining constructor value.
                        AppItem item = new AppItem(parts[0], -1, parts[1]);
                        cache.entries.put(item.packageName, item);
                    }
                } catch (IOException e) {
                    Log.w(AppPickerActivity.tag, "Failed reading from file : " + file + " with exception : " + e);
                    failed = true;
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w(AppPickerActivity.tag, "Failed to close file " + file + " with exception : " + e);
                        failed = true;
                    }
                    if (failed) {
                        Log.i(AppPickerActivity.tag, "Failed to load cache. Not using cache for now.");
                        cache.entries.clear();
                    }
                }
            }
        }
        // Also reached when the file is absent, giving an enabled but empty cache. A failed load
        // leaves it disabled until save() writes a new file.
        if (!failed) {
            editor.putBoolean("disableCache", false);
            editor.commit();
        }
    }

    // Saves the entries and clears them; the cache is enabled again only when the write succeeded.
    final void save() {
        AppListCache cache = this;
        SharedPreferences.Editor editor = cache.activity.getSharedPreferences("AppListInfo.prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("disableCache", true);
        editor.commit();
        boolean written = cache.writeToFile();
        // Entries are cleared even when the write fails; the flag then stays true and the next
        // restore ignores the file.
        cache.entries.clear();
        if (written) {
            editor.putBoolean("disableCache", false);
            editor.commit();
        }
    }

    public final void addEntry(AppItem item) {
        if (item != null && item.packageName != null)
            entries.put(item.packageName, item);
    }

    public final void removeEntry(String packageName) {
        if (packageName != null)
            entries.remove(packageName);
    }
}
