/*
 * Tests the my-movies screen, which lists the logged-in user's movie serials, shows how many
 * singles each holds, opens a serial's page and deletes one after a long press and a confirm
 * dialog. setUp registers and logs in a fresh user; serial then seeds movie_groups rows for
 * SettingsManagement's user id, so it only works after login. Each test opens MyMovieActivity
 * through openForResult, builds it from the recorded intent, waits for its rows in rv_list, and
 * checks both the rows and the stub server's store under its lock.
 */
package com.evneren.gugu.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.works.manage.movie.MyMovieActivity;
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
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** My movies: the user's movie serials are listed, and one is deleted with a long press. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyMovieTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" followed by the clock modulo 10^8, zero-padded, so the phone always has eleven
     * characters and is new for each test.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * The last six digits of the nano clock, appended to every title so row lookups match only
     * this test's serials.
     */
    private final String tag = Long.toString(System.nanoTime() % 1_000_000L);

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The returned map is not kept; serial reads the user id from SettingsManagement after
            // login.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void longPressedSerialIsDeleted() throws Exception {
        String keep = serial("Comet " + tag);
        // Two serials, so the test can show that only the long-pressed one goes.
        String gone = serial("Nebula " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyMovieActivity.openForResult(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MyMovieActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so the RecyclerView lays out its rows; row only sees
        // children that are laid out.
        Activity movies = Robolectric.buildActivity(MyMovieActivity.class, intent).setup().visible().get();
        ViewGroup list = movies.findViewById(R.id.rv_list);
        assertTrue("serials never listed", idleUntil(() -> row(list, "Comet " + tag) != null && row(list, "Nebula " + tag) != null));

        // The long press must open a confirm dialog right away; its delete button is then tapped.
        assertTrue(row(list, "Nebula " + tag).performLongClick());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no delete question", ask);
        assertTrue(find(ask.getWindow().getDecorView(), app.getString(R.string.delete)).performClick());
        // Only the row going from the list proves the delete. The store must then have lost the
        // pressed serial and still hold the other exactly once.
        assertTrue("never deleted", idleUntil(() -> row(list, "Nebula " + tag) == null));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("movie_groups"), "group_id", gone).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("movie_groups"), "group_id", keep).size());
        }
        assertNotNull(row(list, "Comet " + tag));
    }

    @Test
    public void serialShowsItsSinglesCountAndOpensItsPage() throws Exception {
        // Orbit gets two singles and Zenith none, so the count label is filled with "2" and "0".
        String orbit = serial("Orbit " + tag);
        serial("Zenith " + tag);
        synchronized (server) {
            for (int i = 1; i <= 2; i++) {
                server.getStore().list("movie_singles").add(Call.map("single_id", "S" + server.getStore().newId(), "group_id", orbit,
                        "user_id", SettingsManagement.getUserId(), "title", "Orbit part " + i + " " + tag));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyMovieActivity.openForResult(from);
        Activity movies = Robolectric.buildActivity(MyMovieActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = movies.findViewById(R.id.rv_list);
        assertTrue("serials never listed", idleUntil(() -> row(list, "Orbit " + tag) != null && row(list, "Zenith " + tag) != null));
        assertEquals(app.getString(R.string.movie_label_how_much, "2"), ((TextView) row(list, "Orbit " + tag).findViewById(R.id.tv_count)).getText().toString());
        assertEquals(app.getString(R.string.movie_label_how_much, "0"), ((TextView) row(list, "Zenith " + tag).findViewById(R.id.tv_count)).getText().toString());

        assertTrue(row(list, "Orbit " + tag).performClick());
        Intent opened = null;
        // Takes every intent started from the list and keeps the last one for the serial page; it
        // must carry Orbit's id.
        for (Intent i; (i = shadowOf(movies).getNextStartedActivity()) != null; ) {
            if (MovieSerialActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        }
        assertNotNull("serial page never opened", opened);
        assertEquals(orbit, opened.getStringExtra(MovieSerialActivity.EXTRA_COMIC_SERIAL_ID));
    }

    @Test
    public void serialDeletedElsewhereStaysWithTheServersReason() throws Exception {
        serial("Quasar " + tag);
        String gone = serial("Pulsar " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyMovieActivity.openForResult(from);
        Activity movies = Robolectric.buildActivity(MyMovieActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = movies.findViewById(R.id.rv_list);
        assertTrue("serials never listed", idleUntil(() -> row(list, "Quasar " + tag) != null && row(list, "Pulsar " + tag) != null));
        synchronized (server) {
            // Removes Pulsar from the store after it is listed, so the app's delete request meets
            // a serial the server no longer has.
            server.getStore().list("movie_groups").removeAll(Call.where(server.getStore().list("movie_groups"), "group_id", gone));
        }
        assertTrue(row(list, "Pulsar " + tag).performLongClick());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.delete)).performClick());
        // The toast must carry the text "no such serial", and both rows stay listed.
        assertTrue("no reason shown", idleUntil(() -> "no such serial".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        assertNotNull(row(list, "Pulsar " + tag));
        assertNotNull(row(list, "Quasar " + tag));
    }

    /**
     * Inserts at index 0 of movie_groups with a "G"-prefixed id, the logged-in user and a creation
     * time in seconds, and returns the id.
     */
    private String serial(String title) {
        synchronized (server) {
            String id = "G" + server.getStore().newId();
            server.getStore().list("movie_groups").add(0, Call.map("group_id", id, "user_id", SettingsManagement.getUserId(),
                    "title", title, "title_image", "", "create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return id;
        }
    }

    /** The list's row (its direct child) that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only rows currently attached to the list are searched; a title with no laid-out row
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Unlike the topic tests' version, this has no isShown check, so hidden text views can match
     * too.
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

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 20 s. Unlike WeiboTopicTest's version, it returns false at the
        // deadline without a final check.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Runs main-looper tasks due within 200 ms of simulated time, then sleeps so the io
            // threads' responses can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
