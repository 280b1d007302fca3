/*
 * Checks the home feed's web-comic block end to end. setUp puts a block of three web comics, named
 * with a per-run tag, into the stub store's home_content list, and tearDown removes that same map.
 * The test starts StartActivity, follows its intent to HomeActivity, and finds the block by its
 * tagged title in a feed fragment. It then taps "more" and, in HomeMoreActivity, taps the second
 * comic's row to check that a WebViewActivity intent with that comic's URL starts. Views are found
 * by their visible text through find, and the looper is advanced by the two idleUntil variants.
 */
package com.evneren.gugu.comic;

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
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home_more.HomeMoreActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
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

/** Web comics: the featured web-comic block's "more" lists all web comics; one opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class WebComicListTest {
    /**
     * Shared stub back end; changes to home_content are made under its lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A tag from the last six digits of nanoTime, such as W123456. It keeps this run's titles
     * apart from other content already in the shared store.
     */
    private final String tag = "W" + System.nanoTime() % 1_000_000L;
    /**
     * The exact map that was added, kept so tearDown can remove that instance and nothing else.
     */
    private Map<String, Object> block;

    @Before
    public void setUp() throws Exception {
        // Grants all requested permissions before StartActivity runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<Map<String, Object>> works = new ArrayList<>();
        // Builds three works with ids 8101 to 8103, each with its own title, description, tag and
        // URL. The later check matches the text of comics 1, 2 and 3 and opens /web/2.
        for (int i = 1; i <= 3; i++) {
            works.add(Call.map("obj_id", 8100 + i, "obj_type", 11, "obj_name", tag + " web " + i, "obj_img", "app/comic/web" + i + ".png",
                    "obj_desc", "episode " + i, "obj_tag", java.util.Arrays.asList("tag" + i), "obj_url", "http://127.0.0.1/web/" + i,
                    "obj_owner", Call.map("owner_id", 1, "owner_name", "artist" + i)));
        }
        // Category 11 with a display of 3 columns and 1 row; the matching "more" button is what
        // the test taps.
        block = Call.map("category", 11, "target_id", 7, "name", tag + " Web comics", "display", Call.map("column", 3, "row", 1),
                "content_list", works);
        synchronized (server) {
            // New blocks go at the end of home_content, so the feed can show this block next to
            // whatever is already there.
            server.getStore().list("home_content").add(block);
        }
    }

    @After
    public void tearDown() {
        synchronized (server) {
            // Without this removal, the block would stay in the shared store for the tests that
            // run next.
            server.getStore().list("home_content").remove(block);
        }
    }

    @Test
    public void moreListsAllWebComicsAndOneOpensItsPage() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent toHome = null;
        // Polls for the start screen's intent for up to 60 rounds. Each round advances the looper
        // by 300 ms and sleeps 100 ms. The condition is always false, so idleUntil is used only
        // for that side effect.
        for (int i = 0; i < 60 && toHome == null; i++) {
            idleUntil(() -> false, 1);
            toHome = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start never opened the home screen", toHome);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Assumes the home screen's first fragment is the ProductionFragment.
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Uses the feed list of the ProductionFragment's second child fragment, which is where
        // this block appears.
        View feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        assertTrue("the block never showed", idleUntil(() -> find(feed, tag + " Web comics") != null));

        // The title's parent is the block's view, and the block's own "more" button is searched
        // for within it.
        View block = (View) find(feed, tag + " Web comics").getParent();
        assertTrue(block.findViewById(R.id.more).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("more opened nothing", next);
        assertEquals(HomeMoreActivity.class.getName(), next.getComponent().getClassName());

        Activity more = Robolectric.buildActivity(HomeMoreActivity.class, next).setup().get();
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // Waits until titles, a description and a tag from different works are all shown, which
        // means the list is filled, not just created.
        assertTrue("the web comics never showed", idleUntil(() -> find(list, tag + " web 1") != null
                && find(list, tag + " web 3") != null && find(list, "episode 2") != null && find(list, "tag3") != null));
        // Climbs from the title to the list's direct child, because the click listener is on the
        // row's item view.
        View row = (View) find(list, tag + " web 2").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The URL is checked anywhere in the extras' string form, so the test does not depend on
        // the extra's key.
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains("http://127.0.0.1/web/2"));
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly and which is
     * shown, so hidden copies are skipped.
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

    /**
     * Unlike the other tests' helper, this one advances the looper by 300 ms before each check. It
     * has no InterruptedException in its signature, because it re-sets the interrupt flag itself.
     * After the 20 s deadline it checks the condition one last time.
     */
    private static boolean idleUntil(BooleanSupplier done) {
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
