/*
 * Covers the tabbed skin browser. Installed skins are listed, applied to a clock widget and
 * deleted. The remote catalogue is loaded and sorted, and a download is installed and then shown
 * on the Installed tab. A failed download leaves nothing behind. Skins are put on external storage
 * by unpacking zips from stubs/data/skins/clock. Tabs are opened through a helper that fills
 * LocalActivityManager's private record map by reflection. Each test starts the local server
 * before opening the browser.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
    private final Host host = new Host();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    /**
     * Installed skins are unpacked into this folder, and the tests check for their files here.
     */
    private final File clockSkins = new File(Environment.getExternalStorageDirectory(), "Android/data/fancywidget/clockskins");
    private ActivityController<TabbedSkinBrowser> browser;

    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
    }

    /** A skin installed earlier: its zip unpacked on storage. */
    private void installed(String name) throws Exception {
        // Entries keep their own paths under clockSkins, so neon.zip yields files such as
        // neon/dots.png, which the tests check later.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/data/skins/clock/" + name + ".zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                File file = new File(clockSkins, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // File entries rely on their folder's directory entry having been created
                    // earlier in the same zip.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        zip.transferTo(out);
                    }
                }
            }
        }
    }

    /**
     * Switches tabs as the platform's TabHost does, which Robolectric leaves out: the tab's activity
     * is started once, as a child of the browser, then the browser hears of the change.
     */
    private <T extends Activity> T tab(String tag, Class<T> type) throws Exception {
        TabHost tabs = browser.get().getTabHost();
        LocalActivityManager children = browser.get().getLocalActivityManager();
        // This is the manager's private map of child records by tag. A tag already present means
        // its activity was started before, so it is reused.
        Map<String, Object> records = ReflectionHelpers.getField(children, "mActivities");
        if (!records.containsKey(tag)) {
            // The tab's intent is read from the TabSpec the browser registered under this tag.
            Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
            ActivityController<T> child = Robolectric.buildActivity(type, intent);
            // The parent is set before setup, so the child sees the browser as its parent from
            // onCreate on.
            shadowOf(child.get()).setParent(browser.get());
            child.setup();
            // The record is built by reflection and given the child, so getActivity(tag) below
            // returns that child.
            Object record = ReflectionHelpers.callConstructor(Class.forName("android.app.LocalActivityManager$LocalActivityRecord"),
                    ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
            ReflectionHelpers.setField(record, "activity", child.get());
            records.put(tag, record);
        }
        tabs.setCurrentTabByTag(tag);
        // onTabChanged is called directly, in place of the change listener TabHost would call.
        browser.get().onTabChanged(tag);
        return type.cast(children.getActivity(tag));
    }

    private void open() {
        browser = Robolectric.buildActivity(TabbedSkinBrowser.class,
                new Intent(host.app, TabbedSkinBrowser.class).putExtra("skin_type", "skin_clock")).setup();
    }

    private static Object uriOf(ImageView view) throws Exception {
        // ImageView keeps the URI it was given in the private field mUri. The test reads it to
        // tell which image the widget shows, with null meaning no URI was set.
        Field uri = ImageView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        return uri.get(view);
    }

    private AlertDialog tapRow(ListView list, int position) {
        // A row click is expected to open a dialog. The latest one shown is returned so its
        // buttons can be pressed.
        shadowOf(list).performItemClick(position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void installedSkinIsListedAppliedToTheWidgetsAndDeleted() throws Exception {
        installed("neon");
        installed("retro");
        int id = host.drawWidget(FancyClock.class, R.id.date);
        assertEquals(null, uriOf((ImageView) host.view(id).findViewById(R.id.dots)));
        open();
        SkinListActivity installedTab = tab("Installed", SkinListActivity.class);
        ListView list = (ListView) installedTab.findViewById(R.id.list_view);
        // Expects three rows: the default plus the two unpacked skins. The wait also requires the
        // list cache to hold three entries, with the retro entry's title already loaded.
        assertTrue(host.run(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && "Retro".equals(installedTab.skinCache.cache.size() == 3 ? ((SkinItem) installedTab.skinCache.cache.get("retro")).title : null), 5000));
        // The condition never holds, so this simply runs the loop for 200 ms more, letting later
        // work settle before the rows are read.
        host.run(() -> false, 200);
        ListAdapter rows = list.getAdapter();
        assertEquals("default", rows.getItem(0));
        assertEquals("neon", rows.getItem(1));
        // Row 1 is neon. Its positive button should store neon under prefs_clock_skin and redraw
        // the widget with neon's dots image.
        tapRow(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("neon", prefs.getString("prefs_clock_skin", null));
        File skinDots = new File(clockSkins, "neon/dots.png");
        assertTrue(host.run(() -> {
            try {
                return Uri.parse(skinDots.getAbsolutePath()).equals(uriOf((ImageView) host.view(id).findViewById(R.id.dots)));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Deleting the skin that is in use is expected to be refused with a toast.
        tapRow(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The skin in use cannot be deleted.", ShadowToast.getTextOfLatestToast());
        // Row 2, retro, is not in use, so deleting it removes its folder and the list drops to two
        // rows.
        tapRow(list, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(clockSkins, "retro").exists());
        assertTrue(host.run(() -> list.getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void catalogueLoadsSortsShowsPreviewsAndInstallsADownload() throws Exception {
        open();
        SkinBrowserActivity all = tab("All", SkinBrowserActivity.class);
        ListView list = (ListView) all.findViewById(R.id.list_view);
        // The catalogue is expected to list two skins, neon.zip and retro.zip.
        assertTrue(host.run(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Waits until neon's preview is no longer the shared default image, meaning its own
        // preview has been loaded.
        assertTrue(host.run(() -> SkinCache.getSkin(all.skinCache, "neon.zip").preview != SkinBrowserActivity.defaultPreview, 10000));
        // Skins not yet in the cache sort as equals, and a preview whose name holds a space is found.
        assertEquals(0, new DownloadCountComparator(all).compare("a.zip", "b.zip"));
        SkinInfo.loadPreview("rain drops.jpg", "weather", 0);
        // The preview is saved in the weatherskins cache folder under the same name, space kept,
        // and must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/fancywidget/cache/weatherskins/rain drops.jpg").length() > 0);
        // The licence check refuses: its dialog stays over the catalogue.
        assertTrue(shadowOf(all).getDialogById(1).isShowing());
        all.onOptionsItemSelected(null);
        // The fourth entry of the sort dialog is expected to put neon.zip first in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("neon.zip", list.getAdapter().getItem(0));
        AlertDialog retro = tapRow(list, 1);
        retro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Installing retro should unpack it and mark its cache entry INSTALLED.
        assertTrue(host.run(() -> new File(clockSkins, "retro/retro.txt").exists()
                && SkinCache.getSkin(all.skinCache, "retro.zip").status == SkinStatus.INSTALLED, 10000));
        SkinListActivity installedTab = tab("Installed", SkinListActivity.class);
        // The Installed tab then lists two rows: the default and retro.
        assertTrue(host.run(() -> ((ListView) installedTab.findViewById(R.id.list_view)).getAdapter().getCount() == 2, 5000));
        SkinBrowserActivity featured = tab("Featured", SkinBrowserActivity.class);
        ListView featuredList = (ListView) featured.findViewById(R.id.list_view);
        // The Featured tab is expected to list neon.zip alone.
        assertTrue(host.run(() -> featuredList.getAdapter() != null && featuredList.getAdapter().getCount() == 1, 10000));
        assertEquals("neon.zip", featuredList.getAdapter().getItem(0));
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        open();
        SkinBrowserActivity all = tab("All", SkinBrowserActivity.class);
        assertTrue(host.run(() -> SkinCache.getSkin(all.skinCache, "retro.zip") != null, 10000));
        // The server is expected to have no file under this name, so the download fails with a
        // toast and creates no gone folder.
        all.downloadSkin("gone.zip", "clock", System.currentTimeMillis());
        assertTrue(host.run(() -> "Skin download failed.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(new File(clockSkins, "gone").exists());
    }
}
