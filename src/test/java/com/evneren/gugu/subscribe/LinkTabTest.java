/*
 * Drives the home screen against the in-process stub server, which a second user's trend and a
 * follow of that user have been seeded into, and logs the session user in through the app's
 * account repository. It then builds HomeActivity, opens the link tab and waits for the trend's
 * text to become visible. After tapping the trend, it checks that the trend detail screen starts
 * and that one attention record for that pair of users lands in the store. The find and idleUntil
 * helpers walk the view tree and pump the main looper while background requests finish.
 */
package com.evneren.gugu.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The home screen's link tab: the trends of the users the session user follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LinkTabTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix keeps the trend's text unique, so find cannot match a trend that an
     * earlier run left in the store.
     */
    private final String text = "Kites over the bay " + System.nanoTime();

    /** A followed user's trend shows in the link tab; tapping it opens the trend and counts the user's attention to its author. */
    @Test
    public void followedUsersTrendShowsAndATapCountsAttention() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Map<String, Object> me, kit;
        // Builds an 11-digit number from the zero-padded nanoTime remainder: a remainder of 42
        // gives 13300000042.
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        // The store is changed only while holding the server's monitor, the same lock the final
        // assertion takes.
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            kit = server.getStore().newUser();
            kit.put("nickname", "kit" + kit.get("user_id"));
            // as UserBlog/send_blog and User/follow keep them
            server.getStore().list("blogs").add(0, Call.map("id", "lb" + System.nanoTime(), "user_id", kit.get("user_id"), "message", text,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2030-01-01 10:00"));
            // The follow's obj_id is the followed user's id parsed to a long, while user_id values
            // are strings.
            server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                    "obj_id", Long.parseLong((String) kit.get("user_id")), "obj_name", kit.get("nickname")));
        }
        // A one-element array lets the lambdas write the result; either the profile or the failure
        // fills it, so the wait shows that login finished, not that it succeeded.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Pumps the looper for five rounds (one second of looper time) with no stop condition, so
        // the home screen's start-up requests settle before the tab is tapped.
        idleUntil(() -> false, 5);
        Shown.tap(home.findViewById(R.id.tab_link));
        assertTrue("followed trend not shown", idleUntil(() -> find(home.getWindow().getDecorView(), text) != null
                && Shown.inWindow(find(home.getWindow().getDecorView(), text))));

        // Clears the activities started so far, so the lookup below returns only what the trend
        // tap starts.
        shadowOf(app).clearNextStartedActivities();
        Shown.tap(find(home.getWindow().getDecorView(), text));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CircleOfConcernDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("attention not counted", idleUntil(() -> {
            synchronized (server) {
                List<Map<String, Object>> got = Call.where(Call.where(server.getStore().list("attention_values"),
                        "user_id", me.get("user_id")), "target_id", kit.get("user_id"));
                // Exactly one record is required: a tap counted twice fails the check just as an
                // uncounted one does.
                return got.size() == 1;
            }
        }));
    }

    private static TextView find(View v, String text) {
        // Matches only shown TextViews; contentEquals compares characters, so styled text matches
        // too.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Allows 100 rounds, each giving the main looper 200 ms plus a 20 ms real sleep so the io
        // threads can answer.
        return idleUntil(done, 100);
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
