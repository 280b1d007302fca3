/*
 * Robolectric tests of phone sign-up, nickname set-up, log-in and a refused log-in, driving the
 * real screens: each activity is built from the intent the previous screen queued, fields are
 * filled with setText and buttons clicked through tap. The stub server's store is seeded or read
 * while holding the server's lock. Because results are posted to the main looper, each step is
 * followed by idleUntil, which runs the looper in 200 ms steps until a condition holds or a time
 * or round limit is reached. Taps are spaced more than a second apart in real time through the
 * static lastTap.
 */
package com.evneren.gugu.user;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.account.AccountActivity;
import com.evneren.gugu.modules.setting.SettingActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.RegisterFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.setting.nickname.InitNicknameActivity;
import com.evneren.gugu.modules.welcome.setting.recommend.RecommendCategoryActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Sign-up and log-in by phone through the welcome screens, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AccountTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits, for example nanoTime 5123456789000 gives 5123456789 µs, modulo 10^8 is
     * 23456789, so the phone is 13923456789.
     */
    private final String phone = String.format("139%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock

    /**
     * Static, so the spacing also holds between tests in the same JVM; it starts at zero, so the
     * first tap does not wait.
     */
    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void newUserIsSentToRegisterAndSignsUpWithTheTextedCode() throws Exception {
        synchronized (server) {
            // Set only around startApp and removed in finally, so other tests sharing the server
            // never see it, even if the start fails.
            server.getStore().config.put("is_register_after_install", 1);
        }
        Intent next;
        try {
            next = startApp();
        } finally {
            synchronized (server) {
                server.getStore().config.remove("is_register_after_install");
            }
        }
        // The start screen must open WelcomeActivity with RegisterFragment as extra_data, which
        // selects the register page.
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RegisterFragment.class, next.getSerializableExtra("extra_data"));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();

        type(welcome, R.id.et_phone, phone);
        tap(welcome, R.id.iv_accept_protocol);
        // the person reads the code from the server's output, which stands in for the text message
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            tap(welcome, R.id.tv_register);
            assertTrue("no code step", idleUntil(() -> welcome.findViewById(R.id.et_code) != null));
        } finally {
            System.setOut(out);
        }
        // Matches the first "SMS to <phone>: code <digits>" line, so a code printed for another
        // number is never taken.
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(printed.toString());
        assertTrue("no code was printed", code.find());
        type(welcome, R.id.et_code, code.group(1));
        type(welcome, R.id.et_pwd, "secret123");
        tap(welcome, R.id.tv_finish);

        Intent after = nextStarted();
        assertEquals(InitNicknameActivity.class.getName(), after.getComponent().getClassName());
        // The stored user id and password on the server must match what the app now holds.
        assertTrue(SettingsManagement.isLogin());
        synchronized (server) {
            assertEquals(server.getStore().phones.get(phone), SettingsManagement.getUserId());
            assertEquals("secret123", server.getStore().passwords.get(SettingsManagement.getUserId()));
        }

        // the nickname step: once its random name has come, a name of the user's own is sent with the worded button
        Activity nickname = Robolectric.buildActivity(InitNicknameActivity.class, after).setup().get();
        // The name is typed only once the field is non-empty, that is, after the random name has
        // arrived.
        assertTrue(idleUntil(() -> ((EditText) nickname.findViewById(R.id.let_nickname)).length() > 0));
        TextView submit = nickname.findViewById(R.id.tv_submit);
        assertTrue("submit has no word or is off the window", submit.getText().length() > 0 && inWindow(submit));
        // substring(7) is the phone's last four digits: 13923456789 gives sketcher6789.
        type(nickname, R.id.let_nickname, "sketcher" + phone.substring(7));
        tap(nickname, R.id.tv_submit);
        assertEquals(RecommendCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        synchronized (server) {
            assertEquals("sketcher" + phone.substring(7), server.getStore().users.get(SettingsManagement.getUserId()).get("nickname"));
        }

        // settings -> account shows the number signed up with as the bound phone
        SettingActivity.open(new ContextProxy(app));
        Activity menu = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        // The account row is expected at adapter position 5; the title check that follows fails if
        // the menu order changes.
        View row = ((RecyclerView) menu.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(5).itemView;
        assertEquals(app.getString(R.string.setting_item_account), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row.performClick());
        Activity account = Robolectric.buildActivity(AccountActivity.class, next(AccountActivity.class)).setup().get();
        TextView number = account.findViewById(R.id.phone_number);
        assertTrue(idleUntil(() -> phone.contentEquals(number.getText())));
        assertEquals(View.VISIBLE, number.getVisibility());
    }

    @Test
    public void registeredUserLogsInWithPasswordAndGoesHome() throws Exception {
        // startApp lets the app finish its first start before the user is added directly to the
        // store.
        startApp();
        String userId = registeredUser("pass1234");
        Activity welcome = openLogin();

        type(welcome, R.id.et_phone, phone);
        type(welcome, R.id.et_pwd, "pass1234");
        tap(welcome, R.id.iv_accept_protocol);
        tap(welcome, R.id.tv_login);

        Intent after = nextStarted();
        assertEquals(HomeActivity.class.getName(), after.getComponent().getClassName());
        // Going home also finishes the welcome screen.
        assertTrue(welcome.isFinishing());
        assertTrue(SettingsManagement.isLogin());
        assertEquals(userId, SettingsManagement.getUserId());
    }

    @Test
    public void wrongPasswordAndEmptyPhoneKeepTheUserLoggedOut() throws Exception {
        startApp();
        // The id held before log-in; a refused log-in must leave it unchanged.
        String installedId = SettingsManagement.getUserId();
        registeredUser("pass1234");
        Activity welcome = openLogin();
        tap(welcome, R.id.iv_accept_protocol);

        // empty phone: the screen's own check answers, nothing is sent (no progress shown)
        type(welcome, R.id.et_pwd, "pass1234");
        tap(welcome, R.id.tv_login);
        // Ten rounds give any request time to show before the toast and the absence of a dialog
        // are checked.
        idle(10);
        assertEquals(app.getString(R.string.hinttelphone), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // wrong password: the back end refuses and the app shows its message for that refusal
        type(welcome, R.id.et_phone, phone);
        type(welcome, R.id.et_pwd, "wrong999");
        tap(welcome, R.id.tv_login);
        String refused = app.getString(R.string.error303);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        idle(10);
        // No screen was started and the welcome screen stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
        assertFalse(SettingsManagement.isLogin());
        assertEquals(installedId, SettingsManagement.getUserId());
    }

    /** Opens the app from its launcher screen; returns the screen it moves on to. */
    private Intent startApp() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        return nextStarted();
    }

    /** The login screen, opened as the app's login entries open it (back to home after). */
    private Activity openLogin() throws Exception {
        // Passing true opens the login as the app's login entries do; the activity is built from
        // the intent that call queued.
        WelcomeActivity.openWelcome(app, true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(2);
        return welcome;
    }

    /**
     * Adds a user with this test's phone and the given password directly in the store, bypassing
     * the app, and returns its user_id.
     */
    private String registeredUser(String password) {
        synchronized (server) {
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** The next started screen of that class (the started-activity queue is shared). */
    private Intent next(Class<?> type) throws Exception {
        // Intents of other classes are taken off the queue and dropped while searching; it gives
        // up after 50 rounds, ten seconds of looper time.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 50);
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // Takes whatever screen is started next, of any class; the assignment inside the condition
        // keeps it.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap, a second after the last one: the app ignores taps closer than that (TPUtil.isFastClick, wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Sleeps until 1050 ms after the previous tap: last tap at 1000, now 1400, so it sleeps
        // 650 ms.
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    /**
     * A condition that is never true makes it run exactly rounds rounds, 200 ms of looper time
     * each.
     */
    private static void idle(int rounds) throws InterruptedException {
        idleUntil(() -> false, rounds);
    }

    /**
     * Bounded by 20 seconds of real time, checking the condition before each round; returns false
     * on timeout.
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
