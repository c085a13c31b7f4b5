/*
 * Loads the online skin catalogue of one type over HTTP, parses it with a SAX handler and stores
 * each skin, with its installed status, in a SkinCache. onCreate shows the loading dialog and
 * starts SkinListLoadTask, whose worker calls loadSkinList; results come back through the handler,
 * which is sent message 1 when the list is loaded and message 2 with a new sort order. showSkins
 * fills the adapter from the cache, sorts it and starts a SkinThumbLoader on a copy of the sorted
 * names. Dialog ids are 1 for the license error, 2 for loading and 3 for the sort picker.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrazo.common.StackTraceReporter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

/**
 * The online skin catalogue of one skin type ("All" tab, or "Featured" with the skin_featured
 * extra): loads the list, sorts it, shows previews and downloads the chosen skin.
 */
public class SkinBrowserActivity extends Activity implements AdapterView.OnItemClickListener {
	static final String TAG = SkinBrowserActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and replaced by each onCreate.
	 */
	static Drawable defaultPreview;

	/**
	 * Drawn once per instance and passed to the license checker built in onCreate.
	 */
	int nonce = WeatherUtils.nextRandomInt();
	LayoutInflater inflater;
	SkinCache skinCache;
	Handler handler;
	SkinBrowserAdapter adapter;
	/**
	 * Handed to adapter.sortBy on each showSkins call, so a new order needs showSkins to run
	 * again.
	 */
	int sortOrder = 0;
	/**
	 * Set only by onLoadFailed; nothing in this class reads it.
	 */
	boolean hideList = false;

	private String skinType;
	private boolean featured;
	private ListView listView;
	private SkinThumbLoader thumbLoader;
	private com.android.vending.licensing.p licenseCallback;
	private com.android.vending.licensing.s licenseChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StackTraceReporter.register(this);
		// Any skin_type extra other than "skin_clock", including a missing one, selects "weather",
		// and this word goes straight into the catalogue URL.
		skinType = "skin_clock".equals(getIntent().getStringExtra("skin_type")) ? "clock" : "weather";
		featured = getIntent().getBooleanExtra("skin_featured", false);
		defaultPreview = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		inflater = getLayoutInflater();
		skinCache = new SkinCache(this);
		handler = new SkinBrowserHandler(this);
		adapter = new SkinBrowserAdapter(this);

		setContentView(R.layout.skin_list);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		// Check the license
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseCallback(this);
		licenseChecker = new com.android.vending.licensing.s(this, new com.android.vending.licensing.q(this,
				new com.android.vending.licensing.f(WeatherSettings.encodedBlob, getPackageName(), deviceId)),
				"YOUR_BASE64_PUBLIC_KEY", nonce);
		licenseChecker.a(licenseCallback);

		// The loading dialog is shown before the task starts, so a fast result can still find it
		// to dismiss.
		showDialog(2);
		new SkinListLoadTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopThumbLoader();
		// A null token removes every queued message and callback, so a message already posted by
		// the load task or thumbnail loader is not handled after destruction.
		handler.removeCallbacksAndMessages(null);
		licenseChecker.a();
	}

	/**
	 * Runs on the load task's worker thread: fetches the catalogue and caches every skin in it.
	 */
	final Boolean loadSkinList() {
		try {
			// Example: type "clock" with the featured extra gives list.php?type=clock&featured=1.
			URL url = new URL("http://skins.example/list.php?type=" + skinType + (featured ? "&featured=1" : ""));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A timeout throws, which ends in the catch block and a FALSE result.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			SkinXmlHandler skinHandler = new SkinXmlHandler();
			xmlReader.setContentHandler(skinHandler);
			// The response body is always decoded as UTF-8, whatever the server declares.
			xmlReader.parse(new InputSource(new InputStreamReader(connection.getInputStream(), "UTF-8")));
			connection.disconnect();
			// Status is resolved from folder name, type and modification time before caching, so
			// the list can show whether each skin is installed.
			for (Object item : skinHandler.getSkinCatalog().getItems()) {
				SkinInfo skin = (SkinInfo) item;
				skin.status = SkinInfo.resolveStatus(skin.folderName, skin.type, skin.modifiedTime);
				skinCache.addSkin(skin);
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	final void onLoadFailed() {
		hideList = true;
	}

	final void onSkinListLoaded() {
		handler.sendEmptyMessage(1);
	}

	final void dismissLoadingDialog() {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown, so
			// this may be called without the dialog being up.
			dismissDialog(2);
		} catch (IllegalArgumentException e) {
			// the loading dialog was not shown
		}
	}

	/**
	 * Lists the cached skins in the chosen order and starts loading their previews.
	 */
	final void showSkins() {
		// The order matters: names are set and sorted, the old loader is stopped, then the new
		// loader gets a copy of the sorted names, so previews load in display order.
		adapter.setSkinNames(SkinCache.getNames(skinCache));
		adapter.sortBy(sortOrder);
		stopThumbLoader();
		thumbLoader = new SkinThumbLoader(this);
		thumbLoader.skinNames = new ArrayList(adapter.getSkinNames());
		// The spinner stays on until stopThumbLoader turns it off.
		setSpinner(true);
		thumbLoader.start();
	}

	final void showList() {
		// The first call attaches the adapter; later calls only refresh the rows it already has.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	final void stopThumbLoader() {
		if (thumbLoader != null) {
			// The thread is not interrupted; the flag and the dropped reference are all that stop
			// it.
			thumbLoader.stopped = true;
			thumbLoader = null;
		}
		setSpinner(false);
	}

	final void setSortOrder(int order) {
		// The order travels in arg1 of message 2, so the resort runs on the handler's thread.
		handler.sendMessage(handler.obtainMessage(2, order, 0));
	}

	final void downloadSkin(String fileName, String type, long modifiedTime) {
		// Without mounted external storage only a toast appears and no task is started.
		if (!WeatherUtils.isExternalStorageMounted()) {
			Toast.makeText(this, R.string.sd_card_error, Toast.LENGTH_SHORT).show();
			return;
		}
		SkinDownloadTask task = new SkinDownloadTask(this);
		task.setSkinParams(fileName, type, modifiedTime);
		task.execute();
	}

	/**
	 * Re-reads the installed state of the skins changed in another tab: downloads are tagged with
	 * their file name, deletions with their folder name.
	 */
	public final void updateChangedSkins(HashSet tags) {
		for (Iterator iterator = SkinCache.getNames(skinCache).iterator(); iterator.hasNext();) {
			SkinInfo skin = SkinCache.getSkin(skinCache, (String) iterator.next());
			// The ".zip" suffix is dropped so that "rain.zip" also matches the deletion tag
			// "rain".
			String folder = skin.folderName.endsWith(".zip") ? skin.folderName.substring(0, skin.folderName.length() - 4) : skin.folderName;
			if (tags.contains(skin.folderName) || tags.contains(folder)) {
				skin.status = SkinInfo.resolveStatus(skin.folderName, skin.type, skin.modifiedTime);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Inside a tab host the parent activity owns the title bar, so the spinner is set there.
	 */
	private void setSpinner(boolean visible) {
		(getParent() != null ? getParent() : this).setProgressBarIndeterminateVisibility(visible);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItem yields a cache key; a key with no cached skin opens no dialog.
		SkinInfo skin = SkinCache.getSkin(skinCache, adapter.getItem(position));
		if (skin != null) {
			new AlertDialog.Builder(this).setTitle(skin.name).setIcon(skin.preview)
					.setMessage(skin.author + "\n" + skin.url)
					.setPositiveButton(R.string.download, new SkinInstallListener(this, skin))
					.setNeutralButton(R.string.contact, new SkinBrowserContactListener(this, skin.author, skin))
					.setNegativeButton(R.string.cancel, new CancelClickListener(this)).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu has a single item, so onOptionsItemSelected opens the sort dialog for any
		// selection.
		menu.add(0, 1, 0, R.string.sort);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(3);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				// Not cancellable, so the user has to pick buy or quit.
				return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.get_pro_title).setMessage(R.string.license_error_msg)
						.setPositiveButton(R.string.btn_buy, new MarketClickListener(this))
						.setNegativeButton(R.string.btn_quit, new FinishClickListener(this))
						.setCancelable(false).create();
			case 2:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(R.string.please_wait);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setIndeterminate(true);
				return progressDialog;
			case 3:
				return new AlertDialog.Builder(this).setTitle(R.string.sort)
						.setItems(R.array.sort_orders, new SkinDialogListener(this)).create();
			default:
				return super.onCreateDialog(id);
		}
	}
}
