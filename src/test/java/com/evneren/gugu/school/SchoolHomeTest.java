/*
 * Drives the school screens under Robolectric against the stub server that the app is hosted with.
 * setUp grants permissions, waits for the start activity to hand off, and registers a fresh user.
 * While the module list is empty it also seeds the school modules, plates, courses and
 * discussions, then logs in through AccountRepository and waits for the result. Each test opens a
 * screen through its static opener, builds the started intent into a real activity, and polls the
 * view tree with find and idleUntil until data loaded off the main thread shows. Store edits and
 * reads are done while holding the server's lock.
 */
package com.evneren.gugu.school;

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
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.module.school.course.CourseInfoActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.notification.SchoolNotificationActivity;
import com.evneren.gugu.module.school.video.SchoolVideoActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The school: its home lists the modules and a course module's plates; a course opens by its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SchoolHomeTest {
    /**
     * The tests seed this server's store before a screen loads and read it back after the app acts
     * on it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Worked example: nanoTime 123456789012345 gives 123456789012 microseconds, whose last eight
     * digits 56789012 make the phone 13556789012, so substring(7) is "9012".
     */
    private final String phone = String.format("135%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission check holds up the
        // screens under test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launching the start activity and waiting until it starts another one lets app startup
        // finish before the login below.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The returned map is the user's row, so the puts below set what the server reports
            // for this user.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "Pupil" + phone.substring(7));
            // 35 is the count the first test expects in the home's start_num view.
            u.put("total_star_num", 35);
            // Seeds the catalogue only while the module list is empty, so a store that already
            // holds it gets no second copy, while a new user is still registered every time.
            if (server.getStore().list("school_modules").isEmpty()) {
                // Only Story Craft (sm1) gets plates, and both plates below belong to it.
                server.getStore().list("school_modules").add(Call.map("module_id", "sm2", "title", "Lip Sync", "type", 2, "icon", "", "gray_icon", ""));
                server.getStore().list("school_modules").add(Call.map("module_id", "sm1", "title", "Story Craft", "type", 1, "icon", "", "gray_icon", ""));
                server.getStore().list("school_plates").add(Call.map("id", "sp1", "module_id", "sm1", "title", "First Panels"));
                server.getStore().list("school_plates").add(Call.map("id", "sp2", "module_id", "sm1", "title", "Inking Night"));
                // Columns are id, plate, title, allow_study, type and price; sc3 has allow_study 0
                // and is the closed course, and sc4 is type 2 priced 30, the one the gem test
                // buys.
                Object[][] courses = {{"sc1", "sp1", "Line Basics", 1, 1, 0}, {"sc2", "sp1", "Shading", 1, 1, 0},
                        {"sc3", "sp2", "Pen Pressure", 0, 1, 0}, {"sc4", "sp2", "Master Inks", 1, 2, 30}};
                for (Object[] c : courses) {
                    // Every course shares sort 0 and price_type 1, so only the columns from the
                    // table differ.
                    server.getStore().list("school_courses").add(Call.map("course_id", c[0], "plate_id", c[1], "sort", 0, "title", c[2],
                            "allow_study", c[3], "type", c[4], "price_type", 1, "price", c[5], "icon", "", "gray_icon", ""));
                }
                // A second user authors every discussion, so the listing can be checked for the
                // name Dubber.
                Map<String, Object> dubber = server.getStore().newUser();
                dubber.put("nickname", "Dubber");
                String[][] tags = {{"sdt1", "Dubbing"}, {"sdt2", "Mime"}, {"sdt3", "Silent"}};
                for (String[] t : tags) server.getStore().list("school_discussion_tags").add(Call.map("id", t[0], "name", t[1], "type", 1));
                // Columns are id, tag, selected, likes and text: Rain Dub and Quiet Mime are
                // selected, Dubbing holds Rain Dub (9 likes) and Storm Dub (5), Mime holds Quiet
                // Mime, and Silent holds none.
                Object[][] talks = {{"sd1", "sdt1", 1, 9, "Rain Dub"}, {"sd2", "sdt1", 0, 5, "Storm Dub"}, {"sd3", "sdt2", 1, 1, "Quiet Mime"}};
                for (Object[] d : talks) {
                    // Each row is inserted at index 0, so the list ends as Quiet Mime, Storm Dub,
                    // Rain Dub, the later one first, which the newest-first check depends on.
                    server.getStore().list("school_discussions").add(0, Call.map("obj_id", d[0], "obj_type", 1, "tag_id", d[1], "selected", d[2],
                            "like_num", d[3], "desc", d[4], "obj_url", "", "user_id", dubber.get("user_id"),
                            "title_image", Call.map("url", "", "width", 300, "height", 200)));
                }
            }
        }
        // A one-slot array lets the lambdas record either the profile or the error; the login runs
        // on the io scheduler, so the main looper is idled until a value arrives.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the recorded result, so a failed login reports its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void homeShowsStarsModulesAndPlatesAndAnOpenCourseOpens() throws Exception {
        Activity home = openHome();
        View root = home.getWindow().getDecorView();
        // start_num shows the seeded total_star_num of 35.
        assertEquals("35", ((TextView) home.findViewById(R.id.start_num)).getText().toString());
        assertNotNull(find(root, "Lip Sync"));
        assertNotNull(find(root, "Story Craft"));
        // Plates appear after the modules, so they are polled for; Shading sits in plate First
        // Panels.
        assertTrue("plates never listed", idleUntil(() -> find(root, "First Panels") != null && find(root, "Inking Night") != null));
        assertNotNull(find(root, "Shading"));

        // course() climbs from the title to the tile directly under a ModuleItemLinearView; Line
        // Basics (sc1) has allow_study 1, so the tap starts the course page.
        assertTrue(course(find(root, "Line Basics")).performClick());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CourseInfoActivity.class.getName(), next.getComponent().getClassName());
        // The id is looked for in the extras' text form, so the check holds under whatever key
        // carries it.
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains("sc1"));
    }

    @Test
    public void closedCourseShowsWhyAndOpensNothing() throws Exception {
        Activity home = openHome();
        View root = home.getWindow().getDecorView();
        // Pen Pressure is sc3, the course seeded with allow_study 0.
        assertTrue("plates never listed", idleUntil(() -> find(root, "Pen Pressure") != null));
        assertTrue(course(find(root, "Pen Pressure")).performClick());
        // The tap must show a dialog holding the cannot-join text while starting no activity.
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertNotNull(find(dialog.getWindow().getDecorView(), home.getString(R.string.school_course_cannot_join)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void discussionsListByFeaturedThenByTagHotAndNew() throws Exception {
        // openDiscuss starts the school home from a bare activity, and the intent it started,
        // extras included, is built into the real activity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolHomeActivity.openDiscuss(from);
        Activity home = Robolectric.buildActivity(SchoolHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue("featured never listed", idleUntil(() -> find(root, "Rain Dub") != null && find(root, "Quiet Mime") != null));
        // Featured lists the selected rows in store order: Quiet Mime (inserted last, so first)
        // then Rain Dub; Storm Dub is not selected.
        assertEquals("[Quiet Mime, Rain Dub]", titles(find(root, "Rain Dub")));
        assertNotNull(find(root, "Dubber"));

        // a tag: its most liked first, then with "新鲜" its newest first
        assertTrue(find(root, "Dubbing").performClick());
        // Dubbing holds Rain Dub with 9 likes and Storm Dub with 5, so by likes Rain Dub is first.
        assertTrue("tag never listed", idleUntil(() -> find(root, "Storm Dub") != null));
        assertEquals("[Rain Dub, Storm Dub]", titles(find(root, "Storm Dub")));
        // Storm Dub was seeded after Rain Dub and so sorts first by newest; the poll waits for the
        // order to flip because the old order is shown first.
        assertTrue(find(root, "新鲜").performClick());
        assertTrue("newest never listed", idleUntil(() -> find(root, "Storm Dub") != null
                && "[Storm Dub, Rain Dub]".equals(titles(find(root, "Storm Dub")))));

        // a tag without discussions lists none
        Thread.sleep(1100);
        // Silent has no discussions, so the rows from the Dubbing list must leave the screen.
        assertTrue(find(root, "Silent").performClick());
        assertTrue("old discussions stay", idleUntil(() -> find(root, "Storm Dub") == null && find(root, "Rain Dub") == null));
    }

    @Test
    public void theMessageButtonListsSchoolNoticesAndOneOpensItsVideo() throws Exception {
        // For phone 13556789012 the tail is 9012, which makes the notice texts unique to this run.
        String tail = phone.substring(7);
        synchronized (server) {
            // phones maps a phone number to its user id.
            String me = server.getStore().phones.get(phone);
            // Two type-11 notices for this user, each put at the front; the first points at
            // training st+phone and comment sc+phone, the second has an empty relation_id.
            server.getStore().list("notifications").add(0, Call.map("id", "sn1" + phone, "user_id", me, "type", 11, "sp_type", 1,
                    "relation_id", "st" + phone, "data", "sc" + phone, "nickname", "Coach", "content", "Mind the line weight " + tail,
                    "created", "2026-12-01 08:00", "relation_img", ""));
            server.getStore().list("notifications").add(0, Call.map("id", "sn2" + phone, "user_id", me, "type", 11, "sp_type", 1,
                    "relation_id", "", "nickname", "Coach", "content", "That video is gone " + tail, "created", "2026-12-02 08:00", "relation_img", ""));
        }
        Activity home = openHome();
        assertTrue(home.findViewById(R.id.message_btn).performClick());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SchoolNotificationActivity.class.getName(), open.getComponent().getClassName());
        // The intent started by the message button is built into SchoolNotificationActivity so its
        // list can be read.
        Activity notices = Robolectric.buildActivity(SchoolNotificationActivity.class, open).setup().get();
        View root = notices.getWindow().getDecorView();
        assertTrue("notices never listed", idleUntil(() -> find(root, "Mind the line weight " + tail) != null
                && find(root, "That video is gone " + tail) != null));

        // a notice whose video is gone only says so
        assertTrue(row(find(root, "That video is gone " + tail)).performClick());
        // row() gives the list row; the notice with an empty relation_id only toasts the
        // no-content text and starts nothing.
        assertEquals(notices.getString(R.string.notification_no_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notices).getNextStartedActivity());
        // the other opens its course video at the comment
        assertTrue(row(find(root, "Mind the line weight " + tail)).performClick());
        Intent video = shadowOf(notices).getNextStartedActivity();
        assertEquals(SchoolVideoActivity.class.getName(), video.getComponent().getClassName());
        // The notice's relation_id arrives as training_id and its data as comment_id.
        assertEquals("st" + phone, video.getStringExtra("training_id"));
        assertEquals("sc" + phone, video.getStringExtra("comment_id"));
    }

    @Test
    public void aPaidCourseIsBoughtWithEnoughGemsOnlyAndThenOpens() throws Exception {
        Map<String, Object> me;
        synchronized (server) {
            // users maps a user id to its row; gems set here is the balance the pay dialog must
            // show.
            me = server.getStore().users.get(server.getStore().phones.get(phone));
            me.put("gems", 20);
        }
        Activity home = openHome();
        View root = home.getWindow().getDecorView();
        assertTrue("plates never listed", idleUntil(() -> find(root, "Master Inks") != null));

        // 20 gems for a 30-gem course: the pay dialog shows the balance and sends the user to top up instead
        Dialog pay = payDialog(home, root, "20");
        assertTrue(find(pay.getWindow().getDecorView(), home.getString(R.string.school_course_pay_confirm)).performClick());
        // Confirming 20 gems against a price of 30 must bring up a second dialog, not pay itself,
        // holding the cannot-buy text.
        assertTrue("no top-up offer", idleUntil(() -> ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.school_course_cannot_buy)) != null));
        // Both dialogs are closed before the next attempt, so the course is tapped again from the
        // home screen.
        ShadowDialog.getLatestDialog().dismiss();
        pay.dismiss();
        idle(2);
        synchronized (server) {
            // Filtering by course and then by user must find no purchase row after the refused
            // attempt.
            assertTrue(Call.where(Call.where(server.getStore().list("school_course_buys"), "course_id", "sc4"), "user_id", me.get("user_id")).isEmpty());
            // 50 gems covers the price of 30.
            me.put("gems", 50);
        }

        // with 50 the course is bought for 30 and its page opens
        Thread.sleep(1100);
        // The poll waits for 50, so a dialog still showing the earlier 20 would time out.
        Dialog again = payDialog(home, root, "50");
        assertTrue(find(again.getWindow().getDecorView(), home.getString(R.string.school_course_pay_confirm)).performClick());
        Intent[] next = new Intent[1];
        // The intent is kept inside the condition because getNextStartedActivity removes it from
        // the queue once returned.
        assertTrue("course page never opened", idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(CourseInfoActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getExtras().toString(), next[0].getExtras().toString().contains("sc4"));
        synchronized (server) {
            assertEquals(1, Call.where(Call.where(server.getStore().list("school_course_buys"), "course_id", "sc4"), "user_id", me.get("user_id")).size());
            // 50 gems less the price of 30 leaves 20.
            assertEquals(20, Call.num(me.get("gems")));
        }
    }

    /** Taps the paid course and waits for its pay dialog to show the user's gems. */
    private static Dialog payDialog(Activity home, View root, String gems) throws InterruptedException {
        assertTrue(course(find(root, "Master Inks")).performClick());
        // Succeeds only once the latest dialog is showing, has a diamond_count view and that view
        // reads the given balance; that dialog is returned.
        assertTrue("no pay dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.diamond_count) != null
                && gems.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diamond_count)).getText().toString())));
        return ShadowDialog.getLatestDialog();
    }

    /** The titles of the discussions in the list holding a view, in list order. */
    private static String titles(View item) {
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        // Items are read by adapter position; a position with no bound holder, such as one off
        // screen, is skipped, so only laid-out rows are listed.
        RecyclerView list = (RecyclerView) item.getParent();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(R.id.title);
            if (t != null) out.add(t.getText().toString());
        }
        // List.toString gives the form [A, B] that the tests compare against.
        return out.toString();
    }

    /**
     * Opens the school home as the app does, with a bare activity calling SchoolHomeActivity.open
     * and its started intent built into the real activity, then returns once loading_view is GONE
     * and two further idle rounds have passed.
     */
    private Activity openHome() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolHomeActivity.open(from);
        Activity home = Robolectric.buildActivity(SchoolHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = home.findViewById(R.id.loading_view);
        assertTrue("school home never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        idle(2);
        return home;
    }

    /** The list row (a direct child of its RecyclerView) that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The course tile holding a view. */
    private static View course(View v) {
        while (!(v.getParent() instanceof com.evneren.gugu.module.school.home.view.ModuleItemLinearView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the string and
     * which isShown, meaning it and all its ancestors are visible; contentEquals compares any
     * CharSequence, styled text included. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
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
     * Each round runs the main-looper tasks due within the next 200 ms of Robolectric's clock,
     * then sleeps 20 ms of real time so background work, such as the io scheduler, can post its
     * results.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20-second deadline is wall-clock time, not the looper's clock; the condition is
        // checked before each round, so one that is already true returns at once, and a timeout
        // returns false for the caller's assertTrue to report.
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
