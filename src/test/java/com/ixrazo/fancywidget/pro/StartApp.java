/*
 * Drives the app end to end under Robolectric with native graphics. Host.startStandIn runs first.
 * Then each of the five providers gets one widget and an update, the test waits for
 * UpdateLocationService, feeds it a network fix, and waits until the weather widget names a place.
 * Each widget's visible texts go into widgets.txt, and each widget plus the preferences screen
 * goes into its own PNG under out.
 */
package com.ixrazo.fancywidget.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as its host does: the stand-in server runs, the device has a location fix, a
 * home screen adds the five widgets and sends them APPWIDGET_UPDATE, UpdateService draws them,
 * and the launcher activity opens. Writes a PNG of each widget and of the screen, and the widgets'
 * texts, to target/start/. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Host host = new Host();
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        Host.startStandIn();
        out.mkdirs();
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(FancyClock.class, FancyWeather.class,
                FancyForecast.class, FancyHome.class, FancyHome14.class);
        // ids[i] belongs to providers.get(i), and later lookups rely on that order; ids[1] is the
        // FancyWeather widget.
        int[] ids = new int[providers.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = host.addWidget(providers.get(i));
            host.sendUpdate(providers.get(i), ids[i]);
        }
        // The device's network location, once the app listens for it.
        host.run(() -> host.hasService(UpdateLocationService.class), 10000);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.64);
        fix.setAccuracy(50f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A non-empty location text on the FancyWeather widget within 20 s shows the fix was named
        // and drawn. The result is not asserted, so a timeout still lets the files be written.
        host.run(() -> host.text(ids[1], R.id.location).length() > 0, 20000);
        try (PrintWriter texts = new PrintWriter(new File(out, "widgets.txt"), "UTF-8")) {
            for (int i = 0; i < ids.length; i++) {
                String name = providers.get(i).getSimpleName();
                texts.println(name + ":");
                describe(host.view(ids[i]), texts);
                // Every widget is drawn 480 wide; FancyHome is 320 high, FancyHome14 is 120, and
                // the other three are 240.
                save(host.view(ids[i]), 480, name.equals("FancyHome") ? 320 : name.equals("FancyHome14") ? 120 : 240, name);
            }
        }
        Activity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        save(settings.getWindow().getDecorView(), 480, 800, "PreferencesActivity");
    }

    /**
     * Walks the tree depth first. It prints each visible TextView that has an id, as its resource
     * entry name and text. Views without an id and hidden or gone ones are not printed, but their
     * children are still visited.
     */
    private void describe(View view, PrintWriter texts) {
        if (view instanceof TextView && view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            texts.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Forces an exact size with measure and layout before drawing, because a view that was never
     * laid out has no size to draw into. The ARGB_8888 bitmap is then written as name.png,
     * replacing any earlier file of that name.
     */
    private void save(View view, int width, int height, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
