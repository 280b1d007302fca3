/*
 * Robolectric tests for the app's friend and chat features, run against the stub server that the
 * hosted application holds. Before each test, setUp registers a new phone user in the stub store
 * and logs it in. Each test then seeds store rows such as users, greetings, friend pairs or
 * blacklist entries. It drives the real screens by finding shown text and climbing to the
 * clickable view, and checks both the views and the store rows that the app's server calls leave
 * behind. Store reads and writes are mostly done under a lock on the server object. Every
 * asynchronous step is awaited with idleUntil, which runs the main looper between checks.
 */
package com.evneren.gugu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beetle.im.IMService;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.component.push.GuguPushManager;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBMessageService;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.module.comic.another.ComicAnotherMoreDialog;
import com.evneren.gugu.module.friend.friend_message.FriendMessageFragment;
import com.evneren.gugu.module.friend.friend_message_setting.FriendMessageSettingActivity;
import com.evneren.gugu.module.friend.live_msg.LiveMessageSettingActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.im.add_friend.ChatAddFriendActivity;
import com.evneren.gugu.modules.im.add_friend.ChatSearchFriendActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.chat.utils.AudioPlayer;
import com.evneren.gugu.modules.im.chat.view.row.ChatRowView;
import com.evneren.gugu.modules.im.contact.apply.ApplyAsFriendActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.friend.ChatFriendListActivity;
import com.evneren.gugu.modules.im.friend.ChatFriendSettingActivity;
import com.evneren.gugu.modules.im.message.ChatGreetListActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.ImageAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Chat friends: finding users and asking them as friends, the request's push, accepting requests, the friend list, chatting once friends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class FriendTest {
    /**
     * The stub server comes from the hosted application, and tests read and seed its store
     * directly. They reach it only through the store, its session map and its base URL.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test registers a fresh phone number. It
     * is "134" followed by the last eight digits of nanoTime, zero-padded: nanoTime 123456789012
     * gives 56789012 and the number "13456789012".
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * My own user row, as register returns it. The settings tests read flags such as
     * allow_chat_noti from this same map after the app changed them through the server, so it is
     * the store's live row.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no screen stops at a runtime
        // permission check.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The start screen runs first, and the login only begins after it has started its next
        // activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The number is appended to the user id, so each test's own nickname differs: a user
            // id of 57 gives "chatter57".
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "chatter" + me.get("user_id"));
        }
        // One-slot array that a lambda can write. The io-thread subscriber stores either the
        // profile or the throwable, and idleUntil polls the slot on the test thread.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The slot's value is the assertion message, so a failed login shows its error here.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void searchedUserIsAskedAsFriend() throws Exception {
        // Suffixing the last five digits of nanoTime keeps results from other tests' users out of
        // this search: a nanoTime ending 12345 gives "mina12345".
        String key = "mina" + (System.nanoTime() % 100000);
        // Two users match the word but only red is asked. The check on blue shows the request goes
        // to the tapped row alone.
        Map<String, Object> blue = user(key + " blue"), red = user(key + " red");
        // A bare activity serves as the starting point, because follow reads the intent that it
        // started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSearchFriendActivity.open(from);
        Activity search = follow(from, ChatSearchFriendActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertTrue("no results", idleUntil(() -> shows(search, key + " blue") && shows(search, key + " red")));

        // statusOf climbs from the name's text view to the row's status button, and the tap on
        // that button opens the apply screen.
        assertTrue(click(statusOf(find(search.getWindow().getDecorView(), key + " red"))));
        Activity apply = follow(search, ApplyAsFriendActivity.class);
        assertTrue(idleUntil(() -> shows(apply, key + " red")));

        // an empty greeting is refused
        assertTrue(apply.findViewById(R.id.apply_message_send).performClick());
        // The toast is compared exactly, and the store must still hold no greeting from me.
        assertEquals("打招呼内容不能为空哦！", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(greetsFrom(me).isEmpty());

        ((EditText) apply.findViewById(R.id.apply_message)).setText("loved your harbour pages");
        assertTrue(apply.findViewById(R.id.apply_message_send).performClick());
        // The apply screen finishes once the request has gone through, so the stored greeting can
        // be read right after.
        assertTrue("not sent", idleUntil(apply::isFinishing));
        List<Map<String, Object>> sent = greetsFrom(me);
        assertEquals(1, sent.size());
        assertEquals(red.get("user_id"), sent.get(0).get("to_id"));
        assertEquals("loved your harbour pages", sent.get(0).get("message"));
        // Blue got no request, though the search listed it too.
        assertTrue(Call.where(sent, "to_id", blue.get("user_id")).isEmpty());
    }

    @Test
    public void theAddFriendScreensSearchRefusesAnEmptyWord() throws Exception {
        String key = "nell" + (System.nanoTime() % 100000);
        // Only one matching user is needed, because this test checks the refusal of the empty word
        // and then one hit.
        user(key + " grey");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAddFriendActivity.open(from);
        Activity add = follow(from, ChatAddFriendActivity.class);
        // friends from the contacts, QQ and WeChat, and a search box
        assertEquals(3, ((ViewPager) add.findViewById(R.id.vp_content)).getAdapter().getCount());
        assertTrue(add.findViewById(R.id.tv_search).performClick());
        // The search here is the class in the module.search.friend package, not the one imported
        // above. follow compares the full class name, so the wrong screen would fail.
        Activity search = follow(add, com.evneren.gugu.module.search.friend.ChatSearchFriendActivity.class);

        // With the word box still empty, the tap only shows the toast.
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertEquals("请输入搜索关键字", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertTrue("not found", idleUntil(() -> shows(search, key + " grey")));
    }

    @Test
    public void aUserWhoAllowsNoFriendRequestsTurnsTheGreetingDown() throws Exception {
        // This user gets no phone or password, because nobody logs in as them.
        Map<String, Object> shy = user("shy" + System.nanoTime() % 100000);
        synchronized (server) {
            // their message settings' "allow adding as friend" is off
            shy.put("allow_user_greet", 0);
        }
        // Opened with the application context, so the start is recorded on the application's
        // shadow and read from there.
        AnotherNewActivity.open(app, (String) shy.get("user_id"));
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The pager's adapter appears once the page has loaded the user, and only then is the
        // contact button tapped.
        assertTrue("page not loaded", idleUntil(() -> ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null));
        assertTrue(page.findViewById(R.id.iv_title_contact).performClick());
        // peek leaves the intent in place for follow's getNextStartedActivity to take.
        assertTrue(idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Activity greet = follow(page, NewApplyAsFriendActivity.class);
        View send = greet.findViewById(R.id.btn_send);
        // the chat joins its IM conversation after the IM login, which closes the last user's message store: wait for it
        // (the send button is enabled from the start, so it tells nothing)
        assertTrue("no IM conversation", idleUntil(() -> chatsWith((String) shy.get("user_id"))));
        // the history's load replaces the rows: wait for it (its first row is the hint) before a line is added
        RecyclerView rows = greet.findViewById(R.id.rv_content);
        assertTrue("history not loaded", idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0));
        // Waits over a second of real time, as the send loop in the acceptance test does before
        // each tap, so the tap is not dropped as too fast.
        Thread.sleep(1100);
        ((EditText) greet.findViewById(R.id.et_input)).setText("may I add you?");
        assertTrue(send.performClick());
        // the line is marked failed and the server's answer shown
        assertTrue("not refused", idleUntil(() -> rowOf(greet.getWindow().getDecorView(), "may I add you?") != null
                && rowOf(greet.getWindow().getDecorView(), "may I add you?").findViewById(R.id.iv_flag).getVisibility() == View.VISIBLE));
        // The toast carries the server's refusal text, and no greeting row was stored.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("does not accept friend requests"));
        assertTrue(greetsFrom(me).isEmpty());
    }

    @Test
    public void liveNoticesAreTurnedOffForOneFollowedHostOrForAll() throws Exception {
        String key = "host" + (System.nanoTime() % 100000);
        // Both hosts are followed by me and each has a studio row, so the live settings list shows
        // them.
        Map<String, Object> ada = anchor(key + " ada"), ben = anchor(key + " ben");
        Activity settings = Robolectric.buildActivity(FriendMessageSettingActivity.class).setup().get();
        // Waits for the entry's label before clicking, because the rows are built after loading.
        assertTrue("not loaded", idleUntil(() -> shows(settings, "管理直播通知")));
        assertTrue(click(find(settings.getWindow().getDecorView(), "管理直播通知")));
        Activity live = follow(settings, LiveMessageSettingActivity.class);
        assertTrue("no hosts", idleUntil(() -> shows(live, key + " ada") && shows(live, key + " ben")));

        // switchOf climbs from the host's name to the on_off view in the same row.
        assertTrue(switchOf(live, key + " ben").performClick());
        assertTrue(idleUntil(() -> switchOf(live, key + " ben").getType() == OnOffView.TYPE_OFF));
        // Only the tapped host's switch changed, and ada stays on.
        assertEquals(OnOffView.TYPE_ON, switchOf(live, key + " ada").getType());
        synchronized (server) {
            // Exactly one live_push_off row exists for me, and it names ben as the anchor.
            List<Map<String, Object>> off = Call.where(server.getStore().list("live_push_off"), "user_id", me.get("user_id"));
            assertEquals(1, off.size());
            assertEquals(ben.get("user_id"), off.get(0).get("anchor_id"));
        }

        // the switch for all of them: off, the hosts are no longer listed, also when opened again
        OnOffView all = ((ViewGroup) live.findViewById(R.id.rv_switches)).getChildAt(0).findViewById(R.id.on_off);
        assertTrue(all.performClick());
        assertTrue(idleUntil(() -> !shows(live, key + " ada")));
        synchronized (server) {
            // The all-hosts flag is stored on my own user row as 0.
            assertEquals(0, me.get("live_push_all"));
        }
        Activity again = Robolectric.buildActivity(LiveMessageSettingActivity.class).setup().get();
        // In a newly built screen only the all-hosts row is left, so one child means the load is
        // done.
        assertTrue(idleUntil(() -> ((ViewGroup) again.findViewById(R.id.rv_switches)).getChildCount() == 1));
        OnOffView allAgain = ((ViewGroup) again.findViewById(R.id.rv_switches)).getChildAt(0).findViewById(R.id.on_off);
        assertEquals(OnOffView.TYPE_OFF, allAgain.getType());
        assertFalse(shows(again, key + " ada"));
    }

    @Test
    public void acceptedRequestsShowInTheFriendList() throws Exception {
        // Two users, each with a waiting request to me seeded by greet.
        Map<String, Object> ann = user("ann" + System.nanoTime() % 100000), bo = user("bo" + System.nanoTime() % 100000);
        greet(ann, "hi from ann");
        greet(bo, "hi from bo");
        // A fresh greeting list is built for each user, because accepting finishes the screen.
        for (Map<String, Object> who : new Map[]{ann, bo}) {
            ActivityController<ChatGreetListActivity> screen = Robolectric.buildActivity(ChatGreetListActivity.class).setup();
            Activity greets = screen.get();
            assertTrue(idleUntil(() -> shows(greets, (String) who.get("nickname"))));
            View row = find(greets.getWindow().getDecorView(), (String) who.get("nickname"));
            // The row's status button accepts, and the screen finishing is the sign that the
            // server answered.
            assertTrue(click(statusOf(row)));
            assertTrue("not accepted", idleUntil(greets::isFinishing));
            // The finished screen's lifecycle is ended before the next one is built.
            screen.pause().stop().destroy();
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatFriendListActivity.open(from, ChatFriendListActivity.TYPE_FRIEND);
        Activity friends = follow(from, ChatFriendListActivity.class);
        // Both accepted users now show in my friend list.
        assertTrue(idleUntil(() -> shows(friends, (String) ann.get("nickname")) && shows(friends, (String) bo.get("nickname"))));
    }

    @Test
    public void theMessageListCountsTheWaitingGreetingsAndLeadsToThem() throws Exception {
        Map<String, Object> ann = user("ann" + System.nanoTime() % 100000), bo = user("bo" + System.nanoTime() % 100000);
        greet(ann, "hi from ann");
        // greet inserts at index 0, so bo's greeting, seeded last, is first in the store. That is
        // why the row's description below is bo's line.
        greet(bo, "hi from bo");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // shown as a pager shows its page
        FriendMessageFragment messages = FriendMessageFragment.newInstance();
        // Set before the fragment is added, as the existing note says a pager would do.
        messages.setUserVisibleHint(true);
        // commitNow adds the fragment synchronously, so its view exists when idleUntil starts
        // polling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        assertTrue("no greetings row", idleUntil(() -> shows(host, "Greetings")));
        View row = find(host.getWindow().getDecorView(), "Greetings");
        while (row.findViewById(R.id.red_dot) == null) row = (View) row.getParent();
        // The dot counts the two seeded greetings.
        assertEquals("2", ((TextView) row.findViewById(R.id.red_dot)).getText().toString());
        assertEquals("hi from bo", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(click(row));
        // The row's tap starts the greeting list. follow asserts that class and sets it up.
        follow(host, ChatGreetListActivity.class);
    }

    @Test
    public void greetingFromAnotherUsersPageReachesThemAndTheyAccept() throws Exception {
        // Kim's number uses prefix 135, so it cannot collide with my 134 numbers.
        String kimPhone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000);
        synchronized (server) {
            // Registers the existing row, so kim can log in later with this phone and password.
            server.getStore().register(kim, kimPhone, "pass1234");
        }
        AnotherNewActivity.open(app, (String) kim.get("user_id"));
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("page not loaded", idleUntil(() -> ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null));
        assertTrue(page.findViewById(R.id.iv_title_contact).performClick());
        assertTrue(idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Activity greet = follow(page, NewApplyAsFriendActivity.class);
        View send = greet.findViewById(R.id.btn_send);
        // Waits until the IM's open conversation is with kim, the sign that the greeting chat has
        // joined it.
        assertTrue("no IM conversation", idleUntil(() -> chatsWith((String) kim.get("user_id"))));
        // the history's load replaces the rows: wait for it (its first row is the hint) before a line is added
        RecyclerView rows = greet.findViewById(R.id.rv_content);
        assertTrue("history not loaded", idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0));
        // Two lines go to the same user. The first creates the request, and the size check below
        // shows the second does not add another.
        for (String line : new String[]{"your tide comics are great", "may I add you?"}) {
            Thread.sleep(1100); // the send button ignores a tap within a second of the last (TPUtil.isFastClick)
            ((EditText) greet.findViewById(R.id.et_input)).setText(line);
            assertTrue(send.performClick());
            // Each line must show with its failure flag hidden before the next one is typed.
            assertTrue("not sent", idleUntil(() -> sentIn(greet, line)));
        }
        List<Map<String, Object>> sent = greetsFrom(me);
        assertEquals(1, sent.size());
        assertEquals(kim.get("user_id"), sent.get(0).get("to_id"));

        // kim logs in, with push started as the welcome screen's log-in starts it: the greeting's push shows and its
        // notification opens the greeting list; kim sees the request with both lines and accepts it in the greeting chat
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(kimPhone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The slot alone is not enough, because the stored user id must have switched to kim's
        // before push is set up for kim.
        assertTrue(idleUntil(() -> login[0] != null && kim.get("user_id").equals(SettingsManagement.getUserId())));
        GuguPushManager.setEnablePush(true);
        // Enables push and binds the alias for the logged-in user, so the stored greeting's push
        // reaches this device.
        GuguPushManager.bindAlias();
        NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, the one for my request.
        assertTrue("no push", idleUntil(() -> shadowOf(shade).getAllNotifications().size() == 1));
        Notification note = shadowOf(shade).getAllNotifications().get(0);
        // The push text is my nickname, a colon and the first line sent, not the second.
        assertEquals(me.get("nickname") + ": your tide comics are great", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Sending the content intent records the start on the application's shadow.
        note.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatGreetListActivity.class.getName(), opened.getComponent().getClassName());
        Activity greets = Robolectric.buildActivity(ChatGreetListActivity.class, opened).setup().get();
        assertTrue(idleUntil(() -> shows(greets, (String) me.get("nickname"))));
        assertTrue(click(find(greets.getWindow().getDecorView(), (String) me.get("nickname"))));
        Activity asked = follow(greets, NewApplyAsFriendActivity.class);
        assertTrue(idleUntil(() -> rowOf(asked.getWindow().getDecorView(), "your tide comics are great") != null
                && rowOf(asked.getWindow().getDecorView(), "may I add you?") != null));
        // Accepting needs the greeting chat to have joined the conversation with me, the
        // requester.
        assertTrue("no IM conversation", idleUntil(() -> chatsWith((String) me.get("user_id"))));
        assertTrue(click(asked.findViewById(R.id.btn_add_friend)));
        assertTrue("not accepted", idleUntil(asked::isFinishing));
        // After accepting, the screen goes on to the chat.
        Intent chatIntent = shadowOf(asked).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        synchronized (server) {
            // sent.get(0) is the store's own map, so it shows the server's update to status 2. The
            // friends list now has my row pointing at kim.
            assertEquals(2, sent.get(0).get("status"));
            assertEquals(1, Call.where(Call.where(server.getStore().list("friends"), "user_id", me.get("user_id")), "friend_id", kim.get("user_id")).size());
        }
    }

    @Test
    public void aFriendIsSilencedAndDeletedFromTheFriendSettings() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000), lou = user("lou" + System.nanoTime() % 100000);
        synchronized (server) {
            for (Map<String, Object> f : new Map[]{kim, lou}) {
                // Friendship is stored as two rows, one from each side, for kim and for lou.
                server.getStore().list("friends").add(Call.map("user_id", me.get("user_id"), "friend_id", f.get("user_id")));
                server.getStore().list("friends").add(Call.map("user_id", f.get("user_id"), "friend_id", me.get("user_id")));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openForResult goes through a ContextProxy around the plain activity, with 1027 as
        // request code.
        ChatFriendSettingActivity.openForResult(new ContextProxy(from), (String) kim.get("user_id"), 1027);
        Activity settings = follow(from, ChatFriendSettingActivity.class);
        assertTrue("not loaded", idleUntil(() -> shows(settings, (String) kim.get("nickname"))));
        View silence = settings.findViewById(R.id.tv_do_not_disturb_on_off);
        // The do-not-disturb switch shows here, and the end of the test checks that it is hidden
        // for a non-friend.
        assertTrue(silence.isShown());
        assertTrue(silence.performClick());
        assertTrue(idleUntil(silence::isSelected));
        synchronized (server) {
            // The no_remind flag is set on my row for kim only.
            assertEquals(1, Call.where(Call.where(server.getStore().list("friends"), "user_id", me.get("user_id")), "friend_id", kim.get("user_id"))
                    .get(0).get("no_remind"));
        }

        assertTrue(settings.findViewById(R.id.btn_del).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A real-time pause of over a second before the confirm tap, like the pauses before the
        // send taps.
        Thread.sleep(1100);
        assertTrue(confirm.findViewById(R.id.tv_confirm).performClick());
        assertTrue("not deleted", idleUntil(settings::isFinishing));
        // The deleting screen finishes with result code 100, read from its shadow.
        assertEquals(100, shadowOf(settings).getResultCode());
        synchronized (server) {
            // No row names kim as friend any more, while my row for lou is untouched.
            assertTrue(Call.where(server.getStore().list("friends"), "friend_id", kim.get("user_id")).isEmpty());
            assertEquals(1, Call.where(Call.where(server.getStore().list("friends"), "user_id", me.get("user_id")), "friend_id", lou.get("user_id")).size());
        }

        // kim, no friend any more, is offered as one to add: no do-not-disturb, no delete
        ChatFriendSettingActivity.openForResult(new ContextProxy(from), (String) kim.get("user_id"), 1027);
        Activity again = follow(from, ChatFriendSettingActivity.class);
        // For a non-friend the screen offers adding, identified by this label.
        assertTrue(idleUntil(() -> shows(again, "加为好友")));
        assertFalse(again.findViewById(R.id.tv_do_not_disturb_on_off).isShown());
        assertFalse(again.findViewById(R.id.btn_del).isShown());
    }

    @Test
    public void aUserBlockedFromTheFriendSettingsIsListedInTheBlacklistAndUnblocked() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000), lou = user("lou" + System.nanoTime() % 100000);
        synchronized (server) {
            // Lou is blocked beforehand, so after kim is blocked my blacklist holds two rows.
            server.getStore().list("blacklist").add(Call.map("user_id", me.get("user_id"), "black_id", lou.get("user_id")));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatFriendSettingActivity.openForResult(new ContextProxy(from), (String) kim.get("user_id"), 1027);
        Activity settings = follow(from, ChatFriendSettingActivity.class);
        // Taken before loading. The same view is tapped again at the end, after the blacklist
        // screen was opened.
        View block = settings.findViewById(R.id.tv_blacklist_on_off);
        assertTrue("not loaded", idleUntil(() -> shows(settings, (String) kim.get("nickname"))));
        assertFalse(block.isSelected());
        assertTrue(block.performClick());
        // Blocking asks for confirmation in a dialog, and the switch turns selected only after the
        // server answered.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.btn_confirm).performClick());
        assertTrue("not blocked", idleUntil(block::isSelected));
        assertEquals("拉黑成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, blockedBy(me).size());

        // my blacklist, from the friend message settings, lists both
        Activity messages = Robolectric.buildActivity(FriendMessageSettingActivity.class).setup().get();
        // The title bar's text action opens the blacklist, which is a ChatFriendListActivity.
        assertTrue(click(((TextActionTitleBar) messages.findViewById(R.id.title_bar)).getTextActionView()));
        Activity blacklist = follow(messages, ChatFriendListActivity.class);
        assertTrue(idleUntil(() -> shows(blacklist, (String) kim.get("nickname")) && shows(blacklist, (String) lou.get("nickname"))));

        // the switch again takes kim off it
        assertTrue(block.performClick());
        assertTrue("not unblocked", idleUntil(() -> !block.isSelected()));
        List<Map<String, Object>> left = blockedBy(me);
        assertEquals(1, left.size());
        // Only lou's row is left.
        assertEquals(lou.get("user_id"), left.get(0).get("black_id"));
    }

    @Test
    public void messageSwitchesTurnedOffStayOff() throws Exception {
        Activity settings = Robolectric.buildActivity(FriendMessageSettingActivity.class).setup().get();
        // Both rows must be present before their switches are read.
        assertTrue("not loaded", idleUntil(() -> switchOf(settings, "聊天消息") != null && switchOf(settings, "新消息通知") != null));
        assertEquals(OnOffView.TYPE_ON, switchOf(settings, "聊天消息").getType());
        assertTrue(switchOf(settings, "聊天消息").performClick());
        assertTrue(idleUntil(() -> switchOf(settings, "聊天消息").getType() == OnOffView.TYPE_OFF));
        assertTrue(switchOf(settings, "新消息通知").performClick());
        assertTrue(idleUntil(() -> switchOf(settings, "新消息通知").getType() == OnOffView.TYPE_OFF));
        synchronized (server) {
            assertEquals(0, me.get("allow_chat_noti"));
            assertEquals(0, me.get("allow_getui"));
            // Turning the two switches off leaves the greeting permission as it was.
            assertEquals(1, me.get("allow_user_greet"));
        }

        // opened again, both are off
        Activity again = Robolectric.buildActivity(FriendMessageSettingActivity.class).setup().get();
        // A newly built screen reads the settings back from the server, and both switches show
        // off.
        assertTrue(idleUntil(() -> switchOf(again, "新消息通知") != null && switchOf(again, "新消息通知").getType() == OnOffView.TYPE_OFF));
        assertEquals(OnOffView.TYPE_OFF, switchOf(again, "聊天消息").getType());
    }

    @Test
    public void aFriendsPageOpensTheChatWithThem() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000);
        synchronized (server) {
            // Seeded as friends in both directions, so the page's contact button opens the chat
            // instead of the greeting screen.
            server.getStore().list("friends").add(Call.map("user_id", me.get("user_id"), "friend_id", kim.get("user_id")));
            server.getStore().list("friends").add(Call.map("user_id", kim.get("user_id"), "friend_id", me.get("user_id")));
        }
        AnotherNewActivity.open(app, (String) kim.get("user_id"));
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("page not loaded", idleUntil(() -> ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter() != null));
        assertTrue(page.findViewById(R.id.iv_title_contact).performClick());
        assertTrue(idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Activity chat = follow(page, ChatActivity.class);
        // The chat is opened for kim's user id.
        assertEquals(kim.get("user_id"), chat.getIntent().getStringExtra(ChatActivity.EXTRA_CHAT_TO));
    }

    /** Their page's "more" sheet (report, block), open as the device turns: the page is built anew, the sheet closes. */
    @Test
    public void theMoreSheetOnAnotherUsersPageClosesWhenTheDeviceTurns() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000);
        AnotherNewActivity.open(app, (String) kim.get("user_id"));
        ActivityController<AnotherNewActivity> page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue("page not loaded", idleUntil(() -> ((ViewPager) page.get().findViewById(R.id.view_pager)).getAdapter() != null));
        ImageActionTitleBar bar = page.get().findViewById(R.id.title_bar);
        // The action for "more" is looked up by its drawable resource id, written as a string.
        View more = ((ImageAction) bar.findAction(String.valueOf(R.drawable.icon_gengduo))).getImageView();
        while (!more.hasOnClickListeners()) more = (View) more.getParent();
        assertTrue(more.performClick());
        assertTrue("no sheet", idleUntil(() -> sheet(page.get()) != null));
        // The sheet names the page's user.
        assertEquals(kim.get("nickname"), ((TextView) sheet(page.get()).getView().findViewById(R.id.tv_name)).getText().toString());
        // recreate builds a new activity instance, and page.get() returns that new instance from
        // here on.
        page.recreate();
        // Runs 200 ms of the main looper so the new instance finishes its set-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(sheet(page.get()));
        // The page itself survives the turn, and only the sheet is gone.
        assertFalse(page.get().isFinishing());
    }

    private static ComicAnotherMoreDialog sheet(FragmentActivity page) {
        // The sheet is looked up by the tag equal to its class name. The result is null when no
        // such fragment is attached.
        return (ComicAnotherMoreDialog) page.getSupportFragmentManager().findFragmentByTag(ComicAnotherMoreDialog.class.getName());
    }

    @Test
    public void aFriendsChatCarriesMyLinesAndShowsTheirAnswer() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000);
        // Registering this token in the store's sessions lets the raw request below act as kim.
        String kimToken = "tok" + kim.get("user_id");
        synchronized (server) {
            server.getStore().list("friends").add(Call.map("user_id", me.get("user_id"), "friend_id", kim.get("user_id")));
            server.getStore().list("friends").add(Call.map("user_id", kim.get("user_id"), "friend_id", me.get("user_id")));
            server.getStore().sessions.put(kimToken, String.valueOf(kim.get("user_id")));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatFriendSettingActivity.openForResult(new ContextProxy(from), (String) kim.get("user_id"), 1027);
        Activity settings = follow(from, ChatFriendSettingActivity.class);
        View open = settings.findViewById(R.id.btn_chat);
        // its tap is listened to once the friend's settings have come
        assertTrue("not loaded", idleUntil(() -> open.isShown() && open.hasOnClickListeners()));
        assertTrue(open.performClick());
        Activity chat = follow(settings, ChatActivity.class);
        // a tap sends only once the chat has joined the conversation (its loading view gone) over a connected IM
        assertTrue("chat not ready", idleUntil(() -> chat.findViewById(R.id.loading_view).getVisibility() == View.GONE
                && IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        for (String line : new String[]{"proofs are in", "see you at the fair"}) {
            ((EditText) chat.findViewById(R.id.et_send_message)).setText(line);
            // Each line is sent, then awaited both in my chat and in the store's IM message rows.
            assertTrue(chat.findViewById(R.id.btn_send).performClick());
            assertTrue("not sent: " + line, idleUntil(() -> sentInChat(chat, line)));
            synchronized (server) {
                // The sender is compared with my id as stored, and the receiver with kim's id as a
                // string. The content only has to contain the line.
                List<Map<String, Object>> carried = Call.where(Call.where(server.getStore().list("im_messages"), "sender", me.get("user_id")),
                        "receiver", String.valueOf(kim.get("user_id")));
                assertTrue("not carried: " + line, carried.stream().anyMatch(m -> String.valueOf(m.get("content")).contains(line)));
            }
        }

        // kim answers; the line shows in my chat
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "?m=Api&c=Im&a=send").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "im:" + kimToken + ":");
        http.getOutputStream().write(("receiver=" + me.get("user_id") + "&timestamp=" + System.currentTimeMillis() / 1000 + "&content="
                + URLEncoder.encode("{\"uuid\":\"k" + kim.get("user_id") + "\",\"text\":\"thanks, framing them\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The stub accepted the post, and the line then has to arrive in my open chat.
        assertEquals(200, http.getResponseCode());
        assertTrue("not shown", idleUntil(() -> shows(chat, "thanks, framing them")));
    }

    @Test
    public void anImageWhoseUploadIsGoneAndWhoseFileIsNotKeptFailsInsteadOfSendingForever() throws Exception {
        Map<String, Object> kim = user("kim" + System.nanoTime() % 100000);
        Object[] conversation = new Object[1];
        // Logs in to the IM as me, then asks for the conversation with kim. The slot takes the
        // conversation or the failure.
        IM.get().login(SettingsManagement.getUserId()).subscribeOn(Schedulers.io())
                .flatMap(logged -> IM.get().getConversationService().getConversationByUserID(String.valueOf(kim.get("user_id"))))
                .subscribe(c -> conversation[0] = c, failure -> conversation[0] = failure);
        assertTrue(idleUntil(() -> conversation[0] != null));
        GBConversation chat = (GBConversation) conversation[0];
        // a picture sent before, whose upload the file host no longer has and whose file this device no longer keeps
        GBMessage image = chat.newGBMessage(GBMessage.newImageBody("im/gone" + System.nanoTime() + ".png", 40, 30));
        // The outcome is ignored here, because the test checks only the conversation's last
        // message.
        chat.sentMessage(image).subscribe(sent -> { }, failure -> { });
        // The last message must reach state 2, which this test takes as failed rather than sending
        // forever.
        assertTrue("still sending", idleUntil(() -> chat.getLastMessage() != null && chat.getLastMessage().getState() == 2));
    }

    @Test
    public void reloadedMessagesFillTheChatsListOnTheMainThreadThatReadsIt() throws Exception {
        GBConversation chat = conversationWith(user("kim" + System.nanoTime() % 100000));
        // a line stored a minute ago, which the chat's list does not hold yet
        GBMessage kept = chat.newGBMessage(GBMessage.newTextBody("kept from before"));
        // The timestamp is set back by 60, which the note above reads as a minute.
        kept.setTimestamp(kept.getTimestamp() - 60);
        Object[] sent = new Object[1];
        // Stored through the message service, not through the conversation, which is why the list
        // below is still empty.
        messageService().sendMessage(kept).subscribe(m -> sent[0] = m, failure -> sent[0] = failure);
        assertTrue(idleUntil(() -> sent[0] != null));
        assertTrue(chat.getConversationMessageList().isEmpty());
        // Starts the reload without running the main looper.
        chat.reloadMessage();
        // while the main thread is busy, the list it reads does not change under it
        long end = System.nanoTime() + Duration.ofSeconds(3).toNanos();
        while (System.nanoTime() < end && chat.getConversationMessageList().isEmpty()) Thread.sleep(20);
        assertTrue("changed under the main thread", chat.getConversationMessageList().isEmpty());
        // Once the main looper is idled, the reloaded message fills the list with exactly one
        // entry.
        assertTrue("not reloaded", idleUntil(() -> chat.getConversationMessageList().size() == 1));
    }

    @Test
    public void aMessageThatFailedWhileTheImWasAwayAndIsSentAgainIsStoredAsSent() throws Exception {
        GBConversation chat = conversationWith(user("kim" + System.nanoTime() % 100000));
        // The IM must be connected first, so that stopping it below is what makes the send fail.
        assertTrue(idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        GBMessage line = chat.newGBMessage(GBMessage.newTextBody("sent again"));
        // Stopping the IM makes the send below end in state 2.
        IMService.getInstance().stop();
        Object[] sent = new Object[2];
        messageService().sendMessage(line).subscribe(m -> sent[0] = m, failure -> sent[0] = failure);
        assertTrue(idleUntil(() -> sent[0] != null));
        assertEquals(2, chat.getLastMessage().getState());
        IMService.getInstance().start();
        assertTrue(idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        // The same message object is sent again after reconnecting.
        messageService().sendMessage(line).subscribe(m -> sent[1] = m, failure -> sent[1] = failure);
        assertTrue(idleUntil(() -> sent[1] != null));
        // The state must become 1 on the stored message, read back as the conversation's last one.
        assertTrue("not stored as sent", idleUntil(() -> chat.getLastMessage().getState() == 1));
    }

    /** My IM conversation with the user, logged in to the IM first. */
    private static GBConversation conversationWith(Map<String, Object> user) throws InterruptedException {
        Object[] conversation = new Object[1];
        // Same login-then-conversation chain as the image test, with the result or failure kept in
        // the slot.
        IM.get().login(SettingsManagement.getUserId()).subscribeOn(Schedulers.io())
                .flatMap(logged -> IM.get().getConversationService().getConversationByUserID(String.valueOf(user.get("user_id"))))
                .subscribe(c -> conversation[0] = c, failure -> conversation[0] = failure);
        assertTrue(idleUntil(() -> conversation[0] != null));
        // If the slot held a failure, this cast throws.
        return (GBConversation) conversation[0];
    }

    private static GBMessageService messageService() {
        // The GB platform is read from slot 4 of the IM, the same slot chatsWith uses.
        return ((GBIMPlatform) IM.get().getPlatform(4)).getIMMessageService();
    }

    /** The switch of the settings row with this name, or null. */
    private static OnOffView switchOf(Activity settings, String name) {
        View v = find(settings.getWindow().getDecorView(), name);
        while (v != null && v.findViewById(R.id.on_off) == null) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v == null ? null : v.findViewById(R.id.on_off);
    }

    /** Whether the chat shows this line in a row that is neither sending nor failed. */
    private static boolean sentInChat(Activity chat, String line) {
        View v = find(chat.getWindow().getDecorView(), line);
        while (v != null && !(v instanceof ChatRowView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Both the loading and the error view must be not visible. A row still sending or failed
        // gives false.
        return v != null && v.findViewById(R.id.chat_state_loading).getVisibility() != View.VISIBLE
                && v.findViewById(R.id.chat_state_error).getVisibility() != View.VISIBLE;
    }

    /** Whether the greeting chat shows this line as sent (its failure flag hidden). */
    private static boolean sentIn(Activity greet, String line) {
        View row = rowOf(greet.getWindow().getDecorView(), line);
        // A missing row gives false, so a line not yet shown counts as not sent.
        return row != null && row.findViewById(R.id.iv_flag).getVisibility() != View.VISIBLE;
    }

    /** The chat row whose message text (R.id.msg_text) is this line. */
    private static View rowOf(View v, String line) {
        // Depth-first search. Only a shown msg_text view with exactly this text matches, and its
        // parent is returned as the row.
        if (v.getId() == R.id.msg_text && v.isShown() && line.contentEquals(((TextView) v).getText())) return (View) v.getParent();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = rowOf(((ViewGroup) v).getChildAt(i), line);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The status button (R.id.tv_status) of the list row that shows this name. */
    private static View statusOf(View name) {
        View v = name;
        while (v.getParent() instanceof View && v.findViewById(R.id.tv_status) == null) v = (View) v.getParent();
        return v.findViewById(R.id.tv_status);
    }

    private Map<String, Object> user(String nickname) {
        synchronized (server) {
            // A new stored user with only the nickname set. The test keeps the store's map, so
            // later puts change the stored row.
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            return u;
        }
    }

    /** A user I follow who has hosted a live. */
    private Map<String, Object> anchor(String nickname) {
        Map<String, Object> u = user(nickname);
        synchronized (server) {
            // Inserted at index 0, so the new follow row and studio row come first in their lists.
            // The studio id gets a fresh id from the store behind an "L" prefix.
            server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1, "obj_id", u.get("user_id")));
            server.getStore().list("studios").add(0, Call.map("studio_id", "L" + server.getStore().newId(), "user_id", u.get("user_id"),
                    "studio_title", "live of " + nickname, "status", "0"));
        }
        return u;
    }

    /** A friend request the user sent me. */
    private void greet(Map<String, Object> from, String message) {
        synchronized (server) {
            // The greeting goes from the given user to me, with status 1 and a fixed time text.
            server.getStore().list("greets").add(0, Call.map("greet_id", server.getStore().newId(), "from_id", from.get("user_id"),
                    "to_id", me.get("user_id"), "message", message, "status", 1, "time", "2026-01-01 10:00"));
        }
    }

    /** A voice started while another plays keeps playing when the other one's time is up. */
    @Test
    public void aVoiceStartedWhileAnotherPlaysIsNotCutOffByTheOthersEnd() throws Exception {
        File first = new File(app.getCacheDir(), "first.amr");
        File second = new File(app.getCacheDir(), "second.amr");
        // Robolectric's media info gives the first file a duration of 1000 ms and the second 5000
        // ms, both with no preparation delay. The files themselves are never written.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Counts onStop calls from either voice through one shared callback.
        int[] stops = new int[1];
        AudioPlayer.OnPlayCallBack counted = new AudioPlayer.OnPlayCallBack() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onStop() {
                stops[0]++;
            }
        };
        AudioPlayer player = new AudioPlayer(app);
        player.playVoice(Uri.fromFile(first), counted);
        // The second voice starts at once, while the first plays.
        player.playVoice(Uri.fromFile(second), counted);
        // After 2000 ms the first voice's 1000 ms would have ended, yet no stop is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, stops[0]);
        // At 6000 ms the second voice's 5000 ms are over, and exactly one stop is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, stops[0]);
    }

    private List<Map<String, Object>> blockedBy(Map<String, Object> u) {
        synchronized (server) {
            // Returns the store's own rows, so a later read of them sees server updates.
            return Call.where(server.getStore().list("blacklist"), "user_id", u.get("user_id"));
        }
    }

    private List<Map<String, Object>> greetsFrom(Map<String, Object> u) {
        synchronized (server) {
            // The rows are the store's maps, and the acceptance test reads their updated status
            // this way.
            return Call.where(server.getStore().list("greets"), "from_id", u.get("user_id"));
        }
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Takes, not peeks, the next started intent, so each start can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the started class from that intent, running it through setup.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the view, or its nearest clickable parent. */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order. The first shown text view whose whole text equals the given
        // one is returned.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The IM's open conversation (a chat screen's, from its joining until it leaves) is with this user. */
    private static boolean chatsWith(String userId) {
        // The IM's platform slot 4. Anything that is not a GB platform counts as no conversation.
        IMPlatform gb = IM.get().getPlatform(4);
        // True only while the open conversation's contact id equals the given id.
        return gb instanceof GBIMPlatform && userId.equals(((GBIMPlatform) gb).getIMConversationService().getCurrentChatContactID());
    }

    private static boolean shows(Activity a, String text) {
        // Searches the whole decor view, so dialogs in their own windows are not covered.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time (a loaded machine is slow). */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of real time, not of looper time.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            // Checked before each idle, so a condition that already holds returns at once.
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round runs 200 ms of main-looper time, then sleeps 50 ms so io threads can make
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // One last check after the deadline, so a result that arrived during the final sleep still
        // counts.
        return done.getAsBoolean();
    }
}
