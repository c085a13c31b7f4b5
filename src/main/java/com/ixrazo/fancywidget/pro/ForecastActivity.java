/*
 * Shows a full-screen weather forecast from stored weather data, in one of two modes chosen by the
 * "screensaver" intent extra: a detailed forecast page or a bare screensaver overlay. onCreate
 * picks the mode and the content view. onResume fills the labels, icons and day rows from
 * WeatherSettings and WeatherPreferences, then posts runnables that drive the animation.
 * startWeatherAnimation adds ImageViews with endlessly repeating animations to forecastView to
 * match the current condition. Every add* method casts forecastView to RelativeLayout and appends
 * children, so each needs the view onResume found. The activity finishes itself on pause and on
 * any interaction in screensaver mode, so each showing starts with a fresh instance.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

import java.util.Random;

public class ForecastActivity extends Activity {
	static final String TAG = ForecastActivity.class.getSimpleName();
	private static final int DIALOG_LICENSE_ERROR = 1;
	private static final int MENU_ID_CONFIG = 0;
	private static final int MENU_ID_REFRESH = 1;
	/**
	 * Stored forecasts count as current for 172800000 + 86400000 ms, which is 48 h + 24 h = 72
	 * hours after the saved forecast_time; onResume treats anything older as having no forecast.
	 */
	private static final long FORECAST_EXPIRY = 172800000l + 86400000l;
	/**
	 * Delay in ms (12 seconds) before onResume's posted ForecastFinishRunnable runs, used only in
	 * screensaver mode when continuous animation is off.
	 */
	private static final int DEFAULT_FORECAST_INTERVAL = 12000;

	/**
	 * addClouds picks distinct entries from this array and asks for at most 4, so the array must
	 * hold at least that many or its retry loop cannot finish.
	 */
	private static int[] cloudDrawables = {
		R.drawable.cloud_01, R.drawable.cloud_02, R.drawable.cloud_03,
		R.drawable.cloud_04, R.drawable.cloud_05, R.drawable.cloud_06
	};

	private static int[] rainDrawables = {
		R.drawable.rain_01, R.drawable.rain_02, R.drawable.rain_03
	};

	private static int[] dropDrawables = {
		R.drawable.drop_01, R.drawable.drop_02, R.drawable.drop_03,
		R.drawable.drop_04, R.drawable.drop_05, R.drawable.drop_06,
		R.drawable.drop_07, R.drawable.drop_08
	};

	private static int[] snowDrawables = {
		R.drawable.snow_01, R.drawable.snow_02, R.drawable.snow_03,
		R.drawable.snow_04, R.drawable.snow_05, R.drawable.snow_06,
		R.drawable.snow_07, R.drawable.snow_08
	};

	private static int[] flakeDrawables = {
		R.drawable.flake_01, R.drawable.flake_02, R.drawable.flake_03
	};

	/**
	 * addFog picks up to 2 distinct entries from this array, so it must keep at least two images.
	 */
	private static int[] fogDrawables = {
		R.drawable.fog_01, R.drawable.fog_02, R.drawable.fog_03
	};

	private static int[] lightningDrawables = {
		R.drawable.lightning_01, R.drawable.lightning_02, R.drawable.lightning_03
	};	

	/**
	 * 0 shows one logo without a link; 1 shows another logo with a link and also enables
	 * feels-like, alerts and the fifth forecast day; any other value hides the logo.
	 */
	private int weatherProvider;
	private boolean use24HourTime;
	/**
	 * 0 prints temperature ranges as high/low, any other value as low/high.
	 */
	private int hiLoOrder;
	private boolean useCelsius;
	
	/**
	 * Set in onResume from the stored "current_condition" and read by animateIcon and
	 * startWeatherAnimation, so both must run after onResume.
	 */
	String currentCondition = null;
	boolean isDaytime = true;
	/**
	 * Reloaded from prefs only in forecast mode, so in screensaver mode it keeps this default.
	 */
	private boolean animationsEnabled = true;
	/**
	 * Read from the intent in onCreate; when true there is no menu, no sound, no license check and
	 * no labels, and any user interaction closes the activity.
	 */
	boolean screensaverMode = false;
	private boolean screensaverContinuous = false;
	private boolean soundEnabled = false;
	WeatherSettings prefs = null;
	WeatherPreferences weatherStore = null;
	private WidgetImageCache iconLoader = null;
	View forecastView = null;
	private ViewFlipper flipper = null;
	/**
	 * Created by playSound, stopped in onStop and released in onDestroy.
	 */
	private MediaPlayer player = null;
	/**
	 * Both license fields are assigned only in forecast mode and stay null in screensaver mode,
	 * which is why onDestroy checks before use.
	 */
	private com.android.vending.licensing.p licenseCallback;
	private com.android.vending.licensing.s licenseChecker;
	
	/**
	 * Taken once when the instance is built and handed to the license checker's constructor in
	 * onCreate.
	 */
	int launchSeed = WeatherUtils.nextRandomInt();

	/**
	 * Adds 3 to 5 larger flakes that fall from one own height above the view to the bottom while
	 * drifting sideways by xDelta parent widths.
	 */
	private void addFlakes(float wind) {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		float xDelta, xPos;
		int numFlakes = rand.nextInt(3) + 3;
		int delay, duration;
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		Animation anim;
		ImageView flakes;
		LinearInterpolator interpolator = new LinearInterpolator();

		// Wind inside ±0.2 is used as the drift directly, so -0.1 moves each flake left by a tenth
		// of the parent width over its fall; a value like 0.5 is replaced by a random drift in
		// [-0.2, 0.2).
		if (wind < -0.2f || wind > 0.2f) {
			xDelta = rand.nextFloat() * 0.4f - 0.2f;
		} else {
			xDelta = wind;
		}

		for (int idx = 0; idx < numFlakes; idx++) {
			flakes = new ImageView(this);
			flakes.setImageResource(flakeDrawables[rand.nextInt(flakeDrawables.length)]);
			// Views added without layout rules sit at the parent's top-left, so the translation
			// values below give the real on-screen path.
			root.addView(flakes, lp);

			xPos = rand.nextFloat();
			// Start offsets of 500–8499 ms stagger the flakes so they don't fall together; each
			// fall lasts 8000–11999 ms.
			delay = rand.nextInt(8000) + 500;
			duration = rand.nextInt(4000) + 8000;

			// x stays near xPos parent widths (0 to 1), and y runs from one own height above the
			// top to the parent's full height, so each flake enters unseen and leaves past the
			// bottom.
			anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, xPos, 
				Animation.RELATIVE_TO_PARENT, xPos + xDelta,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);		

			flakes.startAnimation(anim);
		}
	}

	/**
	 * forecastType 0 gives 1 or 2 clouds and any other value 3 or 4, each a different image
	 * drifting horizontally across the upper part of the view.
	 */
	private void addClouds(int forecastType) {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		int cloudCount = forecastType == 0 ? 1 : 3;
		cloudCount += rand.nextInt(2);
		boolean lastleft = true;
		boolean left;
		boolean used[] = new boolean[cloudDrawables.length];
		
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView cloud;
		Animation anim;
		float yPos;
		int delay, duration;
		LinearInterpolator interpolator = new LinearInterpolator();

		for (int idx = 0; idx < cloudCount; idx++) {
			cloud = new ImageView(this);
			int cloudIndex;
			// Redraws until it hits an unused image; this ends because at most 4 of the 6 images
			// are ever requested.
			do {
				cloudIndex = rand.nextInt(cloudDrawables.length);
			} while (used[cloudIndex]);
			used[cloudIndex] = true;
			
			cloud.setImageResource(cloudDrawables[cloudIndex]);
			root.addView(cloud, lp);

			// Even-index clouds pick a random direction and odd-index ones go opposite to the one
			// before, so three clouds run random, opposite, random.
			if (idx % 2 == 0) {
				left = rand.nextBoolean();
			} else {
				if (lastleft) {
					left = false;
				} else {
					left = true;
				}
			}

			lastleft = left;
			// Keeps each cloud in a band between 5% and 30% of the parent height, fixed for the
			// whole crossing.
			yPos = rand.nextFloat() * 0.25f + 0.05f; 
			delay = rand.nextInt(1500) + 500;
			// Crossings take 10000–15999 ms after a first delay of 500–1999 ms.
			duration = rand.nextInt(6000) + 10000;

			// Left-starting clouds begin one own width off the left edge and end at the parent's
			// width past the right edge; the other branch runs the same path in reverse.
			if (left) {
				anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, yPos,
					Animation.RELATIVE_TO_PARENT, yPos);
			} else {
				anim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_PARENT, yPos,
					Animation.RELATIVE_TO_PARENT, yPos);
			}

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);
			cloud.startAnimation(anim);
		}
	}

	/**
	 * Does nothing when the id is missing or is not a TextView, so a layout without one of these
	 * labels is skipped without error.
	 */
	private void setTextViewText(int id, String text) {
		View view = findViewById(id);
		if (view != null && view instanceof TextView) {
			((TextView)view).setText(text);
		}
	}
	
	/**
	 * The icon is set from the condition and the day/night flag; a tap listener is attached only
	 * when url is non-null, otherwise none is set.
	 */
	private void setIconView(int id, String condition, boolean isDaytime, final String url) {
		View view = findViewById(id);
		if (view != null && view instanceof ImageView) {
			iconLoader.setWeatherIcon(null, 0, (ImageView)view, condition, isDaytime);
			
			if (url != null) { 
				view.setOnClickListener(new ForecastTapListener(this, url));
			}
		}
	}
	
	/**
	 * Adds 4 to 7 drops that fall straight down; addRain calls it only for forecastType 1.
	 */
	private void addDrops() {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		float xPos;
		int numDrops = rand.nextInt(4) + 4;
		int delay, duration;
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		Animation anim;
		ImageView drops;
		// The accelerating interpolator makes drops speed up as they fall, unlike the linear drift
		// of snow and clouds.
		AccelerateInterpolator interpolator = new AccelerateInterpolator();

		for (int idx = 0; idx < numDrops; idx++) {
			drops = new ImageView(this);
			drops.setImageResource(dropDrawables[rand.nextInt(dropDrawables.length)]);
			root.addView(drops, lp);

			xPos = rand.nextFloat();
			delay = rand.nextInt(8000) + 500;
			duration = rand.nextInt(4000) + 8000;

			anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, xPos, 
				Animation.RELATIVE_TO_PARENT, xPos,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);		

			drops.startAnimation(anim);
		}
	}

	/**
	 * forecastType 0 gives 12–21 streaks and any other value 22–31; each falls in 1200–1999 ms,
	 * far faster than snow, and repeats after a 500–4499 ms first delay.
	 */
	final void addRain(int forecastType) {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		float xPos;
		int numRain = forecastType == 0 ? 12 : 22;
		numRain += rand.nextInt(10);
		int delay, duration;
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		Animation anim;
		ImageView rain;
		AccelerateInterpolator interpolator = new AccelerateInterpolator();

		for (int idx = 0; idx < numRain; idx++) {
			rain = new ImageView(this);
			rain.setImageResource(rainDrawables[rand.nextInt(rainDrawables.length)]);
			root.addView(rain, lp);

			xPos = rand.nextFloat();
			delay = rand.nextInt(4000) + 500;
			duration = rand.nextInt(800) + 1200;

			anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, xPos, 
				Animation.RELATIVE_TO_PARENT, xPos,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);		

			rain.startAnimation(anim);
		}

		// Only heavy rain (type 1) adds the larger drops on top of the streaks.
		if (forecastType == 1) {
			addDrops();
		}
	}

	/**
	 * Sets the logo image and adds a link listener only when a url is given.
	 */
	private void setLogo(int resId, String url) {
		View view = findViewById(R.id.logo);
		if (view != null && view instanceof ImageView) {
			((ImageView)view).setImageResource(resId);
			
			if (url != null) {
				view.setOnClickListener(new OpenUrlClickListener(this, url));
			}
		}
	}

	/**
	 * Adds 1 or 2 fog banks from distinct images, using the same alternating-direction rule as
	 * addClouds but with slower crossings of 12000–19999 ms.
	 */
	final void addFog() {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		int fogCount = rand.nextInt(2) + 1;
		boolean lastleft = true;
		boolean left;
		boolean used[] = new boolean[fogDrawables.length];
		
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView fog;
		Animation anim;
		float yPos;
		int delay, duration;
		LinearInterpolator interpolator = new LinearInterpolator();

		for (int idx = 0; idx < fogCount; idx++) {
			fog = new ImageView(this);
			
			int fogIndex;
			do {
				fogIndex = rand.nextInt(fogDrawables.length);
			} while (used[fogIndex]);
			used[fogIndex] = true;
			
			fog.setImageResource(fogDrawables[fogIndex]);
			// ImageView alpha runs 0–255, so 160–239 keeps each bank partly see-through.
			fog.setAlpha(160 + rand.nextInt(80));
			root.addView(fog, lp);

			if (idx % 2 == 0) {
				left = rand.nextBoolean();
			} else {
				if (lastleft) {
					left = false;
				} else {
					left = true;
				}
			}

			lastleft = left;
			yPos = rand.nextFloat() * 0.25f + 0.05f; 
			delay = rand.nextInt(2500) + 500;
			duration = rand.nextInt(8000) + 12000;

			if (left) {
				anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, yPos,
					Animation.RELATIVE_TO_PARENT, yPos);
			} else {
				anim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_PARENT, yPos,
					Animation.RELATIVE_TO_PARENT, yPos);
			}

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);
			fog.startAnimation(anim);
		}
	}

	/**
	 * Adds one wiper swinging at the top centre and a full-width streak overlay. The overlay's
	 * fade uses the wiper's delay and period so the two stay in step: type 0 uses a 1200 ms delay
	 * and 1000 ms sweep, other types use 800/800.
	 */
	final void addWipers(int forecastType) {
		int delay = forecastType == 0 ? 1200 : 800;
		int period = forecastType == 0 ? 1000 : 800;
		RelativeLayout root = (RelativeLayout)forecastView;
		
		RelativeLayout.LayoutParams wiperParams = 
			new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		wiperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wiperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams streakParams = 
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		Animation anim;
		ImageView wipers;
		
		wipers = new ImageView(this);
		wipers.setImageResource(R.drawable.wiper);
		root.addView(wipers, wiperParams);

		// Rotates from -100° to 100° around a pivot half the image's width to the left and half
		// its height above its top-left corner; REVERSE swings it back each cycle.
		anim = new RotateAnimation(
			-100.0f, 100.0f, Animation.RELATIVE_TO_SELF,
			-0.5f, Animation.RELATIVE_TO_SELF, -0.5f);

		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		// Fill-before holds the -100° pose during the start offset, so the wiper does not first
		// appear upright.
		anim.setFillBefore(true);
		anim.setStartOffset(delay);
		anim.setDuration(period);
		anim.setInterpolator(new LinearInterpolator());		

		wipers.startAnimation(anim);

		ImageView streaks = new ImageView(this);
		streaks.setImageResource(R.drawable.streaks);
		streaks.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(streaks, streakParams);
		
		// Streaks fade between clear and 0.6 opacity once per sweep, reversing with the wiper.
		anim = new AlphaAnimation(0.0f, 0.6f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setFillBefore(true);
		anim.setStartOffset(delay);
		anim.setDuration(period);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());		

		streaks.startAnimation(anim);	
	}

	/**
	 * forecastType 0 gives 10–19 flakes and other values 20–29. xDelta is drawn once, so all
	 * flakes drift the same way, and type 1 passes that same drift to addFlakes so the big flakes
	 * match.
	 */
	final void addSnow(int forecastType) {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		float xPos;
		int numSnow = forecastType == 0 ? 10 : 20;
		numSnow += rand.nextInt(10);
		float xDelta = rand.nextFloat() * 0.4f - 0.2f;
		int delay, duration;
		RelativeLayout root = (RelativeLayout)forecastView;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);

		Animation anim;
		ImageView snow;
		LinearInterpolator interpolator = new LinearInterpolator();

		for (int idx = 0; idx < numSnow; idx++) {
			snow = new ImageView(this);
			snow.setImageResource(snowDrawables[rand.nextInt(snowDrawables.length)]);
			root.addView(snow, lp);

			xPos = rand.nextFloat();
			delay = rand.nextInt(8000) + 500;
			duration = rand.nextInt(4000) + 6000;

			anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, xPos, 
				Animation.RELATIVE_TO_PARENT, xPos + xDelta,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);

			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);		

			snow.startAnimation(anim);
		}

		if (forecastType == 1) {
			addFlakes(xDelta);
		}
	}

	/**
	 * Bounces or pulses the current-condition icon: the sunny animation for clear conditions,
	 * boing otherwise. Nothing happens when the layout has no icon view or the animation fails to
	 * load.
	 */
	static void animateIcon(ForecastActivity activity) {
		ImageView icon = (ImageView) activity.findViewById(R.id.icon);
		if (icon != null) {
			Animation anim = AnimationUtils.loadAnimation(activity,
					WeatherUtils.isClearCondition(activity.currentCondition) ? R.anim.sunny : R.anim.boing);
			if (anim != null) {
				icon.startAnimation(anim);
			}
		}
	}

	/**
	 * Adds 1 (type 0) or 2 (other types) pairs of a full-screen flash and a centred bolt, each
	 * pair first showing after 2000–9999 ms.
	 */
	final void addLightning(int forecastType) {
		Random rand = new Random(WeatherUtils.nextRandomInt());
		int numBolts = forecastType == 0 ? 1 : 2;
		RelativeLayout root = (RelativeLayout)forecastView;
		RelativeLayout.LayoutParams boltParams = 
			new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		boltParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		boltParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ViewGroup.LayoutParams flashParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		Animation anim;
		ImageView bolt;
		int delay, duration;
		AccelerateDecelerateInterpolator interpolator = 
			new AccelerateDecelerateInterpolator();

		for (int idx = 0; idx < numBolts; idx++) {
			ImageView flash = new ImageView(this);
			flash.setImageResource(R.drawable.lightning);
			flash.setScaleType(ImageView.ScaleType.FIT_XY);
			
			bolt = new ImageView(this);
			bolt.setImageResource(lightningDrawables[rand.nextInt(lightningDrawables.length)]);
			
			// The flash is added before the bolt so the bolt is drawn above it.
			root.addView(flash, flashParams);
			root.addView(bolt, boltParams);
			
			delay = rand.nextInt(8000) + 2000;
			duration = rand.nextInt(200) + 200;
		
			// One animation instance drives both views of the pair, so flash and bolt fade in
			// together over 200–399 ms, snap back to transparent and repeat.
			anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			anim.setStartOffset(delay);
			anim.setDuration(duration);
			anim.setInterpolator(interpolator);

			flash.startAnimation(anim);
			bolt.startAnimation(anim);
		}
	}

	// Picks the background animation and sound for the current condition.
	static void startWeatherAnimation(ForecastActivity activity) {
		// Does nothing unless onResume found a RelativeLayout forecast view to attach to.
		if (activity.forecastView != null && activity.forecastView instanceof RelativeLayout) {
			// Conditions are tested top to bottom and only the first match runs; a clear condition
			// at night skips the flare and goes on to the later checks.
			if (WeatherUtils.isClearCondition(activity.currentCondition) && activity.isDaytime) {
				Random rand = new Random(WeatherUtils.nextRandomInt());
				RelativeLayout root = (RelativeLayout)activity.forecastView;
				RelativeLayout.LayoutParams flareParams = 
					new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// The screensaver root has no icon view, so there the flare pins to the parent's
				// top instead.
				if (activity.findViewById(R.id.icon) != null) {
					flareParams.addRule(RelativeLayout.ALIGN_TOP, R.id.icon);
				} else {
					flareParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				
				flareParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				ImageView flare = new ImageView(activity);
				flare.setImageResource(R.drawable.flare);
				root.addView(flare, flareParams);
				
				int delay = rand.nextInt(1500) + 500;
				int duration = rand.nextInt(200) + 800;
				
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				// One repeat in REVERSE mode fades the flare in and back out once. With delay 900
				// and duration 850 it is visible from 900 ms to 2600 ms.
				anim.setRepeatCount(1);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setStartOffset(delay);
				anim.setDuration(duration);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setAnimationListener(new HideViewAnimationListener(activity, flare));
				
				flare.startAnimation(anim);
			} else if (WeatherUtils.isMostlyClearCondition(activity.currentCondition)) {
				activity.addClouds(0);
			} else if (WeatherUtils.isPartlyClearCondition(activity.currentCondition)
					|| WeatherUtils.isCloudyCondition(activity.currentCondition)) {
				activity.addClouds(1);
			} else if (WeatherUtils.isShowerCondition(activity.currentCondition)
					|| WeatherUtils.isDrizzleCondition(activity.currentCondition)) {
				activity.addRain(0);
				// When the wiper preference is off, a single light cloud set replaces the wipers;
				// each precipitation branch below follows the same pattern.
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(0);
				} else {
					activity.addClouds(0);
				}
				// Rain, thunder and freezing branches start a looping sound; the snow and fog
				// branches stay silent.
				activity.playSound(R.raw.rain);
			} else if (WeatherUtils.isRainCondition(activity.currentCondition)) {
				activity.addRain(1);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(1);
				} else {
					activity.addClouds(0);
				}
				activity.playSound(R.raw.rain);
			} else if (WeatherUtils.isThunderstormCondition(activity.currentCondition)) {
				activity.addRain(1);
				activity.addLightning(1);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(1);
				} else {
					activity.addClouds(0);
				}
				activity.playSound(R.raw.thunder_rain);
			} else if (WeatherUtils.isThunderstormChance(activity.currentCondition)) {
				activity.addRain(0);
				activity.addLightning(0);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(0);
				} else {
					activity.addClouds(0);
				}
				activity.playSound(R.raw.thunder_rain);
			} else if (WeatherUtils.isFreezingCondition(activity.currentCondition)) {
				activity.addRain(0);
				activity.addSnow(0);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(0);
				} else {
					activity.addClouds(0);
				}
				activity.playSound(R.raw.rain);
			} else if (WeatherUtils.isSnowChance(activity.currentCondition)) {
				activity.addSnow(0);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(0);
				} else {
					activity.addClouds(0);
				}
			} else if (WeatherUtils.isSnowCondition(activity.currentCondition)) {
				activity.addSnow(1);
				if (activity.prefs.isWiperAnimation()) {
					activity.addWipers(1);
				} else {
					activity.addClouds(0);
				}
			} else if (WeatherUtils.isFogCondition(activity.currentCondition)) {
				activity.addFog();
			}
		}
	}

	/**
	 * Never plays in screensaver mode or with sound effects off. If creation throws or returns
	 * null, the player stays null and nothing plays. Otherwise the sound loops until onStop.
	 */
	final void playSound(int resId) {
		if (!screensaverMode && soundEnabled) {
			try {
				player = MediaPlayer.create(this, resId);
			} catch (Exception e) {
				player = null;
			}
	
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
		}
	}		
	
	/**
	 * The helpers are built before the intent is read because onResume uses prefs and weatherStore
	 * in both modes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StackTraceReporter.register(this);
		
		prefs = new WeatherSettings(this);
		weatherStore = new WeatherPreferences(this);
		iconLoader = new WidgetImageCache(this);
		
		Intent intent = getIntent();

		if (intent != null) {
			screensaverMode = intent.getBooleanExtra("screensaver", false);
			
			// Screensaver mode finishes at once when unlock animation is off. Otherwise the
			// content is a bare RelativeLayout given the id R.id.forecast, so onResume's lookup
			// finds it and the animations attach to it. The return skips the license check.
			if (screensaverMode) {
				screensaverContinuous = prefs.isContinuousAnimation();

				if (!prefs.isUnlockAnimation()) {
					finish();
					return;
				} else {
					Log.i(TAG, "Screensaver mode.");
					RelativeLayout root = new RelativeLayout(this);
					root.setId(R.id.forecast);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT);
					root.setLayoutParams(lp);
					setContentView(root);
					return;
				}
			}
		}
		
		Log.i(TAG, "Forecast mode.");
		setContentView(R.layout.forecast);
		
		// Forecast mode only: the license check is built from the device's ANDROID_ID, the package
		// name and launchSeed, and its result goes to licenseCallback.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new ForecastLicenseCallback(this);
		licenseChecker = new com.android.vending.licensing.s(this, new com.android.vending.licensing.q(this, 
				new com.android.vending.licensing.f(WeatherSettings.encodedBlob, 
						getPackageName(),
						deviceId)), "YOUR_LICENSE_PUBLIC_KEY", launchSeed);		
		licenseChecker.a(licenseCallback);
	}

	/**
	 * The license error dialog cannot be cancelled, so back cannot dismiss it; the user must
	 * choose buy or quit.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_LICENSE_ERROR:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.get_pro_title)
					.setMessage(R.string.license_error_msg)
					.setPositiveButton(R.string.btn_buy, new RateForecastDialogListener(this))
					.setNegativeButton(R.string.btn_quit, new CloseForecastDialogListener(this))
					.setCancelable(false)
					.create();
				break;
	
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Returns true even in screensaver mode, where the menu is left empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!screensaverMode) {
	        menu.add(0, MENU_ID_REFRESH, 1, R.string.refresh)
	                .setIcon(R.drawable.ic_menu_refresh);
	        menu.add(0, MENU_ID_CONFIG, 2, R.string.config)
            		.setIcon(R.drawable.ic_menu_preferences);
		}
		
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The player stopped in onStop is released here.
		if (player != null) {
			player.release();
			player = null;
		}

		if (licenseChecker != null) {		
			licenseChecker.a();
		}
	}

	/**
	 * Both actions start the next component and then finish this one. In screensaver mode every
	 * selection is consumed without action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!screensaverMode) {
			Intent intent = new Intent();
			
	        switch (item.getItemId()) {
	        	case MENU_ID_CONFIG:
	        		intent.setClass(this, PreferencesActivity.class);
	        		startActivity(intent);
	        		finish();
	        		break;
	        		
	        	case MENU_ID_REFRESH:
	        		Toast.makeText(this, R.string.updating_location_weather, Toast.LENGTH_SHORT).show();
	        		intent.setClass(this, UpdateService.class);
	        		intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
	        		// UpdateService receives both the UPDATE_LOCATION action and the update_type
	        		// extra of 3.
	        		intent.putExtra("update_type", 3);
	        		startService(intent);
	        		finish();
	        		break;
	        		
	        	default:
	        		return super.onOptionsItemSelected(item);
	        }
	        
	        return true;
		}
		
		return true;
	}

	/**
	 * Stops the flipper, then finishes unless already finishing, so the activity never comes back
	 * from the background; each display goes through onCreate again.
	 */
	@Override
	public void onPause() {
		super.onPause();
	
		if (!screensaverMode && flipper != null) {
			flipper.stopFlipping();
		}
		
		if (!isFinishing()) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Both modes rely on a view with id R.id.forecast; without one the activity closes.
		forecastView = findViewById(R.id.forecast);
		
		if (forecastView == null) {
			finish();
		} else {
			boolean hasForecastInfo = false;
			long forecastTime = weatherStore.getLong("forecast_time");
			
			// A forecast saved at time T counts as current until T plus 72 hours.
			if (forecastTime + FORECAST_EXPIRY > System.currentTimeMillis()) {
				hasForecastInfo = true;
			}
			
			currentCondition = weatherStore.getString("current_condition");
			isDaytime = WeatherUtils.isDaytime(this);
			
			// Screensaver mode with no current data closes; with data it skips all label work and
			// goes straight to the animation posts below.
			if (screensaverMode) {
				if (!hasForecastInfo) {
					finish();
					return;
				}				
			} else {
				// Converts a percentage to a 0–255 alpha, e.g. 50 → round(127.5) = 128; the clamps
				// cover stored values outside 0–100.
				int alpha = Math.round(prefs.getForecastAlpha() / 100f * 255f);
				if (alpha < 0) {
					alpha = 0;
				}
				
				if (alpha > 255) {
					alpha = 255;
				}
				
				forecastView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
				
				// With no current data the page shows only the empty-forecast message, and the
				// return skips the flipper and all animations.
				if (!hasForecastInfo) {
					findViewById(R.id.logo).setVisibility(View.INVISIBLE);
					findViewById(R.id.separator).setVisibility(View.INVISIBLE);
					findViewById(R.id.divider).setVisibility(View.INVISIBLE);
					findViewById(R.id.empty_forecast).setVisibility(View.VISIBLE);
					return;
				}
			
				weatherProvider = prefs.getWeatherProvider();	
				use24HourTime = prefs.isUse24Hour();
				hiLoOrder = prefs.getTempFormat();
				useCelsius = prefs.isUseCelsius();
				animationsEnabled = prefs.isForecastAnimation();
				soundEnabled = prefs.isSoundEffects();

				if (weatherProvider == 0) {
					setLogo(R.drawable.google_logo, null);
				} else if (weatherProvider == 1) {
					setLogo(R.drawable.weatherbug_logo, "http://www.weatherbug.com/");
				} else {
					findViewById(R.id.logo).setVisibility(View.GONE);
				}
				
				setTextViewText(R.id.location, WeatherUtils.stripAfterComma(prefs.getWeatherLocation()));
				boolean forceEnglish = prefs.isEnglishWeather();
				setTextViewText(R.id.condition, 
						WeatherUtils.getLocalizedCondition(getResources(), currentCondition, isDaytime, forceEnglish));
				String currentUrl = weatherStore.getString("current_url");
				setIconView(R.id.icon, currentCondition, isDaytime, currentUrl);
				
				String humidity = weatherStore.getString("current_humidity");
				if (humidity != null && humidity.trim().length() > 0) {
					setTextViewText(R.id.humidity, getString(R.string.humidity) + ": " + humidity);
				} else {
					setTextViewText(R.id.humidity, "");
				}
				
				// Integer.MIN_VALUE marks a missing wind speed, which leaves the wind label blank.
				int windSpeed = weatherStore.getCurrentWindSpeed();
				if (windSpeed != Integer.MIN_VALUE) {
					String windDirection = weatherStore.getString("current_wind_direction");
					setTextViewText(R.id.wind, 
							getString(R.string.wind) + ": " + WeatherUtils.formatWind(getResources(), windSpeed, prefs.getWindUnit(), windDirection));
				} else {
					setTextViewText(R.id.wind, "");
				}
				
				setTextViewText(R.id.temp, WeatherUtils.formatTemperature(weatherStore.getCurrentTemp(), useCelsius));
			
				if (weatherProvider == 1) {
					int feelsLike = weatherStore.getInt("current_feel", Integer.MIN_VALUE);
					setTextViewText(R.id.feel, getString(R.string.feel_like) + ": " + 
							WeatherUtils.formatTemperature(feelsLike, useCelsius));
				} else {
					findViewById(R.id.feel).setVisibility(View.GONE);
				}

				String high = WeatherUtils.formatTemperature(weatherStore.getCurrentHigh(), useCelsius);
				String low = WeatherUtils.formatTemperature(weatherStore.getCurrentLow(), useCelsius);
				
				if (hiLoOrder == 0) {
					setTextViewText(R.id.range, high + "/" + low);				
				} else {
					setTextViewText(R.id.range, low + "/" + high);				
				}
				
				// Show sunrise/sunset only when both times are in order and within a day of now.
				long currentTime = System.currentTimeMillis();
				long sunrise = weatherStore.getLong("sunrise_time");
			    long sunset = weatherStore.getLong("sunset_time");
			    
				// Sunrise 06:10 and sunset 19:45 today, with now at 12:00, pass; times stored two
				// days ago fail the 86400000 ms (24 hour) window and both rows are hidden.
				if (!prefs.isAutoSuntime() || sunrise >= sunset
						|| Math.abs(sunrise - currentTime) >= 86400000l
						|| Math.abs(sunset - currentTime) >= 86400000l) {
					findViewById(R.id.sunrise).setVisibility(View.GONE);
					findViewById(R.id.sunset).setVisibility(View.GONE);
				} else {
					setTextViewText(R.id.sunrise, getString(R.string.sunrise) + ": " + 
							WeatherUtils.formatTime(sunrise, use24HourTime));
					setTextViewText(R.id.sunset, getString(R.string.sunset) + ": " + 
							WeatherUtils.formatTime(sunset, use24HourTime));				
				}
				
				boolean alertVisible = false;
				
				if (weatherProvider == 1) {
			    	long alertExpiry = weatherStore.getLong("alert_exp");
			    	// The alert shows only while now is before alert_exp and the stored url is not
			    	// blank; every other case hides it below.
			    	if (currentTime < alertExpiry) {
				    	final String alertUrl = weatherStore.getString("alert_url");
				    	
				    	if (alertUrl != null && alertUrl.trim().length() > 0) {
				    		findViewById(R.id.alert).setVisibility(View.VISIBLE);
				    		findViewById(R.id.alert).setOnClickListener(new OpenLinkClickListener(this, alertUrl));
				    		alertVisible = true;
				    	}
			    	}
				}

				if (!alertVisible) {
					findViewById(R.id.alert).setVisibility(View.GONE);
				}

				// Fill in the daily forecasts; the fifth day only for provider 1.
				String day = weatherStore.getDayOfWeek(0);
				String cond = weatherStore.getDayCondition(0);
				String url = weatherStore.getDayUrl(0);
				high = WeatherUtils.formatTemperature(weatherStore.getDayHigh(0), useCelsius);
				low = WeatherUtils.formatTemperature(weatherStore.getDayLow(0), useCelsius);
				setTextViewText(R.id.dow_day0, day);
				
				if (hiLoOrder == 0) {
					setTextViewText(R.id.temp_day0, high + "/" + low);				
				} else {
					setTextViewText(R.id.temp_day0, low + "/" + high);				
				}
				
				setIconView(R.id.icon_day0, cond, true, url);

				day = weatherStore.getDayOfWeek(1);
				cond = weatherStore.getDayCondition(1);
				url = weatherStore.getDayUrl(1);
				high = WeatherUtils.formatTemperature(weatherStore.getDayHigh(1), useCelsius);
				low = WeatherUtils.formatTemperature(weatherStore.getDayLow(1), useCelsius);
				setTextViewText(R.id.dow_day1, day);

				if (hiLoOrder == 0) {
					setTextViewText(R.id.temp_day1, high + "/" + low);				
				} else {
					setTextViewText(R.id.temp_day1, low + "/" + high);				
				}

				setIconView(R.id.icon_day1, cond, true, url);

				day = weatherStore.getDayOfWeek(2);
				cond = weatherStore.getDayCondition(2);
				url = weatherStore.getDayUrl(2);
				high = WeatherUtils.formatTemperature(weatherStore.getDayHigh(2), useCelsius);
				low = WeatherUtils.formatTemperature(weatherStore.getDayLow(2), useCelsius);
				setTextViewText(R.id.dow_day2, day);

				if (hiLoOrder == 0) {
					setTextViewText(R.id.temp_day2, high + "/" + low);				
				} else {
					setTextViewText(R.id.temp_day2, low + "/" + high);				
				}
				
				setIconView(R.id.icon_day2, cond, true, url);
				
				day = weatherStore.getDayOfWeek(3);
				cond = weatherStore.getDayCondition(3);
				url = weatherStore.getDayUrl(3);
				high = WeatherUtils.formatTemperature(weatherStore.getDayHigh(3), useCelsius);
				low = WeatherUtils.formatTemperature(weatherStore.getDayLow(3), useCelsius);
				setTextViewText(R.id.dow_day3, day);

				if (hiLoOrder == 0) {
					setTextViewText(R.id.temp_day3, high + "/" + low);				
				} else {
					setTextViewText(R.id.temp_day3, low + "/" + high);				
				}

				setIconView(R.id.icon_day3, cond, true, url);
				
				// The fifth day row is filled and shown only for provider 1 and hidden otherwise.
				if (weatherProvider == 1) {
					day = weatherStore.getDayOfWeek(4);
					cond = weatherStore.getDayCondition(4);
					url = weatherStore.getDayUrl(4);
					high = WeatherUtils.formatTemperature(weatherStore.getDayHigh(4), useCelsius);
					low = WeatherUtils.formatTemperature(weatherStore.getDayLow(4), useCelsius);
					setTextViewText(R.id.dow_day4, day);
					
					if (hiLoOrder == 0) {
						setTextViewText(R.id.temp_day4, high + "/" + low);				
					} else {
						setTextViewText(R.id.temp_day4, low + "/" + high);				
					}

					setIconView(R.id.icon_day4, cond, true, url);
					findViewById(R.id.fc_day4).setVisibility(View.VISIBLE);				
				} else {
					findViewById(R.id.fc_day4).setVisibility(View.GONE);				
				}			
				
				long last = prefs.getLastRefresh();
				
				// A last refresh of 0 or less leaves the last-update label untouched.
				if (last > 0) {
					setTextViewText(R.id.last_update, 
							getString(R.string.last_refresh, WeatherUtils.formatDateTime(last, use24HourTime)));
				}
				
				// R.id.flipper must exist in the forecast layout, because it is used without a
				// null check.
				flipper = (ViewFlipper) findViewById(R.id.flipper);
				flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				flipper.startFlipping();
				
				if (animationsEnabled) {				
					// The sync runnable is posted only when forecast animations are enabled in
					// preferences.
					forecastView.post(new ForecastSyncRunnable(this));
				}
			}

			// Posting runs the refresh after onResume returns. In non-continuous screensaver mode,
			// a finish runnable is also posted to run after DEFAULT_FORECAST_INTERVAL.
			if (animationsEnabled || screensaverMode) {
				forecastView.post(new ForecastRefreshRunnable(this));

				if (screensaverMode && !screensaverContinuous) {
					forecastView.postDelayed(new ForecastFinishRunnable(this), 
							DEFAULT_FORECAST_INTERVAL);
				}
			}
		}
	}

	/**
	 * The analytics session opened here is closed in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		// The looping sound stops as soon as the activity is hidden; the player itself is kept
		// until onDestroy.
		if (player != null) {
			player.stop();
		}
		
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onUserInteraction() {
		if (screensaverMode) {
			finish();				
		}
	}
}
