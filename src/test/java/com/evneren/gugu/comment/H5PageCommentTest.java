/*
 * Robolectric tests that open the app's comment screen the way web pages do, against an in-process
 * stub server, and check both the views and the server's stored records. setUp registers and logs
 * in a fresh user. Each test then seeds comments straight into the store's lists, opens the screen
 * from a blank activity through a CommentActivity opener, and builds the started activity with
 * follow. It then polls the main looper until the expected rows appear, and asserts on what the
 * store holds afterwards. Every store access holds the server's monitor. The helpers walk view
 * trees by text and climb to clickable ancestors.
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
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The comment screens that H5 pages open: the dream island's (its list and a comment posted from its input screen), a shop product's (its list and a like) and a comic's opened at one comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class H5PageCommentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "133" plus eight zero-padded digits of nanoTime, so one value gives 13301234567. It keeps
     * the account and every seeded id and text distinct for this test instance, so text lookups
     * and Call.where filters match only this test's rows.
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's record; its user_id is checked against stored comments, likes and
     * comic authorship.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so code guarded by permission checks runs
        // as granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Startup is taken as finished once StartActivity has launched another activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aCommentWrittenOnTheIslandsInputScreenJoinsTheTopOfItsList() throws Exception {
        String island = "island" + phone;
        synchronized (server) {
            seed("island_comments", "island_id", island, "Lovely sunset on the island " + phone, 0);
        }
        // as the dream island's page opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the screen as the dream island's page would, with the island id as the subject.
        CommentActivity.openDreamComment(new ContextProxy(from), "0", island, "0");
        Activity screen = follow(from);
        // Tab 0 is the newest-first list.
        View newest = page(screen, 0);
        assertTrue("not listed", idleUntil(() -> find(newest, "Lovely sunset on the island " + phone) != null));

        Thread.sleep(1100);
        // Reaches the comment bar through the newest page's fragment view.
        View bar = ((FragmentStatePagerAdapter) ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter()).getItem(0)
                .getView().findViewById(R.id.pro_comment);
        assertTrue(bar.isShown());
        assertTrue(bar.performClick());
        // This captured intent builds the input screen and is later used to deliver its result
        // back.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddBlogActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(AddBlogActivity.class, started.intent).setup().get();
        // the screen's own check has answered: its loading view is gone and the send button listens
        assertTrue(idleUntil(() -> input.findViewById(R.id.sl_content).isShown() && !input.findViewById(R.id.clw_loading).isShown()));
        Thread.sleep(600); // the send button ignores taps within half a second of the last one

        // an empty comment is not sent
        ((EditText) input.findViewById(R.id.et_content)).setText("");
        assertTrue(send(input));
        // Only 10 rounds, about 2 s of looper time, because the screen is expected not to finish;
        // the 20 s variant would spend its whole budget here.
        idleUntil(() -> input.isFinishing(), 10);
        assertFalse(input.isFinishing());

        // Lets the half-second window from the previous tap pass.
        Thread.sleep(600);
        ((EditText) input.findViewById(R.id.et_content)).setText("Planted a tree by the lighthouse " + phone);
        assertTrue(send(input));
        assertTrue("not posted", idleUntil(input::isFinishing));
        synchronized (server) {
            // Comments are stored newest first, so index 0 is the one just posted; two rows means
            // the seed plus this one.
            List<Map<String, Object>> stored = Call.where(server.getStore().list("island_comments"), "island_id", island);
            assertEquals(2, stored.size());
            assertEquals("Planted a tree by the lighthouse " + phone, stored.get(0).get("message"));
            assertEquals(me.get("user_id"), stored.get(0).get("user_id"));
        }

        // The two activities were built separately, so the input screen's finish never reaches the
        // comment screen; the result is delivered by hand to make it reload.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue("not listed after posting", idleUntil(() -> find(newest, "Planted a tree by the lighthouse " + phone) != null));
        List<String> rows = texts(newest);
        assertTrue(rows.indexOf("Planted a tree by the lighthouse " + phone) < rows.indexOf("Lovely sunset on the island " + phone));
    }

    @Test
    public void aProductsCommentsAreListedNewestFirstAndTakeALike() throws Exception {
        String product = "product" + phone;
        String liked;
        synchronized (server) {
            // seed inserts at the front, so the second call's comment is the newer one; liked
            // keeps its id.
            seed("product_comments", "product_id", product, "Arrived well packed " + phone, 0);
            liked = seed("product_comments", "product_id", product, "The print quality is great " + phone, 0);
        }
        // as a product's page opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openProductComment(new ContextProxy(from), "", product, "0");
        Activity screen = follow(from);
        View newest = page(screen, 0);
        assertTrue("not listed", idleUntil(() -> find(newest, "The print quality is great " + phone) != null
                && find(newest, "Arrived well packed " + phone) != null));
        List<String> rows = texts(newest);
        assertTrue(rows.indexOf("The print quality is great " + phone) < rows.indexOf("Arrived well packed " + phone));

        Thread.sleep(1100);
        assertTrue(likeOf(newest, "The print quality is great " + phone).performClick());
        // Exactly one like record must exist for this comment and user.
        assertTrue("like not stored", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("product_comment_likes"), "comment_id", liked),
                        "user_id", me.get("user_id")).size() == 1;
            }
        }));
        assertTrue(idleUntil(() -> "1".contentEquals(likeOf(newest, "The print quality is great " + phone).getText())));
        // Only the tapped row's count changes.
        assertEquals("0", String.valueOf(likeOf(newest, "Arrived well packed " + phone).getText()));
    }

    @Test
    public void aComicsCommentScreenOpenedAtACommentShowsItsPageAndAPullTheNewerOne() throws Exception {
        String comic = "comic" + phone;
        String target = null;
        synchronized (server) {
            // Each comment is inserted at the front, so the list reads 24 down to 0 from the top,
            // and target is comment 10.
            for (int i = 0; i < 25; i++) {
                String id = comicComment(comic, "Panel thought " + i + " " + phone);
                if (i == 10) target = id;
            }
        }
        // as a message about a comment on the comic opens the screen: the comic and the comment
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openH5CommentNoReward(from, comic, target, "0", false);
        Activity screen = follow(from);
        RecyclerView newest = (RecyclerView) page(screen, 0);
        // the second page of ten (14 down to 5) holds it, and the reply box for it is open
        assertTrue("target not shown", idleUntil(() -> newest.getAdapter().getItemCount() == 10));
        List<Object> shown = ((LoadMoreRecyclerAdapter) newest.getAdapter()).getData();
        assertEquals("Panel thought 14 " + phone, ((CommentData) shown.get(0)).getMessage());
        assertEquals(target, ((CommentData) shown.get(4)).getComment_id());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReplayInputDialog && ShadowDialog.getLatestDialog().isShowing());

        // a pull puts the first page above it
        View parent = newest;
        while (!(parent instanceof ChuManRefreshLayout)) parent = (View) parent.getParent();
        ChuManRefreshLayout refresh = (ChuManRefreshLayout) parent;
        // Waits for any initial refresh to settle before starting a new one.
        assertTrue(idleUntil(() -> !refresh.isRefreshing()));
        refresh.startRefresh();
        // Twenty rows means the first page, 24 to 15, now sits above the ten already shown. Index
        // 0 reads 24 and index 10 reads 14.
        assertTrue("newer not loaded", idleUntil(() -> newest.getAdapter().getItemCount() == 20));
        assertEquals("Panel thought 24 " + phone, ((CommentData) shown.get(0)).getMessage());
        assertEquals("Panel thought 14 " + phone, ((CommentData) shown.get(10)).getMessage());
    }

    /** Another reader's comment on the comic, as Comic/brand_new_comment_add keeps one (newest first); returns its id. */
    private String comicComment(String comic, String message) {
        // The caller must hold the server's monitor, as all callers do. Each comment gets its own
        // new user, and create_time is in whole seconds as a string.
        Map<String, Object> u = server.getStore().newUser();
        String commentId = "c" + server.getStore().newId();
        server.getStore().list("comic_comments").add(0, Call.map("comment_id", commentId, "comic_id", comic, "user_id", u.get("user_id"),
                "nickname", "reader" + u.get("user_id"), "avatar", "", "userLevel", Call.map("total_level", 0, "phase", 0, "exp", 0),
                "message", message, "reply_to", "", "reply_to_user", "", "like_num", 0, "has_like", 0, "has_follow", 0,
                "create_time", String.valueOf(System.currentTimeMillis() / 1000), "created", Call.now()));
        return commentId;
    }

    /** Another reader's comment, stored newest first in the list; returns its id. */
    private String seed(String list, String key, String id, String message, int likes) {
        // The caller must hold the server's monitor. The nickname is set on the new user, and
        // likes becomes the comment's like_num.
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", "reader" + server.getStore().newId());
        String commentId = server.getStore().newId();
        server.getStore().list(list).add(0, Call.map("comment_id", commentId, key, id, "user_id", u.get("user_id"),
                "message", message, "reply_to", "0", "like_num", likes, "create_time", Call.now()));
        return commentId;
    }

    /** The comment screen the activity started for result, set up. */
    private static Activity follow(Activity from) {
        // Reads the intent the blank activity started and checks it targets CommentActivity. The
        // screen is then built through setup, which takes it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /**
     * The title bar's action view may not take clicks itself, so the loop climbs to the first
     * clickable ancestor. It stops at a non-View parent and clicks whatever it reached. The result
     * is performClick's: true when a click listener ran.
     */
    private static boolean send(Activity input) {
        View action = ((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView();
        while (!action.isClickable() && action.getParent() instanceof View) action = (View) action.getParent();
        return action.performClick();
    }

    /** The list of a tab of the comment screen: 0 newest, 1 hot. */
    private static View page(Activity screen, int tab) throws InterruptedException {
        // Waits until the tab's fragment has a view, then returns that view's comment
        // RecyclerView.
        ViewPager pager = screen.findViewById(R.id.view_pager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        assertTrue("tab " + tab + " not made", idleUntil(() -> page.getView() != null));
        return page.getView().findViewById(R.id.rv_comment_list);
    }

    /** The like count of the comment row showing this text. */
    private static TextView likeOf(View list, String text) {
        // Climbs from the text's view to the first ancestor containing a like count, taken as its
        // row. It fails with a NullPointerException if the text is not shown.
        View row = find(list, text);
        while (row.findViewById(R.id.tv_like) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_like);
    }

    /**
     * Depth-first, parent before children; the first match wins. contentEquals compares
     * characters, so styled text matches too.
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
     * Collects every TextView's text in tree order, parent before children. The tests use indexOf
     * on it as the top-to-bottom order of rows.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, so background threads such as the io scheduler and the
        // stub server get real time to answer.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round runs the main-looper tasks due within 200 ms of simulated time. It then
            // sleeps 20 ms so other threads can progress. One last check follows the deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Idles the main looper until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Used where a thing is expected not to happen, so the wait stays short.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void aComicsAuthorLikesACommentOnceAndDeletesAnother() throws Exception {
        String comic = "comic" + phone;
        String liked, gone;
        synchronized (server) {
            // A comic whose author is the logged-in user; the screen below is opened with that
            // user's id.
            server.getStore().list("comics").add(Call.map("id", comic, "author_id", me.get("user_id"), "title", "Tide " + phone, "state", 1));
            liked = comicComment(comic, "Great panels " + phone);
            gone = comicComment(comic, "Cheap pens here " + phone);
        }
        // as the comic's page opens its comments for its author
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.openH5CommentNoReward(from, comic, "0", String.valueOf(me.get("user_id")), false);
        Activity screen = follow(from);
        View newest = page(screen, 0);
        assertTrue("not listed", idleUntil(() -> find(newest, "Great panels " + phone) != null && find(newest, "Cheap pens here " + phone) != null));

        Thread.sleep(1100);
        assertTrue(likeOf(newest, "Great panels " + phone).performClick());
        assertTrue("like not shown", idleUntil(() -> "1".contentEquals(likeOf(newest, "Great panels " + phone).getText())));
        // a second tap says it is liked already; the like counts once
        Thread.sleep(1100);
        // The second tap should raise the already-liked toast. like_num and the like records must
        // both stay at one.
        assertTrue(likeOf(newest, "Great panels " + phone).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.has_like_hint).equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("comic_comments"), "comment_id", liked).get(0).get("like_num")));
            assertEquals(1, Call.where(server.getStore().list("comic_comment_likes"), "comment_id", liked).size());
        }

        // a long press offers the comic's author to delete a comment; confirmed, it leaves the list and the store
        View row = find(newest, "Cheap pens here " + phone);
        while (!row.isLongClickable()) row = (View) row.getParent();
        assertTrue(row.performLongClick());
        // The long press offers delete ("删除"), and a confirm dialog ("确定") follows. Both are found
        // by their text in whichever dialog is showing.
        assertTrue(idleUntil(() -> dialogText("删除") != null));
        assertTrue(clickable(dialogText("删除")).performClick());
        assertTrue(idleUntil(() -> dialogText("确定") != null));
        assertTrue(clickable(dialogText("确定")).performClick());
        assertTrue("not deleted", idleUntil(() -> find(newest, "Cheap pens here " + phone) == null));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("comic_comments"), "comment_id", gone).isEmpty());
        }
    }

    /** A view showing the text in a shown dialog, or null. */
    private static View dialogText(String text) {
        // The shown-dialogs list can include dismissed dialogs, so only those still showing are
        // searched; the first match is returned.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (v != null) return v;
        }
        return null;
    }

    private static View clickable(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }
}
