/*
 * Robolectric test of the sections entry in the recommend feed's header, run against the stub back
 * end. setUp seeds a header entry, one box, two sections and three section groups whose ids begin
 * with a per-instance tag. The test walks HomeActivity, SectionListActivity and
 * SectionDetailActivity, building each screen by hand from the intent the previous click recorded,
 * since Robolectric records started activities without launching them. Each step pumps the main
 * looper until the seeded titles are shown before clicking.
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
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.recommend.special.old.SectionDetailActivity;
import com.evneren.gugu.modules.home.recommend.special.old.SectionListActivity;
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
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The sections entry of the recommend feed's header: the sections the back end holds, and each one's serials. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SectionTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-instance prefix for seeded ids and titles: "S" plus nanoTime modulo 1,000,000.
     */
    private final String tag = "S" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        synchronized (server) {
            // the operator's header entry: a native screen (type 2), the sections (sp_type 4), above a feed
            server.getStore().list("active_block").add(Call.map("block_id", 4, "type", 2, "sp_type", 4, "img_url", ""));
            // This box has no _serials_json entry, unlike the boxes the other home tests seed.
            server.getStore().list("recommend_boxes").add(Call.map("id", tag + "-b", "type", 6, "title", "box"));
            // Both sections are inserted at the front, so "Night reads" ends up ahead of "Summer
            // picks".
            server.getStore().list("sections").add(0, Call.map("section_id", tag + "-1", "section_title", tag + " Summer picks",
                    "intro", "sunny", "title_image", ""));
            server.getStore().list("sections").add(0, Call.map("section_id", tag + "-2", "section_title", tag + " Night reads",
                    "intro", "dark and quiet", "title_image", ""));
            // Serials 1 and 2 belong to section "<tag>-2" (Night reads) and serial 3 to "<tag>-1".
            // The Night reads page must therefore show the first two and not serial 3.
            for (int i = 1; i <= 2; i++) {
                server.getStore().list("section_groups").add(Call.map("section_id", tag + "-2", "group_id", tag + "-g" + i,
                        "group_name", tag + " serial " + i, "title_image", "", "nickname", "author" + i));
            }
            server.getStore().list("section_groups").add(Call.map("section_id", tag + "-1", "group_id", tag + "-g3",
                    "group_name", tag + " serial 3", "title_image", "", "nickname", "author3"));
        }
    }

    @After
    public void tearDown() {
        synchronized (server) {
            // Both lists are cleared outright; the tagged sections and section groups stay in the
            // store.
            server.getStore().list("active_block").clear();
            server.getStore().list("recommend_boxes").clear();
        }
    }

    /** Header entry → both sections → one section's page with its two serials → a serial opens. */
    @Test
    public void headerEntryOpensSectionsAndASectionItsSerials() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        RecyclerView feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        // entries() is null until the feed has a child; the wait then needs exactly the one seeded
        // entry.
        assertTrue("the header's entry never showed", idleUntil(() -> entries(feed) != null && entries(feed).getChildCount() == 1));
        assertTrue(entries(feed).getChildAt(0).performClick());
        // The click only records the intent; the next screen is built from it below.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the entry opened nothing", next);
        assertEquals(SectionListActivity.class.getName(), next.getComponent().getClassName());

        Activity sections = Robolectric.buildActivity(SectionListActivity.class, next).setup().get();
        View list = sections.findViewById(R.id.frameContent);
        assertTrue("the sections never showed", idleUntil(() -> find(list, tag + " Summer picks") != null && find(list, tag + " Night reads") != null));
        // The title's parent is the clickable section row.
        assertTrue(((View) find(list, tag + " Night reads").getParent()).performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SectionDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity section = Robolectric.buildActivity(SectionDetailActivity.class, next).setup().get();
        View page = section.findViewById(R.id.recycler_view);
        // Also waits for the section's intro, "dark and quiet", which shows the page loaded Night
        // reads.
        assertTrue("the section's serials never showed", idleUntil(() -> find(page, tag + " serial 1") != null
                && find(page, tag + " serial 2") != null && find(page, "dark and quiet") != null));
        assertNull(find(page, tag + " serial 3"));
        // The title's grandparent is the row; its id is checked so the click goes to view_group.
        View row = (View) find(page, tag + " serial 2").getParent().getParent();
        assertEquals(R.id.view_group, row.getId());
        assertTrue(row.performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the group id, "<tag>-g2", as the serial id.
        assertEquals(tag + "-g2", next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /** The entries of the feed's header row (its first row, once loaded). */
    private static RecyclerView entries(RecyclerView feed) {
        // The header is the feed's first child, and its nested recycler_view holds the entries.
        // Returns null while the feed has no rows.
        return feed.getChildCount() == 0 ? null : feed.getChildAt(0).findViewById(R.id.recycler_view);
    }

    private static TextView find(View v, String text) {
        // Depth-first search returning the first shown TextView whose text equals the string
        // exactly, or null.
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
        // Polls for up to 20 seconds of wall time. Each pass idles the main looper 300 ms, checks,
        // then sleeps 100 ms, with a last check after the deadline; an interrupt only restores the
        // flag.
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
}
