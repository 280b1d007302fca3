/*
 * Exercises the comic club screens in Robolectric against the stub server. The tests cover
 * creating a club, viewing and joining another user's club, the daily sign-in, and leader, admin
 * and member actions on the management, member-detail and settings pages. setUp registers a fresh
 * user with 300 coins and logs in. Each test then writes clubs and memberships straight into the
 * server store, opens screens, taps views, and checks both the screens and the store. In the
 * seeded rows, member_type_id 1 is leader, 2 admin and 3 member. follow chains started intents;
 * find, click and shows locate views by their shown text; idleUntil pumps the main looper while
 * asynchronous answers arrive.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.ComicClubSignInActivity;
import com.evneren.gugu.module.club.NoJoinClubActivity;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.club.activity.ComicClubDismissActivity;
import com.evneren.gugu.modules.club.activity.ComicClubManagementActivity;
import com.evneren.gugu.modules.club.activity.ComicClubManagementSettingActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMemberDetailActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMemberActivity;
import com.evneren.gugu.modules.club.activity.CreateComicClubActivity;
import com.evneren.gugu.modules.club.fragment.ClubDescFragment;
import com.evneren.gugu.modules.club.fragment.ClubNameFragment;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Comic clubs: creating one, its home, joining another user's club, its members, and the daily sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicClubTest {
    /**
     * Tests write its store to arrange data and read it back to check what the app's requests
     * changed. Every access holds the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" plus the last eight digits of System.nanoTime(), zero-padded. For example, a nanoTime
     * ending in 00000042 gives 13700000042, so each test instance is unlikely to reuse another's
     * number.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * The logged-in user's record. Tests read coins from it and use its user_id in membership
     * rows.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package info lists as requested, so permission checks in the
        // screens pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Waits until the start screen launches its next activity, so start-up has run before the
        // user is registered and logged in.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The nickname carries the user id so it matches only this user's rows. The 300 coins
            // fund club creation and are the base the sign-in award is measured from.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "inker" + me.get("user_id"));
            me.put("coins", 300);
        }
        Object[] login = new Object[1];
        // Logs in on the io scheduler and keeps the profile or the error in login[0]. The
        // assertion message prints it, so a failed login shows why.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void createdClubOpensAsMyClubHome() throws Exception {
        // The no-club screen's create button starts the create flow. Its first step, the name
        // fragment, sits in comic_club_container.
        Activity noClub = Robolectric.buildActivity(NoJoinClubActivity.class).setup().get();
        assertTrue(noClub.findViewById(R.id.tv_create_club).performClick());
        FragmentActivity create = (FragmentActivity) follow(noClub, CreateComicClubActivity.class);
        View nameStep = shownStep(create, ClubNameFragment.class);

        // no name: the rule's toast, nothing created
        assertTrue(nameStep.findViewById(R.id.linearLayoutBtn).performClick());
        // With an empty name, the rule's toast appears and the store still has no membership for
        // the user.
        assertEquals(app.getString(R.string.toast_create_no_title), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, myClub());

        ((EditText) nameStep.findViewById(R.id.editTitle)).setText("Ink Crew");
        // With a name set, the description step appears only after the create request has been
        // answered.
        assertTrue(nameStep.findViewById(R.id.linearLayoutBtn).performClick());
        assertTrue("no description step", idleUntil(() -> isShown(create, ClubDescFragment.class)));
        Map<String, Object> club = myClub();
        assertNotNull(club);
        assertEquals("Ink Crew", club.get("name"));
        // The app keeps the new club's id locally, and it must equal the id the server assigned.
        assertEquals(club.get("club_id"), SettingsManagement.getComicClubId());
        synchronized (server) {
            // 300 seeded coins now read 200, so the server charged 100 for creating the club.
            assertEquals(200, me.get("coins"));
        }

        View descStep = shownStep(create, ClubDescFragment.class);
        ((EditText) descStep.findViewById(R.id.editIntro)).setText("we draw at night");
        // The description goes out as a second request. The store's descp is polled until it
        // matches the text typed.
        assertTrue(descStep.findViewById(R.id.textViewBtn).performClick());
        assertTrue(idleUntil(() -> "we draw at night".equals(myClub().get("descp"))));

        // my club's home, opened as the friend tab opens it
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Ink Crew".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        // "1/30" means one member, the creator, out of the 30 the club allows.
        assertEquals("1/30", ((TextView) home.findViewById(R.id.tv_member_num)).getText().toString());
    }

    @Test
    public void anotherUsersClubIsJoinedAndListsBothMembers() throws Exception {
        // otherUsersClub seeds no_audit 1, so an application joins at once instead of waiting for
        // review.
        String clubId = otherUsersClub("Night Owls");
        // A plain Activity acts as the caller, so open() leaves a started intent for follow to
        // pick up.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OtherComicClubMainActivity.open(from, clubId);
        Activity page = follow(from, OtherComicClubMainActivity.class);
        assertTrue(idleUntil(() -> "Night Owls".contentEquals(((TextView) page.findViewById(R.id.tv_club_name)).getText())));
        // Before joining, only the owner belongs, so the count reads 1/30.
        assertEquals("1/30", ((TextView) page.findViewById(R.id.tv_member_num)).getText().toString());

        assertTrue(page.findViewById(R.id.iv_apply).performClick());
        // The join is detected through the club id the app stores locally after a successful
        // application.
        assertTrue("not joined", idleUntil(() -> clubId.equals(SettingsManagement.getComicClubId())));
        assertEquals(app.getString(R.string.comic_club_join_success), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // The member list must show both the owner's nickname, which otherUsersClub sets, and this
        // user's.
        ComicClubMemberActivity.open(page, clubId, ComicClubMemberActivity.FROM_MANAGEMENT);
        Activity members = follow(page, ComicClubMemberActivity.class);
        assertTrue(idleUntil(() -> shows(members, "owl keeper") && shows(members, (String) me.get("nickname"))));
    }

    @Test
    public void signInOncePerDayEarnsTheAward() throws Exception {
        String clubId = otherUsersClub("Early Birds");
        synchronized (server) {
            // Post 3 makes the user an ordinary member of another user's club.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        // Opening the sign-in screen signs in. The daily-sign text shows once the server has
        // accepted the sign-in.
        Activity signIn = Robolectric.buildActivity(ComicClubSignInActivity.class).setup().get();
        assertTrue(idleUntil(() -> shows(signIn, app.getString(R.string.gugu_daily_sign))));
        synchronized (server) {
            // 300 seeded coins plus the sign-in award give 310, so the award is 10 coins.
            assertEquals(310, me.get("coins"));
        }
        // A second sign-in screen the same day shows the finished text. Coins stay at 310, so the
        // award is paid once.
        Activity again = Robolectric.buildActivity(ComicClubSignInActivity.class).setup().get();
        assertTrue(idleUntil(() -> shows(again, app.getString(R.string.gugu_daily_signfinish))));
        synchronized (server) {
            assertEquals(310, me.get("coins"));
        }
    }

    @Test
    public void signInOutsideAnyClubFails() throws Exception {
        // No membership is seeded. After 20 idle rounds, about 4 s of looper time, the daily-sign
        // text is absent and the coins are still 300.
        Activity signIn = Robolectric.buildActivity(ComicClubSignInActivity.class).setup().get();
        idle(20);
        assertFalse(shows(signIn, app.getString(R.string.gugu_daily_sign)));
        synchronized (server) {
            assertEquals(300, me.get("coins"));
        }
    }

    @Test
    public void leaderRenamesTheClubAndDismissesIt() throws Exception {
        String clubId = otherUsersClub("Ink Crew");
        synchronized (server) {
            // I lead it; its first leader stays on as a member
            Call.where(server.getStore().list("club_members"), "club_id", clubId).get(0).put("member_type_id", 3);
            // Post 1 makes the test user the leader alongside the demoted owner.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Ink Crew".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        // Two members out of 30: the demoted owner and the user.
        assertEquals("2/30", ((TextView) home.findViewById(R.id.tv_member_num)).getText().toString());
        // The club icon on the home opens the management page for the club.
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        // The management header's count is formatted from the same string resource with "2".
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "2"))));

        // the name, edited from the management header
        assertTrue(manage.findViewById(R.id.frameLayoutClubName).performClick());
        // The editor opens from the header. Its title bar's text action saves the name.
        Activity edit = follow(manage, EditTitleAndIntroActivity.class);
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Ink Club");
        assertTrue(clickAction(edit.findViewById(R.id.title_bar)));
        // The new name is polled from the store until the rename request has landed.
        assertTrue(idleUntil(() -> "Ink Club".equals(myClub().get("name"))));

        // the leader's quit is the dismissal, after a confirmation
        assertTrue(clickAction(manage.findViewById(R.id.titleBar)));
        // For a leader, the title bar action leads to the dismiss screen instead of a quit dialog.
        Activity dismiss = follow(manage, ComicClubDismissActivity.class);
        TextView count = dismiss.findViewById(R.id.comic_club_member_count);
        // the screen ignores taps until its member list has come
        assertTrue(idleUntil(() -> String.format(app.getString(R.string.comic_club_dismiss_member_count), "2").contentEquals(count.getText())));
        Thread.sleep(1100); // the app ignores a tap within a second of the last one (TPUtil.isFastClick, wall clock)
        // The button must lie within the window before Shown.tap is used on it.
        assertTrue(Shown.inWindow(dismiss.findViewById(R.id.btn_comic_club_dismiss)));
        Shown.tap(dismiss.findViewById(R.id.btn_comic_club_dismiss));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The dialog button carrying the dismiss_left text confirms the dismissal.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.comic_club_dismiss_left)));
        // Both the user's membership and the locally stored club id must be cleared, the latter to
        // an empty string.
        assertTrue("not dismissed", idleUntil(() -> myClub() == null && "".equals(SettingsManagement.getComicClubId())));
        synchronized (server) {
            // The club record itself must be removed from the store, not just the leader's
            // membership.
            assertTrue(Call.where(server.getStore().list("clubs"), "club_id", clubId).isEmpty());
        }
    }

    @Test
    public void theManagementPageReloadsOnLaterReturnsAfterANameEdit() throws Exception {
        String clubId = otherUsersClub("Ink Crew");
        synchronized (server) {
            // As in the rename test: the owner is demoted to member and the user becomes leader,
            // two members in all.
            Call.where(server.getStore().list("club_members"), "club_id", clubId).get(0).put("member_type_id", 3);
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Ink Crew".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        // An ActivityController keeps hold of the page, so the test can drive pause and resume
        // itself.
        ActivityController<ComicClubManagementActivity> page = Robolectric.buildActivity(ComicClubManagementActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity manage = page.get();
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "2"))));

        // back from the name's editor without saving
        assertTrue(manage.findViewById(R.id.frameLayoutClubName).performClick());
        // The editor's intent is taken without launching it. Pausing, handing back RESULT_CANCELED
        // and resuming stands for a return from the editor without saving.
        Intent edit = shadowOf(manage).getNextStartedActivity();
        page.pause();
        shadowOf(manage).receiveResult(edit, Activity.RESULT_CANCELED, null);
        page.resume();

        // a member joins; on the next return (from the member list) the page counts them
        synchronized (server) {
            // A third member is added behind the page's back, after the cancelled edit.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", server.getStore().newUser().get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        // A further pause and resume must load again and count the new member, so the reload
        // cannot depend on an edit having been saved.
        page.pause().resume();
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "3"))));
    }

    @Test
    public void aLeaderAloneInTheClubHasNobodyToHandItTo() throws Exception {
        String clubId = otherUsersClub("Solo Club");
        synchronized (server) {
            // The owner's leader membership is reassigned to the test user, who becomes leader and
            // sole member.
            Map<String, Object> lead = Call.where(server.getStore().list("club_members"), "club_id", clubId).get(0);
            lead.put("user_id", me.get("user_id"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Solo Club".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "1"))));
        assertTrue(clickAction(manage.findViewById(R.id.titleBar)));
        Activity dismiss = follow(manage, ComicClubDismissActivity.class);
        TextView count = dismiss.findViewById(R.id.comic_club_member_count);
        assertTrue(idleUntil(() -> String.format(app.getString(R.string.comic_club_dismiss_member_count), "1").contentEquals(count.getText())));
        Thread.sleep(1100);
        // The transfer button is refused with the transfer-fail toast. No screen is started and
        // the club stays the user's.
        assertTrue(dismiss.findViewById(R.id.btn_comic_club_transfer).performClick());
        assertEquals(app.getString(R.string.comic_club_dismiss_transfer_fail), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(dismiss).getNextStartedActivity());
        assertEquals(clubId, myClub().get("club_id"));
    }

    @Test
    public void aMemberQuitsTheClubAfterAConfirmation() throws Exception {
        String clubId = otherUsersClub("Quill Club");
        synchronized (server) {
            // Post 3 makes the user an ordinary member, with the owner still leading, for a count
            // of two.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Quill Club".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "2"))));

        // For a member, the title bar action opens a quit confirmation dialog rather than the
        // dismiss screen.
        assertTrue(clickAction(manage.findViewById(R.id.titleBar)));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.comic_club_member_management_setting_quit_right)));
        // After confirming, the membership and the local club id are gone. The success toast shows
        // and the management page finishes.
        assertTrue("not quit", idleUntil(() -> myClub() == null && "".equals(SettingsManagement.getComicClubId())));
        assertEquals(app.getString(R.string.comic_club_dismiss_quit_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(manage.isFinishing());
        synchronized (server) {
            // the club stays, with its leader
            assertEquals(1, Call.where(server.getStore().list("club_members"), "club_id", clubId).size());
        }
    }

    @Test
    public void aMemberMayNotEditTheClub() throws Exception {
        String clubId = otherUsersClub("Night Owls");
        synchronized (server) {
            // Post 3 makes the user an ordinary member, two members in all.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Night Owls".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "2"))));

        // Both the name header and the settings entry are refused with the root-check toast, and
        // neither starts a screen.
        assertTrue(manage.findViewById(R.id.frameLayoutClubName).performClick());
        assertEquals(app.getString(R.string.comic_club_member_root_check_toast), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(manage).getNextStartedActivity());
        assertTrue(manage.findViewById(R.id.setting_entry).performClick());
        assertEquals(app.getString(R.string.comic_club_member_root_check_toast), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(manage).getNextStartedActivity());
    }

    @Test
    public void leaderMakesOneMemberAnAdminAndRemovesAnother() throws Exception {
        String clubId = otherUsersClub("Pen Pals");
        // Two further users whose nicknames carry their ids, so each matches only their own row in
        // the list.
        Map<String, Object> ann, bo;
        synchronized (server) {
            // The owner is demoted to member, so only the test user leads.
            Call.where(server.getStore().list("club_members"), "club_id", clubId).get(0).put("member_type_id", 3);
            ann = server.getStore().newUser();
            ann.put("nickname", "ann" + ann.get("user_id"));
            bo = server.getStore().newUser();
            bo.put("nickname", "bo" + bo.get("user_id"));
            // The test user joins as leader (1) and ann and bo as members (3). The join_time
            // strings differ between leader and members, so the detail screen's date shows it
            // loaded ann's own record.
            for (Map<String, Object> u : new Map[]{me, ann, bo}) {
                server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"),
                        "member_type_id", u == me ? 1 : 3, "join_time", "2026-03-0" + (u == me ? 1 : 2), "sign_day", "", "sign_award", "0"));
            }
        }
        // Four members: the demoted owner, the test user, ann and bo.
        Activity members = memberList("Pen Pals", "4");
        assertTrue(idleUntil(() -> shows(members, (String) ann.get("nickname")) && shows(members, (String) bo.get("nickname"))));

        // Tapping ann's nickname clicks its nearest clickable ancestor, the list row, which opens
        // her detail screen.
        assertTrue(click(members.getWindow().getDecorView(), (String) ann.get("nickname")));
        Activity annDetail = follow(members, ComicClubMemberDetailActivity.class);
        // Waiting for both her nickname and her join time ensures the detail data came from the
        // server before any action.
        assertTrue("not loaded", idleUntil(() -> shows(annDetail, (String) ann.get("nickname")) && shows(annDetail, "2026-03-02")));
        assertTrue(Shown.inWindow(annDetail.findViewById(R.id.comic_club_member_setAdmin)));
        // Making ann an admin is confirmed by the success toast and by her post turning 2 in the
        // store.
        Shown.tap(annDetail.findViewById(R.id.comic_club_member_setAdmin));
        assertTrue("not made admin", idleUntil(() -> app.getString(R.string.comic_club_member_detail_change_type_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(2, post(clubId, ann));

        assertTrue(click(members.getWindow().getDecorView(), (String) bo.get("nickname")));
        Activity boDetail = follow(members, ComicClubMemberDetailActivity.class);
        assertTrue("not loaded", idleUntil(() -> shows(boDetail, (String) bo.get("nickname"))));
        // Removing bo asks for confirmation. Once confirmed, the detail screen finishes and bo has
        // no membership, while ann keeps post 2.
        assertTrue(boDetail.findViewById(R.id.comic_club_member_remove).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.comic_club_member_detail_remove_dialog_right)));
        assertTrue("not removed", idleUntil(boDetail::isFinishing));
        assertEquals(-1, post(clubId, bo));
        assertEquals(2, post(clubId, ann));
    }

    @Test
    public void anAdministratorMayNotRemoveAnotherAdministratorNorChangePosts() throws Exception {
        // The owner keeps the lead. The test user and ann both join as admins (2), so three
        // members in all.
        String clubId = otherUsersClub("Ink Wells");
        Map<String, Object> ann;
        synchronized (server) {
            ann = server.getStore().newUser();
            ann.put("nickname", "ann" + ann.get("user_id"));
            for (Map<String, Object> u : new Map[]{me, ann}) {
                server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"),
                        "member_type_id", 2, "join_time", "2026-04-01", "sign_day", "", "sign_award", "0"));
            }
        }
        Activity members = memberList("Ink Wells", "3");
        assertTrue(idleUntil(() -> shows(members, (String) ann.get("nickname"))));
        assertTrue(click(members.getWindow().getDecorView(), (String) ann.get("nickname")));
        Activity detail = follow(members, ComicClubMemberDetailActivity.class);
        assertTrue("not loaded", idleUntil(() -> shows(detail, (String) ann.get("nickname")) && shows(detail, "2026-04-01")));

        // The latest dialog is recorded before the remove tap, to show afterwards that no
        // confirmation dialog was added.
        Object shownDialog = ShadowDialog.getLatestDialog();
        assertTrue(detail.findViewById(R.id.comic_club_member_remove).performClick());
        // An admin removing another admin gets the permission-denied toast. Making her an admin
        // gets the insufficient-permissions toast.
        assertEquals(app.getString(R.string.error_permission_denied), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue("no confirmation is asked", shownDialog == ShadowDialog.getLatestDialog());
        assertTrue(detail.findViewById(R.id.comic_club_member_setAdmin).performClick());
        assertEquals(app.getString(R.string.comic_club_member_detail_insufficient_permissions), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Five rounds, about 1 s of looper time, leave room for any request to land. Ann's post
        // must still be 2.
        idle(5);
        assertEquals(2, post(clubId, ann));
    }

    @Test
    public void leaderTurnsReviewOnAndClosesApplicationsInTheSettings() throws Exception {
        String clubId = otherUsersClub("Gate Club");
        synchronized (server) {
            // The owner is demoted and the test user leads, giving two members as in the other
            // leader tests.
            Call.where(server.getStore().list("club_members"), "club_id", clubId).get(0).put("member_type_id", 3);
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> "Gate Club".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, "2"))));
        assertTrue(manage.findViewById(R.id.setting_entry).performClick());
        Activity settings = follow(manage, ComicClubManagementSettingActivity.class);
        View review = settings.findViewById(R.id.comic_club_member_review);
        // The club was seeded with allow_apply 1 and no_audit 1, so both switches must load in the
        // on state.
        assertTrue("not loaded", idleUntil(() -> switchedOn(settings, R.id.comic_club_member_join_img) && switchedOn(settings, R.id.comic_club_member_review_img)));

        // members join after review again
        assertTrue(review.performClick());
        // Switching review back on turns the no-review switch off and stores no_audit 0 on the
        // club.
        assertTrue(idleUntil(() -> !switchedOn(settings, R.id.comic_club_member_review_img)));
        synchronized (server) {
            assertEquals(0, Call.where(server.getStore().list("clubs"), "club_id", clubId).get(0).get("no_audit"));
        }
        // no more applications: the review switch goes out of sight
        assertTrue(settings.findViewById(R.id.comic_club_member_join).performClick());
        assertTrue(idleUntil(() -> !switchedOn(settings, R.id.comic_club_member_join_img)));
        // Closing applications turns the join switch off, hides the review switch and stores
        // allow_apply 0.
        assertEquals(View.INVISIBLE, review.getVisibility());
        synchronized (server) {
            assertEquals(0, Call.where(server.getStore().list("clubs"), "club_id", clubId).get(0).get("allow_apply"));
        }
    }

    /** The club's member list, from my club's home through its management page. */
    private Activity memberList(String club, String count) throws Exception {
        // Follows home, then the icon, then management, and waits for the member count given. The
        // "more" entry on the management page then opens the member list.
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> club.contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_icon).performClick());
        Activity manage = follow(home, ComicClubManagementActivity.class);
        assertTrue(idleUntil(() -> shows(manage, app.getString(R.string.comic_club_management_member_count, count))));
        assertTrue(manage.findViewById(R.id.comic_club_member_more).performClick());
        return follow(manage, ComicClubMemberActivity.class);
    }

    /** The user's post in the club (member_type_id), or -1 when not in it. */
    private int post(String clubId, Map<String, Object> u) {
        synchronized (server) {
            // The club filter runs first, then the user filter. Call.num turns the stored post
            // into an int, and an empty match gives -1.
            List<Map<String, Object>> m = Call.where(Call.where(server.getStore().list("club_members"), "club_id", clubId), "user_id", u.get("user_id"));
            return m.isEmpty() ? -1 : Call.num(m.get(0).get("member_type_id"));
        }
    }

    private static boolean switchedOn(Activity a, int id) {
        ImageView v = a.findViewById(id);
        // A switch counts as on only when its drawable was created from R.drawable.on. A missing
        // drawable counts as off.
        return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.on;
    }

    /** A club led by another user that takes members without review. */
    private String otherUsersClub(String name) {
        synchronized (server) {
            // Every club made here has an owner nicknamed "owl keeper", which the member-list test
            // looks for.
            Map<String, Object> owner = server.getStore().newUser();
            owner.put("nickname", "owl keeper");
            String id = server.getStore().newId();
            // Level 1, 30 places, applications open, and no_audit 1, so an application joins at
            // once.
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", name, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 1, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", owner.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            return id;
        }
    }

    private Map<String, Object> myClub() {
        synchronized (server) {
            // The club of the user's first membership row, looked up in clubs. Returns null when
            // the user belongs to none.
            List<Map<String, Object>> m = Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id"));
            if (m.isEmpty()) return null;
            return Call.where(server.getStore().list("clubs"), "club_id", m.get(0).get("club_id")).get(0);
        }
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // The very next started intent must target the expected class; any other intent fails the
        // test. The activity is then built with that intent, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static boolean isShown(FragmentActivity a, Class<? extends Fragment> step) {
        // True when the fragment in comic_club_container is of the given step class and has
        // created its view.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.comic_club_container);
        return step.isInstance(f) && f.getView() != null;
    }

    private static View shownStep(FragmentActivity a, Class<? extends Fragment> step) {
        assertTrue(isShown(a, step));
        return a.getSupportFragmentManager().findFragmentById(R.id.comic_club_container).getView();
    }

    /** Taps the text action of a title bar. */
    private static boolean clickAction(TextActionTitleBar bar) {
        // Clicks the title bar's text action view and returns the performClick result.
        return click(bar.getTextActionView());
    }

    /** Clicks the shown view with this text (or its clickable parent). */
    private static boolean click(View v, String text) {
        // Finds the shown view with exactly this text under v and clicks it, or its nearest
        // clickable ancestor.
        return click(find(v, text));
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order, matching only TextViews that are shown and whose whole text
        // equals the given text. The first match is returned, null if none.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        // Searches the activity's whole decor view, so dialogs in their own windows are not
        // included.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // Pumps the looper for a fixed number of rounds with a condition that never holds, each
        // round advancing 200 ms.
        idleUntil(() -> false, rounds);
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time (a loaded machine is slow). */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Times by wall clock, 20 s, and checks the condition once more after the deadline before
        // returning.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded by a count of rounds instead of time. Returns false when the condition never
        // held.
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
