/*
 * Drives the forgotten-password flow on the welcome screen and the nickname edit screen under
 * Robolectric against the shared stub server. Password tests register a user with this instance's
 * phone, walk the screens by typing into fields and tapping, read the texted code from the server
 * and check the stored password. Nickname tests log in through the account call first and check
 * the stored nickname. Taps and saves share a static timestamp that spaces them over a second
 * apart, and the main looper is advanced in rounds with short real sleeps so background calls can
 * post back.
 */
package com.evneren.gugu.user;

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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.welcome.setting.nickname.ModifyNicknameActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Resetting a forgotten password through the welcome screens, and changing the nickname on its own screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PasswordNicknameTest {
    /**
     * Shared store: every read or write of it here happens inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits derived from nanoTime, so each instance registers its own number.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so no prompt interrupts the flows.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Boots the app and waits for its first started screen, so start-up has run before the
        // test.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(nextStarted());
    }

    /** The app's fast-click guard is static and on the wall clock: let it lapse, so the next test's first tap counts. */
    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCodeAndLogsIn() throws Exception {
        // Registered but not logged in; the reset itself must log the user in.
        String userId = registeredUser("old12345");
        Activity welcome = openForgetPassword();

        type(welcome, R.id.et_phone, phone);
        // Requests a code for the typed number; the countdown view tv_time appearing marks the
        // code step.
        tap(welcome, R.id.tv_get_validate);
        assertTrue("no code step", idleUntil(() -> welcome.findViewById(R.id.tv_time) != null));
        // The code the stub server recorded as texted to this number; null if none was sent.
        String code = server.lastCodeFor(phone);
        assertNotNull("no code was sent", code);
        type(welcome, R.id.et_code, code);
        type(welcome, R.id.et_pwd, "new12345");
        tap(welcome, R.id.tv_finish);

        // A successful reset starts the home screen, logged in as this user, with the new password
        // stored.
        Intent after = nextStarted();
        assertEquals(HomeActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(SettingsManagement.isLogin());
        assertEquals(userId, SettingsManagement.getUserId());
        synchronized (server) {
            assertEquals("new12345", server.getStore().passwords.get(userId));
        }
    }

    @Test
    public void shortPasswordOrWrongCodeLeaveThePasswordAsItWas() throws Exception {
        String userId = registeredUser("old12345");
        Activity welcome = openForgetPassword();
        type(welcome, R.id.et_phone, phone);
        tap(welcome, R.id.tv_get_validate);
        assertTrue(idleUntil(() -> welcome.findViewById(R.id.tv_time) != null));

        // under six characters: the screen's own rule answers
        type(welcome, R.id.et_code, server.lastCodeFor(phone));
        // Five characters, one under the six required; the screen refuses it itself.
        type(welcome, R.id.et_pwd, "abc12");
        tap(welcome, R.id.tv_finish);
        // Ten rounds, two seconds of looper time, before the toast is read.
        idle(10);
        assertEquals(app.getString(R.string.gugu_input_new_password_regex), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // a code that was not sent: the back end refuses
        type(welcome, R.id.et_code, "x" + server.lastCodeFor(phone));
        type(welcome, R.id.et_pwd, "new12345");
        tap(welcome, R.id.tv_finish);
        // Twenty rounds so the refused call comes back; the screen must stay open and the old
        // password stay stored.
        idle(20);
        assertFalse(welcome.isFinishing());
        synchronized (server) {
            assertEquals("old12345", server.getStore().passwords.get(userId));
        }
    }

    @Test
    public void nicknameIsSavedAndATakenOneGetsSuggestions() throws Exception {
        String userId = loggedIn();
        // nanoTime suffixes keep both names apart from earlier runs in the shared store; taken is
        // then given to another fresh user.
        String taken = "taken" + (System.nanoTime() % 100000);
        String mine = "mine" + (System.nanoTime() % 100000);
        synchronized (server) {
            server.getStore().newUser().put("nickname", taken);
        }
        // Starts the edit screen through the app's own entry point; the recorded intent is built
        // into the activity.
        ModifyNicknameActivity.editNickName(app);
        Activity screen = Robolectric.buildActivity(ModifyNicknameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // a name another user has: the warning and two suggestions built from it
        type(screen, R.id.let_nickname, taken);
        // A name held by another user brings the warning hint and suggestions that contain the
        // name.
        save(screen);
        TextView hint = screen.findViewById(R.id.tv_hint);
        boolean warned = idleUntil(() -> app.getString(R.string.activity_setting_nickname_warning).equals(hint.getText().toString()));
        // The failure message shows both the hint and the latest toast, to tell which refusal
        // came.
        assertTrue(hint.getText() + " / " + ShadowToast.getTextOfLatestToast(), warned);
        TextView suggest = screen.findViewById(R.id.tv_nickname_suggest);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertTrue(suggest.getText().toString(), suggest.getText().toString().contains(taken));

        type(screen, R.id.let_nickname, mine);
        // A free name is saved: the screen finishes with a success toast and the store holds the
        // name.
        save(screen);
        assertTrue(idleUntil(screen::isFinishing));
        assertEquals(app.getString(R.string.update_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(mine, server.getStore().users.get(userId).get("nickname"));
        }
    }

    @Test
    public void emptyOrFilteredNicknameIsNotSent() throws Exception {
        String userId = loggedIn();
        synchronized (server) {
            // Adds a banned word to the shared store; nicknames containing it are refused.
            server.getStore().list("banned_words").add(Call.map("word", "badword"));
        }
        ModifyNicknameActivity.editNickName(app);
        Activity screen = Robolectric.buildActivity(ModifyNicknameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Whitespace only counts as empty and is refused with the username hint.
        type(screen, R.id.let_nickname, "  ");
        save(screen);
        idle(5);
        assertEquals(app.getString(R.string.eia_hint_username), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // Contains the banned word: refused after a round trip, the field is cleared, the screen
        // stays open and the stored nickname stays empty.
        type(screen, R.id.let_nickname, "mybadword1");
        save(screen);
        String illegal = app.getString(R.string.eia_illegal_nickname);
        assertTrue(idleUntil(() -> illegal.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("", ((EditText) screen.findViewById(R.id.let_nickname)).getText().toString());
        assertFalse(screen.isFinishing());
        synchronized (server) {
            assertEquals("", server.getStore().users.get(userId).get("nickname"));
        }
    }

    /** The title bar's action text, the screen's save button. */
    private static void save(Activity screen) throws InterruptedException {
        OldBackTitleBar bar = screen.findViewById(R.id.titleBar);
        // The same 1050 ms spacing as tap, so the save is not dropped by the fast-click guard.
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        // The click goes to the action text's parent view; performClick returns true only if a
        // listener ran there.
        assertTrue(((View) bar.getActionTextView().getParent()).performClick());
        lastTap = System.currentTimeMillis();
    }

    /** The login screen as the app opens it, then its "forgot password" link. */
    private Activity openForgetPassword() throws Exception {
        // Opens the welcome screen as the app does and builds it from the recorded intent.
        WelcomeActivity.openWelcome(app, true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Two rounds for the screen to settle before the first tap.
        idle(2);
        // The protocol is accepted before the forgot-password link is tapped.
        tap(welcome, R.id.iv_accept_protocol);
        tap(welcome, R.id.tv_forget_pwd);
        // The get-code button appearing marks the reset step as shown.
        assertTrue(idleUntil(() -> welcome.findViewById(R.id.tv_get_validate) != null));
        return welcome;
    }

    private String registeredUser(String password) {
        synchronized (server) {
            // Registers a fresh store user with this instance's phone and the given password.
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id = registeredUser("pass1234");
        Object[] login = new Object[1];
        // A one-slot array the lambdas can assign through; it ends holding either the login result
        // or the error.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever the call returned or threw.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns; the timeout result is ignored and
        // the null check reports it.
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
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        // Clicks the view directly without a visibility check; asserts a listener ran.
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    private static void idle(int rounds) throws InterruptedException {
        // A condition that is never true, so every round runs: idle(10) advances the looper ten
        // times 200 ms.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s of wall time and returns false; callers assert on the result.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Runs main-looper tasks due in the next 200 ms of looper time, then sleeps 20 ms of
            // real time so background threads can post results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The same rounds as the timed version, bounded by a count instead of a deadline.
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
