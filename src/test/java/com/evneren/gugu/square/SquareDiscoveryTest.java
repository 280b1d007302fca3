/*
 * Drives the app's home screen under Robolectric to the square's discovery page and checks each
 * kind of tab the back end can name. Each test seeds the StubServer returned by
 * HostedApplication.server(), then reads the resulting views and the server's rows. Each test logs
 * a fresh user in, seeds lists in the server's store while holding the server's lock, opens the
 * discovery page, and then polls with idleUntil, which advances the main looper and sleeps so
 * network callbacks can land. The store outlives each test, so seeded names carry the per-instance
 * tag and views are found by exact visible text. Child pages are reached through child, which
 * skips fragments whose views are not built yet.
 */
package com.evneren.gugu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.assessment.home.AssessmentHomeActivity;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.module.square.discover.expansion.ExpansionFragment;
import com.evneren.gugu.module.square.discover.island.DreamIslandFragment;
import com.evneren.gugu.module.square.discover.recruit.ChildRecruitFragment;
import com.evneren.gugu.module.square.discover.recruit.channelrecruit.ChannelRecruitFragment;
import com.evneren.gugu.module.square.discover.recruit.clubrecruit.ClubRecruitFragment;
import com.evneren.gugu.module.square.discover.recruit.waitjoin.WaitJoinFragment;
import com.evneren.gugu.module.square.discover.topic.ChildTopicFragment;
import com.evneren.gugu.module.square.fragment.SquareDiscoveryFragment;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.module.square.fragment.SquareRecommendFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The square's discovery page: its tabs are the back end's, its recommend tab lists the newest posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SquareDiscoveryTest {
    /**
     * Every read or write of this server's store in the class happens inside synchronized
     * (server), so seeding and checks never interleave with other code holding that lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Six digits at most after the "D", for example "D482913"; it prefixes every seeded name and
     * id so text lookups match only this test's rows, since tearDown empties only the tab list.
     */
    private final String tag = "D" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package declares as requested, so screens that check runtime
        // permissions go ahead without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        // Tests that add tabs without clearing first, such as the auditing-club and expansion
        // tests, rely on this to start from an empty tab list.
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
        }
    }

    @Test
    public void serverTabsAndRecommendedPosts() throws Exception {
        // Logging in comes before HomeActivity is built, so the home screen starts with a
        // logged-in session.
        logIn();
        synchronized (server) {
            // the back end names the discovery tabs
            server.getStore().list("square_tabs").clear();
            // In these tests a type 1 tab yields the recommend page (SquareRecommendFragment) and
            // a type 2 tab the topic page (ChildTopicFragment); jump_url stays empty for both.
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Topics", "type", 2, "jump_url", ""));
            // The author is a separate server user; only its user_id is linked from each post's
            // user_info.
            Map<String, Object> a = server.getStore().newUser();
            a.put("nickname", tag + "Ann");
            for (int n = 1; n <= 2; n++) {
                // Each post is inserted at the head of the list; n=1 gets publish_time
                // "1700000001" and n=2 gets "1700000002", so post 2 is the newer and ends up
                // first.
                server.getStore().list("posts").add(0, Call.map("post_id", tag + "-p" + n, "type", 2, "title", tag + " post " + n,
                        "content", "text " + n, "publish_time", String.valueOf(1700000000 + n), "user_info", Call.map("user_id", a.get("user_id"))));
            }
        }
        // setup() runs the activity through create, start and resume, but nothing here waits for
        // its network work.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The condition is never true, so this just spends three rounds of 300 ms looper idling
        // plus 100 ms real sleep, letting the home screen's first requests settle.
        idleUntil(() -> false, 3);
        // performClick returns true only when a click listener ran, so this also asserts that the
        // square tab is wired.
        assertTrue(home.findViewById(R.id.tab_square).performClick());
        idleUntil(() -> false, 3);
        SquareFragment square = null;
        // Keeps the last SquareFragment the manager holds; no view check is made here, unlike in
        // openDiscovery.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) {
                square = (SquareFragment) f;
            }
        }
        assertNotNull(square);
        // the square opens on its discovery page
        assertEquals(1, ((ViewPager) square.getView().findViewById(R.id.viewPager)).getCurrentItem());
        SquareDiscoveryFragment discovery = (SquareDiscoveryFragment) square.getFragmentList().get(1);
        // child returns null until the recommend fragment exists with a built view, which is the
        // sign the server's tabs were applied.
        assertTrue("the discovery tabs never came", idleUntil(() -> child(discovery, SquareRecommendFragment.class) != null));
        // find requires the text to be shown, so this proves the second tab's title is visible in
        // the strip.
        assertNotNull(find(discovery.getView(), tag + " Topics"));
        // The recommend view is captured once here; the polling lambda below reads its rows as
        // they arrive.
        View recommend = child(discovery, SquareRecommendFragment.class).getView();
        assertTrue("recommended posts never showed",
                idleUntil(() -> find(recommend, tag + " post 2") != null && find(recommend, tag + " post 1") != null));
    }

    @Test
    public void topicTabListsTopicsAndFollowsOne() throws Exception {
        // The user id is kept to match server rows written on this user's behalf.
        String me = logIn();
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Topics", "type", 2, "jump_url", ""));
            for (int n = 1; n <= 2; n++) {
                // Topics are seeded as conversations rows; region_id tag-t1 is the key the follow
                // check looks up in region_members.
                server.getStore().list("conversations").add(0, Call.map("region_id", tag + "-t" + n, "type", 1,
                        "title", tag + " topic " + n, "content_desc", n + " posts", "fans_num", "0", "content_num", String.valueOf(n)));
            }
        }
        // Unlike the first test, openDiscovery polls until the square fragment's view exists
        // before returning its discovery page.
        SquareDiscoveryFragment discovery = openDiscovery();
        assertTrue("the discovery tabs never came", idleUntil(() -> child(discovery, ChildTopicFragment.class) != null));
        // the topic tab lists the server's topics
        tab(discovery, 1).performClick();
        // Both topics must be visible in the topic page before a row is picked.
        assertTrue("topics never showed", idleUntil(() -> find(child(discovery, ChildTopicFragment.class).getView(), tag + " topic 1") != null
                && find(child(discovery, ChildTopicFragment.class).getView(), tag + " topic 2") != null));
        // following one stores the follow and turns its button
        View row = (View) find(child(discovery, ChildTopicFragment.class).getView(), tag + " topic 1").getParent().getParent();
        assertTrue(row.findViewById(R.id.tv_follow).performClick());
        // Passes only once a region_members row exists for topic 1 and this user, filtered first
        // by region and then by user.
        assertTrue("the follow never reached the server", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("region_members"), "region_id", tag + "-t1"), "user_id", me).isEmpty();
            }
        }));
        // contentEquals compares the button's CharSequence with the expected label without needing
        // toString.
        assertTrue(idleUntil(() -> "已关注".contentEquals(((TextView) row.findViewById(R.id.tv_follow)).getText())));
    }

    @Test
    public void recruitTabListsClubCallsAndJoinsOne() throws Exception {
        String me = logIn();
        // An array lets the polling lambdas read the club ids assigned inside the loop.
        String[] clubs = new String[2];
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Recruit", "type", 3, "jump_url", ""));
            for (int n = 0; n < 2; n++) {
                // Each club gets its own leader, stored as member_type_id 1 in club_members.
                Map<String, Object> leader = server.getStore().newUser();
                clubs[n] = server.getStore().newId();
                // no_audit is 1 here, the case in which the test expects a join to take effect at
                // once.
                server.getStore().list("clubs").add(Call.map("club_id", clubs[n], "name", tag + " club " + n, "descp", "", "logo_url", "",
                        "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 1, "created", "0"));
                server.getStore().list("club_members").add(Call.map("club_id", clubs[n], "user_id", leader.get("user_id"),
                        "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
                // A type "1" recruit row is a club's call; it points back to the club by club_id
                // and to the leader by user_id.
                server.getStore().list("club_recruits").add(0, Call.map("recruit_id", server.getStore().newId(), "type", "1",
                        "club_id", clubs[n], "user_id", leader.get("user_id"), "content", "join us " + n, "work_id", "", "tags", "", "create_time", "1700000000"));
            }
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        // Tab index 1 is the second server tab, the Recruit tab here.
        tab(discovery, 1).performClick();
        // a user in no club lands on the clubs' calls, which list the server's
        assertTrue("the club calls never showed", idleUntil(() -> recruitList(discovery) != null
                && find(recruitList(discovery), tag + " club 0") != null && find(recruitList(discovery), tag + " club 1") != null));
        // joining a club that takes members at once makes the user its member
        View row = (View) find(recruitList(discovery), tag + " club 1").getParent();
        assertTrue(row.findViewById(R.id.tv_join).performClick());
        // Passes once club_members holds a row for club 1 and this user.
        assertTrue("the join never reached the server", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("club_members"), "club_id", clubs[1]), "user_id", me).isEmpty();
            }
        }));
        // The app stores the joined club's id in SettingsManagement; it must equal the id of club
        // 1.
        assertTrue(idleUntil(() -> clubs[1].equals(SettingsManagement.getComicClubId())));
    }

    /** A call of a club that audits shows the club's plan; applying picks one of the back end's request tags. */
    @Test
    public void anAuditingClubsCallShowsItsPlanAndIsAppliedTo() throws Exception {
        String me = logIn();
        String club;
        synchronized (server) {
            // No clear before adding: this test relies on tearDown having emptied the tab list
            // after the previous test.
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Recruit", "type", 3, "jump_url", ""));
            Map<String, Object> leader = server.getStore().newUser();
            club = server.getStore().newId();
            String plan = server.getStore().newId();
            // no_audit is 0, so joining goes through an application rather than membership at
            // once.
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", tag + " club", "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", leader.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            // The plan is a club_works row; the recruit below links it through work_id, which is
            // how the call can show the plan's name.
            server.getStore().list("club_works").add(Call.map("work_id", plan, "club_id", club, "name", tag + " plan", "title_image", "", "work_status", 1));
            server.getStore().list("club_recruits").add(0, Call.map("recruit_id", server.getStore().newId(), "type", "1",
                    "club_id", club, "user_id", leader.get("user_id"), "content", "inkers wanted", "work_id", plan, "tags", "", "create_time", "1700000000"));
            // The request tag's id, tag + "-t", is what the application must carry in its tags
            // field.
            server.getStore().list("recruit_tags").add(Call.map("id", tag + "-t", "name", tag + " inker", "image", ""));
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        tab(discovery, 1).performClick();
        assertTrue("the call and its plan never showed", idleUntil(() -> recruitList(discovery) != null
                && find(recruitList(discovery), tag + " club") != null && find(recruitList(discovery), tag + " plan") != null));
        // Clearing the started-activity queue makes the next entry come from the join tap, not
        // from earlier screens.
        shadowOf(app).clearNextStartedActivities();
        View row = (View) find(recruitList(discovery), tag + " club").getParent();
        assertTrue(row.findViewById(R.id.tv_join).performClick());
        // A one-slot array lets the polling lambda store the intent it finds.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the queue, so the intent is saved the first time it is
        // non-null.
        assertTrue("the application never opened", idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(EditTitleAndIntroActivity.class.getName(), next[0].getComponent().getClassName());

        // Robolectric only records started activities, so the application screen is built by hand
        // from the captured intent.
        Activity apply = Robolectric.buildActivity(EditTitleAndIntroActivity.class, next[0]).setup().get();
        View screen = apply.getWindow().getDecorView();
        // The request tags arrive from the server, so the screen is polled until the seeded tag's
        // name shows.
        assertTrue("no request tags", idleUntil(() -> find(screen, tag + " inker") != null));
        assertTrue(find(screen, tag + " inker").performClick());
        ((EditText) apply.findViewById(R.id.editIntro)).setText("I ink every week");
        // Starts from the OK text and climbs to the nearest ancestor with a click listener, since
        // the text itself may not be the clickable view.
        View ok = find(screen, apply.getString(R.string.ok));
        while (!ok.hasOnClickListeners()) {
            ok = (View) ok.getParent();
        }
        assertTrue(ok.performClick());
        assertTrue("the application never reached the club", idleUntil(() -> {
            synchronized (server) {
                // Three filters in turn: the club, this user, and the tag id picked on the screen.
                return !Call.where(Call.where(Call.where(server.getStore().list("club_joins"), "club_id", club), "user_id", me), "tags", tag + "-t").isEmpty();
            }
        }));
        // The application screen must finish itself after a successful submit.
        assertTrue("the application never closed", idleUntil(apply::isFinishing));
    }

    @Test
    public void recruitSubTabsListJoinRequestsAndChannels() throws Exception {
        logIn();
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Recruit", "type", 3, "jump_url", ""));
            for (int n = 1; n <= 2; n++) {
                // users asking to be taken into a club, and channels that take editors
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", tag + " seeker " + n);
                // A type "2" row has an empty club_id: it is a user asking to be taken into a
                // club, shown by nickname and content.
                server.getStore().list("club_recruits").add(0, Call.map("recruit_id", server.getStore().newId(), "type", "2",
                        "club_id", "", "user_id", u.get("user_id"), "content", tag + " take me " + n, "work_id", "", "tags", "", "create_time", "1700000000"));
                // allow_join 1 is the state in which the test expects the join button to offer
                // joining.
                server.getStore().list("channels").add(0, Call.map("channel_id", tag + "-c" + n, "user_id", u.get("user_id"),
                        "title", tag + " channel " + n, "desc", "about " + n, "title_image", "", "tags", "", "allow_join", 1));
            }
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        tab(discovery, 1).performClick();
        assertTrue("the recruit tab never came", idleUntil(() -> child(discovery, ChildRecruitFragment.class) != null));
        Fragment recruit = child(discovery, ChildRecruitFragment.class);
        // The recruit page's own pager holds its sub-tabs; its current item shows which one a tap
        // selected.
        ViewPager pager = recruit.getView().findViewById(R.id.view_pager);
        // the wait-join sub-tab lists the users' requests
        assertTrue(recruit.getView().findViewById(R.id.layout_wait_join).performClick());
        // The wait-join sub-tab is page 0 of the recruit pager.
        assertEquals(0, pager.getCurrentItem());
        // Checks both a request's content (take me 1) and a requester's nickname (seeker 2), so
        // both fields must be bound.
        assertTrue("the join requests never showed", idleUntil(() -> child(recruit, WaitJoinFragment.class) != null
                && find(child(recruit, WaitJoinFragment.class).getView(), tag + " take me 1") != null
                && find(child(recruit, WaitJoinFragment.class).getView(), tag + " seeker 2") != null));
        // the channel sub-tab lists the channels, open to join
        assertTrue(recruit.getView().findViewById(R.id.layout_channel_recruit).performClick());
        // The channel sub-tab is page 2 of the same pager.
        assertEquals(2, pager.getCurrentItem());
        assertTrue("the channels never showed", idleUntil(() -> child(recruit, ChannelRecruitFragment.class) != null
                && find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " channel 1") != null
                && find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " channel 2") != null));
        // In a channel row the title TextView is two levels below the row holding the join button.
        View row = (View) find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " channel 2").getParent().getParent();
        // Compares against the expected literal label text of a channel still open to join.
        assertEquals("加入", ((TextView) row.findViewById(R.id.tv_join)).getText().toString());
    }

    @Test
    public void channelJoinSendsNonEditorsToTheAssessmentAndLetsEditorsApply() throws Exception {
        String me = logIn();
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            // With the Recruit tab as the only tab, it is page 0 and gets built without any tab
            // tap.
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Recruit", "type", 3, "jump_url", ""));
            server.getStore().list("channels").add(0, Call.map("channel_id", tag + "-open", "user_id", "0",
                    "title", tag + " open channel", "desc", "", "title_image", "", "tags", "", "allow_join", 1));
            server.getStore().list("channels").add(0, Call.map("channel_id", tag + "-mine", "user_id", "0",
                    "title", tag + " my channel", "desc", "", "title_image", "", "tags", "", "allow_join", 1));
            // member_type 2 on this channel is the case the test expects to show as already
            // joined.
            server.getStore().list("channel_members").add(Call.map("channel_id", tag + "-mine", "user_id", me, "member_type", 2));
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        assertTrue("the recruit tab never came", idleUntil(() -> child(discovery, ChildRecruitFragment.class) != null));
        Fragment recruit = child(discovery, ChildRecruitFragment.class);
        assertTrue(recruit.getView().findViewById(R.id.layout_channel_recruit).performClick());
        assertTrue("the channel never showed", idleUntil(() -> child(recruit, ChannelRecruitFragment.class) != null
                && find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " open channel") != null));
        View row = (View) find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " open channel").getParent().getParent();
        // a channel the user already edits shows as joined
        TextView mine = ((View) find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " my channel").getParent().getParent()).findViewById(R.id.tv_join);
        assertEquals("已加入", mine.getText().toString());
        // The joined button must also be disabled, not just relabelled.
        assertFalse(mine.isEnabled());
        // a user who is no editor yet is sent to the editors' assessment
        shadowOf(app).clearNextStartedActivities();
        assertTrue(row.findViewById(R.id.tv_join).performClick());
        // Other activities may be queued too; only the next one is checked, and it must be
        // AssessmentHomeActivity.
        assertTrue("the assessment never opened", idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && AssessmentHomeActivity.class.getName().equals(i.getComponent().getClassName());
        }));
        // one whose assessments reached the top level applies, and the row shows the application
        synchronized (server) {
            int top = 1000; // above what other tests' users score: the levels are shared by every test of the JVM
            for (Map<String, Object> l : server.getStore().list("prestige_levels")) {
                // Call.num turns each stored prestige_value into an int, so top ends at the
                // highest value seen, or 1000 if none is higher.
                top = Math.max(top, Call.num(l.get("prestige_value")));
            }
            // The new level sits at top, so a result of exactly top reaches it and no stored level
            // lies above it.
            server.getStore().list("prestige_levels").add(Call.map("title", tag + " chief", "prestige_value", top));
            // An assessment result of type "1" for this user at the top value.
            server.getStore().list("assessment_results").add(Call.map("user_id", me, "type", "1", "value", top));
        }
        // Sleeps over a second of wall-clock time before tapping the same button again; idling the
        // looper advances only Robolectric's clock, not System.currentTimeMillis.
        Thread.sleep(1100);
        assertTrue(row.findViewById(R.id.tv_join).performClick());
        // The dialog must be the latest one shown and still showing before its fields are touched.
        assertTrue("no apply dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChannelApplyDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("I ink fast");
        // textViewBtn is the dialog's submit button; the text set just above travels with the
        // application.
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());
        // the list may bind the channel to another row once it reloads: look the row up again
        assertTrue("the row never showed the application", idleUntil(() -> {
            View shown = find(child(recruit, ChannelRecruitFragment.class).getView(), tag + " open channel");
            // Walks from the freshly found title up two levels to that row's own join button and
            // checks its label.
            return shown != null && "已申请".contentEquals(((TextView) ((View) shown.getParent().getParent()).findViewById(R.id.tv_join)).getText());
        }));
        synchronized (server) {
            // Exactly one application row is allowed, so a duplicate submission would fail this
            // check.
            assertEquals(1, Call.where(Call.where(server.getStore().list("channel_member_applies"), "channel_id", tag + "-open"), "user_id", me).size());
        }
    }

    /** The expansion tab's anonymous call meets a user waiting in the back end's queue; in the talk, a friend request reaches them. */
    @Test
    public void expansionCallMeetsAWaitingUserAndTheTalkReachesThem() throws Exception {
        // the start reads the config, which names the IM server
        Robolectric.buildActivity(StartActivity.class).setup();
        // Any started activity counts as the start screen having moved on after reading the
        // config.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String me = logIn();
        String other;
        synchronized (server) {
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Expand", "type", 4, "jump_url", ""));
            // the user has set personality tags and has a character card; the other waits for anyone
            server.getStore().list("personality_labels").add(Call.map("user_id", me, "flag", "game", "labels", Arrays.asList("chess")));
            // The character card is owned by this user through author_id.
            server.getStore().list("sp_characters").add(Call.map("id", tag, "name", tag, "thumbnail", "", "json_data", "", "author_id", me));
            other = (String) server.getStore().newUser().get("user_id");
            // The other user is put at the head of the talk queue with sex 2.
            server.getStore().list("talk_queue").add(0, Call.map("user_id", other, "sex", 2));
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        tab(discovery, 1).performClick();
        assertTrue("the expansion page never loaded", idleUntil(() -> child(discovery, ExpansionFragment.class) != null
                && ((TextView) child(discovery, ExpansionFragment.class).getView().findViewById(R.id.tv_cp_matching_limit)).length() > 0));
        // Cleared so the next queued activity comes from the call button, not from the start
        // screen or home.
        shadowOf(app).clearNextStartedActivities();
        View call = child(discovery, ExpansionFragment.class).getView().findViewById(R.id.btn_anonymous_call);
        // the pager slides the page in as its frames are drawn
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(call.getRootView().getWidth(), call.getRootView().getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing the root each round feeds the pager the frames it needs to finish sliding the
        // page in, and the loop stops once Shown.inWindow accepts the button.
        assertTrue("the call button is off screen", idleUntil(() -> {
            call.getRootView().draw(new android.graphics.Canvas(frame));
            return Shown.inWindow(call);
        }));
        Intent[] next = new Intent[1];
        // a new user's beginner guides (gender, matching, call) lie over the page, each taking a finger's tap first
        for (int k = 0; k < 4 && next[0] == null; k++) {
            // Over a second of wall-clock time passes between taps, as the looper's idling does
            // not advance the real clock.
            Thread.sleep(1100);
            Shown.tap(call);
            // Ten bounded rounds per tap, storing any started intent in next[0] for the loop
            // check.
            idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10);
        }
        assertTrue("matching never opened", next[0] != null);
        assertEquals(MatchingActivity.class.getName(), next[0].getComponent().getClassName());
        // The matching screen is built from its intent; it is expected to launch the talk on its
        // own.
        Robolectric.buildActivity(MatchingActivity.class, next[0]).setup();
        assertTrue("the talk never opened", idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && TalkActivity.class.getName().equals(next[0].getComponent().getClassName())));
        // EXTRA_TALK_TO must carry the waiting user's id, proving the match paired with the queued
        // user.
        assertEquals(other, next[0].getStringExtra(TalkActivity.EXTRA_TALK_TO));
        org.robolectric.android.controller.ActivityController<TalkActivity> talkScreen = Robolectric.buildActivity(TalkActivity.class, next[0]).setup();
        TalkActivity talk = talkScreen.get();
        TextView mine = talk.findViewById(R.id.my_status);
        // my_status is expected to contain "true" once the talk's room has been joined.
        assertTrue("never in the talk's room", idleUntil(() -> mine.getText().toString().contains("true")));
        assertTrue(talk.findViewById(R.id.add_friend).performClick());
        assertTrue("the friend request never reached the other", idleUntil(() -> {
            synchronized (server) {
                // Filters im_messages to peer messages from this user to the other, then looks for
                // "friend" in any content.
                return Call.where(Call.where(Call.where(server.getStore().list("im_messages"), "kind", "peer"), "sender", me), "receiver", other)
                        .stream().anyMatch(m -> String.valueOf(m.get("content")).contains("friend"));
            }
        }));
        // the talk left and its service (in its float window) stopped: its per-second ticks end with the test
        talkScreen.pause().stop().destroy();
        // Stopping the service by class ensures no ticks keep running into later tests.
        app.stopService(new Intent(app, com.evneren.gugu.module.live.talk.TalkService.class));
    }

    @Test
    public void islandTabShowsMoodsAndEntersTheIsland() throws Exception {
        logIn();
        // A per-test URL under the server's base, so the opened page can be matched exactly.
        String url = server.getBaseUrl() + "/island-" + tag;
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            // the island comes fifth, so that the pager builds it only when its tab is tapped
            for (int n = 1; n <= 4; n++) {
                server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks " + n, "type", 1, "jump_url", ""));
            }
            // Type 5 is the island tab, at index 4.
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Isle", "type", 5, "jump_url", ""));
            // The moods list is emptied first so the count below sees only these two.
            server.getStore().list("island_moods").clear();
            server.getStore().list("island_moods").add(Call.map("mood", tag + " sunny"));
            server.getStore().list("island_moods").add(Call.map("mood", tag + " sleepy"));
            // The island URL comes from the server's config map, which the app reads.
            server.getStore().config.put("dream_island_url", url);
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        assertTrue("the discovery tabs never came", idleUntil(() -> child(discovery, SquareRecommendFragment.class) != null));
        // Tapping tab 4 makes the pager build the island page.
        tab(discovery, 4).performClick();
        // Checked at once, with no idling, right after the tap.
        assertNotNull(island(discovery));
        // the island's entrance shows its moods and their count
        assertTrue("the moods never showed", idleUntil(() -> island(discovery) != null
                && find(island(discovery), tag + " sunny") != null && find(island(discovery), tag + " sleepy") != null));
        // The count text must include 2, the number of moods seeded.
        assertTrue(((TextView) island(discovery).findViewById(R.id.tv_message_count)).getText().toString().contains("2"));
        // the entrance opens the island's page
        shadowOf(app).clearNextStartedActivities();
        assertTrue(island(discovery).findViewById(R.id.btn_enter_island).performClick());
        Intent[] web = new Intent[1];
        // Skips any other queued activities until one for GuguWebActivity shows up.
        assertTrue("the island never opened", idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && GuguWebActivity.class.getName().equals(i.getComponent().getClassName())) {
                web[0] = i;
            }
            return web[0] != null;
        }));
        // The web screen is opened with the island URL from the config under KEY_URL.
        assertEquals(url, web[0].getStringExtra(GuguWebActivity.KEY_URL));
    }

    /**
     * Returns null at whichever level is not built yet, so polling lambdas can call it before the
     * recruit or club page exists.
     */
    private static View recruitList(SquareDiscoveryFragment discovery) {
        Fragment recruit = child(discovery, ChildRecruitFragment.class);
        Fragment clubs = recruit == null ? null : child(recruit, ClubRecruitFragment.class);
        return clubs == null ? null : clubs.getView();
    }

    /** The island's view, its endless pulse stopped (the host would spend every frame on it). */
    private static View island(SquareDiscoveryFragment discovery) {
        // Called on every poll round, so the animation is cleared again each time the view is
        // fetched.
        Fragment island = child(discovery, DreamIslandFragment.class);
        if (island == null) {
            return null;
        }
        island.getView().findViewById(R.id.btn_enter_island).clearAnimation();
        return island.getView();
    }

    /** The discovery page's tab at the index, once the server's tabs have arrived. */
    private static View tab(SquareDiscoveryFragment discovery, int index) {
        // The strip fills its tabs only once the server's tab list arrives.
        MPagerSlidingTabStrip strip = discovery.getView().findViewById(R.id.tab_strip);
        // 200 bounded rounds, each 300 ms of looper time plus 100 ms of real sleep, about 20
        // seconds of real sleep at most.
        assertTrue("tab " + index + " never came", idleUntil(() -> strip.getTabViewByIndex(index) != null, 200));
        return strip.getTabViewByIndex(index);
    }

    /**
     * Builds a fresh HomeActivity, switches to the square tab, and returns the square's page 1 as
     * the discovery page.
     */
    private SquareDiscoveryFragment openDiscovery() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        idleUntil(() -> false, 3);
        assertTrue(home.findViewById(R.id.tab_square).performClick());
        SquareFragment[] square = new SquareFragment[1];
        // Polls until a SquareFragment with a built view exists; the last such fragment found
        // wins.
        assertTrue(idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof SquareFragment && f.getView() != null) {
                    square[0] = (SquareFragment) f;
                }
            }
            return square[0] != null;
        }));
        // Page 1 of the square's fragment list is the discovery page, as the first test asserts
        // through the pager.
        return (SquareDiscoveryFragment) square[0].getFragmentList().get(1);
    }

    /**
     * Returns the first child fragment of the class whose view is built, or null when none is.
     */
    private static Fragment child(Fragment parent, Class<?> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private String logIn() {
        // "135" plus a nine-digit number from 100000000 up, for example nanoTime % 100000000 = 42
        // gives "135100000042".
        String phone = "135" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            // The server stores the phone and password against the new user, so the app's phone
            // login below can succeed.
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Both success and error end the wait; a failed login is caught by the isLogin check that
        // follows.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
        // The server-side user id, used by tests to filter rows written for this user.
        return (String) user.get("user_id");
    }

    /**
     * Depth-first, parent before children, returning the first TextView whose text equals the
     * given string exactly and which isShown reports visible.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Deadline of 20 seconds of wall-clock time; each round idles the main looper 300 ms of
     * Robolectric time, then sleeps 100 ms so background threads can post back.
     */
    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on looping until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Bounded by count instead of time: for example rounds = 3 gives three idles of 300 ms and
        // up to three 100 ms sleeps.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    @Test
    public void aRecommendedPostClosedForAReasonLeavesTheList() throws Exception {
        String me = logIn();
        synchronized (server) {
            server.getStore().list("square_tabs").clear();
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Picks", "type", 1, "jump_url", ""));
            server.getStore().list("square_tabs").add(Call.map("tab_name", tag + " Topics", "type", 2, "jump_url", ""));
            // Two reasons; the test picks the second, tag + "r2", and checks it is stored.
            server.getStore().list("post_dislike_reasons").add(Call.map("id", tag + "r1", "message", tag + " Not for me"));
            server.getStore().list("post_dislike_reasons").add(Call.map("id", tag + "r2", "message", tag + " Seen it"));
            Map<String, Object> a = server.getStore().newUser();
            // Both posts share one publish_time; the post ids are the tag followed by each title.
            for (String title : new String[]{"fog pier", "gull count"}) {
                server.getStore().list("posts").add(0, Call.map("post_id", tag + title, "type", 2, "title", tag + " " + title,
                        "content", "text", "publish_time", "1700000000", "user_info", Call.map("user_id", a.get("user_id"))));
            }
        }
        SquareDiscoveryFragment discovery = openDiscovery();
        assertTrue("the discovery tabs never came", idleUntil(() -> child(discovery, SquareRecommendFragment.class) != null));
        View recommend = child(discovery, SquareRecommendFragment.class).getView();
        assertTrue("posts never showed", idleUntil(() -> find(recommend, tag + " fog pier") != null && find(recommend, tag + " gull count") != null));
        // Climbs from the title to the nearest ancestor that holds a close button, the post's row.
        View row = find(recommend, tag + " fog pier");
        while (row.findViewById(R.id.close) == null) row = (View) row.getParent();
        Thread.sleep(1100); // the close button ignores a tap within a second of the last one
        assertTrue(row.findViewById(R.id.close).performClick());
        // The close tap is expected to have opened a dialog, so the latest dialog is taken as the
        // reason dialog.
        Dialog close = ShadowDialog.getLatestDialog();
        // Reasons come from the server, so the dialog is polled until they show.
        assertTrue("no reasons", idleUntil(() -> find(close.getWindow().getDecorView(), tag + " Seen it") != null));
        View reason = find(close.getWindow().getDecorView(), tag + " Seen it");
        while (!reason.hasOnClickListeners()) reason = (View) reason.getParent();
        assertTrue(reason.performClick());
        // Confirm submits the chosen reason.
        assertTrue(close.findViewById(R.id.textViewConfirm).performClick());
        // The dialog must close and the closed post must no longer be shown in the list.
        assertTrue("post not closed", idleUntil(() -> !close.isShowing() && find(recommend, tag + " fog pier") == null));
        // The other post must stay in the list.
        assertNotNull(find(recommend, tag + " gull count"));
        synchronized (server) {
            // get(0) fails if no dislike row was stored for the closed post.
            Map<String, Object> kept = Call.where(server.getStore().list("post_dislikes"), "post_id", tag + "fog pier").get(0);
            assertEquals(me, kept.get("user_id"));
            assertEquals(tag + "r2", kept.get("reason_id"));
        }
    }
}
