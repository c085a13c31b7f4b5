/*
 * Renders the forecast screen from weather fetched through the refresh service, then checks its
 * texts, its cloud animation and the licence dialog. Setup starts the local server, sets the
 * device time zone and picks a place by query. It then runs a refresh to completion and fails if
 * last_refresh never turns positive. The test builds ForecastActivity with the main looper paused,
 * so the views can be read before any posted work runs.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {
    private final Host host = new Host();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
        prefs = host.prefs;
        // The device is in the place's time zone, as a real one there is.
        ((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).setTimeZone("America/Chicago");
        host.choosePlace("Z:62701");
        assertTrue(host.refreshWeather());
    }

    private String text(ActivityController<ForecastActivity> screen, int id) {
        // A missing view id makes findViewById return null, and the getText call then throws.
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void forecastScreenShowsStoredWeatherThenTheLicenceDialog() throws Exception {
        ActivityController<ForecastActivity> screen = Robolectric.buildActivity(ForecastActivity.class);
        // With the looper paused, work posted during create, start and resume waits. The child
        // count taken below is therefore the count before any animation views are added.
        shadowOf(Looper.getMainLooper()).pause();
        screen.create().start().resume();
        assertEquals("Springfield", text(screen, R.id.location));
        assertEquals("Partly Cloudy", text(screen, R.id.condition));
        assertEquals("Feels like: 50°", text(screen, R.id.feel));
        assertTrue(text(screen, R.id.sunrise).startsWith("Sunrise: "));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.alert).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.fc_day4).getVisibility());
        ViewGroup root = (ViewGroup) screen.get().findViewById(R.id.forecast);
        // This baseline is taken before the screen becomes visible and the looper runs. Only views
        // added by that later work can make the count grow.
        int children = root.getChildCount();
        screen.visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Clouds drift over a partly cloudy sky.
        assertTrue(root.getChildCount() > children);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After the dialog appears, last_refresh is expected to read -1, no longer the positive
        // time the refresh in setUp stored.
        assertEquals(-1L, prefs.getLong("last_refresh", 0));
    }
}
