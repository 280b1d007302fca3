/*
 * Drives the app's weibo topic screens inside Robolectric against the in-process stub server. Each
 * test seeds rows in the server's store, starts a screen through its static opener, turns the
 * recorded start intent into a live activity with follow, and polls the view tree with idleUntil
 * and find until the expected text shows. setUp must run first: it grants the requested
 * permissions, lets StartActivity finish its launch, registers and logs in a fresh user, seeds one
 * open topic with no readings, and waits for the login's club data. Store reads and writes hold
 * the server's monitor, because the app's requests are subscribed on RxJava's io threads.
 */
package com.evneren.gugu.weibo;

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
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.conference.activity.BlogTopicSearchActivity;
import com.evneren.gugu.modules.conference.controller.BlogTopicSearchActController;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.weibo.PublishPostActivity;
import com.evneren.gugu.modules.weibo.WeiboClubActivity;
import com.evneren.gugu.modules.weibo.WeiboTopicActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.ClubSocialActions;
import stubserver.StubServer;

/** Weibo topics: a post naming a topic links to the topic's page, which counts its readings and posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WeiboTopicTest {
    /**
     * The tests never reset this store, so every test works with fresh ids and with names built
     * from them.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The clock modulo 10^8 is zero-padded to eight digits, so the number always has eleven
     * characters: a nanoTime of 123456789012 gives "13556789012". This keeps each test's
     * registered phone apart from earlier ones.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's row; myClub reads its user_id for the membership it seeds.
     */
    private Map<String, Object> me;
    /**
     * The name embeds the topic id, so text lookups match only this test's topic.
     */
    private String topic, name;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stands in front
        // of the activities the tests start.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity counts as done once it has started its next activity; that intent is taken
        // off the queue here.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "topical" + me.get("user_id"));
            topic = server.getStore().newId();
            name = "Harbour" + topic;
            // Status 1 marks a topic that may be chosen; the search test seeds a status 0 topic
            // that is refused. A read_count of 0 makes the first page open show 1.
            server.getStore().list("weibo_topics").add(Call.map("topic_id", topic, "name", name, "desc", "Draw the harbour",
                    "status", 1, "read_count", 0));
        }
        // A one-element array lets the lambdas record either the profile or the throwable, so the
        // wait also ends when login fails.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message prints whatever login recorded, for example the exception.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void aPostNamingATopicOpensTheTopicPage() throws Exception {
        // A club the user belongs to with member_type_id 1, so the post can be published in it.
        String club = myClub();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PublishPostActivity.openForNormalComicPostBar(from, club);
        // Robolectric only records the start intent; follow builds the publish screen from it.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Activity publish = follow(from, PublishPostActivity.class);
        ((EditText) publish.findViewById(R.id.let_post_title)).setText("Harbour at dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText("#" + name + "# " + CONTENT);
        Thread.sleep(1100);
        // click climbs from the title bar's action text to its nearest clickable ancestor before
        // tapping.
        assertTrue(click(((BackTitleBar) publish.findViewById(R.id.titleBar)).getActionTextView()));
        // The publish screen finishes itself after a successful post; if it is still open after 20
        // s, the test fails with "not published".
        assertTrue("not published", idleUntil(() -> publish.isFinishing()));

        // the club's list shows the post with its topic first; a tap on the topic opens its page
        WeiboClubActivity.open(from, club);
        Activity list = follow(from, WeiboClubActivity.class);
        // The list shows the topic tag in front of the body, which already starts with the tag.
        // For name Harbour42 the text is "#Harbour42##Harbour42# The boats came in…".
        String desc = "#" + name + "#" + "#" + name + "# " + CONTENT;
        assertTrue(idleUntil(() -> find(list.getWindow().getDecorView(), desc) != null));
        TextView text = (TextView) find(list.getWindow().getDecorView(), desc);
        // The range 0 to name.length() + 2 covers exactly the leading "#name#" tag. Exactly one
        // clickable span must lie there.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, name.length() + 2, ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calls the span's handler as a tap would; the topic page is then started from the list
        // activity.
        spans[0].onClick(text);
        Activity page = follow(list, WeiboTopicActivity.class);
        assertTrue(idleUntil(() -> ("#" + name + "#").equals(text(page, R.id.topic_title))));
        // One post names the topic, and this first open of the page is its single reading since
        // read_count was seeded as 0.
        assertEquals("1", text(page, R.id.topic_weibo_num));
        assertEquals("1", text(page, R.id.topic_read_num));
        assertEquals("Draw the harbour", text(page, R.id.topic_desc));
        // The topic page lists the same post text as the club list.
        assertTrue(idleUntil(() -> find(page.getWindow().getDecorView(), desc) != null));
    }

    @Test
    public void aTopicWithoutPostsCountsItsReadings() throws Exception {
        // Each open of the page counts one reading, so the first pass expects "1" and the second
        // "2". No post names this topic, so the post count stays "0" on both passes.
        for (int reading = 1; reading <= 2; reading++) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            WeiboTopicActivity.open(from, topic, name);
            Activity page = follow(from, WeiboTopicActivity.class);
            // A per-pass final copy that the polling lambda can capture.
            String count = String.valueOf(reading);
            assertTrue(idleUntil(() -> count.equals(text(page, R.id.topic_read_num))));
            assertEquals("0", text(page, R.id.topic_weibo_num));
        }
    }

    /** A reload with the hot tab chosen asks for the hot posts again, not for the newest tab behind it. */
    @Test
    public void aReloadOnTheHotTabReloadsTheHotPosts() throws Exception {
        AtomicInteger hot = new AtomicInteger();
        // Replaces the server's answer for the hot-list route with an empty list and counts how
        // many times it is asked.
        server.on("Weibo/get_hot_topic_weibo_list", c -> {
            hot.incrementAndGet();
            return Call.map("list", new ArrayList<>());
        });
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            WeiboTopicActivity.open(from, topic, name);
            WeiboTopicActivity page = (WeiboTopicActivity) follow(from, WeiboTopicActivity.class);
            ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(1);
            assertTrue("the hot tab never loaded", idleUntil(() -> hot.get() == 1));
            // A reload must ask for the hot list again, bringing the counter to 2, rather than
            // loading the newest tab.
            page.onReload();
            assertTrue("the hot tab was not reloaded", idleUntil(() -> hot.get() == 2));
        } finally {
            // Puts the stub server's default handlers back, so this override does not carry into
            // later tests that share the server.
            ClubSocialActions.register(server);
        }
    }

    @Test
    public void aTopicIsSearchedByPartOfItsNameAndChosen() throws Exception {
        synchronized (server) {
            // Two more topics whose names contain the keyword. The one with 100000 readings leads
            // the hot list; the status 0 one is banned.
            server.getStore().list("weibo_topics").add(Call.map("topic_id", server.getStore().newId(), "name", name + " lights",
                    "desc", "", "status", 1, "read_count", 100000));
            server.getStore().list("weibo_topics").add(Call.map("topic_id", server.getStore().newId(), "name", name + " closed",
                    "desc", "", "status", 0, "read_count", 0));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Results are read back from the search screen's shadow, not delivered to from.
        BlogTopicSearchActivity.open(from, 1001, BlogTopicSearchActController.class);
        Activity search = follow(from, BlogTopicSearchActivity.class);
        // the hot topics, the most read first
        assertTrue("no hot topics", idleUntil(() -> find(search.getWindow().getDecorView(), name + " lights") != null));

        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        // tv_search starts the search for the text in et_search.
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        // Each result shows its name wrapped in "#". All three topics containing the keyword must
        // be listed, the banned one included.
        assertTrue("no results", idleUntil(() -> find(search.getWindow().getDecorView(), "#" + name + "#") != null
                && find(search.getWindow().getDecorView(), "#" + name + " lights#") != null
                && find(search.getWindow().getDecorView(), "#" + name + " closed#") != null));

        // a banned topic may not be chosen
        assertTrue(click(find(search.getWindow().getDecorView(), "#" + name + " closed#")));
        // The refusal shows the blog_search_ban text as a toast and leaves the search open.
        assertEquals(app.getString(R.string.blog_search_ban), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());

        assertTrue(click(find(search.getWindow().getDecorView(), "#" + name + " lights#")));
        assertTrue(search.isFinishing());
        // Choosing an open topic finishes the search with RESULT_OK and returns the chosen
        // BlogTopicItem under "key_topic".
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(name + " lights", ((BlogTopicItem) shadowOf(search).getResultIntent().getSerializableExtra("key_topic")).getName());
    }

    @Test
    public void aKeywordNoTopicHoldsIsOfferedAsANewTopic() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BlogTopicSearchActivity.open(from, 1001, BlogTopicSearchActController.class);
        Activity search = follow(from, BlogTopicSearchActivity.class);
        // Built from this test's topic id, so no seeded topic name contains it.
        String fresh = "Lighthouse" + topic;
        ((EditText) search.findViewById(R.id.et_search)).setText(fresh);
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertTrue("not offered", idleUntil(() -> find(search.getWindow().getDecorView(), "#" + fresh + "#") != null));
        assertTrue(click(find(search.getWindow().getDecorView(), "#" + fresh + "#")));
        // A keyword chosen as a new topic comes back with topic_id "0".
        assertEquals("0", ((BlogTopicItem) shadowOf(search).getResultIntent().getSerializableExtra("key_topic")).getTopic_id());
    }

    /**
     * The post body; the club list and topic page show it after the topic tag.
     */
    private static final String CONTENT = "The boats came in at dusk and we drew them from the pier, ink and wash, three pages.";

    /**
     * Adds a club and a membership row for me under the server's lock and returns the club id. It
     * needs me, so it may only run after setUp.
     */
    private String myClub() {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", "Pier " + id, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            return id;
        }
    }

    /**
     * Returns null when the page has no such view yet, so the literal.equals(text(...)) checks in
     * the polls stay false instead of throwing.
     */
    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Takes recorded intents from `from` until one names the expected class; intents skipped on
     * the way are consumed and lost. The found intent is then built into a created, started and
     * resumed activity.
     */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Tapping text usually has to reach the row or button that holds it, so this walks up to the
     * nearest clickable ancestor. It returns false when nothing was found.
     */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string exactly;
     * contentEquals also compares spanned text. Views that are not shown are skipped, so a hidden
     * copy of the same text does not match.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time (a loaded machine is slow). */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; the looper's idleFor moves only Robolectric's clock.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            // The condition is checked before any idling, so one that already holds returns at
            // once.
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round runs the main-looper tasks due within the next 200 ms of simulated time,
            // then sleeps so the io threads can deliver responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final round still
        // counts.
        return done.getAsBoolean();
    }
}
