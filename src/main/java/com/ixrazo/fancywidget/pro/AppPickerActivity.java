/*
 * Shows a single-choice list of installed apps that have a launcher activity. The "app_type" extra
 * picks which of four WeatherSettings key sets holds the saved label and package. onCreate builds
 * the adapter, shows progress dialog 1 and restores AppListCache. onStart sends message 1 to the
 * handler, and onStop cancels the loader thread and drops queued messages. The flags loading,
 * firstLoad and listPending track the loading state, and showList attaches the adapter and
 * dismisses the dialog only on its first call. onDestroy saves the cache.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppPickerActivity extends ListActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

	final static String	tag	= AppPickerActivity.class.getSimpleName();
	WeatherSettings settings = null;
	/**
	 * These three keys are set from the app_type mapping in onCreate; selectedLabel and
	 * selectedPackage are null whenever the selection is cleared.
	 */
	String appTypeKey = null;
	String packageTypeKey = null;
	String activityTypeKey = null;
	String selectedLabel = null;
	String selectedPackage = null;
	PackageManager packageManager;
	AppInfoLoaderThread loaderThread;
	/**
	 * Restored in onCreate, saved in onDestroy, and compared with the app list by syncWithCache.
	 */
	AppListCache selectionState = new AppListCache(this);
	Handler handler = new AppPickerHandler(this);
	boolean loading = false;
	boolean firstLoad = true;
	boolean listPending = true;
	AppListAdapter adapter;
	/**
	 * Static, so all instances share it; it is reassigned from system resources on every onCreate.
	 */
	static Drawable defaultIcon;
	ListView listView;
	LayoutInflater inflater;

	private final View.OnClickListener okListener = new AppPickerClickListener(this);
	private final View.OnClickListener cancelListener = new CloseAppPickerClickListener(this);
	private final View.OnClickListener clearListener = new RefreshAppsClickListener(this);
	
	@Override
	public void onCancel(DialogInterface di) {
		
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		StackTraceReporter.register(this);
		
		Intent intent = getIntent();
	        
		if (intent == null) {
			finish();
		}

	        String appType = intent.getStringExtra("app_type");
	        
	        // For example, "app_weather" selects "weather_app", "weather_pkg" and "weather_act".
	        // Any other value, including a missing extra, calls finish().
	        if("app_clock".equals(appType)) {
	        	appTypeKey = "clock_app";
	        	packageTypeKey = "clock_pkg";
	        	activityTypeKey = "clock_act";
	        } else if ("app_date".equals(appType)){
	        	appTypeKey = "date_app";
	        	packageTypeKey = "date_pkg";
	        	activityTypeKey = "date_act";
	         } else if ("app_weather".equals(appType)){
	        	appTypeKey = "weather_app";
	        	packageTypeKey = "weather_pkg";
	        	activityTypeKey = "weather_act"; 
	         } else if ("app_forecast".equals(appType)){
	        	appTypeKey = "forecast_app";
	        	packageTypeKey = "forecast_pkg";
	        	activityTypeKey = "forecast_act";
	         } else {
				finish();
	         }
		
		settings = new WeatherSettings(this);
		selectedLabel = settings.getStringValue(appTypeKey);
		selectedPackage = settings.getStringValue(packageTypeKey);
		packageManager = getPackageManager();
		// Window features must be requested before setContentView, which Android enforces by
		// throwing an exception.
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.app_list);
		// The spinner built by onCreateDialog for id 1 stays up until the first showList call.
		showDialog(1);
		defaultIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first list is built on the UI thread here, before any loader thread runs.
		List<ApplicationInfo> apps = getLaunchableApps();
		adapter = new AppListAdapter(this, apps);
		final ListView listView1 = (ListView)findViewById(android.R.id.list);
		listView1.setOnItemClickListener(this);
		listView1.setSaveEnabled(true);
		listView1.setItemsCanFocus(true);
		listView1.setOnItemClickListener(this);
		listView = listView1;
		// The cache is restored only after the adapter and list view exist.
		selectionState.restore();
		findViewById(R.id.btn_ok).setOnClickListener(okListener);
		findViewById(R.id.btn_clear).setOnClickListener(clearListener);
		findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		
		Dialog result = null;

		// Only id 1 builds a dialog; any other id returns null. Cancelling the spinner reaches
		// onCancel, which closes the activity.
		if (id == 1) {
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage(getText(R.string.loading));
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(this);
			result = progressDlg;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		
		// The cache is saved before super.onDestroy so selection state survives the activity.
		selectionState.save();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Out-of-range positions are ignored, so the adapter lookup in toggleItem stays within
		// bounds.
		if(position >= 0 && position < adapter.getCount()) {
			toggleItem(position);
			((RadioButton)view.findViewById(R.id.app_checked)).setChecked(true);
		}
	}
	
         final void toggleItem(int position) {
	
                 // clearSelection first sets every tracked entry to false, so the flip below
                 // always sets true. Tapping row 3 after row 1 leaves only row 3 checked.
                 clearSelection();
                 ApplicationInfo app = (ApplicationInfo)adapter.getItem(position);
                 selectedLabel = app.loadLabel(packageManager).toString();
                 selectedPackage = app.packageName;
                 adapter.checkedItems.put(position, !adapter.checkedItems.get(position));
    	}

	// Compares the given apps with the cache, drops packages that are no longer present
	// from the adapter and reports whether anything differs.
	final boolean syncWithCache(List apps) {
		// Returns false with no change when apps is null or the cache is empty. For example, with
		// apps {a, b} and cache {a, c}, b has no entry and marks a change, and c is missing from
		// the found set, so it is removed from the adapter; the result is true.
		if (apps != null && !selectionState.isEmpty()) {
			Set<String> cachedPackages = new HashSet<String>();
			boolean changed = false;
			for (int i = apps.size() - 1; i >= 0; i--) {
				String packageName = ((ApplicationInfo) apps.get(i)).packageName;
				if (selectionState.getEntry(packageName) != null) {
					cachedPackages.add(packageName);
				} else {
					changed = true;
				}
			}
			List<String> removedPackages = null;
			for (Iterator iterator = selectionState.packageNames().iterator(); iterator.hasNext();) {
				String packageName = (String) iterator.next();
				if (!cachedPackages.contains(packageName)) {
					if (removedPackages == null) {
						removedPackages = new ArrayList<String>();
					}
					removedPackages.add(packageName);
					changed = true;
				}
			}
			if (removedPackages != null) {
				adapter.removePackages(removedPackages);
			}
			return changed;
		}
		return false;
	}

	final void loadApps(List apps) {
		// Shows the indeterminate progress, clears the loading flag, and gives the list to the
		// adapter.
		setProgressBarIndeterminateVisibility(true);
		loading = false;
		adapter.setAppList(apps);
	}
	
	final void clearSelection() {
		selectedLabel = null;
		selectedPackage = null;
		// Loops over every adapter row, but only resets checkedItems indexes below its size.
		// getChildAt counts visible rows only, so just the rows on screen have their buttons
		// unchecked here.
		int numRows = listView.getCount();
		for(int i = 0; i < numRows; i++) {
			// update checkbox state
			if(i < adapter.checkedItems.size()) {
				adapter.checkedItems.put(i, false);
			}
			// update any views that are available
			if(i < listView.getChildCount()) {
				View row = listView.getChildAt(i);
				((RadioButton)row.findViewById(R.id.app_checked)).setChecked(false);
			}
		}
	}

	final void markLoading() {
		loading = true;
	}

	final void showList() {
		// The adapter is refreshed on every call; attaching it and dismissing the dialog happen
		// only once.
		adapter.refresh();
		if (firstLoad) {
			firstLoad = false;
			listView.setAdapter(adapter);
			try {
				dismissDialog(1);
			} catch (IllegalArgumentException e) {
				// the progress dialog was not shown
			}
		}
	}

	final void clearListPending() {
		listPending = false;
	}

	final void hideProgress() {
		setProgressBarIndeterminateVisibility(false);
	}

	// Cancels a running loader and starts a new one for the adapter's current apps.
	final void startLoaderThread() {
		if (loaderThread != null && loaderThread.isAlive()) {
			// The old thread is only flagged as cancelled, not joined, so it may still run briefly
			// beside the new one.
			loaderThread.cancelled = true;
		}
		loaderThread = new AppInfoLoaderThread(this);
		List apps = adapter.getAllApps();
		// A new thread always replaces loaderThread but starts only when the adapter has at least
		// one app; with an empty list, the unstarted thread reports isAlive false on the next
		// call.
		if (apps != null && apps.size() > 0) {
			AppInfoLoaderThread thread = loaderThread;
			thread.apps = apps;
			thread.start();
		}
	}
 	
	final List<ApplicationInfo> getLaunchableApps() {
		
		List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
		List<ApplicationInfo> apps;
		if(installedApps != null) {
			apps = new ArrayList<ApplicationInfo>();

			Intent main = new Intent(Intent.ACTION_MAIN);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> launchQuery = packageManager.queryIntentActivities(main, 0);
			// Keeps each installed app whose package matches some launcher activity, ignoring
			// case. The break adds an app once even if it has several launcher activities. A null
			// installed list gives an empty result.
			for(ApplicationInfo app: installedApps) {
				for(ResolveInfo info: launchQuery) {
					if(info.activityInfo.packageName.equalsIgnoreCase(app.packageName)) {
						apps.add(app);
						break;
					}
				}
			}
		} else {
			apps = new ArrayList<ApplicationInfo>();
		}
		return apps;
	}

	@Override
	public void onStart() {
		
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Message 1 is sent on every start, including a return after onStop.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onStop() {
		
		super.onStop();
		if(loaderThread != null){
			loaderThread.cancelled = true;
		}
		// Drops pending messages with these codes so none runs after the stop; the loader thread
		// above has already been flagged as cancelled.
		handler.removeMessages(1);
		handler.removeMessages(7);
		handler.removeMessages(8);
		handler.removeMessages(9);
		handler.removeMessages(11);
		FlurryAgent.onEndSession(this);
	}
}
