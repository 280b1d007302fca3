/*
 * Runs region and club post screens end to end under Robolectric against the in-process stub
 * server. setUp grants permissions, lets the start screen hand off and seeds a normal region with
 * two members and two posts. Tests that need a signed-in user call login; the rest act as
 * visitors. Each test opens a screen through a static open method from a bare launcher activity,
 * pulls the intent with started, builds the activity from it, and polls views or store rows
 * through idleUntil, scrolledTo and Rows. Activities of the same simple name exist in two
 * packages, so those are written fully qualified.
 */
package com.evneren.gugu.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment2;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.module.post.fragment.RegionDetailPostHotFragment;
import com.evneren.gugu.module.post.fragment.RegionDetailPostNewFragment;
import com.evneren.gugu.module.post.fragment.RegionDetailPostSelectedFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionMemberListActivity;
import com.evneren.gugu.modules.region.RegionPostCommentDetailActivity;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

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
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A region's page with its posts (and an official region's tabs and admins), its member list, a post's comment with its replies, and a region that is not there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RegionTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A region id unique per run, from nanoTime. Post, comment and other region ids are built from
     * it with prefixes such as "p1", "o", "m" and "cl", so each test's rows stay apart in the
     * store.
     */
    private final String regionId = "r" + System.nanoTime();

    /**
     * Grants every requested permission and waits for the start screen to start its next activity.
     * No login happens here, so tests begin as visitors.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // nickname picks members by their insertion order for a region, so the member added
            // first is index 0 and the next is index 1.
            Map<String, Object> ann = server.getStore().newUser();
            ann.put("nickname", "Ann" + ann.get("user_id"));
            Map<String, Object> bo = server.getStore().newUser();
            bo.put("nickname", "Bo" + bo.get("user_id"));
            // Type 1, unlike the type 2 regions that the official-page tests seed.
            server.getStore().list("regions").add(Call.map("region_id", regionId, "type", 1, "title", "Harbor talk",
                    "title_image", "", "desc", "Boats and tides", "background_image", ""));
            server.getStore().list("region_members").add(Call.map("region_id", regionId, "user_id", ann.get("user_id")));
            server.getStore().list("region_members").add(Call.map("region_id", regionId, "user_id", bo.get("user_id")));
            // Each post is inserted at index 0, so the later post ends up ahead of "First light"
            // in the store list.
            server.getStore().list("region_posts").add(0, Call.map("post_id", "p1" + regionId, "region_id", regionId, "user_id", ann.get("user_id"),
                    "title", "First light", "content", "Sunrise over the pier", "publish_time", "2026-12-01 08:00:00", "comment_num", 0, "like_num", 2));
            server.getStore().list("region_posts").add(0, Call.map("post_id", "p2" + regionId, "region_id", regionId, "user_id", bo.get("user_id"),
                    "title", "Second tide", "content", "The evening tide came early", "publish_time", "2026-12-02 18:00:00", "comment_num", 0, "like_num", 0));
        }
    }

    @Test
    public void regionPageShowsItsPostsAndMembersListShowsBoth() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, regionId);
        // started returns the queued intent for the class, and the activity is built from it.
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        RecyclerView list = region.findViewById(R.id.recycler_view);
        // Waits for at least three items, more than the two posts alone, before checking the title
        // and rows.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
        assertTrue(idleUntil(() -> shown(region.findViewById(R.id.title_bar), "Harbor talk")));
        // Each post is reached by scrolling, since a RecyclerView lays out only rows near the
        // visible area and find would not see the others.
        assertTrue(scrolledTo(list, "Second tide"));
        assertTrue(scrolledTo(list, "First light"));

        RegionMemberListActivity.open(from, regionId, 2);
        Intent membersIntent = started(from, RegionMemberListActivity.class);
        Activity members = Robolectric.buildActivity(RegionMemberListActivity.class, membersIntent).setup().get();
        // Both members' nicknames are read from the store by insertion order. The next check also
        // needs the first member's text to lie inside the window, not only in the view tree.
        assertTrue(idleUntil(() -> shown(members.findViewById(R.id.recycler_view), nickname(0))
                && shown(members.findViewById(R.id.recycler_view), nickname(1))));
        assertTrue("the members lie off the window", Shown.inWindow(find(members.findViewById(R.id.recycler_view), nickname(0))));
    }

    /** The square's official region page (the older modules/region screen): header and tabs above its pages, publish over them takes a finger. */
    @Test
    public void officialRegionPageShowsItsTabsAndItsPublishButtonTakesAFinger() throws Exception {
        // A type 2 region with no members or posts, opened in the modules.region activity.
        String official = "o" + regionId;
        synchronized (server) {
            server.getStore().list("regions").add(Call.map("region_id", official, "type", 2, "title", "Harbor news",
                    "title_image", "", "desc", "From the harbour office", "background_image", ""));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.modules.region.RegionDetailOfficialActivity.open(from, official);
        Activity region = Robolectric.buildActivity(com.evneren.gugu.modules.region.RegionDetailOfficialActivity.class,
                started(from, com.evneren.gugu.modules.region.RegionDetailOfficialActivity.class)).setup().get();
        View loading = region.findViewById(R.id.loading_layout);
        // Waits until the loading layout is GONE and the tab strip lies within the window.
        assertTrue("the tabs are not on screen", idleUntil(() -> loading.getVisibility() == View.GONE
                && Shown.inWindow(region.findViewById(R.id.tabStrip))));
        View publish = region.findViewById(R.id.fab);
        assertTrue("publish is not on screen", Shown.inWindow(publish));
        // The publish button must contain a view showing the app's publish string that is itself
        // in the window, and the activity's loading button must not be shown.
        assertTrue("publish shows no word of its own", find(publish, app.getString(R.string.publish)) != null
                && Shown.inWindow(find(publish, app.getString(R.string.publish))) && !region.findViewById(R.id.btn_loading).isShown());
        // The tap goes through Shown.tap rather than performClick; any activity started from the
        // region counts as success.
        Shown.tap(publish);
        assertTrue("publish opened nothing", idleUntil(() -> shadowOf(region).getNextStartedActivity() != null));
    }

    @Test
    public void aPostOpensFromTheRegionTakesACommentAndALike() throws Exception {
        // The comment and the like need a signed-in reader.
        login();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, regionId);
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        RecyclerView list = region.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
        assertTrue(scrolledTo(list, "Second tide"));
        // tap climbs from the matched text to the nearest view with click listeners and clicks
        // that view.
        tap(find(list, "Second tide"));
        // Read through the region activity's shadow, since the tap happened there.
        Intent postIntent = started(region, RegionPostDetailActivity.class);
        assertNotNull(postIntent);
        Activity post = Robolectric.buildActivity(RegionPostDetailActivity.class, postIntent).setup().get();
        assertTrue(idleUntil(() -> shown(post.findViewById(R.id.recycler_view), "The evening tide came early")));

        // a blank comment is refused in the input; a real one is stored and listed
        post.findViewById(R.id.trigger_area).performClick();
        // Two looper rounds, 400 ms of looper time, let the input dialog come up before the latest
        // dialog is taken.
        idle(2);
        Dialog input = ShadowDialog.getLatestDialog();
        assertNotNull(input);
        ((EditText) input.findViewById(R.id.input_field)).setText("   ");
        input.findViewById(R.id.submit_btn).performClick();
        // Whitespace-only input is refused: the latest toast must show the app's empty-input
        // string.
        assertEquals(app.getString(R.string.ha_edit_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.findViewById(R.id.input_field)).setText("Saw it from the lighthouse");
        input.findViewById(R.id.submit_btn).performClick();
        RecyclerView comments = post.findViewById(R.id.recycler_view);
        // Polled with scrolledTo, since the new comment may be placed past the first rows.
        assertTrue(idleUntil(() -> scrolledTo(comments, "Saw it from the lighthouse")));
        synchronized (server) {
            // Exactly one comment row for the post, so the blank submission stored nothing.
            assertEquals(1, Call.where(server.getStore().list("region_post_comments"), "post_id", "p2" + regionId).size());
        }

        // a like counts once
        post.findViewById(R.id.like_btn).performClick();
        // Polls the store until a like row exists for the post. The shown count must then read
        // "1", up from the seeded like_num of 0.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(server.getStore().list("region_post_likes"), "post_id", "p2" + regionId).isEmpty();
            }
        }));
        assertEquals("1", ((TextView) post.findViewById(R.id.like_count)).getText().toString());
    }

    @Test
    public void aCommentOpensWithItsRepliesAndTakesAReply() throws Exception {
        login();
        String commentId = "c" + regionId;
        synchronized (server) {
            // Members by insertion order: index 0 writes the comment and index 1 the seeded reply,
            // matching nickname(0) and nickname(1) below. comment_num "1" matches that single
            // reply.
            Object ann = Call.where(server.getStore().list("region_members"), "region_id", regionId).get(0).get("user_id");
            Object bo = Call.where(server.getStore().list("region_members"), "region_id", regionId).get(1).get("user_id");
            server.getStore().list("region_post_comments").add(0, Call.map("comment_id", commentId, "post_id", "p1" + regionId,
                    "user_id", ann, "nickname", nickname(0), "avatar", "", "message", "Gulls everywhere", "content", "Gulls everywhere",
                    "like_num", "0", "has_like", 0, "comment_num", "1", "floor", "1", "create_time", "2026-12-01 09:00:00"));
            server.getStore().list("post_comment_replies").add(0, Call.map("comment_id", "re" + regionId, "post_comment_id", commentId,
                    "user_id", bo, "message", "They follow the boats", "reply_to", "", "like_num", 0, "create_time", "2026-12-01 10:00:00"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionPostCommentDetailActivity.open(from, commentId);
        Activity detail = Robolectric.buildActivity(RegionPostCommentDetailActivity.class, started(from, RegionPostCommentDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertTrue("no comment", idleUntil(() -> shown(list, "Gulls everywhere")));
        // The reply may sit below the comment, so it is reached by scrolling; its author's
        // nickname must show as well.
        assertTrue("no reply", idleUntil(() -> scrolledTo(list, "They follow the boats") && shown(list, nickname(1))));

        detail.findViewById(R.id.trigger_area).performClick();
        idle(2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_field)).setText("And the fishing nets");
        input.findViewById(R.id.submit_btn).performClick();
        assertTrue("reply not listed", idleUntil(() -> scrolledTo(list, "And the fishing nets")));
        synchronized (server) {
            // The seeded reply plus the one just sent make two replies for the comment.
            assertEquals(2, Call.where(server.getStore().list("post_comment_replies"), "post_comment_id", commentId).size());
        }
    }

    @Test
    public void officialRegionListsNewestHotAndSelectedPostsAndItsAdmins() throws Exception {
        // An official region opened in the module.post activity, given two members, a banner and
        // three posts.
        String id = "o" + regionId;
        synchronized (server) {
            Map<String, Object> cy = server.getStore().newUser();
            cy.put("nickname", "Cy" + cy.get("user_id"));
            Map<String, Object> di = server.getStore().newUser();
            di.put("nickname", "Di" + di.get("user_id"));
            server.getStore().list("regions").add(Call.map("region_id", id, "type", 2, "title", "Beacon hall",
                    "title_image", "", "desc", "Lamps and lenses", "background_image", ""));
            // Member types 1 and 3; nickname(id, 0) and nickname(id, 1) follow this insertion
            // order on the admin list check.
            server.getStore().list("region_members").add(Call.map("region_id", id, "user_id", cy.get("user_id"), "type", 1));
            server.getStore().list("region_members").add(Call.map("region_id", id, "user_id", di.get("user_id"), "type", 3));
            server.getStore().list("region_banners").add(Call.map("region_id", id, "banner_id", "b" + id, "title", "Lens week",
                    "title_image", "", "type", 1, "link_url", ""));
            // Each triple is title, like_num and is_selected. Inserted at index 0 in turn, the
            // store order becomes Night shift, Keeper's log, Foghorn notes, the order the newest
            // tab must show. By likes 9, 5, 1 the hot tab shows Keeper's log, Foghorn notes, Night
            // shift. Only Foghorn notes has is_selected 1, so the selected tab shows only it.
            String[][] posts = {{"Foghorn notes", "5", "1"}, {"Keeper's log", "9", "0"}, {"Night shift", "1", "0"}};
            for (String[] p : posts) {
                server.getStore().list("region_posts").add(0, Call.map("post_id", p[0] + id, "region_id", id, "user_id", di.get("user_id"),
                        "type", 2, "title", p[0], "content", p[0] + " in the lamp room", "publish_time", Call.now(), "comment_num", 0,
                        "like_num", Integer.parseInt(p[1]), "is_selected", Integer.parseInt(p[2])));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.module.post.RegionDetailOfficialActivity.open(from, id);
        Intent intent = started(from, com.evneren.gugu.module.post.RegionDetailOfficialActivity.class);
        // Cast to FragmentActivity so the tab fragments can be found through its support fragment
        // manager.
        android.support.v4.app.FragmentActivity region = (android.support.v4.app.FragmentActivity) Robolectric
                .buildActivity(com.evneren.gugu.module.post.RegionDetailOfficialActivity.class, intent).setup().get();
        RecyclerView header = region.findViewById(R.id.header);
        // the region's header and its banner, then the three tabs: newest first, most liked first, the selected only
        assertTrue("no header", idleUntil(() -> header.getAdapter().getItemCount() == 2 && shown(header, "Lamps and lenses")));
        assertTrue(shown(header, "粉丝 2 | 内容 3"));
        assertEquals(1, ((android.support.v4.view.ViewPager) region.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue("publish is not on screen with its word", Shown.inWindow(find(region.findViewById(R.id.fab), app.getString(R.string.publish))));
        // Waits until the newest tab's fragment holds three SquarePostInfo entries, then checks
        // their order.
        assertTrue("newest never listed", idleUntil(() -> titles(region, RegionDetailPostNewFragment.class).size() == 3));
        assertEquals(java.util.Arrays.asList("Night shift", "Keeper's log", "Foghorn notes"), titles(region, RegionDetailPostNewFragment.class));
        RecyclerView newest = fragment(region, RegionDetailPostNewFragment.class).getView().findViewById(R.id.recycler_view);
        // Rows.scrolledTo yields the view showing the text, or null while it is not found. The row
        // directly under the list is then reached by climbing parents.
        assertTrue("no rows", idleUntil(() -> com.evneren.gugu.start.Rows.scrolledTo(newest, "Night shift in the lamp room") != null));
        // a visitor's like sends them to sign in and counts nothing
        View night = com.evneren.gugu.start.Rows.scrolledTo(newest, "Night shift in the lamp room");
        while (night.getParent() != newest) night = (View) night.getParent();
        // A visitor's like must start WelcomeActivity from the region and leave no like row in the
        // store.
        night.findViewById(R.id.btn_like).performClick();
        assertNotNull(started(region, com.evneren.gugu.modules.welcome.WelcomeActivity.class));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("region_post_likes"), "post_id", "Night shift" + id).isEmpty());
        }
        // a visitor's menu on a post offers a report, none of the admins' actions
        Dialog sheet = menu(region, "Night shift in the lamp room");
        // The first label must be on the sheet and the next two absent; this find also searches
        // views that are not shown.
        assertTrue(shown(sheet.getWindow().getDecorView(), "举报"));
        assertTrue(find(sheet.getWindow().getDecorView(), "删除") == null && find(sheet.getWindow().getDecorView(), "精华") == null);
        sheet.dismiss();
        // the other tabs load when they are picked
        View tabs = region.findViewById(R.id.tabStrip);
        // Tabs are found in the strip by their label text and tapped through their nearest
        // clickable ancestor; each tab's fragment loads its list once picked.
        tap(find(tabs, "热门"));
        assertTrue("hot never listed", idleUntil(() -> titles(region, RegionDetailPostHotFragment.class).size() == 3));
        assertEquals(java.util.Arrays.asList("Keeper's log", "Foghorn notes", "Night shift"), titles(region, RegionDetailPostHotFragment.class));
        tap(find(tabs, "精华"));
        assertTrue("selected never listed", idleUntil(() -> titles(region, RegionDetailPostSelectedFragment.class).size() == 1));
        assertEquals("Foghorn notes", titles(region, RegionDetailPostSelectedFragment.class).get(0));

        // its admins, each with the role the list gives
        tap(find(header, "2 管理员"));
        // After the admin count in the header is tapped, the admin list intent is taken from the
        // launcher's shadow queue.
        Intent membersIntent = started(from, com.evneren.gugu.module.post.RegionMemberListActivity.class);
        assertNotNull("no admin list", membersIntent);
        Activity members = Robolectric.buildActivity(com.evneren.gugu.module.post.RegionMemberListActivity.class, membersIntent).setup().get();
        RecyclerView list = members.findViewById(R.id.recycler_view);
        // Both role labels and both admins' nicknames must appear in the list.
        assertTrue("admins never listed", idleUntil(() -> shown(list, "超级管理员") && shown(list, "实习管理员")));
        assertTrue(shown(list, nickname(id, 0)) && shown(list, nickname(id, 1)));
    }

    @Test
    public void aRegionAdminSelectsOnePostAndDeletesAnother() throws Exception {
        // The logged-in reader is added as a type 2 member; the test expects that member's post
        // menu to carry the admin entries.
        Map<String, Object> me = login();
        String id = "m" + regionId;
        synchronized (server) {
            server.getStore().list("regions").add(Call.map("region_id", id, "type", 2, "title", "Lens room",
                    "title_image", "", "desc", "Polishing", "background_image", ""));
            server.getStore().list("region_members").add(Call.map("region_id", id, "user_id", me.get("user_id"), "type", 2));
            // Two posts by that member, each inserted at index 0.
            for (String title : new String[]{"Fresnel lens", "Wick trim"}) {
                server.getStore().list("region_posts").add(0, Call.map("post_id", title + id, "region_id", id, "user_id", me.get("user_id"),
                        "type", 2, "title", title, "content", title + " today", "publish_time", Call.now(), "comment_num", 0, "like_num", 0));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.module.post.RegionDetailOfficialActivity.open(from, id);
        android.support.v4.app.FragmentActivity region = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(
                com.evneren.gugu.module.post.RegionDetailOfficialActivity.class, started(from, com.evneren.gugu.module.post.RegionDetailOfficialActivity.class)).setup().get();
        // Polls until the newest fragment exists and its list shows the first post's content.
        assertTrue("newest never listed", idleUntil(() -> fragment(region, RegionDetailPostNewFragment.class) != null
                && com.evneren.gugu.start.Rows.scrolledTo(posts(region), "Fresnel lens today") != null));

        // the admin's menu on a post: top, select and delete, no report
        Dialog sheet = menu(region, "Fresnel lens today");
        // On this sheet the delete label shows and the report label does not.
        assertTrue(shown(sheet.getWindow().getDecorView(), "删除"));
        assertTrue(find(sheet.getWindow().getDecorView(), "举报") == null);
        tap(find(sheet.getWindow().getDecorView(), "精华"));
        // The confirming button must carry exactly this text; confirm waits over a second before
        // clicking it.
        confirm("确定");
        // Polls the store until is_selected on the post reads 1 through Call.num.
        assertTrue("not selected", idleUntil(() -> {
            synchronized (server) {
                return Call.num(Call.where(server.getStore().list("region_posts"), "post_id", "Fresnel lens" + id).get(0).get("is_selected")) == 1;
            }
        }));
        tap(find(region.findViewById(R.id.tabStrip), "精华"));
        assertTrue("selected tab", idleUntil(() -> titles(region, RegionDetailPostSelectedFragment.class).equals(java.util.Collections.singletonList("Fresnel lens"))));

        // Switches back to the newest tab before opening the second post's menu; this confirmation
        // carries a different button text.
        tap(find(region.findViewById(R.id.tabStrip), "最新"));
        tap(find(menu(region, "Wick trim today").getWindow().getDecorView(), "删除"));
        confirm("删除");
        // The newest tab must drop the deleted post, and the store must hold no row for it.
        assertTrue("not deleted", idleUntil(() -> titles(region, RegionDetailPostNewFragment.class).equals(java.util.Collections.singletonList("Fresnel lens"))));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("region_posts"), "post_id", "Wick trim" + id).isEmpty());
        }
    }

    @Test
    public void aClubsPostBarListsItsPostsTakesALikeAndAPostPublishedFromIt() throws Exception {
        Map<String, Object> me = login();
        // The club's post is stored in region_posts with region_id set to the club id, so the
        // club's bar lists it.
        String club = "cl" + regionId;
        synchronized (server) {
            Map<String, Object> eve = server.getStore().newUser();
            eve.put("nickname", "Eve" + eve.get("user_id"));
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", "Tidewatchers", "descp", "We log the tides", "logo_url", "", "level", 1));
            // Member types 1 for the reader and 3 for the other member; the header's admin count
            // label is checked below.
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", me.get("user_id"), "member_type_id", 1));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", eve.get("user_id"), "member_type_id", 3));
            server.getStore().list("region_posts").add(0, Call.map("post_id", "mt" + club, "region_id", club, "user_id", eve.get("user_id"),
                    "type", 2, "title", "Moon tide", "content", "Highest this year", "publish_time", Call.now(), "comment_num", 0, "like_num", 0));
        }
        // as the club page's post bar button opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open receives a ContextProxy around the launcher, yet the intent is still read from the
        // launcher's shadow.
        com.evneren.gugu.module.post.RegionDetailNormalActivity.open(new ContextProxy(from), club);
        Activity bar = Robolectric.buildActivity(com.evneren.gugu.module.post.RegionDetailNormalActivity.class,
                started(from, com.evneren.gugu.module.post.RegionDetailNormalActivity.class)).setup().get();
        RecyclerView list = bar.findViewById(R.id.recycler_view);
        // The header must show the club description, the post count label and the admin count
        // label.
        assertTrue("no club header", idleUntil(() -> shown(list, "We log the tides") && shown(list, "帖子 1") && shown(list, "2 管理员")));
        assertTrue("no post", idleUntil(() -> com.evneren.gugu.start.Rows.scrolledTo(list, "Highest this year") != null));

        // a like shows at once and is kept
        View row = com.evneren.gugu.start.Rows.scrolledTo(list, "Highest this year");
        while (row.getParent() != list) row = (View) row.getParent();
        // The like button of the row directly under the list, climbed to from the matched text.
        row.findViewById(R.id.btn_like).performClick();
        // Exactly one like row for this post and this reader.
        assertTrue("like not kept", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("region_post_likes"), "post_id", "mt" + club), "user_id", me.get("user_id")).size() == 1;
            }
        }));
        // The row is looked up afresh each round because the list may rebind it; its like count
        // field must read "1".
        assertTrue(idleUntil(() -> {
            View r = com.evneren.gugu.start.Rows.scrolledTo(list, "Highest this year");
            while (r != null && r.getParent() != list) r = (View) r.getParent();
            return r != null && "1".equals(((TextView) r.findViewById(R.id.tv_like)).getText().toString());
        }));

        // the publish button opens the composer for the club; the post lands on the bar
        bar.findViewById(R.id.fab).performClick();
        // Polls for up to 20 seconds, one looper round at a time, until the composer intent
        // appears; started drops other intents it meets on the way.
        Intent compose = null;
        for (long end = System.currentTimeMillis() + 20_000; compose == null && System.currentTimeMillis() < end; ) {
            idle(1);
            compose = started(bar, com.evneren.gugu.module.post.publish.PublishPostActivity.class);
        }
        assertNotNull("no composer", compose);
        Activity publish = Robolectric.buildActivity(com.evneren.gugu.module.post.publish.PublishPostActivity.class, compose).setup().get();
        ((EditText) publish.findViewById(R.id.et_title)).setText("Spring tide table");
        ((EditText) publish.findViewById(R.id.et_content)).setText("Two high waters a day this week, both before noon.");
        // The same 1.1 seconds of real time that confirm waits before a tap.
        Thread.sleep(1100);
        tap(find(publish.findViewById(R.id.title_bar), app.getString(R.string.publish)));
        // Publishing must finish the composer and start the bar again with the club id as
        // region_id.
        assertTrue("not published", idleUntil(publish::isFinishing));
        Intent back = started(publish, com.evneren.gugu.module.post.RegionDetailNormalActivity.class);
        assertEquals(club, back.getStringExtra("region_id"));
        Activity again = Robolectric.buildActivity(com.evneren.gugu.module.post.RegionDetailNormalActivity.class, back).setup().get();
        RecyclerView fresh = again.findViewById(R.id.recycler_view);
        // The rebuilt bar must list the new post and show a post count label with 2.
        assertTrue("new post not on the bar", idleUntil(() -> com.evneren.gugu.start.Rows.scrolledTo(fresh, "Spring tide table") != null && shown(fresh, "帖子 2")));
        // the user's own post is a normal post, and a tap opens its detail
        View mine = com.evneren.gugu.start.Rows.scrolledTo(fresh, "Spring tide table");
        while (mine.getParent() != fresh) mine = (View) mine.getParent();
        tap(mine);
        // A tap on the reader's own row must start PostDetailActivity.
        Intent detail = started(again, com.evneren.gugu.module.post.detail.PostDetailActivity.class);
        assertNotNull("no post detail", detail);
        synchronized (server) {
            // The stored post has type 2, the same type as the seeded bar post.
            assertEquals(2, Call.num(Call.where(server.getStore().list("region_posts"), "title", "Spring tide table").get(0).get("type")));
        }
    }

    /** The newest tab's list. */
    private static RecyclerView posts(android.support.v4.app.FragmentActivity region) {
        // fragment returns null while the newest tab's fragment is not added, which makes this
        // call fail, so callers wait for the tab first.
        return fragment(region, RegionDetailPostNewFragment.class).getView().findViewById(R.id.recycler_view);
    }

    /** Opens the menu of the newest tab's post that shows the text. */
    private static Dialog menu(android.support.v4.app.FragmentActivity region, String text) throws InterruptedException {
        // The row's close view opens the post's sheet. The wait ends when the latest dialog is
        // showing and holds the label text this helper looks for.
        RecyclerView list = posts(region);
        assertTrue(idleUntil(() -> com.evneren.gugu.start.Rows.scrolledTo(list, text) != null));
        View row = com.evneren.gugu.start.Rows.scrolledTo(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.close).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享")));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the confirming button of the dialog that the last action opened (it takes no tap within a second of another). */
    private static void confirm(String text) throws InterruptedException {
        // Waits for a showing dialog that has a confirm view; that button's text must equal the
        // expected text.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm) != null));
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm);
        assertEquals(text, ok.getText().toString());
        // 1.1 seconds of real time puts this tap more than a second after the tap that opened the
        // dialog.
        Thread.sleep(1100);
        ok.performClick();
    }

    /** The titles of the posts a region tab has loaded, in its order. */
    private static java.util.List<String> titles(android.support.v4.app.FragmentActivity region, Class<? extends RefreshListFragment2> tab) {
        // Returns an empty list while the tab's fragment is absent. Entries that are not
        // SquarePostInfo are skipped, so only post titles appear, in the fragment's list order.
        java.util.List<String> out = new java.util.ArrayList<>();
        RefreshListFragment2 f = fragment(region, tab);
        if (f == null) return out;
        for (Object o : f.getListData()) {
            if (o instanceof SquarePostInfo) out.add(((SquarePostInfo) o).title);
        }
        return out;
    }

    /**
     * Matches the exact class among the added fragments, not subclasses; returns null when there
     * is none.
     */
    private static RefreshListFragment2 fragment(android.support.v4.app.FragmentActivity region, Class<? extends RefreshListFragment2> tab) {
        for (android.support.v4.app.Fragment f : region.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) return (RefreshListFragment2) f;
        }
        return null;
    }

    @Test
    public void aRegionThatIsNotThereShowsTheRetryState() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An id never seeded in the store.
        RegionDetailNormalActivity.open(from, "no-such-region");
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        ComicLoadingWidget loading = region.findViewById(R.id.loading_layout);
        // The loading widget must be visible and in its fail state.
        assertTrue(idleUntil(() -> loading.getVisibility() == View.VISIBLE && loading.getCurrentState() == ComicLoadingWidget.COMIC_LOADING_FAIL));
    }

    /**
     * Registers a new user with an eleven-character "130" phone number and a nickname built from
     * its id, logs in through the repository on the io scheduler, waits for either callback and
     * returns the store row.
     */
    private Map<String, Object> login() throws Exception {
        String phone = String.format("130%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> u;
        synchronized (server) {
            u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "reader" + u.get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // String.valueOf of the holder is the assertion message, so a failed login reports what
        // came back.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return u;
    }

    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Climbs from the view, itself included, to the first view with click listeners and clicks
        // it; fails when no view up the chain has one, or when the start is null.
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

    /**
     * Matches any TextView whose text contains the given text, shown or not, depth first in child
     * order; a null root gives null.
     */
    private static View find(View v, String text) {
        if (v == null) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String nickname(int member) {
        return nickname(regionId, member);
    }

    /**
     * Picks the region's member at that index in store insertion order and reads its nickname from
     * the users map, keyed by the id as a string; an index past the last member throws.
     */
    private String nickname(String region, int member) {
        synchronized (server) {
            Object id = Call.where(server.getStore().list("region_members"), "region_id", region).get(member).get("user_id");
            return String.valueOf(server.getStore().users.get(String.valueOf(id)).get("nickname"));
        }
    }

    /** Scrolls the list item by item until one shows the text. */
    private static boolean scrolledTo(RecyclerView list, String text) {
        // Scrolls to each position in turn, idling 200 ms of looper time so the row is laid out,
        // and searches the whole list after each step. The item count is re-read each round;
        // returns false after the last position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (shown(list, text)) return true;
        }
        return false;
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    /**
     * The condition is never true, so this runs exactly the given number of rounds, each 200 ms of
     * looper time plus a 20 ms sleep.
     */
    private static void idle(int rounds) throws InterruptedException {
        idleUntil(() -> false, rounds);
    }

    /**
     * Polls for up to 20 seconds of wall time, advancing the main looper 200 ms and sleeping 20 ms
     * between checks; returns false on timeout.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The same loop as above, bounded by a count of rounds instead of wall time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Drains the shadow's started-activity queue until an intent for the class appears.
        // Intents for other classes met on the way are dropped and no later call sees them;
        // returns null once the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
