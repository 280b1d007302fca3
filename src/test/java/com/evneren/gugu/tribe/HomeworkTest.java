/*
 * Tests handing a trainee's comic in as homework for their tutor, using Robolectric against the
 * stub server the hosted application exposes. setUp registers a fresh user, makes a second user
 * their tutor through an accepted tie, seeds one comic group and three comics, and then logs in.
 * Each test opens the guide comic list for the tutor, taps a comic row, and checks the outcome on
 * screen and in the store's homework list. The view helpers match visible text in an activity's
 * window, and idleUntil runs the main looper while background work catches up.
 */
package com.evneren.gugu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.tribe.activity.GuideSerializeComicListActivity;
import com.evneren.gugu.modules.tribe.activity.MyHomeworkActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Tribe homework: a trainee picks one of their comics from the guide comic list for their tutor and sees it in their homework. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class HomeworkTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Makes an 11-digit phone number that changes from run to run, so registrations on the shared
     * server do not collide. For example, a remainder of 4567 gives "12900004567".
     */
    private final String phone = String.format("129%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me, tutor;
    /**
     * The user id as a string. It is appended to every seeded title so that rows left by other
     * tests never match.
     */
    private String tag;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so that no permission prompt interrupts
        // the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until StartActivity starts its next activity, which the test takes as the end of
        // app startup.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            tag = String.valueOf(me.get("user_id"));
            tutor = server.getStore().newUser();
            tutor.put("is_tutor", 1);
            // A tie with status 2, the state TutorTest uses for an accepted tie, makes this user
            // the tutor's trainee.
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", tutor.get("user_id"), "status", 2));
            server.getStore().list("comic_groups").add(Call.map("group_id", "g" + tag, "user_id", me.get("user_id"),
                    "name", "Harbour serial " + tag, "title_image", ""));
            // State 1 comics are expected in the list. The state 0 draft is the one the first test
            // expects to be hidden.
            comic("Sea study " + tag, 1);
            comic("Gull sketch " + tag, 1);
            comic("Draft " + tag, 0);
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aComicIsHandedInAsHomework() throws Exception {
        Activity list = guideList();
        assertNotNull(find(list, "Harbour serial " + tag));
        assertNotNull(find(list, "Gull sketch " + tag));
        assertNull(find(list, "Draft " + tag));
        // Taps the whole row rather than the title text, because the row is the direct child of
        // the RecyclerView.
        assertTrue(row(list, "Sea study " + tag).performClick());
        // The list is expected to close itself with RESULT_OK once the handing-in succeeds.
        assertTrue(idleUntil(list::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        Intent open = new Intent(app, MyHomeworkActivity.class).putExtra("extra_user_id", String.valueOf(tutor.get("user_id")));
        Activity homework = Robolectric.buildActivity(MyHomeworkActivity.class, open).setup().get();
        assertTrue(idleUntil(() -> find(homework, "Sea study " + tag) != null));
        // Only the tapped comic becomes homework. Gull sketch was listed but never chosen.
        assertNull(find(homework, "Gull sketch " + tag));
    }

    @Test
    public void aComicIsHandedInOnlyOnce() throws Exception {
        synchronized (server) {
            Map<String, Object> sea = Call.where(server.getStore().list("comics"), "title", "Sea study " + tag).get(0);
            // Seeds a homework row for Sea study beforehand, so the tap below tries to hand the
            // same comic in a second time.
            server.getStore().list("homework").add(Call.map("trainee_id", me.get("user_id"), "tutor_id", tutor.get("user_id"),
                    "comic_id", String.valueOf(sea.get("id")), "title", sea.get("title"), "title_image", "", "status", 1, "likes", "0"));
        }
        Activity list = guideList();
        assertTrue(row(list, "Sea study " + tag).performClick());
        // Runs a fixed ten rounds (2 s of looper time) instead of waiting on a condition, because
        // the expected outcome is that nothing changes.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertFalse(list.isFinishing());
        synchronized (server) {
            // Exactly one homework row is expected, the seeded one, which shows that the repeat
            // tap added nothing.
            assertEquals(1, Call.where(server.getStore().list("homework"), "trainee_id", me.get("user_id")).size());
        }
    }

    /** The comic list the homework dialog opens (type 0, the tutor's id). */
    private Activity guideList() throws Exception {
        // Uses type 0 with the tutor's id, as the homework dialog opens the list. The list is
        // returned only after a seeded comic is visible.
        Intent open = new Intent(app, GuideSerializeComicListActivity.class).putExtra("extra_type", 0)
                .putExtra("extra_user_id", String.valueOf(tutor.get("user_id")));
        Activity list = Robolectric.buildActivity(GuideSerializeComicListActivity.class, open).setup().get();
        assertTrue(idleUntil(() -> find(list, "Sea study " + tag) != null));
        return list;
    }

    private void comic(String title, int state) {
        // Relies on newId returning a numeric string. The same number serves as both id and
        // comic_id.
        int id = Integer.parseInt(server.getStore().newId());
        server.getStore().list("comics").add(0, Call.map("id", id, "comic_id", id, "title", title, "title_image", "",
                "author_id", me.get("user_id"), "group_id", "0", "state", state, "likes", 3));
    }

    private static View row(Activity a, String text) {
        View v = find(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // Searches depth first and returns the first visible TextView whose text equals the given
        // text exactly. isShown also requires every ancestor to be visible.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each round moves the main looper 200 ms and
        // then sleeps 20 ms, so that background threads can progress.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Unlike TutorTest's version, it returns false at the deadline without checking the
        // condition one last time.
        return false;
    }
}
