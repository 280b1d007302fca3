/*
 * Robolectric tests that drive a comic's comment screen end to end. setUp grants every requested
 * permission and waits for StartActivity to start its next screen. It then registers a fresh phone
 * account in the StubServer store and logs in through AccountRepository, so each test starts
 * signed in. Each test opens CommentActivity through its static opener, taps the comment bar to
 * get the input dialog and submits text. It then checks the toast, the newest-tab list and the
 * server's comic_comments rows for this instance's comic id. Background work posts back to the
 * main looper, so the idle helpers pump that looper between checks.
 */
package com.evneren.gugu.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Comments on a comic through the comment screen, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CommentTest {
    /**
     * The same server the hosted application answers requests from, so rows the test writes are
     * what the app reads and the app's writes are what the test asserts on.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "138" plus the last eight digits of the nanosecond clock, zero-padded: nanoTime
     * 1234567890123 gives "13867890123", and 42 would give "13800000042".
     */
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    /**
     * Unique per instance, so storedComments sees only rows this test caused even though the store
     * is shared.
     */
    private final String comicId = "comic" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission checks in the screens under
        // test pass without dialogs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // installed, then logged in with a registered phone through the app's own account code
        Robolectric.buildActivity(StartActivity.class).setup();
        // Start-up must have handed off to another activity before logging in; this polls for up
        // to 20 seconds.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Store edits hold the server's monitor, the same lock storedComments takes when reading.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "reader" + u.get("user_id"));
        }
        // One-element array so the lambdas can write it; it ends up holding either the profile or
        // the throwable, so non-null means the call finished either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the login result, so a failure shows the throwable that was delivered.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void commentIsPostedAndShownInTheNewestList() throws Exception {
        Activity comments = openComments();
        Dialog input = openInput(comments);

        ((EditText) input.findViewById(R.id.input_field)).setText("what a great first chapter");
        // performClick returns true only when a click listener is attached, so this also checks
        // that the button is wired.
        assertTrue(input.findViewById(R.id.submit_btn).performClick());

        assertTrue("the comment never showed", idleUntil(() -> shown(comments, "what a great first chapter")));
        assertEquals(app.getString(R.string.commented_succeed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> stored = storedComments();
        // Exactly one row proves that a single submit stored a single comment under this comic id.
        assertEquals(1, stored.size());
        assertEquals(SettingsManagement.getUserId(), stored.get(0).get("user_id"));
        assertEquals("what a great first chapter", stored.get(0).get("message"));
    }

    @Test
    public void emptyOrShortCommentShowsTheRuleAndSendsNothing() throws Exception {
        Activity comments = openComments();
        Dialog input = openInput(comments);
        EditText field = input.findViewById(R.id.input_field);

        // Whitespace only is treated as empty; the toast is asserted without idling, so that rule
        // answers synchronously on the click.
        field.setText("   ");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        assertEquals(app.getString(R.string.ha_edit_null), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // "nice" has four characters, one fewer than the 5 the limit message is formatted with.
        field.setText("nice");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // Ten rounds give any request that was wrongly sent time to land before the store is
        // checked for emptiness.
        idle(10);
        assertEquals(app.getString(R.string.pop_message_limit_comment, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(input.isShowing());
        assertTrue(storedComments().isEmpty());
    }

    /** The comment screen for a comic, opened as a comic page opens it (no reply target). */
    private Activity openComments() throws Exception {
        // A plain activity acts as the launcher; its shadow records the intent the opener starts,
        // since Robolectric does not launch started activities itself.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openH5CommentNoReward(from, comicId, "0", "1");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Lets the screen's first loads post their results before the caller touches its views.
        idle(10);
        return comments;
    }

    /** Taps the comment bar of the newest tab; returns the input dialog it shows. */
    private Dialog openInput(Activity comments) throws Exception {
        View bar = comments.findViewById(R.id.region_post_comment);
        assertNotNull(bar);
        assertTrue(bar.performClick());
        // Two rounds let the click's dialog be shown before ShadowDialog is asked for the latest
        // one.
        idle(2);
        Dialog input = ShadowDialog.getLatestDialog();
        assertNotNull("no comment input", input);
        assertTrue(input.isShowing());
        return input;
    }

    private List<Map<String, Object>> storedComments() {
        synchronized (server) {
            return Call.where(server.getStore().list("comic_comments"), "comic_id", comicId);
        }
    }

    /** Whether the list of the first tab (newest, the one shown) shows an item with this text. */
    private static boolean shown(Activity a, String text) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // The fragment's view is null until it has been created; shown then returns false, so
        // idleUntil keeps polling rather than failing.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page != null && contains(page.findViewById(R.id.rv_comment_list), text);
    }

    private static boolean contains(View v, String text) {
        // contentEquals compares character content, so styled or spanned text still matches the
        // plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so this always pumps the full number of rounds.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline of 20 seconds; each round advances the main looper by 200 ms and
        // then sleeps 20 ms so io threads can post their results.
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
        // Returns false once the rounds run out without the condition holding.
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
