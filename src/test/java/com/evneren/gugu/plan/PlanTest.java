/*
 * Exercises a club's plan list screen under Robolectric against the stub server. setUp registers
 * an admin, creates a club that allows two plans, adds the admin as a member with member_type_id
 * 1, seeds one plan named Old harbor, then logs in. Tests open the list through its static open
 * methods, tap rows located with find and row, follow the edit screen through its started intent
 * and result, and check the store under the server's monitor. Two idleUntil variants advance the
 * main looper in 200 ms steps: one until a 20-second deadline, one for a fixed number of rounds.
 */
package com.evneren.gugu.plan;

import static com.evneren.gugu.start.Shown.inWindow;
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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.plan.activity.EditPlanActivity;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A club admin's plan list: adding a plan through the edit screen, the club's plan limit, and choosing a plan for a recruit post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A club id unique to each test run, so plans seeded by other runs in the shared store never
     * fall under this club.
     */
    private final String clubId = "club" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // An 11-digit phone: 134 plus the last eight digits of nanoTime, zero-padded.
        String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "admin" + u.get("user_id"));
            // allow_work_num 2 is the plan limit that the full-club test reaches and whose toast
            // text includes that 2.
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Harbor club", "level", 2, "allow_work_num", 2));
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"), "member_type_id", 1));
            server.getStore().list("club_works").add(Call.map("work_id", server.getStore().newId(), "club_id", clubId, "name", "Old harbor",
                    "title_image", "", "comment_num", 4, "status", 0, "comment_num_new", "0", "work_status", 1));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void adminAddsAPlanThroughTheEditScreenAndTheListShowsIt() throws Exception {
        Activity list = openList();
        // a tap before the club's rights have come only asks for them: tap until the edit screen opens
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue("no edit screen", idleUntil(() -> {
            list.findViewById(R.id.rv_content).findViewById(R.id.tv_add_plan).performClick();
            return (started[0] = editScreenStarted(list)) != null;
        }));
        ShadowActivity.IntentForResult edit = started[0];
        // The edit screen's started intent is replayed into a real activity, so the result can be
        // handed back to the list later.
        Activity editor = Robolectric.buildActivity(EditPlanActivity.class, edit.intent).setup().get();
        EditText title = firstEditText(editor.findViewById(R.id.title_menu));
        // inWindow checks that the field and button lie inside the window, not just that they
        // exist.
        assertTrue("the title field is off the window", inWindow(title));
        assertTrue("finish is off the window", inWindow(editor.findViewById(R.id.btn_finish)));
        title.setText("Star harbor");
        editor.findViewById(R.id.btn_finish).performClick();
        assertTrue(idleUntil(editor::isFinishing));
        // The edit screen returns RESULT_OK only after the plan is created.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        synchronized (server) {
            List<Map<String, Object>> plans = Call.where(server.getStore().list("club_works"), "club_id", clubId);
            // The club now has the seeded plan plus the new one; the new one is expected first in
            // the store's list for the club.
            assertEquals(2, plans.size());
            assertEquals("Star harbor", plans.get(0).get("name"));
        }

        // Hands the edit screen's result back to the list as the platform would, which makes the
        // list reload.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> shown(list.findViewById(R.id.rv_content), "Star harbor")
                && shown(list.findViewById(R.id.rv_content), "Old harbor")));
    }

    @Test
    public void aFullClubGetsNoNewPlan() throws Exception {
        synchronized (server) {
            // A second plan brings the club to its limit of 2.
            server.getStore().list("club_works").add(Call.map("work_id", server.getStore().newId(), "club_id", clubId, "name", "Second sea",
                    "title_image", "", "comment_num", 0, "status", 0, "comment_num_new", "0", "work_status", 1));
        }
        Activity list = openList();
        assertTrue(idleUntil(() -> shown(list.findViewById(R.id.rv_content), "Second sea")));
        View add = list.findViewById(R.id.rv_content).findViewById(R.id.tv_add_plan);
        // The expected toast, with the limit of 2 formatted into the resource string.
        String full = app.getString(R.string.plan_create_plan_fail, 2);
        // a tap before the club's plan permission has arrived only fetches it: tap again, as a user would
        assertTrue(idleUntil(() -> full.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || !add.performClick()));
        // No edit screen may have been started, and the club's plan count stays at 2.
        assertTrue(editScreenStarted(list) == null);
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("club_works"), "club_id", clubId).size());
        }
    }

    @Test
    public void theRecruitEditorsChooserHandsBackTheChosenPlanButNotAStoppedOne() throws Exception {
        synchronized (server) {
            // A plan with work_status 2, which the chooser below refuses with the plan_disable
            // toast.
            server.getStore().list("club_works").add(Call.map("work_id", server.getStore().newId(), "club_id", clubId, "name", "Closed harbor",
                    "title_image", "", "comment_num", 0, "status", 0, "comment_num_new", "0", "work_status", 2));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlanListActivity.openPlanChooser(from, clubId);
        ShadowActivity.IntentForResult chooser = shadowOf(from).getNextStartedActivityForResult();
        // The chooser is opened for a result with request code 1009.
        assertEquals(1009, chooser.requestCode);
        Activity list = Robolectric.buildActivity(PlanListActivity.class, chooser.intent).setup().get();
        View rows = list.findViewById(R.id.rv_content);
        assertTrue(idleUntil(() -> shown(rows, "Old harbor") && shown(rows, "Closed harbor")));

        // Tapping the refused plan shows the toast and leaves the chooser open.
        assertTrue(row(find(rows, "Closed harbor")).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.plan_disable).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(list.isFinishing());

        assertTrue(row(find(rows, "Old harbor")).performClick());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen plan comes back as a serialized PlanBean under extra_data.
        assertEquals("Old harbor", ((PlanBean) shadowOf(list).getResultIntent().getSerializableExtra("extra_data")).getName());
    }

    @Test
    public void aMemberPostsAPlanAndTheListShowsItPosted() throws Exception {
        Activity list = openList();
        View rows = list.findViewById(R.id.rv_content);
        // The post button of the seeded plan's row; it must be inside the window before it is
        // tapped.
        View post = row(find(rows, "Old harbor")).findViewById(R.id.tv_post);
        assertTrue("the post button is off the window", idleUntil(() -> inWindow(post)));
        assertTrue(post.performClick());
        // After posting, the row shows its status icon and hides the post button; rows are looked
        // up again because the list may rebind them.
        assertTrue("not shown posted", idleUntil(() -> find(rows, "Old harbor") != null
                && row(find(rows, "Old harbor")).findViewById(R.id.iv_status).isShown()
                && !row(find(rows, "Old harbor")).findViewById(R.id.tv_post).isShown()));
        synchronized (server) {
            // Every run seeds a plan named Old harbor, so the match is narrowed to this run's club
            // before its status, now 1, is read.
            assertEquals(1, Call.num(Call.where(server.getStore().list("club_works"), "name", "Old harbor").stream()
                    .filter(w -> clubId.equals(w.get("club_id"))).findFirst().get().get("status")));
        }
    }

    /** The list row (a child of the list) holding this view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The club's plan list as a club page opens it for its members. */
    private Activity openList() throws Exception {
        // Opens the list the way a club page does, replaying the started intent, and waits until
        // the seeded plan shows.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlanListActivity.openPlanListForInside(from, clubId);
        Activity list = Robolectric.buildActivity(PlanListActivity.class, started(from, PlanListActivity.class)).setup().get();
        assertTrue(idleUntil(() -> shown(list.findViewById(R.id.rv_content), "Old harbor")));
        return list;
    }

    /** The plan edit screen started for a result from the list, or null. */
    private static ShadowActivity.IntentForResult editScreenStarted(Activity list) {
        // Consumes started-for-result intents, dropping any for other screens, and returns the
        // first edit-screen start or null.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(list).getNextStartedActivityForResult()) != null; ) {
            if (EditPlanActivity.class.getName().equals(i.intent.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static EditText firstEditText(View v) {
        // Depth-first search; returns the first EditText under the view, or null.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    private static View find(View v, String text) {
        // Null-safe, and unlike a shown-only search it also matches views that are not shown;
        // contentEquals compares the text as a CharSequence.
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

    private static void idle(int rounds) throws InterruptedException {
        // Pumps the looper for exactly the given number of rounds, since the condition never
        // holds.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 20 seconds, advancing the main looper 200 ms each round, and checks the
        // condition once more at the deadline.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Stops after the given number of rounds instead of a time limit; returns false if the
        // condition never held.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Intents for other classes are dropped from the queue as it is read; returns null when
        // none matches.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
