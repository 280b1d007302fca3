/*
 * Robolectric tests of another user's page, run against the stub server that HostedApplication
 * exposes. Each test grants the app's requested permissions and runs StartActivity. It then seeds
 * the store, under the server's monitor, with a user plus serials or comics whose names carry a
 * clock-derived tag, opens AnotherNewActivity for that user and waits for its ViewPager. idleUntil
 * drives the main looper while background work posts back. titles reads the works grid's adapter
 * data, find searches a view tree for a TextView with the given text, and next drains the shared
 * started-activity queue up to the first intent of a given class.
 */
package com.evneren.gugu.another;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.module.comic.another.works.AnotherWorksFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.home.AnotherHomeFragment;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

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
 * Another user's page, works tab: their serials first, then their published single comics (not their drafts);
 * home tab: the card of the serials they made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnotherWorksTest {
    /**
     * The stub server whose store the tests seed; each test makes its writes inside synchronized
     * (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theWorksTabListsTheirSerialsAndPublishedSingles() throws Exception {
        // Grants every permission the manifest requests, read back through PackageManager with
        // GET_PERMISSIONS, so the screens find them already granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Takes StartActivity through create, start and resume before the page under test is
        // opened.
        Robolectric.buildActivity(StartActivity.class).setup();
        // The tag is the nanosecond clock modulo 1,000,000; for example 1234567890123 gives
        // "890123". Appending it to names lets the assertions pick this run's rows out of a store
        // other tests also fill.
        String tag = String.valueOf(System.nanoTime() % 1000000), artist;
        // Seeds the store while holding the server's monitor, the same lock the other tests take
        // around store access.
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "artist" + tag);
            artist = (String) u.get("user_id");
            String group = server.getStore().newId();
            // One serial owned by the artist, added at the head of the list.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", group, "user_id", artist,
                    "name", "Saga " + tag, "title_image", "", "created", "1700000000"));
            // Four comics are seeded: state 1 inside the serial, two with group "0" and state 1,
            // and one with group "0" and state 0. The assertions expect only the two group-"0"
            // state-1 comics to be listed beside the serial.
            server.getStore().list("comics").add(0, comic(artist, group, 1, "Saga part " + tag));
            server.getStore().list("comics").add(0, comic(artist, "0", 1, "Sketch " + tag));
            server.getStore().list("comics").add(0, comic(artist, "0", 1, "Doodle " + tag));
            server.getStore().list("comics").add(0, comic(artist, "0", 0, "Draft " + tag));
        }

        // open starts the page from the application, so the intent is taken from the application's
        // started-activity queue and the activity is built from it.
        AnotherNewActivity.open(app, artist);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        // Waits, within idleUntil's 20 s bound, for the pager to have an adapter before any page
        // is read from it.
        assertTrue("page not loaded", idleUntil(() -> pager.getAdapter() != null));
        // its works tab, the last, shown on the page
        Fragment works = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getAdapter().getCount() - 1);
        assertTrue(works instanceof AnotherWorksFragment);
        // Selects the works page so the fragment is shown; until it has a view, titles returns an
        // empty list and the wait below keeps polling.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Three entries are expected: the serial and the two published singles.
        assertTrue(idleUntil(() -> titles(works).size() == 3));
        List<String> shown = titles(works);
        // The serial must come first; the list's toString is the failure message, so a wrong order
        // prints every title.
        assertTrue(shown.toString(), shown.get(0).equals("Saga " + tag));
        assertTrue(shown.contains("Sketch " + tag) && shown.contains("Doodle " + tag));
        assertFalse(shown.contains("Draft " + tag));
        assertFalse(shown.contains("Saga part " + tag));
    }

    @Test
    public void theHomeWorksCardShowsTheirSerials() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        String tag = String.valueOf(System.nanoTime() % 1000000), artist, saga = server.getStore().newId();
        synchronized (server) {
            artist = (String) server.getStore().newUser().get("user_id");
            server.getStore().list("comic_groups").add(0, Call.map("group_id", saga, "user_id", artist,
                    "name", "Saga " + tag, "title_image", "", "created", "1700000000"));
            server.getStore().list("drama_groups").add(0, Call.map("group_id", server.getStore().newId(), "user_id", artist,
                    "title", "Reel " + tag, "title_image", "", "created", "1700000000"));
        }

        AnotherNewActivity.open(app, artist);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, next(AnotherNewActivity.class)).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        assertTrue("page not loaded", idleUntil(() -> pager.getAdapter() != null));
        Fragment home = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(home instanceof AnotherHomeFragment);
        assertTrue("works card never shown", idleUntil(() -> home.getView() != null && find(home.getView(), "Saga " + tag) != null && find(home.getView(), "Reel " + tag) != null));
        assertEquals("2", ((TextView) home.getView().findViewById(R.id.tv_number)).getText().toString());

        RecyclerView works = home.getView().findViewById(R.id.rv_works);
        View row = null;
        for (int i = 0; i < works.getChildCount(); i++) {
            if (find(works.getChildAt(i), "Saga " + tag) != null) row = works.getChildAt(i);
        }
        assertTrue(row.performClick());
        assertEquals(saga, next(ComicSerialsActivity.class).getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /**
     * Builds one stub comic row with empty images and data and zero likes. Its id is the
     * nanosecond clock modulo 100,000,000 cast to int; for example 9876543210 gives 76543210.
     */
    private static Map<String, Object> comic(String author, String group, int state, String title) {
        return Call.map("id", (int) (System.nanoTime() % 100000000), "author_id", author, "group_id", group, "state", state,
                "title", title, "title_image", "", "data_json", "", "likes", 0, "last_updated", "1796083200");
    }

    /** The titles the works tab's grid holds, read from its adapter. */
    private static List<String> titles(Fragment works) {
        List<String> out = new ArrayList<>();
        // Returns empty while the fragment has no view, so a poll before layout yields false
        // instead of a null dereference.
        if (works.getView() == null) return out;
        RecyclerView list = works.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) list.getAdapter();
        // The grid mixes item types: serials (ComicUserGroupListInfo) and singles
        // (UserSingleComic) each add their title, and any other item adds nothing.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object o = adapter.getItemData(i);
            if (o instanceof ComicUserGroupListInfo) out.add(((ComicUserGroupListInfo) o).title);
            if (o instanceof UserSingleComic) out.add(((UserSingleComic) o).title);
        }
        return out;
    }

    /** The next started activity of the class, skipping others (the queue is shared). */
    private static Intent next(Class<?> type) throws InterruptedException {
        // A one-slot array lets the lambda hand out the matching intent, since a captured local
        // must be effectively final.
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " never started", idleUntil(() -> {
            Intent i;
            // Each poll pops the application's queue until it is empty. Intents of other classes
            // are discarded along the way, so a later call will not see them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Matches on the component's fully qualified class name.
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // Holds the match; if none came within the bound, the assertion above has already failed.
        return found[0];
    }

    /**
     * Depth-first search, children in index order, for the first TextView whose text has the same
     * characters as the given string. contentEquals compares against the CharSequence, so styled
     * text still matches. Returns null when nothing matches.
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

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition, advances the main looper's clock by 200 ms and runs the
        // tasks that come due, then sleeps 20 ms so background threads can post. It stops after 20
        // s of wall time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // On timeout it returns false, and every caller wraps the call in assertTrue.
        return false;
    }
}
