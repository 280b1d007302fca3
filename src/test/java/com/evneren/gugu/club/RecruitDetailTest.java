/*
 * Robolectric tests drive the club recruitment screens against an in-process stub server whose
 * store each test seeds with users, clubs, memberships and recruitment notes while holding the
 * server's lock. A test logs in through the account repository and builds the screen under test
 * from the intent the app itself starts. It then polls the main looper until the screen or the
 * store reaches the expected state. The stub store and the settings singleton are shared by every
 * test, so login, including the user's club lookup, must finish before a test reads or seeds the
 * user's club.
 */
package com.evneren.gugu.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.module.club.NoJoinClubActivity;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentDetailActivity;
import com.evneren.gugu.modules.club.activity.PublishRecruimentInfoActivity;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.home.activity.HomeActivity;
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
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A recruitment note's detail: joining the club that wrote it, the rule that a club member may not, inviting a user who asks; the recruitment centre's notes, joining a club from one, and who may write one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RecruitDetailTest {
    /**
     * Every store access in these tests holds synchronized(server). newClub and member take no
     * lock themselves, so their callers must hold it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone is "139" followed by nanoTime mod 100,000,000, zero-padded to eight digits; for
     * example, a remainder of 42 gives "13900000042", which is always eleven characters.
     */
    private final String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
    /**
     * The user map returned by register; its "user_id" keys the memberships and the join lookups.
     */
    private Map<String, Object> me;
    /**
     * Id of the "Open " club seeded in setUp with no_audit 1 and two other users of member_type_id
     * 1 and 3.
     */
    private String club;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so screens that check permissions go on
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the app's start screen and waits until it starts another activity; that intent is
        // taken off the queue and dropped.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // no_audit 1 lets this club take members without review, which the joining tests
            // depend on.
            club = newClub("Open ", 1);
            member(club, server.getStore().newUser(), 1);
            member(club, server.getStore().newUser(), 3);
        }
    }

    @Test
    public void aClubsNoteIsJoinedFromItsDetail() throws Exception {
        // Type "1" marks a club's note; note() appends the new id to the content, so the detail
        // text below ends with that id.
        String note = note("1", club, server.getStore().newUser(), "Colourists wanted ");
        logIn();
        Activity detail = open(note);
        assertEquals("Open " + club, text(detail, R.id.tv_name));
        assertEquals("Colourists wanted " + note, text(detail, R.id.tv_detail));
        assertEquals("join now", text(detail, R.id.tv_action));
        assertTrue(detail.findViewById(R.id.tv_action).isEnabled());
        assertTrue(Shown.inWindow(detail.findViewById(R.id.tv_action)));

        // The button is first shown to be inside the window and then tapped through Shown rather
        // than clicked directly.
        Shown.tap(detail.findViewById(R.id.tv_action));
        // Passes once the store holds a club_members row matching both this club's id and the
        // user's id.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("club_members"), "club_id", club), "user_id", me.get("user_id")).isEmpty();
            }
        }));
        // After joining, the app starts HomeActivity and stores the joined club as the user's
        // club.
        assertTrue(idleUntil(() -> next(detail, HomeActivity.class) != null));
        assertEquals(club, SettingsManagement.getComicClubId());
    }

    @Test
    public void aMemberOfAnotherClubMayNotJoin() throws Exception {
        String note = note("1", club, server.getStore().newUser(), "Inkers wanted ");
        synchronized (server) {
            // Making the user a member of another club is what turns the action into a disabled
            // "closed".
            member(newClub("Mine ", 0), me, 3);
        }
        logIn();
        Activity detail = open(note);
        assertEquals("closed", text(detail, R.id.tv_action));
        assertFalse(detail.findViewById(R.id.tv_action).isEnabled());
    }

    @Test
    public void aLeaderInvitesAUserWhoAsksForAClub() throws Exception {
        Map<String, Object> asker;
        String note;
        synchronized (server) {
            // The user gets member_type_id 1 in a new club; with that post, the detail of an
            // asker's note offers "invite".
            member(newClub("Lead ", 0), me, 1);
            asker = server.getStore().newUser();
            // The club id is appended to the nickname so the name checked below is unique to this
            // run.
            asker.put("nickname", "asker" + club);
            // Type "2" with an empty club id is a user's own note asking for a club.
            note = note("2", "", asker, "Looking for a club ");
        }
        logIn();
        Activity detail = open(note);
        assertEquals("asker" + club, text(detail, R.id.tv_name));
        assertEquals("invite", text(detail, R.id.tv_action));
        // performClick returns true only when a click listener ran.
        assertTrue(detail.findViewById(R.id.tv_action).performClick());
        Intent invite = null;
        // Polls like idleUntil, up to 50 rounds of 200 ms looper time, but keeps the intent it
        // finds; next() drops any other started intents while searching.
        for (int i = 0; i < 50 && invite == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            invite = next(detail, EditTitleAndIntroActivity.class);
        }
        assertNotNull(invite);
        // Both sides go through String.valueOf, because the store's id is an Object and the extra
        // is read as an int that defaults to 0.
        assertEquals(String.valueOf(asker.get("user_id")), String.valueOf(invite.getIntExtra("join_user_id", 0)));
    }

    @Test
    public void theRecruitmentCentreListsClubsNotesAndALeaderGoesOnToWriteOne() throws Exception {
        String mine, other, first, second;
        synchronized (server) {
            // Builds a second club led by another user, one note for each of the two clubs, and a
            // third club that the logged-in user leads.
            other = newClub("Second ", 0);
            Map<String, Object> lead = server.getStore().newUser();
            member(other, lead, 1);
            first = note("1", club, server.getStore().newUser(), "Letterers wanted ");
            second = note("1", other, lead, "Inkers wanted ");
            mine = newClub("Lead ", 0);
            member(mine, me, 1);
        }
        logIn();
        // Waits until the login's club lookup has stored the user's led club; the centre's title
        // action depends on it.
        assertTrue(idleUntil(() -> mine.equals(SettingsManagement.getComicClubId())));
        Activity centre = openCentre();
        // each club's call shows as its club
        assertTrue("no notes", idleUntil(() -> find(centre.getWindow().getDecorView(), "Open " + club) != null
                && find(centre.getWindow().getDecorView(), "Second " + other) != null));
        // the clubs' tab, its word on the strip, under a finger
        View clubs = find(centre.getWindow().getDecorView(), app.getString(R.string.fragment_comic_club_recruitment_center_tab_comic_club));
        assertTrue(Shown.inWindow(clubs));
        Shown.tap(clubs);
        // The clubs' tab is page 0 of the pager.
        assertEquals(0, ((android.support.v4.view.ViewPager) centre.findViewById(R.id.viewpager)).getCurrentItem());

        // For a leader, the title action goes on to the note-writing screen.
        assertTrue(titleAction(centre).performClick());
        assertTrue(idleUntil(() -> next(centre, PublishRecruimentInfoActivity.class) != null));
    }

    @Test
    public void aUserInNoClubJoinsAClubFromItsCallInTheCentre() throws Exception {
        // The note's id is not needed here; the centre finds the club by its name.
        note("1", club, server.getStore().newUser(), "Colourists wanted ");
        logIn();
        // the link tab's club row offers a user in no club to join one
        Activity noClub = Robolectric.buildActivity(NoJoinClubActivity.class).setup().get();
        Shown.tap(noClub.findViewById(R.id.tv_join_club));
        // The centre is built from the intent the no-club screen started, as it would open in the
        // app.
        Activity centre = Robolectric.buildActivity(ComicClubRecruitmentCenterActivity.class,
                next(noClub, ComicClubRecruitmentCenterActivity.class)).setup().get();
        // A one-element array lets the lambda hand the found view back out.
        View[] name = new View[1];
        assertTrue("no club", idleUntil(() -> (name[0] = find(centre.getWindow().getDecorView(), "Open " + club)) != null));
        // The join button sits in the grandparent of the club-name view, which is the list row.
        View join = ((View) name[0].getParent().getParent()).findViewById(R.id.tv_join);
        assertTrue(Shown.inWindow(join));
        Shown.tap(join);
        // the club takes members without review: the finger joins it at once
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("club_members"), "club_id", club), "user_id", me.get("user_id")).isEmpty();
            }
        }));
        // The centre finishes itself once the join is done.
        assertTrue(idleUntil(centre::isFinishing));
    }

    @Test
    public void aPlainMemberIsNotLetWriteTheClubsNote() throws Exception {
        synchronized (server) {
            // member_type_id 3 makes the user a plain member of the open club.
            member(club, me, 3);
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity centre = openCentre();
        assertTrue(titleAction(centre).performClick());
        // Passes once a dialog has appeared and is no longer showing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        // A plain member must not reach the note-writing screen.
        assertNull(next(centre, PublishRecruimentInfoActivity.class));
    }

    /** The recruitment centre as the square's banner opens it for a user in a club. */
    private Activity openCentre() {
        // A bare activity serves as the caller, so the intent that open() starts can be captured
        // and used to build the centre.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicClubRecruitmentCenterActivity.open(from, ComicClubRecruitmentCenterActivity.TYPE_RECRUIT);
        Intent intent = next(from, ComicClubRecruitmentCenterActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(ComicClubRecruitmentCenterActivity.class, intent).setup().get();
    }

    private static View titleAction(Activity centre) {
        // Climbs from the title bar's text view to the first ancestor with a click listener; some
        // ancestor must have one.
        View action = ((TextActionTitleBar) centre.findViewById(R.id.titleBarView)).getTextActionView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        return action;
    }

    /**
     * Depth-first, returns the first shown TextView whose text has the same characters as the
     * given string, or null if there is none; contentEquals compares the CharSequence content, so
     * spans in the text do not matter.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private Activity open(String note) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Note ids from newId must parse as an int for the detail's start intent.
        Intent intent = RecruitDetailController.getStartIntent(from, Integer.parseInt(note));
        Activity detail = Robolectric.buildActivity(ComicClubRecruitmentDetailActivity.class, intent).setup().get();
        // An empty action label means the detail has not loaded yet, so this waits for it to be
        // filled.
        assertTrue(idleUntil(() -> text(detail, R.id.tv_action).length() > 0));
        return detail;
    }

    /**
     * Takes started intents off the queue until one names the expected class; the intents it skips
     * are lost. Returns null if none matches.
     */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    private String note(String type, String clubId, Map<String, Object> by, String content) {
        synchronized (server) {
            String id = server.getStore().newId();
            // Inserting at index 0 puts the newest note first, and appending the id makes each
            // note's content unique.
            server.getStore().list("club_recruits").add(0, Call.map("recruit_id", id, "type", type, "club_id", clubId,
                    "user_id", by.get("user_id"), "content", content + id, "work_id", "", "tags", "", "create_time", "2026-12-01 10:00:00"));
            return id;
        }
    }

    private String newClub(String name, int noAudit) {
        String id = server.getStore().newId();
        // no_audit 1 takes members without review; 0 does not. allow_apply is always 1 here.
        server.getStore().list("clubs").add(Call.map("club_id", id, "name", name + id, "descp", "",
                "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", noAudit, "created", "0"));
        return id;
    }

    /**
     * post is stored as member_type_id; the tests use 1 for a leader and 3 for a plain member.
     */
    private void member(String clubId, Map<String, Object> u, int post) {
        server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"),
                "member_type_id", post, "join_time", "", "sign_day", "", "sign_award", "0"));
    }

    private void logIn() throws Exception {
        Object[] login = new Object[1];
        // Logs in on the io scheduler; either the profile or the error lands in the array, and the
        // error text becomes the assertion message if login fails.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null when the activity has no view with that id.
        return v == null ? null : v.getText().toString();
    }

    /**
     * Polls for up to 20 s of wall-clock time. Each round advances the main looper by 200 ms of
     * fake time and sleeps 20 ms for background threads, and the method returns false on timeout
     * so the caller's assertTrue fails. A condition that is already true returns at once, without
     * any idling.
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
