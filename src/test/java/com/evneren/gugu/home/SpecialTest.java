/*
 * Runs the home feed's recommend list against the stub back end that the hosted application holds.
 * setUp seeds one recommend box of type 9 and a special that has two works by a new author. The
 * test taps the box, builds the activity its intent names, checks the special page, then taps a
 * work and checks the intent it starts. Robolectric keeps the main looper paused, so idleUntil
 * advances it while replies arrive, and find walks the view tree for visible text. Seeded rows
 * carry a per-instance tag so they stay apart from other rows in the shared store.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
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
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A special's box in the recommend feed opens the special, which lists its works as the back end holds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SpecialTest {
    /**
     * One store, shared with the app's network layer and with other tests; the edits below are
     * made only while holding its monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Prefix from the last six digits of nanoTime, so this run's names differ from rows other runs
     * left, e.g. nanoTime 123456789 gives "P456789". find matches text exactly, so the tag is what
     * keeps it from hitting an older row.
     */
    private final String tag = "P" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, read from its package info, before
        // any screen is built.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        synchronized (server) {
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", tag + " Ink");
            // The box list is emptied first so the seeded box is the only one, which makes it the
            // row after the feed's header.
            server.getStore().list("recommend_boxes").clear();
            // a special's box (type 9) pointing at the special, which has a background to tile
            server.getStore().list("recommend_boxes").add(Call.map("id", tag + "-b", "type", 9, "title", "special",
                    "image", "", "jump_id", tag + "-sp"));
            // Both works name the new author's user_id, and the test later expects that author's
            // nickname (tag + " Ink") on the special page.
            server.getStore().list("specials").add(Call.map("special_id", tag + "-sp", "title", tag + " Autumn special",
                    "image", "", "bg_image", tag + "-bg.png", "style", 1, "works", Arrays.asList(
                            Call.map("group_id", tag + "-g1", "title", tag + " first work", "title_image", "", "desc", "one",
                                    "author_id", author.get("user_id"), "type", 3),
                            Call.map("group_id", tag + "-g2", "title", tag + " second work", "title_image", "", "desc", "two",
                                    "author_id", author.get("user_id"), "type", 3))));
        }
    }

    @After
    public void tearDown() {
        synchronized (server) {
            // Only the boxes are removed. The special and the author stay in the store, so a later
            // feed starts without this box.
            server.getStore().list("recommend_boxes").clear();
        }
    }

    /** Feed box → special page with its title, both works and their author's name → a work opens. */
    @Test
    public void specialBoxOpensTheSpecialAndItsWorks() throws Exception {
        // setup() runs create, start and resume, so the home's fragments exist once it returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The first fragment the manager holds is taken as the production tab; the cast throws at
        // once if it is something else.
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The second child fragment holds the recommend feed; its view must already exist or
        // getView() is null here.
        RecyclerView feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        // the header row, then the box
        assertTrue("the box never showed", idleUntil(() -> feed.getChildCount() >= 2 && feed.getChildAt(1).findViewById(R.id.sdv_img) != null));
        // performClick returns true only when a click listener ran, so this checks that the box is
        // clickable and taps it in one step.
        assertTrue(feed.getChildAt(1).performClick());
        // Robolectric records started activities instead of launching them; the next one recorded
        // is the box's target.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the box opened nothing", next);
        assertEquals(SpecialDetailActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent builds a fresh activity, so its extras reach the special page as the
        // app passed them.
        Activity special = Robolectric.buildActivity(SpecialDetailActivity.class, next).setup().get();
        View page = special.findViewById(R.id.recycler_view);
        assertTrue("the special's works never showed", idleUntil(() -> find(page, tag + " first work") != null
                && find(page, tag + " second work") != null));
        // The author's nickname must show on the page as well as the work titles.
        assertNotNull(find(page, tag + " Ink"));
        assertNotNull(find(special.findViewById(R.id.title_bar), tag + " Autumn special"));
        // The click goes to the title's parent, the row that holds it, and the assertion needs
        // that parent to have a listener.
        assertTrue(((View) find(page, tag + " second work").getParent()).performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
        // The second work's group_id must travel as the serials screen's id extra, e.g.
        // "P456789-g2".
        assertEquals(tag + "-g2", next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text and that isShown,
     * meaning it and its ancestors are visible and attached. contentEquals compares the
     * CharSequence content, so a spanned text still matches. It returns null when nothing matches,
     * including when the only match is hidden.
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

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        // The deadline is wall time, so the wait ends after about 20 s however much looper time
        // has been simulated. idleFor moves the paused main looper 300 ms ahead and runs what
        // falls due, while the 100 ms sleep gives real time to the threads that deliver replies.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again instead of being dropped; the loop still runs
                // until done or the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }
}
