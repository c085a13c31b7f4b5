/*
 * Loads skin data and then thumbnails for a list of skin names on a background thread, handing
 * each result to the skin list activity's handler. The first pass posts one message 2 per skin,
 * carrying a map from name to SkinItem.loadSkin's result, then message 3; the second pass posts
 * message 5 per skin with a map from name to its thumbnail drawable. skinNames must be set before
 * start, and cancelled stops work early.
 */
package com.ixrazo.fancywidget.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SkinPreviewLoaderThread extends Thread {
    private SkinListActivity activity;
    List skinNames;
    volatile boolean cancelled = false;

    SkinPreviewLoaderThread(SkinListActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public final void run() {
        Drawable appIcon;
        Map icons;
        Message msg;

        if (skinNames == null || skinNames.size() <= 0) {
            Log.w(SkinListActivity.TAG, "Empty or null skin list");
            return;
        }     
        int end = 0;
        int off;
        int size = skinNames.size();
        String skin = null;
        
        
        // Batches here hold one skin each: end always equals off + 1, so each map has a single
        // entry unless cancelled.
        for (off = 0; off < size; off+=1) {
            icons = new HashMap();
            end += 1;
            if (end > size)
                end = size;
            
            for (int i = off; i < end && !cancelled; i++) {
                skin = (String) skinNames.get(i);
                icons.put(skin, SkinItem.loadSkin(skin));
            }
            msg = activity.handler.obtainMessage(2);
            msg.obj = icons;
            activity.handler.sendMessage(msg);
        }
        msg = activity.handler.obtainMessage(3);
        activity.handler.sendMessage(msg);
        
        for (off = 0; off < size && !cancelled; off++) {
            skin = (String) skinNames.get(off);
            icons = new HashMap();
            // The default skin and a null name use the shared default thumbnail without touching
            // storage.
            if (skin == null || skin.equalsIgnoreCase("default")) {
                appIcon = SkinListActivity.defaultThumbnail;
            } else {
                // The file looked for is <skinFolder>/<name>/<name>.jpg under external storage.
                File skinFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + SkinListActivity.skinFolder
                        + "/" + skin + "/" + skin + ".jpg");
                if (skinFolder.exists()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    opts.inTempStorage = new byte[16 * 1024];
                    Bitmap thumbnail = BitmapFactory.decodeFile(skinFolder.getAbsolutePath(), opts);    
                    appIcon = new BitmapDrawable(thumbnail);
                    
                } else {
                    // A skin without a .jpg still gets a message, with a null drawable, so the
                    // handler hears of each skin reached.
                    appIcon = null;
                }
            }
            icons.put(skin, appIcon);
            msg = activity.handler.obtainMessage(5);
            msg.obj = icons;
            activity.handler.sendMessage(msg);           
        }
    }
}
