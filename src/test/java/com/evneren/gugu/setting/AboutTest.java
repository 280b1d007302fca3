/*
 * Checks that the settings menu's about row opens the app's web screen on the stub server's about
 * page. The test starts the app, opens the settings menu, confirms that row 6 carries the about
 * label, taps it, and reads the URL the web view last loaded. next takes started activities off
 * the application's queue until one of the wanted class turns up, and idleUntil runs the main
 * looper between checks.
 */
package com.evneren.gugu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.setting.SettingActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Settings -> about: the official site's about page (the config's official_page), in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AboutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutRowOpensTheOfficialAboutPage() throws Exception {
        // Grants every permission the manifest requests before the start screen runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();

        // Opening through the application context records the intent on the application's shadow,
        // where next looks for it.
        SettingActivity.open(new ContextProxy(app));
        Activity menu = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recycler_view);
        // Position 6 must already be bound by setup's layout pass, or no holder is found and
        // reading itemView throws.
        View row = rows.findViewHolderForAdapterPosition(6).itemView;
        assertEquals(app.getString(R.string.setting_item_about), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row.performClick());

        // create() alone is enough here: the URL assertion passes without starting or resuming the
        // web screen.
        GuguWebActivity page = Robolectric.buildActivity(GuguWebActivity.class, next(GuguWebActivity.class)).create().get();
        // The expected address is the stub server's base URL with "webView_about.html" appended.
        assertEquals(HostedApplication.server().getBaseUrl() + "webView_about.html", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /**
     * Each poll takes one started intent and drops it if it is of another class, so intents queued
     * before the wanted one are lost; 50 rounds give about 10 seconds of looper time.
     */
    private Intent next(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 50);
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded only by rounds, not by wall clock, and gives false without a last check once the
        // rounds run out.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
