/*
 * Exercises a movie single's comments against the stub server, both on the comment screen and on
 * the reading screen's own list. setUp seeds an author, a single with two comments and a viewer
 * account. It then logs the viewer in through AccountRepository directly rather than through the
 * welcome screen. Tests post through the input dialog and check both what the screen lists and
 * what the store holds. The tag and singleId suffixes come from nanoTime, so the texts and ids
 * seeded by different tests differ.
 */
package com.evneren.gugu.movie;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.read.cover.MovieCoverFragment;
import com.evneren.gugu.module.movie.read.player.MoviePlayFragment;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A movie single's comments: the comment screen (as the reading screen's comment button opens it) and the reading screen's own list and input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieCommentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last six digits of nanoTime, appended to every seeded and typed text so that lookups match
     * only this test's rows.
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);
    private final String singleId = "mc" + System.nanoTime();
    /**
     * Set in setUp; its user_id is passed as the owner when the comment screen is opened.
     */
    private Map<String, Object> author;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the app's start screen first so start-up has happened before the login call.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            author = server.getStore().newUser();
            author.put("nickname", "author" + tag);
            // comment_num of 2 matches the two comments seeded below; the first test checks that
            // it becomes 3.
            server.getStore().list("movie_singles").add(Call.map("single_id", singleId, "title", "Harbour Lights " + tag,
                    "group_id", "g" + singleId, "owner_id", author.get("user_id"), "comment_num", 2, "has_buy", 1, "purchase_type", 0));
            Map<String, Object> ann = server.getStore().newUser();
            ann.put("nickname", "ann" + tag);
            // Each comment is inserted at index 0, so the author's, added second, ends up ahead of
            // the first.
            server.getStore().list("movie_single_comments").add(0, Call.map("comment_id", server.getStore().newId(), "single_id", singleId,
                    "user_id", ann.get("user_id"), "message", "The fog scene was lovely " + tag, "reply_to", "", "like_num", 0,
                    "create_time", "2026-12-01 10:00:00"));
            server.getStore().list("movie_single_comments").add(0, Call.map("comment_id", server.getStore().newId(), "single_id", singleId,
                    "user_id", author.get("user_id"), "message", "Thanks for watching " + tag, "reply_to", "", "like_num", 0,
                    "create_time", "2026-12-01 11:00:00"));
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "viewer" + tag);
        }
        // Holds either the profile or the error, whichever the io-thread login delivers first; a
        // non-null value ends the wait.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message shows the login outcome, so a failed login is visible in the report.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void theSinglesCommentsAreListedAndANewOneJoinsThem() throws Exception {
        Activity comments = openComments();
        assertTrue("stored comments not listed", idleUntil(() -> shown(comments, "The fog scene was lovely " + tag)
                && shown(comments, "Thanks for watching " + tag)));

        Dialog input = openInput(comments);
        ((EditText) input.findViewById(R.id.input_field)).setText("Waiting for the next one " + tag);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());

        assertTrue("the comment never showed", idleUntil(() -> shown(comments, "Waiting for the next one " + tag)));
        assertEquals(app.getString(R.string.commented_succeed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> stored = storedComments();
        // Three is the two seeded comments plus the new one.
        assertEquals(3, stored.size());
        // Index 0 being the viewer's comment shows the store keeps new comments at the front.
        assertEquals(SettingsManagement.getUserId(), String.valueOf(stored.get(0).get("user_id")));
        synchronized (server) {
            // The single's comment count goes from the seeded 2 to 3.
            assertEquals(3, Call.where(server.getStore().list("movie_singles"), "single_id", singleId).get(0).get("comment_num"));
        }
    }

    @Test
    public void anEmptyOrShortCommentShowsTheRuleAndSendsNothing() throws Exception {
        Activity comments = openComments();
        Dialog input = openInput(comments);
        EditText field = input.findViewById(R.id.input_field);

        // Whitespace-only input gets the empty-input message.
        field.setText("   ");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        assertEquals(app.getString(R.string.ha_edit_null), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // "good" has 4 characters; the expected message is the comment limit formatted with 5.
        field.setText("good");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // A fixed wait of five looper rounds, long enough for any send the tap might have made to
        // reach the store before the count is checked.
        idleUntil(() -> false, 5);
        assertEquals(app.getString(R.string.pop_message_limit_comment, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open so the text can be corrected.
        assertTrue(input.isShowing());
        // Still only the two seeded comments, so neither refused input reached the server.
        assertEquals(2, storedComments().size());
    }

    @Test
    public void theReadingScreenShowsTheCommentsAndPostsANewOne() throws Exception {
        MoviePresenter.readMovieSingle(app, singleId, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        // The cover page counts as ready once its cl_loading view is gone.
        assertTrue("no cover", idleUntil(() -> current(movie) instanceof MovieCoverFragment
                && current(movie).getView().findViewById(R.id.cl_loading).getVisibility() == View.GONE));
        assertTrue(current(movie).getView().findViewById(R.id.sdv_skip).performClick());
        assertTrue("no reading screen", idleUntil(() -> current(movie) instanceof MoviePlayFragment));
        View play = current(movie).getView();
        RecyclerView list = play.findViewById(R.id.cl_expand).findViewById(R.id.recycler_view);
        // The header row carries the comment count, 2 from the seeded single.
        assertTrue("comments not loaded", idleUntil(() -> rows(list).containsAll(List.of("评论（2）",
                "The fog scene was lovely " + tag, "Thanks for watching " + tag))));

        // More than a second of wall clock after the skip tap, matching the one-second tap guard
        // noted in LiveStartTest, so this tap is not ignored.
        Thread.sleep(1100);
        assertTrue(play.findViewById(R.id.comment_input_area).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_field) != null));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_field)).setText("Best episode so far " + tag);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // The header now reads 3, and the new text is in the list.
        assertTrue("new comment not listed", idleUntil(() -> rows(list).containsAll(List.of("评论（3）", "Best episode so far " + tag))));
        assertEquals(3, storedComments().size());
    }

    private static Fragment current(MovieActivity a) {
        // The fragment in fl_container changes from the cover to the player, so callers read it
        // afresh each time.
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The reading screen's comment rows: the count header and each comment's message. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Returns an empty list until the adapter is set, so polling callers keep waiting instead
        // of failing.
        if (!(list.getAdapter() instanceof BaseRecyclerAdapter)) return out;
        for (Object o : ((BaseRecyclerAdapter) list.getAdapter()).getData()) {
            // String entries are the count headers and CommentData entries are comments; any other
            // item type is skipped.
            if (o instanceof String) out.add((String) o);
            if (o instanceof CommentData) out.add(((CommentData) o).getMessage());
        }
        return out;
    }

    /** As ReadMoviePlayPresenter.goComment opens it: the author, the single, no reply target. */
    private Activity openComments() throws Exception {
        // A bare activity serves as the launcher so the started intent can be read back from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openMovieSingleComment(from, String.valueOf(author.get("user_id")), singleId, "0", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Five looper rounds with no condition, giving the first comment load time to arrive.
        idleUntil(() -> false, 5);
        return comments;
    }

    /** Taps the comment bar of the newest tab; returns the input dialog it shows. */
    private Dialog openInput(Activity comments) throws Exception {
        View bar = comments.findViewById(R.id.region_post_comment);
        assertNotNull(bar);
        assertTrue(bar.performClick());
        // Waits for a showing dialog that has the input field, which tells it apart from any other
        // dialog.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_field) != null));
        return ShadowDialog.getLatestDialog();
    }

    private List<Map<String, Object>> storedComments() {
        synchronized (server) {
            // Filtered to this test's single, under the same lock the other store accesses use.
            return Call.where(server.getStore().list("movie_single_comments"), "single_id", singleId);
        }
    }

    /** Whether the newest tab's list (the one shown) shows an item with this text. */
    private static boolean shown(Activity a, String text) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // The page view is null until the fragment is laid out; that gives false, and polling
        // continues.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page != null && contains(page.findViewById(R.id.rv_comment_list), text);
    }

    private static boolean contains(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Polls for at most 20 seconds of wall clock. Each round advances the main looper by 200 ms
     * and then sleeps 20 ms of real time.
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
        // Returns false after the given number of rounds without failing. With a condition of ()
        // -> false it is a fixed wait: 5 rounds advance the looper by 1 second of simulated time.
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
