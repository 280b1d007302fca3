/*
 * Exercises the news screen that opens by news id, against the stub server. Each test seeds a news
 * row, and sometimes its comments, under a fresh id. It then opens the screen through
 * NewsActivity.open on the application and builds the screen from the started intent. The list's
 * adapter holds the news body as a WebView at position 0 and the comment footer at position 1; the
 * helpers read texts from the footer, and the like and comment buttons are reached by scanning the
 * list's parent for the bottom bar. Tests that like or comment log in first, then carry on in
 * CommentActivity, built from the intent the tap started.
 */
package com.evneren.gugu.web;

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
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.bottombar.ComicBottomBarView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.plan.widget.PlanCommentView;
import com.evneren.gugu.modules.web_h5.NewsActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A news item (operator content) opened by its id, as a weibo news item or the comic school opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class NewsActivityTest {
    /**
     * One stub server is shared by the application and all tests; every access to its store here
     * happens while holding the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the screens under test find them
        // already granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void showsTheNewsBodyAndItsTwoNewestCommentsAndStoresALike() throws Exception {
        logIn();
        // A fresh id keeps this test's rows apart from rows other tests left in the shared store.
        String id = "news" + System.nanoTime();
        synchronized (server) {
            // The title carries the id, so the title check below can only match this item.
            server.getStore().list("news").add(Call.map("news_id", id, "title", "Inking week " + id,
                    "body", "<p>Three brushes for clean lines</p>"));
            // All three comments share one create_time; the assertions below expect the footer to
            // show the first two added and not the third.
            for (String m : new String[]{"newest remark", "second remark", "oldest remark"}) {
                Map<String, Object> u = server.getStore().newUser();
                // The nickname takes the message's first word, giving for example "reader newest".
                u.put("nickname", "reader " + m.split(" ")[0]);
                server.getStore().list("news_comments").add(Call.map("comment_id", "nc" + server.getStore().newId(),
                        "news_id", id, "user_id", u.get("user_id"), "message", m, "like_num", 0, "create_time", "1700000000"));
            }
        }
        NewsActivity page = open(id);
        ImageActionTitleBar bar = page.findViewById(R.id.title_bar);
        assertTrue(idleUntil(() -> ("Inking week " + id).equals(String.valueOf(bar.getTitleTextView().getText()))));
        ListView lv = page.findViewById(R.id.lv_content);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        // Position 0 is the list header; getView returns the WebView itself, not a wrapper.
        WebView web = (WebView) adapter.getView(0, null, lv);
        // The body is handed to the WebView through loadDataWithBaseURL, and its data must equal
        // the stored HTML unchanged.
        assertEquals("<p>Three brushes for clean lines</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        ViewGroup footer = (ViewGroup) adapter.getView(1, null, lv);
        // Waits on one comment's text, then reads all footer texts once for the checks below.
        assertTrue(idleUntil(() -> texts(footer).contains("second remark")));
        List<String> shown = texts(footer);
        assertTrue(shown.toString(), shown.contains("newest remark"));
        assertFalse(shown.toString(), shown.contains("oldest remark"));
        // The count line is formatted with 3, the total number of comments, although only two are
        // listed.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.web_comments, 3)));

        // like: the server keeps the session user's like of this news item
        Thread.sleep(1200);
        // the screen's own bar (the footer's "check more" row holds views of the same ids)
        ViewGroup root = (ViewGroup) lv.getParent();
        // Searching only inside the ComicBottomBarView child avoids the footer's views that carry
        // the same id.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ComicBottomBarView) {
                root.getChildAt(i).findViewById(R.id.linearLayoutLike).performClick();
            }
        }
        // Polls the store until exactly one like row exists for this news item.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("news_likes"), "news_id", id).size() == 1;
            }
        }));
    }

    @Test
    public void aCommentSentFromTheCommentScreenIsStoredAndListedOnTheNewsPage() throws Exception {
        logIn();
        String id = "news" + System.nanoTime();
        synchronized (server) {
            server.getStore().list("news").add(Call.map("news_id", id, "title", "Toning tips " + id, "body", "<p>Screentones</p>"));
        }
        // Keeps the controller so the news screen can be paused, stopped and resumed around the
        // comment screen.
        ActivityController<NewsActivity> news = openController(id);
        ListView lv = news.get().findViewById(R.id.lv_content);
        ViewGroup footer = (ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(1, null, lv);
        // A count of 0 in the footer shows the item has loaded with no comments.
        assertTrue(idleUntil(() -> texts(footer).contains(app.getString(R.string.web_comments, 0))));

        // the bottom bar's comment button opens the comment screen for this news item
        ViewGroup root = (ViewGroup) lv.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ComicBottomBarView) {
                root.getChildAt(i).findViewById(R.id.relativeLayoutComment).performClick();
            }
        }
        Intent intent = null;
        // Drains every intent the application started and keeps the last one aimed at
        // CommentActivity; all other intents are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (CommentActivity.class.getName().equals(i.getComponent().getClassName())) intent = i;
        }
        assertNotNull(intent);
        // Pauses and stops the news screen, as when another screen covers it, before the comment
        // screen is built.
        news.pause().stop();
        Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // the newest tab's own comment bar (the hot tab holds views of the same ids)
        ViewPager pager = comments.findViewById(R.id.view_pager);
        // Polls until the pager's first page has a view, which the comment box and send button
        // below are read from.
        assertTrue(idleUntil(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != null));
        View newest = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        ((EditText) newest.findViewById(R.id.edit_comment)).setText("the dot screens help a lot");
        // performClick returns true only if a click listener ran, so this also checks that the
        // send button has one.
        assertTrue(newest.findViewById(R.id.btn_send).performClick());
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("news_comments"), "news_id", id).size() == 1;
            }
        }));
        synchronized (server) {
            Map<String, Object> stored = Call.where(server.getStore().list("news_comments"), "news_id", id).get(0);
            assertEquals("the dot screens help a lot", stored.get("message"));
            // String.valueOf compares the stored user id as text, whatever type the store keeps it
            // as.
            assertEquals(SettingsManagement.getUserId(), String.valueOf(stored.get("user_id")));
        }

        // back on the news page (resumed, it loads the item again) the comment and the count show
        comments.onBackPressed();
        news.start().resume();
        // The footer captured before the comment screen opened is checked again, so this relies on
        // the screen refreshing that same footer view.
        assertTrue(idleUntil(() -> texts(footer).contains("the dot screens help a lot")));
        // The count line must now be formatted with 1.
        assertTrue(texts(footer).toString(), texts(footer).contains(app.getString(R.string.web_comments, 1)));
    }

    @Test
    public void aCommentTappedOnTheNewsPageTakesOneLikeOnTheCommentScreen() throws Exception {
        logIn();
        String id = "news" + System.nanoTime();
        synchronized (server) {
            server.getStore().list("news").add(Call.map("news_id", id, "title", "Lettering " + id, "body", "<p>Balloons</p>"));
            for (String m : new String[]{"round balloons", "square balloons"}) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", "letterer " + m.split(" ")[0]);
                server.getStore().list("news_comments").add(Call.map("comment_id", "nc" + server.getStore().newId(),
                        "news_id", id, "user_id", u.get("user_id"), "message", m, "like_num", 0, "create_time", "1700000000"));
            }
        }
        NewsActivity page = open(id);
        ListView lv = page.findViewById(R.id.lv_content);
        ViewGroup footer = (ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(1, null, lv);
        // find only matches text that is shown, so this waits until the comment is visible in the
        // footer.
        assertTrue(idleUntil(() -> find(footer, "square balloons") != null));
        View talk = find(footer, "square balloons");
        while (!(talk instanceof PlanCommentView)) talk = (View) talk.getParent();
        // Clicking the PlanCommentView that holds the text must start the comment screen.
        assertTrue(talk.performClick());
        Intent intent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (CommentActivity.class.getName().equals(i.getComponent().getClassName())) intent = i;
        }
        assertNotNull(intent);
        Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ViewPager pager = comments.findViewById(R.id.view_pager);
        assertTrue(idleUntil(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != null));
        View newest = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Both comments must be listed on the newest tab before any like is tapped.
        assertTrue(idleUntil(() -> find(newest, "round balloons") != null && find(newest, "square balloons") != null));

        Thread.sleep(1100); // a tap within a second of the last is ignored (TPUtil.isFastClick)
        // likeOf climbs from the comment's text to the nearest ancestor that holds a tv_like view.
        assertTrue(likeOf(newest, "round balloons").performClick());
        assertTrue("like not stored", idleUntil(() -> {
            synchronized (server) {
                // Like rows are keyed by comment id, looked up from the store by news id and
                // message.
                return Call.where(server.getStore().list("news_comment_likes"), "comment_id", commentId(id, "round balloons")).size() == 1;
            }
        }));
        // After the like, the comment's count must read "1" and its like view must be selected.
        assertTrue(idleUntil(() -> "1".contentEquals(likeOf(newest, "round balloons").getText()) && likeOf(newest, "round balloons").isSelected()));
        // The other comment's count stays "0"; the like applies to one comment only.
        assertEquals("0", String.valueOf(likeOf(newest, "square balloons").getText()));

        // a second tap on the liked comment sends nothing and says it is liked already
        Thread.sleep(1100);
        assertTrue(likeOf(newest, "round balloons").performClick());
        // The second tap must show the has_like_hint toast, read from the latest toast Robolectric
        // recorded.
        assertTrue(idleUntil(() -> app.getString(R.string.has_like_hint).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            // The 1 boxes to an Integer, so this passes only if the store holds like_num as the
            // Integer 1, still not raised by the second tap.
            assertEquals(1, Call.where(server.getStore().list("news_comments"), "comment_id", commentId(id, "round balloons")).get(0).get("like_num"));
        }
    }

    @Test
    public void anUnknownNewsIdShowsTheFailedLoading() throws Exception {
        // Nothing is seeded under this id, so the server has no such news item.
        NewsActivity page = open("missing" + System.nanoTime());
        ComicLoadingWidget loading = page.findViewById(R.id.loading_view);
        // Polls until the loading widget reports its failed state.
        assertTrue(idleUntil(() -> loading.getCurrentState() == ComicLoadingWidget.COMIC_LOADING_FAIL));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    private NewsActivity open(String id) throws Exception {
        return openController(id).get();
    }

    private ActivityController<NewsActivity> openController(String id) throws Exception {
        // Opened from the application context, so the started intent is read from the
        // application's shadow.
        NewsActivity.open(app, id);
        Intent intent = null;
        // Keeps the last started intent aimed at NewsActivity and drops the rest.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (NewsActivity.class.getName().equals(i.getComponent().getClassName())) intent = i;
        }
        assertNotNull(intent);
        // setup() takes the screen through create, start and resume, so it is visible and loading
        // when returned.
        return Robolectric.buildActivity(NewsActivity.class, intent).setup();
    }

    private void logIn() throws Exception {
        // Builds StartActivity and waits until it starts another activity; that intent is consumed
        // and not used.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "136" followed by the last eight digits of nanoTime, for example 1234567890123 gives
        // "13667890123", so each run registers a different phone.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "news reader");
            server.getStore().register(u, phone, "pass1234");
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; either the profile or the error lands in the array slot,
        // since the lambdas can only write through an effectively final reference.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // Either outcome ends the wait; the next check fails with the stored value as its message
        // if login did not take.
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Filters the news item's comments by message and returns the first match's id; it expects at
     * least one match.
     */
    private String commentId(String newsId, String message) {
        synchronized (server) {
            return String.valueOf(Call.where(Call.where(server.getStore().list("news_comments"), "news_id", newsId), "message", message)
                    .get(0).get("comment_id"));
        }
    }

    /** The like count of the comment row showing this text. */
    private static TextView likeOf(View list, String text) {
        // Climbs parents from the shown text until a view contains tv_like, then returns that like
        // view.
        View row = find(list, text);
        while (row.findViewById(R.id.tv_like) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_like);
    }

    /**
     * Depth-first search that matches only TextViews that are shown and whose text contains the
     * given text; returns the first match or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Gathers the text of every TextView in the tree, EditTexts and hidden views included, in
     * depth-first order.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Polls for up to 20 s of real time. Each round tests the condition, advances the main looper
     * by 200 ms of simulated time, and sleeps 20 ms so other threads can proceed. After the
     * deadline it tests once more.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
