/*
 * Robolectric tests for the category flow. setUp seeds the shared stub back end with a header
 * entry, a feed box, two tags and three tagged works, all named from a per-instance tag. The tests
 * follow the path home feed header → category page → a tag's comic list, or a top tag → its rank.
 * Each next screen is built from the intent the previous click started. tearDown clears only the
 * header and feed lists, so tag and work rows from earlier tests stay in the store. The fresh tag
 * in each test instance keeps the assertions from matching them.
 */
package com.evneren.gugu.home;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.category.CategoryActivity;
import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.home.categorydetail.detail.CategoryComicListActivity;
import com.evneren.gugu.modules.home.categorydetail.rank.CategoryRankListActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The categories entry of the recommend feed's header opens the category page with the tags the back end holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class CategoryTest {
    /**
     * The stub server held by HostedApplication; the screens under test are expected to read from
     * its store.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String tag = "C" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Store edits are made under the server's monitor, as everywhere in these tests.
        synchronized (server) {
            // the operator's header entry: a native screen (type 2), the categories (sp_type 7)
            server.getStore().list("active_block").add(Call.map("block_id", 7, "type", 2, "sp_type", 7, "img_url", ""));
            // the feed under the header (an empty feed shows its empty state instead of the header)
            server.getStore().list("recommend_boxes").add(Call.map("id", tag + "-b", "type", 6, "title", "box"));
            // Only this tag is flagged top (1); the other is 0.
            server.getStore().list("comic_tags").add(Call.map("id", tag + "-1", "name", tag + " Romance", "image", "", "top", 1));
            server.getStore().list("comic_tags").add(Call.map("id", tag + "-2", "name", tag + " Sci-fi", "image", "", "top", 0));
            // The comic has 5 views and both tags. The drama has 50 views and only tag -1, and the
            // movie has 500 views and only tag -2. So tag -1 lists drama before comic and never
            // movie.
            server.getStore().list("tag_works").add(work("comic", 1, 5, tag + "-1", tag + "-2"));
            server.getStore().list("tag_works").add(work("drama", 2, 50, tag + "-1"));
            server.getStore().list("tag_works").add(work("movie", 3, 500, tag + "-2"));
        }
    }

    @After
    public void tearDown() {
        // Leaves comic_tags and tag_works as they are. Clearing active_block keeps the header at
        // this test's single entry, which the exact child count of 1 below relies on.
        synchronized (server) {
            server.getStore().list("active_block").clear();
            server.getStore().list("recommend_boxes").clear();
        }
    }

    /** Header entry → category page listing both tags → a tag opens its comic list. */
    @Test
    public void headerEntryOpensCategoriesAndATagOpensItsComics() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Assumes the first fragment is the production fragment, and below, that its page at index
        // 1 is the feed with a view already made.
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        RecyclerView feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        // Exactly one entry, since active_block holds only the block added in setUp.
        assertTrue("the header's entry never showed", idleUntil(() -> entries(feed) != null && entries(feed).getChildCount() == 1));
        RecyclerView entries = entries(feed);
        // performClick returns true only when a click listener ran.
        assertTrue(entries.getChildAt(0).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the entry opened nothing", next);
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        Activity categories = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        View page = categories.findViewById(R.id.discover_container);
        assertTrue("the tags never showed", idleUntil(() -> find(page, tag + " Romance") != null && find(page, tag + " Sci-fi") != null));
        // The click goes to the name's parent, the view the test expects to carry the listener.
        assertTrue(((View) find(page, tag + " Sci-fi").getParent()).performClick());
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CategoryComicListActivity.class.getName(), next.getComponent().getClassName());
        // The chosen tag travels as a parcelable Category under "extra_category"; its id must be
        // the Sci-fi tag's.
        Category picked = next.getParcelableExtra("extra_category");
        assertEquals(tag + "-2", picked.id);
    }

    /** A tag's comic list (hot tab first) shows the works carrying the tag, most viewed first. */
    @Test
    public void tagListShowsItsWorksMostViewedFirst() throws Exception {
        Category romance = new Category();
        romance.id = tag + "-1";
        romance.name = tag + " Romance";
        Activity list = Robolectric.buildActivity(CategoryComicListActivity.class,
                new Intent(app, CategoryComicListActivity.class).putExtra("extra_category", romance)).setup().get();
        android.support.v4.app.FragmentManager pages = ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager();
        // The hot tab's fragment and its view may appear only after looper work, so this waits for
        // both before reading its list.
        assertTrue("hot tab not made", idleUntil(() -> !pages.getFragments().isEmpty() && pages.getFragments().get(0).getView() != null));
        RecyclerView hot = pages.getFragments().get(0).getView().findViewById(R.id.recycler_view);
        assertTrue("the tag's works never showed", idleUntil(() -> find(hot, tag + " drama") != null && find(hot, tag + " comic") != null));
        // The movie carries only tag -2, so it must not appear in the Romance list.
        assertEquals(null, find(hot, tag + " movie"));
        // Drama (50 views) must be the first list child ahead of comic (5 views). The title is
        // taken to sit two levels inside its row.
        assertTrue(find(hot, tag + " drama").getParent().getParent() == hot.getChildAt(0));
        // The label expected for obj_type 2, compared exactly as shown.
        assertEquals("对话剧", ((TextView) hot.getChildAt(0).findViewById(R.id.type_text)).getText().toString());
    }

    /** A tag's comic list made again, as on turning the device, stays open on its tag. */
    @Test
    public void tagListStaysOnItsTagWhenTheScreenIsMadeAgain() throws Exception {
        Category romance = new Category();
        romance.id = tag + "-1";
        romance.name = tag + " Romance";
        ActivityController<CategoryComicListActivity> list = Robolectric.buildActivity(CategoryComicListActivity.class,
                new Intent(app, CategoryComicListActivity.class).putExtra("extra_category", romance)).setup();
        // recreate() destroys the activity and makes it again with the same intent and saved
        // state. The title bar must then still show the tag name, and the screen must not have
        // finished itself.
        list.recreate();
        assertFalse(list.get().isFinishing());
        assertNotNull(find(list.get().findViewById(R.id.title_bar), tag + " Romance"));
    }

    /** A top tag of the category page's header opens that tag's rank. */
    @Test
    public void topTagOpensItsRank() throws Exception {
        // Opened without extras, as a plain category page.
        Activity categories = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)).setup().get();
        View page = categories.findViewById(R.id.discover_container);
        assertTrue(idleUntil(() -> page.findViewById(R.id.category_header) != null
                && ((RecyclerView) page.findViewById(R.id.category_header)).getChildCount() > 0));
        RecyclerView top = page.findViewById(R.id.category_header);
        // The last header child is clicked. Which tag it is isn't checked, since comic_tags keeps
        // rows from earlier tests.
        assertTrue(top.getChildAt(top.getChildCount() - 1).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CategoryRankListActivity.class.getName(), next.getComponent().getClassName());

        Activity rank = Robolectric.buildActivity(CategoryRankListActivity.class, next).setup().get();
        View ranks = rank.findViewById(R.id.rank_container);
        assertTrue("the rank never showed", idleUntil(() -> find(ranks, tag + " comic") != null && find(ranks, tag + " drama") != null));
    }

    private Map<String, Object> work(String name, int type, int views, String... tags) {
        // update_time is built by appending the type to a fixed prefix, so the type must be a
        // single digit to keep the value's shape. obj_name matches the texts the tests search for.
        return Call.map("obj_id", tag + "-" + name, "obj_name", tag + " " + name, "obj_img", "", "obj_type", type,
                "obj_author", "someone", "update_time", "2026-01-0" + type, "views", views, "tag_ids", Arrays.asList(tags));
    }

    /** The entries of the feed's header row (its first row, once loaded). */
    private static RecyclerView entries(RecyclerView feed) {
        // Returns null until the feed has a first row, or if that row has no inner list with this
        // id.
        return feed.getChildCount() == 0 ? null : feed.getChildAt(0).findViewById(R.id.recycler_view);
    }

    private static TextView find(View v, String text) {
        // Depth-first, returning the first shown TextView whose text equals the given text.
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
        // Unlike the history test's helper, this runs 300 ms of looper time before each check. The
        // condition therefore always sees at least one round of posted work, then sleeps 100 ms.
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
        // Final check after the 20 s deadline.
        return done.getAsBoolean();
    }
}
