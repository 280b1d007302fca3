/*
 * Exercises comments on a comic script and on a plays serial, using the stub back end's comment
 * lists. setUp registers a fresh phone user and logs in before every test. The tests seed
 * comments, reward questions or both, then open the composer through
 * ComicScriptCommentInputActivity or the comment screen through one of CommentActivity's openers.
 * They check the stored rows and the on-screen order. Rows are located by text through find, texts
 * and likeOf, and page waits for a tab's list. Seeded rows go to the front of their list, so the
 * stored order is newest first. The seeding helpers expect the caller to already hold the server's
 * lock.
 */
package com.evneren.gugu.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.view.ComicScriptCommentInputActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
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

/**
 * Comments on a comic script: the composer's normal-comment tab (too short a comment is refused, others are posted) and
 * the script's comment screen (newest and hot lists, likes, the comment bar, the reward question on the script, and
 * opening at the comment a message names).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicScriptCommentTest {
    /**
     * Shared stub back end; the tests read and write its store under this object's lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit number made from 135 plus 8 digits of nanoTime. It also serves as the suffix for
     * drama ids and messages, so one test's rows never match another's.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's row; its user_id is compared with the author of posted comments and
     * likes.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants all requested permissions before StartActivity runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits for StartActivity to hand off before logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-element holder that the subscribe lambdas fill with either the profile or the
        // error.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure, the assertion message shows what login returned.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void twoCommentsOnAScriptArePostedAndATooShortOneIsRefused() throws Exception {
        // Both composers post to the same script id, so the stored list ends up with two entries.
        String drama = "drama" + phone;
        Activity first = open(drama);
        EditText editor = first.findViewById(R.id.et_nor_comment);
        // the normal tab needs at least 5 characters
        editor.setText("Nice");
        // send taps the title bar's action; on success the composer finishes.
        send(first);
        assertTrue(idleUntil(() -> app.getString(R.string.pro_comment_limit_v2, 5).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After a refused comment, the composer stays open so the text can be fixed.
        assertFalse(first.isFinishing());
        editor.setText("The twist in act two works well");
        // Lets more than one second of real time pass before the second tap on send.
        Thread.sleep(1100);
        send(first);
        // Finishing the activity is the sign that the post succeeded.
        assertTrue("not posted", idleUntil(first::isFinishing));

        Activity second = open(drama);
        ((EditText) second.findViewById(R.id.et_nor_comment)).setText("Ending felt rushed though");
        send(second);
        assertTrue("not posted", idleUntil(second::isFinishing));

        synchronized (server) {
            List<Map<String, Object>> posted = Call.where(server.getStore().list("drama_comments"), "drama_id", drama);
            // The count is 2 and not 3, so the refused "Nice" was never stored.
            assertEquals(2, posted.size());
            // The later post is at index 0, because the list is kept newest first.
            assertEquals("Ending felt rushed though", posted.get(0).get("message"));
            assertEquals("The twist in act two works well", posted.get(1).get("message"));
            assertEquals(me.get("user_id"), posted.get(1).get("user_id"));
        }
    }

    @Test
    public void theCommentScreenListsNewestFirstAndTheLikedInHotAndTakesALike() throws Exception {
        String drama = "drama" + phone;
        String older, newer;
        synchronized (server) {
            // seed inserts at index 0. The row seeded second (newer, 0 likes) is therefore stored
            // before older (2 likes).
            older = seed(drama, "Loved the opening scene " + phone, 2);
            newer = seed(drama, "The dialogue is sharp " + phone, 0);
        }
        Activity screen = openScreen(drama);
        View newest = page(screen, 0);
        assertTrue("not listed", idleUntil(() -> find(newest, "The dialogue is sharp " + phone) != null
                && find(newest, "Loved the opening scene " + phone) != null));
        List<String> rows = texts(newest);
        // The newest tab lists by recency, so newer's row comes first.
        assertTrue(rows.indexOf("The dialogue is sharp " + phone) < rows.indexOf("Loved the opening scene " + phone));

        // Lets more than one second of real time pass before the tap on like.
        Thread.sleep(1100);
        assertTrue(likeOf(newest, "The dialogue is sharp " + phone).performClick());
        assertTrue("like not stored", idleUntil(() -> {
            synchronized (server) {
                // Filters the like records by comment and then by this user; exactly one match
                // means one like was stored for that pair.
                return Call.where(Call.where(server.getStore().list("drama_comment_likes"), "comment_id", newer),
                        "user_id", me.get("user_id")).size() == 1;
            }
        }));
        assertTrue(idleUntil(() -> "1".contentEquals(likeOf(newest, "The dialogue is sharp " + phone).getText())));
        synchronized (server) {
            // newer's like_num goes from 0 to 1.
            assertEquals(1, Call.where(server.getStore().list("drama_comments"), "comment_id", newer).get(0).get("like_num"));
        }

        // the hot tab lists the liked comments, the most liked first
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The hot tab's list is made only after the pager moves to it, so page waits for its view.
        View hot = page(screen, 1);
        assertTrue("hot not listed", idleUntil(() -> find(hot, "Loved the opening scene " + phone) != null
                && find(hot, "The dialogue is sharp " + phone) != null));
        List<String> hotRows = texts(hot);
        // In hot, older (2 likes) comes before newer (1 like), so the ordering goes by likes, not
        // by time.
        assertTrue(hotRows.indexOf("Loved the opening scene " + phone) < hotRows.indexOf("The dialogue is sharp " + phone));

        // a second tap on the liked comment sends nothing and says it is liked already
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Lets more than one second of real time pass before the repeated tap.
        Thread.sleep(1100);
        assertTrue(likeOf(newest, "The dialogue is sharp " + phone).performClick());
        // A repeated like only shows has_like_hint.
        assertTrue(idleUntil(() -> app.getString(R.string.has_like_hint).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            // Neither count changes: newer stays at 1 and older at 2.
            assertEquals(1, Call.where(server.getStore().list("drama_comments"), "comment_id", newer).get(0).get("like_num"));
            assertEquals(2, Call.where(server.getStore().list("drama_comments"), "comment_id", older).get(0).get("like_num"));
        }
    }

    @Test
    public void theCommentBarRefusesAShortCommentAndPostsAnotherToTheTopOfTheList() throws Exception {
        String drama = "drama" + phone;
        synchronized (server) {
            seed(drama, "First to comment here " + phone, 0);
        }
        Activity screen = openScreen(drama);
        View newest = page(screen, 0);
        // The seeded comment must be listed first, so the later order check has something to
        // compare against.
        assertTrue(idleUntil(() -> find(newest, "First to comment here " + phone) != null));

        assertTrue(screen.findViewById(R.id.region_post_comment).performClick());
        // The dialog appears after the tap; the test waits until it is showing and its input field
        // can be found.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_field) != null));
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = input.findViewById(R.id.input_field);
        // "Good" has 4 characters, one below the 5-character minimum.
        field.setText("Good");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.pop_message_limit_comment, 5).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The refused text leaves the dialog open for editing.
        assertTrue(input.isShowing());

        field.setText("Waiting for the sequel " + phone);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        assertTrue("not listed", idleUntil(() -> find(newest, "Waiting for the sequel " + phone) != null));
        List<String> rows = texts(newest);
        // The new comment is placed above the seeded one without reloading the screen.
        assertTrue(rows.indexOf("Waiting for the sequel " + phone) < rows.indexOf("First to comment here " + phone));
        synchronized (server) {
            List<Map<String, Object>> stored = Call.where(server.getStore().list("drama_comments"), "drama_id", drama);
            assertEquals(2, stored.size());
            assertEquals("Waiting for the sequel " + phone, stored.get(0).get("message"));
            // The post is stored under the logged-in user.
            assertEquals(me.get("user_id"), stored.get(0).get("user_id"));
        }
    }

    @Test
    public void aPlaysSerialsCommentScreenListsItsCommentsAndTakesALike() throws Exception {
        String group = "plays" + phone;
        String liked;
        synchronized (server) {
            // Plays serial comments live in their own list, keyed by group_id instead of drama_id.
            seed("drama_group_comments", "group_id", group, "Every episode ends on a hook " + phone, 0);
            liked = seed("drama_group_comments", "group_id", group, "The cast grew on me " + phone, 0);
        }
        // as a plays serial's page opens it: the author, the serial, no reply target
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the screen with author "0", the serial id and reply target "0".
        CommentActivity.openComicPlaysGroupComment(from, "0", group, "0");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        View newest = page(screen, 0);
        assertTrue("not listed", idleUntil(() -> find(newest, "The cast grew on me " + phone) != null
                && find(newest, "Every episode ends on a hook " + phone) != null));
        List<String> rows = texts(newest);
        // The comment seeded second is stored first, so it is listed first.
        assertTrue(rows.indexOf("The cast grew on me " + phone) < rows.indexOf("Every episode ends on a hook " + phone));

        // Lets more than one second of real time pass before the tap on like.
        Thread.sleep(1100);
        assertTrue(likeOf(newest, "The cast grew on me " + phone).performClick());
        assertTrue("like not stored", idleUntil(() -> {
            synchronized (server) {
                // The serial's like count is stored on the comment row itself, so the test polls
                // like_num instead of a separate list of likes.
                return Call.num(Call.where(server.getStore().list("drama_group_comments"), "comment_id", liked).get(0).get("like_num")) == 1;
            }
        }));
        assertTrue(idleUntil(() -> "1".contentEquals(likeOf(newest, "The cast grew on me " + phone).getText())));
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        View hot = page(screen, 1);
        assertTrue("hot not listed", idleUntil(() -> find(hot, "The cast grew on me " + phone) != null));
        // The comment with no likes is left out of hot, while the liked one is shown.
        assertEquals(null, find(hot, "Every episode ends on a hook " + phone));
    }

    @Test
    public void aMessagesReplyTargetOpensTheListAtThatCommentAndAPullShowsTheNewerOnes() throws Exception {
        String drama = "drama" + phone;
        String target = null;
        synchronized (server) {
            // Seeds notes 0 to 14, each at the front, so the stored order is 14 down to 0; note 7
            // is the target.
            for (int i = 0; i < 15; i++) {
                String id = seed(drama, "Scene note " + i + " " + phone, 0);
                if (i == 7) target = id;
            }
        }
        // as a message about a comment on the script opens the screen: the script and the comment
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The ContextProxy overload takes the script id and a comment id; the test passes the
        // target as that comment id.
        CommentActivity.openComicScriptComment(new ContextProxy(from), drama, target);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView newest = (RecyclerView) page(screen, 0);
        // the list starts at the target, the older comments after it, and the reply box for it is open
        assertTrue("target not shown", idleUntil(() -> find(newest, "Scene note 7 " + phone) != null));
        // Starting at note 7 and going down gives notes 7 to 0, which is 8 rows.
        assertEquals(8, newest.getAdapter().getItemCount());
        List<String> rows = texts(newest);
        assertTrue(rows.indexOf("Scene note 7 " + phone) < rows.indexOf("Scene note 6 " + phone));
        // Newer comments such as note 8 do not appear until a pull.
        assertFalse(rows.contains("Scene note 8 " + phone));
        // Opening at a target also opens a reply dialog for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReplayInputDialog && ShadowDialog.getLatestDialog().isShowing());

        // a pull puts the newer comments above it
        View parent = newest;
        while (!(parent instanceof ChuManRefreshLayout)) parent = (View) parent.getParent();
        // The climb stops at the nearest ChuManRefreshLayout ancestor of the list.
        ChuManRefreshLayout refresh = (ChuManRefreshLayout) parent;
        // Waits for any refresh already running to end, so startRefresh begins a new one.
        assertTrue(idleUntil(() -> !refresh.isRefreshing()));
        refresh.startRefresh();
        // The pull adds notes 14 to 8 (7 rows) on top of the 8 already shown, giving 15.
        assertTrue("newer not loaded", idleUntil(() -> newest.getAdapter().getItemCount() == 15));
        List<Object> shown = ((LoadMoreRecyclerAdapter) newest.getAdapter()).getData();
        // The adapter data runs from note 14 at index 0 down to note 8 at index 6 (14 − 6 = 8),
        // and the target follows at index 7.
        assertEquals("Scene note 14 " + phone, ((CommentData) shown.get(0)).getMessage());
        assertEquals("Scene note 8 " + phone, ((CommentData) shown.get(6)).getMessage());
        assertEquals(target, ((CommentData) shown.get(7)).getComment_id());
    }

    @Test
    public void theNewestRewardQuestionOnTheScriptHeadsItsCommentsAndOpensIt() throws Exception {
        String drama = "drama" + phone;
        String newer;
        synchronized (server) {
            seed(drama, "Who painted these skies " + phone, 0);
            // question inserts at index 0, so the 50-coin question seeded last is stored before
            // the 30-coin one.
            question(drama, "Draw the sky of act one " + phone, 30);
            newer = question(drama, "Draw the harbour of act two " + phone, 50);
        }
        Activity screen = openScreen(drama);
        View newest = page(screen, 0);
        assertTrue("no reward head", idleUntil(() -> find(newest, "Who painted these skies " + phone) != null
                && newest.findViewById(R.id.reward_message) != null));
        TextView reward = newest.findViewById(R.id.reward_message);
        assertTrue(reward.isShown());
        // Text ending in 50 shows that the head uses the most recently seeded question.
        assertTrue(reward.getText().toString(), reward.getText().toString().trim().endsWith("50"));
        assertTrue(((TextView) newest.findViewById(R.id.reward_time)).isShown());
        // The seeded questions have status 1, so the accepted mark stays hidden.
        assertFalse(newest.findViewById(R.id.reward_accepted_end).isShown());

        View row = reward;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent detail = shadowOf(app).getNextStartedActivity();
        // Skips other started intents until the one for NewOfferRewardBaseDetailActivity.
        while (detail != null && !NewOfferRewardBaseDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(app).getNextStartedActivity();
        }
        // The detail screen is handed the id of the 50-coin question.
        assertEquals(newer, detail.getStringExtra("reward_question_id"));
    }

    /** An open reward question on the script (obj_type 14), as publish_reward_question keeps one; returns its id. */
    private String question(String drama, String desc, int amount) {
        // Writes to the store without locking; callers wrap it in synchronized (server).
        String id = server.getStore().newId();
        // obj_type "14" and obj_id tie the question to this script; show_time and publish_time are
        // set to Call.now().
        server.getStore().list("reward_questions").add(0, Call.map("reward_question_id", id, "status", 1, "type", 1, "reward_type", 1,
                "award_num", amount, "user_id", me.get("user_id"), "nickname", me.get("nickname"), "question_desc", desc,
                "obj_type", "14", "obj_id", drama, "accept_value", "", "answer_num", "0", "exp_value", "0",
                "show_time", Call.now(), "publish_time", Call.now()));
        return id;
    }

    /** Another reader's comment on the script, stored newest first; returns its id. */
    private String seed(String drama, String message, int likes) {
        return seed("drama_comments", "drama_id", drama, message, likes);
    }

    /** Another reader's comment on the thing of that id, stored newest first in the list; returns its id. */
    private String seed(String list, String key, String id, String message, int likes) {
        // Each comment gets a new user, so its author is never the logged-in reader.
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", "reader" + server.getStore().newId());
        String commentId = server.getStore().newId();
        // Inserting at index 0 keeps the list newest first. reply_to "0" makes the row a top-level
        // comment.
        server.getStore().list(list).add(0, Call.map("comment_id", commentId, key, id, "user_id", u.get("user_id"),
                "message", message, "reply_to", "0", "like_num", likes, "create_time", Call.now()));
        return commentId;
    }

    /** The script's comment screen, opened as a script page opens it (author, script, no comment task). */
    private Activity openScreen(String drama) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes author "0", the script id and false.
        CommentActivity.openComicScriptComment(from, "0", drama, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** The list of a tab of the comment screen: 0 newest, 1 hot. */
    private static View page(Activity screen, int tab) throws InterruptedException {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Takes the tab's fragment from the pager's adapter and then waits until that fragment has
        // a view.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        assertTrue("tab " + tab + " not made", idleUntil(() -> page.getView() != null));
        return page.getView().findViewById(R.id.rv_comment_list);
    }

    /** The like count of the comment row showing this text. */
    private static TextView likeOf(View list, String text) {
        // Climbs from the matched text to the first ancestor that contains a tv_like, which is the
        // row holding the like button.
        View row = find(list, text);
        while (row.findViewById(R.id.tv_like) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_like);
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly. Unlike the web-comic
     * test's version, it does not check isShown.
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
     * Collects texts in depth-first pre-order, so a smaller index means the text appears earlier
     * in the layout; the row order checks rely on this.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Opens the composer the way a script page does, then picks the normal-comment tab. */
    private Activity open(String drama) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the composer for the script under a name made unique with the phone suffix, with
        // true as the last argument.
        ComicScriptCommentInputActivity.openForResult(from, drama, "someone" + phone, true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicScriptCommentInputActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ComicScriptCommentInputActivity.class, intent).setup().get();
        // The normal-comment tab's field only appears after type_nor is tapped, so the test waits
        // until it is shown.
        assertTrue(a.findViewById(R.id.type_nor).performClick());
        assertTrue(idleUntil(() -> a.findViewById(R.id.et_nor_comment) != null && a.findViewById(R.id.et_nor_comment).isShown()));
        return a;
    }

    private static void send(Activity a) {
        // Clicks the parent of the title bar's action text, because that parent view is the one
        // that has the click handling.
        assertTrue(((View) ((BackTitleBar) a.findViewById(R.id.titleBar)).getActionTextView().getParent()).performClick());
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Uses a 20 s deadline on nanoTime. Each round checks the condition, advances the looper
        // by 200 ms and sleeps 20 ms, with one final check after the deadline.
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
}
