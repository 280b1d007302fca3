/*
 * Robolectric tests that open H5EventActivity with and without the welcome flag, invoke the page's
 * closeAPPWebView through the "Android" bridge, and check whether HomeActivity is started. page()
 * stores a unique HTML file in the StubServer store and returns its address. build() takes the
 * screen's intent from the started-activity queue, checks the address loaded during create and
 * brings the screen to visible. startedClass() then drains the rest of the queue to see what the
 * close started.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.H5EventActivity;
import com.evneren.gugu.modules.web_h5.interfaces.H5EventInterface;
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

import stubserver.StubServer;

/**
 * The event (H5) page on a page of the replacement file host: from the welcome's recommendations it
 * goes home when the page closes itself, from a square banner it just closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class H5EventActivityTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void theWelcomesEventPageLoadsItsAddressAndGoesHomeWhenThePageCloses() throws Exception {
        // Each test writes its own page; the title only marks it inside the HTML.
        String url = page("Spring drawing week");
        // Passing true is how the welcome's recommendations open it; the banner test below leaves
        // it out.
        H5EventActivity.open(app, url, true);
        H5EventActivity event = build(url);
        // Calls the bridge the way the page's script would, because the script does not run under
        // the shadow web view.
        bridge(event).closeAPPWebView();
        assertEquals(HomeActivity.class.getName(), startedClass());
    }

    @Test
    public void aBannersEventPageClosesItselfWhenThePageAsks() throws Exception {
        String url = page("Summer inking week");
        H5EventActivity.open(app, url);
        H5EventActivity event = build(url);
        bridge(event).closeAPPWebView();
        // assertFalse also holds when nothing was started, because startedClass then returns null.
        assertTrue(event.isFinishing());
        assertFalse(HomeActivity.class.getName().equals(startedClass()));
    }

    private String page(String title) {
        String key = "h5/event" + System.nanoTime() + ".html";
        // Writes to the shared store while holding the server's monitor, like the other tests
        // here.
        synchronized (server) {
            server.getStore().files.put(key, ("<html><body><h1>" + title + "</h1><script>Android.closeAPPWebView()</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return server.getBaseUrl() + "files/" + key;
    }

    /** The started event page, once it has loaded the address (its resume then tells the page it is active). */
    private H5EventActivity build(String url) {
        Intent intent = null;
        // Drains the whole queue and keeps the last intent for this screen. Any other intents are
        // dropped, so later reads of the queue start clean.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (H5EventActivity.class.getName().equals(i.getComponent().getClassName())) intent = i;
        }
        assertNotNull(intent);
        ActivityController<H5EventActivity> c = Robolectric.buildActivity(H5EventActivity.class, intent).create();
        // Checked right after create, before start and resume can load anything else.
        assertEquals(url, shadowOf(c.get().getWebView()).getLastLoadedUrl());
        H5EventActivity event = c.start().postCreate(null).resume().visible().get();
        // One 200 ms idle lets the work that resume posted run before the bridge is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return event;
    }

    /** The bridge the screen gives the page's script (its "Android" object). */
    private static H5EventInterface bridge(H5EventActivity event) {
        return (H5EventInterface) shadowOf(event.getWebView()).getJavascriptInterface("Android");
    }

    /** The class of the last activity started since, or null. */
    private String startedClass() {
        // Runs the tasks already due first, so a start posted by the close is in the queue before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        // Consumes the queue entry by entry; last stays null when nothing was started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) last = i.getComponent().getClassName();
        return last;
    }
}
