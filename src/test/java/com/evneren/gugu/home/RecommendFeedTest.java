/*
 * Robolectric tests that drive the home screen's recommend page against the stub back end, filling
 * its store lists before a screen is built and emptying them after. Each test seeds boxes, config
 * or users whose ids and titles begin with a per-instance tag. It then builds HomeActivity, either
 * directly or through StartActivity, and pumps the main looper until the seeded titles are visible
 * in the feed's RecyclerView before clicking or scrolling. Most writes to the store are made while
 * holding the server's monitor. Shared helpers find a shown TextView by exact text, climb from a
 * view to its feed row, and pump the looper either against a 20-second deadline or for a fixed
 * number of rounds.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The home screen's recommend feed (page 1 of the home tab) lists the boxes the back end holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class RecommendFeedTest {
    /**
     * Stub back end reached through the test application; tests edit its store lists directly
     * instead of sending requests.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-instance prefix for seeded ids and titles: "F" plus nanoTime modulo 1,000,000, so a
     * nanoTime ending in 0042017 gives "F42017". Finds match only this test's rows, and cleanups
     * filter on it.
     */
    private final String tag = "F" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so permission checks in the screens
        // built below succeed.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The box list is emptied before and after each test, so a test sees only its own boxes;
        // the empty-feed test depends on this.
        boxes().clear();
    }

    @After
    public void tearDown() {
        boxes().clear();
    }

    /**
     * From the start, with the server's config turning the recommend feed on, two stored comic boxes
     * show with their serials' titles; tapping one opens that serial.
     */
    @Test
    public void storedSerialsShowAndOpen() throws Exception {
        addComicBox(1);
        addComicBox(2);
        // The flag goes into the server's config map before StartActivity is built, so the start
        // flow can receive it.
        synchronized (server) {
            server.getStore().config.put("is_open_recommend", 1);
        }
        RecyclerView feed;
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            Intent toHome = null;
            // Runs up to 60 rounds of one 300 ms looper idle and a 100 ms sleep, about 24 seconds
            // at worst, waiting for the start flow to launch its next activity. The supplier that
            // always returns false makes each call exactly one round.
            for (int i = 0; i < 60 && toHome == null; i++) {
                idleUntil(() -> false, 1);
                toHome = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the start never opened the home screen", toHome);
            assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
            // HomeActivity is built from the intent the start flow produced, so any extras it set
            // reach the home screen.
            feed = openFeed(toHome);
        } finally {
            // The flag is removed in finally, so a failed assertion does not leave it on for later
            // tests.
            synchronized (server) {
                server.getStore().config.remove("is_open_recommend");
            }
        }
        assertTrue("feed never showed the stored serials",
                idleUntil(() -> find(feed, tag + " serial 1") != null && find(feed, tag + " serial 2") != null));

        View card = cardOf(feed, find(feed, tag + " serial 2"));
        // performClick is true only when a click listener ran. The started intent must carry the
        // id of box 2's serial, "<tag>-s2", not the box id.
        assertTrue(card.performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("tapping the card opened nothing", next);
        assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tag + "-s2", next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /** The feed asks 30 boxes a page; scrolling to the end loads the next page behind them. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Each box is inserted at index 0, so counting down leaves the list ordered 1, 2, …, 31.
        // The first 30-box page therefore holds serials 1 to 30, and serial 31 can only arrive
        // with the second page.
        for (int i = 31; i >= 1; i--) {
            addComicBox(i);
        }
        RecyclerView feed = openFeed();
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) feed.getAdapter();
        assertTrue(idleUntil(() -> adapter.getContents().size() == 30));

        // Scrolling to the last adapter position, past the 30 content rows, is what triggers the
        // next-page request.
        feed.smoothScrollToPosition(adapter.getItemCount() - 1);
        assertTrue("the second page never came", idleUntil(() -> adapter.getContents().size() == 31));
        // the row above the load-more footer
        feed.scrollToPosition(adapter.getItemCount() - 2);
        assertTrue(idleUntil(() -> find(feed, tag + " serial 31") != null));
    }

    /** An empty feed shows the retry state; retrying after the back end gets a box shows it. */
    @Test
    public void emptyFeedShowsRetryThenTheNewBox() throws Exception {
        RecyclerView feed = openFeed();
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) feed.getAdapter();
        // An empty response leaves exactly one EmptyHolderData item. Also waiting for a laid-out
        // child lets row 0 be searched for the retry view.
        assertTrue("no empty state", idleUntil(() -> adapter.getContents().size() == 1
                && adapter.getItemData(0) instanceof EmptyHolderData && feed.getChildCount() > 0));
        View retry = feed.getChildAt(0).findViewById(R.id.tv_loading_again);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The box is added only after the empty state showed, so its title can appear only through
        // the retry request.
        addComicBox(1);
        assertTrue(retry.performClick());
        assertTrue("retry did not load the stored box", idleUntil(() -> find(feed, tag + " serial 1") != null));
    }

    /**
     * Logged in, each block's change button (官方 comics, multi movies, channels) replaces its serials with the
     * next ones the back end holds for that block.
     */
    @Test
    public void eachBlocksChangeShowsItsNextSerials() throws Exception {
        // Builds "132" plus eight zero-padded digits of nanoTime; e.g. 1234567 gives
        // "13201234567", so each run registers a new phone number.
        String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);
        List<Map<String, Object>> groups, channels;
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            groups = server.getStore().list("recommend_groups");
            channels = server.getStore().list("recommend_channels");
            // The block values line up with the box types set below: "1" with the comic box (type
            // 1) and "2" with the movie box (type 2). The channel block's next row lives in its
            // own list.
            groups.add(Call.map("block", "1", "id", tag + "-n1", "type", 3, "title", tag + " next comic", "image", ""));
            groups.add(Call.map("block", "2", "id", tag + "-n2", "type", 21, "title", tag + " next movie", "image", ""));
            channels.add(Call.map("id", tag + "-n3", "type", 30, "title", tag + " next channel", "image", ""));
            // These are parallel arrays by index: 0 is the channel box (type 3, serial type 30), 1
            // the comic box (type 1, serial type 3), and 2 the movie box (type 2, serial type 21).
            // The serial types match those of the next rows above.
            int[] types = {3, 1, 2};
            String[] kinds = {"channel", "comic", "movie"};
            int[] serialTypes = {30, 3, 21};
            for (int i = 0; i < 3; i++) {
                Map<String, Object> serial = Call.map("id", tag + "-o" + i, "type", serialTypes[i], "title", tag + " first " + kinds[i], "image", "");
                // Each box is inserted at index 0, so the boxes end up ordered movie, comic,
                // channel.
                boxes().add(0, Call.map("id", tag + "-b" + i, "type", types[i], "title", kinds[i] + " block",
                        "_serials_json", Arrays.asList(Call.map("obj", serial))));
            }
        }
        try {
            AtomicBoolean done = new AtomicBoolean();
            // Success and error both end the wait; this step does not look at the login result
            // itself.
            AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> done.set(true), e -> done.set(true));
            assertTrue(idleUntil(done::get));
            RecyclerView feed = openFeed();
            for (String kind : new String[] {"comic", "movie", "channel"}) {
                assertTrue(kind + " block not shown", idleUntil(() -> find(feed, tag + " first " + kind) != null));
                View card = cardOf(feed, find(feed, tag + " first " + kind));
                // The channel block's change control has a different view id from the other two
                // blocks'.
                View change = card.findViewById("channel".equals(kind) ? R.id.tv_toggle : R.id.layout_toggle);
                // Scrolls by the button's top plus the card's top minus half the feed height, so
                // the button lands near the middle. E.g. card top 900, button top 40 and feed
                // height 1400 give a 240 px scroll.
                feed.scrollBy(0, change.getTop() + card.getTop() - feed.getHeight() / 2);
                // One round lets the scroll and relayout settle before visibility is checked.
                idleUntil(() -> false, 1);
                assertTrue(Shown.inWindow(change));
                Shown.tap(change);
                assertTrue(kind + " not changed", idleUntil(() -> find(feed, tag + " next " + kind) != null));
                // The first serial must be gone, showing the change replaced the block's serials
                // rather than adding to them.
                assertNull(find(feed, tag + " first " + kind));
            }
        } finally {
            synchronized (server) {
                // Only this run's rows are removed from the group and channel lists; tearDown
                // clears the seeded boxes.
                groups.removeIf(g -> String.valueOf(g.get("id")).startsWith(tag));
                channels.removeIf(g -> String.valueOf(g.get("id")).startsWith(tag));
            }
        }
    }

    /**
     * The lock is held only while fetching the list; callers add to it and clear it afterwards.
     */
    private List<Map<String, Object>> boxes() {
        synchronized (server) {
            return server.getStore().list("recommend_boxes");
        }
    }

    /** A single-comic box (type 6) holding one comic serial (type 3). */
    private void addComicBox(int n) {
        // The serial gets id "<tag>-s<n>", title "<tag> serial <n>" and hot_num n. The box wraps
        // it as the single {"obj": serial} entry of _serials_json and goes to the front of the
        // list.
        Map<String, Object> serial = Call.map("id", tag + "-s" + n, "type", 3, "title", tag + " serial " + n,
                "image", "", "hot_num", n, "tags", Arrays.asList("fun"));
        synchronized (server) {
            boxes().add(0, Call.map("id", tag + "-b" + n, "type", 6, "title", "box " + n,
                    "_serials_json", Arrays.asList(Call.map("obj", serial))));
        }
    }

    /** The home screen; its home tab shows the recommend page. */
    private RecyclerView openFeed() {
        return openFeed(new Intent(app, HomeActivity.class));
    }

    private RecyclerView openFeed(Intent intent) {
        // setup() runs create, start and resume. The three fixed rounds, about 1.2 seconds, let
        // the fragments attach before they are read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idleUntil(() -> false, 3);
        // The first fragment is the ProductionFragment; its tab 1 and fragment list index 1 hold
        // the recommend page, whose recycler_view is the feed.
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, production.getCurrentTab());
        RecyclerView feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        assertNotNull(feed);
        return feed;
    }

    /** The feed row that holds the view. */
    private static View cardOf(RecyclerView feed, View inner) {
        // Precondition: inner must sit inside feed; the walk stops at the feed's direct child,
        // which is the row.
        View v = inner;
        while (v.getParent() != feed) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly and
     * that isShown, which needs the view and every ancestor visible. Returns null when none
     * matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) {
        // Polls against a 20-second wall-clock deadline. Each pass advances the main looper 300
        // ms, checks the supplier, then sleeps 100 ms of real time; one last check follows the
        // deadline.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored; later sleeps then throw at once, so the loop
                // keeps polling without pausing.
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Called with a supplier that never holds, this is a fixed pause of rounds times a 300 ms
        // looper idle plus a 100 ms sleep.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
