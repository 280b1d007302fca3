/*
 * Checks that the square's follow page shows only posts by the users the logged-in user follows.
 * The test seeds two authors and three posts in the shared stub store, logs in a newly registered
 * phone user through the account repository, and follows one author through the user repository.
 * It then opens home, taps the square tab and searches the follow fragment's view. The main looper
 * stays paused: idleUntil with a predicate waits up to 20 s, and the rounds variant only lets a
 * fixed number of 300 ms steps pass.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.fragment.SquareFollowFragment;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The square tab's follow page lists the posts of the users the user follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SquareFollowTest {
    /**
     * Shared with the app's network layer and other tests; edits to its store are made while
     * holding its monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-instance prefix from the last six digits of nanoTime, keeping this run's nicknames and
     * post titles apart from others in the shared store.
     */
    private final String tag = "Q" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Following an author (the follow button's call) puts both their posts, and no one else's, on the follow page. */
    @Test
    public void followedAuthorsPostsShow() throws Exception {
        String followed, other;
        synchronized (server) {
            Map<String, Object> a = server.getStore().newUser();
            a.put("nickname", tag + "Ann");
            Map<String, Object> b = server.getStore().newUser();
            b.put("nickname", tag + "Bob");
            followed = (String) a.get("user_id");
            other = (String) b.get("user_id");
            // add(0, …) puts each post at the head, so after the three calls the list starts post
            // 3, post 2, post 1. Post 2 belongs to the other author and must stay off the page.
            server.getStore().list("posts").add(0, post(1, followed));
            server.getStore().list("posts").add(0, post(2, other));
            server.getStore().list("posts").add(0, post(3, followed));
        }
        // The follow call below is made as the logged-in user, so login comes first.
        logIn();
        AtomicBoolean done = new AtomicBoolean();
        // Success and error both set done, so the wait ends either way; the assertion checks only
        // that an answer came, not which one.
        RepositoryProvider.providerUser().follow(followed).subscribe(r -> done.set(true), e -> done.set(true));
        assertTrue(idleUntil(done::get));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Fixed rounds with a predicate that is never true act as a pause of three 300 ms looper
        // steps. The false result is ignored.
        idleUntil(() -> false, 3);
        assertTrue(home.findViewById(R.id.tab_square).performClick());
        idleUntil(() -> false, 3);
        // Keeps the last SquareFragment among the manager's fragments; it stays null if the tab
        // made none, and the assertion reports that.
        SquareFragment square = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) {
                square = (SquareFragment) f;
            }
        }
        assertNotNull(square);
        // Index 0 of the square's child fragments must be the follow page; the class check fails
        // if the order is different.
        Fragment followPage = square.getFragmentList().get(0);
        assertEquals(SquareFollowFragment.class, followPage.getClass());
        // the square opens on its discovery page; the person swipes to the follow page
        ((ViewPager) square.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
        // The page's view is taken once, and find walks it again on every poll, so rows bound
        // later are still found.
        View page = followPage.getView();
        assertTrue("the followed author's posts never showed",
                idleUntil(() -> find(page, tag + " post 1") != null && find(page, tag + " post 3") != null));
        // Checked only after posts 1 and 3 have shown, so absence here means the other author's
        // post was left out, not that loading was unfinished.
        assertNull(find(page, tag + " post 2"));
    }

    /**
     * Builds a post row with id tag-pN and title tag + " post " + N, the text find matches.
     * publish_time is a string one second per n after a fixed base, e.g. n = 3 gives "1700000003".
     * user_info names only the author's user_id.
     */
    private Map<String, Object> post(int n, String author) {
        return Call.map("post_id", tag + "-p" + n, "type", 2, "title", tag + " post " + n, "content", "text " + n,
                "publish_time", String.valueOf(1700000000 + n), "user_info", Call.map("user_id", author));
    }

    /** A registered user logs in through the login screen's own call. */
    private void logIn() {
        // "136" plus nine digits for a non-negative nanoTime: the remainder lies in 0..99,999,999,
        // and adding 100,000,000 keeps it nine digits long, e.g. a remainder of 12,345,678 gives
        // "136112345678".
        String phone = "136" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (server) {
            Map<String, Object> user = server.getStore().newUser();
            // register ties the phone and password to the new user row, so loginByPhone below can
            // match them.
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // An error also ends the wait; the isLogin assertion then decides whether the login took.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
    }

    /**
     * Same depth-first search as in the special test: the first shown TextView with exactly this
     * text, or null.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 20 s of wall time. Each round runs 300 ms of looper time, checks done, then sleeps 100
     * ms of real time, and one last check follows the deadline.
     */
    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Same step as the timed variant but bounded by a count; with rounds = 3 and done always
        // false it passes 900 ms of looper time and about 300 ms of sleep.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
