/*
 * Checks two account switches the back end stores: the gold-gem switch on the user setup screen
 * and the club-invite switch on the club messages' settings page. Each test registers and logs in
 * a new user, taps the switch once, waits until the server's map for that user holds the new
 * value, then opens a new screen and checks that it reads the value back. The app ignores taps
 * less than a second apart, so the static lastTap is shared by tap and the @After hook to space
 * taps across tests as well.
 */
package com.evneren.gugu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.controller.NotAddComicClubSetActivityController;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.UserSetupActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The user's switches the back end keeps: gold gems paying (wealth settings) and club invitations (club messages' settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AccountSwitchesTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit phone, "135" followed by the last eight digits of nanoTime.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * Static so it outlives each test's instance, which JUnit creates anew for every test.
     */
    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent[] next = new Intent[1];
        // Waits for the start screen to launch its next activity; the captured intent is not used
        // further.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
    }

    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        // Sleeps until 1050 ms after the last tap: a tap 300 ms ago means a 750 ms sleep, and
        // Math.max turns an already lapsed guard into no wait.
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
    }

    @Test
    public void goldGemSwitchIsSetAndReadBack() throws Exception {
        Map<String, Object> me = loggedIn();
        Activity setup = Robolectric.buildActivity(UserSetupActivity.class).setup().get();
        OnOffView onOff = setup.findViewById(R.id.on_off);
        // Five rounds with a condition that never holds simply run the looper about a second, so
        // the screen's first load settles before its state is read.
        idleUntil(() -> false, 5);
        // A newly registered user starts with the switch off.
        assertEquals(OnOffView.TYPE_OFF, onOff.getType());
        tap(onOff);
        // me is the store's own map for this user, so the server's write shows up in it; Call.num
        // reads the stored value as a number.
        assertTrue(idleUntil(() -> Call.num(me.get("allow_gold_gem")) == 1));
        assertTrue(idleUntil(() -> onOff.getType() == OnOffView.TYPE_ON));

        // A second screen instance has to take the value from the server, not from the first
        // screen's view.
        OnOffView again = Robolectric.buildActivity(UserSetupActivity.class).setup().get().findViewById(R.id.on_off);
        assertTrue(idleUntil(() -> again.getType() == OnOffView.TYPE_ON));
    }

    @Test
    public void clubInviteSwitchIsFlippedAndReadBack() throws Exception {
        Map<String, Object> me = loggedIn();
        OnOffView onOff = openInviteSettings();
        // A new user's invite switch starts on.
        assertEquals(OnOffView.TYPE_ON, onOff.getType());
        tap(onOff);
        // The key may be absent until the server first writes it, hence the null check.
        assertTrue(idleUntil(() -> me.get("allow_invite") != null && Call.num(me.get("allow_invite")) == 0));

        OnOffView again = openInviteSettings();
        assertTrue(idleUntil(() -> again.getType() == OnOffView.TYPE_OFF));
    }

    /** The club messages' settings page, as the club messages' title bar opens it (the page reads the switch as it resumes). */
    private OnOffView openInviteSettings() throws Exception {
        NotAddComicClubSetActivityController.open(Robolectric.buildActivity(Activity.class).setup().get());
        // The controller starts the screen through the application, so the intent is taken from
        // the application's shadow.
        Activity screen = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.onOffView) != null));
        // Five rounds let the page read the switch as it resumes before the view is returned.
        idleUntil(() -> false, 5);
        return screen.findViewById(R.id.onOffView);
    }

    /**
     * Registers the user under the server's lock, logs in, and returns the store's live map for
     * that user.
     */
    private Map<String, Object> loggedIn() throws Exception {
        Map<String, Object> u;
        synchronized (server) {
            u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        // The logged-in id must equal the registered user_id; the message shows the login result
        // when it does not.
        assertEquals(String.valueOf(login[0]), u.get("user_id"), SettingsManagement.getUserId());
        return u;
    }

    /** A tap, a second after the last one: the app ignores taps closer than that (TPUtil.isFastClick, wall clock). */
    private static void tap(android.view.View v) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        assertTrue(v.performClick());
        // Recorded after the click, so the next wait counts from this tap.
        lastTap = System.currentTimeMillis();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(done, 100);
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Stops at whichever comes first, the rounds or 20 seconds of wall clock; the default 100
        // rounds come to about 20 seconds of looper time.
        for (long end = System.currentTimeMillis() + 20_000; rounds-- > 0 && System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
