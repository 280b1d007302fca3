/*
 * A Robolectric test that writes a small page into the StubServer store and opens H5DreamActivity
 * on its address, the way open() queues it. It checks the address loaded during create, then
 * drives the title through the screen's "Android" bridge. idleUntil polls a condition while
 * pumping the main looper, with a 20 s real-time limit.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.interfaces.H5DreamJSInterface;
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
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The dream (H5) page screen, opened on a page of the replacement file host as a banner opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class H5DreamActivityTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void pageLoadsFromTheFileHostAndShowsTheTitleItSets() throws Exception {
        // nanoTime makes the key unique, so pages that other tests write into the same shared
        // store can't clash with it.
        String key = "h5/island" + System.nanoTime() + ".html";
        // The store is shared with the server, so the write takes the server's monitor, as the
        // other tests here do.
        synchronized (server) {
            server.getStore().files.put(key, ("<html><body><script>Android.setTitlePopup('Island of letters')</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String url = server.getBaseUrl() + "files/" + key;
        H5DreamActivity.open(app, url);
        // The intent that open() queued on the shadow application; null would mean no screen was
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<H5DreamActivity> c = Robolectric.buildActivity(H5DreamActivity.class, intent).create();
        H5DreamActivity page = c.get();
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        c.start().postCreate(null).resume().visible();

        // the page's script names its title through the bridge the screen gave it
        H5DreamJSInterface bridge = (H5DreamJSInterface) shadowOf(page.getWebView()).getJavascriptInterface("Android");
        bridge.setTitlePopup("Island of letters");
        // The title change may be posted to the main looper, so this waits until the title bar
        // shows it. A false result after the time limit fails the test.
        assertTrue(idleUntil(() -> "Island of letters".equals(page.getTitleBar().getTvTitle().getText().toString())));
        assertEquals(View.VISIBLE, page.getTitleBar().getTvTitle().getVisibility());
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time. The condition is checked before any idling, so one that
        // is already true returns at once.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each pass runs the looper tasks due within 200 ms; the short sleep lets other
            // threads post before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
