/*
 * Checks the widgets as the app draws them, and the jobs that redraw or refresh them: updates,
 * minute ticks, battery and network changes, unlocks and alarms. Before each test
 * Host.startStandIn runs and Host.choosePlace sets the same place, so the weather, forecast and
 * home widgets show Springfield and the tests can assert fixed values. Broadcasts go through
 * host.app and results are awaited with host.run. Many tests use host.drawWidget to get a drawn
 * widget before changing settings, and some feed the weather SAX handlers indented or split text
 * directly.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixrazo.fancywidget.pro.weather.CurrentConditionsHandler;
import com.ixrazo.fancywidget.pro.weather.ForecastHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private final Host host = new Host();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
        prefs = host.prefs;
        host.choosePlace("Z:62701");
    }

    @Test
    public void clockWidgetIsDrawnWithTheDate() throws Exception {
        int id = host.addWidget(FancyClock.class);
        host.sendUpdate(FancyClock.class, id);
        // The expected date uses the default locale, as the widget's text must match it exactly.
        String today = new SimpleDateFormat("EEE, MMM d").format(new Date());
        assertTrue(host.run(() -> host.text(id, R.id.date).equals(today), 5000));
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.dots).getVisibility());
    }

    @Test
    public void weatherWidgetShowsTheFetchedWeather() throws Exception {
        int id = host.addWidget(FancyWeather.class);
        host.sendUpdate(FancyWeather.class, id);
        assertTrue(host.run(() -> host.text(id, R.id.location).equals("Springfield"), 10000));
        assertEquals("Partly Cloudy", host.text(id, R.id.condition));
        assertEquals("Humidity: 65%", host.text(id, R.id.humidity));
        assertEquals("Wind: NW @ 7 mph", host.text(id, R.id.wind));
        // Only the start is checked, since the temperature text carries a unit mark after 52.
        assertTrue(host.text(id, R.id.temp).startsWith("52"));
        // A pretty-printed feed, and text that the parser hands over in pieces at an entity.
        CurrentConditionsHandler live = new CurrentConditionsHandler();
        // The humidity value and its units attribute join to "65%". Whitespace between elements
        // and the split at &amp; must not reach the parsed values.
        Host.parse(live, AWS + "<aws:ob>\n <aws:temp>52</aws:temp>\n <aws:humidity units=\"%\">65</aws:humidity>\n"
                + " <aws:current-condition icon=\"x\">Sun &amp; Clouds</aws:current-condition>\n</aws:ob></aws:weather>");
        assertEquals(Integer.valueOf(52), live.getConditions().getTemperature());
        assertEquals("65%", live.getConditions().getHumidity());
        assertEquals("Sun & Clouds", live.getConditions().getCondition());
    }

    /**
     * The opening tag with the namespace; each sample closes it with </aws:weather>.
     */
    private static final String AWS = "<aws:weather xmlns:aws=\"http://www.aws.com/aws\">";

    @Test
    public void forecastWidgetShowsFiveDays() throws Exception {
        int id = host.drawWidget(FancyForecast.class, R.id.temp_day0);
        // Day 0 is today, shown as the short weekday. With all five days present, fc_day4 shows
        // and the empty message is gone.
        assertEquals(new SimpleDateFormat("EEE").format(new Date()), host.text(id, R.id.dow_day0));
        assertTrue(host.text(id, R.id.temp_day0).startsWith("58"));
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.fc_day4).getVisibility());
        assertEquals(View.GONE, host.view(id).findViewById(R.id.empty_forecast).getVisibility());
        ForecastHandler days = new ForecastHandler();
        Host.parse(days, AWS + "<aws:forecasts>\n <aws:forecast>\n  <aws:short-prediction>Sun &amp; Clouds</aws:short-prediction>\n"
                + "  <aws:high>58</aws:high>\n  <aws:low>40</aws:low>\n </aws:forecast>\n</aws:forecasts></aws:weather>");
        assertEquals("Sun & Clouds", days.getForecast().getDay(0).getCondition());
        assertEquals(Integer.valueOf(58), days.getForecast().getDay(0).getHigh());
        assertEquals(Integer.valueOf(40), days.getForecast().getDay(0).getLow());
    }

    @Test
    public void homeWidgetsShowClockAndWeatherInEachStyle() throws Exception {
        // Style "2" gives FancyHome the layout with hour_tab. Style "0", set before FancyHome14 is
        // drawn, gives the one with dots.
        prefs.edit().putString("prefs_widget_style", "2").commit();
        int home = host.addWidget(FancyHome.class);
        host.sendUpdate(FancyHome.class, home);
        assertTrue(host.run(() -> host.text(home, R.id.location).equals("Springfield"), 10000));
        assertNotNull(host.view(home).findViewById(R.id.hour_tab));
        prefs.edit().putString("prefs_widget_style", "0").commit();
        int home14 = host.addWidget(FancyHome14.class);
        host.sendUpdate(FancyHome14.class, home14);
        assertTrue(host.run(() -> host.text(home14, R.id.location).equals("Springfield"), 10000));
        assertNotNull(host.view(home14).findViewById(R.id.dots));
        assertEquals("Partly Cloudy", host.text(home14, R.id.condition));
    }

    @Test
    public void minuteTickAndBatteryRedrawTheClock() throws Exception {
        int id = host.drawWidget(FancyClock.class, R.id.date);
        // Date format "7" with extra info "3" makes the date line yyyy-MM-dd followed by the
        // battery level.
        prefs.edit().putString("prefs_date_format", "7").putString("prefs_extra_info", "3").commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(host.run(() -> host.text(id, R.id.date).startsWith(today), 5000));
        // Level 37 of scale 50 is 37 × 100 / 50 = 74, shown as " (74%)" after the date.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50);
        host.app.sendBroadcast(battery);
        assertTrue(host.run(() -> host.text(id, R.id.date).equals(today + " (74%)"), 5000));
    }

    @Test
    public void intervalRefreshIsScheduledAndCancelledAsTheSettingsSay() throws Exception {
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        int id = host.drawWidget(FancyWeather.class, R.id.location);
        long refreshed = prefs.getLong("last_refresh", 0);
        assertTrue(refreshed > 0);
        // Two hours is the default interval.
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(next - refreshed - 7200000L) < 60000L);
        // Wi-Fi only, while the active network is mobile: the refresh is cancelled.
        prefs.edit().putString("prefs_auto_refresh_option", "2").commit();
        // The connectivity broadcast is what makes the app check the option again.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.run(() -> shadowOf(alarms).getNextScheduledAlarm() == null, 5000));
    }

    @Test
    public void unlockRefreshesOnlyAfterFifteenMinutes() throws Exception {
        int id = host.drawWidget(FancyWeather.class, R.id.location);
        prefs.edit().putBoolean("prefs_refresh_unlock", true).commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The condition is never true, so this only lets 300 ms pass. Because drawWidget has just
        // refreshed, no service may start.
        host.run(() -> false, 300);
        assertNull(shadowOf(host.app).peekNextStartedService());
        // Setting last_refresh 16 minutes back puts it past the 15-minute limit, so the next
        // unlock refreshes and last_refresh moves forward.
        long refreshed = System.currentTimeMillis() - 16 * 60000L;
        prefs.edit().putLong("last_refresh", refreshed).commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(host.run(() -> prefs.getLong("last_refresh", 0) > refreshed, 10000));
    }

    /**
     * Reads ImageView's private mResource, the drawable id last set, because digit images have no
     * text to compare.
     */
    private static int resourceOf(View image) {
        return (Integer) ReflectionHelpers.getField(image, "mResource");
    }

    /**
     * Indexed by digit, so DIGITS[7] is n7.
     */
    private static final int[] DIGITS = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
            R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };

    @Test
    public void clockFollowsTwentyFourHoursAndZeroPadding() throws Exception {
        prefs.edit().putBoolean("prefs_use_24hr", true).putBoolean("prefs_zero_padded_hour", true).commit();
        int id = host.drawWidget(FancyClock.class, R.id.date);
        int hour = new Date().getHours();
        // In 24-hour, zero-padded mode at hour 7, hour_tens is n0, hour_units is n7 and am_pm is
        // gone.
        assertEquals(DIGITS[hour / 10], resourceOf(host.view(id).findViewById(R.id.hour_tens)));
        assertEquals(DIGITS[hour % 10], resourceOf(host.view(id).findViewById(R.id.hour_units)));
        assertEquals(View.GONE, host.view(id).findViewById(R.id.am_pm).getVisibility());
        prefs.edit().putBoolean("prefs_use_24hr", false).putBoolean("prefs_zero_padded_hour", false).commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Back in 12-hour mode without padding, hour 0 becomes 12 and hour 13 becomes 1. A
        // one-digit hour hides hour_tens, and am_pm shows once the tick has redrawn.
        int twelve = hour % 12 == 0 ? 12 : hour % 12;
        assertTrue(host.run(() -> host.view(id).findViewById(R.id.am_pm).getVisibility() == View.VISIBLE, 5000));
        assertEquals(twelve < 10 ? View.GONE : View.VISIBLE, host.view(id).findViewById(R.id.hour_tens).getVisibility());
        assertEquals(DIGITS[twelve % 10], resourceOf(host.view(id).findViewById(R.id.hour_units)));
    }

    @Test
    public void weatherWidgetFollowsTheUnits() throws Exception {
        prefs.edit().putBoolean("prefs_use_celsius", true).putString("prefs_wind_unit", "1").commit();
        int id = host.drawWidget(FancyWeather.class, R.id.location);
        // 52 °F becomes (52 − 32) × 5/9 ≈ 11.1, shown as 11°, and 7 mph × 1.609 ≈ 11.3 km/h.
        assertEquals("11\u00B0", host.text(id, R.id.temp));
        assertEquals("Wind: NW @ 11.3 km/h", host.text(id, R.id.wind));
    }

    @Test
    public void staleForecastShowsTheEmptyMessage() throws Exception {
        int id = host.drawWidget(FancyForecast.class, R.id.temp_day0);
        // After the minute tick redraws, a forecast four days old makes the widget show the empty
        // message.
        new WeatherPreferences(host.app).putLong("forecast_time", System.currentTimeMillis() - 4 * 86400000L);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(host.run(() -> host.view(id).findViewById(R.id.empty_forecast).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void unlockOpensTheScreensaverOverAWeatherWidget() throws Exception {
        int id = host.drawWidget(FancyWeather.class, R.id.location);
        // With the unlock animation on, user present starts ForecastActivity with the screensaver
        // extra, and any user interaction then finishes it.
        prefs.edit().putBoolean("prefs_unlock_animation", true).commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        host.run(() -> shadowOf(host.app).peekNextStartedActivity() != null, 5000);
        Intent screensaver = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), screensaver.getComponent().getClassName());
        assertTrue(screensaver.getBooleanExtra("screensaver", false));
        ForecastActivity shown = Robolectric.buildActivity(ForecastActivity.class, screensaver).setup().get();
        assertFalse(shown.isFinishing());
        shown.onUserInteraction();
        assertTrue(shown.isFinishing());
    }
}
