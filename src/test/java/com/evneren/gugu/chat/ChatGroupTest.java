/*
 * Robolectric tests that drive the app's chat group screens against an in-process stub server, one
 * club and one logged-in user per test. Each test seeds the server's store, calls logIn, builds
 * activities and reaches the next screen by reading the intents they start (next, follow). It then
 * polls with idleUntil, which runs the main looper while the server and the io scheduler answer on
 * other threads. The store is read and written only inside synchronized (server) blocks. setUp
 * runs before each test and registers the user under a fresh phone number and seeds the club with
 * two other members.
 */
package com.evneren.gugu.chat;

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

import com.beetle.im.IMService;
import com.evneren.gugu.R;
import com.evneren.lib.app.ContextProxy;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.club.activity.ChatRoomSettingActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMemberActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.group.ChatGroupListActivity;
import com.evneren.gugu.modules.im.group.ChatGroupMemberListActivity;
import com.evneren.gugu.modules.im.group.ChatGroupSettingActivity;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Chat groups (a club's group): the club chat from the club home, my groups, a group's settings (silence), quitting, which the leader may not, and a group's messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChatGroupTest {
    /**
     * Stub server the hosted application talks to; tests seed its store and read back the rows the
     * app's requests left there.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "133" plus eight zero-padded digits of nanoTime modulo 100,000,000, so each run registers a
     * fresh 11-digit number; e.g. nanoTime ending in 12345 gives 13300012345.
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
    /**
     * Registered user record; its user_id seeds memberships and filters the rows the assertions
     * read.
     */
    private Map<String, Object> me;
    /**
     * Id from the store's newId; it is also put into names such as "Chatty <id>", so text lookups
     * match this test's data only.
     */
    private String club;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stands between
        // the tests and the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until StartActivity has started its next screen, so the app's startup has run
        // before any login.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            club = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", "Chatty " + club, "descp", "",
                    "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            // With these two and me added by logIn, the club counts three members, which the "(3)"
            // and member-count assertions expect.
            member(server.getStore().newUser(), 1);
            member(server.getStore().newUser(), 3);
        }
    }

    @Test
    public void myClubsGroupIsListedSilencedAndQuit() throws Exception {
        // Logs in as a member of type 3, for whom the settings screen shows the exit button.
        logIn(3);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupListActivity.open(from);
        Activity groups = follow(from, ChatGroupListActivity.class);
        assertTrue(idleUntil(() -> find(groups.getWindow().getDecorView(), "Chatty " + club) != null));
        assertNotNull(find(groups.getWindow().getDecorView(), "(3)"));
        // The matched title view has no listener of its own; the loop below climbs to the nearest
        // ancestor that has one, the group's row.
        View row = find(groups.getWindow().getDecorView(), "Chatty " + club);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent chat = next(groups, ChatActivity.class);
        assertNotNull(chat);

        // Opens the group settings with the club id as group id.
        Activity settings = settings();
        assertTrue(idleUntil(() -> ("Chatty " + club).equals(text(settings, R.id.tv_group_name))));
        assertEquals("群聊成员（3）", text(settings, R.id.tv_members_count));
        View silence = settings.findViewById(R.id.tv_do_not_disturb_on_off);
        assertTrue(silence.performClick());
        // The switch turns selected only after the server's answer arrives, hence the wait.
        assertTrue(idleUntil(silence::isSelected));
        synchronized (server) {
            // The chat_group_settings row for this user and this group now holds no_remind 1.
            assertEquals(1, Call.where(Call.where(server.getStore().list("chat_group_settings"), "user_id", me.get("user_id")),
                    "group_id", club).get(0).get("no_remind"));
        }

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_exit).getVisibility());
        assertTrue(settings.findViewById(R.id.btn_exit).performClick());
        // The exit button's confirmation dialog is the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Thread.sleep(1100);
        assertTrue(confirm.findViewById(R.id.textViewConfirm).performClick());
        assertTrue(idleUntil(settings::isFinishing));
        // Result code 100 goes back to the caller that opened settings for result with request
        // code 7.
        assertEquals(100, shadowOf(settings).getResultCode());
        synchronized (server) {
            assertTrue(Call.where(Call.where(server.getStore().list("club_members"), "club_id", club), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /** The club home's chat button opens the club's group; the chat's settings button its settings, which silence it while I am in the club. */
    @Test
    public void theClubChatOpensFromTheClubHomeAndItsSettingsSilenceItUntilIAmOut() throws Exception {
        logIn(3);
        // The club home reads the user's club from settings, so it must first hold this club's id,
        // stored by the login's club answer.
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> find(home.getWindow().getDecorView(), "Chatty " + club) != null));
        assertTrue(home.findViewById(R.id.iv_chat).performClick());
        Activity room = follow(home, ChatActivity.class);
        assertTrue("no group", idleUntil(() -> find(room.getWindow().getDecorView(), "Chatty " + club) != null));
        // The error panel stays hidden, so the IM side came up for this group.
        assertEquals(View.GONE, room.findViewById(R.id.login_error).getVisibility());

        // clickables collects in depth-first order, so the last entry is the title bar's last
        // clickable view in tree order, taken here as the settings button.
        List<View> buttons = clickables(room.findViewById(R.id.title_bar), new ArrayList<>());
        assertTrue(buttons.get(buttons.size() - 1).performClick());
        Activity settings = follow(room, ChatGroupSettingActivity.class);
        assertTrue(idleUntil(() -> ("Chatty " + club).equals(text(settings, R.id.tv_group_name))));
        View silence = settings.findViewById(R.id.tv_do_not_disturb_on_off);
        assertTrue(silence.performClick());
        assertTrue(idleUntil(silence::isSelected));
        synchronized (server) {
            assertEquals(1, Call.where(Call.where(server.getStore().list("chat_group_settings"), "user_id", me.get("user_id")),
                    "group_id", club).get(0).get("no_remind"));
            // put out of the club meanwhile: the server no longer takes my setting for its group
            server.getStore().list("club_members").removeAll(Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")));
        }
        // A second click tries to unsilence; with my membership gone the server refuses it.
        assertTrue(silence.performClick());
        assertTrue(idleUntil(() -> "not in this group".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After the refusal the switch keeps its earlier selected state.
        assertTrue(silence.isSelected());
    }

    /**
     * The Hyphenate club chat's settings (ChatRoomSettingActivity), opened with the intent that chat's details button builds:
     * that chat runs the served Hyphenate SDK, which the host can't load (README), and the club home opens the chat above.
     */
    @Test
    public void theHyphenateChatRoomSettingsShowTheClubAndKeepTheSilenceSwitch() throws Exception {
        logIn(3);
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        // Opened with the club id read back from settings, as the chat's details button passes it.
        Activity room = Robolectric.buildActivity(ChatRoomSettingActivity.class,
                new Intent(app, ChatRoomSettingActivity.class).putExtra("club_id", SettingsManagement.getComicClubId())).setup().get();
        assertTrue(idleUntil(() -> ("Chatty " + club).equals(text(room, R.id.tv_club_name))));
        assertEquals(app.getString(R.string.comic_club_management_member_count, "3"), text(room, R.id.comic_club_member_count));
        // With three members, the third icon slot is visible and the fourth invisible.
        assertEquals(View.VISIBLE, room.findViewById(R.id.comic_club_member_icon_3).getVisibility());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.comic_club_member_icon_4).getVisibility());

        // Reads the starting state instead of assuming one, so the test holds whichever way the
        // switch starts.
        boolean silent = room.findViewById(R.id.iv_chat_silent).isSelected();
        assertTrue(room.findViewById(R.id.iv_chat_silent).performClick());
        // A fresh instance shows the flipped state, so the click's setting outlives the screen
        // that made it.
        Activity again = Robolectric.buildActivity(ChatRoomSettingActivity.class,
                new Intent(app, ChatRoomSettingActivity.class).putExtra("club_id", club)).setup().get();
        assertEquals(!silent, again.findViewById(R.id.iv_chat_silent).isSelected());
        assertTrue(again.findViewById(R.id.ll_member_count).performClick());
        // The member-count row opens the member list with the club id under the extra
        // "comicClubId".
        assertEquals(club, next(again, ComicClubMemberActivity.class).getStringExtra("comicClubId"));
    }

    /** A club that has since been dismissed: nothing of it is shown. */
    @Test
    public void theChatRoomSettingsOfAGoneClubShowNothing() throws Exception {
        logIn(3);
        Activity room = Robolectric.buildActivity(ChatRoomSettingActivity.class,
                new Intent(app, ChatRoomSettingActivity.class).putExtra("club_id", "gone" + club)).setup().get();
        // The toast names the missing id the screen was opened with.
        assertTrue(idleUntil(() -> ("no such club: gone" + club).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The club name stays blank; only the first icon slot's visibility is checked besides it.
        assertEquals("", text(room, R.id.tv_club_name));
        assertEquals(View.VISIBLE, room.findViewById(R.id.comic_club_member_icon_1).getVisibility());
    }

    @Test
    public void theLeaderIsOfferedNoQuitButMayAddMembers() throws Exception {
        logIn(1);
        Activity settings = settings();
        assertTrue(idleUntil(() -> ("Chatty " + club).equals(text(settings, R.id.tv_group_name))));
        assertEquals(View.GONE, settings.findViewById(R.id.btn_exit).getVisibility());
        android.support.v7.widget.RecyclerView strip = settings.findViewById(R.id.rv_members);
        // Four cells: the three members, then one more cell.
        assertTrue(idleUntil(() -> strip.getChildCount() == 4));
        // three members, then the add cell
        assertEquals(View.VISIBLE, strip.getChildAt(3).findViewById(R.id.user_add).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.userAvatar).getVisibility());
    }

    @Test
    public void aCrowdedGroupsMoreCellListsEveryMember() throws Exception {
        // Nine more members of type 3 bring the club to twelve, more than the strip shows.
        synchronized (server) {
            for (int i = 0; i < 9; i++) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", "Crowd" + i + " " + club);
                member(u, 3);
            }
        }
        logIn(3);
        Activity settings = settings();
        android.support.v7.widget.RecyclerView strip = settings.findViewById(R.id.rv_members);
        // One-element array so the polling lambda can hand the found cell back.
        View[] more = new View[1];
        assertTrue("no more cell", idleUntil(() -> {
            for (int i = 0; i < strip.getChildCount(); i++) {
                View m = strip.getChildAt(i).findViewById(R.id.user_more);
                // Every cell is checked, and the last visible more cell is the one kept.
                if (m.getVisibility() == View.VISIBLE) more[0] = m;
            }
            return more[0] != null;
        }));
        // Even with twelve members, the strip holds at most ten cells.
        assertTrue(strip.getChildCount() <= 10);
        assertTrue(more[0].performClick());
        Activity list = follow(settings, ChatGroupMemberListActivity.class);
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler_view);
        // all twelve: the two seeded, the nine crowd, and me
        assertTrue("not listed", idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 12
                && find(list.getWindow().getDecorView(), "Crowd0 " + club) != null && rows.getChildCount() > 2));
    }

    @Test
    public void aChannelsEditorsGroupOpensFromTheChannelPage() throws Exception {
        // Channel id built from the club id, so names stay unique to this run.
        String channel = "chat" + club;
        synchronized (server) {
            Map<String, Object> inker = server.getStore().newUser();
            // Inserted at index 0, so this channel comes first in the channels list.
            server.getStore().list("channels").add(0, Call.map("channel_id", channel, "user_id", me.get("user_id"),
                    "title", "Harbor " + club, "desc", "", "title_image", "", "tags", ""));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", me.get("user_id"), "member_type", 1));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", inker.get("user_id"), "member_type", 2));
        }
        logIn(3);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channel);
        // The intent ChannelMainActivity.open started from the bare activity is used to build the
        // channel page itself.
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, next(from, ChannelMainActivity.class)).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        // The buttons sit in the list's header, the view holder at adapter position 0.
        View header = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(header.findViewById(R.id.btn_bjq).performClick());
        Intent chat = next(main, ChatActivity.class);
        // The chat is addressed as "2_" followed by the channel id.
        assertEquals("2_" + channel, chat.getStringExtra(ChatActivity.EXTRA_CHAT_TO));
        Activity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // the group is found on the server, with its two editors, and named after the channel
        assertTrue("no group", idleUntil(() -> find(room.getWindow().getDecorView(), "Harbor " + club) != null));
        assertEquals(View.GONE, room.findViewById(R.id.login_error).getVisibility());

        // a group the server does not know (a channel since closed) is not entered
        synchronized (server) {
            // Removing the channel makes its group unknown to the server.
            server.getStore().list("channels").removeAll(Call.where(server.getStore().list("channels"), "channel_id", channel));
        }
        assertTrue(header.findViewById(R.id.btn_zzq).performClick());
        Activity authors = Robolectric.buildActivity(ChatActivity.class, next(main, ChatActivity.class)).setup().get();
        // The chat shows the IM init failure text and its error panel, instead of entering the
        // group.
        assertTrue(idleUntil(() -> app.getString(R.string.error_im_init_fail).equals(text(authors, R.id.error_message))));
        assertTrue(authors.findViewById(R.id.login_error).isShown());
    }

    @Test
    public void aLineInTheEditorsGroupReachesTheOtherEditorAndTheirsShowsHere() throws Exception {
        String channel = "talk" + club;
        Map<String, Object> inker;
        synchronized (server) {
            inker = server.getStore().newUser();
            server.getStore().list("channels").add(0, Call.map("channel_id", channel, "user_id", me.get("user_id"),
                    "title", "Wharf " + club, "desc", "", "title_image", "", "tags", ""));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", me.get("user_id"), "member_type", 1));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", inker.get("user_id"), "member_type", 2));
        }
        logIn(3);
        // Opens the group chat directly with the intent getGroupChatIntent builds for "2_" plus
        // the channel id.
        Activity room = Robolectric.buildActivity(ChatActivity.class, ChatActivity.getGroupChatIntent(app, "2_" + channel)).setup().get();
        assertTrue("no group", idleUntil(() -> find(room.getWindow().getDecorView(), "Wharf " + club) != null
                && IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        ((EditText) room.findViewById(R.id.et_send_message)).setText("Ink by noon " + club);
        // Waits above for both the group title and a connected IM service, so the send goes over a
        // live connection.
        assertTrue(room.findViewById(R.id.btn_send).performClick());
        List<Map<String, Object>> sent = new ArrayList<>();
        assertTrue("not carried", idleUntil(() -> {
            synchronized (server) {
                // Cleared on each poll, so repeated rounds do not pile up copies of the same rows.
                sent.clear();
                sent.addAll(Call.where(Call.where(server.getStore().list("im_messages"), "kind", "group"), "sender", me.get("user_id")));
            }
            return !sent.isEmpty();
        }));
        // only the other editor gets it, addressed to the group
        assertEquals(1, sent.size());
        // The single stored row is addressed to the other editor, not to the sender.
        assertEquals(String.valueOf(inker.get("user_id")), sent.get(0).get("receiver"));
        assertTrue(String.valueOf(sent.get(0).get("content")).contains("Ink by noon " + club));
        // Group id as the server stored it, used below as the receiver of the reply.
        String group = String.valueOf(sent.get(0).get("group_id"));

        // the other editor answers in the group; the line shows in this chat
        synchronized (server) {
            // Registers a session token for the other editor, so imSend can post as that user.
            server.getStore().sessions.put("tok" + club, String.valueOf(inker.get("user_id")));
        }
        // Posts as the other editor: group=1, the group id as receiver, a timestamp in seconds and
        // JSON content with a uuid and text, form-encoded in UTF-8.
        assertEquals(200, imSend("tok" + club, "group=1&receiver=" + group + "&timestamp=" + System.currentTimeMillis() / 1000
                + "&content=" + URLEncoder.encode("{\"uuid\":\"g" + club + "\",\"text\":\"Pages sent " + club + "\"}", "UTF-8")));
        assertTrue("not shown", idleUntil(() -> find(room.getWindow().getDecorView(), "Pages sent " + club) != null));

        // someone outside the group may not post to it
        Map<String, Object> stranger;
        synchronized (server) {
            stranger = server.getStore().newUser();
            // A user with a session but no membership in the channel.
            server.getStore().sessions.put("out" + club, String.valueOf(stranger.get("user_id")));
        }
        // The status code is not checked; the test asserts only that no message from this user was
        // stored.
        imSend("out" + club, "group=1&receiver=" + group + "&content=x");
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("im_messages"), "sender", stranger.get("user_id")).isEmpty());
        }
    }

    /**
     * POSTs a form to the server's IM send action with the header "im:<token>:" naming the
     * session, and returns the HTTP status. Writing the body before getResponseCode is what sends
     * the request.
     */
    private int imSend(String token, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "?m=Api&c=Im&a=send").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "im:" + token + ":");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return http.getResponseCode();
    }

    /**
     * Opens group settings for result with request code 7, the club id and 1, through a
     * ContextProxy around a bare activity, then builds the screen from the intent that starts.
     */
    private Activity settings() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupSettingActivity.openForResult(new ContextProxy(from), 7, club, 1);
        return follow(from, ChatGroupSettingActivity.class);
    }

    /**
     * Adds a club_members row with the given post as member_type_id; the caller must hold the
     * server lock, as every caller here does.
     */
    private void member(Map<String, Object> u, int post) {
        server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", u.get("user_id"),
                "member_type_id", post, "join_time", "", "sign_day", "", "sign_award", "0"));
    }

    private void logIn(int post) throws Exception {
        synchronized (server) {
            if (post == 1) {
                Call.where(server.getStore().list("club_members"), "club_id", club).forEach(m -> m.put("member_type_id", 3));
            }
            member(me, post);
        }
        Object[] login = new Object[1];
        // Whichever arrives first, the profile or the error, fills the slot, so the wait ends on
        // failure too; the next assertion prints that failure as its message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    /**
     * Pre-order walk that appends views which are shown and have a click listener. isShown is
     * false under a hidden ancestor, so nothing inside a hidden group is collected.
     */
    private static List<View> clickables(View v, List<View> out) {
        if (v.isShown() && v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns null when the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Takes started intents until one names the expected class. Intents passed over are consumed
     * and cannot be read again; returns null when none matches.
     */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Fails when no matching intent was started; otherwise builds and sets up the activity from
     * that intent, so its extras reach it.
     */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = next(from, expected);
        assertNotNull(intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string exactly;
     * hidden views never match.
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

    /**
     * Polls for up to 20 seconds of wall time, checking before each round, so a condition already
     * true returns at once. Each round idles the main looper for 200 ms of looper time, running
     * posted work, then sleeps 20 ms so the server and background threads can progress. Returns
     * false on timeout.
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

    /**
     * Same loop, bounded by a count instead of time; e.g. rounds 5 checks five times with 200 ms
     * of looper time after each check and returns false without checking after the last idle.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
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
