/*
 * These Robolectric tests drive the app against the shared stub server. Each test seeds the
 * server's store while holding a lock on the server, opens screens by building activities from the
 * intents that earlier screens started, and uses idleUntil to wait until views or stored rows
 * match what it expects. setUp first grants the app's requested permissions and runs StartActivity
 * until it starts its next screen. It then registers a user under a phone number made fresh for
 * this test and logs in through AccountRepository. The helpers seed graded comments and tutor
 * users, open the list through the honour row, and send replies from the detail's box.
 */
package com.evneren.gugu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.widget.UserHonorRollView;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.tribe.activity.TribeAnotherCommentListActivity;
import com.evneren.gugu.modules.tribe.activity.TribeCommentDetailActivity;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Another user's graded comic comments, opened from the honour row of their page: their card, then their comments;
 * a comment tapped opens its detail (the comment, the author's other comments, a like, replies from its box).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnotherCommentListTest {
    /**
     * Every store read and write in this class happens while holding this object's monitor, either
     * in a synchronized block or inside a caller's block, as with seedComment.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The number is "136" followed by the last eight decimal digits of nanoTime, zero-padded to 11
     * characters, so a nanoTime of 1234567890123 gives "13667890123". Nicknames, missing ids and
     * reply texts reuse it as a suffix, which keeps them apart from rows left in the store by
     * other tests.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants exactly the permissions listed as requested in the app's own PackageInfo.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // getNextStartedActivity pops the started intent, and the test never launches it; it only
        // waits for StartActivity to get that far before logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The login below uses the same phone and password pair.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-slot array lets the lambdas record either the profile or the Throwable. The null
        // check therefore ends the wait on either outcome, and the assertion message prints
        // whichever arrived.
        Object[] login = new Object[1];
        // The login runs on an io thread while idleUntil keeps pumping the main looper for any
        // work posted back to it.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aTutorsTwoCommentsFollowTheirCardAndNoCommentsShowTheEmptyRow() throws Exception {
        // Both users are tutors from user(). ink gets two comments and quiet gets none.
        Map<String, Object> ink = user("ink" + phone), quiet = user("quiet" + phone);
        synchronized (server) {
            for (String title : new String[]{"Harbour Lights", "Paper Moon"}) {
                String id = server.getStore().newId();
                // The new id serves as both id and comic_id for the comic.
                server.getStore().list("comics").add(Call.map("id", id, "comic_id", id, "title", title, "title_image", "", "nickname", "someone"));
                // add(0, …) puts each comment at the front, so Paper Moon's comment ends up ahead
                // of Harbour Lights'. Rows 1 and 2 below are checked in that order.
                server.getStore().list("pro_comments").add(0, Call.map("comic_comment_id", server.getStore().newId(), "user_id", ink.get("user_id"),
                        "obj_type", "comic", "obj_id", id, "score", 8, "message", "On " + title + ": tight pacing", "create_time", Call.now()));
            }
        }

        ActivityController<TribeAnotherCommentListActivity> first = open(ink);
        RecyclerView list = first.get().findViewById(R.id.recyclerView);
        // Three children means the user card plus one row per comment.
        assertTrue(idleUntil(() -> list.getChildCount() == 3));
        assertEquals(ink.get("nickname"), ((TextView) list.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        // This text is the trainee_desc that user() sets.
        assertEquals("inks and panels", ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        assertTrue(list.getChildAt(1) instanceof TribeMainCommentItem);
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.comment)).getText().toString().endsWith("On Paper Moon: tight pacing"));
        assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.comment)).getText().toString().endsWith("On Harbour Lights: tight pacing"));

        // a user who has commented on nothing: their card, then the empty row (the first list is left behind, stopped)
        first.pause().stop();
        RecyclerView none = open(quiet).get().findViewById(R.id.recyclerView);
        // Two children means the card plus the empty-list row.
        assertTrue(idleUntil(() -> none.getChildCount() == 2));
        assertEquals(quiet.get("nickname"), ((TextView) none.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        assertTrue(none.getChildAt(1) instanceof TribeMainListNullItem);
    }

    @Test
    public void aTappedCommentOpensItsDetailWithTheOtherCommentsAndTakesOneLike() throws Exception {
        Map<String, Object> ink = user("ink" + phone);
        String first, second;
        synchronized (server) {
            // The scores are 82 and 64. Both are added at the front, so second's comment (Paper
            // Moon) becomes the first row under the card.
            first = seedComment(ink, "Harbour Lights", 82);
            second = seedComment(ink, "Paper Moon", 64);
        }
        ActivityController<TribeAnotherCommentListActivity> list = open(ink);
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> rows.getChildCount() == 3));
        // Row 1 is Paper Moon's comment, which is why the started intent must carry second's id.
        assertTrue(rows.getChildAt(1).performClick());
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(TribeCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second, intent.getStringExtra(TribeCommentDetailActivity.COMMENT_ID));
        list.pause().stop();

        Activity detail = Robolectric.buildActivity(TribeCommentDetailActivity.class, intent).setup().get();
        RecyclerView shown = detail.findViewById(R.id.recyclerView);
        // Two items are expected: the tapped comment and the author's other one. The child-count
        // check makes sure the top row has been laid out before it is read.
        assertTrue("detail not shown", idleUntil(() -> shown.getAdapter().getItemCount() == 2 && shown.getChildCount() > 0));
        View top = shown.getChildAt(0);
        assertEquals("Paper Moon", ((TextView) top.findViewById(R.id.title_info)).getText().toString());
        assertEquals(ink.get("nickname"), ((TextView) top.findViewById(R.id.nick_name)).getText().toString());
        // The description shows the score 64, then "分", two spaces and the message.
        assertTrue(((TextView) top.findViewById(R.id.desc)).getText().toString().endsWith("64分  On Paper Moon: tight pacing"));
        // the author's other comment follows
        shown.scrollToPosition(1);
        assertTrue(idleUntil(() -> shown.findViewHolderForAdapterPosition(1) != null));
        assertTrue(((TextView) shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment)).getText().toString()
                .endsWith("On Harbour Lights: tight pacing"));
        shown.scrollToPosition(0);
        assertTrue(idleUntil(() -> shown.findViewHolderForAdapterPosition(0) != null));
        // The top row is fetched again after scrolling back, because the view taken earlier may
        // have been recycled.
        top = shown.findViewHolderForAdapterPosition(0).itemView;

        TextView like = top.findViewById(R.id.like);
        assertEquals("0", like.getText().toString());
        assertTrue(like.performClick());
        // The lambda takes the server's monitor itself because it runs on every poll. Exactly one
        // like row for second must exist.
        assertTrue("like not stored", idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("pro_comment_likes"), "comic_comment_id", second).size() == 1;
            }
        }));
        // The view is looked up on each poll, so a rebind after the like is still seen.
        assertTrue(idleUntil(() -> "1".equals(((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like)).getText().toString())));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("pro_comments"), "comic_comment_id", second).get(0).get("like_num"));
            // seedComment never sets like_num, so the unliked comment has no such key and get
            // returns null.
            assertEquals(null, Call.where(server.getStore().list("pro_comments"), "comic_comment_id", first).get(0).get("like_num"));
        }
    }

    @Test
    public void aCommentThatIsGoneShowsTheFailedLoading() throws Exception {
        // A plain Activity acts only as the starter, so the intent that open(...) builds can be
        // read from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // This id is never stored, so the detail has nothing to load.
        TribeCommentDetailActivity.open(from, "gone" + phone);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(TribeCommentDetailActivity.class, intent).setup().get();
        ComicLoadingWidget loading = detail.findViewById(R.id.loading_layout);
        assertTrue(idleUntil(() -> loading.getCurrentState() == ComicLoadingWidget.COMIC_LOADING_FAIL));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The failed load shows no rows at all.
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void twoRepliesFromTheDetailsBoxJoinTheComicsCommentsAndAnEmptyOneIsRefused() throws Exception {
        Map<String, Object> ink = user("ink" + phone);
        String graded, comic;
        synchronized (server) {
            graded = seedComment(ink, "Paper Moon", 64);
            // The graded comment's obj_id is the comic's id, and replies are looked up under it in
            // comic_comments.
            comic = String.valueOf(Call.where(server.getStore().list("pro_comments"), "comic_comment_id", graded).get(0).get("obj_id"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TribeCommentDetailActivity.open(from, graded);
        Activity detail = Robolectric.buildActivity(TribeCommentDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView shown = detail.findViewById(R.id.recyclerView);
        assertTrue("detail not shown", idleUntil(() -> shown.getChildCount() > 0));

        // an empty reply is refused by the server: nothing is stored
        reply(detail, "");
        reply(detail, "The pacing point is spot on " + phone);
        // A count of one after the first real reply confirms the empty one added no row.
        assertTrue("reply not stored", idleUntil(() -> replies(comic).size() == 1));
        reply(detail, "Though the ending drags " + phone);
        assertTrue("replies not stored", idleUntil(() -> replies(comic).size() == 2));
        List<Map<String, Object>> stored = replies(comic);
        // The newest reply comes first, so index 0 is the second one sent. Its reply_to is the
        // graded comment's id.
        assertEquals("Though the ending drags " + phone, stored.get(0).get("message"));
        assertEquals(graded, stored.get(0).get("reply_to"));
        // Index 1 is the first reply. It names the comment author's nickname and carries the
        // logged-in user's id.
        assertEquals(ink.get("nickname"), stored.get(1).get("reply_to_user"));
        assertEquals(SettingsManagement.getUserId(), stored.get(1).get("user_id"));

        // both are listed on the comic's comment screen
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openH5CommentNoReward(page, comic, "0", String.valueOf(ink.get("user_id")));
        Activity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The test takes the pager's first tab and waits for that fragment's view to exist before
        // searching it.
        android.support.v4.app.Fragment tab = ((FragmentStatePagerAdapter) ((ViewPager) comments.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        assertTrue("newest tab not made", idleUntil(() -> tab.getView() != null));
        View newest = tab.getView().findViewById(R.id.rv_comment_list);
        // has() walks the whole tab, matching substrings, so the row's exact layout does not
        // matter.
        assertTrue("replies not listed", idleUntil(() -> has(newest, "The pacing point is spot on " + phone)
                && has(newest, "Though the ending drags " + phone)));
        synchronized (server) {
            // Listing the comic's comments leaves the stored count at two.
            assertEquals(2, replies(comic).size());
        }
    }

    /** Taps the comment of the detail's top row, which opens the reply box, then sends the text. */
    private void reply(Activity detail, String text) throws InterruptedException {
        RecyclerView shown = detail.findViewById(R.id.recyclerView);
        // Each reply starts by tapping the top row's comment view. That is the only way this
        // helper opens the box.
        assertTrue(shown.getChildAt(0).findViewById(R.id.comment).performClick());
        assertTrue(idleUntil(() -> detail.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE));
        ((EditText) detail.findViewById(R.id.edit_comment)).setText(text);
        assertTrue(detail.findViewById(R.id.btn_send).performClick());
        // The check runs right after the click, with no idling in between. The box must therefore
        // close within the click itself, whatever text was sent.
        assertEquals(View.GONE, detail.findViewById(R.id.comment_bar).getVisibility());
    }

    /** The comments stored on the comic, newest first. */
    private List<Map<String, Object>> replies(String comic) {
        synchronized (server) {
            // This filters comic_comments by comic_id. It is read under the monitor because the
            // app may be writing replies at the same time.
            return Call.where(server.getStore().list("comic_comments"), "comic_id", comic);
        }
    }

    /**
     * This is a depth-first search that returns true on the first TextView whose text contains the
     * given string. Unlike an exact match, it also catches rows that add a prefix or suffix, and
     * it does not check visibility.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A graded comment of the user on a new comic; returns its id. */
    private String seedComment(Map<String, Object> u, String title, int score) {
        // The caller must already hold the server's monitor, because this method does not take it.
        // The comic's id doubles as its comic_id.
        String id = server.getStore().newId();
        server.getStore().list("comics").add(Call.map("id", id, "comic_id", id, "title", title, "title_image", "", "nickname", "someone"));
        String commentId = server.getStore().newId();
        // The comment is inserted at the front, so a later seed appears before an earlier one.
        server.getStore().list("pro_comments").add(0, Call.map("comic_comment_id", commentId, "user_id", u.get("user_id"),
                "obj_type", "comic", "obj_id", id, "score", score, "message", "On " + title + ": tight pacing", "create_time", Call.now()));
        return commentId;
    }

    /** Taps the honour row of the user's page, then opens the screen it starts. */
    private ActivityController<TribeAnotherCommentListActivity> open(Map<String, Object> u) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The honour view is built on a plain Activity so that the intent its click starts can be
        // read from that activity's shadow.
        UserHonorRollView honour = new UserHonorRollView(page);
        // user_id must be the text of an int, because it is parsed before being given to the view.
        honour.setUserId(Integer.parseInt(String.valueOf(u.get("user_id"))));
        assertTrue(honour.findViewById(R.id.honor).performClick());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TribeAnotherCommentListActivity.class.getName(), intent.getComponent().getClassName());
        // The controller comes back already set up, so callers can pause and stop it to leave one
        // list behind before opening another.
        return Robolectric.buildActivity(TribeAnotherCommentListActivity.class, intent).setup();
    }

    private Map<String, Object> user(String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            // The nickname and trainee_desc set here are what the user card is later checked
            // against.
            u.put("nickname", nickname);
            u.put("is_tutor", 1);
            u.put("fame_value", 120);
            u.put("trainee_desc", "inks and panels");
            return u;
        }
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round advances the main looper by 200 ms
        // of looper time and then sleeps 20 ms of real time, which gives io threads a chance to
        // finish.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            // The condition is checked before any idling, so a condition that already holds
            // returns true straight away.
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the deadline catches a condition that became true during the final
        // round.
        return done.getAsBoolean();
    }
}
