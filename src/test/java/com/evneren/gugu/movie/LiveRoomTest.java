/*
 * Robolectric tests that drive the audience side of a live room against the StubServer's in-memory
 * store. setUp boots the app through StartActivity, seeds a fan, a host and a running studio in
 * the store, and logs the fan in by phone. Each test then opens LiveAudienceActivity through
 * controller() or open(), acts on its views or calls the live repository directly, and checks the
 * screen or the store rows. Every store read and write here holds the server's lock, since the
 * app's requests reach the same store from other threads. Waiting is done through idleUntil, which
 * advances the main looper in steps until a condition holds or 20 seconds pass.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.component.push.getui.GetuiIntentService;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.live.host.view.fans.FansGroupDialog;
import com.evneren.gugu.module.live.host.view.fans.FansPrivilegeIntroduceDialog;
import com.evneren.gugu.module.live.host.view.fans.JoinFansGroupDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;

import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A listener in a host's live room: the fan group and its privileges, following the host, the rankings, the live's end, red packets and other hosts' live-start notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveRoomTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix from the last six digits of nanoTime, added to nicknames and ids so this run's rows
     * can be told apart in the shared store; for example nanoTime 123456789012 gives "789012" and
     * then live "7890121".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * The logged-in fan's user id, read from SettingsManagement once login succeeds in setUp.
     */
    private String me;
    private Map<String, Object> host;
    private String live;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so the app's permission checks pass
        // without prompts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Consumes the activity StartActivity launches, so the getNextStartedActivity call in
        // controller() later sees only the room's intent.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "135" plus eight zero-padded digits of nanoTime, e.g. a remainder of 42 gives
        // "13500000042".
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        live = run + "1";
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234").put("nickname", "Fan" + run);
            host = server.getStore().newUser();
            host.put("nickname", "Host" + run);
            // The studio goes to the front of the list with status "1" and a start time 90 seconds
            // ago; the ended-live test later sets this status to "0".
            server.getStore().list("studios").add(0, Call.map("studio_id", live, "user_id", host.get("user_id"), "studio_cover", "",
                    "studio_title", "Late talk", "studio_label", Arrays.asList("chat"),
                    "studio_time", String.valueOf(System.currentTimeMillis() / 1000 - 90), "status", "1"));
            // The task list is replaced by one task, id "3" worth 20 intimacy, which the fan-task
            // test relies on.
            server.getStore().list("live_fan_tasks").clear();
            server.getStore().list("live_fan_tasks").add(Call.map("id", "3", "icon", "", "title", "Say hello", "intimacy", 20, "intimacy_description", "+20"));
        }
        Object[] login = new Object[1];
        // The result goes into a one-slot array, either the profile or the throwable, so the wait
        // below can see it from the main thread.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The login result is the message, so a failed login shows its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    /** The bottom bar's fan button offers the group; a week costs 10 gems, follows the host, and the group's tasks open. */
    @Test
    public void joiningTheFanGroupTakesItsGemsAndOpensItsTasks() throws Exception {
        // A privilege from level 1 that the member's header later lists.
        Map<String, Object> badge = Call.map("type", "badge" + run, "icon", "", "title", "Badge", "subtitle", "", "image", "", "from_level", 1);
        synchronized (server) {
            // 15 gems leave 5 after the weekly price of 10, as checked below.
            server.getStore().users.get(me).put("gems", 15);
            server.getStore().list("live_fan_privileges").add(badge);
        }
        FragmentActivity room = open();
        // The fan group is reached through the share_btn view inside the bottom controller.
        View fans = room.findViewById(R.id.bottom_controller).findViewById(R.id.share_btn);
        assertTrue(fans.performClick());
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join instanceof JoinFansGroupDialog);
        TextView weekly = join.findViewById(R.id.tv_join_weekly);
        assertTrue("no offer", idleUntil(() -> weekly.getText().toString().contains("10")));
        assertTrue(Shown.inWindow(weekly));
        assertTrue(weekly.performClick());
        // The confirm control is looked up in whichever showing dialog holds it, not only the
        // latest one.
        assertTrue(shown(R.id.tv_confirm).performClick());
        assertTrue("never joined", idleUntil(() -> {
            synchronized (server) {
                // Two nested filters narrow live_fans to a row for this host and this fan.
                return !Call.where(Call.where(server.getStore().list("live_fans"), "anchor_id", host.get("user_id")), "user_id", me).isEmpty();
            }
        }));
        synchronized (server) {
            // 15 - 10 = 5 gems left after the weekly join.
            assertEquals(5, Call.num(server.getStore().users.get(me).get("gems")));
            // Joining also leaves exactly one follow row from the fan to the host.
            assertEquals(1, Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_id", host.get("user_id")).size());
        }
        assertTrue("the join never showed", idleUntil(() -> findText(room.findViewById(R.id.message_list), "加入了主播的粉丝团") != null));
        // The dialog now on top is closed by its OK control before the fan button is pressed
        // again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick());
        // Runs the pending dismissal so the next click sees the room without that dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Now that the fan is a member, the same button opens FansGroupDialog instead of the join
        // offer.
        assertTrue(fans.performClick());
        Dialog group = ShadowDialog.getLatestDialog();
        assertTrue(group instanceof FansGroupDialog);
        RecyclerView tasks = group.findViewById(R.id.recycler_view);
        // the member's header, then the task
        assertTrue("no tasks", idleUntil(() -> tasks.getAdapter().getItemCount() == 2));
        // the header's privileges are a row of their list
        assertTrue("no privileges", idleUntil(() -> {
            // The privileges sit in their own list nested in the header row, the first child of
            // the task list; its last child must reach the window.
            RecyclerView privileges = tasks.getChildCount() > 0 ? tasks.getChildAt(0).findViewById(R.id.rv_privilege) : null;
            return privileges != null && privileges.getChildCount() > 0 && Shown.inWindow(privileges.getChildAt(privileges.getChildCount() - 1));
        }));
        synchronized (server) {
            // Removes the badge so later tests in the same store don't list it.
            server.getStore().list("live_fan_privileges").remove(badge);
        }
    }

    /** A privilege offered with the group opens its detail: the levels that have it, by the host's level names. */
    @Test
    public void aPrivilegeOfTheGroupShowsTheLevelsThatHaveIt() throws Exception {
        // A privilege from level 3; the detail is expected to list three level rows.
        Map<String, Object> badge = Call.map("type", "badge" + run, "icon", "", "title", "Badge", "subtitle", "By your name", "image", "", "from_level", 3);
        synchronized (server) {
            server.getStore().list("live_fan_privileges").add(badge);
        }
        try {
            FragmentActivity room = open();
            View fans = room.findViewById(R.id.bottom_controller).findViewById(R.id.share_btn);
            assertTrue(Shown.inWindow(fans));
            // the button answers once the room has bound it
            assertTrue("no offer", idleUntil(() -> {
                // Taps only while the join dialog is not yet the latest, so a late click cannot
                // open a second one; each retry comes after one idle step.
                if (!(ShadowDialog.getLatestDialog() instanceof JoinFansGroupDialog)) Shown.tap(fans);
                return ShadowDialog.getLatestDialog() instanceof JoinFansGroupDialog;
            }));
            Dialog join = ShadowDialog.getLatestDialog();
            RecyclerView privileges = join.findViewById(R.id.rv_privilege);
            // the Badge row, once bound and in the window, opens its detail; the click, posted by the finger's lift, may come
            // a frame later: wait for the detail, tapping again if the tap was lost
            assertTrue("no privilege detail", idleUntil(() -> {
                if (ShadowDialog.getLatestDialog() instanceof FansPrivilegeIntroduceDialog) return true;
                for (int i = 0; i < privileges.getChildCount(); i++) {
                    View row = privileges.getChildAt(i);
                    if (findText(row, "Badge") != null && Shown.inWindow(row)) Shown.tap(row);
                }
                return ShadowDialog.getLatestDialog() instanceof FansPrivilegeIntroduceDialog;
            }));
            Dialog detail = ShadowDialog.getLatestDialog();
            // The title is a fixed prefix followed by the privilege's title.
            assertEquals("粉丝团Badge", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            RecyclerView levels = detail.findViewById(R.id.rv_privilege);
            assertTrue("no levels", idleUntil(() -> levels.getChildCount() == 3 && Shown.inWindow(levels.getChildAt(2))));
            // The first and the third level rows carry the host's level names.
            assertNotNull(findText(levels.getChildAt(0), "真爱粉"));
            assertNotNull(findText(levels.getChildAt(2), "挚爱"));
        } finally {
            // Removes the badge even when an assertion above fails.
            synchronized (server) {
                server.getStore().list("live_fan_privileges").remove(badge);
            }
        }
    }

    /** A fan's group shows their way to the next level: the marker stands along the bar by their intimacy. */
    @Test
    public void theFanGroupPlacesTheProgressMarkerByIntimacy() throws Exception {
        synchronized (server) {
            // 300 is half way through level 2 (100 to 500)
            server.getStore().list("live_fans").add(Call.map("anchor_id", host.get("user_id"), "user_id", me, "intimacy", 300,
                    "until", System.currentTimeMillis() / 1000 + 3600));
        }
        FragmentActivity room = open();
        View fans = room.findViewById(R.id.bottom_controller).findViewById(R.id.share_btn);
        assertTrue(Shown.inWindow(fans));
        // the button answers once the room has bound it
        assertTrue("no group", idleUntil(() -> {
            if (!(ShadowDialog.getLatestDialog() instanceof FansGroupDialog)) Shown.tap(fans);
            return ShadowDialog.getLatestDialog() instanceof FansGroupDialog;
        }));
        RecyclerView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // 25dp, then half of the bar less 17dp
        assertTrue("marker not placed", idleUntil(() -> {
            View header = tasks.getChildCount() > 0 ? tasks.getChildAt(0) : null;
            View bar = header == null ? null : header.findViewById(R.id.level_progress_bar);
            // A width of 0 means the header has not been laid out yet, and the margin cannot be
            // checked.
            if (bar == null || bar.getWidth() == 0) return false;
            int margin = ((ViewGroup.MarginLayoutParams) header.findViewById(R.id.level_progress_icon).getLayoutParams()).leftMargin;
            // (300 - 100) / (500 - 100) = 0.5 of the way; with a bar 217px wide at density 1 the
            // expected margin is 25 + (int) (0.5 * (217 - 17)) = 125.
            return margin == DisplayUtils.dp2px(25) + (int) (0.5f * (bar.getWidth() - DisplayUtils.dp2px(17)));
        }));
    }

    /** A followed host's live-start notice shows over the room; ignoring it keeps such notices away for the day. */
    @Test
    public void ignoringALiveStartNoticeKeepsThemAwayToday() throws Exception {
        FragmentActivity room = open();
        // the push the back end sends a follower when the host goes live, handed to the app's push service as the push SDK does
        JSONObject push = new JSONObject().put("messageType", "97").put("obj_id", "9" + run).put("nickname", "Other" + run).put("avatar", "")
                .put("time", System.currentTimeMillis() / 1000);
        // The push service is built and handed the message bytes directly, the way a delivered
        // transmit message would reach it.
        Robolectric.buildService(GetuiIntentService.class).create().get()
                .onReceiveMessageData(app, new GTTransmitMessage(push.toString().getBytes(StandardCharsets.UTF_8)));
        View[] ignore = new View[1];
        // The view is caught in an array from inside the lambda, and searched in the whole decor
        // view since the notice shows over the room.
        assertTrue("no notice", idleUntil(() -> (ignore[0] = room.getWindow().getDecorView().findViewById(R.id.btn_ignore)) != null && Shown.inWindow(ignore[0])));
        Shown.tap(ignore[0]);
        assertTrue("never ignored", idleUntil(() -> {
            synchronized (server) {
                // Exactly one reject row for this fan proves the ignore reached the store once.
                return Call.where(server.getStore().list("live_notice_rejects"), "user_id", me).size() == 1;
            }
        }));
    }

    /** With too few gems for a month the app offers a recharge, and nothing is joined. */
    @Test
    public void withTooFewGemsJoiningOffersARecharge() throws Exception {
        FragmentActivity room = open();
        // With no gems set for this fan, the monthly price of 30 is expected to exceed the
        // balance.
        assertTrue(room.findViewById(R.id.bottom_controller).findViewById(R.id.share_btn).performClick());
        TextView monthly = ShadowDialog.getLatestDialog().findViewById(R.id.tv_join_monthly);
        assertTrue("no offer", idleUntil(() -> monthly.getText().toString().contains("30")));
        assertTrue(monthly.performClick());
        assertTrue(shown(R.id.tv_confirm).performClick());
        // The recharge dialog is found by tag or class name, once its view exists.
        assertTrue("no recharge offer", idleUntil(() -> fragment(room, "GivingGiftsRechargeDialog") != null));
        synchronized (server) {
            // No live_fans row for this fan at all, for any host.
            assertTrue(Call.where(server.getStore().list("live_fans"), "user_id", me).isEmpty());
        }
    }

    /** A fan's task adds its intimacy once a day; one who is no fan does none. */
    @Test
    public void aFanTaskCountsOnceADayAndOnlyForFans() throws Exception {
        String anchor = (String) host.get("user_id");
        // Not yet a member, so the call fails and await returns the ApiException's code.
        assertEquals("error_4002", await(() -> RepositoryProvider.providerLiveRepo().doFansTask(anchor, "3").blockingFirst()));
        synchronized (server) {
            // Membership with 90 intimacy, so one task of 20 gives 110.
            server.getStore().list("live_fans").add(Call.map("anchor_id", anchor, "user_id", me, "intimacy", 90, "until", System.currentTimeMillis() / 1000 + 3600));
        }
        // The first run today answers 1 and the second answers 0.
        assertEquals(1, await(() -> RepositoryProvider.providerLiveRepo().doFansTask(anchor, "3").blockingFirst()));
        assertEquals(0, await(() -> RepositoryProvider.providerLiveRepo().doFansTask(anchor, "3").blockingFirst()));
        // 110 intimacy is level 2, from 100 to 500
        Object info = await(() -> RepositoryProvider.providerLiveRepo().getFansTaskList(anchor).blockingFirst().fansInfo);
        assertEquals(110, ((com.evneren.gugu.data.model.live.fans.FansInfo) info).intimacy);
        assertEquals(2, ((com.evneren.gugu.data.model.live.fans.FansInfo) info).level);
        assertEquals(500, ((com.evneren.gugu.data.model.live.fans.FansInfo) info).nextIntimacy);
    }

    /**
     * Tapping follow in the room's header leaves one follow row of obj_type 1 from the fan to the
     * host.
     */
    @Test
    public void followingTheHostFromTheHeaderIsStored() throws Exception {
        Activity room = open();
        View follow = room.findViewById(R.id.follow_btn);
        assertTrue("no follow button", idleUntil(() -> follow.getVisibility() == View.VISIBLE));
        assertTrue(Shown.inWindow(follow));
        assertTrue(follow.performClick());
        assertTrue("never followed", idleUntil(() -> {
            synchronized (server) {
                // Three filters: this fan as follower, object type 1 and the host as object.
                return Call.where(Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_type", 1),
                        "obj_id", host.get("user_id")).size() == 1;
            }
        }));
    }

    /** The room's ranking adds up the gems given in this live, to its host this week and ever; its second tab lists the listeners. */
    @Test
    public void theRankingAddsUpWhatListenersGaveAndListsTheListeners() throws Exception {
        Map<String, Object> near, far;
        synchronized (server) {
            // Near gives 30 in this live and 40 long ago in another studio; Far gives 50 today in
            // another studio, all to the same host.
            near = server.getStore().newUser();
            near.put("nickname", "Near" + run);
            far = server.getStore().newUser();
            far.put("nickname", "Far" + run);
            // Near is recorded as a visitor, so the listeners' tab lists Near after the host.
            server.getStore().list("live_visitors").add(Call.map("studio_id", live, "user_id", near.get("user_id")));
            gift(near, live, 30, Call.now());
            gift(far, "old" + run, 50, Call.now());
            gift(near, "old" + run, 40, "2001-01-01 10:00:00");
        }
        FragmentActivity room = open();
        assertTrue("no ranking button", Shown.inWindow(room.findViewById(R.id.online_num)));
        Shown.tap(room.findViewById(R.id.online_num));
        assertTrue("no ranking", idleUntil(() -> fragment(room, "live_contribution") != null));
        Fragment ranking = fragment(room, "live_contribution");
        // Only the 30 given in this live counts on the first tab.
        assertTrue("no givers of the live", idleUntil(() -> rows(page(ranking, 0)).equals("Near" + run + ":30;")));
        assertTrue("no week tab", Shown.inWindow(page(ranking, 0).findViewById(R.id.tab_week)));
        Shown.tap(page(ranking, 0).findViewById(R.id.tab_week));
        // This week: Far's 50, then Near's 30; Near's 40 from long ago is left out.
        assertTrue("no givers of the week", idleUntil(() -> rows(page(ranking, 0)).equals("Far" + run + ":50;Near" + run + ":30;")));
        // both givers, their names and what they gave, on screen
        RecyclerView givers = page(ranking, 0).findViewById(R.id.rv_content);
        assertTrue("givers not on screen", idleUntil(() -> givers.getChildCount() == 2 && Shown.inWindow(findText(givers.getChildAt(1), "Near" + run))
                && Shown.inWindow(givers.getChildAt(1).findViewById(R.id.tv_contribution)) && Shown.inWindow(findText(givers.getChildAt(0), "Far" + run))));
        assertEquals("30", ((TextView) givers.getChildAt(1).findViewById(R.id.tv_contribution)).getText().toString());
        assertTrue(page(ranking, 0).findViewById(R.id.tab_total).performClick());
        // Ever: Near 30 + 40 = 70, ahead of Far's 50.
        assertTrue("no givers ever", idleUntil(() -> rows(page(ranking, 0)).equals("Near" + run + ":70;Far" + run + ":50;")));
        ((android.support.v4.view.ViewPager) ranking.getView().findViewById(R.id.vp_content)).setCurrentItem(1);
        // the host first, then the listeners
        assertTrue("no listeners", idleUntil(() -> rows(page(ranking, 1)).startsWith("Host" + run + ";Near" + run + ";")));
        // the listeners' page slides in as its frames are drawn: the host's mark on the host's row, the listener's name on screen
        View listeners = page(ranking, 1);
        RecyclerView people = listeners.findViewById(R.id.rv_content);
        // A canvas as large as the window; the whole window is drawn into it on each try below.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(listeners.getRootView().getWidth(),
                listeners.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue("listener not on screen", idleUntil(() -> {
            listeners.getRootView().draw(frame);
            return findText(listeners, "Near" + run) != null && Shown.inWindow(findText(listeners, "Near" + run))
                    && Shown.inWindow(people.getChildAt(0).findViewById(R.id.anchor_label)) && !people.getChildAt(1).findViewById(R.id.anchor_label).isShown();
        }));
    }

    /** The view of the ranking's page (0 givers, 1 listeners), once made. */
    private static View page(Fragment ranking, int index) {
        // Pages are matched by class name among the ranking's child fragments; null while the
        // page, or its view, is not made yet.
        for (Fragment f : ranking.getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(index == 0 ? "LiveContributionListFragment" : "LiveUserListFragment")) return f.getView();
        }
        return null;
    }

    /** The header's flip shows the host's place this week; it opens the hosts ranked by the gems they got. */
    @Test
    public void theHostRankingListsHostsByTheGemsTheyGot() throws Exception {
        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "Rival" + run);
            // Clears all gifts so only the two below decide the ranking.
            server.getStore().list("live_gifts").clear();
            // An unnamed new user gives 20 to the host in this live.
            gift(server.getStore().newUser(), live, 20, Call.now());
            // The fan gives 90 to the rival host in another studio, which ranks the rival above
            // the host.
            server.getStore().list("live_gifts").add(0, Call.map("studio_id", "x" + run, "user_id", me, "anchor_id", other.get("user_id"),
                    "gift_id", "rose", "gift_num", 1, "gems", 90, "coins", 0, "time", Call.now()));
        }
        FragmentActivity room = open();
        // The dialog is shown directly for the host with 0 as its second argument; the callbacks
        // do nothing since the test only reads rows.
        com.evneren.gugu.module.live.host.view.rank.LiveAnchorRankDialog.showDialog(room.getSupportFragmentManager(), (String) host.get("user_id"), 0,
                new com.evneren.gugu.module.live.host.view.rank.LiveAnchorRankDialog.ViewerCallback() {
                    public void onGetRankClick() {
                    }

                    public void onOpenUserInfo(String userId) {
                    }

                    public void onOpenAnother(String anchorId) {
                    }
                });
        assertTrue("no ranking", idleUntil(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                // Only the rank dialog's child pages are searched; other fragments give an empty
                // list.
                for (Fragment page : f.getClass().getSimpleName().equals("LiveAnchorRankDialog") ? f.getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
                    // the asked host's own place first, then the ranking
                    if (page.getView() != null && rows(page.getView()).startsWith("Host" + run + ":20;Rival" + run + ":90;Host" + run + ":20;")) return true;
                }
            }
            return false;
        }));
    }

    /**
     * A fan banned from this studio sees the error page on opening the room, and is never stored
     * as a visitor.
     */
    @Test
    public void aKickedListenerCannotComeBack() throws Exception {
        synchronized (server) {
            // A ban row for this fan in this studio, added before the room opens.
            server.getStore().list("live_bans").add(Call.map("studio_id", live, "user_id", me));
        }
        // Opened through controller() rather than open(), since the host's name is not expected to
        // show.
        Activity room = controller().get();
        assertTrue("let in", idleUntil(() -> room.findViewById(R.id.error_page).getVisibility() == View.VISIBLE));
        synchronized (server) {
            assertTrue(Call.where(Call.where(server.getStore().list("live_visitors"), "studio_id", live), "user_id", me).isEmpty());
        }
    }

    /** Back in the room after the live ended, the listener is told it ended. */
    @Test
    public void aLiveThatEndedMeanwhileShowsItsEndOnReturn() throws Exception {
        // The controller is kept so the room can be paused and resumed.
        org.robolectric.android.controller.ActivityController<LiveAudienceActivity> controller = controller();
        FragmentActivity room = controller.get();
        assertTrue("never shown", idleUntil(() -> findText(room.getWindow().getDecorView(), "Host" + run) != null));
        controller.pause();
        synchronized (server) {
            // The live is marked ended while the room is paused, so only the resume can notice it.
            Call.where(server.getStore().list("studios"), "studio_id", live).get(0).put("status", "0");
        }
        controller.resume();
        assertTrue("no end", idleUntil(() -> fragment(room, "LiveFinishDialog") != null));
    }

    /** Quitting the room reports how long the listener stayed. */
    @Test
    public void quittingTheRoomKeepsTheStay() throws Exception {
        Activity room = open();
        assertTrue("never shown", idleUntil(() -> findText(room.getWindow().getDecorView(), "Host" + run) != null));
        // Back shows a confirmation dialog whose quit button leaves the room.
        room.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.quit_btn).performClick());
        assertTrue("no stay kept", idleUntil(() -> {
            synchronized (server) {
                // One stay row for this fan and this live.
                return Call.where(Call.where(server.getStore().list("live_stay_times"), "user_id", me), "live_id", live).size() == 1;
            }
        }));
    }

    /** A red packet gives its coins once to each follower of the host, and none to others. */
    @Test
    public void aRedPacketGivesItsCoinsOnceToFollowers() throws Exception {
        String packet = "rp" + run;
        synchronized (server) {
            // Red packets worth 20 coins each.
            server.getStore().config.put("live_red_packet", Call.map("desc_img", "", "max_time", 60, "standard_hot_heat", 10, "is_allow_all_user", 1, "coins", 20));
            server.getStore().list("live_red_packets").add(Call.map("id", packet, "studio_id", live, "time", Call.now()));
        }
        // Not yet a follower of the host, so the call fails with this code.
        assertEquals("error_4010", await(() -> RepositoryProvider.providerLiveRepo().gainRedPacket(live, packet).blockingFirst()));
        synchronized (server) {
            // The follow row is added in the store directly instead of through the screen.
            server.getStore().list("follow_objs").add(Call.map("follower_id", me, "obj_type", 1, "obj_id", host.get("user_id")));
        }
        Object first = await(() -> RepositoryProvider.providerLiveRepo().gainRedPacket(live, packet).blockingFirst());
        assertEquals(20, ((com.evneren.gugu.data.model.live.LiveCoinRainInfo) first).gain.resValue);
        Object again = await(() -> RepositoryProvider.providerLiveRepo().gainRedPacket(live, packet).blockingFirst());
        // A second claim of the same packet gains nothing.
        assertEquals(null, ((com.evneren.gugu.data.model.live.LiveCoinRainInfo) again).gain);
        synchronized (server) {
            // The balance after both claims is 20, one packet's worth.
            assertEquals(20, Call.num(server.getStore().users.get(me).get("coins")));
            // Drops the red packet settings so later tests don't see them.
            server.getStore().config.remove("live_red_packet");
        }
    }

    /**
     * Puts a one-rose gift to the host at the front of live_gifts; it takes no lock, so callers
     * hold the server's lock.
     */
    private void gift(Map<String, Object> from, String studio, int gems, String time) {
        server.getStore().list("live_gifts").add(0, Call.map("studio_id", studio, "user_id", from.get("user_id"), "anchor_id", host.get("user_id"),
                "gift_id", "rose", "gift_num", 1, "gems", gems, "coins", 0, "time", time));
    }

    private org.robolectric.android.controller.ActivityController<LiveAudienceActivity> controller() {
        // The room is asked to open through a ContextProxy around a bare activity; the intent this
        // starts is then taken and the real room built from it with setup().
        assertTrue(LiveAudienceActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), live));
        return Robolectric.buildActivity(LiveAudienceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private FragmentActivity open() throws Exception {
        FragmentActivity room = controller().get();
        // The host's nickname appearing anywhere in the window means the room has loaded its data.
        assertTrue("room never shown", idleUntil(() -> findText(room.getWindow().getDecorView(), "Host" + run) != null));
        return room;
    }

    /** What the call answers on a worker thread, or the error it fails with. */
    private static Object await(java.util.concurrent.Callable<Object> call) throws Exception {
        // The call runs on its own thread, so the test thread stays free to idle the main looper
        // while the call blocks.
        Object[] out = new Object[1];
        Thread t = new Thread(() -> {
            try {
                out[0] = call.call();
            } catch (Throwable e) {
                out[0] = e;
            }
        });
        t.start();
        // Waits up to 20 seconds for the worker to end.
        assertTrue(idleUntil(() -> !t.isAlive()));
        // An ApiException becomes its code; any other throwable or result is returned as is.
        return out[0] instanceof com.evneren.lib.core.exception.ApiException ? ((com.evneren.lib.core.exception.ApiException) out[0]).getCode() : out[0];
    }

    /** The control of a dialog shown now (the room may open others meanwhile), once one holds it. */
    private static View shown(int id) throws InterruptedException {
        // All shown dialogs are scanned and later matches overwrite earlier ones, so the last
        // showing dialog holding the id wins.
        View[] found = new View[1];
        assertTrue("no dialog shows " + id, idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d.findViewById(id);
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static Fragment fragment(FragmentActivity room, String tagOrClass) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            // Matches either the tag or the simple class name, and requires the fragment's view to
            // exist; null otherwise.
            if ((tagOrClass.equals(f.getTag()) || tagOrClass.equals(f.getClass().getSimpleName())) && f.getView() != null) return f;
        }
        return null;
    }

    /** What a page's list holds: each row's name (and gems). */
    private static String rows(View page) {
        StringBuilder b = new StringBuilder();
        // Uses rv_rank_list when the page has one, otherwise rv_content; null or an empty adapter
        // give an empty string.
        RecyclerView list = page == null ? null : page.findViewById(page.findViewById(R.id.rv_rank_list) != null ? R.id.rv_rank_list : R.id.rv_content);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Rows are read from the adapter's data, so rows not yet laid out still count.
            Object row = ((com.evneren.lib.recyclerview.RecyclerAdapter<?>) list.getAdapter()).getItemData(i);
            // A giver gives "name:gems;", e.g. "Near789012:30;".
            if (row instanceof com.evneren.gugu.data.model.live.LiveContributionInfo) {
                b.append(((com.evneren.gugu.data.model.live.LiveContributionInfo) row).user.nickname).append(':')
                        .append(((com.evneren.gugu.data.model.live.LiveContributionInfo) row).gemsCount).append(';');
            } else if (row instanceof com.evneren.gugu.data.model.live.AnchorRankInfo) {
                b.append(((com.evneren.gugu.data.model.live.AnchorRankInfo) row).nickname).append(':')
                        .append(((com.evneren.gugu.data.model.live.AnchorRankInfo) row).anchorHeat).append(';');
            } else if (row instanceof com.evneren.gugu.data.model.live.TopAnchorRankList) {
                // A top list row expands into one "name:heat;" entry per host in it.
                for (com.evneren.gugu.data.model.live.AnchorRankInfo top : ((com.evneren.gugu.data.model.live.TopAnchorRankList) row).rankList) b.append(top.nickname).append(':').append(top.anchorHeat).append(';');
            } else if (row instanceof com.evneren.gugu.data.model.user.User) {
                // A listener gives "name;" with no number; other row types are skipped.
                b.append(((com.evneren.gugu.data.model.user.User) row).nickname).append(';');
            }
        }
        return b.toString();
    }

    /**
     * Depth-first search for the first TextView whose text contains the given text; null if none
     * does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 seconds of wall time, whatever the looper's clock has advanced.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            // The condition is checked before any idling, so one already true costs nothing.
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper's clock by 200 ms, running posted and delayed work due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A short real pause gives background threads such as the io scheduler time to finish.
            Thread.sleep(20);
        }
        return false;
    }
}
