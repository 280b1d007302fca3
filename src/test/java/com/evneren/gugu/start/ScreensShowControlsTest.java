/*
 * Launches the start activity with every requested permission granted, opens the first activity it
 * starts as the home screen, then clicks the me tab and the login button to reach the welcome
 * screen. On both screens it walks the whole decor view tree and lists each visible view with a
 * click listener that has no size or shows neither non-blank text nor a drawable, and fails with
 * that list. A search keyword is written into the shared stub server's store first. idle()
 * advances both the main looper's clock and real time, because work on other threads has to post
 * back to the looper.
 */
package com.evneren.gugu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Call;

/** The home screen and the login page, as the start shows them: each control their code clicks can be seen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ScreensShowControlsTest {

    /** Every shown view with a click listener has a size above 0 and a word or an image on it. */
    @Test
    public void homeAndLoginShowEveryControlTheirCodeClicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the screens' permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // a keyword searched before, which the home's search bar rolls by
        synchronized (HostedApplication.server()) {
            // The shared store is changed only while holding the server's monitor, as
            // ServedImageTest also does.
            HostedApplication.server().getStore().list("search_keywords").add(Call.map("keyword", "autumn", "count", 1));
        }
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = null;
        // This runs at most 60 rounds of idle(1), which is 30 s of looper time and about 6 s of
        // real time, and it stops as soon as any activity has been started.
        for (int i = 0; i < 60 && next == null; i++) {
            idle(1);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start opened nothing", next);
        // The started intent is built as HomeActivity without checking its target;
        // StartActivityTest asserts that target.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle(10);
        assertShowsControls(home);

        // performClick returns true only when a click listener ran, so each assertTrue also proves
        // the control is wired.
        assertTrue(home.findViewById(R.id.tab_me).performClick());
        idle(5);
        assertTrue(home.findViewById(R.id.btn_login).performClick());
        idle(2);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        idle(5);
        // The login view must exist before the scan, so an empty or wrong layout cannot pass with
        // nothing to report.
        assertNotNull(login.findViewById(R.id.tv_login));
        assertShowsControls(login);
    }

    private static void assertShowsControls(Activity screen) {
        List<String> hidden = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), hidden);
        // The failure message names the screen and each entry, for example "HomeActivity hides
        // [btn_x (0x0)]".
        assertTrue(screen.getClass().getSimpleName() + " hides " + hidden, hidden.isEmpty());
    }

    private static void collect(View v, List<String> hidden) {
        // An invisible or gone view is skipped together with its whole subtree, so clickable
        // children of a hidden parent are never reported.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.hasOnClickListeners()) {
            // A view with an id is named by its resource entry name; a view without one is named
            // by its class.
            String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
            // A view with zero size is reported with its size, and only a view with a size is then
            // checked for content.
            if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                hidden.add(name + " (" + v.getWidth() + "x" + v.getHeight() + ")");
            } else if (!showsWordOrImage(v)) {
                hidden.add(name + " (no word or image)");
            }
        }
        // The walk also descends into clickable groups, so clickable views nested inside one
        // another are each checked.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), hidden);
            }
        }
    }

    /**
     * Returns true when this view, or any visible descendant with a size, has text that is
     * non-blank after trim or an ImageView drawable. For example, a layout holding a sized
     * ImageView with a drawable passes, while a TextView holding only "  " fails.
     */
    private static boolean showsWordOrImage(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsWordOrImage(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round moves the looper 500 ms forward, then sleeps 100 ms so that background
            // threads can post their results before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
