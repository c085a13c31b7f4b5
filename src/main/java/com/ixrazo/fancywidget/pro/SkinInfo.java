/*
 * Describes one downloadable clock or weather skin and works out its state from the local copy on
 * external storage. The constructor starts with the browser's default preview and sets status by
 * comparing the skin's modified time with the current time and with the installed folder.
 * loadPreview keeps a cached preview image per skin on external storage, downloading it again when
 * it is absent or older than the skin, and decodes it at half size.
 */
package com.ixrazo.fancywidget.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class SkinInfo {
    public String name;
    public String type;
    public String folderName;
    public String author;
    public String description;
    public String url;
    public int downloadCount;
    public SkinStatus status;
    public long modifiedTime;
    public Drawable preview;
    /** File name of the preview image on the skin host. */
    public String thumbnail;
    int id;
    
    public SkinInfo(String name, String type, String folderName, String author, String description, String url, int downloadCount, long modifiedTime, int skinId) {
        id = skinId;
        this.name = name;
        this.type = type;
        this.folderName = folderName;
        this.author = author;
        this.description = description;
        this.url = url;
        this.downloadCount = downloadCount;
        this.modifiedTime = modifiedTime;
        // Holds the shared default image until something assigns a loaded preview.
        preview = SkinBrowserActivity.defaultPreview;
        status = resolveStatus(folderName, type, modifiedTime);
    }
    
    public static SkinStatus resolveStatus(String folderName, String type, long skinModifiedTime) {
        String skinFolder, skinInternalName;
        SkinStatus skinStatus = SkinStatus.NORMAL;

        // A skin modified less than three days ago (259,200,000 ms) is NEW, unless the checks
        // below find it installed.
        if ((System.currentTimeMillis() - skinModifiedTime) < 3 * 24 * 60 * 60 * 1000L)
            skinStatus = SkinStatus.NEW;
    
        // Any type other than clock, including null, maps to the weather skin folder.
        if (type != null && type.equals("clock"))
            skinFolder = "clockskins";
        else
            skinFolder = "weatherskins";
        
        if (folderName != null) {
            // The folder is named after the text before .zip: skin.zip gives skin, and a name
            // without .zip is used whole.
            int s = folderName.indexOf(".zip");
            if (s == -1)
                skinInternalName = folderName;
            else
                skinInternalName = folderName.substring(0, s);
        } else {
            skinInternalName = "";
        }
        
        File skinFolderFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + skinFolder + "/" + skinInternalName);
        File skinFileXml = new File(skinFolderFile, skinInternalName + ".txt");
        // A skin counts as present only if its folder exists and holds <name>.txt; otherwise the
        // time-based status stands.
        if (skinFolderFile.exists() && skinFolderFile.isDirectory() && skinFileXml.exists()) {
            long dirModifiedTime = skinFolderFile.lastModified();
            // A folder at least as new as the skin, or with an unknown time of 0, is INSTALLED; an
            // older one is UPDATE. For example, a folder stamped 1000 against a skin time of 2000
            // gives UPDATE.
            if (dirModifiedTime <=0L || dirModifiedTime >= skinModifiedTime)
                skinStatus = SkinStatus.INSTALLED;
            else
                skinStatus = SkinStatus.UPDATE;
        }
        return skinStatus;
    }
    
    public static Drawable loadPreview(String folderName, String type, long skinModifiedTime) {
        // A null folder name gives no preview at all, rather than the default image.
        if (folderName == null)
            return null;

        String skinFolder;
        if (type != null && type.equals("clock"))
            skinFolder = "clockskins";
        else
            skinFolder = "weatherskins";

        File skinCacheFolderFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache/" + skinFolder);        
        File noMedia = new File(skinCacheFolderFile, ".nomedia");
        // The .nomedia marker keeps cached previews out of media scans; failure to create it is
        // ignored.
        if (!noMedia.exists()) {
            skinCacheFolderFile.mkdirs();
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                ;
            }
        }
        File skinCacheFile = new File(skinCacheFolderFile, folderName);        
        // Download the preview again when it is missing or older than the skin.
        if (!skinCacheFile.exists() || skinCacheFile.lastModified() < skinModifiedTime) {
            BufferedInputStream in=null;
            BufferedOutputStream out=null;
            try {
                // Encoding lets folder names with spaces or reserved characters form a valid path; a
                // space is %20 there, since a plus sign in a path is taken literally.
                URL u = new URL("http://www.skinhost.example/fancywidget/" + skinFolder + "/" + URLEncoder.encode(folderName).replace("+", "%20"));
                HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                conn.connect();
                in = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
                out = new BufferedOutputStream(
                        new FileOutputStream(skinCacheFile), 8 * 1024);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = in.read(buffer)) > 0) {
                    out.write(buffer, 0, size);
                }
                out.flush();
                conn.disconnect();
            } catch (Exception e) {
                // Streams are closed before the delete so the file is not held open; the finally
                // block closes them again, which does nothing more.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e2) {
                    ;
                }
                // A partial preview is dropped, so the next call downloads it again.
                skinCacheFile.delete();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e2) {
                    ;
                }
            }
            // Stamping the skin's time on a downloaded file makes the next call treat it as current.
            skinCacheFile.setLastModified(skinModifiedTime);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and height, a quarter of the pixels; a missing
        // or undecodable file leaves a null bitmap inside the drawable.
        opts.inSampleSize = 2;
        opts.inTempStorage = new byte[16 * 1024];
        Bitmap thumbnail = BitmapFactory.decodeFile(skinCacheFile.getAbsolutePath(), opts);    
        return new BitmapDrawable(thumbnail);
    }
}
