/*
 * Drives the user's drama screen under Robolectric against a stub server whose store each test
 * seeds directly. setUp lets the start screen hand over, registers a fresh phone account in the
 * store and logs it in through the account repository, so each test runs as a user whose id the
 * seeded rows can name. Each test opens the screen through open(), waits with idleUntil for the
 * seeded titles to appear, and locates them by their visible text with find and item. Titles end
 * in the phone's tail so only this run's rows are matched.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.DramaUserActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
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

/** The user's dramas: their drama serials on one tab, their single dramas on the other; a serial opens its manage page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DramaUserTest {
    /**
     * Every store write below happens inside a synchronized (server) block, holding the server's
     * monitor so it cannot interleave with other code that locks the same server.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Example: a clock of 123456789012 µs leaves 56789012, giving the phone 13056789012, eight
     * zero-padded digits after the 130 prefix, eleven characters in all.
     */
    private final String phone = String.format("130%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * Characters from index 7 on, the last four digits: 9012 in the example above.
     */
    private final String tail = phone.substring(7);
    /**
     * The registered user's row from the store; its user_id owns every group, drama and comment
     * the tests seed.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission checks in the screens under
        // test pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The start screen has to hand over to its next activity before the app is ready; setup()
        // runs it through create, start and resume.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the new user's row, kept for the user_id the seeded data refers to.
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // One-slot array so the lambdas can store either the profile or the failure; the wait
        // below ends on whichever arrives first.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The login result is the assertion message, so a failed login reports its error instead
        // of a bare false.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void serialsAndSingleDramasAreListedOnTheirTabs() throws Exception {
        synchronized (server) {
            // Two serials owned by the user; the prefixes dg1 and dg2 plus the phone make group
            // ids unique to this run.
            server.getStore().list("drama_groups").add(0, Call.map("group_id", "dg1" + phone, "user_id", user.get("user_id"), "title", "Salt Road " + tail));
            server.getStore().list("drama_groups").add(0, Call.map("group_id", "dg2" + phone, "user_id", user.get("user_id"), "title", "Iron Bay " + tail));
            // Salt Road one belongs to the dg1 serial, while Lone Lamp below has an empty group_id
            // and so sits in no serial; both are expected on the single-drama tab.
            server.getStore().list("dramas").add(0, Call.map("drama_id", "dd1" + phone, "user_id", user.get("user_id"), "group_id", "dg1" + phone,
                    "title", "Salt Road one " + tail, "created", "1764547200", "word_num", 1200));
            server.getStore().list("dramas").add(0, Call.map("drama_id", "dd2" + phone, "user_id", user.get("user_id"), "group_id", "",
                    "title", "Lone Lamp " + tail, "created", "1764633600", "word_num", 800));
            // A channel_manuscripts row with obj_type 2 and obj_id dg1 puts the Salt Road serial
            // forward to a channel; status 1 is enough for the badge checked below.
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", "ch" + phone, "obj_id", "dg1" + phone, "obj_type", "2",
                    "user_id", user.get("user_id"), "status", 1, "log_id", server.getStore().newId(), "time", Call.nowToMinute()));
        }
        Activity dramas = open();
        View root = dramas.getWindow().getDecorView();
        // find skips views that are not shown, so matches come only from the visible tab.
        assertTrue("serials never listed", idleUntil(() -> find(root, "Salt Road " + tail) != null && find(root, "Iron Bay " + tail) != null));
        // the serial put forward to a channel carries the contributed badge, the other none
        assertEquals(app.getString(R.string.gugu_cover_text_tougao), ((TextView) item(root, "Salt Road " + tail, R.id.tv_state)).getText().toString());
        // Iron Bay has no channel_manuscripts row, so its state view stays GONE.
        assertEquals(View.GONE, item(root, "Iron Bay " + tail, R.id.tv_state).getVisibility());

        ((ViewPager) dramas.findViewById(R.id.vp_content)).setCurrentItem(1);
        // Page 1 is the single-drama tab; it lists Lone Lamp and also Salt Road one, even though
        // the latter sits in a serial.
        assertTrue("single dramas never listed", idleUntil(() -> find(root, "Lone Lamp " + tail) != null && find(root, "Salt Road one " + tail) != null));
        // tv_num shows the drama's word_num, 800 here.
        assertEquals("800", ((TextView) item(root, "Lone Lamp " + tail, R.id.tv_num)).getText().toString());
    }

    @Test
    public void aSerialOpensItsManagePageWithItsDramas() throws Exception {
        synchronized (server) {
            // Reed Hall gets two dramas at group_index 1 and 2 and one comment, so the manage page
            // should list both parts and count one comment.
            server.getStore().list("drama_groups").add(0, Call.map("group_id", "dg3" + phone, "user_id", user.get("user_id"), "title", "Reed Hall " + tail,
                    "created", "1764547200"));
            for (int i = 1; i <= 2; i++) {
                server.getStore().list("dramas").add(0, Call.map("drama_id", "dd3" + i + phone, "user_id", user.get("user_id"), "group_id", "dg3" + phone,
                        "group_index", i, "title", "Reed Hall part " + i + " " + tail, "created", "1764547200", "word_num", 100));
            }
            server.getStore().list("drama_group_comments").add(0, Call.map("comment_id", "dc3" + phone, "group_id", "dg3" + phone,
                    "user_id", user.get("user_id"), "message", "first!", "like_num", 0, "create_time", Call.nowToMinute()));
        }
        View root = open().getWindow().getDecorView();
        assertTrue("serial never listed", idleUntil(() -> find(root, "Reed Hall " + tail) != null));
        View row = find(root, "Reed Hall " + tail);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent[] opened = new Intent[1];
        // Each poll drains every started intent and keeps the DramaSerialsActivity one, since
        // other screens may have been queued too.
        assertTrue("manage page never opened", idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (DramaSerialsActivity.class.getName().equals(i.getComponent().getClassName())) opened[0] = i;
            }
            return opened[0] != null;
        }));
        // The click only records the intent, so the page is built from the captured intent with
        // whatever extras the click put in it.
        Activity page = Robolectric.buildActivity(DramaSerialsActivity.class, opened[0]).setup().visible().get();
        View shown = page.getWindow().getDecorView();
        assertTrue("serial or its dramas never shown", idleUntil(() -> find(shown, "Reed Hall " + tail) != null
                && find(shown, "Reed Hall part 1 " + tail) != null && find(shown, "Reed Hall part 2 " + tail) != null));
        // comment_btn shows the comment count: the single seeded comment gives 1.
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_btn)).getText().toString());
    }

    @Test
    public void aUserWithoutSerialsIsOfferedANewOne() throws Exception {
        Activity dramas = open();
        View root = dramas.getWindow().getDecorView();
        // Nothing is seeded, so the fresh user has no serials; the empty state is matched by its
        // literal label text, not by a string resource.
        assertTrue("no empty state", idleUntil(() -> find(root, "新建漫剧连载") != null));
    }

    private Activity open() {
        // A plain host activity used only to launch from; open(from) records the intent on its
        // shadow instead of starting anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaUserActivity.open(from);
        // setup() takes the screen through create, start and resume; unlike the serial page,
        // visible() is not called here.
        return Robolectric.buildActivity(DramaUserActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The view of the id in the row that shows the text. */
    private static View item(View root, String text, int id) {
        View row = find(root, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private static View find(View v, String text) {
        // Depth-first in child order, returning the first shown TextView whose text equals the
        // string; contentEquals compares characters, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 s of wall time: each round checks the condition first, then advances the
     * main looper by 200 ms of its clock to run posted work, then sleeps 20 ms so background
     * threads such as the io scheduler can progress. Returns false on timeout, which callers turn
     * into a failed assertion.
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
