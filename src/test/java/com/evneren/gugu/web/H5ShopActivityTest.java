/*
 * Drives the H5 shop screen under Robolectric against the shared stub server. Each test stores an
 * HTML page under a unique key, opens the screen through its static open method from a plain
 * activity, and builds the screen from the intent that call started. The first test plays the
 * page's script by calling the JavaScript bridge named "Android" itself. It then checks the title
 * bar's title and tabs, and that picking a tab loads a goList call into the page. The second test
 * opens the clothing store through the bridge and checks that it still holds one tab after a
 * configuration change.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment.ClothingFragment;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.web_h5.interfaces.H5ShopJSInterface;
import com.evneren.gugu.modules.web_h5.widget.WebTitleBar;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The shop (H5) page screen on a page of the replacement file host: the tabs the page names, and a tab chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class H5ShopActivityTest {
    /**
     * One stub server is shared by the application and all tests; every write to its store in this
     * class is made while holding the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the screens under test find them
        // already granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void theTabsThePageNamesShowAndAChosenTabAsksThePageForItsList() throws Exception {
        // System.nanoTime() in the key keeps this test's page apart from pages other tests left in
        // the shared store.
        String key = "h5/shop" + System.nanoTime() + ".html";
        synchronized (server) {
            server.getStore().files.put(key, ("<html><body><script>Android.setTitle('Corner shop');Android.setListTitle('Hats,Coats')</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        // The stub server serves stored files at its base URL plus "files/" plus the store key.
        String url = server.getBaseUrl() + "files/" + key;
        // as a message of the square opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open only starts an activity from `from`; Robolectric launches nothing, so the test
        // reads the started intent and builds the screen from it.
        H5ShopActivity.open(from, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        H5ShopActivity shop = Robolectric.buildActivity(H5ShopActivity.class, intent).setup().get();
        // The WebView has no id of its own here; it is found by searching the view tree under
        // R.id.layout.
        WebView page = find(shop.findViewById(R.id.layout));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // the page's script names its title and tabs through the bridge the screen gave it
        H5ShopJSInterface bridge = (H5ShopJSInterface) shadowOf(page).getJavascriptInterface("Android");
        // The shadow WebView does not run the page's script, so the test calls the bridge with the
        // same arguments the script passes.
        bridge.setTitle("Corner shop");
        bridge.setListTitle("Hats,Coats");
        WebTitleBar bar = shop.findViewById(R.id.titleBar);
        // Polls until both effects have landed, the tab at index 1 and the new title, pumping the
        // main looper between checks.
        assertTrue(idleUntil(() -> bar.getTabAt(1) != null && "Corner shop".equals(bar.getTvTitle().getText().toString())));
        assertEquals(View.VISIBLE, bar.getTabLayoutVisibility());
        // "Hats,Coats" split at the comma gives the tabs in order: index 0 is "Hats" and index 1
        // is "Coats".
        assertEquals("Hats", tabText(bar.getTabAt(0)));
        assertEquals("Coats", tabText(bar.getTabAt(1)));

        bar.getTabAt(1).select();
        // Selecting the tab at index 1 must load "javascript:goList('1')", which passes the tab's
        // index as a string; the shadow records it as the last loaded URL.
        assertTrue(idleUntil(() -> "javascript:goList('1')".equals(shadowOf(page).getLastLoadedUrl())));
    }

    @Test
    public void theClothingStoreThePageOpensShowsOneTabAfterTheScreenTurns() throws Exception {
        String key = "h5/shop" + System.nanoTime() + ".html";
        synchronized (server) {
            server.getStore().files.put(key, "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        H5ShopActivity.open(from, server.getBaseUrl() + "files/" + key);
        // Keeps the controller rather than the activity, because configurationChange below must be
        // driven through it.
        ActivityController<H5ShopActivity> screen = Robolectric.buildActivity(H5ShopActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        WebView page = find(screen.get().findViewById(R.id.layout));
        // the page's "use material" button opens the clothing store
        ((H5ShopJSInterface) shadowOf(page).getJavascriptInterface("Android")).AppUseMaterial(2);
        // tabs counts only the ClothingFragment children that sit in R.id.fragment inside a
        // ClothingStoreDialog.
        assertTrue("the store never opened", idleUntil(() -> tabs(screen.get()).size() == 1));

        // turned, the screen and its store are made anew: the store shows one tab, its own
        screen.configurationChange(landscape());
        // After the change, screen.get() returns the recreated activity, so the count is taken on
        // the new screen; a count above one means tabs are stacking up.
        assertTrue("the store's tabs pile up", idleUntil(() -> tabs(screen.get()).size() == 1));
    }

    private static Configuration landscape() {
        // Copies the current configuration so that orientation is the only field that differs.
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return c;
    }

    /** The clothing store's tab pages in its page area. */
    private static List<Fragment> tabs(H5ShopActivity screen) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClothingStoreDialog) {
                for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                    // The id check leaves out any child fragment that is not placed in the store's
                    // page area.
                    if (tab instanceof ClothingFragment && tab.getId() == R.id.fragment) {
                        out.add(tab);
                    }
                }
            }
        }
        return out;
    }

    private static String tabText(TabLayout.Tab tab) {
        // Reads the label from the tab's custom view, not from the tab's own text.
        return ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null if the tree
     * holds none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 s of real time. Each round tests the condition, advances the main looper
     * by 200 ms of simulated time, then sleeps 20 ms so work on other threads can proceed. On
     * timeout it returns false without a last check.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
