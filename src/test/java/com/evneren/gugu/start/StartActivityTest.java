/*
 * Starts StartActivity for a user with no saved state and all permissions granted, then pumps the
 * looper until it starts another activity, which must be HomeActivity. The settings must then hold
 * a non-empty token, and the stub server's sessions map must map that token to the stored user id,
 * while isLogin stays false: the user has a session without having logged in.
 */
package com.evneren.gugu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start: a new user opens the app, it reads the config, installs and routes on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class StartActivityTest {

    @Test
    public void newUserIsInstalledAndLandsOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = null;
        // This allows at most 100 rounds, which is 20 s of looper time and about 2 s of real
        // sleep, and it stops at the first started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash never moved on", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String token = SettingsManagement.getUserToken();
        assertFalse(token.isEmpty());
        // the stored token is the back end's session for the stored user
        assertEquals(SettingsManagement.getUserId(), HostedApplication.server().getStore().sessions.get(token));
        // A session for an installed user does not count as being logged in.
        assertFalse(SettingsManagement.isLogin());
    }
}
