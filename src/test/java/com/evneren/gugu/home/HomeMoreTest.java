/*
 * Robolectric tests that seed the stub server's home_content list with one serials block of three
 * works, drive the start screen through to the home tab's featured feed, and check the block, its
 * "more" page and the "more channels" page. Each test instance builds its own tag, so its titles
 * cannot match rows other tests left behind. startToFeed walks from the start screen to the feed
 * view, and find locates text that is shown. The idleUntil overloads advance the main looper and
 * sleep between checks, so the app's network work can post its answers back.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.channels.RecommendChannelActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home_more.HomeMoreActivity;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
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

/**
 * With the server's config leaving the recommend feed off, the home tab shows the featured blocks;
 * a block shows as many works as its grid holds and its "more" page lists them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class HomeMoreTest {
    /**
     * Comes from the hosted application, so the app under test answers from the same store these
     * tests write into.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the low six digits of nanoTime, e.g. a time ending in 4123456 gives "M123456"; every
     * seeded name starts with it.
     */
    private final String tag = "M" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission checks on the start screen
        // do not stop the path to home.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<Map<String, Object>> works = new ArrayList<>();
        // The works get ids 7001 to 7003 and the names "serial 1" to "serial 3", each with its own
        // author; the third is the one the first test opens.
        for (int i = 1; i <= 3; i++) {
            works.add(Call.map("obj_id", 7000 + i, "obj_type", 6, "obj_name", tag + " serial " + i, "obj_img", "",
                    "obj_desc", "", "obj_owner", Call.map("owner_id", 1, "owner_name", "author" + i)));
        }
        // Each store change in these tests is made while holding the server's monitor, so it does
        // not interleave with other holders of that lock.
        synchronized (server) {
            // a serials block (category 6) at position 5, one row of two columns
            server.getStore().list("home_content").add(Call.map("category", 6, "target_id", 5, "name", tag + " Editors' serials",
                    "display", Call.map("column", 2, "row", 1), "content_list", works));
        }
    }

    @After
    public void tearDown() {
        synchronized (server) {
            // Clears the whole list, not only this test's block, so the next test starts from an
            // empty home_content.
            server.getStore().list("home_content").clear();
        }
    }

    /** Start → home: the block shows its first two works; "more" lists all three; one opens. */
    @Test
    public void blockShowsItsGridAndMoreListsAll() throws Exception {
        // One row of two columns gives two cells, so serials 1 and 2 must appear and serial 3 must
        // not; find skips views that are not shown.
        View feed = startToFeed();
        assertTrue("the block never showed", idleUntil(() -> find(feed, tag + " Editors' serials") != null
                && find(feed, tag + " serial 2") != null));
        assertNull(find(feed, tag + " serial 3"));

        // The title's direct parent must hold the more button among its descendants.
        View block = (View) find(feed, tag + " Editors' serials").getParent();
        assertTrue(block.findViewById(R.id.more).performClick());
        // getNextStartedActivity consumes the intent, so a later call sees only starts made after
        // this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("more opened nothing", next);
        assertEquals(HomeMoreActivity.class.getName(), next.getComponent().getClassName());

        // The more page is built from the intent the click produced, so it gets whatever extras
        // the block passed.
        Activity more = Robolectric.buildActivity(HomeMoreActivity.class, next).setup().get();
        RecyclerView list = more.findViewById(R.id.recycler_view);
        assertTrue("the block's works never showed", idleUntil(() -> find(list, tag + " serial 1") != null
                && find(list, tag + " serial 3") != null && find(list, "author3") != null));
        // The more page's title bar must repeat the block's name.
        assertNotNull(find(more.findViewById(R.id.titleBar), tag + " Editors' serials"));
        // Walks up from the title text until it reaches the RecyclerView's direct child, the row
        // view whose click is tested.
        View row = (View) find(list, tag + " serial 3").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
        // "7003" is the third work's obj_id, 7000 + 3, read back as a string extra.
        assertEquals("7003", next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /** The featured home's "more channels" lists the channels the operator picked, in that order, with their followers. */
    @Test
    public void moreChannelsListsTheOperatorsPicks() throws Exception {
        // Channels are added c1 then c2, but the picks list c2 then c1, so the expected order can
        // only come from selected_channels; only c2 gets a follow record.
        synchronized (server) {
            for (int i = 1; i <= 2; i++) {
                server.getStore().list("channels").add(Call.map("channel_id", tag + "-c" + i, "title", tag + " channel " + i, "desc", ""));
            }
            server.getStore().list("channel_follows").add(Call.map("channel_id", tag + "-c2", "user_id", "1"));
            server.getStore().list("selected_channels").add(Call.map("channel_id", tag + "-c2", "tag", 1));
            server.getStore().list("selected_channels").add(Call.map("channel_id", tag + "-c1", "tag", 2));
        }
        View feed = startToFeed();
        assertTrue("no more channels", idleUntil(() -> feed.findViewById(R.id.more_channel) != null));
        assertTrue(feed.findViewById(R.id.more_channel).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendChannelActivity.class.getName(), next.getComponent().getClassName());

        Activity channels = Robolectric.buildActivity(RecommendChannelActivity.class, next).setup().get();
        RecyclerView list = channels.findViewById(R.id.channel_container).findViewById(R.id.recycler_view);
        // Both picks must be laid out as rows before their texts are read by child index.
        assertTrue("the picks never showed", idleUntil(() -> list.getChildCount() == 2));
        assertEquals(tag + " channel 2", ((TextView) list.getChildAt(0).findViewById(R.id.channel_title)).getText().toString());
        // Channel 2's follow count text must reflect its single channel_follows record.
        assertEquals("关注 1", ((TextView) list.getChildAt(0).findViewById(R.id.follow_num)).getText().toString());
        assertEquals(tag + " channel 1", ((TextView) list.getChildAt(1).findViewById(R.id.channel_title)).getText().toString());
        synchronized (server) {
            // Only selected_channels is cleared here.
            server.getStore().list("selected_channels").clear();
        }
    }

    /** Start → home: the home tab's featured feed. */
    private View startToFeed() {
        // Each round is one idleUntil step with a condition of false: 300 ms of looper time and
        // 100 ms of sleep, for up to 60 rounds.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent toHome = null;
        for (int i = 0; i < 60 && toHome == null; i++) {
            idleUntil(() -> false, 1);
            toHome = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start never opened the home screen", toHome);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // The home activity's first fragment is taken as the production page; its second child
        // fragment holds the featured feed, whose recycler_view is returned.
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        return production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
    }

    private static TextView find(View v, String text) {
        // The search is depth-first and the first match wins; contentEquals compares the
        // CharSequence itself, and isShown rejects views that are hidden themselves or sit under a
        // hidden ancestor.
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
        // The wait is bounded by wall clock, up to 20 s: each round advances the main looper 300
        // ms, checks, then sleeps 100 ms so background threads can post their results; one last
        // check follows the deadline.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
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

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Takes the same step as the timed overload, but for a fixed number of rounds instead of
        // until a deadline.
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
