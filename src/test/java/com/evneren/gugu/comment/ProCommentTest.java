/*
 * Robolectric tests of the graded-comment screen against the in-process stub server. Each test
 * logs in a freshly registered user, opens TribeCommentActivity through its openForResult intent,
 * drives the score bars, comment box and title-bar send, then reads back the rows the server
 * stored. setUp must run first, because open and the tests rely on the logged-in user it leaves in
 * SettingsManagement. Every wait goes through idleUntil, which alternates advancing the main
 * looper with short real sleeps so work on RxJava's io threads can post back. Every store read or
 * write here holds the server's monitor.
 */
package com.evneren.gugu.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.TribeCommentActivity;
import com.evneren.gugu.modules.comment.view.TribeCommentScaleBar;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A graded comment on a comic, written on the graded-comment screen as the apprentice list opens it: three scores and the text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ProCommentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit number unique to the run: for a nanoTime of 123456789012 the remainder is
     * 56789012, giving 13456789012. It also ends the comment text, so a stored message can be
     * matched to this test.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * Each instance comments on its own comic id, so filtering pro_comments by obj_id finds only
     * this test's rows.
     */
    private final String comicId = "pc" + System.nanoTime();
    /**
     * The map register returned for the user; its user_id is compared with stored rows, and the
     * invitation test puts tutor flags on it.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Granting every permission the manifest requests keeps runtime permission prompts out of
        // the start flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launching its next activity marks the start flow as finished before any
        // login is attempted.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-element array lets the lambdas publish either the profile or the error, and
        // waiting for it to be non-null covers both outcomes.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The captured value is the assertion message, so a failed login shows the error it ended
        // with.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void threeScoresAndTheTextArePostedWithTheTotal() throws Exception {
        Activity screen = open();
        score(screen, R.id.pro_comment_bar_screen, 80);
        score(screen, R.id.pro_comment_bar_plot, 75);
        score(screen, R.id.pro_comment_bar_role, 90);
        // The screen computes total and level from the three bars; for 80, 75 and 90 it must show
        // 82 and the A level.
        assertEquals("82", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(app.getString(R.string.pro_comment_level_A), ((TextView) screen.findViewById(R.id.tv_level)).getText().toString());

        String text = "The panels breathe and the colour script carries every mood change " + phone;
        ((EditText) screen.findViewById(R.id.et_comment)).append(text);
        send(screen);
        // The screen finishing itself is the sign the post went through; on a refusal it stays
        // open, as the next test checks.
        assertTrue("not posted", idleUntil(screen::isFinishing));
        assertEquals(app.getString(R.string.create_publish_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            List<Map<String, Object>> stored = Call.where(server.getStore().list("pro_comments"), "obj_id", comicId);
            assertEquals(1, stored.size());
            assertEquals(me.get("user_id"), stored.get(0).get("user_id"));
            // The stored score is the same total the screen displayed, held as an Integer.
            assertEquals(82, stored.get(0).get("score"));
            // the text follows the scores it was given
            String message = String.valueOf(stored.get(0).get("message"));
            // The message begins with the screen-score label and ends with the typed text, and the
            // three scores appear somewhere in it.
            assertTrue(message, message.startsWith(app.getString(R.string.pro_comment_screen)) && message.endsWith(text));
            assertTrue(message, message.contains("80") && message.contains("75") && message.contains("90"));
        }
    }

    @Test
    public void aTextUnderFiftyCharactersIsRefused() throws Exception {
        Activity screen = open();
        ((EditText) screen.findViewById(R.id.et_comment)).append("Nice panels, lovely colours");
        send(screen);
        // The sample text has 27 characters, under the limit of 50 that the refusal toast is
        // formatted with.
        assertTrue(idleUntil(() -> app.getString(R.string.pro_comment_limit_v2, 50).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // A refusal leaves the screen open and posts nothing to the store.
        assertFalse(screen.isFinishing());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("pro_comments"), "obj_id", comicId).isEmpty());
        }
    }

    /** As the apprentice list opens it for the user's own comic: graded comments only. */
    private Activity open() throws Exception {
        // A bare activity acts as the caller, so the intent openForResult builds can be read from
        // its shadow instead of being launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the logged-in user's own id as the author gives the own-comic case.
        TribeCommentActivity.openForResult(from, comicId, SettingsManagement.getUserId());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TribeCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(TribeCommentActivity.class, intent).setup().get();
        // The test waits for the loading view to hide and for the total to hold text, so the form
        // is bound before the test touches it.
        assertTrue("screen not ready", idleUntil(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE
                && ((TextView) a.findViewById(R.id.tv_total)).getText().length() > 0));
        return a;
    }

    /** Sets one score bar, as dragging it does. */
    private static void score(Activity a, int bar, int value) {
        ((TribeCommentScaleBar) a.findViewById(bar).findViewById(R.id.bar)).initViewParam(value, 100, 0);
    }

    /** A finger on the title bar's send, and on the score bars and comment box before it: each on screen once the form is scrolled to its head (a focused box may have scrolled it). */
    private static void send(Activity a) {
        // Scrolling to the head and then idling so the scroll and layout apply puts the bars, the
        // total and the box in the window for the checks below.
        a.findViewById(R.id.scroll).scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.pro_comment_bar_screen, R.id.tv_total, R.id.et_comment}) {
            assertTrue(a.getResources().getResourceEntryName(id) + " is not on screen", Shown.inWindow(a.findViewById(id)));
        }
        // The send control is taken as the parent of the title bar's action text view, and it is
        // that parent which is checked and tapped.
        View send = (View) ((BackTitleBar) a.findViewById(R.id.titleBar)).getActionTextView().getParent();
        assertTrue("send is not on screen", Shown.inWindow(send));
        Shown.tap(send);
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks done first, then moves the looper clock 200 ms and sleeps 20 ms so
        // background threads can run. A final check after the deadline catches a result that
        // arrived during the last sleep.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** An expert tutor grading another author's comic ticks the invitation, and the author is invited as a trainee once it is posted. */
    @Test
    public void aTutorInvitesTheAuthorWithTheGradedComment() throws Exception {
        Map<String, Object> author;
        synchronized (server) {
            author = server.getStore().newUser();
            // The flags go on the user's map before the second login, so that login reads a
            // profile with them set.
            me.put("is_expert", 1);
            me.put("is_tutor", 1);
            me.put("allow_trainee", 3);
        }
        Object[] login = new Object[1];
        // Logging in again refreshes the client's profile so it carries the tutor flags.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing another user's id as the author gives the other-author case, in which the
        // invitation button is expected.
        TribeCommentActivity.openForResult(from, comicId, String.valueOf(author.get("user_id")));
        Activity screen = Robolectric.buildActivity(TribeCommentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View invite = screen.findViewById(R.id.btn_invite);
        assertTrue("no invitation offered", idleUntil(() -> invite.getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        // performClick returns true only if a click listener was attached and ran.
        assertTrue(invite.performClick());
        // With a condition that never holds, five rounds just run the looper 1 s forward, with
        // about 100 ms of real sleep, so the click's work can settle. The result is always false
        // and is ignored.
        idleUntil(() -> false, 5);
        score(screen, R.id.pro_comment_bar_screen, 80);
        score(screen, R.id.pro_comment_bar_plot, 75);
        score(screen, R.id.pro_comment_bar_role, 90);
        ((EditText) screen.findViewById(R.id.et_comment)).append("The panels breathe and the colour script carries every mood change " + phone);
        send(screen);
        assertTrue("not invited", idleUntil(() -> {
            synchronized (server) {
                // Filtering by tutor and then by trainee must leave exactly one join row, so a
                // duplicated invitation also fails this wait.
                return Call.where(Call.where(server.getStore().list("tutor_joins"), "tutor_id", me.get("user_id")), "trainee_id", author.get("user_id")).size() == 1;
            }
        }));
        synchronized (server) {
            // The join row made this way is expected to carry type 2.
            assertEquals(2, Call.where(server.getStore().list("tutor_joins"), "trainee_id", author.get("user_id")).get(0).get("type"));
        }
    }

    /**
     * Runs a fixed number of looper rounds instead of using a wall-clock limit; with zero rounds
     * it returns false without checking.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
