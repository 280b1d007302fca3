/*
 * Drives the serial production-record screen under Robolectric against the in-process stub server.
 * Before each test a fresh user is registered in the server's store and logged in through the
 * app's account repository. Each test then seeds a serial, and any record entries, straight into
 * that store and reaches the record by tapping through the serial page's header. Store writes hold
 * the server's lock because the server reads the same store while serving the app. idleUntil
 * advances the main looper while background calls finish, and titles reads back what the list
 * renders.
 */
package com.evneren.gugu.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.serials.SerialsProductionRecordActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A serial's production record: from the serial page's header, its record, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SerialsRecordTest {
    /**
     * The stub server the hosted application talks to; its store is the data the app fetches, so
     * tests seed and inspect it directly.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit phone unlikely to clash between runs: a nanoTime ending in 56789012 gives
     * "13356789012".
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the permission checks the app makes
        // during start-up pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The start screen must hand off to its next activity before login, so the app's start-up
        // has run first.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the live user map, so the nickname put here is what the server
            // later serves, for example "author42" for user_id 42.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "author" + u.get("user_id"));
        }
        // A one-slot array lets the lambdas store the result; a profile or a failure both fill it,
        // so the wait below ends either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message carries the profile or the error, which shows why a login failed.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void recordListsTheSerialsEventsNewestFirst() throws Exception {
        String id = seedSerial("Tide Log");
        synchronized (server) {
            // Each entry goes in at index 0, so the later "Featured" entry sits ahead of "Joined a
            // channel" in the store and also has the later created time.
            server.getStore().list("group_tracks").add(0, Call.map("group_id", id, "title", "Joined a channel", "content", "Harbor channel took it",
                    "created", "2026-12-01 09:30", "sp_type", 1));
            server.getStore().list("group_tracks").add(0, Call.map("group_id", id, "title", "Featured", "content", "On the home page",
                    "created", "2026-12-03 18:05", "sp_type", 2));
        }
        Activity record = openRecord(id);
        // The pull-to-refresh widget wraps the real ListView; rows are read from that inner view.
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) record.findViewById(R.id.listview)).getRefreshableView();
        assertTrue("record never listed", idleUntil(() -> titles(rows).size() == 2));
        assertEquals("[Featured: On the home page, Joined a channel: Harbor channel took it]", titles(rows).toString());
    }

    @Test
    public void headerNamesTheSerialAndPullingUpAddsTheNextPage() throws Exception {
        String id = seedSerial("Long Log");
        synchronized (server) {
            // Twelve entries, each put at the front, leave the store ordered Step 12 down to Step
            // 1, with created times rising with i.
            for (int i = 1; i <= 12; i++) {
                server.getStore().list("group_tracks").add(0, Call.map("group_id", id, "title", "Step " + i, "content", "note " + i,
                        "created", String.format("2026-12-%02d 10:00", i), "sp_type", 1));
            }
        }
        SerialsProductionRecordActivity record = (SerialsProductionRecordActivity) openRecord(id);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) record.findViewById(R.id.listview)).getRefreshableView();
        // The first page holds ten of the twelve entries, leaving two for the next page.
        assertTrue("record never listed", idleUntil(() -> titles(rows).size() == 10));
        assertEquals("Long Log", ((TextView) record.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Step 12: note 12", titles(rows).get(0));
        // the list's pull-up gesture asks for the next page
        record.onPullUpToRefresh(null);
        assertTrue("next page never added", idleUntil(() -> titles(rows).size() == 12));
        // Index 11 is the last of twelve rows, so the oldest entry closes the list once both pages
        // are in.
        assertEquals("Step 1: note 1", titles(rows).get(11));
    }

    @Test
    public void serialWithoutRecordShowsTheEmptyState() throws Exception {
        Activity record = openRecord(seedSerial("Quiet Log"));
        View empty = record.findViewById(R.id.comicLoadingWidget1);
        View list = record.findViewById(R.id.listview);
        // The empty state is only checked once the list is gone, since loading may still be
        // running right after setup.
        assertTrue("list never hidden", idleUntil(() -> list.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** The author's serial page, then the record link in its header. */
    private Activity openRecord(String id) throws Exception {
        // A bare activity acts as the launcher, so its shadow records the intent that edit starts
        // instead of running it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is run on the ComicSerialsActivity in modules.serials.activity, not on the
        // imported class whose edit built it.
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class, intent).setup().get();
        assertTrue("serial never loaded", idleUntil(() -> page.findViewById(R.id.tv_guiji) != null && page.findViewById(R.id.tv_guiji).isShown()));
        // the header takes taps only once the serial is bound to it, which may come after it shows; a tap within a
        // second of the last (an earlier test's too) is ignored (TPUtil.isFastClick)
        Intent next = null;
        // Up to 20 seconds of retries: each pass waits 1.1 seconds to clear the tap guard, lets
        // the looper run 500 ms so the serial can bind, taps, and checks whether an activity was
        // started; a click that returns true may still start nothing.
        for (long end = System.currentTimeMillis() + 20_000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(page.findViewById(R.id.tv_guiji).performClick());
            next = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(next);
        // The header link must open the production record and no other screen.
        assertEquals(SerialsProductionRecordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SerialsProductionRecordActivity.class, next).setup().get();
    }

    /** The title and text of each record row, in list order (the list's headers have none). */
    private static List<String> titles(ListView rows) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass because it can still be null before the first load
        // binds it.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            // Passing no recycled view makes the adapter build each row fresh, so rows the list
            // has not laid out are read too.
            View row = rows.getAdapter().getView(i, null, rows);
            TextView title = row == null ? null : row.findViewById(R.id.tv_title);
            if (title != null) out.add(title.getText() + ": " + ((TextView) row.findViewById(R.id.tv_content)).getText());
        }
        return out;
    }

    /**
     * Adds a serial owned by the logged-in user plus one comic in it and returns the serial's id;
     * getUserId needs the login from setUp first.
     */
    private String seedSerial(String title) {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", SettingsManagement.getUserId(),
                    "name", title, "title_image", "", "summary", "", "tags", "32,", "created", "1700000000"));
            String cid = server.getStore().newId();
            // The comic id is the store's new id parsed as an int, so newId must return digits or
            // this throws NumberFormatException.
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(cid), "title", title + " one", "group_id", id,
                    "group_index", "1", "author_id", SettingsManagement.getUserId(), "state", 1, "likes", 0,
                    "last_updated", "1796119200", "data_json", ""));
            return id;
        }
    }

    /**
     * Polls for up to 20 seconds of wall clock; each round advances the main looper 200 ms and
     * sleeps 20 ms so background threads can post results; the condition is checked once more at
     * the deadline.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
