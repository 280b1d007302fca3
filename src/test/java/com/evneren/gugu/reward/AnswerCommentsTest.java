/*
 * Drives a reward answer's detail screen and its hot-comments screen under Robolectric against a
 * stub server whose in-memory store each test seeds directly. setUp starts the app and creates
 * three users, a question, one answer by ann and one existing comment from the asker. Each test
 * then logs in as a reader and opens a screen by calling its static opener and building the
 * activity from the Intent that opener started. It waits in idleUntil for rows fetched from the
 * store, then checks both what the list shows and what the store holds, reading the store under
 * the server's lock.
 */
package com.evneren.gugu.reward;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerHotCommentActivity;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** One answer of a reward question, as a square message opens it: the answer, its comments, commenting on it, its hot comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnswerCommentsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last six digits of the nanosecond clock are appended to every seeded text and nickname,
     * so the exact-text lookups in find() match this run's rows and not other rows the store may
     * hold.
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);
    private Map<String, Object> asker, ann, bob, question;
    private String answerId;

    /**
     * Runs before each test: it starts the app and then seeds the store, so every test begins with
     * exactly one answer that has one comment.
     */
    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stands between
        // the test and the screens it opens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Builds the launch activity and waits until it has started another activity, which the
        // tests take as app startup being finished.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Store changes are made while holding the server's monitor, so that any other code that
        // also locks the server sees the question, answer and comment added as one step.
        synchronized (server) {
            asker = user("asker");
            ann = user("ann");
            bob = user("bob");
            // The question's asker is the user created first, and its description carries the tag
            // so it stays distinct from other questions.
            question = Call.map("reward_question_id", server.getStore().newId(), "status", 1, "type", 1, "reward_type", 1,
                    "award_num", 50, "user_id", asker.get("user_id"), "nickname", asker.get("nickname"),
                    "question_desc", "How round should the cat be " + tag, "accept_value", "", "answer_num", "1",
                    "show_time", "2026-12-01 10:00:00", "publish_time", "2026-12-01 10:00:00");
            // Inserted at index 0 because the store keeps these lists newest first.
            server.getStore().list("reward_questions").add(0, question);
            // The answer id is kept in a field because every test opens this answer, and the
            // comment seeded just below and all later comment checks filter by it.
            answerId = answer(ann, "Rounder, like a full moon " + tag);
            // asker already thanked the author
            server.getStore().list("answer_comments").add(0, Call.map("comment_id", server.getStore().newId(), "answer_id", answerId,
                    "user_id", asker.get("user_id"), "message", "Thanks, trying it now " + tag, "reply_to", "", "like_num", 0,
                    "create_time", "2026-12-02 11:00:00"));
        }
    }

    @Test
    public void aReaderCommentsOnAnAnswerAndSeesItListed() throws Exception {
        login(bob);
        Activity detail = open();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Both the answer text and the seeded comment must be bound in the list before the test
        // types anything, so the screen has finished its first load.
        assertTrue(idleUntil(() -> find(list, "Rounder, like a full moon " + tag) != null && find(list, "Thanks, trying it now " + tag) != null));

        // Opens the input dialog through the comment bar's trigger, the same path a user's tap
        // takes.
        Dialog input = commentInput(detail);
        ((EditText) input.findViewById(R.id.input_field)).setText("Love the pointed chin " + tag);
        input.findViewById(R.id.submit_btn).performClick();
        assertTrue(idleUntil(() -> find(list, "Love the pointed chin " + tag) != null));
        // The toast is read after the new row appears, so it comes from the successful submit and
        // not from an earlier action.
        assertEquals(app.getString(R.string.commented_succeed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // One seeded comment plus bob's new one gives 2 comments for this answer.
            assertEquals(2, Call.where(server.getStore().list("answer_comments"), "answer_id", answerId).size());
            // Expects the stub to have put the new comment at the head of the list, matching the
            // newest-first order the seeded rows use.
            assertEquals(bob.get("user_id"), server.getStore().list("answer_comments").get(0).get("user_id"));
        }
    }

    /**
     * Five characters is the minimum: "Nice" has four, so the screen keeps the dialog open and
     * sends nothing.
     */
    @Test
    public void aCommentUnderFiveCharactersStaysInTheInput() throws Exception {
        login(bob);
        Activity detail = open();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> find(list, "Thanks, trying it now " + tag) != null));
        Dialog input = commentInput(detail);
        ((EditText) input.findViewById(R.id.input_field)).setText("Nice");
        input.findViewById(R.id.submit_btn).performClick();
        // A condition that is never true turns this into a fixed wait of three 200 ms looper
        // advances, which gives any request the click might trigger time to run before the store
        // is checked.
        idleUntil(() -> false, 3);
        // The expected text is the limit message formatted with 5, the minimum the screen
        // enforces.
        assertEquals(app.getString(R.string.pop_message_limit_comment, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(input.isShowing());
        synchronized (server) {
            // The store still holds only the comment seeded in setUp.
            assertEquals(1, Call.where(server.getStore().list("answer_comments"), "answer_id", answerId).size());
        }
    }

    /**
     * Seeds five comments with 1 to 5 likes, checks that the hot screen lists them by likes
     * descending, then likes one and checks the store.
     */
    @Test
    public void theHotCommentsListTheLikedOnesAndTakeALike() throws Exception {
        // Indices 1 to 5 are used, so each comment's index equals its like count; index 0 stays
        // null.
        String[] hot = new String[6];
        synchronized (server) {
            for (int i = 1; i <= 5; i++) {
                hot[i] = server.getStore().newId();
                // Each comment gets like_num equal to its index and a distinct create time, so
                // ordering by likes and ordering by insertion disagree.
                server.getStore().list("answer_comments").add(0, Call.map("comment_id", hot[i], "answer_id", answerId,
                        "user_id", asker.get("user_id"), "message", "Hot take " + i + " " + tag, "reply_to", "", "like_num", i,
                        "create_time", "2026-12-03 1" + i + ":00:00"));
            }
        }
        login(bob);
        // the answer page's hot block (and its "more" link) is never requested in this version:
        // the hot comments open through their screen's own opener
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The opener starts the hot screen from a throwaway activity, and the test then builds the
        // real screen from that Intent so it carries the opener's extras.
        NewOfferRewardAnswerHotCommentActivity.open(from, answerId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewOfferRewardAnswerHotCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity hotScreen = Robolectric.buildActivity(NewOfferRewardAnswerHotCommentActivity.class, intent).setup().get();
        RecyclerView hotList = hotScreen.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> find(hotList, "Hot take 5 " + tag) != null && find(hotList, "Hot take 4 " + tag) != null));
        // the most liked first; the comment never liked is not among them
        List<String> listed = new ArrayList<>();
        // Reads the adapter's backing data, not the views, so rows that are off screen are still
        // counted in order.
        for (Object o : ((BaseRecyclerAdapter) hotList.getAdapter()).getData()) listed.add(((CommentData) o).getMessage());
        // Likes 5, 4, 3, 2 and 1 in that order; the comment seeded in setUp has 0 likes and must
        // not appear.
        assertEquals(Arrays.asList("Hot take 5 " + tag, "Hot take 4 " + tag, "Hot take 3 " + tag, "Hot take 2 " + tag, "Hot take 1 " + tag), listed);

        // Climbs from the matched text to the list's direct child, so the like button found next
        // is the one in that comment's row and not the first in the list.
        View row = find(hotList, "Hot take 3 " + tag);
        while (row.getParent() != hotList) row = (View) row.getParent();
        // performClick returns true only when a click listener is attached, so this also checks
        // that the like button is wired.
        assertTrue(row.findViewById(R.id.tv_like).performClick());
        // The like is sent asynchronously, so the test waits until a like row for this comment and
        // bob appears in the store.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("answer_comment_likes"), "comment_id", hot[3]),
                        "user_id", bob.get("user_id")).isEmpty();
            }
        }));
        synchronized (server) {
            // Three seeded likes plus bob's one gives 4.
            assertEquals(4, Call.where(server.getStore().list("answer_comments"), "comment_id", hot[3]).get(0).get("like_num"));
        }
    }

    /**
     * Tapping reply on a comment fills the hot screen's edit box with "@" and the commenter's
     * nickname.
     */
    @Test
    public void aReplyOnTheHotCommentsNamesTheCommenter() throws Exception {
        synchronized (server) {
            // A single comment with 3 likes, enough to be listed on the hot screen.
            server.getStore().list("answer_comments").add(0, Call.map("comment_id", server.getStore().newId(), "answer_id", answerId,
                    "user_id", asker.get("user_id"), "message", "Hot take " + tag, "reply_to", "", "like_num", 3,
                    "create_time", "2026-12-03 11:00:00"));
        }
        login(bob);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardAnswerHotCommentActivity.open(from, answerId);
        Activity hotScreen = Robolectric.buildActivity(NewOfferRewardAnswerHotCommentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView hotList = hotScreen.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> find(hotList, "Hot take " + tag) != null));
        // Climbs from the matched text to its row, the list's direct child, so the reply button
        // found next belongs to this comment.
        View row = find(hotList, "Hot take " + tag);
        while (row.getParent() != hotList) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.tv_reply).performClick());
        // Runs the main looper's pending tasks once, so the text set by the reply handler is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = ((EditText) hotScreen.findViewById(R.id.edit_comment)).getText().toString();
        // The actual text is passed as the failure message, so a mismatch shows what the box held.
        assertTrue(prefix, prefix.startsWith("@" + asker.get("nickname")));
    }

    /**
     * Opens the answer detail through the screen's own static opener and returns the built
     * activity, set up through resume.
     */
    private Activity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardAnswerDetailActivity.open(from, answerId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(NewOfferRewardAnswerDetailActivity.class, intent).setup().get();
    }

    /** The comment bar's input dialog. */
    private Dialog commentInput(Activity detail) throws Exception {
        // performClick returns true only if the trigger area has a click listener.
        assertTrue(detail.findViewById(R.id.trigger_area).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_field) != null));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Registers a fresh user with password "pass1234", which login() later reuses.
     */
    private Map<String, Object> user(String name) {
        // The phone is "131" followed by the clock's last eight digits zero-padded; a clock ending
        // in 123456789 gives 13123456789.
        Map<String, Object> u = server.getStore().register(server.getStore().newUser(),
                String.format("131%08d", System.nanoTime() % 100_000_000L), "pass1234");
        u.put("nickname", name + tag);
        return u;
    }

    /**
     * Adds an answer by the given author to the seeded question, at the head of the list, and
     * returns its id; it uses the question field, so it must run after that field is set.
     */
    private String answer(Map<String, Object> author, String content) {
        String id = server.getStore().newId();
        server.getStore().list("reward_answers").add(0, Call.map("answer_id", id,
                "reward_question_id", question.get("reward_question_id"), "user_id", author.get("user_id"), "avatar", "",
                "nickname", author.get("nickname"), "content", content, "type", 1, "is_vip", 0, "has_like", 0, "allow_accept", 1,
                "allow_edit", 1, "is_accept", 0, "comment_num", "1", "like_num", "0", "create_time", "2026-12-02 10:00:00"));
        return id;
    }

    /**
     * Logs in through the app's own account repository, so the app's stored session is the one the
     * screens then use.
     */
    private void login(Map<String, Object> u) throws Exception {
        String phone;
        synchronized (server) {
            // Finds the user's phone by reverse lookup in the store's phone map; get() throws if
            // the user was never registered.
            phone = server.getStore().phones.entrySet().stream().filter(e -> e.getValue().equals(u.get("user_id")))
                    .findFirst().get().getKey();
        }
        Object[] login = new Object[1];
        // The result or the error is written into the array from the io thread, and the wait below
        // ends once either has arrived.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // A failure message is the profile or the error itself, which shows why the login did not
        // take.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Depth-first search for the first text view whose text equals the given string exactly;
     * contentEquals also compares styled text. Hidden views are matched too.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls a condition for up to 20 seconds of wall time and returns false on timeout, which
     * callers wrap in assertTrue.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round advances the main looper's clock by 200 ms and runs what falls due, so
            // posted callbacks and delayed tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A short real sleep lets work on background threads, such as network calls, move
            // forward between rounds.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Same as idleUntil above, but for a fixed number of rounds rather than a time limit.
     */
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
