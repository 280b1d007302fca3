/*
 * Drives the sign-up onboarding screens under Robolectric against the in-process stub server, then
 * checks what the server stored. Each test registers a user with this instance's phone, logs in
 * through the real account call, opens a screen as the app would, taps through it and reads back
 * tags, follows or subscriptions from the server store under its lock. Taps share a static
 * timestamp that spaces them more than a second apart. The main looper is advanced in rounds with
 * short real sleeps so background calls can post their results back. Tags are seeded once into the
 * shared store and found on screen by name.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.welcome.setting.nickname.InitNicknameActivity;
import com.evneren.gugu.modules.welcome.setting.recommend.RecommendCategoryActivity;
import com.evneren.gugu.modules.welcome.setting.recommend.RecommendUserActivity;
import com.evneren.gugu.modules.welcome.setting.recommend.RecommendWorksActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Onboarding after sign-up: picking interest tags, then the recommendations the app moves on to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OnboardingTagsTest {
    /**
     * The server and its store are shared beyond this class, so every read or write of the store
     * here is done inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits taken from nanoTime, so each instance registers its own number: a nanoTime
     * ending in 42 gives "13300000042".
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so no permission prompt stands between the
        // start screen and what follows.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Boots the app through its start screen and waits until it starts its next screen, so
        // start-up has run before any test.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(nextStarted());
        synchronized (server) {
            // Seeds only when no tag named Sports exists yet, so repeated setUps leave one copy;
            // the ids 1 to 4 are what the tag_ids assertions below expect.
            if (Call.where(server.getStore().list("tags"), "name", "Sports").isEmpty()) {
                for (String[] t : new String[][]{{"1", "Romance"}, {"2", "Slice"}, {"3", "Magic"}, {"4", "Sports"}}) {
                    server.getStore().list("tags").add(Call.map("id", t[0], "name", t[1]));
                }
            }
        }
    }

    /** The app's fast-click guard is static and on the wall clock: let it lapse, so the next test's first tap counts. */
    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
    }

    @Test
    public void threeTagsAreSavedAndLeadToRecommendationsFewerAreRefused() throws Exception {
        String me = loggedIn();
        Activity tags = openTags();

        // two tags: the screen's own rule answers, nothing is saved
        tapTag(tags, "Romance");
        tapTag(tags, "Magic");
        tap(tags, R.id.tv_submit);
        // Five looper rounds, a second of looper time, for the refusal toast to show; the result
        // is not checked.
        idle(5);
        assertEquals(app.getString(R.string.error_no_choose_comic_category), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // A refused choice must leave the user's tag_ids unset on the server.
            assertNull(server.getStore().users.get(me).get("tag_ids"));
        }

        // a third: saved, and a first choice leads to recommended works
        tapTag(tags, "Sports");
        tap(tags, R.id.tv_submit);
        // Consumes the started intent, so the next nextStarted sees only the following screen.
        Intent next = nextStarted();
        assertEquals(RecommendWorksActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server) {
            // Romance, Magic and Sports are ids 1, 3 and 4; sorted makes the check independent of
            // the order the app sends them in.
            assertEquals("1,3,4", sorted(server.getStore().users.get(me).get("tag_ids")));
        }

        // choosing again: no longer a first choice, the app moves on to recommended users
        Activity again = openTags();
        // A fresh tag screen; with Slice in place of Romance the saved ids become 2,3,4, so the
        // second save replaced the first.
        for (String name : new String[]{"Slice", "Magic", "Sports"}) {
            tapTag(again, name);
        }
        tap(again, R.id.tv_submit);
        assertEquals(RecommendUserActivity.class.getName(), nextStarted().getComponent().getClassName());
        synchronized (server) {
            assertEquals("2,3,4", sorted(server.getStore().users.get(me).get("tag_ids")));
        }
    }

    @Test
    public void recommendedUsersShareAChosenTagAndThoseLeftPickedAreFollowed() throws Exception {
        String me = loggedIn();
        String kept, dropped, other;
        synchronized (server) {
            // The user already has a saved choice, so the submit below leads to recommended users
            // as in the first test; tag 1 is not among the new picks.
            server.getStore().users.get(me).put("tag_ids", "1");
            // Names carry this user's id so rows of other tests' users can't match. kept shares
            // Magic (3), dropped shares Sports (4) and Slice (2), other shares only Romance (1),
            // which is not chosen now.
            kept = newUser("Keeps Magic " + me, "3");
            dropped = newUser("Drops Sports " + me, "4,2");
            other = newUser("Only Romance " + me, "1");
        }
        Activity tags = openTags();
        for (String name : new String[]{"Slice", "Magic", "Sports"}) {
            tapTag(tags, name);
        }
        tap(tags, R.id.tv_submit);
        // Built from the intent the submit started, so the screen gets the extras the tag screen
        // passed.
        Activity users = Robolectric.buildActivity(RecommendUserActivity.class, nextStarted()).setup().get();
        assertTrue(idleUntil(() -> row(users, "Drops Sports " + me) != null && row(users, "Keeps Magic " + me) != null));
        // The Romance-only user shares no tag of the new choice and must not be listed.
        assertNull(row(users, "Only Romance " + me));

        // every recommended user starts picked: one is let go, the rest followed on submit
        View letGo = row(users, "Drops Sports " + me).findViewById(R.id.tv_follow);
        assertTrue("follow is not on screen", Shown.inWindow(letGo));
        // Unpicks the dropped user; the kept one stays picked.
        Shown.tap(letGo);
        assertTrue("submit has no word", ((TextView) users.findViewById(R.id.tv_submit)).length() > 0);
        tap(users, R.id.tv_submit);
        // Submitting follows the remaining picks, then finishes the screen with RESULT_OK.
        assertTrue(idleUntil(users::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        synchronized (server) {
            // User follows are this follower's follow_objs rows with obj_type 1; obj_id is
            // compared as a Long while user ids are held as Strings.
            List<Map<String, Object>> follows = Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_type", 1);
            assertEquals(1, Call.where(follows, "obj_id", Long.parseLong(kept)).size());
            assertTrue(Call.where(follows, "obj_id", Long.parseLong(dropped)).isEmpty());
            assertTrue(Call.where(follows, "obj_id", Long.parseLong(other)).isEmpty());
        }
    }

    /**
     * Callers hold the server lock; returns the store-assigned id as a String.
     */
    private String newUser(String nickname, String tagIds) {
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", nickname);
        u.put("tag_ids", tagIds);
        return (String) u.get("user_id");
    }

    /** The recommended user's row by name. */
    private static View row(Activity screen, String name) {
        // Only children currently laid out are searched, so a row not bound yet or scrolled off
        // gives null; callers poll through idleUntil.
        RecyclerView list = screen.findViewById(R.id.rv_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String sorted(Object ids) {
        // Ids are split, sorted as strings and joined: "4,1,3" becomes "1,3,4". A null value
        // becomes "null", so an unset field fails the equality check.
        String[] parts = String.valueOf(ids).split(",");
        java.util.Arrays.sort(parts);
        return String.join(",", parts);
    }

    /** The tag screen as the nickname step opens it when the nickname is set. */
    private Activity openTags() throws Exception {
        // The nickname screen serves only as context and extras; the tag screen's open call
        // records an intent for a result, which is captured and built.
        Activity nickname = Robolectric.buildActivity(InitNicknameActivity.class).setup().get();
        RecommendCategoryActivity.open(new ContextProxy(nickname), nickname.getIntent().getExtras());
        Intent intent = shadowOf(nickname).getNextStartedActivityForResult().intent;
        Activity tags = Robolectric.buildActivity(RecommendCategoryActivity.class, intent).setup().get();
        // Waits until the tags have loaded from the server before any tap.
        assertTrue(idleUntil(() -> tag(tags, "Sports") != null));
        // Drops intents recorded so far, so the next nextStarted returns only what the submit
        // starts.
        shadowOf(app).clearNextStartedActivities();
        return tags;
    }

    /** Other tests' tags share the store, so the grid is scrolled until the tag is shown. */
    private static TextView tag(Activity screen, String name) {
        RecyclerView grid = screen.findViewById(R.id.rv_content);
        // Each pass checks the bound children, then scrolls one position further and gives the
        // looper 20 ms to lay out; past the adapter's item count it returns null.
        for (int p = 0; grid.getAdapter() != null && p <= grid.getAdapter().getItemCount(); p++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView t = grid.getChildAt(i).findViewById(R.id.tv_tag);
                if (t != null && name.contentEquals(t.getText())) return t;
            }
            grid.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return null;
    }

    private static void tapTag(Activity screen, String name) {
        // performClick returns true only when a click listener ran, so this also asserts the tag
        // reacts to taps.
        assertTrue(tag(screen, name).performClick());
    }

    private String registeredUser(String password) {
        synchronized (server) {
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id = registeredUser("pass1234");
        // A one-slot array because the lambdas can only assign through an effectively final
        // reference; it ends holding either the login result or the error.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever the call returned or threw.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so calls see starts in order; the
        // timeout result is ignored and the null check below reports it.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /** A finger on the control, a second after the last one: the app ignores taps closer than that (TPUtil.isFastClick, wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        // 1050 ms after the last tap, 50 ms over the one-second guard; no wait if that much time
        // has already passed.
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        // Taps only a view shown in the window, failing with the view's resource name otherwise.
        assertTrue(a.getResources().getResourceEntryName(id) + " is not on screen", Shown.inWindow(v));
        Shown.tap(v);
        lastTap = System.currentTimeMillis();
    }

    private static void idle(int rounds) throws InterruptedException {
        // A condition that is never true, so every round runs: idle(5) advances the looper five
        // times 200 ms.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s of wall time and returns false; callers assert on the result.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Runs main-looper tasks due in the next 200 ms of looper time, then sleeps 20 ms of
            // real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The same rounds as the timed version, bounded by a count instead of a deadline.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void recommendedWorksLeftSubscribedAreFollowed() throws Exception {
        String me = loggedIn();
        String comic, drama;
        synchronized (server) {
            java.util.Map<String, Object> author = server.getStore().newUser();
            comic = server.getStore().newId();
            drama = server.getStore().newId();
            // Titles carry this instance's phone so rows from other tests can't match; both groups
            // belong to one fresh author.
            server.getStore().list("comic_groups").add(Call.map("group_id", comic, "user_id", author.get("user_id"), "name", "Kite Days " + phone));
            server.getStore().list("drama_groups").add(Call.map("group_id", drama, "user_id", author.get("user_id"), "title", "Wind Plays " + phone));
            // Inserted at the front, so both works head the recommended list and the drama, added
            // last, comes first; obj_type 3 marks the comic and 13 the drama.
            server.getStore().list("recommend_works").add(0, Call.map("obj_id", comic, "obj_type", 3, "title", "Kite Days " + phone, "title_image", "", "desc", "Kites"));
            server.getStore().list("recommend_works").add(0, Call.map("obj_id", drama, "obj_type", 13, "title", "Wind Plays " + phone, "title_image", "", "desc", "Wind"));
        }
        Activity works = Robolectric.buildActivity(RecommendWorksActivity.class).setup().get();
        RecyclerView list = works.findViewById(R.id.rv_content);
        assertTrue("works never listed", idleUntil(() -> follow(list, "Kite Days " + phone) != null && follow(list, "Wind Plays " + phone) != null));
        // every work starts subscribed; a tap leaves one out
        assertTrue(follow(list, "Kite Days " + phone).performClick());
        // Two rounds so the row rebinds before its label is read.
        idle(2);
        // After the tap the button must show this label, the state of a work left out.
        assertEquals("订阅", follow(list, "Kite Days " + phone).getText().toString());
        tap(works, R.id.tv_submit);
        // Submitting the works screen leads on to recommended users.
        assertEquals(RecommendUserActivity.class.getName(), nextStarted().getComponent().getClassName());
        synchronized (server) {
            java.util.List<java.util.Map<String, Object>> mine = Call.where(server.getStore().list("group_follows"), "user_id", me);
            // Only the drama is followed, stored with type "2".
            assertEquals(1, mine.size());
            assertEquals(drama, mine.get(0).get("group_id"));
            assertEquals("2", mine.get(0).get("type"));
        }
    }

    /** The subscribe button of the listed work with the title. */
    private static TextView follow(RecyclerView list, String title) {
        // Searches only bound rows, like row; returns that row's subscribe button, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i).findViewById(R.id.tv_follow);
        }
        return null;
    }
}
