package com.evneren.gugu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.evneren.gugu.module.square.fragment.SquareDiscoveryFragment;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.module.square.fragment.SquareRecommendFragment;
import com.evneren.gugu.modules.home.activity.HomeActivity;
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

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The square's discovery page: its tabs are the back end's, its recommend tab lists the newest posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SquareDiscoveryTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String tag = "D" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
        }
    }

    @Test
    public void serverTabsAndRecommendedPosts() throws Exception {
        logIn();
        synchronized (server) {
            // the back end names the discovery tabs
            server.getStore().list("square_tabs").clear();
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Topics", "type", 2, "jump_url", ""));
            Map<String, Object> a = server.getStore().newUser();
            a.put("nickname", tag + "Ann");
            for (int n = 1; n <= 2; n++) {
                server.getStore().list("posts").add(0, Call.map("post_id", tag + "-p" + n, "type", 2, "title", tag + " post " + n,
                        "content", "text " + n, "publish_time", String.valueOf(1700000000 + n), "user_info", Call.map("user_id", a.get("user_id"))));
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        idleUntil(() -> false, 3);
        assertTrue(home.findViewById(R.id.tab_square).performClick());
        idleUntil(() -> false, 3);
        SquareFragment square = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) {
                square = (SquareFragment) f;
            }
        }
        assertNotNull(square);
        // the square opens on its discovery page
        assertEquals(1, ((ViewPager) square.getView().findViewById(R.id.viewPager)).getCurrentItem());
        SquareDiscoveryFragment discovery = (SquareDiscoveryFragment) square.getFragmentList().get(1);
        assertTrue("the discovery tabs never came", idleUntil(() -> child(discovery, SquareRecommendFragment.class) != null));
        assertNotNull(find(discovery.getView(), tag + " Topics"));
        View recommend = child(discovery, SquareRecommendFragment.class).getView();
        assertTrue("recommended posts never showed",
                idleUntil(() -> find(recommend, tag + " post 2") != null && find(recommend, tag + " post 1") != null));
    }

    private static Fragment child(Fragment parent, Class<?> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private String logIn() {
        String phone = "135" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        return (String) user.get("user_id");
    }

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

    private static boolean idleUntil(BooleanSupplier done) {
        return idleUntil(done, 40);
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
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
