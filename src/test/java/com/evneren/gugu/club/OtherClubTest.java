/*
 * Robolectric tests of the page of a club the signed-in user does not belong to. setUp registers
 * the user without logging in and seeds a club named "Far <id>" with an owner (post 1) and a
 * member (post 3) straight into the StubServer store. Each test seeds any further rows, then calls
 * logIn, then open, which waits until the club name has loaded. Taps that start other screens go
 * through follow, which picks the started intent for the expected activity and builds it. Text
 * lookups walk the view tree and match only shown TextViews, and every wait pumps the main looper
 * through idleUntil.
 */
package com.evneren.gugu.club;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.activity.ClubMemberActivity;
import com.evneren.gugu.modules.club.activity.ComicClubHonourActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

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

/** Another club's page: what it shows, following it, its honours, and joining refused to a member of another club. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OtherClubTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    /**
     * The user's store record; club holds the seeded club id; owner and mate are the club's two
     * members.
     */
    private Map<String, Object> me;
    private String club;
    private Map<String, Object> owner, mate;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Start-up must hand off to its next screen before store seeding and login; polls for up
        // to 20 seconds.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registered only; tests log in later through logIn, after adding their own rows.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            club = newClub("Far ");
            owner = server.getStore().newUser();
            mate = server.getStore().newUser();
            owner.put("nickname", "boss" + club);
            // Post 1 is the one the members screen shows as president and post 3 as a normal
            // member, as anotherClubsMembersAreListed asserts.
            member(club, owner, 1);
            member(club, mate, 3);
        }
    }

    @Test
    public void anotherClubIsFollowedAndShowsItsHonours() throws Exception {
        synchronized (server) {
            // Two honours of different types; both titles must appear on the honours screen.
            server.getStore().list("club_honors").add(Call.map("club_id", club, "type", "2", "sp_type", "1",
                    "title", "Gold cup " + club, "content", "first of the spring match", "created", "2026-03-01", "group_id", ""));
            server.getStore().list("club_honors").add(Call.map("club_id", club, "type", "1", "sp_type", "1",
                    "title", "Chosen serial " + club, "content", "a serial of the week", "created", "2026-02-01", "group_id", ""));
        }
        logIn();
        Activity page = open();
        // The intro is newClub's descp, "We ink " plus the club id.
        assertEquals("We ink " + club, text(page, R.id.tv_club_intro));
        // Two seeded members over the club's allow_member_num of 30; the signed-in user is not
        // counted because no membership row exists for them here.
        assertEquals("2/30", text(page, R.id.tv_member_num));
        assertEquals(app.getString(R.string.aa_addfollow), text(page, R.id.tv_btn_follow));
        // open to applications: the apply button takes taps
        assertTrue(page.findViewById(R.id.iv_apply).isClickable());

        assertTrue(page.findViewById(R.id.tv_btn_follow).performClick());
        String followed = app.getString(R.string.has_follow);
        // Waits until the label turns to has_follow, which happens only after the follow answer
        // arrives.
        assertTrue(idleUntil(() -> followed.equals(text(page, R.id.tv_btn_follow))));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("club_follows"), "club_id", club).size());
        }
        // opened again, the page knows it is followed; a second tap unfollows
        Activity again = open();
        assertEquals(followed, text(again, R.id.tv_btn_follow));
        assertTrue(again.findViewById(R.id.tv_btn_follow).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.aa_addfollow).equals(text(again, R.id.tv_btn_follow))));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("club_follows"), "club_id", club).isEmpty());
        }

        assertTrue(again.findViewById(R.id.iv_honor).performClick());
        Activity honours = follow(again, ComicClubHonourActivity.class);
        // Waits for one title to appear, then checks the other at once because both arrive in the
        // same answer.
        assertTrue(idleUntil(() -> find(honours.getWindow().getDecorView(), "Chosen serial " + club) != null));
        assertNotNull(find(honours.getWindow().getDecorView(), "Gold cup " + club));
    }

    @Test
    public void anotherClubsMembersAreListedWithTheirPostsAndOpenTheirPages() throws Exception {
        synchronized (server) {
            // a member without a nickname gets the app's stand-in name
            mate.put("nickname", "");
        }
        logIn();
        Activity page = open();
        // Tapping the member count opens ClubMemberActivity, which follow then builds.
        assertTrue(page.findViewById(R.id.tv_member_num).performClick());
        Activity members = follow(page, ClubMemberActivity.class);
        View root = members.getWindow().getDecorView();
        // The owner is found by nickname, and mate by gugu_noname because its nickname was
        // blanked.
        assertTrue("no members", idleUntil(() -> find(root, "boss" + club) != null && find(root, app.getString(R.string.gugu_noname)) != null));
        assertEquals(app.getString(R.string.comic_club_member_post_president), postOf(find(root, "boss" + club)));
        assertEquals(app.getString(R.string.comic_club_member_post_normal), postOf(find(root, app.getString(R.string.gugu_noname))));

        // The name text itself has no listener; the loop climbs to the nearest ancestor that has
        // one, which is the row.
        View row = find(root, "boss" + club);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent opened = shadowOf(members).getNextStartedActivity();
        assertEquals(AnotherNewActivity.class.getName(), opened.getComponent().getClassName());
        // The opened user page gets the owner's id in the KEY_USER_ID extra.
        assertEquals(owner.get("user_id"), opened.getStringExtra("KEY_USER_ID"));
    }

    /** The post shown in the member row whose name view is this one. */
    private static String postOf(View name) {
        // Climbs from the name view to the first ancestor that contains a post view, so the post
        // read belongs to the same row.
        View row = name;
        while (row.findViewById(R.id.comic_club_member_post) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.comic_club_member_post)).getText().toString();
    }

    @Test
    public void aMemberOfAnotherClubCannotApply() throws Exception {
        synchronized (server) {
            // Makes the user a member (post 3) of a second club, "Home <id>", before logging in.
            member(newClub("Home "), me, 3);
        }
        logIn();
        Activity page = open();
        // Being in another club leaves the apply button unclickable and its mark hidden.
        assertFalse(page.findViewById(R.id.iv_apply).isClickable());
        assertEquals(View.GONE, page.findViewById(R.id.tv_apply_mark).getVisibility());
    }

    @Test
    public void aClubWithoutHonoursSaysSo() throws Exception {
        logIn();
        Activity page = open();
        assertTrue(page.findViewById(R.id.iv_honor).performClick());
        Activity honours = follow(page, ComicClubHonourActivity.class);
        // No honours are seeded for this club, so the screen must show the empty_honour text.
        assertTrue(idleUntil(() -> find(honours.getWindow().getDecorView(), app.getString(R.string.empty_honour)) != null));
    }

    private Activity open() throws Exception {
        // The club id travels in the extra_id extra.
        Intent intent = new Intent(app, OtherComicClubMainActivity.class).putExtra("extra_id", club);
        Activity page = Robolectric.buildActivity(OtherComicClubMainActivity.class, intent).setup().get();
        // The name is "Far " plus the id, as newClub builds it; waiting for it shows that the
        // page's data has arrived.
        assertTrue(idleUntil(() -> ("Far " + club).equals(text(page, R.id.tv_club_name))));
        return page;
    }

    private String newClub(String name) {
        // The id from the store is both the club_id and the suffix of the name and descp, so tests
        // rebuild the expected texts from the id alone.
        String id = server.getStore().newId();
        server.getStore().list("clubs").add(Call.map("club_id", id, "name", name + id, "descp", "We ink " + id,
                "logo_url", "", "level", 3, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
        return id;
    }

    private void member(String clubId, Map<String, Object> u, int post) {
        // The post number is stored as member_type_id.
        server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"),
                "member_type_id", post, "join_time", "", "sign_day", "", "sign_award", "0"));
    }

    private void logIn() throws Exception {
        // Holds the profile or the throwable, so non-null means the login finished either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Null when the view is absent, so predicates polled by idleUntil return false instead of
        // throwing.
        return v == null ? null : v.getText().toString();
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Skips intents for other activities that the same activity started earlier, and asserts
        // that a match was found.
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static View find(View v, String text) {
        // isShown excludes views that are hidden or inside hidden parents, so stale or invisible
        // text never matches.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper by 200 ms and sleeps 20 ms so io threads can post;
        // gives up after 20 wall-clock seconds.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The page's rank opens the clubs ranked by the week's activity of their members (older activity not counted). */
    @Test
    public void rankListsTheClubByItsMembersActivityOfTheWeek() throws Exception {
        // mate claims 500000 today and owner 900000 ten days ago; the expected 500000 shows that
        // only today's claim is summed, since counting both would give 1400000.
        synchronized (server) {
            server.getStore().list("club_task_claims").add(Call.map("user_id", mate.get("user_id"), "type", "rank", "day",
                    java.time.LocalDate.now().toString(), "active_value", 500000));
            server.getStore().list("club_task_claims").add(Call.map("user_id", owner.get("user_id"), "type", "rank", "day",
                    java.time.LocalDate.now().minusDays(10).toString(), "active_value", 900000));
        }
        logIn();
        Activity page = open();
        assertTrue(page.findViewById(R.id.tv_rank).performClick());
        // Tapping rank opens BackTitleBarContainerActivity, which hosts the ranking list.
        Activity rank = follow(page, com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity.class);
        assertTrue("club not ranked", idleUntil(() -> find(rank.getWindow().getDecorView(), "Far " + club) != null));
        // Climbs from the club name to the first ancestor holding an activity value view, which is
        // the club's row.
        View row = find(rank.getWindow().getDecorView(), "Far " + club);
        while (row.findViewById(R.id.textViewActivityValue) == null) row = (View) row.getParent();
        assertEquals("500000", ((TextView) row.findViewById(R.id.textViewActivityValue)).getText().toString());
        // the title (the club's name, activity and place) and the row lie on screen, under the banner
        View title = row;
        while (!(title instanceof android.support.v7.widget.RecyclerView)) title = (View) title.getParent();
        // The title is taken from the holder at adapter position 1 of the enclosing RecyclerView;
        // findViewHolderForAdapterPosition returns a holder only for an item that has been laid
        // out.
        title = ((android.support.v7.widget.RecyclerView) title).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewRank);
        // The title starts with the club's name followed by a colon.
        assertTrue(((TextView) title).getText().toString().startsWith("Far " + club + ":"));
        assertTrue("title not on screen", Shown.inWindow(title));
        assertTrue("row not on screen", Shown.inWindow(row.findViewById(R.id.textViewActivityValue)));
    }
}
