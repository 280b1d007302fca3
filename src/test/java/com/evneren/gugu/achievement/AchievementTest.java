/*
 * Drives the achievement screen against the in-process stub server. setUp starts the app,
 * registers a fresh phone number and logs in through the account repository. It also empties the
 * medal kinds and medals so each test sees only its own rows. Each test then seeds kinds, medals
 * and the user's held medals under the server's lock and opens the screen as the profile entry
 * does. It pumps the main looper until the views or the store reach the expected state. The
 * helpers find views by exact text, tap the nearest clickable ancestor and poll with a bound.
 */
package com.evneren.gugu.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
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

/** My achievements: medal kinds as tabs, each with its medals and the experience got; opening a kind clears its new mark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AchievementTest {
    /**
     * One server object is shared through the application class; store edits below hold its
     * monitor, since requests from the app reach the same store on other threads.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The registered account's record as the store returns it; the reward checks read coins
     * straight from this map, so they rely on the server updating this same object.
     */
    private Map<String, Object> user;

    /**
     * Runs after every test, including ones that granted nothing, to undo what
     * ThirdPartyAccountTest.grant set up in the sharing test.
     */
    @After
    public void putTheShareStandInsBack() throws Exception {
        com.evneren.gugu.user.ThirdPartyAccountTest.ungrant();
    }

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no runtime prompt holds up the start
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launching the start activity runs the app's start-up; the wait below holds until it has
        // launched a following activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A clock-derived number keeps each run's account distinct: nanoTime modulo 100,000,000 is
        // zero-padded to eight digits after 132, so 4567 gives 13200004567.
        String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // register returns the stored user map; the nickname set on it is what the share card
            // is expected to show.
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            user.put("nickname", "reader" + user.get("user_id"));
            // Only kinds and medals are cleared; user_medals rows stay, but those rows are keyed
            // by this run's fresh user id.
            server.getStore().list("medal_types").clear();
            server.getStore().list("medals").clear();
        }
        // A one-slot array lets the lambdas hand back either the profile or the error from the io
        // thread; the wait polls it while pumping the looper.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the stored result, so a failed login reports its error rather than a bare
        // false.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void medalKindsShowTheirMedalsAndExperienceAndOpeningOneClearsItsNewMark() throws Exception {
        synchronized (server) {
            // Reader is added first, and the checks below expect the screen to open on its tab.
            server.getStore().list("medal_types").add(Call.map("type", 1, "name", "Reader", "image", ""));
            server.getStore().list("medal_types").add(Call.map("type", 2, "name", "Painter", "image", ""));
            // Reader has two medals worth 10 and 20 exp; the user holds only medal 11 (marked new)
            // and the Painter medal 21 (not new).
            server.getStore().list("medals").add(Call.map("medal_id", 11, "type", 1, "level", 1, "name", "First page", "image", "", "exp", 10, "content", "Read a comic"));
            server.getStore().list("medals").add(Call.map("medal_id", 12, "type", 1, "level", 2, "name", "Bookworm", "image", "", "exp", 20, "content", "Read 100 comics"));
            server.getStore().list("medals").add(Call.map("medal_id", 21, "type", 2, "level", 1, "name", "First sketch", "image", "", "exp", 5, "content", "Draw a comic"));
            server.getStore().list("user_medals").add(Call.map("user_id", user.get("user_id"), "medal_id", 11, "is_new", 1));
            server.getStore().list("user_medals").add(Call.map("user_id", user.get("user_id"), "medal_id", 21, "is_new", 0));
        }
        Activity screen = open();
        TextView exp = screen.findViewById(R.id.toolbar_achievement_value);
        // The expected 10 is the exp of the one Reader medal the user holds, not the 30 of both
        // Reader medals.
        assertTrue(idleUntil(() -> "Reader: 10".contentEquals(exp.getText())));
        View medals = screen.findViewById(R.id.recycler_view);
        // Both Reader medals are listed, the held one and the one not yet got.
        assertTrue(idleUntil(() -> shown(medals, "First page") && shown(medals, "Bookworm")));
        // Opening the kind is expected to clear its new marks on the server; the wait ends once no
        // row for this user still has is_new 1.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("user_medals"), "user_id", user.get("user_id")), "is_new", 1).isEmpty();
            }
        }));

        // find returns the tab's label and tap climbs to the clickable tab around it.
        tap(find(screen.findViewById(R.id.tabs), "Painter"));
        // Painter: 5 is the exp of medal 21, the only Painter medal held.
        assertTrue(idleUntil(() -> "Painter: 5".contentEquals(exp.getText()) && shown(medals, "First sketch")));
        // Switching tabs replaces the medal list rather than appending to it.
        assertFalse(shown(medals, "Bookworm"));
    }

    @Test
    public void withNoMedalKindsNoTabIsShown() throws Exception {
        Activity screen = open();
        // With nothing seeded there is no condition to wait for, so the looper runs a fixed 20
        // rounds before absence is checked.
        idle(20);
        assertFalse(shown(screen.findViewById(R.id.tabs), "Reader"));
        // The medal list lays out no rows at all.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void sharingAMedalGotGivesItsRewardOnce() throws Exception {
        synchronized (server) {
            server.getStore().list("medal_types").add(Call.map("type", 1, "name", "Reader", "image", ""));
            // The medal carries res_type 2 and res_value 30; the assertions expect sharing it to
            // bring the user's coins to 30.
            server.getStore().list("medals").add(Call.map("medal_id", 31, "type", 1, "level", 1, "name", "Sharer", "image", "", "exp", 10,
                    "content", "Shared a comic", "res_type", 2, "res_value", 30));
            // Already held and not new, so only the share path can change its reward state.
            server.getStore().list("user_medals").add(Call.map("user_id", user.get("user_id"), "medal_id", 31, "is_new", 0));
        }
        // the QQ sign-in and share service grants what is asked (the test's own platform in place of the refusing stand-in)
        com.evneren.gugu.user.ThirdPartyAccountTest.grant("QQ", "qq" + user.get("user_id"));
        Activity screen = open();
        View medals = screen.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> shown(medals, "Sharer")));
        // Sharing twice checks the reward is paid once: after the second share the coins must
        // still read 30.
        for (int share = 0; share < 2; share++) {
            tap(medals.findViewById(R.id.share_btn));
            // The share button opens a card dialog; the most recent dialog is taken as that card.
            android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView name = card.findViewById(R.id.textViewName);
            assertTrue(idleUntil(() -> String.valueOf(user.get("nickname")).contentEquals(name.getText())));
            assertTrue(card.findViewById(R.id.share_qq).performClick());
            // On the second pass this holds at once, since coins are already 30; the idle(5) after
            // it gives a second payment time to land before the final checks.
            assertTrue(idleUntil(() -> Call.num(user.get("coins")) == 30));
            idle(5);
        }
        synchronized (server) {
            assertEquals(30, Call.num(user.get("coins")));
            // got_reward on the user's row for medal 31 is expected to be 1 after the reward.
            assertEquals(1, Call.num(Call.where(Call.where(server.getStore().list("user_medals"), "user_id", user.get("user_id")), "medal_id", 31).get(0).get("got_reward")));
        }
    }

    /** Opened as the profile's achievement entry opens it. */
    private Activity open() {
        // A plain activity plays the caller; started pulls from its queue the intent open fired,
        // so the screen is built with the extras open put on it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyAchievementActivity.open(from);
        return Robolectric.buildActivity(MyAchievementActivity.class, started(from, MyAchievementActivity.class)).setup().get();
    }

    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertTrue("nothing to tap", v != null);
        v.performClick();
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    /**
     * Depth-first, children in order, returning the first TextView whose text equals the string
     * exactly; a null view gives null.
     */
    private static View find(View v, String text) {
        if (v == null) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The condition never holds, so all rounds always run: 20 rounds is 4 s of looper time and
     * about 0.4 s of real sleep.
     */
    private static void idle(int rounds) throws InterruptedException {
        idleUntil(() -> false, rounds);
    }

    /**
     * Checks before each step, then advances the main looper 200 ms and sleeps 20 ms so io threads
     * can post back; after 20 s of wall time it returns false for the caller's assertTrue.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The same loop bounded by a round count instead of the clock.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Drains the caller's queue until an intent names the class; intents for other classes are
        // consumed and dropped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
