/*
 * Each test makes its own Host. Its fields wrap the Robolectric application, the widget manager
 * and its shadow, the default preferences, and a map of service controllers by class that
 * startService fills and destroy empties. run is the central loop. A test triggers work, then
 * polls a condition while run feeds newly started services back into startService and tears down
 * stopped ones. drawWidget and refreshWeather build on that loop, together with addWidget,
 * sendUpdate and choosePlace.
 */
package com.ixrazo.fancywidget.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import standin.StandInServer;

/**
 * Test helper that does the Android system's part under Robolectric: binds widgets as a home
 * screen does, sends them APPWIDGET_UPDATE, and starts and stops the services the app asks for.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
    final ShadowAppWidgetManager widgets = shadowOf(widgetManager);
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * There is one controller per service class. A second start reuses the live instance, matching
     * how the platform delivers a new command to a running service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Ids are handed out as 1, 2, 3 and so on, so each widget id is bound only once within a Host.
     */
    private int nextWidgetId = 1;

    Host() {
        // Background data is allowed, as on any current device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // The device has its SD card in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Parses a reply as the app's updaters do: namespace-aware SAX into the given handler. */
    static void parse(DefaultHandler handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    static void startStandIn() throws Exception {
        // The tests read skin zips from stubs/data/skins and look for crash reports under
        // target/reports, the two directories passed here.
        StandInServer.start(80, new File("stubs/data"), new File("target/reports"));
    }

    /** A place chosen for WeatherBug (provider 1), without the device's location. */
    void choosePlace(String weatherBugQuery) {
        // commit() writes synchronously, so both values are stored before any service reads them.
        prefs.edit().putBoolean("prefs_use_my_location", false).putString("wb_query", weatherBugQuery).commit();
    }

    /** The user's refresh request, as the forecast screen's menu sends it, run to its end. */
    boolean refreshWeather() throws Exception {
        startService(new Intent(app, UpdateService.class).setAction("com.ixrazo.fancywidget.pro.UPDATE_WEATHER").putExtra("update_type", 3));
        // Returns false rather than throwing when ten seconds pass without a positive
        // last_refresh.
        return run(() -> prefs.getLong("last_refresh", 0) > 0, 10000);
    }

    int addWidget(Class<? extends AppWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets.addInstalledProvider(info);
        int id = nextWidgetId++;
        widgets.bindAppWidgetId(id, info.provider);
        return id;
    }

    /** Adds the widget, sends it APPWIDGET_UPDATE and runs until the text view shows something. */
    int drawWidget(Class<? extends AppWidgetProvider> provider, int textId) throws Exception {
        int id = addWidget(provider);
        sendUpdate(provider, id);
        if (!run(() -> text(id, textId).length() > 0, 10000)) {
            throw new AssertionError(provider.getSimpleName() + " was not drawn");
        }
        return id;
    }

    void sendUpdate(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
        // The provider is created directly and onReceive runs on the test thread, so the update
        // arrives without platform broadcast dispatch. The ids extra holds only this widget.
        provider.getDeclaredConstructor().newInstance().onReceive(app, update);
    }

    /** Starts every service asked for, and destroys those stopped, until the condition holds. */
    boolean run(BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            // Draining the main looper first lets queued callbacks issue their starts and stops
            // before these are collected.
            shadowOf(Looper.getMainLooper()).idle();
            Intent start;
            // A start may queue further starts, so each one is run and the looper drained again.
            // The loop ends only when no started service is left.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                startService(start);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent stop;
            while ((stop = shadowOf(app).getNextStoppedService()) != null) {
                // The stop intent's component names the service class. destroy ignores a class
                // that has no controller in the map.
                destroy(Class.forName(stop.getComponent().getClassName()));
            }
            // Iterates over a copy of the keys because destroy removes entries during the loop.
            // Services that stopped themselves are destroyed here as the platform would do.
            for (Class<?> type : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                    destroy(type);
                }
            }
            // The condition is read again for the return value, so on timeout the result reflects
            // the state at that moment. For example, millis 5000 allows at most about 250 rounds
            // of 20 ms sleep, fewer when the work itself takes time.
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return done.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) throws Exception {
        // The intent must carry an explicit component, whose class name picks the controller.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            // Only the first start creates the service, built with this intent. Later starts go
            // straight to startCommand.
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        // Every command is delivered with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void destroy(Class<?> type) {
        ServiceController<? extends Service> controller = services.remove(type);
        if (controller != null) {
            controller.destroy();
        }
    }

    boolean hasService(Class<? extends Service> type) {
        return services.containsKey(type);
    }

    <T extends Service> T service(Class<T> type) {
        // Throws NullPointerException if the service was never started or has been destroyed,
        // since the map then has no controller.
        return type.cast(services.get(type).get());
    }

    View view(int id) {
        return widgets.getViewFor(id);
    }

    String text(int widgetId, int viewId) {
        View view = view(widgetId);
        TextView text = view == null ? null : (TextView) view.findViewById(viewId);
        // Gives an empty string when the widget has no view yet or the id is not found. Polling
        // conditions can then test length without null checks.
        return text == null ? "" : text.getText().toString();
    }
}
