/*
 * Exercises the two ways a weather place is set: typing it into SetLocationActivity, or taking the
 * device's location through UpdateService and UpdateLocationService. Each path is followed to the
 * stored query, the stored place name and the weather that is drawn or saved. Which preference
 * keys get written depends on prefs_weather_provider: with "0" the tests read gw_ keys, and left
 * unset they read wb_ keys. Several tests end by feeding SAX handlers split or indented text
 * directly.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.ixrazo.fancywidget.pro.geocode.PlaceNameHandler;
import com.ixrazo.fancywidget.pro.geocode.PostalCodeHandler;
import com.ixrazo.fancywidget.pro.weather.AlertHandler;
import com.ixrazo.fancywidget.pro.weather.GoogleWeatherParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoGeocoderShadow.class)
public class WeatherLocationTest {
    private final Host host = new Host();
    private SharedPreferences prefs;
    private WeatherPreferences store;

    /**
     * Runs before each test, so each one starts after Host.startStandIn with prefs and store bound
     * to the same application.
     */
    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        store = new WeatherPreferences(host.app);
    }

    /**
     * Opens SetLocationActivity through create, start and resume, types text into the search field
     * and clicks search. The controller is returned so a test can inspect the activity's list or
     * whether it is finishing.
     */
    private ActivityController<SetLocationActivity> search(String text) throws Exception {
        ActivityController<SetLocationActivity> screen = Robolectric.buildActivity(SetLocationActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.txt_location)).setText(text);
        screen.get().findViewById(R.id.btn_search).performClick();
        return screen;
    }

    @Test
    public void typedLocationGetsItsWeather() throws Exception {
        prefs.edit().putString("prefs_weather_provider", "0").putBoolean("prefs_use_my_location", false).commit();
        int id = host.addWidget(FancyWeather.class);
        ActivityController<SetLocationActivity> screen = search("Paris");
        // Finishing is how the screen accepts a typed place. The query is kept as typed and the
        // name as resolved, while the widget shows only the part before the comma.
        assertTrue(host.run(() -> screen.get().isFinishing(), 10000));
        assertEquals("Paris", prefs.getString("gw_query", null));
        assertEquals("Paris, France", prefs.getString("gw_location", null));
        assertTrue(host.run(() -> host.text(id, R.id.condition).equals("Light Rain"), 10000));
        assertEquals("Light Rain", store.getString("current_condition"));
        assertEquals("Paris", host.text(id, R.id.location));
        // With SI units the forecast is in Celsius, but temp_f stays Fahrenheit.
        GoogleWeatherParser si = new GoogleWeatherParser();
        // Under SI the forecast high of 10 becomes 50, since 10 × 9/5 + 32 = 50, while temp_f 48
        // stays 48.
        Host.parse(si, "<xml_api_reply><weather><forecast_information><unit_system data=\"SI\"/></forecast_information>"
                + "<current_conditions><temp_f data=\"48\"/></current_conditions><forecast_conditions><high data=\"10\"/>"
                + "</forecast_conditions></weather></xml_api_reply>");
        assertEquals(Integer.valueOf(48), si.getWeather().getCurrentConditions().getTemperature());
        assertEquals(Integer.valueOf(50), si.getWeather().getDay(0).getHigh());
    }

    @Test
    public void unknownTypedLocationIsRefused() throws Exception {
        prefs.edit().putString("prefs_weather_provider", "0").commit();
        ActivityController<SetLocationActivity> screen = search("Atlantis");
        // A refused place shows the toast, keeps the screen open and saves no query.
        assertTrue(host.run(() -> "Location not found: Atlantis".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.get().isFinishing());
        assertNull(prefs.getString("gw_query", null));
    }

    @Test
    public void searchedLocationIsChosenFromTheList() throws Exception {
        prefs.edit().putBoolean("prefs_use_my_location", false).commit();
        ActivityController<SetLocationActivity> screen = search("spring");
        ListView list = (ListView) screen.get().findViewById(R.id.citylist);
        // The adapter is filled after the search completes, so the wait is for it to exist and
        // hold two matches. populateItems then creates the row views so getChildAt can return
        // them.
        assertTrue(host.run(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        shadowOf(list).populateItems();
        assertEquals("Springfield, MO", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        // Choosing row 1 stores its query and name under the wb_ keys and closes the screen, and
        // the weather for that place follows.
        assertEquals("Z:65801", prefs.getString("wb_query", null));
        assertEquals("Springfield, MO", prefs.getString("wb_location", null));
        assertTrue(screen.get().isFinishing());
        assertTrue(host.run(() -> "Sunny".equals(store.getString("current_condition")), 10000));
    }

    @Test
    public void searchWithoutMatchesIsRefused() throws Exception {
        // The same refusal happens with the provider left unset.
        ActivityController<SetLocationActivity> screen = search("Atlantis");
        assertTrue(host.run(() -> "Location not found: Atlantis".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.get().isFinishing());
    }

    /**
     * Waits up to 5 s for UpdateLocationService to exist before simulating, since a simulated
     * location reaches only listeners already registered. The fix has 100 m accuracy and the
     * current time.
     */
    private void fix(double lat, double lng) throws Exception {
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(host.run(() -> host.service(UpdateLocationService.class) != null, 5000));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(100f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    @Test
    public void myLocationIsNamedByGeoNamesAndGetsItsWeather() throws Exception {
        prefs.edit().putString("prefs_weather_provider", "0").putBoolean("prefs_alt_geocoder", true).commit();
        // Requests the location update by the UPDATE_LOCATION action with update_type 3 on
        // UpdateService.
        host.startService(new Intent(host.app, UpdateService.class).setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION").putExtra("update_type", 3));
        fix(39.78, -89.65);
        assertTrue(host.run(() -> "Partly Cloudy".equals(store.getString("current_condition")), 10000));
        // The place is found by postal code here: the code becomes the query and the name is city
        // and state. The latitude is saved as a float, so it is compared within 0.001.
        assertEquals("62701", prefs.getString("gw_query", null));
        assertEquals("Springfield, IL", prefs.getString("gw_location", null));
        assertEquals(39.78f, prefs.getFloat("latitude", 0f), 0.001f);
        // A reply whose texts come in pieces, as a parser may give them at a buffer's end.
        PostalCodeHandler postal = new PostalCodeHandler();
        // startDocument comes first, as a parser would call it before any element.
        postal.startDocument();
        pieces(postal, "name", "Beverly ", "Hills");
        pieces(postal, "countryCode", "U", "S");
        pieces(postal, "adminCode1", "C", "A");
        // The pieces join to "Beverly Hills", "US" and "CA", giving the name and the state code.
        assertEquals("Beverly Hills, CA", postal.getPlaceName());
    }

    /**
     * Sends one element the way a SAX parser may: a start, then one characters call per piece of
     * text, then an end. The handler must therefore join the pieces itself.
     */
    private static void pieces(DefaultHandler handler, String element, String... texts) throws Exception {
        handler.startElement("", element, element, null);
        for (String text : texts) {
            handler.characters(text.toCharArray(), 0, text.length());
        }
        handler.endElement("", element, element);
    }

    @Test
    public void placeWithoutPostalCodeIsNamedByGeoNamesInItsOwnLetters() throws Exception {
        prefs.edit().putString("prefs_weather_provider", "0").putBoolean("prefs_alt_geocoder", true).commit();
        host.startService(new Intent(host.app, UpdateService.class).setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION").putExtra("update_type", 3));
        fix(47.37, 8.54);
        assertTrue(host.run(() -> prefs.getString("gw_location", null) != null, 10000));
        // With no postal code, the saved name is place, region and country, and the place keeps
        // its ü.
        assertEquals("Z\u00FCrich, Zurich, Switzerland", prefs.getString("gw_location", null));
        PlaceNameHandler place = new PlaceNameHandler();
        place.startDocument();
        pieces(place, "name", "Z\u00FC", "rich");
        assertEquals("Z\u00FCrich", place.getDisplayName());
    }

    @Test
    public void myLocationGetsWeatherByCoordinates() throws Exception {
        host.startService(new Intent(host.app, UpdateService.class).setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION").putExtra("update_type", 3));
        // With the provider unset, the fix is looked up by coordinates, and the name and condition
        // land under the wb_ key and in the store.
        fix(59.9, 10.7);
        assertTrue(host.run(() -> prefs.getString("wb_location", null) != null, 10000));
        assertEquals("Oslo, Norway", prefs.getString("wb_location", null));
        assertEquals("Snow", store.getString("current_condition"));
    }

    @Test
    public void laterLocationUpdateTimesOutOnItsOwnService() throws Exception {
        Intent locate = new Intent(host.app, UpdateService.class).setAction("com.ixrazo.fancywidget.pro.UPDATE_LOCATION").putExtra("update_type", 3);
        host.startService(locate);
        fix(59.9, 10.7);
        assertTrue(host.run(() -> prefs.getString("wb_location", null) != null, 10000));
        // A second request starts a new UpdateLocationService, which registers exactly one
        // listener.
        host.startService(locate);
        assertTrue(host.run(() -> host.hasService(UpdateLocationService.class), 5000));
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // No fix within 10 s: the listening service stops listening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void alertsBecomeOneGroupedNotification() throws Exception {
        host.choosePlace("Z:62701");
        // refreshWeather reports true, and the fetched alerts appear as exactly one notification,
        // id 530, that counts them.
        assertTrue(host.refreshWeather());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification grouped = shadowOf(notifications).getNotification(530);
        assertEquals("Active alerts: 2", shadowOf(grouped).getContentText().toString());
        // The alerts stay stored until more than 20 hours from now.
        assertTrue(store.getLong("alert_exp") > System.currentTimeMillis() + 20 * 3600000L);
        // A pretty-printed feed, and a title that the parser hands over in pieces at an entity.
        AlertHandler indented = new AlertHandler();
        Host.parse(indented, "<aws:weather xmlns:aws=\"http://www.aws.com/aws\"><aws:alerts>\n <aws:alert>\n"
                + "  <aws:type>Flood Warning</aws:type>\n  <aws:title>Rain &amp; snowmelt</aws:title>\n </aws:alert>\n</aws:alerts></aws:weather>");
        // aws:type ends up as getTitle and aws:title as getDescription. The newlines and spaces
        // between elements stay out of both, and the split at &amp; is joined back into "Rain &
        // snowmelt".
        assertEquals("Flood Warning", indented.getAlerts().getAlert(0).getTitle());
        assertEquals("Rain & snowmelt", indented.getAlerts().getAlert(0).getDescription());
    }
}
