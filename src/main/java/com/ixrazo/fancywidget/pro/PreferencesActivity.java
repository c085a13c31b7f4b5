/*
 * Runs the widget's settings screen: it loads the preference hierarchy, wires per-item click and
 * change handlers, and keeps summaries and enabled states in step with the values stored through
 * WeatherSettings. Changes reach the activity on two paths: onPreferenceChange sees a value before
 * it is stored and can open a picker or reject it, while onSharedPreferenceChanged reacts after it
 * is stored by rescheduling refreshes, starting UpdateService or running background tasks. Many
 * handlers set the shared changed flag, and onPause consumes it to send a single UPDATE_ALL
 * request. The shared-preference listener is registered in onResume and removed in onPause, so
 * stored changes are only handled while the screen is in the foreground.
 */
package com.ixrazo.fancywidget.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

import java.util.Date;

public class PreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener {
    final static String TAG = PreferencesActivity.class.getSimpleName();
    /**
     * Ids passed to showDialog; onCreateDialog switches on them to build each dialog, so any new
     * id needs a matching case there.
     */
    private static final int DIALOG_REFRESH_INTERVAL_ID = 1;
    private static final int DIALOG_SAVING_PREFERENCES = 2;
    private static final int DIALOG_LICENSE_ERROR = 3;

    /**
     * Assigned in onCreate before any lifecycle callback that reads it, so onResume and both
     * change listeners can use it without a null check.
     */
    WeatherSettings settings = null;
    /**
     * Set by any change that the widgets must redraw for; onPause reads and clears it so a burst
     * of edits produces one widget update.
     */
    private boolean changed = false;

    private com.android.vending.licensing.p licenseCallback;
    private com.android.vending.licensing.s licenseChecker;
    /**
     * Drawn once per activity instance and passed as the last constructor argument to
     * licenseChecker in onCreate.
     */
    int nonce = WeatherUtils.nextRandomInt();

    /**
     * Left null when the system service cannot be obtained; the GPS branch of
     * onSharedPreferenceChanged checks for null before using it.
     */
    private LocationManager locationManager;

    /*
     * Shows the saving progress dialog
     */
    static void showSavingDialog(PreferencesActivity activity) {
        // Called from outside the activity with the activity passed in; the first call makes
        // onCreateDialog build the spinner dialog, and later calls reuse it.
        activity.showDialog(DIALOG_SAVING_PREFERENCES);
    }

    /*
     * Updates the refresh status summary
     */
    private void updateRefreshStatus() {
        // The lookup can return null when the status item is absent from the loaded XML, and then
        // nothing is updated.
        Preference refreshStatus = findPreference("prefs_refresh_status");
        if (refreshStatus != null) {
            StringBuilder summary = new StringBuilder();
            long refreshTime = settings.getLastRefresh();
            boolean use24Hours = settings.isUse24Hour();
            // The stored last-refresh time doubles as a status code: -1 marks the unlicensed
            // state, 0 means no refresh has happened yet, and any other value is an epoch time in
            // milliseconds.
            if (refreshTime == -1) {
                summary.append(getString(R.string.status_unlicensed));
            } else if (refreshTime == 0) {
                summary.append(getString(R.string.last_refresh, getString(R.string.never_refresh)));
            } else {
                summary.append(getString(R.string.last_refresh, WeatherUtils.formatDateTime(refreshTime, use24Hours)));
            }

            if (settings.isBackgroundRefreshAllowed()) {
                // The next-refresh line appears only while that time is still ahead. For example,
                // a last refresh at T with a one-hour interval shows T plus one hour until that
                // moment passes. With the codes -1 or 0 the sum is just the interval counted from
                // the epoch, which is always in the past, so the line is left out.
                long nextRefreshTime = refreshTime + settings.getRefreshInterval();
                if (System.currentTimeMillis() < nextRefreshTime) {
                    summary.append("\n").append(getString(R.string.next_refresh, WeatherUtils.formatDateTime(nextRefreshTime, use24Hours)));
                }
            }

            refreshStatus.setSummary(summary.toString());
        }
    }

    /*
     * Dismisses the saving progress dialog, if it is shown
     */
    static void dismissSavingDialog(PreferencesActivity activity) {
        try {
            // dismissDialog throws IllegalArgumentException for an id that was never shown, so
            // this can be called whether or not showSavingDialog ran first.
            activity.dismissDialog(DIALOG_SAVING_PREFERENCES);
        } catch (IllegalArgumentException e) {
            // Dialog was not shown
        }
    }

    /*
     * Opens the system location source settings
     */
    static void openLocationSettings(PreferencesActivity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The new-task flag is set because the activity is passed in from outside, and callers may
        // start it from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Devices without a settings screen for this action fail to resolve the intent; the
            // user gets a short toast instead of a crash.
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only forwards to the superclass. Together with a manifest configChanges entry, this
        // keeps the activity from being recreated on rotation.
        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so that failures later in setup are reported as well.
        StackTraceReporter.register(this);
        // The XML must be inflated before any findPreference call below; every lookup that follows
        // depends on it.
        addPreferencesFromResource(R.xml.preferences);
        // Created here so that onResume, which always runs after onCreate, finds settings ready.
        settings = new WeatherSettings(this);

        String appName = getString(R.string.app_name);
        String version = "";

        // If the package lookup fails, version stays empty and the About title is still formatted,
        // just with a blank version.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            // Do nothing
        }

        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
            locationManager = null;
            Log.w(TAG, "Could not initialize location manager.");
        }


        // Adjust Offset
        Preference refreshStatus = findPreference("prefs_adjust_offset");

        // Each lookup below is guarded because a key may be missing from the XML. Keys that get
        // this activity as their change listener are handled in onPreferenceChange.
        if (refreshStatus != null) {
            refreshStatus.setOnPreferenceChangeListener(this);
        }

        // Location
        Preference pref = findPreference("prefs_location");
        Preference alertTest = findPreference("prefs_alert_test");

        if (pref != null) {
            // Setting an Intent makes a click on the item launch that screen directly, without a
            // click listener.
            Intent intent = new Intent(this, SetLocationActivity.class);
            pref.setIntent(intent);
        }

        if (alertTest != null) {
            alertTest.setOnPreferenceClickListener(new TestNotificationPreferenceListener(this));
        }

        // Refresh Interval
        pref = findPreference("prefs_refresh_interval");
        Preference prefRefreshNow = findPreference("prefs_refresh_now");

        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }

        if (prefRefreshNow != null) {
            prefRefreshNow.setOnPreferenceClickListener(new UpdateLocationPreferenceListener(this));
        }

        // Skins and Text Color
        pref = findPreference("prefs_text_color");
        Preference clockSkin = findPreference("prefs_clock_skin");
        Preference weatherSkin = findPreference("prefs_weather_skin");

        if (pref != null) {
            Intent intent = new Intent(this, ColorPickerActivity.class);
            pref.setIntent(intent);
        }

        // Both skin items open the same browser. The skin_type extra tells it which kind of skin
        // to list.
        if (clockSkin != null) {
            Intent intent = new Intent(this, TabbedSkinBrowser.class);
            intent.putExtra("skin_type", "skin_clock");
            clockSkin.setIntent(intent);
        }

        if (weatherSkin != null) {
            Intent intent = new Intent(this, TabbedSkinBrowser.class);
            intent.putExtra("skin_type", "skin_weather");
            weatherSkin.setIntent(intent);
        }

        // Application taps
        clockSkin = findPreference("prefs_clock_tap");
        Preference dateSkin = findPreference("prefs_date_tap");
        Preference forecastSkin = findPreference("prefs_forecast_tap");
        weatherSkin = findPreference("prefs_weather_tap");

        // The variables clockSkin and weatherSkin are reused here for the tap-action items. The
        // tap selections are routed to onPreferenceChange so that picking the launch-an-app choice
        // can open AppPickerActivity.
        if (clockSkin != null) {
            clockSkin.setOnPreferenceChangeListener(this);
        }

        if (dateSkin != null) {
            dateSkin.setOnPreferenceChangeListener(this);
        }

        if (forecastSkin != null) {
            forecastSkin.setOnPreferenceChangeListener(this);
        }

        if (weatherSkin != null) {
            weatherSkin.setOnPreferenceChangeListener(this);
        }

        // About and help
        pref = findPreference("prefs_about");

        if (pref != null) {
            pref.setOnPreferenceClickListener(new OpenHomepagePreferenceListener(this));
            pref.setTitle(getString(R.string.about_title, appName, version));
            // Date.getYear counts years from 1900, so adding 1900 gives the full calendar year
            // used in the About summary.
            pref.setSummary(getString(R.string.about_summary, new Date().getYear() + 1900));
        }

        pref = findPreference("prefs_help");

        if (pref != null) {
            pref.setOnPreferenceClickListener(new OpenFaqPreferenceListener(this));
        }

        // Check the license
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The device id, the package name and WeatherSettings.encodedBlob are passed into the
        // nested constructors below. The resulting object and the callback are held in fields so
        // that onDestroy can reach licenseChecker.
        licenseCallback = new LicenseCallback2(this);

        // Construct the license checker with a policy.
        licenseChecker = new com.android.vending.licensing.s(
                this, new com.android.vending.licensing.q(this,
                new com.android.vending.licensing.f(WeatherSettings.encodedBlob,
                    getPackageName(),
                    deviceId)),
            "YOUR_BASE64_PUBLIC_KEY",
            nonce
        );

        // This runs at the end of onCreate, once every preference has its listener and summary.
        licenseChecker.a(licenseCallback);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this only the first time each id is shown and then caches the dialog, so
        // the text set here is fixed for the life of the activity.
        Dialog dialog;

        switch (id) {
            // The OK button has no listener, so it only closes the notice. The chosen interval is
            // still stored, because onPreferenceChange returns true.
            case DIALOG_REFRESH_INTERVAL_ID: {
                // Refresh interval dialog
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.attention))
                        .setMessage(getString(R.string.refresh_interval_msg))
                        .setPositiveButton(R.string.btn_ok, null).create();
                break;
            }

            // Not cancelable, so the user must pick Buy or Quit; each button is handled by its own
            // listener class.
            case DIALOG_LICENSE_ERROR: {
                // License error dialog
                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.get_pro_title)
                        .setMessage(R.string.license_error_msg)
                        .setPositiveButton(R.string.btn_buy, new RateAppPreferenceListener(this))
                        .setNegativeButton(R.string.btn_quit, new ExitDialogListener(this))
                        .setCancelable(false)
                        .create();
                break;
            }

            // An indeterminate spinner that cannot be cancelled. It stays up until
            // dismissSavingDialog is called, so every path that shows it must also dismiss it.
            case DIALOG_SAVING_PREFERENCES: {
                // Saving preferences dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(R.string.please_wait);
                progressDialog.setMessage(getString(R.string.saving));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                break;
            }

            default: {
                // Unknown ids go to the superclass, which returns null for ids it does not know.
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // licenseChecker is assigned unconditionally in onCreate, so it is set by the time this
        // runs.
        super.onDestroy();

        // Release the licence checker
        licenseChecker.a();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Removing the listener here, paired with registering it at the end of onResume, means
        // stored changes made while the screen is hidden do not trigger this activity's handlers.
        super.onPause();

        // Unregister our change listener thing
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Clearing the flag before starting the service makes a later pause with no new edits skip
        // the update.
        if (changed) {
            // Update all widgets with the changed settings
            changed = false;
            Intent service = new Intent(this, UpdateService.class);
            service.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
            startService(service);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(
     * android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Handle user selection
        boolean handled = false;
        // ListPreference.findIndexOfValue returns the position of the value in the entry values,
        // or -1 when it is not found. The branches below compare that position, not the stored
        // string.
        int selection = 0;

        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            selection = list.findIndexOfValue((String) newValue);
        }

        // The key is read and compared without a null check, so every preference given this
        // listener in onCreate must have a key.
        final String key = preference.getKey();

        if (key.equals("prefs_adjust_offset")) {
            // Adjust Offset
            EditTextPreference editText = (EditTextPreference) preference;

            // The offset arrives as text. Anything that does not parse, including an empty field,
            // becomes 0, and the result is clamped to the range -365 to 365. For example, "500" is
            // stored as 365 and "abc" as 0.
            try {
                selection = Integer.parseInt((String) newValue);
            } catch (Exception e) {
                selection = 0;
            }

            if (selection < -365) {
                selection = -365;
            }

            if (selection > 365) {
                selection = 365;
            }

            // EditTextPreference.setText stores the clamped value itself. The method then returns
            // false so the framework drops the raw input rather than writing it over the clamped
            // one.
            editText.setText(String.valueOf(selection));
            editText.setSummary(String.valueOf(selection));
            // Set here because the shared-preference listener has no branch for this key.
            changed = true;
            handled = false;
        } else if (key.equals("prefs_refresh_interval")) {
            // Refresh Interval
            if (selection < 3) {
                // Positions 0 to 2 (and -1 for an unknown value) trigger the warning dialog. The
                // value is still accepted, because handled is set to true below.
                showDialog(DIALOG_REFRESH_INTERVAL_ID);
            }

            handled = true;
        } else if (key.equals("prefs_clock_tap")) {
            // Clock Tap
            if (selection == 2) {
                // Position 2 of each tap list opens the app picker. The app_type extra tells the
                // picker which widget area the chosen app is for.
                Intent intent = new Intent(this, AppPickerActivity.class);
                intent.putExtra("app_type", "app_clock");
                startActivity(intent);
            }

            handled = true;
        } else if (key.equals("prefs_date_tap")) {
            // Date Tap
            if (selection == 2) {
                Intent intent = new Intent(this, AppPickerActivity.class);
                intent.putExtra("app_type", "app_date");
                startActivity(intent);
            }

            handled = true;
        } else if (key.equals("prefs_weather_tap")) {
            // Weather Tap
            if (selection == 2) {
                Intent intent = new Intent(this, AppPickerActivity.class);
                intent.putExtra("app_type", "app_weather");
                startActivity(intent);
            }

            handled = true;
        } else if (key.equals("prefs_forecast_tap")) {
            // Forecast Tap

            // Enable website setting
            Preference website = findPreference("prefs_forecast_website");
            // For the forecast tap, position 2 is the custom-website choice, so the website field
            // is enabled only then. The app picker moves to position 3. onResume applies the same
            // rule to the stored value.
            if (website != null) {
                website.setEnabled(selection == 2);
            }

            if (selection == 3) {
                Intent intent = new Intent(this, AppPickerActivity.class);
                intent.putExtra("app_type", "app_forecast");
                startActivity(intent);
            }

            handled = true;
        }

        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Show the selected entries as summaries
        ListPreference list = (ListPreference) findPreference("prefs_date_format");
        // List summaries are filled from the stored entry on each resume, because a ListPreference
        // does not show its current choice by itself.
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        list = (ListPreference) findPreference("prefs_extra_info");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        int extraInfo = settings.getExtraInfo();
        Preference pref = findPreference("prefs_adjust_offset");
        if (pref != null) {
            // The offset field is usable only when the extra-info setting is 1 or 2. Its summary
            // always shows the stored offset, even while it is disabled.
            if (extraInfo == 1 || extraInfo == 2) {
                pref.setEnabled(true);
            } else {
                pref.setEnabled(false);
            }

            pref.setSummary(String.valueOf(settings.getAdjustOffset()));
        }

        list = (ListPreference) findPreference("prefs_weather_provider");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        // The manual location item is disabled while the device location is used, and its summary
        // shows the stored location name.
        pref = findPreference("prefs_location");
        if (pref != null) {
            pref.setEnabled(!settings.isUseMyLocation());
            pref.setSummary(settings.getWeatherLocation());
        }

        list = (ListPreference) findPreference("prefs_temp_format");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        list = (ListPreference) findPreference("prefs_wind_unit");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        // Weather alerts can be turned on only with weather provider 1. The provider branch of
        // onSharedPreferenceChanged repeats this rule.
        pref = findPreference("prefs_weather_alerts");
        if (pref != null) {
            pref.setEnabled(settings.getWeatherProvider() == 1);
        }

        list = (ListPreference) findPreference("prefs_led_color");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        list = (ListPreference) findPreference("prefs_auto_refresh_option");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        // Auto-refresh option 3 disables the interval, wake-up and Wi-Fi items. The matching
        // branch of onSharedPreferenceChanged must keep these three in step.
        list = (ListPreference) findPreference("prefs_refresh_interval");
        if (list != null) {
            list.setEnabled(settings.getAutoRefreshOption() != 3);
            list.setSummary(list.getEntry());
        }

        pref = findPreference("prefs_wakeup_refresh");
        if (pref != null) {
            pref.setEnabled(settings.getAutoRefreshOption() != 3);
        }

        pref = findPreference("prefs_refresh_wifi");
        if (pref != null) {
            pref.setEnabled(settings.getAutoRefreshOption() != 3);
        }

        pref = findPreference("prefs_background_alpha");
        if (pref != null) {
            pref.setEnabled(!settings.isHideBackground());
        }

        list = (ListPreference) findPreference("prefs_widget_style");
        if (list != null) {
            list.setSummary(list.getEntry());
        }

        // The stored tap value is an index: 0 does nothing, 1 opens the built-in screen, and 2
        // launches the app saved under clock_app. If no app has been saved, the summary falls back
        // to the built-in screen text. An index outside 0 to 2 leaves the summary as it was.
        list = (ListPreference) findPreference("prefs_clock_tap");
        if (list != null) {
            if (settings.getIntValue("prefs_clock_tap") == 0) {
                list.setSummary(getString(R.string.do_nothing));
            } else if (settings.getIntValue("prefs_clock_tap") == 1) {
                list.setSummary(getString(R.string.launch_config_screen));
            } else if (settings.getIntValue("prefs_clock_tap") == 2) {
                String clockApp = settings.getStringValue("clock_app");

                if (clockApp == null) {
                    list.setSummary(getString(R.string.launch_config_screen));
                } else {
                    list.setSummary(getString(R.string.launch_app, clockApp));
                }
            }
        }

        list = (ListPreference) findPreference("prefs_date_tap");
        if (list != null) {
            if (settings.getIntValue("prefs_date_tap") == 0) {
                list.setSummary(getString(R.string.do_nothing));
            } else if (settings.getIntValue("prefs_date_tap") == 1) {
                list.setSummary(getString(R.string.launch_config_screen));
            } else if (settings.getIntValue("prefs_date_tap") == 2) {
                String dateApp = settings.getStringValue("date_app");

                if (dateApp == null) {
                    list.setSummary(getString(R.string.launch_config_screen));
                } else {
                    list.setSummary(getString(R.string.launch_app, dateApp));
                }
            }
        }

        // For the weather tap, 1 and the no-app fallback both show the forecast text, not the
        // configuration screen text.
        list = (ListPreference) findPreference("prefs_weather_tap");
        if (list != null) {
            if (settings.getIntValue("prefs_weather_tap") == 0) {
                list.setSummary(getString(R.string.do_nothing));
            } else if (settings.getIntValue("prefs_weather_tap") == 1) {
                list.setSummary(getString(R.string.launch_weather_forecast));
            } else if (settings.getIntValue("prefs_weather_tap") == 2) {
                String weatherApp = settings.getStringValue("weather_app");

                if (weatherApp == null) {
                    list.setSummary(getString(R.string.launch_weather_forecast));
                } else {
                    list.setSummary(getString(R.string.launch_app, weatherApp));
                }
            }
        }

        // The forecast tap uses four choices: 1 is the default website, 2 a custom website, and 3
        // the app saved under forecast_app, falling back to the default website text when none is
        // saved.
        list = (ListPreference) findPreference("prefs_forecast_tap");
        if (list != null) {
            if (settings.getIntValue("prefs_forecast_tap") == 0) {
                list.setSummary(getString(R.string.do_nothing));
            } else if (settings.getIntValue("prefs_forecast_tap") == 1) {
                list.setSummary(getString(R.string.launch_default_forecast_website));
            } else if (settings.getIntValue("prefs_forecast_tap") == 2) {
                list.setSummary(getString(R.string.launch_custom_forecast_website));
            } else if (settings.getIntValue("prefs_forecast_tap") == 3) {
                String forecastApp = settings.getStringValue("forecast_app");

                if (forecastApp == null) {
                    list.setSummary(getString(R.string.launch_default_forecast_website));
                } else {
                    list.setSummary(getString(R.string.launch_app, forecastApp));
                }
            }
        }

        pref = findPreference("prefs_forecast_website");
        if (pref != null) {
            pref.setSummary(settings.getForecastWebsite());
            pref.setEnabled(settings.getIntValue("prefs_forecast_tap") == 2);
        }

        // The wiper effect only matters while the forecast or the unlock animation is on, so it is
        // disabled when both are off.
        pref = findPreference("prefs_wiper_animation");
        if (pref != null) {
            pref.setEnabled(settings.isForecastAnimation() || settings.isUnlockAnimation());
        }

        // Manual sunrise and sunset times are disabled while the times are computed automatically.
        list = (ListPreference) findPreference("prefs_sunrise_time");
        if (list != null) {
            list.setSummary(list.getEntry());
            list.setEnabled(!settings.isAutoSuntime());
        }

        list = (ListPreference) findPreference("prefs_sunset_time");
        if (list != null) {
            list.setSummary(list.getEntry());
            list.setEnabled(!settings.isAutoSuntime());
        }

        // Update refresh status
        updateRefreshStatus();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#
     * onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The lookup can be null for keys stored without an item on this screen. Only the branches
        // that cast or use pref rely on the key being present in the XML.
        Preference pref = findPreference(key);

        // Plain display toggles need no UI work here. They only mark the widgets for a redraw when
        // the screen pauses.
        if ((key.equals("prefs_use_24hr")) ||
                (key.equals("prefs_zero_padded_hour")) || (key.equals("prefs_use_celsius")) ||
                (key.equals("prefs_hide_tabs")) || (key.equals("prefs_hide_ampm")) ||
                (key.equals("prefs_hide_date")) || (key.equals("prefs_hide_location")) ||
                (key.equals("prefs_hide_condition")) || (key.equals("prefs_hide_temperature")) ||
                (key.equals("prefs_hide_range")) || (key.equals("prefs_hide_humidity")) ||
                (key.equals("prefs_hide_wind")) || (key.equals("prefs_hide_icon"))) {
            changed = true;
        } else if (key.equals("prefs_date_format") || key.equals("prefs_temp_format") ||
                key.equals("prefs_wind_unit") || key.equals("prefs_widget_style") || key.equals("prefs_clock_tap") ||
                key.equals("prefs_date_tap") || key.equals("prefs_weather_tap") || key.equals("prefs_forecast_tap") ||
                key.equals("prefs_sunrise_time") || key.equals("prefs_sunset_time")) {
            // Each of these keys belongs to a ListPreference. Its summary is refreshed to the
            // newly chosen entry, and the widgets are marked for a redraw.
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());
            changed = true;
        } else if (key.equals("prefs_led_color")) {
            // The LED colour affects only notifications, so it updates the summary without setting
            // changed.
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());
        } else if (key.equals("prefs_extra_info")) {
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());

            // Re-applies the rule from onResume: the offset item is enabled only for extra-info
            // values 1 and 2.
            Preference adjustOffset = findPreference("prefs_adjust_offset");
            if (adjustOffset != null) {
                int extraInfo = settings.getExtraInfo();

                if (extraInfo == 1 || extraInfo == 2) {
                    adjustOffset.setEnabled(true);
                } else {
                    adjustOffset.setEnabled(false);
                }
            }

            changed = true;
        } else if (key.equals("prefs_weather_provider")) {
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());

            Preference weatherAlerts = findPreference("prefs_weather_alerts");
            if (weatherAlerts != null) {
                weatherAlerts.setEnabled(settings.getWeatherProvider() == 1);
            }

            // Location might have changed
            Preference location = findPreference("prefs_location");
            // After a provider switch, a device-location setup asks UpdateService for a fresh fix
            // (update_type 3). Otherwise the stored location and weather data are cleared and the
            // location screen opens, because a place found for one provider may not work with the
            // next.
            boolean useMyLoc = settings.isUseMyLocation();

            if (location != null) {
                location.setSummary(useMyLoc ? settings.getWeatherLocation() : "");
            }

            if (useMyLoc) {
                Toast.makeText(this, R.string.updating_weather, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PreferencesActivity.this, UpdateService.class);
                intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
                intent.putExtra("update_type", 3);
                startService(intent);
            } else {
                // Clear weather data and take user to the set location screen
                settings.clearLocationSettings();
                // The reset and clearAlert calls remove the cached weather and any alert for the
                // old location. changed then makes the widgets redraw without the stale data.
                WeatherPreferences weatherPrefs = new WeatherPreferences(this);
                weatherPrefs.reset();
                weatherPrefs.clearAlert();
                changed = true;
                Toast.makeText(this, R.string.set_location_msg, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, SetLocationActivity.class));
            }
        } else if (key.equals("prefs_use_my_location")) {
            // Switching device location on or off toggles the manual location item and always asks
            // UpdateService for a location update, whichever way it was switched.
            Preference location = findPreference("prefs_location");

            if (location != null) {
                // Location setting has changed
                location.setEnabled(!settings.isUseMyLocation());
            }

            // Launch service to update location
            Intent intent = new Intent(PreferencesActivity.this, UpdateService.class);
            intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
            intent.putExtra("update_type", 3);
            startService(intent);
        } else if (key.equals("prefs_use_gps")) {
            // Only turning GPS on is handled. When the GPS provider is off, a dialog is shown
            // whose OK button goes to ConfirmActionListener; otherwise a location update starts.
            if (settings.isUseGps() && locationManager != null) {
                try {
                    // Any exception from the provider check or the service start is swallowed, so
                    // the setting stays saved without any message to the user.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.no_gps_title);
                        builder.setMessage(R.string.no_gps_msg);
                        builder.setPositiveButton(R.string.btn_ok, new ConfirmActionListener(this));
                        builder.show();
                    } else {
                        // Launch service to update location
                        Intent intent = new Intent(PreferencesActivity.this, UpdateService.class);
                        intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION");
                        intent.putExtra("update_type", 3);
                        startService(intent);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        } else if (key.equals("prefs_auto_refresh_option")) {
            // Auto refresh option
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());

            // Option 3 disables the same three items that onResume handles.
            list = (ListPreference) findPreference("prefs_refresh_interval");
            if (list != null) {
                list.setEnabled(settings.getAutoRefreshOption() != 3);
            }

            Preference setting = findPreference("prefs_wakeup_refresh");
            if (setting != null) {
                setting.setEnabled(settings.getAutoRefreshOption() != 3);
            }

            setting = findPreference("prefs_refresh_wifi");
            if (setting != null) {
                setting.setEnabled(settings.getAutoRefreshOption() != 3);
            }

            // Schedule or cancel next refresh
            if (settings.isBackgroundRefreshAllowed()) {
                // The next refresh is due one interval after the last one. For example, a last
                // refresh at T with a 30-minute interval schedules T plus 30 minutes. When
                // background refresh is not allowed, the pending update is cancelled instead.
                long lastRefreshTime = settings.getLastRefresh();
                long refreshTime = settings.getRefreshInterval();
                UpdateService.scheduleNextUpdate(this, lastRefreshTime + refreshTime);
            } else {
                UpdateService.cancelNextUpdate(this);
            }

            // Update refresh status
            updateRefreshStatus();
        } else if (key.equals("prefs_refresh_interval")) {
            // Refresh interval
            ListPreference list = (ListPreference) pref;
            pref.setSummary(list.getEntry());

            // Schedule next refresh (if needed)
            if (settings.isBackgroundRefreshAllowed()) {
                // A new interval only reschedules the next update. No cancel is needed here,
                // because the auto-refresh branch above already handles turning background refresh
                // off.
                long lastRefreshTime = settings.getLastRefresh();
                long refreshTime = settings.getRefreshInterval();
                UpdateService.scheduleNextUpdate(this, lastRefreshTime + refreshTime);
            }

            // Update refresh status
            updateRefreshStatus();
        } else if (key.equals("prefs_wakeup_refresh")) {
            // Reschedule next refresh
            if (settings.isBackgroundRefreshAllowed()) {
                // The wake-up flag is read when the update is scheduled, so the same next-update
                // time is booked again to apply the new flag.
                long lastRefreshTime = settings.getLastRefresh();
                long refreshTime = settings.getRefreshInterval();
                UpdateService.scheduleNextUpdate(this, lastRefreshTime + refreshTime);
            }
        } else if (key.equals("prefs_hide_background")) {
            // Change background alpha option
            Preference backgroundSetting = findPreference("prefs_background_alpha");

            // The transparency slider is disabled while the background is hidden.
            if (backgroundSetting != null) {
                backgroundSetting.setEnabled(!settings.isHideBackground());
            }

            changed = true;
        } else if (key.equals("prefs_background_alpha")) {
            // Background alpha has changed
            if (WeatherUtils.isExternalStorageMounted() || settings.isSkinCache()) {
                // PreferencesTask runs in the background. The try block only catches failures to
                // start it, such as calling execute twice; those show a toast instead of crashing.
                try {
                    new PreferencesTask(this).execute();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
                }

                // changed is set only when the task was started. With no SD card and no skin
                // cache, the user sees the SD card error and the widgets are not redrawn.
                changed = true;
            } else {
                Toast.makeText(PreferencesActivity.this, R.string.sd_card_error, Toast.LENGTH_SHORT).show();
            }
        } else if (key.equals("prefs_forecast_website")) {
            // Forecast website URL
            pref.setSummary(settings.getForecastWebsite());
        } else if (key.equals("prefs_forecast_animation") || key.equals("prefs_unlock_animation")) {
            // Re-applies the onResume rule: the wiper item is enabled only while one of the two
            // animations is on.
            Preference setting = findPreference("prefs_wiper_animation");
            if (setting != null) {
                setting.setEnabled(settings.isForecastAnimation() || settings.isUnlockAnimation());
            }
        } else if (key.equals("prefs_auto_suntime")) {
            // Auto sunrise/sunset
            Preference sunrise = findPreference("prefs_sunrise_time");
            // Manual times are disabled while auto sun times are on, matching onResume.
            if (sunrise != null) {
                sunrise.setEnabled(!settings.isAutoSuntime());
            }

            Preference sunset = findPreference("prefs_sunset_time");
            if (sunset != null) {
                sunset.setEnabled(!settings.isAutoSuntime());
            }

            changed = true;
        } else if (key.equals("prefs_skin_cache")) {
            // Skin cache
            boolean skinCache = settings.isSkinCache();

            // Enabling the cache needs mounted external storage, but disabling it does not.
            // Turning it off always runs the cache task with false.
            if (skinCache && !WeatherUtils.isExternalStorageMounted()) {
                // SD card is required for skin caching
                Toast.makeText(PreferencesActivity.this, R.string.sd_card_error, Toast.LENGTH_SHORT).show();
            } else {
                // Update the skin cache
                try {
                    // The new cache flag is passed to the task as its argument, so it knows
                    // whether to build or remove the cache.
                    new PreferencesCacheTask(this).execute(skinCache);
                } catch (Exception e) {
                    Toast.makeText(PreferencesActivity.this, R.string.action_error_msg, Toast.LENGTH_SHORT).show();
                }

                changed = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts here and is closed in onStop, so each visible period of the
        // screen counts as one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the session opened in onStart. The call must stay in step with that one so sessions
        // are not left open.
        FlurryAgent.onEndSession(this);
    }
}
