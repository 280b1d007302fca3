/*
 * Robolectric tests of the plan video screen, run against an in-process stub server. setUp seeds a
 * fresh user, a second user credited with the current video address and one club work. It then
 * logs in through AccountRepository and waits for the login's own requests to settle. Each test
 * opens the page through open(), which also checks the seeded address and its setter, then drives
 * the views and checks both the screen and the rows in the stub store. Every store read or write
 * here is made while holding the server object's monitor, and idleUntil pumps the main looper
 * until a condition holds or twenty seconds pass.
 */
package com.evneren.gugu.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.comic_project.ComicProjectUserManageActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.plan.activity.PlanVideoActivity;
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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A plan's video page: its address and who set it; the video's admin puts in a new address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanVideoTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private String workId;
    private Map<String, Object> me;
    /**
     * The exact map placed in the "club_works" list; the assertions read "video_url" back from
     * this object, so they rely on the save updating this row in place.
     */
    private Map<String, Object> work;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no runtime permission prompt stands
        // between the tests and the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Passes once the start screen has launched its next activity, which is taken as the app's
        // start flow having run.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A per-run phone number: "137" plus the last eight decimal digits of nanoTime,
        // zero-padded. For example, a remainder of 42 gives "13700000042", so registrations in the
        // shared store rarely collide.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "filmer" + me.get("user_id"));
            // The user shown as having set the current address; open() expects this nickname
            // prefix on the page.
            Map<String, Object> earlier = server.getStore().newUser();
            earlier.put("nickname", "first filmer" + earlier.get("user_id"));
            workId = server.getStore().newId();
            // A fresh club id gives the work a club with no members yet; the president tests add
            // their members under this id.
            work = Call.map("work_id", workId, "club_id", server.getStore().newId(), "name", "Harbour film " + workId,
                    "video_url", "clips/harbour" + workId + ".mp4", "video_user_id", earlier.get("user_id"), "video_mtime", "2026-03-04 10:00");
            server.getStore().list("club_works").add(work);
        }
        // A one-slot array lets the lambdas record the profile or the error, since they cannot
        // assign a local; non-null means the login ended either way.
        Object[] login = new Object[1];
        // The login runs on the io scheduler, so it moves on while idleUntil pumps the main
        // looper.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The assertion message shows what the login returned, so a failed login reports its
        // error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void videoAdminPutsInANewAddress() throws Exception {
        synchronized (server) {
            // Makes this user an admin of block 1 of the work; the save below depends on this row.
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 1, "user_id", me.get("user_id")));
        }
        Activity page = open();
        // Each round, once the admin list has a row, clicks the button and stops as soon as the
        // address field has become editable. The click that switches into editing is therefore the
        // last one made here.
        assertTrue("no admins", idleUntil(() -> ((ComicProjectUserManageItem) page.findViewById(R.id.user_post_manage)).getChildCount() > 0
                && page.findViewById(R.id.btn).performClick() && page.findViewById(R.id.edit).isEnabled()));
        ((EditText) page.findViewById(R.id.edit)).setText("clips/harbour" + workId + "-cut2.mp4");
        // The second click saves the typed address.
        assertTrue(page.findViewById(R.id.btn).performClick());
        String by = "filmer" + me.get("user_id");
        // Saved means the setter line now starts with this user's nickname and the field is
        // read-only again.
        assertTrue("not saved", idleUntil(() -> text(page, R.id.edit_name).startsWith(by) && !page.findViewById(R.id.edit).isEnabled()));
        assertEquals("clips/harbour" + workId + "-cut2.mp4", text(page, R.id.edit));
        synchronized (server) {
            assertEquals("clips/harbour" + workId + "-cut2.mp4", work.get("video_url"));
        }
    }

    @Test
    public void whoIsNoVideoAdminCannotEditTheAddress() throws Exception {
        Activity page = open();
        // No admin row is seeded for this user, so the click must be refused.
        assertTrue(page.findViewById(R.id.btn).performClick());
        // The expected toast is built by the same call the item makes for block 1, so the test
        // does not hang on its wording.
        String refused = ComicProjectUserManageItem.onGetIsAdminStr(1);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(page.findViewById(R.id.edit).isEnabled());
        synchronized (server) {
            // The stored address is still the one seeded in setUp.
            assertEquals("clips/harbour" + workId + ".mp4", work.get("video_url"));
        }
    }

    @Test
    public void presidentNamesTwoVideoAdmins() throws Exception {
        Map<String, Object> a, b;
        synchronized (server) {
            a = server.getStore().newUser();
            a.put("nickname", "cutter a" + a.get("user_id"));
            b = server.getStore().newUser();
            b.put("nickname", "cutter b" + b.get("user_id"));
            // Member type 1 is the president in these tests and 3 an ordinary member; a later test
            // is refused once type 1 is changed to 3.
            for (Object[] m : new Object[][] {{me, 1}, {a, 3}, {b, 3}}) {
                server.getStore().list("club_members").add(Call.map("club_id", work.get("club_id"),
                        "user_id", ((Map<?, ?>) m[0]).get("user_id"), "member_type_id", m[1]));
            }
        }
        // The locally kept post is set to 1 too; the last test sets it to 3 and is refused before
        // any screen opens.
        Settings.setComicClubPost(1);
        Activity page = open();
        // The empty admin row must be visible and must take the click that opens member
        // management.
        assertTrue("no empty admin row", idleUntil(() -> page.findViewById(R.id.user_with_null).isShown()
                && page.findViewById(R.id.user_with_null).performClick()));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ComicProjectUserManageActivity.class.getName(), intent.getComponent().getClassName());
        Activity manage = Robolectric.buildActivity(ComicProjectUserManageActivity.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        // Waits for all three members in the adapter and for three laid-out rows, because the rows
        // are read by index next and the count can be ready before the rows are bound.
        assertTrue("no members", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && !list.isComputingLayout() && list.getChildCount() == 3));
        // Ticks the two ordinary members and leaves the president's own row alone.
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            String name = text(row, R.id.user_name);
            if (name.equals(a.get("nickname")) || name.equals(b.get("nickname"))) {
                assertTrue(row.findViewById(R.id.checkBox).performClick());
            }
        }
        // The confirm label in the title bar may not be clickable itself, so click() climbs to its
        // nearest clickable parent.
        assertTrue(click(find(manage.findViewById(R.id.titleBar), app.getString(R.string.confirm))));
        // A finishing screen with RESULT_OK is taken as the sign that the names were sent and
        // accepted.
        assertTrue("not saved", idleUntil(manage::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        synchronized (server) {
            // Filters the admins down to this work and block 1; each of the two members must
            // appear exactly once.
            List<Map<String, Object>> admins = Call.where(Call.where(server.getStore().list("work_block_admins"), "work_id", workId), "block_id", 1);
            assertEquals(2, admins.size());
            assertEquals(1, Call.where(admins, "user_id", a.get("user_id")).size());
            assertEquals(1, Call.where(admins, "user_id", b.get("user_id")).size());
        }
    }

    @Test
    public void aPresidentWhoSteppedDownMeanwhileIsRefusedAndTheAdminScreenStays() throws Exception {
        Map<String, Object> mine, a;
        synchronized (server) {
            a = server.getStore().newUser();
            a.put("nickname", "cutter a" + a.get("user_id"));
            // Kept as a reference so the membership can be changed after the manage screen has
            // loaded.
            mine = Call.map("club_id", work.get("club_id"), "user_id", me.get("user_id"), "member_type_id", 1);
            server.getStore().list("club_members").add(mine);
            server.getStore().list("club_members").add(Call.map("club_id", work.get("club_id"), "user_id", a.get("user_id"), "member_type_id", 3));
        }
        Settings.setComicClubPost(1);
        Activity page = open();
        assertTrue("no empty admin row", idleUntil(() -> page.findViewById(R.id.user_with_null).isShown()
                && page.findViewById(R.id.user_with_null).performClick()));
        Activity manage = Robolectric.buildActivity(ComicProjectUserManageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        assertTrue("no members", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && !list.isComputingLayout() && list.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            if (text(list.getChildAt(i), R.id.user_name).equals(a.get("nickname"))) {
                assertTrue(list.getChildAt(i).findViewById(R.id.checkBox).performClick());
            }
        }
        synchronized (server) {
            // Demotes the user on the server after the client has already let the manage screen
            // open, so the refusal has to come from the server at save time.
            mine.put("member_type_id", 3);
        }
        assertTrue(click(find(manage.findViewById(R.id.titleBar), app.getString(R.string.confirm))));
        // Waits for this exact refusal text as the latest toast.
        assertTrue("not refused", idleUntil(() -> "not the president of the plan's club".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Runs any pending main-thread work, so a finish queued after the refusal would already
        // show in the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manage.isFinishing());
        synchronized (server) {
            // No admin row was written for the work.
            assertEquals(0, Call.where(server.getStore().list("work_block_admins"), "work_id", workId).size());
        }
    }

    @Test
    public void whoIsNoPresidentCannotNameVideoAdmins() throws Exception {
        // Post 3 locally and no membership row on the server: the user is no president on either
        // side.
        Settings.setComicClubPost(3);
        Activity page = open();
        assertTrue("no empty admin row", idleUntil(() -> page.findViewById(R.id.user_with_null).isShown()
                && page.findViewById(R.id.user_with_null).performClick()));
        // Waits for the refusal toast with exactly this text.
        assertTrue(idleUntil(() -> "只有【社长】可以编辑这里哦！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        Intent next;
        // Drains every intent the page started; none may be the manage screen.
        while ((next = shadowOf(page).getNextStartedActivity()) != null) {
            assertFalse(ComicProjectUserManageActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The video page as the plan page's video entry opens it, once it shows the address and who set it. */
    private Activity open() throws Exception {
        // A bare activity serves as the launcher, so the intent PlanVideoActivity.open builds can
        // be captured from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlanVideoActivity.open(from, workId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlanVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PlanVideoActivity.class, intent).setup().get();
        // The page is ready once the address field shows the seeded address.
        assertTrue("no address", idleUntil(() -> text(page, R.id.edit).equals("clips/harbour" + workId + ".mp4")));
        // The setter line names the earlier user and carries the seeded time.
        assertTrue(text(page, R.id.edit_name).startsWith("first filmer"));
        assertTrue(text(page, R.id.edit_name).contains("2026-03-04 10:00"));
        return page;
    }

    /**
     * Casts to TextView, so the id must exist on the screen and name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Climbs from the found view to the first clickable ancestor, stopping at the top view whose
     * parent is no View. Returns false for a null start; otherwise it returns performClick's
     * result on that view, which is false when no click listener is set.
     */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    /**
     * Depth-first, children in index order, returning the first shown TextView whose text contains
     * the string. Hidden labels with the same text are skipped; null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Checks the condition before each round, so an already-true condition costs no idling. A
     * round advances the main looper's clock by 200 ms, running tasks due in that span, then
     * sleeps 20 ms of real time for background threads. The deadline is twenty seconds of wall
     * time; on timeout it returns false, and callers assert the result.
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
