package com.evneren.gugu.upgrade;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Call;
import stubserver.StubServer;

/** The update check on the home screen (logged out, not the day's first open), against the replacement back end's config. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = HostedApplication.class)
public class UpgradeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        synchronized (server) {
            server.getStore().config.remove("downurl");
            server.getStore().config.remove("download_version");
        }
    }

    @Test
    public void newerVersionShowsTheUpgradeDialogWithItsNotes() throws Exception {
        synchronized (server) {
            server.getStore().config.put("downurl", server.getFileUrl() + "gugu-9.1.apk");
            server.getStore().config.put("download_version", "9.1");
            server.getStore().list("update_alerts").add(Call.map("download_version", "9.1", "resource_type", 2, "resource_value", 0,
                    "content_list", new ArrayList<>(Arrays.asList(Call.map("title", "Faster pages", "desc", "", "image_url", ""),
                            Call.map("title", "New stickers", "desc", "", "image_url", "")))));
        }
        HomeActivity home = secondOpenOfTheDay();
        Fragment dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            idle(1);
            dialog = home.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        }
        assertNotNull("no upgrade dialog", dialog);
        assertEquals(server.getFileUrl() + "gugu-9.1.apk", Config.getUpdateUrl());
        for (int i = 0; i < 50 && find(dialog.getView(), "New stickers") == null; i++) {
            idle(1);
        }
        assertNotNull("notes not shown", find(dialog.getView(), "Faster pages"));
        // no reward with this update: the button keeps its own word
        TextView ok = dialog.getView().findViewById(R.id.tv_ok);
        assertTrue("the update button has no word or is off the window", ok.getText().length() > 0 && inWindow(ok));
    }

    @Test
    public void noNewerVersionShowsNoUpgradeDialog() throws Exception {
        HomeActivity home = secondOpenOfTheDay();
        idle(20);
        assertEquals("", Config.getUpdateUrl());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("upgradeDialog"));
    }

    /** Opens the app twice (the check skips the day's first open) and shows the home screen. */
    private HomeActivity secondOpenOfTheDay() throws Exception {
        Intent toHome = null;
        for (int open = 0; open < 2; open++) {
            Robolectric.buildActivity(StartActivity.class).setup();
            toHome = null;
            for (int i = 0; i < 60 && toHome == null; i++) {
                idle(1);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                    toHome = next;
                }
            }
            assertNotNull("the start never opened the home screen", toHome);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        idle(5);
        return home;
    }

    private static TextView find(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }
}
