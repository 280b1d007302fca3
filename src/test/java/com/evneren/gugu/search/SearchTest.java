/*
 * Exercises the general search screen against the stub server. Each test seeds matching and
 * non-matching content straight into the store's lists, opens the search activity through
 * SearchActivity's static starters, submits a word and checks which titles appear. openSearch
 * builds the screen from the intent fired on the application and pumps the looper briefly. The
 * text finder walks the whole view tree regardless of visibility, and long result lists are
 * reached through scrolledTo. One idleUntil form waits up to 20 seconds for a condition; the other
 * pumps a fixed number of rounds.
 */
package com.evneren.gugu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.module.search.SearchFragment;
import com.evneren.gugu.module.search.SearchHistoryFragment;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Searching from the square's search entry, against what the replacement back end holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SearchTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-run word, so content seeded by other tests does not match.
     */
    private final String word = "Nebula" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void keywordShowsTheMatchingSerialsAndAuthors() throws Exception {
        String inker = "Inker" + System.nanoTime() % 1_000_000L;
        synchronized (server) {
            server.getStore().newUser().put("nickname", word + " Painter");
            Map<String, Object> owner = server.getStore().newUser();
            // The owner's nickname holds no search word, so finding it shows that a serial's row
            // names its author.
            owner.put("nickname", inker);
            // serials as Comic/group_add keeps them
            for (String title : new String[]{"The " + word + " Saga", "Unrelated"}) {
                server.getStore().list("comic_groups").add(0, Call.map("group_id", server.getStore().newId(), "user_id", owner.get("user_id"),
                        "name", title, "title_image", "", "author_id", owner.get("user_id"), "title", title, "cover", ""));
            }
        }
        Activity search = openSearch(null);
        ((EditText) search.findViewById(R.id.et_search)).setText("  " + word + " ");
        // The box holds the word with spaces around it; the last assertion shows that the keyword
        // is trimmed.
        search.findViewById(R.id.tv_search).performClick();

        assertTrue("no results shown", idleUntil(() -> find(search, "The " + word + " Saga") != null));
        assertNotNull(find(search, word + " Painter"));
        assertNotNull("the serial's author", find(search, inker));
        // Titles without the word are left out.
        assertNull(find(search, "Unrelated"));
        assertEquals(word, ((SearchActivity) search).getKeyWord());
    }

    @Test
    public void singleWorksListPublishedSingleComicsOnly() throws Exception {
        synchronized (server) {
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", "Drawer" + word);
            // comics as Comic/comic_add and Comic/comic_edit keep them: a published single, a draft, a serial's chapter
            Object[][] comics = {{"Lone " + word, "0", 1}, {"Draft " + word, "0", 0}, {"Chapter " + word, server.getStore().newId(), 1}};
            for (Object[] comic : comics) {
                // The store hands out ids as strings; each comic keeps the parsed int under both
                // id and comic_id.
                int id = Integer.parseInt(server.getStore().newId());
                server.getStore().list("comics").add(0, Call.map("id", id, "comic_id", id, "title", comic[0], "title_image", "",
                        "author_id", author.get("user_id"), "nickname", author.get("nickname"), "group_id", comic[1], "state", comic[2]));
            }
        }
        // Starts the single-works search with the word already given, so no typing is needed.
        SearchActivity.searchSingleWorks(new ContextProxy(app), word);
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("no results shown", idleUntil(() -> find(search, "Lone " + word) != null));
        // The title's parent is taken as the row; the author name and type badge are checked
        // inside it.
        View row = (View) find(search, "Lone " + word).getParent();
        assertNotNull(find(row, "Drawer" + word));
        // a comic single's badge
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_type).getVisibility());
        // Only the published single is listed.
        assertNull(find(search, "Draft " + word));
        assertNull(find(search, "Chapter " + word));
    }

    @Test
    public void allResultsListMoviesDramasPostsAndTopicsMadeInTheApp() throws Exception {
        String hall = word + " Hall", post = word + " notes", movie = word + " Reel", drama = word + " Play";
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            // One fresh id is shared by the region and its post, which ties the post to the topic.
            String region = server.getStore().newId();
            // as AdventureGame/edit_game_group, ChumanDramaGroup/edit_drama_group and Post/add_post keep them
            server.getStore().list("movie_groups").add(0, Call.map("group_id", "G" + server.getStore().newId(), "user_id", u.get("user_id"),
                    "title", movie, "title_image", ""));
            server.getStore().list("drama_groups").add(0, Call.map("group_id", server.getStore().newId(), "user_id", u.get("user_id"),
                    "author_id", u.get("user_id"), "title", drama, "title_image", "", "category", "1"));
            // A type 2 region stands as the topic, titled with the hall name.
            server.getStore().list("regions").add(Call.map("region_id", region, "type", 2, "title", hall, "title_image", "", "desc", ""));
            server.getStore().list("region_posts").add(0, Call.map("post_id", server.getStore().newId(), "region_id", region,
                    "user_id", u.get("user_id"), "type", 1, "title", post, "content", "the tide came in", "img_list", new java.util.ArrayList<>(),
                    "like_num", 0, "comment_num", 0, "is_top", 0, "publish_time", Call.nowToMinute()));
        }
        Activity search = openSearch(null);
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
        assertTrue("no results shown", idleUntil(() -> find(search, movie) != null));
        // Climbs from the movie title to the RecyclerView child that holds it, so the other titles
        // are searched in that same list.
        View row = find(search, movie);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView all = (RecyclerView) row.getParent();
        // Rows further down may not be laid out, so scrolledTo is used for each title instead of
        // find.
        for (String title : new String[]{post, hall, drama}) {
            assertNotNull(title, scrolledTo(all, title));
        }
        // the topic's post count
        assertNotNull(scrolledTo(all, app.getString(R.string.search_format_topic_post_count, "1")));
    }

    @Test
    public void emptyKeywordIsRefusedUnlessAHintStandsIn() throws Exception {
        Activity plain = openSearch(null);
        plain.findViewById(R.id.tv_search).performClick();
        // The condition never holds, so all five rounds run: 1 second of looper time, enough for
        // the toast to post.
        idleUntil(() -> false, 5);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // An empty submit leaves the keyword empty and adds no results fragment.
        assertEquals("", ((SearchActivity) plain).getKeyWord());
        assertNull(((FragmentActivity) plain).getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()));

        // the home page passes its suggested word as the hint: submitting nothing searches it
        Activity hinted = openSearch(word);
        hinted.findViewById(R.id.tv_search).performClick();
        // Once submitted, the keyword becomes the hinted word.
        assertTrue(idleUntil(() -> word.equals(((SearchActivity) hinted).getKeyWord())));
    }

    @Test
    public void searchingAgainAfterClearingHidesTheHistory() throws Exception {
        FragmentActivity search = (FragmentActivity) openSearch(null);
        EditText box = search.findViewById(R.id.et_search);
        box.setText(word);
        search.findViewById(R.id.tv_search).performClick();
        // Fixed pumps let the results, and then the history, fragment transactions run before the
        // fragments are looked up by tag.
        idleUntil(() -> false, 5);
        search.findViewById(R.id.iv_clear).performClick();
        idleUntil(() -> false, 5);
        Fragment history = search.getSupportFragmentManager().findFragmentByTag(SearchHistoryFragment.class.getName());
        Fragment results = search.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        // After clearing, the history shows and the results are hidden.
        assertTrue(history.isVisible());
        assertFalse(results.isVisible());

        box.setText(word);
        search.findViewById(R.id.tv_search).performClick();
        // A second search must bring the results back and hide the history.
        assertTrue("results never shown", idleUntil(() -> results.isVisible()));
        assertFalse("the history still shows over the results", history.isVisible());
    }

    /** Opens the search screen as the square's search button does (all result types). */
    private Activity openSearch(String hint) throws Exception {
        // A null hint means an empty submit is refused; every test here passes null as the third
        // argument.
        SearchActivity.searchAllType(new ContextProxy(app), hint, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Five fixed rounds let the screen's first posted work run before the test types.
        idleUntil(() -> false, 5);
        return a;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Matches the whole text exactly, with no visibility check and no EditText exclusion, so
        // hidden rows and the search box count too.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 seconds, advancing the main looper 200 ms per round and sleeping 20 ms
        // for background threads; there is no last check after the deadline.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A fixed pump: with a condition that never holds, all rounds run, so 5 rounds give 1 second
     * of looper time and about 100 ms of real sleep.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
