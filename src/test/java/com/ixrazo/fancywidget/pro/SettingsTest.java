/*
 * Exercises the settings screens against widgets hosted by Host. The tests cover the preference
 * screen's contents, its licence dialog and the widget change it causes when paused. They also
 * cover the clock-tap app picker and its clear button, the colour picker's touch handling, drawing
 * and stored colour, background transparency and skin-cache files, and the test notification. Each
 * test builds activities with Robolectric and drives them by direct listener calls, clicks and
 * touch events. It then uses Host.run to let services redraw the widgets before asserting on them.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Host host = new Host();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    @Test
    public void settingsScreenShowsPreferencesAndReachesTheWidgetsWhenLeft() throws Exception {
        // A clock is drawn first, so a widget exists to receive the change once the screen is
        // left.
        int id = host.drawWidget(FancyClock.class, R.id.date);
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertEquals("Last refresh: never", screen.get().findPreference("prefs_refresh_status").getSummary().toString());
        // Counts every keyed preference, however deeply nested in groups. The fixed total makes
        // any added or removed keyed preference fail this check.
        assertEquals(62, countKeys(screen.get().getPreferenceScreen()));
        // The dialog is looked up only after the main looper is idled, so work posted during setup
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        assertEquals("Buy", licence.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((CheckBoxPreference) screen.get().findPreference("prefs_hide_date")).setChecked(true);
        // Pausing the screen is expected to push the new setting to the widget. The wait polls
        // until the date view turns INVISIBLE.
        screen.pause();
        assertTrue(host.run(() -> host.view(id).findViewById(R.id.date).getVisibility() == View.INVISIBLE, 5000));
    }

    /**
     * Recursive. A group adds the count of its children, and a leaf adds 1 only if it has a key.
     * For example, a category holding two keyed checkboxes and an unkeyed item counts as 2.
     */
    private static int countKeys(android.preference.PreferenceGroup group) {
        int count = 0;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            count += preference instanceof android.preference.PreferenceGroup
                    ? countKeys((android.preference.PreferenceGroup) preference) : preference.getKey() != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void pickedAppIsWhatTheClockTapStarts() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
        // The notes activity is registered with a launcher filter, so the app picker has an entry
        // to list and select.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Calling the change listener directly does not store the value, so the same "2" is
        // committed on the next line.
        settings.get().findPreference("prefs_clock_tap").getOnPreferenceChangeListener()
                .onPreferenceChange(settings.get().findPreference("prefs_clock_tap"), "2");
        prefs.edit().putString("prefs_clock_tap", "2").commit();
        // The listener is expected to have started the picker with an app_type extra of app_clock.
        Intent pick = shadowOf(host.app).getNextStartedActivity();
        assertEquals("app_clock", pick.getStringExtra("app_type"));
        ActivityController<AppPickerActivity> picker = Robolectric.buildActivity(AppPickerActivity.class, pick).setup();
        ListView list = (ListView) picker.get().findViewById(android.R.id.list);
        // The list is filled in the background, so the test polls until the adapter has rows.
        assertTrue(host.run(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        int position = -1;
        // Finds the row for the registered package. If several rows match, the last one wins. If
        // none matches, position stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(((android.content.pm.ApplicationInfo) list.getAdapter().getItem(i)).packageName)) {
                position = i;
            }
        }
        // Two apps whose labels are not loaded yet sort as equals.
        android.content.pm.ApplicationInfo first = new android.content.pm.ApplicationInfo();
        android.content.pm.ApplicationInfo second = new android.content.pm.ApplicationInfo();
        first.packageName = "com.example.first";
        second.packageName = "com.example.second";
        assertEquals(0, new AppLabelComparator(picker.get()).compare(first, second));
        // Selecting the row and confirming is expected to store the activity class under
        // clock_act.
        shadowOf(list).performItemClick(position);
        picker.get().findViewById(R.id.btn_ok).performClick();
        assertEquals("com.example.notes.NotesActivity", prefs.getString("clock_act", null));
        int id = host.addWidget(FancyClock.class);
        host.sendUpdate(FancyClock.class, id);
        assertTrue(host.run(() -> host.view(id) != null && host.view(id).findViewById(R.id.clock).hasOnClickListeners(), 5000));
        // Drains every activity started so far, so the next one read is the one started by the
        // clock tap.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
        }
        host.view(id).findViewById(R.id.clock).performClick();
        assertEquals(notes, shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void clearedAppPickLeavesTheClockTapOnSettings() throws Exception {
        // These are the values a completed pick would leave behind.
        prefs.edit().putString("prefs_clock_tap", "2").putString("clock_app", "Notes").putString("clock_pkg", "com.example.notes")
                .putString("clock_act", "com.example.notes.NotesActivity").commit();
        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class,
                new Intent(host.app, AppPickerActivity.class).putExtra("app_type", "app_clock")).setup().get();
        // Clearing and then confirming is expected to remove clock_pkg. A tap on the clock then
        // falls back to opening the settings screen.
        picker.findViewById(R.id.btn_clear).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        assertNull(prefs.getString("clock_pkg", null));
        int id = host.drawWidget(FancyClock.class, R.id.date);
        while (shadowOf(host.app).getNextStartedActivity() != null) {
        }
        host.view(id).findViewById(R.id.clock).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedColourIsStoredAndDrawn() throws Exception {
        int id = host.drawWidget(FancyClock.class, R.id.date);
        ActivityController<ColorPickerActivity> picker = Robolectric.buildActivity(ColorPickerActivity.class).setup();
        View palette = picker.get().findViewById(R.id.hspalette);
        // The palette is treated as a disc inside the view, with a radius of half its smaller
        // side.
        float radius = Math.min(palette.getWidth(), palette.getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A drag to the rim at angle 0 picks pure red.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2 * radius, radius, 0));
        assertEquals("#FF0000", ((TextView) picker.get().findViewById(R.id.preview)).getText().toString());
        // The brightness slider is redrawn for the new hue: its bright end is red.
        View slider = picker.get().findViewById(R.id.vslider);
        // Real pixels come from the native graphics mode set on this test. The sample is taken at
        // x 0, halfway down the slider.
        Bitmap drawn = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(0, slider.getHeight() / 2));
        // Laid out without a size, the slider takes its own.
        ColorValueSlider unsized = new ColorValueSlider(picker.get(), null);
        // UNSPECIFIED in both directions leaves the view to choose its own size in onMeasure.
        unsized.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(unsized.getMeasuredWidth() > 0 && unsized.getMeasuredHeight() > 0);
        picker.get().findViewById(R.id.btn_ok).performClick();
        assertEquals(Color.RED, prefs.getInt("prefs_text_color", 0));
        // The stored colour is expected to reach the widget's date text once the update services
        // have run.
        assertTrue(host.run(() -> ((TextView) host.view(id).findViewById(R.id.date)).getCurrentTextColor() == Color.RED, 5000));
    }

    @Test
    public void transparencyRegeneratesBackgroundsAndSkinCacheToggles() throws Exception {
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Alpha 40 is expected to produce a faded background whose file name ends in _40, recorded
        // under bg_small.
        prefs.edit().putInt("prefs_background_alpha", 40).commit();
        assertTrue(host.run(() -> prefs.getString("bg_small", null) != null, 5000));
        File faded = new File(Environment.getExternalStorageDirectory(), "Android/data/fancywidget/cache/default_base_small_40.png");
        // The file is written in the background, so the test polls external storage for it.
        assertTrue(host.run(faded::exists, 5000));
        assertEquals("default_base_small_40.png", prefs.getString("bg_small", null));
        // Turning the skin cache on is expected to copy the faded background into the app's
        // internal files directory.
        prefs.edit().putBoolean("prefs_skin_cache", true).commit();
        assertTrue(host.run(() -> new File(host.app.getFilesDir(), "default_base_small_40.png").exists(), 5000));
    }

    @Test
    public void testNotificationIsPostedAndRemoved() throws Exception {
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Preference test = screen.get().findPreference("prefs_alert_test");
        // The click listener is called directly rather than through a click on the list row.
        test.getOnPreferenceClickListener().onPreferenceClick(test);
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same notification id is checked before and after the dialog, so the dialog's
        // positive button is what removes the notification.
        assertNotNull(shadowOf(notifications).getNotification(666));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Test notification", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(666));
    }
}
