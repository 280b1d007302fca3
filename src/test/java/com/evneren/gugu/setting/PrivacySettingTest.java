/*
 * Checks that turning off a privacy switch on the privacy settings screen is recorded on the stub
 * server and read back when the screen is opened again. Each test first runs the start screen. It
 * then seeds the server's shared "privacy_settings" list once with two rows, of types 1 and 2, and
 * logs in a freshly registered user through the account repository. Screens are built from the
 * intents the app itself queues, and every wait goes through idleUntil, which advances the main
 * looper in steps so background calls can deliver their results. The server is shared across
 * tests, so each read or write of its store holds the server's lock.
 */
package com.evneren.gugu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.setting.PrivacySettingActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Privacy switches: a switch turned off on the settings screen stays off when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PrivacySettingTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The number is "134" followed by the last eight digits of nanoTime, zero-padded, so each test
     * instance registers its own number. For example, nanoTime 12345678901234 gives "13478901234".
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so screens built later find them
        // already granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen through its lifecycle. nextStarted then takes the intent of the
        // screen it starts and fails the test if none appears.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(nextStarted());
        synchronized (server) {
            // Seeds only an empty list, so rows added by an earlier test are not added twice. The
            // type-2 row is the one whose server field "privacy_2" is checked below.
            if (server.getStore().list("privacy_settings").isEmpty()) {
                server.getStore().list("privacy_settings").add(Call.map("type", 1, "title", "Show my follows"));
                server.getStore().list("privacy_settings").add(Call.map("type", 2, "title", "Show my likes"));
            }
        }
    }

    @Test
    public void switchTurnedOffStaysOffWhenReopened() throws Exception {
        String me = loggedIn();
        Activity screen = open();
        // Selected is the switch's on state, and a new user starts with it on.
        assertTrue(toggle(screen, "Show my likes").isSelected());
        // performClick returns true only when a click listener ran.
        assertTrue(toggle(screen, "Show my likes").performClick());
        // The click's effect is awaited rather than assumed, since the flip can arrive after
        // background work posts back to the main looper.
        assertTrue(idleUntil(() -> !toggle(screen, "Show my likes").isSelected()));
        synchronized (server) {
            // The user's server record now holds 0 under the type-2 field.
            assertEquals(0, server.getStore().users.get(me).get("privacy_2"));
        }

        // A second, fresh screen instance, so its switch states come from a new load rather than
        // from the first screen's views.
        Activity again = open();
        assertFalse(toggle(again, "Show my likes").isSelected());
        // The untouched type-1 switch is still on, so only the clicked switch changed.
        assertTrue(toggle(again, "Show my follows").isSelected());
    }

    /** The screen as the settings menu opens it, once its rows are shown. */
    private Activity open() throws Exception {
        // Goes through the activity's own static opener, then builds the activity from the intent
        // that opener queued on the application.
        PrivacySettingActivity.open(new ContextProxy(app));
        Activity screen = Robolectric.buildActivity(PrivacySettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until both rows are attached as children of the list, since toggle only looks at
        // attached children.
        assertTrue(idleUntil(() -> toggle(screen, "Show my follows") != null && toggle(screen, "Show my likes") != null));
        return screen;
    }

    /** The switch of the row with that name, or null. */
    private static View toggle(Activity screen, String name) {
        // Scans only attached children, so a row scrolled out of the list is not found. The match
        // is an exact text comparison on tv_name.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) {
                return row.findViewById(R.id.btn_toggle);
            }
        }
        return null;
    }

    private String registeredUser(String password) {
        synchronized (server) {
            // Registers a new user under this instance's phone number and returns the user's
            // "user_id".
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id = registeredUser("pass1234");
        Object[] login = new Object[1];
        // Both outcomes fill login[0], with the profile or the error, so the wait ends on failure
        // too. The next assertion prints whichever arrived as its message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // Assigns inside the condition, so the intent that ended the wait is kept. Each poll
        // removes an intent from the queue.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round checks done, then advances the main
     * looper by 200 ms of looper time and sleeps 20 ms so background threads can progress. On
     * timeout it returns false without failing, which is why callers wrap it in assertTrue.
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

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Same loop, bounded by a count instead of a time. For example, 5 rounds advance the
        // looper by at most 1 second.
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
