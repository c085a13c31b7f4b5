/*
 * Lists installed skins of one type: onCreate scans the skin folders on external storage
 * synchronously and seeds the adapter, and onStart posts message 1 to SkinListHandler, which
 * drives later reloads. loadSkins adds names to the adapter and starts a SkinPreviewLoaderThread
 * on a copy of them, cancelling any previous thread by its flag. The flags skipLoad,
 * refreshPending and listReady carry state between the handler, the loader and showList. onStop
 * cancels the loader and drops queued messages, and the next onStart posts message 1 again.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrazo.common.StackTraceReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The installed skins of one skin type ("Installed" tab): the built-in "default" skin and every
 * skin folder on external storage, to apply, delete or contact the author of.
 */
public class SkinListActivity extends Activity implements AdapterView.OnItemClickListener {
	static final String TAG = SkinListActivity.class.getSimpleName();
	/**
	 * Static and rewritten by each onCreate, so static readers such as scanSkins see the type of
	 * the most recently created instance.
	 */
	static String skinType;
	static String skinFolder;
	static Drawable defaultThumbnail;

	String currentSkin;
	WeatherSettings settings;
	WidgetImageCache skinAdapter;
	LayoutInflater inflater;
	SkinListCache skinCache;
	Handler handler;
	SkinListAdapter adapter;
	/** The first load shows the names scanned in onCreate instead of scanning again. */
	boolean skipLoad = true;
	/** The list is to be shown again, sorted, once skin titles are known. */
	boolean refreshPending = true;
	boolean listReady = false;

	private ListView listView;
	private SkinPreviewLoaderThread loaderThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StackTraceReporter.register(this);
		skinType = getIntent().getStringExtra("skin_type");
		// Any type other than "skin_clock", including none, uses the weather skin folder.
		skinFolder = "skin_clock".equals(skinType) ? "clockskins" : "weatherskins";
		settings = new WeatherSettings(this);
		currentSkin = "skin_clock".equals(skinType) ? settings.getClockSkin() : settings.getWeatherSkin();
		skinAdapter = new WidgetImageCache(this);
		defaultThumbnail = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		inflater = getLayoutInflater();
		skinCache = new SkinListCache(this);
		handler = new SkinListHandler(this);
		// scanSkins reads the static skinFolder, so it has to run after skinFolder is set above.
		adapter = new SkinListAdapter(this, scanSkins());

		setContentView(R.layout.skin_list);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posted on every start; on the first one skipLoad is still true, so the names scanned in
		// onCreate are reused.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loaderThread != null) {
			// Cancellation is by flag only; the thread is not interrupted.
			loaderThread.cancelled = true;
		}
		// Drops every queued message so nothing is handled while stopped.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * "default" and the name of every skin folder of this type on external storage.
	 */
	static List scanSkins() {
		List skins = new ArrayList();
		// "default" is always first, even when external storage is missing.
		skins.add("default");
		// listFiles returns null when the folder does not exist, which the check below handles
		// together with the mount state. Example path: Android/data/fancywidget/clockskins under
		// the storage root.
		File[] folders = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + skinFolder).listFiles();
		if (WeatherUtils.isExternalStorageMounted() && folders != null) {
			for (File folder : folders) {
				// Only directories count as skins; loose files such as zips are ignored.
				if (folder.isDirectory()) {
					skins.add(folder.getName());
				}
			}
		}
		return skins;
	}

	public final void reloadSkins() {
		// Clearing skipLoad makes the handler rescan storage on this message instead of reusing
		// the first scan.
		skipLoad = false;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Drops the cached skins that are no longer on storage.
	 */
	final void syncWithCache(List skins) {
		List removed = new ArrayList();
		// Stale names are gathered into a separate list first and handed to the adapter in one
		// call.
		for (Iterator iterator = SkinListCache.getNames(skinCache).iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			if (!skins.contains(name)) {
				removed.add(name);
			}
		}
		adapter.removeSkins(removed);
	}

	/**
	 * Puts the skins in the list and starts loading their titles and thumbnails.
	 */
	final void loadSkins(List skins) {
		showLoading();
		listReady = false;
		adapter.addSkins(skins);
		if (loaderThread != null) {
			loaderThread.cancelled = true;
		}
		loaderThread = new SkinPreviewLoaderThread(this);
		// The thread gets its own copy, so changes to the adapter during loading do not alter the
		// list it walks.
		loaderThread.skinNames = new ArrayList(adapter.getSkins());
		loaderThread.start();
	}

	final void markListReady() {
		listReady = true;
		// Setting refreshPending here asks for the list to be sorted and shown again now that
		// titles are in.
		refreshPending = true;
	}

	final void clearRefreshPending() {
		refreshPending = false;
	}

	final void showList() {
		// Sorted on every show, since titles may have arrived since the last one.
		adapter.sortSkins();
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// From the first show on, a message 1 triggers a full reload.
		skipLoad = false;
	}

	final void showLoading() {
		(getParent() != null ? getParent() : this).setProgressBarIndeterminateVisibility(true);
	}

	final void hideProgress() {
		(getParent() != null ? getParent() : this).setProgressBarIndeterminateVisibility(false);
	}

	static void onSkinApplying(SkinListActivity activity) {
		// Dialog 1 is the saving progress dialog from onCreateDialog.
		activity.showDialog(1);
	}

	static void onSkinApplied(SkinListActivity activity) {
		try {
			// Throws IllegalArgumentException when the dialog was never shown, which is ignored.
			activity.dismissDialog(1);
		} catch (IllegalArgumentException e) {
			// the dialog was not shown
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SkinItem skin = SkinListCache.getSkin(skinCache, adapter.getItem(position));
		if (skin != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(skin.title).setIcon(skin.thumbnail)
					.setMessage(skin.author + "\n" + skin.url)
					.setPositiveButton(R.string.apply, new ApplySkinListener(this, skin))
					.setNegativeButton(R.string.delete, new DeleteSkinListener(this, skin));
			// Without a url a non-mail author cannot be contacted.
			if (WeatherUtils.isValidEmail(skin.author) || skin.url != null) {
				// The contact button is added only when the author is a valid email or the skin
				// has a url.
				builder.setNeutralButton(R.string.contact, new ContactClickListener(this, skin.author, skin));
			}
			builder.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored: every dialog this activity creates is the same non-cancellable saving
		// progress dialog.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
