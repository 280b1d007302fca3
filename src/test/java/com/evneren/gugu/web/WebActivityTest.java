/*
 * Checks the news page that WebActivity shows when opened through open2 with a news id, against a
 * news row and comments seeded in the stub server. The screen's list is the refreshable view
 * inside a PullToRefreshListView. The test builds every adapter row, takes the row whose first
 * child is a WebView as the body, and takes the row holding comment text as the footer. A tapped
 * comment and the bottom bar's comment button must each start an activity; the button is checked
 * and tapped through the Shown helpers. A missing id must end in the loading widget's failed
 * state.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.plan.widget.PlanCommentView;
import com.evneren.gugu.modules.web_h5.WebActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The news page a news banner (link type 1) opens by the news id: body, title, the two newest comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WebActivityTest {
    /**
     * One stub server is shared by the application and all tests; store writes here happen while
     * holding the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void aNewsBannerShowsTheBodyTitleAndTwoNewestCommentsAndACommentOpensTheCommentScreen() throws Exception {
        String id = "news" + System.nanoTime();
        synchronized (server) {
            server.getStore().list("news").add(Call.map("news_id", id, "title", "Panel flow " + id, "body", "<p>Read left to right</p>"));
            // Three comments are added; the footer is expected to list the first two added and not
            // the third.
            for (String m : new String[]{"wide panels", "tall panels", "tiny panels"}) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", "framer " + m.split(" ")[0]);
                server.getStore().list("news_comments").add(Call.map("comment_id", "nc" + server.getStore().newId(),
                        "news_id", id, "user_id", u.get("user_id"), "message", m, "like_num", 0, "create_time", "1700000000"));
            }
        }
        Activity page = open(id);
        // the screen's own title bar
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        View bar = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ImageActionTitleBarView) bar = root.getChildAt(i);
        }
        // An effectively final copy, so the lambda below can use it.
        View titleBar = bar;
        assertTrue(idleUntil(() -> texts(titleBar).contains("Panel flow " + id)));
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, whose adapter
        // holds the rows.
        ListView lv = ((PullToRefreshListView) page.findViewById(R.id.aw_ll_ptrlvListNewsImg)).getRefreshableView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        // the list's own rows hold the page (a header) and the comments (a footer), after the pull-to-refresh's
        List<View> rows = new ArrayList<>();
        // Builds each row once with no view to reuse; the later waits and checks read these same
        // row views.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, lv));
        WebView web = null;
        for (View row : rows) {
            // A body row is a ViewGroup whose first child is a WebView; if several match, the last
            // one wins.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0 && ((ViewGroup) row).getChildAt(0) instanceof WebView) {
                web = (WebView) ((ViewGroup) row).getChildAt(0);
            }
        }
        assertNotNull(web);
        assertEquals("<p>Read left to right</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Polls the already-built rows until one holds the second comment's text.
        assertTrue(idleUntil(() -> rows.stream().anyMatch(r -> texts(r).contains("tall panels"))));
        ViewGroup footer = (ViewGroup) rows.stream().filter(r -> texts(r).contains("tall panels")).findFirst().get();
        assertTrue(texts(footer).toString(), texts(footer).contains("wide panels"));
        assertFalse(texts(footer).toString(), texts(footer).contains("tiny panels"));
        // The count line is formatted with the string "3", and the footer's text must match that
        // formatting exactly.
        assertTrue(texts(footer).toString(), texts(footer).contains(app.getString(R.string.web_comments, "3")));

        View talk = find(footer, "tall panels");
        while (!(talk instanceof PlanCommentView)) talk = (View) talk.getParent();
        // Climbs from the comment's text to its PlanCommentView row and clicks it.
        assertTrue(talk.performClick());
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertNotNull(comments);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen must receive this news item's id as its extra.
        assertEquals(id, comments.getStringExtra(CommentActivity.KEY_NEWS_ID));
        // the bottom bar's comment, under the page, takes a finger
        View comment = page.findViewById(R.id.relativeLayoutComment);
        // The button must lie in the window, and is then tapped as a finger would tap it rather
        // than through performClick.
        assertTrue("comment is not on screen", Shown.inWindow(comment));
        Shown.tap(comment);
        // Any started activity counts as the tap having opened something.
        assertTrue("comment opened nothing", idleUntil(() -> shadowOf(page).getNextStartedActivity() != null));
    }

    @Test
    public void aNewsIdThatIsNotThereShowsTheFailedLoading() throws Exception {
        Activity page = open("gone" + System.nanoTime());
        ComicLoadingWidget loading = page.findViewById(R.id.loading_view);
        assertTrue(idleUntil(() -> loading.getCurrentState() == ComicLoadingWidget.COMIC_LOADING_FAIL));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    /**
     * Opens the page titled "News" for the id from a plain activity, and builds the screen from
     * the intent that call started.
     */
    private Activity open(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.open2(from, "News", id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text contains the given text; hidden views match
     * too; returns null if none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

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
     * by 200 ms, and sleeps 20 ms so other threads can proceed. After the deadline it tests once
     * more.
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
