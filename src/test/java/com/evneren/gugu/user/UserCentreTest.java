/*
 * Exercises the user centre under Robolectric against an in-process stub server. setUp grants
 * every requested permission and waits for the start screen to launch its next screen, and most
 * tests first log a new phone user in through AccountRepository. Tests seed users and follow
 * records straight into the server's store under its lock. They open screens through the app's own
 * open methods, build each started intent into an activity, and then check both the views and the
 * store. Taps are spaced at least 1050 ms apart through the static lastTap, and waits pump the
 * main looper via idleUntil.
 */
package com.evneren.gugu.user;

import static com.evneren.gugu.start.Shown.inWindow;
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
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.another.userfans.UserFansListActivity;
import com.evneren.gugu.module.comic.another.userfollow.UserFollowListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.UCropActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserEditorActivity;
import com.evneren.gugu.modules.new_user.controller.NewUserEditorDescController;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.user.activity.NewFollowActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.After;
import org.junit.Before;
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

import stubserver.Call;
import stubserver.StubServer;

/** The user centre: editing the profile, following another user from their page, then the follow list and that user's fans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class UserCentreTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "136" plus nanoTime's last eight digits, zero-padded, giving a fresh eleven-digit phone each
     * run.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits for and asserts the launch that follows the start screen, so its startup work is
        // done before a test begins.
        assertNotNull(nextStarted());
    }

    /** The app's fast-click guard is static and on the wall clock: let it lapse, so the next test's first tap counts. */
    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
    }

    @Test
    public void followingAUserFromTheirPageListsThemAndMakesMeTheirFan() throws Exception {
        String me = loggedIn();
        // nanoTime % 100000 gives up to five digits, e.g. 123456789 yields "me56789", so texts()
        // matches this run's user rather than one left from an earlier run.
        String myName = "me" + (System.nanoTime() % 100000);
        String otherId, otherName = "artist" + (System.nanoTime() % 100000);
        synchronized (server) {
            server.getStore().users.get(me).put("nickname", myName);
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", otherName);
            otherId = (String) other.get("user_id");
        }
        // Opened with the application context, so the started intent is taken from the
        // application's queue.
        AnotherNewActivity.open(app, otherId);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The page's header, with the counts, only exists once the user has loaded.
        assertTrue("page not loaded", idleUntil(() -> page.findViewById(R.id.tv_fans_count) != null));
        TextView fans = page.findViewById(R.id.tv_fans_count);
        // A fresh user has no fans.
        assertEquals("0", fans.getText().toString());

        tap(page, R.id.tv_title_follow);
        // The count turns to "1" only after the follow round trip, so waiting on it also waits for
        // the server.
        assertTrue(idleUntil(() -> "1".equals(fans.getText().toString())));
        synchronized (server) {
            // Exactly one record links me to the other user. obj_id goes through String.valueOf
            // because seeded records elsewhere in this class store it as a Long.
            assertEquals(1, server.getStore().list("follow_objs").stream()
                    .filter(f -> me.equals(f.get("follower_id")) && otherId.equals(String.valueOf(f.get("obj_id")))).count());
        }

        // my follow list, from the user centre
        NewFollowActivity.open(app);
        Activity follows = Robolectric.buildActivity(NewFollowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The followed user's nickname appears somewhere in the follow list's window.
        assertTrue(idleUntil(() -> texts(follows.getWindow().getDecorView()).contains(otherName)));

        // the other user's fans, from the count on their page: a finger on it (the page's lists lie under its header)
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        // The count must lie inside the window for a finger tap to reach it.
        assertTrue("the fans count is not on screen", Shown.inWindow(fans));
        Shown.tap(fans);
        Intent toFans = nextStarted();
        // The fans count leads to the other user's fans list.
        assertEquals(UserFansListActivity.class.getName(), toFans.getComponent().getClassName());
        Activity fansList = Robolectric.buildActivity(UserFansListActivity.class, toFans).setup().get();
        // My nickname, set on the server earlier, shows up among the other user's fans.
        assertTrue(idleUntil(() -> texts(fansList.getWindow().getDecorView()).contains(myName)));
    }

    @Test
    public void anotherUsersFollowsListFromTheirPageAndAreFollowedAndUnfollowedThere() throws Exception {
        String me = loggedIn();
        String otherId, firstId, firstName = "painter" + (System.nanoTime() % 100000), secondName = "writer" + (System.nanoTime() % 100000);
        synchronized (server) {
            // The owner of the page needs no nickname; only the two users it follows are named.
            otherId = (String) server.getStore().newUser().get("user_id");
            Map<String, Object> first = server.getStore().newUser();
            first.put("nickname", firstName);
            firstId = (String) first.get("user_id");
            Map<String, Object> second = server.getStore().newUser();
            second.put("nickname", secondName);
            // Each record has the page's owner as follower, obj_type 1, and the user id parsed to
            // a long. Inserting at index 0 puts the second user ahead of the first in the list.
            for (Map<String, Object> u : new Map[]{first, second}) {
                server.getStore().list("follow_objs").add(0, Call.map("follower_id", otherId, "obj_type", 1,
                        "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
            }
        }
        AnotherNewActivity.open(app, otherId);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("page not loaded", idleUntil(() -> page.findViewById(R.id.tv_follow_count) != null));
        // The follow count opens that user's follow list.
        tap(page, R.id.tv_follow_count);
        Intent toFollows = nextStarted();
        assertEquals(UserFollowListActivity.class.getName(), toFollows.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(UserFollowListActivity.class, toFollows).setup().get();
        // Both followed users appear before any row is tapped.
        assertTrue(idleUntil(() -> texts(list.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(firstName, secondName))));

        // followed from its row, then unfollowed
        TextView follow = followButton(list, firstName);
        tapView(follow);
        // The button is looked up again on each check, since the list may rebind its rows; the
        // selected state marks a followed user.
        assertTrue(idleUntil(() -> followButton(list, firstName).isSelected()));
        synchronized (server) {
            // One record, from me to the first user, exists once the follow is done.
            assertEquals(1, Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_id", firstId).size());
        }
        // A second tap on the same row's button unfollows.
        tapView(followButton(list, firstName));
        assertTrue(idleUntil(() -> !followButton(list, firstName).isSelected()));
        synchronized (server) {
            // The record is gone after the unfollow.
            assertEquals(0, Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_id", firstId).size());
        }
    }

    @Test
    public void aUserWhoLeftCannotBeFollowedFromTheList() throws Exception {
        String me = loggedIn();
        String otherId, goneId, goneName = "ghost" + (System.nanoTime() % 100000), stayName = "stayer" + (System.nanoTime() % 100000);
        synchronized (server) {
            otherId = (String) server.getStore().newUser().get("user_id");
            Map<String, Object> gone = server.getStore().newUser();
            gone.put("nickname", goneName);
            goneId = (String) gone.get("user_id");
            Map<String, Object> stay = server.getStore().newUser();
            stay.put("nickname", stayName);
            for (Map<String, Object> u : new Map[]{gone, stay}) {
                server.getStore().list("follow_objs").add(0, Call.map("follower_id", otherId, "obj_type", 1,
                        "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
            }
        }
        AnotherNewActivity.open(app, otherId);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("page not loaded", idleUntil(() -> page.findViewById(R.id.tv_follow_count) != null));
        tap(page, R.id.tv_follow_count);
        Activity list = Robolectric.buildActivity(UserFollowListActivity.class, nextStarted()).setup().get();
        assertTrue(idleUntil(() -> texts(list.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(goneName, stayName))));
        // the user leaves before the tap: the server's refusal is shown and the row stays unfollowed
        synchronized (server) {
            // Removed after the list has loaded, so the row is still shown while the server no
            // longer knows the user.
            server.getStore().users.remove(goneId);
        }
        // The toast count is taken before the tap, so any new toast after it counts as the
        // refusal.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        tapView(followButton(list, goneName));
        assertTrue("no refusal shown", idleUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts));
        assertTrue(!followButton(list, goneName).isSelected());
        synchronized (server) {
            // No follow record of mine exists at all, not even a partial one.
            assertEquals(0, Call.where(server.getStore().list("follow_objs"), "follower_id", me).size());
        }
    }

    /** The follow button of the list row that names the user. */
    private static TextView followButton(Activity list, String name) {
        // Searches only the attached rows by nickname. It throws rather than returning null, so a
        // missing row fails with the name.
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView n = rows.getChildAt(i).findViewById(R.id.tv_nickname);
            if (n != null && name.contentEquals(n.getText())) return rows.getChildAt(i).findViewById(R.id.tv_follow);
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Same 1050 ms spacing as tap, for a view already in hand. performClick must report a listener
     * ran.
     */
    private static void tapView(View v) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    @Test
    public void sexChosenInTheProfileEditorIsSavedAndShown() throws Exception {
        String me = loggedIn();
        synchronized (server) {
            // a birthday set before (the editor reads the profile's birthday back after each change)
            Map<String, Object> u = server.getStore().users.get(me);
            // The birthday is stored as strings for year, month and day.
            u.put("year_id", "1995");
            u.put("month_id", "3");
            u.put("day_id", "8");
        }
        // opened from the "me" tab's header, an activity's view
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserEditorActivity.open(host, false);
        Activity editor = Robolectric.buildActivity(NewUserEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String sexTitle = app.getString(R.string.mia_sex);
        assertTrue(idleUntil(() -> row(editor, sexTitle) != null));
        // Before any change, the sex row shows the woman label for this user.
        assertEquals(app.getString(R.string.woman), ((TextView) row(editor, sexTitle).findViewById(R.id.lmiRLTVInfo)).getText().toString());

        assertTrue(row(editor, sexTitle).performClick());
        // Two looper rounds with nothing to wait on, giving the popup time to show.
        idle(2);
        PopupWindow sexes = shadowOf(app).getLatestPopupWindow();
        assertTrue(sexes.isShowing());
        // Picking the man entry in the popup triggers the save.
        assertTrue(sexes.getContentView().findViewById(R.id.man).performClick());
        String man = app.getString(R.string.man);
        // The row is fetched again on each check, since the list may have been rebuilt after the
        // save.
        assertTrue(idleUntil(() -> row(editor, sexTitle) != null
                && man.contentEquals(((TextView) row(editor, sexTitle).findViewById(R.id.lmiRLTVInfo)).getText())));
        synchronized (server) {
            // The server keeps the man choice as "1".
            assertEquals("1", server.getStore().users.get(me).get("sex"));
        }
    }

    @Test
    public void aNewSignatureKeepsTheNicknameOnThePhone() throws Exception {
        // Registered but not yet logged in, so the nickname set next on the server comes down with
        // the login.
        String me = registeredUser("pass1234");
        synchronized (server) {
            server.getStore().users.get(me).put("nickname", "Roundcat");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserEditorDescController.open(host, 0, NewUserEditorDescController.class, "", "", "");
        // The description editor is started for result, so its intent comes from the host's
        // for-result queue.
        Activity edit = Robolectric.buildActivity(EditTitleAndIntroActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.editIntro)).setText("Draws round cats");
        View ok = ((TextActionTitleBar) edit.findViewById(R.id.title_bar)).getTextActionView();
        while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
        tapView(ok);
        // The editor finishes once the save is done.
        assertTrue(idleUntil(edit::isFinishing));
        // The phone's profile has the new intro, and still has the nickname the login brought
        // down.
        assertEquals("Draws round cats", Settings.getUserProfile().intro);
        assertEquals("Roundcat", Settings.getUserProfile().nickname);
    }

    @Test
    public void aPictureFromTheGalleryCroppedBecomesTheAvatar() throws Exception {
        String me = loggedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserEditorActivity.open(host, false);
        Activity editor = Robolectric.buildActivity(NewUserEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> editor.findViewById(R.id.sdv_avatar) != null));
        // Tapping the avatar opens the app's image picker.
        assertTrue(editor.findViewById(R.id.sdv_avatar).performClick());
        // the app's picker over the device's pictures: the camera's cell, then the pictures, newest first
        Intent toPicker = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler);
        // Four items means the camera cell plus three pictures. Position 2 is the second picture,
        // which the crop check below finds as IMG_0002.png.
        assertTrue("no pictures", idleUntil(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(2) != null));
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.performClick());
        // the picked picture goes to the square crop, whose result is uploaded as the avatar
        Intent[] toCrop = new Intent[1];
        // The crop is launched by the editor, not by the picker.
        assertTrue("no crop", idleUntil(() -> (toCrop[0] = shadowOf(editor).getNextStartedActivity()) != null));
        assertTrue(UCrop.getInput(toCrop[0]).getPath().endsWith("Pictures/IMG_0002.png"));
        Activity crop = Robolectric.buildActivity(UCropActivity.class, toCrop[0]).setup().get();
        // Confirm must lie inside the window before it is clicked.
        assertTrue("Confirm lies outside the window", inWindow(crop.findViewById(R.id.tv_confirm)));
        assertTrue(crop.findViewById(R.id.tv_confirm).performClick());
        // Waits for the server's avatar path to take the per-user prefix, e.g.
        // app/users/avatars/avatar_<me>_ with the id filled in.
        assertTrue("avatar never changed", idleUntil(() -> {
            synchronized (server) {
                return String.valueOf(server.getStore().users.get(me).get("avatar")).startsWith("app/users/avatars/avatar_" + me + "_");
            }
        }));
    }

    /** The editor row with that title. */
    private static View row(Activity editor, String title) {
        // Returns the first attached row whose title equals the given text, or null when none is
        // laid out.
        ViewGroup list = editor.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lmiRLTVName);
            if (name != null && title.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void pageOfAnUnknownUserShowsTheLoadFailure() throws Exception {
        loggedIn();
        // No user with this id exists in the store.
        AnotherNewActivity.open(app, "99999999");
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Twenty rounds of about 200 ms of looper time each, enough for the load to fail.
        idle(20);
        // The loading layout stays visible, and the header with the counts never appears.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_layout).getVisibility());
        assertNull(page.findViewById(R.id.tv_fans_count));
    }

    /**
     * Depth-first walk that collects every TextView's text in child order, through all nested
     * ViewGroups.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private String registeredUser(String password) {
        synchronized (server) {
            // Registers a new store user under this test's phone and returns its user_id.
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id = registeredUser("pass1234");
        Object[] login = new Object[1];
        // Either the login result or its error lands in the one-slot array; the message below
        // prints it when the login did not stick.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The wait's result is ignored here; the assert below reports a launch that never came.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /** A tap, a second after the last one: the app ignores taps closer than that (TPUtil.isFastClick, wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Waits until 1050 ms after the last tap, e.g. a tap at 5000 and now 5400 sleeps 650 ms.
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition never holds, so this always runs exactly the given number of rounds.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Until a 20 s wall-clock deadline, it checks the condition, then advances the main looper
        // 200 ms and sleeps 20 ms so background work can post back. It returns false on timeout.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The same loop as above, bounded by a count of rounds instead of a deadline.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
