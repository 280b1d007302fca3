/*
 * Drives the movie egg screens end to end under Robolectric against the shared stub server. Each
 * test seeds the server's store while holding the server's lock, opens a screen through the app's
 * own open method, then builds the started activity from the intent the shadow application
 * recorded. setUp logs in a fresh user whose id, kept in me, ties the seeded rows to the signed-in
 * reader. Background work posts back to the main looper, so every check waits through idleUntil,
 * which advances that looper until a condition holds. The run suffix keeps this instance's names
 * and prize types apart from rows already in the same store.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.detail.CardDetailActivity;
import com.evneren.gugu.module.movie_egg.detail.CardPhotoFragment;
import com.evneren.gugu.module.movie_egg.level.MovieEggLevelActivity;
import com.evneren.gugu.module.movie_egg.ranklist.MovieEggRankActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Movie eggs: the level ranking (players by exp, the user's own place), the user's level page with its prizes, a card's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieEggTest {
    /**
     * The stub back end the hosted application talks to. Every store change in this class is made
     * while holding this object's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A clock suffix of at most six digits with no leading zeros, e.g. nanoTime 123456789012 gives
     * "789012". It keeps this instance's names apart from earlier ones, and openLevel also reads
     * its first digit.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * The signed-in user's id, set by setUp after login. Seeded rows use it so that they belong to
     * the reader.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the app asks for none during the
        // tests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting the launch screen initialises the app. The wait below holds until it has
        // started its next activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A fresh phone number: 133 followed by eight zero-padded digits of the clock, e.g.
        // nanoTime ending 00012345 gives 13300012345.
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // Registers the new user with this password and gives them the nickname that the
            // ranking tests read back.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234").put("nickname", "Me" + run);
        }
        // A one-slot holder the callbacks can write to. It ends up holding either the profile or
        // the error, so a failed login shows in the assert's message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void levelRankingListsPlayersByExpAndShowsMyPlace() throws Exception {
        synchronized (server) {
            // Exps of 900000, 500000 and 300000 put Bob first, Ann second and me third, which the
            // asserts below check.
            player("Ann" + run, 500_000);
            player("Bob" + run, 900_000);
            // My own row is added directly rather than through player, because it must carry my id
            // instead of a new user's.
            server.getStore().list("egg_players").add(Call.map("user_id", me, "exp", 300_000, "level", 3, "skin_id", 0));
        }
        Activity rank = open();
        RecyclerView list = rank.findViewById(R.id.rv_rank_list);
        // Waits until at least three rows are laid out.
        assertTrue("ranking never shown", idleUntil(() -> names(list).size() >= 3));
        assertEquals(List.of("Bob" + run, "Ann" + run, "Me" + run), names(list).subList(0, 3));
        // My place, 3, and my exp of 300000 are shown in the own-info area outside the list.
        assertEquals("3", ((TextView) rank.findViewById(R.id.tv_my_rank)).getText().toString());
        assertEquals("300000", ((TextView) rank.findViewById(R.id.my_info_container).findViewById(R.id.tv_exp)).getText().toString());
    }

    @Test
    public void aUserWithNoEggExpIsNotRanked() throws Exception {
        // The user from setUp has no egg_players row, so the ranking holds no exp for them.
        Activity rank = open();
        TextView myRank = rank.findViewById(R.id.tv_my_rank);
        // Waits for the text the screen shows for a user who is off the ranking.
        assertTrue(idleUntil(() -> "未上榜".equals(myRank.getText().toString())));
        assertEquals("Me" + run, ((TextView) rank.findViewById(R.id.my_info_container).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void levelPageShowsMyProgressAndAReachedPrizeIsTaken() throws Exception {
        Activity level = openLevel();
        // The level-5 prize's button is enabled because openLevel puts me at level 5.
        View take = prizeButton(level, "Expert badge" + run);
        assertTrue(take.isEnabled());
        assertEquals(View.GONE, prizeButton(level, "Master badge" + run).getVisibility()); // level 6 not reached
        Thread.sleep(1050); // the app ignores taps less than a second apart (wall clock)
        assertTrue(take.performClick());
        // The button turning disabled marks the take as done. The server must then hold exactly
        // one claim for me.
        assertTrue("prize never taken", idleUntil(() -> !prizeButton(level, "Expert badge" + run).isEnabled()));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("egg_prize_claims"), "user_id", me).size());
        }
    }

    @Test
    public void aPrizeTakenElsewhereIsRefused() throws Exception {
        Activity level = openLevel();
        synchronized (server) {
            // Adds a claim for the Expert badge's type after the page has been shown, so the page
            // still offers it. For example, a run starting with 4 gives type 24, the same formula
            // openLevel uses.
            server.getStore().list("egg_prize_claims").add(Call.map("user_id", me, "type", 20 + Integer.parseInt(run.substring(0, 1))));
        }
        Thread.sleep(1050);
        assertTrue(prizeButton(level, "Expert badge" + run).performClick());
        // The server refuses the claim; the app shows this toast and leaves the button enabled.
        assertTrue(idleUntil(() -> "no prize to take".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(prizeButton(level, "Expert badge" + run).isEnabled());
    }

    /** The egg home's award mark goes once no reached prize is left to take (the level 6 prize is not reached). */
    @Test
    public void takingTheLastReachedPrizeClearsTheAwardMark() throws Exception {
        Activity level = openLevel();
        List<Integer> marks = new ArrayList<>();
        // Watches the award mark that the egg home shows.
        Disposable watch = MovieEggDataSource.newInstance().awardStatus().subscribe(marks::add);
        // Drops any value the stream emitted on subscribing, so only changes caused by the take
        // below are counted.
        marks.clear();
        Thread.sleep(1050);
        assertTrue(prizeButton(level, "Expert badge" + run).performClick());
        assertTrue("prize never taken", idleUntil(() -> !prizeButton(level, "Expert badge" + run).isEnabled()));
        // Disposing before the check keeps later emissions out of the list. Exactly one 0 must
        // have arrived.
        watch.dispose();
        assertEquals(List.of(0), marks);
    }

    @Test
    public void aCardOpenedByIdShowsTheStoredCardOnItsPhotoPage() throws Exception {
        String id = "card" + run;
        synchronized (server) {
            // A card row plus a link row for me. The link makes the card owned, which is read back
            // as owned 1.
            server.getStore().list("egg_cards").add(Call.map("id", id, "name", "Sunrise", "type", 1, "level", 3, "image", "card/" + id + ".png"));
            server.getStore().list("egg_user_cards").add(Call.map("user_id", me, "card_id", id));
        }
        CardDetailActivity card = openCard(id);
        // The photo page is a fragment placed in the activity's content view.
        assertTrue("no card page", idleUntil(() -> card.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CardPhotoFragment));
        assertEquals("Sunrise", card.getCard().name);
        assertEquals(1, card.getCard().owned);
    }

    /** The save button on a card's photo page keeps the card's picture in the shared storage's downloads. */
    @Test
    public void aCardSavedFromItsPhotoPageLandsInTheDownloads() throws Exception {
        String id = "card" + run;
        byte[] picture = ("card picture " + run).getBytes(StandardCharsets.UTF_8);
        synchronized (server) {
            server.getStore().list("egg_cards").add(Call.map("id", id, "name", "Sunrise", "type", 1, "level", 3, "image", "card/" + id + ".png"));
            server.getStore().list("egg_user_cards").add(Call.map("user_id", me, "card_id", id));
            // The bytes served at the card's image path, compared with the saved file at the end.
            server.getStore().files.put("card/" + id + ".png", picture);
        }
        CardDetailActivity card = openCard(id);
        assertTrue("no card page", idleUntil(() -> card.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CardPhotoFragment));
        // the save button lies at the top right, over the card, once the page is laid out
        View save = ((ViewGroup) card.findViewById(R.id.rl_front)).getChildAt(0);
        assertTrue("the save button is off the window", idleUntil(() -> Shown.inWindow(save)));
        Shown.tap(save);
        // The app's folder under the public downloads directory.
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ChuMan");
        // the toast names where it is kept
        assertTrue("not saved", idleUntil(() -> downloads.list() != null && downloads.list().length == 1
                && String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(downloads.listFiles()[0].getAbsolutePath())));
        // Equal bytes show that the file holds the served picture unchanged.
        assertArrayEquals(picture, Files.readAllBytes(downloads.listFiles()[0].toPath()));
    }

    @Test
    public void anUnknownCardClosesItsPage() throws Exception {
        CardDetailActivity card = openCard("nocard" + run);
        // An id with no card row makes the page finish itself and show a toast.
        assertTrue(idleUntil(card::isFinishing));
        assertEquals("no such card", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** A card's detail page, opened by id as the card lists do. */
    private CardDetailActivity openCard(String id) {
        // Starts the page as the app does. The shadow application records the intent instead of
        // launching it.
        CardDetailActivity.open(new ContextProxy(app), id);
        // Builds and sets up the activity from that recorded intent.
        return Robolectric.buildActivity(CardDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Me at level 5 (1500 exp of the 2000 that level 6 starts at); a level-5 and a level-6 prize. */
    private Activity openLevel() throws Exception {
        // The Expert badge's prize type is 20 plus the first digit of run, e.g. run "731204" gives
        // 27 and the Master badge 37. aPrizeTakenElsewhereIsRefused repeats this formula.
        int type = 20 + Integer.parseInt(run.substring(0, 1));
        synchronized (server) {
            // Each call adds a row for me at level 5 with 1500 exp.
            server.getStore().list("egg_players").add(Call.map("user_id", me, "exp", 1500, "level", 5, "skin_id", 0));
            // The level table is shared store state and is seeded only while empty: level 5 starts
            // at 1000 exp, level 6 at 2000.
            if (server.getStore().list("egg_levels").isEmpty()) {
                server.getStore().list("egg_levels").add(Call.map("level", 5, "exp", 1000, "title", "Collector"));
                server.getStore().list("egg_levels").add(Call.map("level", 6, "exp", 2000, "title", "Curator"));
            }
            // Prizes are reset so the page lists only these two: one at the reached level 5 and
            // one at level 6.
            server.getStore().list("egg_level_prizes").clear();
            server.getStore().list("egg_level_prizes").add(Call.map("type", type, "name", "Expert badge" + run, "num", 1, "level", 5));
            server.getStore().list("egg_level_prizes").add(Call.map("type", type + 10, "name", "Master badge" + run, "num", 1, "level", 6));
        }
        MovieEggLevelActivity.open(new ContextProxy(app));
        Activity level = Robolectric.buildActivity(MovieEggLevelActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The page is ready once progress reads my exp over the next level's start, 1500/2000, and
        // the level-6 row is laid out.
        assertTrue("level never shown", idleUntil(() -> {
            TextView p = level.findViewById(R.id.tv_progress);
            return p != null && "1500/2000".equals(p.getText().toString()) && rowOf(level, "Master badge" + run) != null;
        }));
        // The description shows the title of my level, 5.
        assertEquals("Collector", ((TextView) level.findViewById(R.id.tv_desc)).getText().toString());
        return level;
    }

    /**
     * Finds the laid-out row whose tv_name equals name. Rows scrolled out of the list are not
     * children, so they are not found and the result is null.
     */
    private static View rowOf(Activity level, String name) {
        RecyclerView list = level.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tv_name);
            if (n != null && name.equals(n.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * The row must be laid out; otherwise rowOf returns null and this call throws.
     */
    private static View prizeButton(Activity level, String name) {
        return rowOf(level, name).findViewById(R.id.btn);
    }

    /**
     * Adds a ranked player as a new store user with the given nickname at level 5. The caller
     * holds the server's lock.
     */
    private void player(String name, int exp) {
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", name);
        server.getStore().list("egg_players").add(Call.map("user_id", u.get("user_id"), "exp", exp, "level", 5, "skin_id", 1));
    }

    private Activity open() {
        // Opens the level ranking the way the app does, then builds the activity from the recorded
        // intent.
        MovieEggRankActivity.openLevelRank(new ContextProxy(app));
        return Robolectric.buildActivity(MovieEggRankActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The names of the ranking's rows, top to bottom. */
    private static List<String> names(RecyclerView list) {
        // Reads the name of each laid-out row in child order, which is top to bottom. Rows without
        // a name view are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time. Each round runs 200 ms of main-looper time,
        // then sleeps 20 ms so background threads can post their results. Returns false on
        // time-out, which callers turn into a failed assert.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
