/*
 * Covers the chief editor's review and invitation flows and the author's answers, under
 * Robolectric against the stub server. setUp seeds an owner and an author under the server lock,
 * with a channel that has one column, two serials by the author and the invite filter menus, and
 * logs the owner in; tests switch users by calling login again. Screens are reached as on a
 * device: openWorkspace goes from the channel page to the workspace, and openFromReviewList and
 * serialPage follow started intents to a serial page. dialog, send and tap drive the chooser and
 * comment dialogs. Each test ends by reading the store back under the lock.
 */
package com.evneren.gugu.channel;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelEditorWorkspaceActivity;
import com.evneren.gugu.modules.channel.fragment.ChannelInviteWorksFragment;
import com.evneren.gugu.modules.channel.fragment.ChannelInviteWorksRecordFragment;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnDetailsActivityController;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.channel.fragment.ChannelReviewWorksRecordFragment;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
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

/**
 * The chief editor's workspace ("审稿/邀稿" on the channel page): works put forward to the channel
 * are accepted into a column or refused from the serial page; works are invited, and the author
 * answers the invitation from the works messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class ChannelReviewTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("135%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The 134 prefix and nanosecond digits give the author a phone apart from the owner's, which
     * starts with 135.
     */
    private final String authorPhone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    private final String tail = " " + phone.substring(5);
    /**
     * These are set in setUp for every test: the channel and column ids, and the group ids of the
     * author's two serials.
     */
    private String channelId, columnId, kelp, salt;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Both accounts share the password pass1234, which login uses for either one.
            Map<String, Object> owner = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> author = server.getStore().register(server.getStore().newUser(), authorPhone, "pass1234");
            // The author's nickname carries its user_id, so it differs on every run.
            author.put("nickname", "inker" + author.get("user_id"));
            channelId = "rv" + phone;
            // The title with tail is also what the author's message screens show as the channel
            // name.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", owner.get("user_id"),
                    "title", "Review Reef" + tail, "desc", "", "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 1));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", owner.get("user_id"), "member_type", 1));
            columnId = server.getStore().newId();
            server.getStore().list("channel_columns").add(Call.map("column_id", columnId, "channel_id", channelId, "name", "Reef Shelf",
                    "type", 1, "is_public", 1));
            kelp = serial("Kelp Road" + tail, author);
            salt = serial("Salt Wind" + tail, author);
            // Each filter menu needs an entry named 全部 with id "0", "" or "0". It is added only
            // when the list has no row with that id, so repeated setUp runs against the same store
            // add no duplicates.
            for (String[] menu : new String[][]{{"channel_invite_categories", "category", "0"}, {"channel_invite_tags", "tag", ""},
                    {"channel_invite_sorts", "sort", "0"}}) {
                if (Call.where(server.getStore().list(menu[0]), menu[1] + "_id", menu[2]).isEmpty()) {
                    server.getStore().list(menu[0]).add(Call.map(menu[1] + "_id", menu[2], menu[1] + "_name", "全部"));
                }
            }
        }
        // The owner is logged in by default, and the tests that act as the author log in again
        // with authorPhone.
        login(phone);
    }

    /**
     * Two works wait for review. Kelp, contributed last and so first in the list, is accepted into
     * Reef Shelf, and tv_next then moves to salt, which is refused. The store ends with kelp at
     * status 2 with its comment and salt at 3, and the column shows kelp only.
     */
    @Test
    public void ownerAcceptsOneContributionAndRefusesTheOther() throws Exception {
        contribute(salt);
        contribute(kelp);
        ComicSerialsActivity page = openFromReviewList("Kelp Road" + tail);

        // accept: choose the column, leave a word, send
        assertTrue(page.findViewById(R.id.tv_add).performClick());
        View chooser = dialog(page, "chooser");
        // tap climbs from the column name to its clickable row, and tv_action then confirms the
        // choice.
        assertTrue(tap(find(chooser, "Reef Shelf")));
        assertTrue(chooser.findViewById(R.id.tv_action).performClick());
        send(page, "Welcome to the reef");
        TextView status = page.findViewById(R.id.tv_status);
        String included = page.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> status.isShown() && included.contentEquals(status.getText())));

        // the next waiting work: refuse it
        assertTrue(page.findViewById(R.id.tv_next).performClick());
        View reject = page.findViewById(R.id.tv_reject);
        assertTrue("next work never shown", idleUntil(() -> reject.isShown() && reject.isEnabled()
                && ("Salt Wind" + tail).contentEquals(((TextView) page.findViewById(R.id.fake_title_bar).findViewById(R.id.title)).getText())));
        // 600 ms of real time passes before the reject tap, as openFromReviewList waits before
        // returning.
        Thread.sleep(600);
        assertTrue(reject.performClick());
        send(page, "Not for this reef");
        String refused = page.getString(R.string.comic_club_has_refused);
        assertTrue("not refused", idleUntil(() -> status.isShown() && refused.contentEquals(status.getText())));

        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("channel_manuscripts"), "channel_id", channelId);
            // assertEquals(2, Object) compares against Integer 2, so the server must store the
            // status as a number, not as "2".
            assertEquals(2, Call.where(mine, "obj_id", kelp).get(0).get("status"));
            assertEquals("Welcome to the reef", Call.where(mine, "obj_id", kelp).get(0).get("comment"));
            assertEquals(3, Call.where(mine, "obj_id", salt).get(0).get("status"));
        }
        // the channel's column lists the accepted work only
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The column's details open in BackTitleBarContainerActivity, from the intent the
        // controller starts.
        ChannelColumnDetailsActivityController.open(from, channelId, columnId, "Reef Shelf");
        Activity details = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = details.getWindow().getDecorView();
        assertTrue("accepted work not in the column", idleUntil(() -> find(root, "Kelp Road" + tail) != null));
        // assertNull runs only after kelp is already listed, so salt must be absent from that same
        // loaded list.
        assertNull(find(root, "Salt Wind" + tail));
    }

    /**
     * Both checks stop the review in its dialogs: no column raises channel_no_choose_column, and
     * an empty comment raises channel_no_input_report. The manuscript keeps status 1 and the
     * column stays empty.
     */
    @Test
    public void reviewWithoutColumnOrCommentIsNotSent() throws Exception {
        contribute(kelp);
        ComicSerialsActivity page = openFromReviewList("Kelp Road" + tail);
        assertTrue(page.findViewById(R.id.tv_add).performClick());
        View chooser = dialog(page, "chooser");
        // no column chosen
        assertTrue(chooser.findViewById(R.id.tv_action).performClick());
        assertEquals(page.getString(R.string.channel_no_choose_column), ShadowToast.getTextOfLatestToast());
        assertTrue(tap(find(chooser, "Reef Shelf")));
        assertTrue(chooser.findViewById(R.id.tv_action).performClick());
        // no comment written
        View confirm = dialog(page, "msg");
        assertTrue(confirm.findViewById(R.id.tv_action).performClick());
        assertEquals(page.getString(R.string.channel_no_input_report), ShadowToast.getTextOfLatestToast());
        // Five rounds, about one second of looper time, give any request the empty comment might
        // have sent the chance to reach the store before it is checked.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("channel_manuscripts"), "obj_id", kelp).get(0).get("status"));
            // No content rows for the column means no work was taken in.
            assertTrue(Call.where(server.getStore().list("channel_contents"), "column_id", columnId).isEmpty());
        }
    }

    /**
     * Salt is invited into Reef Shelf from the invite tab. Then, as the author, the invitation is
     * agreed to from the works messages, leaving the invite at status 1 and salt in the column.
     */
    @Test
    public void invitedAuthorAgreesAndTheWorkJoinsTheColumn() throws Exception {
        synchronized (server) {
            // A third serial, Tide Mark, goes to the author found through the store's phones and
            // users maps, so the invite tab must list three works.
            serial("Tide Mark" + tail, server.getStore().users.get(server.getStore().phones.get(authorPhone)));
        }
        ChannelEditorWorkspaceActivity ws = openWorkspace();
        android.support.v4.view.ViewPager pager = ws.findViewById(R.id.viewPager);
        // Pager item 2 is the tab listing works that can be invited.
        pager.setCurrentItem(2);
        View root = ws.getWindow().getDecorView();
        assertTrue("invitable works never listed", idleUntil(() -> find(root, "Salt Wind" + tail) != null
                && find(root, "Kelp Road" + tail) != null && find(root, "Tide Mark" + tail) != null));
        View row = find(root, "Salt Wind" + tail);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        ComicSerialsActivity page = serialPage(ws);
        TextView status = page.findViewById(R.id.tv_status);
        // On the serial page tv_status acts as the invite button while enabled. Once the invite is
        // sent it shows wait_to_confirm and is disabled.
        assertTrue("invite bar never shown", idleUntil(() -> status.isShown() && status.isEnabled()));
        assertTrue(status.performClick());
        View chooser = dialog(page, "chooser");
        assertTrue(tap(find(chooser, "Reef Shelf")));
        assertTrue(chooser.findViewById(R.id.tv_action).performClick());
        send(page, "Join our reef");
        String waiting = page.getString(R.string.wait_to_confirm);
        assertTrue("not invited", idleUntil(() -> waiting.contentEquals(status.getText()) && !status.isEnabled()));

        // the author finds the invitation among the works messages and agrees
        login(authorPhone);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Argument 1 opens the invitations list, while the contributions test passes 0.
        ChannelContributeOrInviteActivityController.open(from, 1);
        Activity msgs = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View mroot = msgs.getWindow().getDecorView();
        assertTrue("invitation not listed", idleUntil(() -> find(mroot, "Join our reef") != null && find(mroot, "Review Reef" + tail) != null));
        View item = find(mroot, "Join our reef");
        while (item.findViewById(R.id.tv_btn_agree) == null) item = (View) item.getParent();
        // The climb above stops at the first ancestor that holds tv_btn_agree, the invitation's
        // whole row.
        View agree = item.findViewById(R.id.tv_btn_agree);
        assertTrue(agree.performClick());
        String agreed = msgs.getString(R.string.have_confirm);
        assertTrue("agreement not shown", idleUntil(() -> find(mroot, agreed) != null));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("channel_invites"), "obj_id", salt).get(0).get("status"));
            assertFalse(Call.where(Call.where(server.getStore().list("channel_contents"), "column_id", columnId), "obj_id", salt).isEmpty());
        }
    }

    /**
     * Two invitations are seeded straight into the store with status 0. Refusing salt's through
     * tv_reply marks that row refused and hides its agree button, while kelp's keeps one. The
     * store ends with salt's invite at status 2, kelp's at 0, and the column empty.
     */
    @Test
    public void authorRefusesOneInvitationAndItsWorkStaysOut() throws Exception {
        String[] logs = new String[2];
        synchronized (server) {
            Object author = server.getStore().phones.get(authorPhone);
            String[][] invites = {{kelp, "Come to the kelp"}, {salt, "Come to the salt"}};
            // logs[0] is kelp's invitation and logs[1] is salt's, and each is inserted at index 0.
            for (int i = 0; i < 2; i++) {
                logs[i] = server.getStore().newId();
                server.getStore().list("channel_invites").add(0, Call.map("log_id", logs[i], "channel_id", channelId, "obj_id", invites[i][0],
                        "obj_type", 1, "column_id", columnId, "comment", invites[i][1], "inviter", "0", "user_id", String.valueOf(author),
                        "status", 0, "time", Call.nowToMinute()));
            }
        }
        login(authorPhone);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelContributeOrInviteActivityController.open(from, 1);
        Activity msgs = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = msgs.getWindow().getDecorView();
        assertTrue("invitations not listed", idleUntil(() -> find(root, "Come to the kelp") != null && find(root, "Come to the salt") != null));
        View item = find(root, "Come to the salt");
        while (item.findViewById(R.id.tv_btn_agree) == null) item = (View) item.getParent();
        // In an invitation row tv_reply is the refuse button, and after the tap it shows
        // comic_club_has_refused.
        assertTrue(item.findViewById(R.id.tv_reply).performClick());
        String refused = msgs.getString(R.string.comic_club_has_refused);
        // The row is looked up again on each poll, because the list may rebind its views after the
        // refusal.
        assertTrue("refusal not shown", idleUntil(() -> {
            View row = find(root, "Come to the salt");
            while (row != null && row.findViewById(R.id.tv_btn_agree) == null) row = (View) row.getParent();
            return row != null && refused.contentEquals(((TextView) row.findViewById(R.id.tv_reply)).getText())
                    && !row.findViewById(R.id.tv_btn_agree).isShown();
        }));
        View other = find(root, "Come to the kelp");
        while (other.findViewById(R.id.tv_btn_agree) == null) other = (View) other.getParent();
        // Kelp's agree button still shows, so refusing one invitation leaves the other open.
        assertTrue(other.findViewById(R.id.tv_btn_agree).isShown());
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("channel_invites"), "log_id", logs[1]).get(0).get("status"));
            assertEquals(0, Call.where(server.getStore().list("channel_invites"), "log_id", logs[0]).get(0).get("status"));
            assertTrue(Call.where(server.getStore().list("channel_contents"), "column_id", columnId).isEmpty());
        }
    }

    /**
     * Kelp was accepted with "Lovely lines" and salt refused with "Needs color". As the author,
     * the contributions list (argument 0) shows each status text with its comment appended, and a
     * reply to the refusal is stored as salt's feedback only.
     */
    @Test
    public void authorReadsHowTheWorksWentAndRepliesToARefusal() throws Exception {
        contribute(kelp);
        contribute(salt);
        synchronized (server) {
            Map<String, Object> taken = Call.where(server.getStore().list("channel_manuscripts"), "obj_id", kelp).get(0);
            taken.put("status", 2);
            taken.put("comment", "Lovely lines");
            Map<String, Object> refused = Call.where(server.getStore().list("channel_manuscripts"), "obj_id", salt).get(0);
            refused.put("status", 3);
            refused.put("comment", "Needs color");
        }
        login(authorPhone);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelContributeOrInviteActivityController.open(from, 0);
        Activity msgs = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = msgs.getWindow().getDecorView();
        // Each row shows the status string followed directly by the comment, with nothing between
        // them.
        String passed = msgs.getString(R.string.activity_channel_contribute_item_status_passed_check) + "Lovely lines";
        String failed = msgs.getString(R.string.activity_channel_contribute_item_status_no_passed_check) + "Needs color";
        assertTrue("works never listed", idleUntil(() -> find(root, passed) != null && find(root, failed) != null));
        View row = find(root, failed);
        while (row.findViewById(R.id.tv_reply) == null) row = (View) row.getParent();
        assertEquals("Review Reef" + tail, ((TextView) row.findViewById(R.id.tv_channel_name)).getText().toString());

        // the reply starts with the channel's name; fewer than 5 characters of one's own are not sent
        assertTrue(row.findViewById(R.id.tv_reply).performClick());
        EditText reply = root.findViewById(R.id.edit_comment);
        assertTrue(reply.isShown());
        // The prefix is "@", then the channel title, then a space; for tail " 345678" that is
        // "@Review Reef 345678 ".
        assertEquals("@Review Reef" + tail + " ", reply.getText().toString());
        reply.getText().append("ok");
        assertTrue(root.findViewById(R.id.btn_send).performClick());
        // "ok" is 2 characters of the author's own, under the limit of 5, so sending only raises
        // the pro_comment_limit toast.
        assertEquals(String.format(msgs.getString(R.string.pro_comment_limit), 5), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        reply.getText().append(" I recolor");
        assertTrue(root.findViewById(R.id.btn_send).performClick());
        // Both the reply shown in the row and the stored feedback lack the @ prefix.
        assertTrue("reply never shown", idleUntil(() -> find(root, "ok I recolor") != null && find(root, failed) != null));
        View replied = find(root, "ok I recolor");
        while (replied.findViewById(R.id.tv_reply) == null) replied = (View) replied.getParent();
        // The replied row's tv_reply now shows the replied status string.
        assertEquals(msgs.getString(R.string.activity_channel_contribute_item_status_replyed), ((TextView) replied.findViewById(R.id.tv_reply)).getText().toString());
        synchronized (server) {
            assertEquals("ok I recolor", Call.where(server.getStore().list("channel_manuscripts"), "obj_id", salt).get(0).get("feedback"));
            assertNull(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", kelp).get(0).get("feedback"));
        }
    }

    /** The view of the workspace's page at that place, once the pager has turned to it. */
    private static View page(ChannelEditorWorkspaceActivity ws, int item, Class<?> kind) {
        ((android.support.v4.view.ViewPager) ws.findViewById(R.id.viewPager)).setCurrentItem(item);
        // After turning the pager to the item, returns the view of the first attached fragment of
        // the given class, or null if none is attached.
        for (android.support.v4.app.Fragment f : ws.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        return null;
    }

    /**
     * Inserts a comic group owned and authored by the given user at the head of comic_groups and
     * returns its new id. Every caller holds the server lock around the call.
     */
    private String serial(String title, Map<String, Object> author) {
        String id = server.getStore().newId();
        server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", author.get("user_id"), "author_id", author.get("user_id"),
                "name", title, "title", title, "title_image", "", "summary", "", "tags", "", "created", "1700000000"));
        return id;
    }

    /** The author's work put forward to the channel, as Manuscript/post_channel keeps it. */
    @Test
    public void reviewRecordTabListsReviewedWorksLastReviewedFirst() throws Exception {
        // Kelp was reviewed 2026-12-02 as included and salt 2026-12-03 as refused. The record tab
        // (item 1) must show salt, reviewed later, above kelp.
        contribute(kelp);
        contribute(salt);
        String owner = SettingsManagement.getUserId();
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("channel_manuscripts"), "channel_id", channelId);
            Map<String, Object> k = Call.where(mine, "obj_id", kelp).get(0), s = Call.where(mine, "obj_id", salt).get(0);
            k.put("status", 2);
            k.put("reviewed", "2026-12-02 10:00");
            k.put("reviewer", owner);
            s.put("status", 3);
            s.put("reviewed", "2026-12-03 10:00");
            s.put("reviewer", owner);
        }
        ChannelEditorWorkspaceActivity ws = openWorkspace();
        View record = page(ws, 1, ChannelReviewWorksRecordFragment.class);
        assertNotNull(record);
        android.support.v7.widget.RecyclerView list = record.findViewById(R.id.rv_content);
        assertTrue("record never listed", idleUntil(() -> status(list, "Kelp Road" + tail) != null && status(list, "Salt Wind" + tail) != null));
        assertEquals(ws.getString(R.string.submit_channel_Included), status(list, "Kelp Road" + tail));
        assertEquals(ws.getString(R.string.comic_club_has_refused), status(list, "Salt Wind" + tail));
        // position counts laid-out child rows, so a smaller value means higher on the screen.
        assertTrue(position(list, "Salt Wind" + tail) < position(list, "Kelp Road" + tail));
    }

    /**
     * Kelp's invite was refused (status 2) on 2026-12-01 and salt's is pending (status 0) from
     * 2026-12-02. Tab 3 shows salt first with wait_to_confirm and kelp with
     * channel_btn_be_rejected.
     */
    @Test
    public void inviteRecordTabListsInvitationsNewestFirstWithTheirAnswers() throws Exception {
        String owner = SettingsManagement.getUserId();
        synchronized (server) {
            server.getStore().list("channel_invites").add(0, Call.map("log_id", server.getStore().newId(), "channel_id", channelId, "obj_id", kelp,
                    "obj_type", 1, "column_id", columnId, "comment", "", "inviter", owner, "user_id", "", "status", 2, "time", "2026-12-01 09:00"));
            server.getStore().list("channel_invites").add(0, Call.map("log_id", server.getStore().newId(), "channel_id", channelId, "obj_id", salt,
                    "obj_type", 1, "column_id", columnId, "comment", "", "inviter", owner, "user_id", "", "status", 0, "time", "2026-12-02 09:00"));
        }
        ChannelEditorWorkspaceActivity ws = openWorkspace();
        View record = page(ws, 3, ChannelInviteWorksRecordFragment.class);
        assertNotNull(record);
        android.support.v7.widget.RecyclerView list = record.findViewById(R.id.rv_content);
        assertTrue("invitations never listed", idleUntil(() -> status(list, "Kelp Road" + tail) != null && status(list, "Salt Wind" + tail) != null));
        assertEquals(ws.getString(R.string.wait_to_confirm), status(list, "Salt Wind" + tail));
        assertEquals(ws.getString(R.string.channel_btn_be_rejected), status(list, "Kelp Road" + tail));
        assertTrue(position(list, "Salt Wind" + tail) < position(list, "Kelp Road" + tail));
    }

    /**
     * Both tag taps happen while this thread holds the server's monitor, so any server code that
     * synchronizes on that same object waits until the second tag is chosen. The list must then
     * end with salt's works only.
     */
    @Test
    public void tagChosenAgainWhileTheWorksLoadListsTheLastTagsWorks() throws Exception {
        // The tag ids carry the phone, so each run adds its own tags to the menu.
        String kelpTag = "kt" + phone, saltTag = "st" + phone;
        synchronized (server) {
            server.getStore().list("channel_invite_tags").add(Call.map("tag_id", kelpTag, "tag_name", "Kelp tag" + tail));
            server.getStore().list("channel_invite_tags").add(Call.map("tag_id", saltTag, "tag_name", "Salt tag" + tail));
            Call.where(server.getStore().list("comic_groups"), "group_id", kelp).get(0).put("tags", kelpTag);
            Call.where(server.getStore().list("comic_groups"), "group_id", salt).get(0).put("tags", saltTag);
        }
        ChannelEditorWorkspaceActivity ws = openWorkspace();
        View invite = page(ws, 2, ChannelInviteWorksFragment.class);
        assertNotNull(invite);
        android.support.v7.widget.RecyclerView list = invite.findViewById(R.id.rv_content);
        assertTrue("invitable works never listed", idleUntil(() -> position(list, "Kelp Road" + tail) >= 0 && position(list, "Salt Wind" + tail) >= 0));
        // the kelp tag, then, before its works come (the back end is busy), the salt tag
        synchronized (server) {
            chooseTag(invite, "Kelp tag" + tail);
            chooseTag(invite, "Salt tag" + tail);
        }
        // Salt listed and kelp gone, in the same check, show that the later tag's result is the
        // one that stays.
        assertTrue("the salt tag's works never listed", idleUntil(() -> position(list, "Salt Wind" + tail) >= 0 && position(list, "Kelp Road" + tail) < 0));
    }

    /** Opens the tag filter and taps the named tag in its menu. */
    private void chooseTag(View filters, String name) throws Exception {
        // rl_tag opens the tag menu as a PopupWindow, taken as the latest popup the app has shown.
        assertTrue(filters.findViewById(R.id.rl_tag).performClick());
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue("no " + name + " in the tag menu", idleUntil(() -> menu.isShowing() && find(menu.getContentView(), name) != null));
        assertTrue(tap(find(menu.getContentView(), name)));
    }

    /** The status shown on the record row of a work, or null when no row shows it. */
    private static String status(android.support.v7.widget.RecyclerView list, String name) {
        // i is a child index in the list, so only rows currently laid out are found.
        int i = position(list, name);
        return i < 0 ? null : String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
    }

    /**
     * Looks for an exact match on tv_name within each attached row, and returns its child index or
     * -1.
     */
    private static int position(android.support.v7.widget.RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv instanceof TextView && name.contentEquals(((TextView) tv).getText())) return i;
        }
        return -1;
    }

    /**
     * Adds a waiting manuscript (status 1) for the serial's author at the head of
     * channel_manuscripts, so the work contributed last is listed first.
     */
    private void contribute(String groupId) {
        synchronized (server) {
            Map<String, Object> g = Call.where(server.getStore().list("comic_groups"), "group_id", groupId).get(0);
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", channelId, "title", "Review Reef" + tail,
                    "title_image", "", "desc", "", "channel_type", 1, "obj_id", groupId, "obj_type", "1", "user_id", g.get("user_id"),
                    "status", 1, "log_id", server.getStore().newId(), "time", "2026-12-01 10:00"));
        }
    }

    /**
     * Logs in with the given phone and the shared password, waiting for the io-thread result. A
     * failed login fails with its error as the message.
     */
    private void login(String who) throws Exception {
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(who, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /** The channel page, then its "审稿/邀稿" task. */
    private ChannelEditorWorkspaceActivity openWorkspace() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        android.support.v7.widget.RecyclerView page = main.findViewById(R.id.recycler_view);
        // The workspace task is the tile with the text 审稿/邀稿 in the channel page's first item,
        // matched exactly.
        View task = find(page.findViewHolderForAdapterPosition(0).itemView, "审稿/邀稿");
        assertNotNull("no 审稿/邀稿 task", task);
        while (!(task.getParent() instanceof android.support.v7.widget.RecyclerView)) task = (View) task.getParent();
        assertTrue(task.performClick());
        Intent next = null;
        // Up to five intents started by the channel page are read until one targets
        // ChannelEditorWorkspaceActivity.
        for (int i = 0; i < 5 && (next == null || !ChannelEditorWorkspaceActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        return Robolectric.buildActivity(ChannelEditorWorkspaceActivity.class, next).setup().get();
    }

    /** The workspace's review tab, then the serial page of the named waiting work. */
    private ComicSerialsActivity openFromReviewList(String name) throws Exception {
        ChannelEditorWorkspaceActivity ws = openWorkspace();
        View root = ws.getWindow().getDecorView();
        assertTrue("waiting works never listed", idleUntil(() -> find(root, name) != null));
        View row = find(root, name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        ComicSerialsActivity page = serialPage(ws);
        View add = page.findViewById(R.id.tv_add);
        // Waits until the review bar's tv_add is shown and enabled, and then 600 ms of real time
        // pass before the page is returned.
        assertTrue("review bar never shown", idleUntil(() -> add != null && add.isShown() && add.isEnabled()));
        Thread.sleep(600);
        return page;
    }

    private ComicSerialsActivity serialPage(Activity from) {
        Intent next = null;
        // Up to five intents started by from are read until one opens ComicSerialsActivity.
        for (int i = 0; i < 5 && (next == null || !ComicSerialsActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return Robolectric.buildActivity(ComicSerialsActivity.class, next).setup().get();
    }

    /** Writes the comment into the confirm dialog and sends it. */
    private void send(FragmentActivity page, String comment) throws Exception {
        View confirm = dialog(page, "msg");
        ((EditText) confirm.findViewById(R.id.et_content)).setText(comment);
        assertTrue(confirm.findViewById(R.id.tv_action).performClick());
    }

    /** The content of the dialog fragment shown under the tag. */
    private static View dialog(FragmentActivity page, String tag) throws Exception {
        // Waits until the fragment under the tag is added and its dialog is showing, then returns
        // the dialog window's decor view so its content can be searched.
        assertTrue("no " + tag + " dialog", idleUntil(() -> {
            DialogFragment f = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isAdded() && f.getDialog() != null && f.getDialog().isShowing();
        }));
        return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Clicks the nearest view, from v up, that listens for clicks. */
    private static boolean tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v.performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals the string. Hidden
     * views never match, because isShown needs every ancestor visible.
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
     * Polls the condition for up to 20 s of real time. Each round advances the main looper by 200
     * ms and sleeps 20 ms for other threads; it returns true at the first success and false on
     * timeout.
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
