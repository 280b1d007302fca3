/*
 * Robolectric tests that drive the app's favourite toggle and favourites screen against an
 * in-process stub server. Each test registers a fresh phone-number user in the server's store and
 * logs in through AccountRepository. It then calls ComicFavoriteOneApi and checks two things: the
 * state reported to its callback and the user's rows in the store's "favorites" list. Results
 * arrive by posts to the main looper, so every wait goes through idleUntil, which idles that
 * looper until a condition holds. Every read or write of the store holds the server's monitor.
 */
package com.evneren.gugu.user;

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
import android.widget.TextView;

import com.evneren.gugu.activity.FavoriteActivity;
import com.evneren.gugu.api.comics.ComicFavoriteOneApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Favourite comics: what the comic page's favourite menu sends, and the user centre's favourites list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class FavoriteTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "135" plus the last eight digits of nanoTime, zero padded, always 11 digits; for example a
     * remainder of 4567 gives "13500004567".
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so code that checks permissions during
        // startup finds them granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen has finished when it launches its next activity; the result is not
        // asserted, so a 20 s timeout just lets the test go on.
        idleUntil(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void favouritedComicsAreListedAndAnUnfavouriteTakesOneOut() throws Exception {
        String me = loggedIn();
        // A remainder in 0..99999 that keeps this run's comic titles apart from rows other tests
        // left in the store.
        String tag = String.valueOf(System.nanoTime() % 100000);
        int moon = seedComic("Moon " + tag), tide = seedComic("Tide " + tag);

        // the comic page's favourite entry: not a favourite yet ("0") adds, a favourite ("1") removes
        assertEquals("1", favourite(moon, "0"));
        assertEquals("1", favourite(tide, "0"));
        Activity list = openFavourites();
        assertTrue(idleUntil(() -> texts(list).contains("Moon " + tag) && texts(list).contains("Tide " + tag)));

        // Passing "1" asks for removal; the reported state flips to "0".
        assertEquals("0", favourite(moon, "1"));
        synchronized (server) {
            // Only the Tide row is left for this user.
            assertEquals(1, Call.where(server.getStore().list("favorites"), "user_id", me).size());
        }
        // A new activity instance, so the list is loaded again from the server rather than reused.
        Activity again = openFavourites();
        assertTrue(idleUntil(() -> texts(again).contains("Tide " + tag)));
        assertFalse(texts(again).contains("Moon " + tag));
    }

    @Test
    public void aComicTheBackEndLacksIsNotFavourited() throws Exception {
        String me = loggedIn();
        // No comic with this id is seeded, so the failure callback ends the wait with no state and
        // the method returns null.
        assertEquals(null, favourite(99999999, "0"));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("favorites"), "user_id", me).isEmpty());
        }
    }

    @Test
    public void anUnfavouriteTheBackEndRefusesLeavesTheComicAFavourite() throws Exception {
        String me = loggedIn();
        int moon = seedComic("Moon " + System.nanoTime() / 1000 % 100000);
        assertEquals("1", favourite(moon, "0"));
        synchronized (server) {
            // A ban row for this user, which the test's next call expects the server to refuse.
            server.getStore().list("user_bans").add(Call.map("user_id", me, "word", "%s", "key", "banned"));
        }
        // the server refuses the removal: the comic page is not told it is no longer a favourite
        assertEquals(null, favourite(moon, "1"));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("favorites"), "user_id", me).size());
        }
    }

    /** Sends the favourite toggle as the comic page does; returns the state it reports (null: none reported). */
    private String favourite(int comicId, String hasFavorite) throws InterruptedException {
        // One-element arrays let the anonymous callback store results that this method reads after
        // the wait.
        String[] state = new String[1];
        boolean[] done = new boolean[1];
        new ComicFavoriteOneApi(app).favoriteOne(String.valueOf(comicId), hasFavorite, new ComicFavoriteOneApi.ComicFavoriteOneCallback() {
            @Override
            public void oncFavoriteIStart() {
            }

            @Override
            public void onHasFavorite(String hasF) {
                state[0] = hasF;
            }

            @Override
            public void oncFavoriteFailure(String msg) {
                // Failure only ends the wait; the state slot stays null, which the caller reads as
                // "none reported".
                done[0] = true;
            }
        });
        // At most 25 rounds of 200 ms looper idling plus a 20 ms sleep; on timeout the null state
        // looks the same as a failure.
        idleUntil(() -> state[0] != null || done[0], 25);
        return state[0];
    }

    /** The favourites list, as the user centre's favourites count opens it. */
    private Activity openFavourites() throws Exception {
        FavoriteActivity.open(app);
        Intent[] found = new Intent[1];
        // Takes one started intent per round and discards any that are not for FavoriteActivity,
        // for up to 20 rounds.
        idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && FavoriteActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 20);
        assertNotNull(found[0]);
        // Built with the captured intent, so whatever extras open() put on it reach the activity.
        return Robolectric.buildActivity(FavoriteActivity.class, found[0]).setup().get();
    }

    private int seedComic(String title) {
        synchronized (server) {
            // The store hands out ids as strings; parseInt throws if one is not numeric.
            int id = Integer.parseInt(server.getStore().newId());
            // Cover and data paths are built from the id, e.g. id 42 gives "comics/42/cover.png"
            // and "comics/42/data.json".
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "title_image", "comics/" + id + "/cover.png",
                    "data_json", "comics/" + id + "/data.json", "author_id", "1", "created", "2026-12-01", "group_id", "0"));
            return id;
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        // Either the result or the error fills the slot, so the wait ends either way; the next
        // assertion then checks the login state and shows the recorded value if it fails.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        // Collects the text of every TextView under the decor view, hidden ones included, depth
        // first.
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 20 s wall-clock deadline; returns false instead of failing, so callers decide whether
        // to assert.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Runs main-looper tasks due within the next 200 ms of looper time, then sleeps so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Same as the deadline version, but bounded by a count of rounds.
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
