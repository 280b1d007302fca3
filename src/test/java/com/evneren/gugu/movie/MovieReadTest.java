/*
 * Tests reading a movie single end to end against the shared stub server. Each test stores a
 * single, and for the playing tests its scene JSON, while holding the server's lock. It then asks
 * MoviePresenter to open the single and builds MovieActivity from the recorded intent. The reading
 * helper takes a test past the cover and the start tip to the play fragment; current names the
 * fragment in the container, and idleUntil runs the main looper until a condition holds. The shake
 * test reads two private fields by reflection to check where the picture ends up.
 */
package com.evneren.gugu.movie;

import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.R;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.read.cover.MovieCoverFragment;
import com.evneren.gugu.module.movie.read.player.MoviePlayFragment;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Reading a movie single: the screen opens as the app opens it and loads the movie from the back end; its scenes play in
 * the libGDX player (on the host's renderer, which draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieReadTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every requested permission. Only the tip test logs a user in.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void singleOpensOnItsCoverAndLoadsTheStoredMovie() throws Exception {
        // A unique single id from the clock. The author's nickname takes its last six characters,
        // e.g. s98765432100 gives author432100.
        String id = "s" + System.nanoTime();
        String nick = "author" + id.substring(id.length() - 6);
        synchronized (server) {
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", nick);
            // This row has no data_json file, unlike the singles that reading makes. The test
            // checks only the cover's load and the author bar.
            server.getStore().list("movie_singles").add(Call.map("single_id", id, "title", "The Lighthouse",
                    "group_id", "g" + id, "group_title", "Coast Stories", "owner_id", author.get("user_id"),
                    "has_buy", 1, "purchase_type", 0));
        }
        // The app's own entry point; the intent it starts must name MovieActivity.
        MoviePresenter.readMovieSingle(app, id, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();

        assertTrue("no cover", idleUntil(() -> current(movie) instanceof MovieCoverFragment));
        View loading = current(movie).getView().findViewById(R.id.cl_loading);
        // Loading is done once the presenter holds a model with a movie and the cover's loading
        // view is gone.
        assertTrue("cover never finished loading", idleUntil(() -> movie.getPresenter().getReadMovieModel() != null
                && movie.getPresenter().getReadMovieModel().getMovie() != null && loading.getVisibility() == View.GONE));
        assertEquals("The Lighthouse", movie.getPresenter().getReadMovieModel().getMovie().getTitle());

        // on to the reading screen, whose author bar names the stored author
        assertTrue(current(movie).getView().findViewById(R.id.sdv_skip).performClick());
        assertTrue("no reading screen", idleUntil(() -> current(movie) instanceof MoviePlayFragment));
        TextView author = current(movie).getView().findViewById(R.id.nick_name);
        assertTrue(idleUntil(() -> nick.equals(author.getText().toString())));
    }

    @Test
    public void aSinglesScenesPlayOnAutoPlayUntilTheEndPanel() throws Exception {
        String id = "s" + System.nanoTime();
        // Two dialogue scenes: the first sets a background colour and shows a narration, and the
        // second shows one more narration whose id, a3, is the last action.
        MovieActivity movie = reading(id, "{\"type\":\"scene_dialogue\",\"order\":0,\"actions\":[{\"type\":\"bg_color\",\"action_id\":\"a1\",\"color\":\"#336699\"},"
                + "{\"type\":\"dialogue_n\",\"action_id\":\"a2\",\"text\":\"Night falls.\"}]},"
                + "{\"type\":\"scene_dialogue\",\"order\":1,\"actions\":[{\"type\":\"dialogue_n\",\"action_id\":\"a3\",\"text\":\"The lamp wakes.\"}]}");

        // auto play types each narration out and moves on; after the last scene the end panel opens, and the
        // reading history holds the last action
        View end = current(movie).getView().findViewById(R.id.cl_expand);
        assertFalse(end.isShown());
        // the movie plays on the whole page, under the player's controls
        View game = movie.findViewById(R.id.f_movie_game), page = movie.findViewById(android.R.id.content);
        // The game view must be in the window and the same size as the content view.
        assertTrue("the movie does not take the page", inWindow(game) && game.getWidth() == page.getWidth() && game.getHeight() == page.getHeight());
        assertTrue("auto play is off screen", inWindow(current(movie).getView().findViewById(R.id.sdv_auto)));
        // Turning auto play on lets the scenes advance without taps.
        assertTrue(current(movie).getView().findViewById(R.id.sdv_auto).performClick());
        assertTrue("the scenes never played through", idleUntil(end::isShown));
        // The reading history stored for this single must point at the last action, a3.
        assertEquals("a3", DBManage.getInstance().findMovieSingleReadHistory(id).getActionId());
    }

    @Test
    public void aVideoScenesVideoShowsInTheWindowUntilSkipMovesOn() throws Exception {
        // A dialogue scene, then a video scene with one video action, then a closing dialogue
        // scene.
        MovieActivity movie = reading("s" + System.nanoTime(), "{\"type\":\"scene_dialogue\",\"order\":0,\"actions\":[{\"type\":\"bg_color\",\"action_id\":\"a0\",\"color\":\"#336699\"},"
                + "{\"type\":\"dialogue_n\",\"action_id\":\"a1\",\"text\":\"Lights out.\"}]},"
                + "{\"type\":\"scene_video\",\"order\":1,\"actions\":[{\"type\":\"video\",\"action_id\":\"v1\",\"res\":{\"url\":\"videos/sea.mp4\"}}]},"
                + "{\"type\":\"scene_dialogue\",\"order\":2,\"actions\":[{\"type\":\"dialogue_n\",\"action_id\":\"a2\",\"text\":\"Dawn.\"}]}");
        View play = current(movie).getView(), video = play.findViewById(R.id.video_texture_view), skip = play.findViewById(R.id.sdv_skip);
        tap(play.findViewById(R.id.sdv_auto));
        // Auto play reaches the video scene, whose texture view and skip button must both be
        // placed in the window.
        assertTrue("the video never showed in the window", idleUntil(() -> inWindow(video) && inWindow(skip)));
        tap(skip);
        // Skip must leave the video scene, which hides the texture view.
        assertTrue("skip never moved on", idleUntil(() -> !video.isShown()));
    }

    @Test
    public void startingAutoPlayMarksItsTipSeen() throws Exception {
        // a new reader, whose tips are all still due
        String phone = String.format("138%08d", System.nanoTime() / 1000 % 100_000_000L);
        // Registers a new user with a phone number of 138 followed by eight zero-padded digits
        // taken from the clock in microseconds.
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // The same login pattern as in the egg tests: either the profile or the error lands in the
        // slot.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        MovieActivity movie = reading("s" + System.nanoTime(), "{\"type\":\"scene_dialogue\",\"order\":0,\"actions\":["
                + "{\"type\":\"dialogue_n\",\"action_id\":\"a1\",\"text\":\"Tide in.\"}]}");
        // The auto-play tip is still due before the tap.
        assertTrue(BeginnerSettings.isShouldGuide("HL_READ_MOVIE_AUTO_PLAY"));
        tap(current(movie).getView().findViewById(R.id.sdv_auto));
        // a reader who has started auto play is not offered its tip again
        assertTrue("the auto play tip is still due", idleUntil(() -> !BeginnerSettings.isShouldGuide("HL_READ_MOVIE_AUTO_PLAY")));
    }

    /** A shake that starts while the one before it still moves the picture leaves the picture where it stood. */
    @Test
    public void aShakeCutShortByTheNextLeavesThePictureInPlace() throws Exception {
        // A horizontal shock effect with margin 40, three rounds over 0.9 seconds. The scene plays
        // two of them back to back.
        String shake = "\"res\":{\"effect_type\":\"shock\",\"margin\":40,\"direction\":\"horizontal\",\"count\":3,\"time\":0.9}";
        MovieActivity movie = reading("s" + System.nanoTime(), "{\"type\":\"scene_dialogue\",\"order\":0,\"actions\":[{\"type\":\"bg_color\",\"action_id\":\"a1\",\"color\":\"#336699\"},"
                + "{\"type\":\"pic_effect\",\"action_id\":\"e1\"," + shake + "},{\"type\":\"pic_effect\",\"action_id\":\"e2\"," + shake + "},"
                + "{\"type\":\"dialogue_n\",\"action_id\":\"a2\",\"text\":\"Still.\"}]}");
        View end = current(movie).getView().findViewById(R.id.cl_expand);
        // auto play moves on once a shake's first round is over, while it still shakes
        tap(current(movie).getView().findViewById(R.id.sdv_auto));
        assertTrue("the scene never played through", idleUntil(end::isShown));
        // Reads the play fragment's private screen field, and from it the movieBlock actor, by
        // reflection.
        Object screen = field(current(movie), "screen");
        Actor block = field(screen, "movieBlock");
        // Waits until no libGDX actions remain on the actor, which must then be back at 0,0 within
        // 0.01.
        assertTrue("still shaking", idleUntil(() -> block.getActions().size == 0));
        assertEquals(0f, block.getX(), 0.01f);
        assertEquals(0f, block.getY(), 0.01f);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The reading screen of a new single with these scenes, past its cover, its start tip closed. */
    private MovieActivity reading(String id, String scenes) throws Exception {
        synchronized (server) {
            // The scene JSON is wrapped with editor version 1 and served from the path that the
            // row's data_json names.
            server.getStore().files.put("movies/" + id + ".json", ("{\"editor_version\":1,\"scenes\":[" + scenes + "]}").getBytes(StandardCharsets.UTF_8));
            // The row carries a new owner and a style_detail with its colours.
            server.getStore().list("movie_singles").add(Call.map("single_id", id, "title", "Night Watch", "group_id", "g" + id,
                    "owner_id", server.getStore().newUser().get("user_id"), "has_buy", 1, "purchase_type", 0, "data_json", "movies/" + id + ".json",
                    "style_detail", Call.map("style_id", "1", "dialog_image", "", "narration_color", "#ffffff", "content_color", "#ffffff",
                            "dialog_title_color", "#ffcc00")));
        }
        // Opens the single through the app's entry point, then builds the activity from the
        // recorded intent.
        MoviePresenter.readMovieSingle(app, id, false);
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the cover is shown and its loading view is gone before skipping, so the
        // movie is loaded.
        assertTrue("no cover", idleUntil(() -> current(movie) instanceof MovieCoverFragment
                && current(movie).getView().findViewById(R.id.cl_loading).getVisibility() == View.GONE));
        assertTrue(current(movie).getView().findViewById(R.id.sdv_skip).performClick());
        assertTrue("no reading screen", idleUntil(() -> current(movie) instanceof MoviePlayFragment));
        // the start tip covers the screen until a tap closes it
        ViewGroup decor = (ViewGroup) movie.getWindow().getDecorView();
        // Taps the topmost child of the decor view while more than one child remains.
        while (decor.getChildCount() > 1) {
            tap(decor.getChildAt(decor.getChildCount() - 1));
        }
        return movie;
    }

    private static Fragment current(MovieActivity a) {
        // The fragment currently in the container: the cover first, then the play fragment after
        // skip.
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time. Each round runs 200 ms of looper time and
        // sleeps 20 ms; returns false on time-out.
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
