/*
 * Downloads a skin archive in the background and unpacks it into the clock or weather skin folder
 * on external storage, showing a progress dialog meanwhile. setSkinParams must be called before
 * execute, because the file name, type and timestamp it stores drive the request, the target
 * folder and the folder times. The worker returns a DownloadResult that onPostExecute turns into
 * feedback. On success the cached skin is marked installed and a TabbedSkinBrowser parent is
 * notified.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class SkinDownloadTask extends AsyncTask
{
    private long lastModified;
    private ProgressDialog progressDialog;
    private SkinBrowserActivity activity;

    private String skinFileName;
    private String skinType;

    SkinDownloadTask(SkinBrowserActivity activity)
    {
        skinFileName = null;
        skinType = null;
        this.activity = activity;
    }

    private DownloadResult downloadSkin()
    {
        DownloadResult result;
        String skinDir;
        String url;
        Log.d(SkinBrowserActivity.TAG, "Downloading skin...");
        // Only the type clock selects the clock folder and url; any other value, including null,
        // gets the weather ones.
        if (skinType != null && skinType.equals("clock"))
        {
            skinDir = "clockskins";
            url = "http://skins.example/dl.php?type=clock&file=";
        } else
        {
            skinDir = "weatherskins";
            url = "http://skins.example/dl.php?type=weather&file=";
        }

        result = DownloadResult.NONE_ERROR;
        BufferedInputStream input;
        ZipInputStream zipInput;
        BufferedOutputStream output;
        File zipFile;
        input = null;
        zipInput = null;
        output = null;


        File cacheFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");
        zipFile = new File(cacheFolder, skinFileName);

        // The archive is first saved to a cache folder, created here if absent, and it is deleted
        // in the finally block on every outcome.
        cacheFolder.mkdirs();
        try
        {
            HttpURLConnection connection;
            int count;
            byte buffer[];
            try
            {
                connection = (HttpURLConnection)new URL(url + URLEncoder.encode(skinFileName)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.addRequestProperty("User-Agent", "Dalvik (Linux; U; Android; FancyWidget)");
                connection.connect();
                int length = connection.getContentLength();
                // A missing or zero length falls back to the X-Content-Length header. Without a
                // positive length the download fails, because both the progress percentage and the
                // completeness check depend on it.
                if(length <= 0)
                {
                    length = connection.getHeaderFieldInt("X-Content-Length", -1);
                    if(length <= 0)
                        throw new SkinBrowserException(activity);
                }
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                output = new BufferedOutputStream(new FileOutputStream(zipFile), 8192);
                count = 0;
                buffer = new byte[1024];
                int read;
                // Progress is published after each chunk as a percentage; for example, 512 of 2048
                // bytes read gives 25.
                for(; (read = input.read(buffer)) > 0; publishProgress(new Integer[] {
                    Integer.valueOf((int)((((float)count / (float)length) * 100F)))
                }))
                {
                    count += read;
                    output.write(buffer, 0, read);
                }

                input.close();
                output.flush();
                output.close();
                // A byte total different from the announced length counts as a failed transfer.
                if(count != length)
                    throw new SkinBrowserException(activity);
            }
            catch(SkinBrowserException e)
            {
                // Returning here still runs the outer finally block, so the partial archive is
                // removed.
                result = DownloadResult.DOWNLOAD_ERROR;
                return result;
            }
            boolean zipSuccess = false;
            String skinRoot = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + skinDir).getCanonicalPath();
            zipInput = new ZipInputStream(new FileInputStream(zipFile));
            do
            {
                ZipEntry entry = zipInput.getNextEntry();
                if(entry == null)
                    break;
                File entryFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + skinDir + "/" + entry.getName());
                String entryPath = entryFile.getCanonicalPath();
                // Entries whose canonical path resolves outside the skin folder, for example
                // through .. segments, abort extraction with an install error.
                if(!entryPath.equals(skinRoot) && !entryPath.startsWith(skinRoot + File.separator))
                    throw new SkinLoadException(activity);
                if(entry.isDirectory())
                {
                    // Directory entries mark the archive as usable and get the timestamp passed to
                    // setSkinParams.
                    zipSuccess = true;
                    entryFile.mkdirs();
                    entryFile.setLastModified(lastModified);
                } else
                {
                    // A file entry before any folder entry means the archive is not a skin
                    if(!zipSuccess)
                        throw new SkinLoadException(activity);
                    output = new BufferedOutputStream(new FileOutputStream(entryFile), 8192);
                    while((count = zipInput.read(buffer)) > 0)
                        output.write(buffer, 0, count);
                    output.flush();
                    output.close();
                }
            } while(true);
            zipInput.close();
            connection.disconnect();
        }
        catch(SkinLoadException e)
        {
            result = DownloadResult.INSTALL_ERROR;
        }
        catch(Exception e)
        {
            // Any other failure is classed by how far the work got: before the zip stream opened
            // it is a download error, after that an install error.
            if(zipInput == null)
                result = DownloadResult.DOWNLOAD_ERROR;
            else
                result = DownloadResult.INSTALL_ERROR;
        }
        finally
        {
            zipFile.delete();
            // Errors while closing are ignored so they can't replace the computed result.
            try
            {
                if(input != null)
                    input.close();
                if(zipInput != null)
                    zipInput.close();
                if(output != null)
                    output.close();
            }
            catch(Exception e) { }
        }
        return result;
    }

    public final void setSkinParams(String fileName, String type, long modified)
    {
        skinFileName = fileName;
        skinType = type;
        lastModified = modified;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return downloadSkin();
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        DownloadResult result = (DownloadResult)object;
        try
        {
            // An IllegalArgumentException from dismissing is ignored so a detached dialog doesn't
            // stop the result handling.
            progressDialog.dismiss();
        }
        catch(IllegalArgumentException e) { }
        if(result == DownloadResult.NONE_ERROR)
        {
            SkinInfo skin = SkinCache.getSkin(activity.skinCache, skinFileName);
            if(skin != null)
            {
                // The status is set on the cached object directly, so the adapter only needs a
                // redraw.
                skin.status = SkinStatus.INSTALLED;
                activity.adapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.install_skin_success, Toast.LENGTH_SHORT).show();
            }
            Activity parent = activity.getParent();
            if(parent != null && (parent instanceof TabbedSkinBrowser))
                ((TabbedSkinBrowser)parent).markSkinChanged(skinFileName);
        } else
        if(result == DownloadResult.DOWNLOAD_ERROR)
            Toast.makeText(activity, R.string.download_skin_error, Toast.LENGTH_SHORT).show();
        else
        if(result == DownloadResult.INSTALL_ERROR)
            Toast.makeText(activity, R.string.install_skin_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.downloading));
        progressDialog.setIcon(R.drawable.ic_tab_download);
        progressDialog.setMessage(activity.getString(R.string.skin_wait_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
        Integer progress[] = (Integer[])values;
        progressDialog.setProgress(progress[0].intValue());
        // Reaching 100 means the transfer is done and extraction follows, so the title switches to
        // installing.
        if(progress[0].intValue() >= 100)
            try
            {
                progressDialog.setTitle(activity.getString(R.string.installing));
            }
            catch(Exception exception) { }
    }
}
