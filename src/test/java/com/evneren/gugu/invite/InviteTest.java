/*
 * Exercises the invite screen against the stub store. setUp runs the start screen, registers and
 * logs in a phone user, and seeds two invitees, two reward grades needing 2 and 5 friends, and one
 * rule. The test opens InviteActivity through its own open helper and checks the joined count and
 * the rule text. It taps the unreached grade and then the reached one, reads claims and gems back
 * from the store, and switches the pager to the history tab to find both invitees. These idleUntil
 * helpers check before each 200 ms looper step and return false at the limit without a last check.
 */
package com.evneren.gugu.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** My invites: how many joined, the people invited, and claiming a reward grade that is reached (one that is not sends nothing). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class InviteTest {
    /**
     * Shared with the app's network layer; this test reads and edits the store while holding its
     * monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host's store row, kept so claims and gems can be read back after the taps.
     */
    private Map<String, Object> user;
    /**
     * The two invitees' nicknames, filled in setUp and searched for on the history tab.
     */
    private final String[] invitees = new String[2];

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The start screen runs until it records its next activity, which is only waited for and
        // not built.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "131" plus the last eight digits of nanoTime, zero-padded, e.g. a remainder of 5 gives
        // "13100000005".
        String phone = String.format("131%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            user.put("nickname", "host" + user.get("user_id"));
            for (int i = 0; i < 2; i++) {
                Map<String, Object> friend = server.getStore().newUser();
                invitees[i] = "friend" + i + "_" + friend.get("user_id");
                friend.put("nickname", invitees[i]);
                // Each row links the host as inviter to one new user, which gives a joined count
                // of 2.
                server.getStore().list("invites").add(Call.map("inviter_id", user.get("user_id"), "invitee_id", friend.get("user_id")));
            }
            // Grades are cleared first so only these two exist. Grade 1 needs num = 2 friends and
            // pays 10 gems; grade 2 needs 5 and pays 50. With two invites only grade 1 is reached.
            server.getStore().list("invite_award_grades").clear();
            server.getStore().list("invite_award_grades").add(Call.map("grade", 1, "num", 2, "gems", 10, "gold_gems", 0));
            server.getStore().list("invite_award_grades").add(Call.map("grade", 2, "num", 5, "gems", 50, "gold_gems", 0));
            server.getStore().list("invite_rules").clear();
            server.getStore().list("invite_rules").add(Call.map("describe", "Invite a friend who signs up with a phone", "type", 1));
        }
        Object[] login = new Object[1];
        // The login runs on an io thread and writes the profile or the failure into the one-slot
        // array, which the lambdas can assign. If isLogin is false, that value becomes the
        // assertion's message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void invitesShowCountAndPeopleAndAReachedRewardIsClaimed() throws Exception {
        // A plain Activity serves as the caller for open; the intent open records on it is taken
        // back with started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        InviteActivity.open(from);
        Activity invite = Robolectric.buildActivity(InviteActivity.class, started(from, InviteActivity.class)).setup().get();
        TextView num = invite.findViewById(R.id.tv_invite_num);
        // Waits until the count view's text contains "2", the number of seeded invites; any text
        // holding a 2 passes.
        assertTrue(idleUntil(() -> num.getText().toString().contains("2")));
        assertTrue(idleUntil(() -> shown(invite.getWindow().getDecorView(), "Invite a friend who signs up with a phone")));

        // grade 2 needs five friends: tapping it sends nothing
        invite.findViewById(R.id.iv_step_2).performClick();
        // Five fixed rounds, about 1 s of looper time, give an unwanted request time to reach the
        // store before the empty check.
        idle(5);
        synchronized (server) {
            // Call.where filters the claims list by the host's user_id; an empty result means the
            // unreached grade sent nothing.
            assertTrue(Call.where(server.getStore().list("invite_claims"), "user_id", user.get("user_id")).isEmpty());
        }
        // grade 1 needs two: it is claimed and the gems are the user's
        Thread.sleep(400);
        invite.findViewById(R.id.iv_step_1).performClick();
        // Waits for the exact toast text the app shows once a claim is paid. String.valueOf turns
        // a missing toast into "null", so equals simply stays false until then.
        assertTrue(idleUntil(() -> "奖励到账".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("invite_claims"), "user_id", user.get("user_id")).size());
            // The host's row must hold grade 1's 10 gems; going through Number accepts whatever
            // numeric type the store keeps.
            assertEquals(10L, ((Number) user.get("gems")).longValue());
        }

        // the people invited, on the history tab
        ViewPager pager = invite.findViewById(R.id.view_pager);
        // Page 1 of the pager is the history tab that lists invitees.
        pager.setCurrentItem(1);
        assertTrue(idleUntil(() -> shown(invite.getWindow().getDecorView(), invitees[0])
                && shown(invite.getWindow().getDecorView(), invitees[1])));
    }

    /**
     * Unlike find in the home tests, there is no visibility check: any TextView under v with equal
     * text counts, even a hidden one. A null root gives false.
     */
    private static boolean shown(View v, String text) {
        if (v == null) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle(int rounds) throws InterruptedException {
        // A pause: the predicate is never true, so all rounds pass and the result is dropped.
        idleUntil(() -> false, rounds);
    }

    /**
     * Checks before idling, so a condition that is already true returns without moving the looper.
     * Each round then runs 200 ms of looper time and sleeps 20 ms, for up to 20 s of wall time.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Fixed count of the same rounds; false once they are used up.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Drains the recorded starts of a and drops each one that names another class, so those
        // are gone for later getNextStartedActivity calls.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
