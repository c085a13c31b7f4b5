/*
 * Checks day and night against sunrise and sunset computed from the latitude and longitude in the
 * default preferences. WeatherUtils.isDaytime reads those coordinates and leaves the times it used
 * in WeatherPreferences, where the tests read them back. SunTimes is also checked directly for one
 * fixed date and place.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrazo.fancywidget.pro.sun.Coordinates;
import com.ixrazo.fancywidget.pro.sun.SunTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SunTimesTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final WeatherPreferences store = new WeatherPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void dayFollowsTheComputedSunTimes() {
        // The device is in the place's time zone, as a real one there is.
        ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).setTimeZone("America/Chicago");
        // commit writes synchronously, so isDaytime below already sees the coordinates.
        prefs.edit().putFloat("latitude", 39.80f).putFloat("longitude", -89.64f).commit();
        boolean day = WeatherUtils.isDaytime(RuntimeEnvironment.getApplication());
        long sunrise = store.getLong("sunrise_time");
        long sunset = store.getLong("sunset_time");
        long now = System.currentTimeMillis();
        // A computed pair is positive, in order and less than a day apart, and both ends of the
        // window count as day.
        assertTrue(sunrise > 0 && sunrise < sunset && sunset - sunrise < 86400000L);
        assertEquals(now >= sunrise && now <= sunset, day);
    }

    @Test
    public void sunTimesOfADayAndPlace() {
        TimeZone chicago = TimeZone.getTimeZone("America/Chicago");
        Calendar date = new GregorianCalendar(chicago);
        // Noon on a December day keeps both events on that date in Chicago time: sunrise falls in
        // hour 7 and sunset in hour 16, local.
        date.set(2026, Calendar.DECEMBER, 16, 12, 0);
        SunTimes times = new SunTimes(new Coordinates(39.80, -89.64), chicago);
        Calendar sunrise = new GregorianCalendar(chicago);
        sunrise.setTimeInMillis(times.getSunrise(date));
        Calendar sunset = new GregorianCalendar(chicago);
        sunset.setTimeInMillis(times.getSunset(date));
        assertEquals(16, sunrise.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, sunrise.get(Calendar.HOUR_OF_DAY));
        assertEquals(16, sunset.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void polarDayAndFixedHoursFallBackToTheHourWindow() {
        // Near a pole the sun stays up all day: in the north from late March to late September,
        // in the south the rest of the year.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs.edit().putFloat("latitude", day >= 80 && day < 265 ? 89.9f : -89.9f).putFloat("longitude", 0f).commit();
        int hour = new Date().getHours();
        boolean window = hour >= 6 && hour <= 18;
        // With no sunrise or sunset to compute, day is hours 6 to 18 inclusive, and no sunrise
        // time is stored, so it reads back as 0.
        assertEquals(window, WeatherUtils.isDaytime(RuntimeEnvironment.getApplication()));
        assertEquals(0L, store.getLong("sunrise_time"));
        // Turning automatic sun times off makes the typed hours the window instead, so at hour 21
        // it is still day and at hour 22 it is night.
        prefs.edit().putBoolean("prefs_auto_suntime", false).putString("prefs_sunrise_time", "5").putString("prefs_sunset_time", "21").commit();
        assertEquals(hour >= 5 && hour <= 21, WeatherUtils.isDaytime(RuntimeEnvironment.getApplication()));
    }
}
