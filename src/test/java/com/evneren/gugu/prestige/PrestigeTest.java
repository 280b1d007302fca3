/*
 * Runs the prestige screens end to end under Robolectric against an in-process stub server. Before
 * each test, setUp grants the requested permissions and lets the start screen hand off. It then
 * registers and logs in a fresh phone user holding 120 prestige, and seeds the prestige ranges
 * once. Each test writes its own rows into the server's store, opens a screen through its static
 * open method from a bare launcher activity, follows the started intent with follow, and polls the
 * view tree with idleUntil until the expected texts show.
 */
package com.evneren.gugu.prestige;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManLodeMoreView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.prestige.MyApprenticeActivity;
import com.evneren.gugu.modules.prestige.MyPrestigeActivity;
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
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** My prestige: the value within its range, the records that brought it, and for experts their apprentices' works. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PrestigeTest {
    /**
     * Every store access in this class holds the server's monitor; homework relies on its callers
     * for that.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An eleven-character phone number: "134" plus the last eight digits of nanoTime, zero-padded
     * by %08d. For example, nanoTime 123456789012 leaves 56789012 and gives 13456789012. A new
     * number per instance lets setUp register a fresh account.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * Up to five digits (nanoTime mod 100000), appended to nicknames and record texts so
     * assertions match only what this test seeded, even when the store holds rows from other
     * tests.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);
    /**
     * The store row of the user that setUp logs in; tests change its prestige and expert fields
     * directly and use its user_id as owner or tutor of seeded rows.
     */
    private Map<String, Object> me;

    /**
     * Grants every permission the manifest requests so no prompt stops the screens, and waits for
     * the start screen to start its next activity before any seeding or login.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // idleUntil gives up after 20 seconds and returns false, so this fails if the start screen
        // never moves on.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "fame" + tag);
            me.put("fame_value", 120);
            // Ranges are added only to an empty list, so repeated setUp runs add each range once.
            // With 120 prestige the user sits in the range starting at 100, which makes the range
            // starting at 300 the next one; its text is what the first test expects as the tip.
            if (server.getStore().list("fame_ranges").isEmpty()) {
                server.getStore().list("fame_ranges").add(Call.map("value", 0, "desc", "Newcomer"));
                server.getStore().list("fame_ranges").add(Call.map("value", 100, "desc", "Rising artist"));
                server.getStore().list("fame_ranges").add(Call.map("value", 300, "desc", "Expert: may take apprentices"));
            }
        }
        // A one-element holder written by either the success or the failure callback; the login
        // runs on the io scheduler while the test thread polls until the holder is filled.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // String.valueOf of the holder is the assertion message, so a failed login reports the
        // throwable or profile it received.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void myPrestigeShowsTheValueAndTheRecordsThatBroughtIt() throws Exception {
        synchronized (server) {
            Map<String, Object> fan = server.getStore().newUser();
            fan.put("nickname", "fan" + tag);
            // Records worth 100 and 20 sum to the 120 set in setUp; add(0, ...) puts each at the
            // head of the log list. The type 2 record names the fan as from_user_id, and the list
            // must show the fan's nickname.
            server.getStore().list("fame_log").add(0, Call.map("log_id", server.getStore().newId(), "user_id", me.get("user_id"),
                    "type", 1, "desc", "Comic featured " + tag, "value", 100, "limit_desc", "Daily limit reached", "time", 1760000000));
            server.getStore().list("fame_log").add(0, Call.map("log_id", server.getStore().newId(), "user_id", me.get("user_id"),
                    "type", 2, "from_user_id", fan.get("user_id"), "desc", "liked your comic " + tag, "value", 20, "time", 1760100000));
        }
        // A bare activity serves as launcher, so follow can read the intent that open starts from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyPrestigeActivity.open(from, true);
        Activity prestige = follow(from, MyPrestigeActivity.class);
        // not an expert: the tip tells what the next range brings; no apprentice entry
        assertTrue(idleUntil(() -> shows(prestige, "120") && shows(prestige, "Expert: may take apprentices")));
        assertFalse(prestige.findViewById(R.id.apprentice_entry).isShown());

        // performClick returns true only when a click listener ran, so the records entry must have
        // one.
        assertTrue(prestige.findViewById(R.id.prestige_record).performClick());
        Activity records = follow(prestige, PrestigeListActivity.class);
        // Matched by part, since a record's line may hold more than its desc.
        assertTrue(idleUntil(() -> showsPart(records, "liked your comic " + tag) && showsPart(records, "Comic featured " + tag)));
        // another user's record is told with their name
        assertTrue(showsPart(records, "fan" + tag) && shows(records, "+20") && shows(records, "+100") && shows(records, "Daily limit reached"));
        // The records page shows the same 120 in its own value field.
        assertEquals("120", ((TextView) records.findViewById(R.id.prestige_value)).getText().toString());
    }

    @Test
    public void aNextPageOfRecordsThatFailedIsAskedForAgain() throws Exception {
        synchronized (server) {
            // 31 records while the first page holds 30 (the wait below expects exactly 30), so the
            // 31st can only arrive through load more.
            for (int i = 0; i < 31; i++) {
                server.getStore().list("fame_log").add(0, Call.map("log_id", server.getStore().newId(), "user_id", me.get("user_id"),
                        "type", 1, "desc", "Record " + i + " " + tag, "value", 1, "time", 1760000000 + i));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PrestigeListActivity.open(from);
        Activity records = follow(from, PrestigeListActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30));
        ChuManRefreshLayout refresh = records.findViewById(R.id.swipe_refresh);
        // the second page fails while the session is gone, then is asked for again and shown
        Map<String, String> sessions = new HashMap<>();
        synchronized (server) {
            // Sets this user's session tokens aside and removes them from the store, so the next
            // page request has no valid session; the copies are put back before the retry.
            server.getStore().sessions.forEach((token, id) -> { if (id.equals(me.get("user_id"))) sessions.put(token, id); });
            server.getStore().sessions.keySet().removeAll(sessions.keySet());
        }
        View footer = null;
        // Keeps the last child of the refresh layout that is a load-more view; the visibility
        // checks below need it to exist.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ChuManLodeMoreView) footer = refresh.getChildAt(i);
        }
        View loading = footer;
        refresh.startLoadMore();
        // The footer is visible while the request is out and GONE once the failed request has
        // ended.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue("load more never ended", idleUntil(() -> loading.getVisibility() == View.GONE));
        synchronized (server) {
            server.getStore().sessions.putAll(sessions);
        }
        // A second load more after the sessions return must fetch the same page again, taking the
        // count from 30 to 31.
        refresh.startLoadMore();
        assertTrue("the failed page never came", idleUntil(() -> list.getAdapter().getItemCount() == 31));
    }

    @Test
    public void anExpertTutorSeesTheWorksTheirApprenticesHandedIn() throws Exception {
        // Both trainees are joined to the logged-in user as tutor with join status 2.
        Map<String, Object> ann = trainee("ann" + tag), bob = trainee("bob" + tag);
        synchronized (server) {
            me.put("is_expert", 1);
            me.put("is_tutor", 1);
            // 320 reaches the range starting at 300; with is_expert and is_tutor set, the
            // apprentice entry must show and the expert tip must not.
            me.put("fame_value", 320);
            // One homework row with status 3 and limit_time 3600, the other with status 2 and no
            // limit time.
            homework(ann, "Ann's sketch " + tag, 3, 3600);
            homework(bob, "Bob's strip " + tag, 2, 0);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyPrestigeActivity.open(from, true);
        Activity prestige = follow(from, MyPrestigeActivity.class);
        assertTrue(idleUntil(() -> shows(prestige, "320") && prestige.findViewById(R.id.apprentice_entry).isShown()));
        assertFalse(prestige.findViewById(R.id.expert_tip).isShown());

        assertTrue(prestige.findViewById(R.id.apprentice_entry).performClick());
        Activity apprentices = follow(prestige, MyApprenticeActivity.class);
        assertTrue(idleUntil(() -> shows(apprentices, "Ann's sketch " + tag) && shows(apprentices, "Bob's strip " + tag)
                && shows(apprentices, "ann" + tag) && shows(apprentices, "bob" + tag)));
        // At least one row shows the app's checked-work string.
        assertTrue(shows(apprentices, app.getString(R.string.apprentice_work_has_checked)));
    }

    @Test
    public void withoutApprenticesTheReviewedWorksOfOthersAreShownAsGuidance() throws Exception {
        Map<String, Object> ann = trainee("ann" + tag);
        synchronized (server) {
            Map<String, Object> tutor = server.getStore().newUser();
            // A tutor other than the logged-in user reviews these pages; the status 2 page must
            // show and the status 3 page must not.
            server.getStore().list("homework").add(0, Call.map("trainee_id", ann.get("user_id"), "tutor_id", tutor.get("user_id"),
                    "comic_id", server.getStore().newId(), "title", "Reviewed page " + tag, "status", 2, "likes", 7));
            server.getStore().list("homework").add(0, Call.map("trainee_id", ann.get("user_id"), "tutor_id", tutor.get("user_id"),
                    "comic_id", server.getStore().newId(), "title", "Waiting page " + tag, "status", 3, "likes", 4));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened with both flags false and a null last argument.
        MyApprenticeActivity.open(from, false, false, null);
        Activity apprentices = follow(from, MyApprenticeActivity.class);
        assertTrue(idleUntil(() -> shows(apprentices, "Reviewed page " + tag)));
        assertFalse(shows(apprentices, "Waiting page " + tag));
    }

    /**
     * Creates a user with the nickname and joins it to the logged-in user as tutor with status 2.
     * It takes the monitor itself; re-entering it from a caller that already holds it is allowed
     * in Java.
     */
    private Map<String, Object> trainee(String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", u.get("user_id"),
                    "tutor_id", me.get("user_id"), "status", 2));
            return u;
        }
    }

    /**
     * Adds one homework row worth 5 prestige, handed to the logged-in user, at the head of the
     * list. It takes no monitor, so callers must hold the server's.
     */
    private void homework(Map<String, Object> trainee, String title, int status, int limitTime) {
        server.getStore().list("homework").add(0, Call.map("trainee_id", trainee.get("user_id"), "tutor_id", me.get("user_id"),
                "comic_id", server.getStore().newId(), "title", title, "status", status, "limit_time", limitTime, "fame_value", 5));
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Takes the next started intent from the launcher's shadow and fails if none was started
        // or it names another class; otherwise builds and sets up that activity from the same
        // intent, so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals the given
     * text, or, with part set, contains it. Views that are not shown never match. Returns null
     * when nothing matches.
     */
    private static View find(View v, String text, boolean part) {
        if (v instanceof TextView && v.isShown() && (part ? ((TextView) v).getText().toString().contains(text)
                : text.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, part);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text, false) != null;
    }

    private static boolean showsPart(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text, true) != null;
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round checks the condition, then advances the
     * main looper by 200 ms and sleeps 20 ms of real time so work on io threads can finish.
     * Returns false on timeout, so the caller's assertTrue fails instead of hanging.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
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
