/*
 * Robolectric tests that start GuguWebActivity through its static open methods and follow the
 * intent each call queues on the shadow application. The first test builds the screen in steps, so
 * the address loaded during create can be checked before the lifecycle goes on, and then watches
 * the script calls sent on load and on resume. The second test backs out of pages opened with and
 * without the flag and checks whether home is started. Both tests rely on idle to let posted and
 * cross-thread work reach the main looper.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.widget.WebTitleBar;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The app's web page screen, opened on a page of the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class GuguWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Expected back, exactly as written, as the web view's last loaded address right after create.
     */
    private final String url = HostedApplication.server().getBaseUrl() + "m/income_help.html";

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so the screen runs as if the user
        // had allowed them all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void pageWithNativeTitleBarShowsTitleAndLoadsTheUrl() throws Exception {
        // as the income screen opens its help page
        GuguWebActivity.open(new ContextProxy(app), url, true, "Income help");
        // Only create() runs here, so the address loaded in onCreate is still the last one when it
        // is checked below.
        ActivityController<GuguWebActivity> c = Robolectric.buildActivity(GuguWebActivity.class, shadowOf(app).getNextStartedActivity()).create();
        GuguWebActivity page = c.get();
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        c.start().postCreate(null).resume().visible();
        idle();

        WebTitleBar bar = page.getTitleBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Income help", bar.getTvTitle().getText().toString());
        // once loaded, the page is told to start; shown again, it is told it is active through its script hook
        for (int i = 0; i < 20 && !"javascript:startPlay()".equals(shadowOf(page.getWebView()).getLastLoadedUrl()); i++) idle();
        assertEquals("javascript:startPlay()", shadowOf(page.getWebView()).getLastLoadedUrl());
        // Only the latest loaded address is kept, so the check after this pause and resume sees
        // the resume's script, not the earlier startPlay.
        c.pause().resume();
        idle();
        assertEquals("javascript:activeWebPage()", shadowOf(page.getWebView()).getLastLoadedUrl());

        // the close button leaves the page
        bar.findViewById(R.id.iv_close).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backLeavesThePageAndGoesHomeOnlyWhenAskedTo() throws Exception {
        // a page without the native bar draws its own title
        GuguWebActivity.open(new ContextProxy(app), url);
        GuguWebActivity plain = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, plain.getTitleBar().getVisibility());
        backOut(plain);
        // launch already took the open call's intent, so null here means leaving the plain page
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // opened as a notification's page: leaving it lands on home
        GuguWebActivity.open(new ContextProxy(app), url, true);
        backOut(launch(shadowOf(app).getNextStartedActivity()));
        // Leaving a page opened with the flag queues the home screen as the next started activity.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Presses back until the screen closes (the web view goes back through its history first). */
    private static void backOut(GuguWebActivity page) throws InterruptedException {
        // Presses back at most ten times, with an idle after each so the history step or finish
        // can run. The assert below fails if the screen is still open after that.
        for (int i = 0; i < 10 && !page.isFinishing(); i++) {
            page.onBackPressed();
            idle();
        }
        assertTrue(page.isFinishing());
    }

    private static GuguWebActivity launch(Intent intent) throws InterruptedException {
        // setup() runs create through visible in one call, so unlike the first test this path does
        // not check the initial load.
        GuguWebActivity page = Robolectric.buildActivity(GuguWebActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            // Runs the tasks due within the next 200 ms of looper time. The 20 ms real sleep gives
            // other threads a chance to post before the next pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }
}
