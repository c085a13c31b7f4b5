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

    SkinDownloadTask(SkinBrowserActivity skinbrowseractivity)
    {
        skinFileName = null;
        skinType = null;
        activity = skinbrowseractivity;
    }

    private DownloadResult downloadSkin()
    {
        DownloadResult downloadresult1;
        String skinDir;
        String url;
        Log.d(SkinBrowserActivity.TAG, "Downloading skin...");
        if (skinType != null && skinType.equals("clock"))
        {
            skinDir = "clockskins";
            url = "http://skins.example/dl.php?type=clock&file=";
        } else
        {
            skinDir = "weatherskins";
            url = "http://skins.example/dl.php?type=weather&file=";
        }

        downloadresult1 = DownloadResult.NONE_ERROR;
        BufferedInputStream bufferedinputstream;
        ZipInputStream zipinputstream;
        BufferedOutputStream bufferedoutputstream;
        File file;
        bufferedinputstream = null;
        zipinputstream = null;
        bufferedoutputstream = null;


        File cacheFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");
        file = new File(cacheFolder, skinFileName);

        cacheFolder.mkdirs();
        try
        {
            HttpURLConnection httpurlconnection;
            int k;
            byte abyte0[];
            try
            {
                httpurlconnection = (HttpURLConnection)(new URL((new StringBuilder(String.valueOf(url))).append(URLEncoder.encode(skinFileName)).toString())).openConnection();
                httpurlconnection.setConnectTimeout(10000);
                httpurlconnection.setReadTimeout(20000);
                httpurlconnection.addRequestProperty("User-Agent", "Dalvik (Linux; U; Android; FancyWidget)");
                httpurlconnection.connect();
                int j = httpurlconnection.getContentLength();
                if(j <= 0)
                {
                    j = httpurlconnection.getHeaderFieldInt("X-Content-Length", -1);
                    if(j <= 0)
                        throw new SkinBrowserException(activity);
                }
                bufferedinputstream = new BufferedInputStream(httpurlconnection.getInputStream(), 8192);
                bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file), 8192);
                k = 0;
                abyte0 = new byte[1024];
                int l;
                for(; (l = bufferedinputstream.read(abyte0)) > 0; publishProgress(new Integer[] {
                    Integer.valueOf((int)((((float)k / (float)j) * 100F)))
                }))
                {
                    k += l;
                    bufferedoutputstream.write(abyte0, 0, l);
                }

                bufferedinputstream.close();
                bufferedoutputstream.flush();
                bufferedoutputstream.close();
                if(k != j)
                    throw new SkinBrowserException(activity);
            }
            catch(SkinBrowserException skinbrowserexception)
            {
                downloadresult1 = DownloadResult.DOWNLOAD_ERROR;
                return downloadresult1;
            }
            boolean zipSuccess = false;
            String skinRoot = new File(Environment.getExternalStorageDirectory(), (new StringBuilder("/Android/data/fancywidget/")).append(skinDir).toString()).getCanonicalPath();
            zipinputstream = new ZipInputStream(new FileInputStream(file));
            do
            {
                ZipEntry zipentry = zipinputstream.getNextEntry();
                if(zipentry == null)
                    break;
                File file1 = new File(Environment.getExternalStorageDirectory(), (new StringBuilder("/Android/data/fancywidget/")).append(skinDir).append("/").append(zipentry.getName()).toString());
                String entryPath = file1.getCanonicalPath();
                if(!entryPath.equals(skinRoot) && !entryPath.startsWith(skinRoot + File.separator))
                    throw new SkinLoadException(activity);
                if(zipentry.isDirectory())
                {
                    zipSuccess = true;
                    file1.mkdirs();
                    file1.setLastModified(lastModified);
                } else
                {
                    // A file entry before any folder entry means the archive is not a skin
                    if(!zipSuccess)
                        throw new SkinLoadException(activity);
                    bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file1), 8192);
                    while((k = zipinputstream.read(abyte0)) > 0)
                        bufferedoutputstream.write(abyte0, 0, k);
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                }
            } while(true);
            zipinputstream.close();
            httpurlconnection.disconnect();
        }
        catch(SkinLoadException skinloadexception)
        {
            downloadresult1 = DownloadResult.INSTALL_ERROR;
        }
        catch(Exception exception1)
        {
            if(zipinputstream == null)
                downloadresult1 = DownloadResult.DOWNLOAD_ERROR;
            else
                downloadresult1 = DownloadResult.INSTALL_ERROR;
        }
        finally
        {
            file.delete();
            try
            {
                if(bufferedinputstream != null)
                    bufferedinputstream.close();
                if(zipinputstream != null)
                    zipinputstream.close();
                if(bufferedoutputstream != null)
                    bufferedoutputstream.close();
            }
            catch(Exception exception2) { }
        }
        return downloadresult1;
    }

    public final void setSkinParams(String s, String s1, long l)
    {
        skinFileName = s;
        skinType = s1;
        lastModified = l;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return downloadSkin();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        DownloadResult downloadresult = (DownloadResult)obj;
        try
        {
            progressDialog.dismiss();
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        if(downloadresult == DownloadResult.NONE_ERROR)
        {
            SkinInfo skininfo = SkinCache.getSkin(activity.skinCache, skinFileName);
            if(skininfo != null)
            {
                skininfo.status = SkinStatus.INSTALLED;
                activity.adapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.install_skin_success, Toast.LENGTH_SHORT).show();
            }
            Activity activity1 = activity.getParent();
            if(activity1 != null && (activity1 instanceof TabbedSkinBrowser))
                ((TabbedSkinBrowser)activity1).markSkinChanged(skinFileName);
        } else
        if(downloadresult == DownloadResult.DOWNLOAD_ERROR)
            Toast.makeText(activity, R.string.download_skin_error, Toast.LENGTH_SHORT).show();
        else
        if(downloadresult == DownloadResult.INSTALL_ERROR)
            Toast.makeText(activity, R.string.install_skin_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.downloading));
        progressDialog.setIcon(R.drawable.ic_tab_download);
        progressDialog.setMessage(activity.getString(R.string.skin_wait_msg));
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[])
    {
        Integer ainteger[] = (Integer[])aobj;
        progressDialog.setProgress(ainteger[0].intValue());
        if(ainteger[0].intValue() >= 100)
            try
            {
                progressDialog.setTitle(activity.getString(R.string.installing));
            }
            catch(Exception exception) { }
    }
}
