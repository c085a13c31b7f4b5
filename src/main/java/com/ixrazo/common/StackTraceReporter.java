/*
 * Fills the CrashConfig fields that CrashHandler writes, and uploads saved ".stacktrace" files to
 * CrashConfig.REPORT_URL. register must run first: it sets the device, package and path fields,
 * caches the file listing, and starts HandlerInstallerThread, which calls sendStackTraces before
 * installing the crash handler. sendStackTraces parses each file by line position and posts it as
 * a UTF-8 form. When it finishes, whether the uploads worked or not, it deletes every file in the
 * cached listing.
 */
package com.ixrazo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class StackTraceReporter {

	private static String TAG = StackTraceReporter.class.getSimpleName();
	/**
	 * Once set, listTraceFiles returns this array without listing the directory again, so send and
	 * delete both use the names found by the first listing.
	 */
	private static String[] cachedTraceFiles = null;

	public static void sendStackTraces() {
		try {

			Log.d(TAG, "Looking for exceptions in: " + CrashConfig.FILES_PATH);
			String[] traceFiles;
			traceFiles = listTraceFiles();
			if (traceFiles != null && traceFiles.length > 0) {
				Log.d(TAG, "Found " + traceFiles.length + " stacktrace(s)");
				for (int i = 0; i < traceFiles.length; i++) {
					String filename = CrashConfig.FILES_PATH + "/" + traceFiles[i];
					// split("-") on "1.2-4711.stacktrace" gives "1.2" as version[0].
					String[] version = traceFiles[i].split("-");

					Log.d(TAG, "Stacktrace in file '" + filename
							+ "' belongs to version " + version[0]);

					// read contents of file
					StringBuilder contents = new StringBuilder();
					BufferedReader input = new BufferedReader(new FileReader(
							filename));
					String model = null;
					String fingerprint = null;
					String osver = null;
					String rtfreemem = null;
					String rttotalmem = null;
					String sysfreemem = null;
					String systotalmem = null;
					String line = null;

					// The first three lines go to model, fingerprint and osver; with memory info
					// on, the next four fill the memory fields; all later lines form the trace.
					// The flag must have the same value as when the file was written, or the
					// fields shift.
					while ((line = input.readLine()) != null) {
						if (model == null) {
							model = line;
						} else if (fingerprint == null) {
							fingerprint = line;
						} else if (osver == null) {
							osver = line;
						}else if (CrashConfig.INCLUDE_MEMORY_INFO && rtfreemem == null) {
							rtfreemem = line;
						} else if (CrashConfig.INCLUDE_MEMORY_INFO && rttotalmem == null) {
							rttotalmem = line;
						} else if (CrashConfig.INCLUDE_MEMORY_INFO && sysfreemem == null) {
							sysfreemem = line;
						} else if (CrashConfig.INCLUDE_MEMORY_INFO && systotalmem == null) {
							systotalmem = line;
						} else {
							contents.append(line);
							contents.append(System
									.getProperty("line.separator"));
						}
					}
					input.close();
					String stacktrace = contents.toString();

					// send report to server
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(CrashConfig.REPORT_URL);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("package_name",
							CrashConfig.APP_PACKAGE));
					nvps.add(new BasicNameValuePair("package_version",
							version[0]));
					nvps.add(new BasicNameValuePair("phone_model", model));
					nvps.add(new BasicNameValuePair("phone_fingerprint",
							fingerprint));
					nvps.add(new BasicNameValuePair("android_version", osver));

					if (CrashConfig.INCLUDE_MEMORY_INFO) {
						nvps.add(new BasicNameValuePair("rt_free_mem",
								rtfreemem));
						nvps.add(new BasicNameValuePair("rt_total_mem",
								rttotalmem));
						nvps.add(new BasicNameValuePair("sys_free_mem",
								sysfreemem));
						nvps.add(new BasicNameValuePair("sys_total_mem",
								systotalmem));
					}
					
					nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					// The response is not read; a request that completes counts as sent.
					httpClient.execute(httpPost);
				}
			}
		} catch (Exception e) {
			// An exception on one file ends the loop for all remaining files; the finally block
			// below still deletes the whole listing.
			e.printStackTrace();
		} finally {
			// delete old stracktraces
			try {
				// The same cached listing is used here, so exactly the files found earlier are
				// deleted.
				String[] traceFiles = listTraceFiles();
				for (int i = 0; i < traceFiles.length; i++) {
					new File(CrashConfig.FILES_PATH + "/" + traceFiles[i]).delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false only when the files directory path cannot be read; otherwise returns whether
	 * saved traces existed at registration time. If the package lookup fails, the version and
	 * package fields keep their earlier values.
	 */
	public static boolean register(Context context) {
		Log.i(TAG, "Registering default exceptions handler");

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			CrashConfig.APP_VERSION = pi.versionName;
			CrashConfig.APP_PACKAGE = pi.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Get path to save stack traces
		try {
			CrashConfig.FILES_PATH = context.getFilesDir().getAbsolutePath();
		} catch (Exception e) {
			return false;
		}

		CrashConfig.PHONE_MODEL = Build.MODEL;
		CrashConfig.PHONE_FINGERPRINT = Build.FINGERPRINT;
		CrashConfig.ANDROID_VERSION = Build.VERSION.RELEASE;
		Log.i(TAG, "TRACE_VERSION: " + CrashConfig.TRACE_VERSION);
		Log.d(TAG, "APP_VERSION: " + CrashConfig.APP_VERSION);
		Log.d(TAG, "APP_PACKAGE: " + CrashConfig.APP_PACKAGE);

		// Listing here, before the thread starts, fills the cache that sendStackTraces and its
		// cleanup use.
		cachedTraceFiles = listTraceFiles();
		boolean result = cachedTraceFiles != null && cachedTraceFiles.length > 0;

		// The handler is installed on this thread after the upload, so crashes that happen before
		// that point still go to the earlier default handler.
		new HandlerInstallerThread().start();
		return result;
	}

	/**
	 * Creates the directory if it is missing and lists the names the filter accepts. File.list can
	 * return null when the directory cannot be read, and the send loop checks for that.
	 */
	private static String[] listTraceFiles() {
		if (cachedTraceFiles != null) {
			return cachedTraceFiles;
		}
		// Try to create the files folder if it doesn't exist
		File dir = new File(CrashConfig.FILES_PATH + "/");
		dir.mkdir();
		// Filter for ".stacktrace" files
		FilenameFilter filter = new TraceFileFilter();
		String[] traceFiles = dir.list(filter);
		cachedTraceFiles = traceFiles;
		return traceFiles;
	}
}
