/*
 * Robolectric tests that open the serial track screen against the stub server and check what it
 * lists. setUp grants the manifest's permissions, runs StartActivity until it starts another
 * activity, seeds the server store with a user and two group_tracks entries for this run's
 * groupId, then logs that user in and waits. Each test drives SerialsTrackActivity through the
 * main looper with idleUntil and locates rows by their shown text with find and row.
 */
package com.evneren.gugu.works;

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
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.module.works.serials.track.SerialsTrackActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.data.model.works.WorksClassify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A serial's track: what happened to it, newest first, with the stars an event changed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SerialsTrackTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("131%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * %08d pads to eight digits, so phone is always 11 characters and tail its last four:
     * 123456789012 µs becomes 56789012 after the modulo, giving phone 13156789012 and tail 9012.
     */
    private final String tail = phone.substring(7);
    private final String groupId = "trk" + phone;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Each entry goes in at index 0, so t2, added second, ends up ahead of t1; t2 alone
            // carries star_num.
            server.getStore().list("group_tracks").add(0, Call.map("id", "t1" + phone, "group_id", groupId, "type", 1,
                    "content", "Chapter two is up " + tail, "created", "2026-11-30 09:00"));
            server.getStore().list("group_tracks").add(0, Call.map("id", "t2" + phone, "group_id", groupId, "type", 5,
                    "content", "Finished with stars " + tail, "created", "2026-12-01 10:00", "star_num", "+3"));
        }
        // A one-slot array because the lambdas can capture only effectively final locals; it gets
        // either the profile or the error, so the wait ends either way and the assertion message
        // shows the error.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void trackListsTheSerialsEventsNewestFirst() throws Exception {
        SerialsInfo info = new SerialsInfo();
        info.id = groupId;
        info.title = "Harbour Lights " + tail;
        info.createDate = "2026-10-01";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SerialsTrackActivity.open(from, WorksClassify.Comic, info);
        // Builds the screen from the Intent that open actually started, so the extras open writes
        // are the ones tested.
        Activity track = Robolectric.buildActivity(SerialsTrackActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = track.getWindow().getDecorView();
        assertTrue("track never listed", idleUntil(() -> find(root, "Chapter two is up " + tail) != null));
        assertNotNull(find(root, "Harbour Lights " + tail));

        RecyclerView list = track.findViewById(R.id.recyclerView);
        View first = row(find(root, "Finished with stars " + tail));
        View second = row(find(root, "Chapter two is up " + tail));
        // t2 (created 2026-12-01, star_num +3) must sit above t1 in the adapter; t1, having no
        // star_num, must have its star view gone.
        assertTrue(list.getChildAdapterPosition(first) < list.getChildAdapterPosition(second));
        assertEquals("2026-12-01 10:00", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("+3", ((TextView) first.findViewById(R.id.tv_star_number)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_star_number).getVisibility());
    }

    @Test
    public void withoutASerialTheTrackCloses() throws Exception {
        Intent intent = new Intent(app, SerialsTrackActivity.class);
        intent.putExtra("EXTRA_CLASSIFY", WorksClassify.Comic.code);
        Activity track = Robolectric.buildActivity(SerialsTrackActivity.class, intent).setup().get();
        assertTrue(idleUntil(track::isFinishing));
    }

    /**
     * v must lie under a RecyclerView: the walk stops at the list's direct child, and otherwise
     * runs off the top of the tree and throws.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first, returning the first TextView whose text matches character by character and
        // that is shown, meaning it and every ancestor are visible and attached; hidden matches
        // are skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks done before each round, then runs main-looper tasks due within the next 200 ms
        // and sleeps 20 ms so IO-scheduler threads can progress; after 20 seconds of wall time it
        // returns false.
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
