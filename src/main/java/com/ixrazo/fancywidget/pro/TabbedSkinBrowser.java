/*
 * Hosts three tabs for browsing skins of one type: an Installed list, and All and Featured browser
 * tabs. Each tab is an embedded activity that receives this activity's extras, so it knows the
 * skin_type. onCreate sets the title from skin_type, builds the tabs and selects Installed. Other
 * code reports changed skins through markSkinChanged, and onTabChanged applies those flags when a
 * tab is shown: it reloads the Installed list or hands the changed tags to a browser tab. Both
 * onCreate and onTabChanged color the selected tab's label black and the others white.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashSet;

public class TabbedSkinBrowser extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set by markSkinChanged and cleared only after the Installed list has been reloaded on a
	 * switch to its tab.
	 */
	private boolean refreshPending = false;
	/**
	 * Created for the first non-null tag, and null until then. It is not cleared here, so each
	 * later switch to a browser tab passes the whole set again.
	 */
	private HashSet pendingTags = null;
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate that has extras.
	 */
	private static String skinType;

	/**
	 * The tag becomes the tab's id, which setCurrentTabByTag and the activity lookup in
	 * onTabChanged both use.
	 */
	private void addTab(Intent intent, int labelId, int drawableId, String tag) {
		Resources res = this.getResources();
		TabHost tabHost = this.getTabHost();
		TabHost.TabSpec spec = tabHost.newTabSpec(tag)
				.setIndicator(res.getText(labelId), res.getDrawable(drawableId))
				.setContent(intent);
		tabHost.addTab(spec);
	}

	public final void markSkinChanged(String tag) {
		this.refreshPending = true;
		this.addPendingTag(tag);
	}

	/**
	 * Null tags are ignored, and a repeated tag is stored once in the set.
	 */
	public final void addPendingTag(String tag) {
		if (tag != null) {
			if (this.pendingTags == null) {
				this.pendingTags = new HashSet();
			}
			this.pendingTags.add(tag);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, or the framework throws.
		requestWindowFeature(4);
		requestWindowFeature(2);
		requestWindowFeature(5);

		if (WeatherUtils.isBeforeFroyo()) {
			setContentView(R.layout.tabbed_skin_browser_prefroyo);
		} else {
			setContentView(R.layout.tabbed_skin_browser);
		}

		// Set up the tabs
		TabHost tabHost = this.getTabHost();
		Intent intent = this.getIntent();
		Bundle extras = intent != null ? intent.getExtras() : null;
		String screenTitle="";

		
		// A missing or unknown skin_type calls finish(). That call does not return, so the rest of
		// onCreate still runs with an empty category title.
		if (extras != null) {
			skinType = extras.getString("skin_type");		
			if ("skin_clock".equals(skinType)) {			
				setTitle(getString(R.string.clock_skins_title));
				screenTitle = "clock";
			} else if ("skin_weather".equals(skinType)) {
				setTitle(getString(R.string.weather_skins_title));
				screenTitle = "weather";
			} else {
				finish();
			}
		}else{
			finish();
		}
	
		
		//Get the fonts
		TextView titleText = (TextView) findViewById(R.id.title_text);
		TextView titleCategoryText = (TextView) findViewById(R.id.category_title_text);
		Typeface fontface = Typeface.createFromAsset(this.getAssets(),"fonts/Storopia.ttf");
		
		//Set the title
		titleText.setText("market");
		titleText.setTypeface(fontface);
		titleCategoryText.setText(screenTitle);
		titleCategoryText.setTypeface(fontface);

		// Tab specs

		Intent spec0 = new Intent(this, SkinListActivity.class);
		if (extras != null) {
			spec0.putExtras(extras);
		}
		this.addTab(spec0, R.string.tab_installed, R.drawable.ic_tab_download,
				"Installed");

		Intent spec1 = new Intent(this, SkinBrowserActivity.class);
		if (extras != null) {
			spec1.putExtras(extras);
		}
		this.addTab(spec1, R.string.tab_all, R.drawable.ic_tab_all, "All");

		Intent spec2 = new Intent(this, SkinBrowserActivity.class);
		// putExtras merges its values afterwards, so a skin_featured value in the incoming extras
		// would replace this true.
		spec2.putExtra("skin_featured", true);
		if (extras != null) {
			spec2.putExtras(extras);
		}
		this.addTab(spec2, R.string.tab_featured, R.drawable.ic_tab_feature,
				"Featured");

		// Default tab
		tabHost.setCurrentTabByTag("Installed");

		// Tab strip
		tabHost.setOnTabChangedListener(this);
		// Each label is expected to be child 1 of the tab's indicator view and to be a TextView.
		TabWidget tabs = this.getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); ++i) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			tab.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.tab_strip));
			TextView label = (TextView) tab.getChildAt(1);
			if (label != null) {
				if (i == tabHost.getCurrentTab()) {
					label.setTextColor(this.getResources().getColor(
							R.color.black));
				} else {
					label.setTextColor(this.getResources().getColor(
							R.color.white));
				}
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Looks up the embedded activity by the tag given in addTab; it is null when that tab's
		// activity has not been created.
		Activity activity = this.getLocalActivityManager().getActivity(tabId);

		// Refresh the skin list as needed
		if (activity != null) {
			// Only the Installed tab's activity is a SkinListActivity, so the reload waits until
			// that tab is shown.
			if (this.refreshPending && activity instanceof SkinListActivity) {
				((SkinListActivity) activity).reloadSkins();
				this.refreshPending = false;
			}
			if (this.pendingTags != null
					&& activity instanceof SkinBrowserActivity) {
				((SkinBrowserActivity) activity).updateChangedSkins(this.pendingTags);
			}
			// Simulate a focus change so the tab's activity redraws
			activity.onWindowFocusChanged(true);
		}
		
		// The Installed tab shows the category title block and hides the plain title; every other
		// tab shows the reverse.
		if(tabId !=null && tabId.equals("Installed")){
			View titlePreinstalled = findViewById(R.id.title);
			titlePreinstalled.setVisibility(View.GONE);
			
			View titlePostinstalled = findViewById(R.id.title_category);
			titlePostinstalled.setVisibility(View.VISIBLE);
		}else{
			//Change the labels
			View titlePreinstalled = findViewById(R.id.title);
			titlePreinstalled.setVisibility(View.VISIBLE);
			
			View titlePostinstalled = findViewById(R.id.title_category);
			titlePostinstalled.setVisibility(View.GONE);
			
		}

		// update tab strip
		TabWidget tabs = this.getTabWidget();
		// Same coloring as in onCreate, now measured against the newly selected tab.
		for (int i = 0; i < tabs.getChildCount(); ++i) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			TextView label = (TextView) tab.getChildAt(1);
			if (label != null) {
				if (i == this.getTabHost().getCurrentTab()) {
					label.setTextColor(this.getResources().getColor(
							R.color.black));
				} else {
					label.setTextColor(this.getResources().getColor(
							R.color.white));
				}
			}
		}
	}
}
