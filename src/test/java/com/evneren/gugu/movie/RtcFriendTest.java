/*
 * Tests the RTC friend list and friend matching screens against the StubServer. setUp logs a fresh
 * user in. friend() adds a named user with friend rows both ways, and open() resets the call state
 * and launches the list. The main test taps a friend's row and confirms the dialog. It checks that
 * MatchingActivity started with the tokens of the talk_rooms row the server made, builds that
 * screen and waits for its talk request. It then plays the friend's IM acceptance by posting to
 * the server's IM send action under a session it plants, and expects TalkActivity to open. The
 * other tests cover a friend's hourly limit, matching opened without room tokens, an empty list
 * and a call already in progress.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.friend.RtcFriendListActivity;
import com.evneren.gugu.module.live.friend.TalkConfirmDialog;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The RTC friend list: the user's friends, and calling one opens friend matching with the room the server made, which sends the friend the request and moves to the talk when the friend accepts (over IM). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RtcFriendTest {
    /**
     * Store access here holds this object's monitor, like every other locked block in the class.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * At most six digits from the nanosecond clock, added to nicknames and to the planted session
     * token so they are unique to this run.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // An 11-digit phone: "136" then the last eight nanoTime digits, zero-padded.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        // The IO-thread login writes its profile or its error into the array slot that idleUntil
        // polls.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void callingAFriendOpensFriendMatchingWithTheirRoomAndTheirAcceptingMovesToTheTalk() throws Exception {
        // Dan only gives the list a second row, so the tap must pick Eve's row.
        friend("Dan" + run);
        String eve = friend("Eve" + run);
        Activity list = open();
        View root = list.getWindow().getDecorView();
        // Rows appear only after the server answers, so this searches the whole window for
        // TextViews whose text is exactly each nickname.
        assertTrue("friends not listed", idleUntil(() -> findText(root, "Dan" + run) != null && findText(root, "Eve" + run) != null));
        // Climbs from Eve's name view to its RecyclerView row and clicks the row.
        row(findText(root, "Eve" + run)).performClick();
        Dialog[] confirm = new Dialog[1];
        // The assignment inside the lambda keeps the TalkConfirmDialog once one is showing.
        assertTrue("no confirm", idleUntil(() -> (confirm[0] = confirmDialog()) != null));
        assertTrue(((TextView) confirm[0].findViewById(R.id.content_text)).getText().toString().contains("Eve" + run));
        // started() does not idle, so MatchingActivity must already be recorded by the time this
        // click returns.
        confirm[0].findViewById(R.id.textViewConfirm).performClick();
        Intent matching = started(MatchingActivity.class);
        // The -1 default makes a missing match type fail this check.
        assertEquals(MatchingActivity.TYPE_FRIEND, matching.getIntExtra(MatchingActivity.EXTRA_MATCH_TYPE, -1));
        assertEquals(eve, matching.getStringExtra(MatchingActivity.EXTRA_TALK_TO));
        synchronized (server) {
            // Exactly one room for this caller, made for Eve, and the intent carries both of its
            // tokens unchanged.
            List<Map<String, Object>> rooms = Call.where(server.getStore().list("talk_rooms"), "caller_id", me);
            assertEquals(1, rooms.size());
            assertEquals(eve, rooms.get(0).get("receiver_id"));
            assertEquals(rooms.get(0).get("caller_room_token"), matching.getStringExtra(MatchingActivity.EXTRA_CALLER_ROOM_TOKEN));
            assertEquals(rooms.get(0).get("receiver_room_token"), matching.getStringExtra(MatchingActivity.EXTRA_RECEIVER_ROOM_TOKEN));
        }

        // the waiting screen sends Eve the request; Eve accepts on her device (over IM), and the call moves to the talk
        Activity waiting = Robolectric.buildActivity(MatchingActivity.class, matching).setup().get();
        // Building the waiting screen makes it send the request; requests() filters talk_requests
        // by this caller and Eve.
        assertTrue("no request sent", idleUntil(() -> requests(eve).size() == 1));
        // The request's extra is a JSON string whose room_token is the receiver's token, the side
        // of the room meant for Eve.
        assertEquals(matching.getStringExtra(MatchingActivity.EXTRA_RECEIVER_ROOM_TOKEN),
                new JSONObject((String) requests(eve).get(0).get("extra")).getString("room_token"));
        synchronized (server) {
            // Maps the session token "tok" plus run to Eve, so the raw HTTP call below is made as
            // her.
            server.getStore().sessions.put("tok" + run, eve);
        }
        // Posts to the server's IM send action with the planted token in the MAuthorization
        // header, as Eve's own client would send me an IM message.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "?m=Api&c=Im&a=send").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "im:tok" + run + ":");
        // The body is form-encoded, so the JSON content is URL-encoded. The timestamp is in Unix
        // seconds. Talk type 2 is the acceptance, the same type TalkRequestTest checks for.
        http.getOutputStream().write(("receiver=" + me + "&timestamp=" + System.currentTimeMillis() / 1000 + "&content="
                + URLEncoder.encode("{\"uuid\":\"u" + run + "\",\"talk\":{\"type\":2}}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
        Intent[] talk = new Intent[1];
        // next() consumes recorded starts until one targets TalkActivity, so other starts do not
        // block the match.
        assertTrue("no talk opened", idleUntil(() -> (talk[0] = next(TalkActivity.class)) != null));
        assertEquals(eve, talk[0].getStringExtra(TalkActivity.EXTRA_TALK_TO));
        // The caller joins with the caller token, while the request gave Eve the receiver token.
        assertEquals(matching.getStringExtra(MatchingActivity.EXTRA_CALLER_ROOM_TOKEN), talk[0].getStringExtra(TalkActivity.EXTRA_TALK_ROOM_TOKEN));
        // The waiting screen closes itself once the talk opens.
        assertTrue(waiting.isFinishing());
    }

    /**
     * Talk requests in the store from this user to the given friend; the nested Call.where calls
     * filter by both ids.
     */
    private List<Map<String, Object>> requests(String friend) {
        synchronized (server) {
            return Call.where(Call.where(server.getStore().list("talk_requests"), "caller_id", me), "receiver_id", friend);
        }
    }

    /**
     * Consumes recorded starts in order and returns the first whose component is the given class,
     * dropping those before it. It returns null once none are left, so idleUntil retries after
     * idling.
     */
    private Intent next(Class<?> type) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void aFriendWhoTurnedMyCallsDownForTheHourIsNotCalled() throws Exception {
        String fay = friend("Fay" + run);
        synchronized (server) {
            // Fay turned down my call "for an hour" (RadioMatching/match_limit_friend)
            server.getStore().list("talk_limits").add(Call.map("user_id", fay, "friend_id", me, "until", System.currentTimeMillis() / 1000 + 3600));
        }
        Activity list = open();
        View root = list.getWindow().getDecorView();
        assertTrue("friend not listed", idleUntil(() -> findText(root, "Fay" + run) != null));
        // The pause keeps this tap from landing within a second of any earlier one.
        Thread.sleep(1100); // the app ignores taps less than a second apart (wall clock)
        row(findText(root, "Fay" + run)).performClick(); // asks the server for a room first
        // Only the server's refusal to make a room shows this toast text. The confirm dialog never
        // appears and no room is stored for me.
        assertTrue(idleUntil(() -> "对方暂时不方便接听".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(confirmDialog());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("talk_rooms"), "caller_id", me).isEmpty());
        }
    }

    /** Friend matching opened without the rooms the server makes says so and closes, before any of its views is set up. */
    @Test
    public void friendMatchingWithoutItsRoomsCloses() {
        // Only the match type and the peer are set; both room-token extras are left out.
        Intent open = new Intent(app, MatchingActivity.class).putExtra(MatchingActivity.EXTRA_MATCH_TYPE, MatchingActivity.TYPE_FRIEND)
                .putExtra(MatchingActivity.EXTRA_TALK_TO, me);
        // Only create() is run, and the toast and isFinishing are checked right after it without
        // idling the looper.
        Activity matching = Robolectric.buildActivity(MatchingActivity.class, open).create().get();
        assertEquals("好友匹配数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(matching.isFinishing());
    }

    @Test
    public void noFriendsShowsTheFindFriendRowAndACallInProgressKeepsTheListShut() throws Exception {
        Activity list = open();
        // With no friends, the list shows the find-friend button, looked up by id in the activity.
        assertTrue("no empty row", idleUntil(() -> list.findViewById(R.id.btn_find_friend) != null));
        // Sets a call state of 1, which the list's opener refuses; open() set it to -1 first.
        SettingsManagement.user().setCallState(1);
        RtcFriendListActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()));
        assertEquals("当前正在连麦中…", ShadowToast.getTextOfLatestToast());
        // open() already consumed the earlier start through started(), so a null here means this
        // second open started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Creates a user in the store, gives it the nickname, and adds friend rows in both directions,
     * all under the server's monitor. It returns the new user's id.
     */
    private String friend(String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            server.getStore().list("friends").add(Call.map("user_id", me, "friend_id", u.get("user_id")));
            server.getStore().list("friends").add(Call.map("user_id", u.get("user_id"), "friend_id", me));
            return (String) u.get("user_id");
        }
    }

    /**
     * Resets the call state to -1 so the list may open, and launches it through a ContextProxy
     * around a fresh host activity. It then builds the list screen from the intent that launch
     * recorded.
     */
    private Activity open() {
        SettingsManagement.user().setCallState(-1);
        RtcFriendListActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()));
        return Robolectric.buildActivity(RtcFriendListActivity.class, started(RtcFriendListActivity.class)).setup().get();
    }

    /**
     * Takes at most 20 recorded starts in order, stopping early when none are left, and returns
     * the first for the given class; the starts before it are consumed. Unlike next() it expects
     * the start to be recorded already and throws when it is not.
     */
    private Intent started(Class<?> type) {
        for (int i = 0; i < 20; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Scans every dialog shown so far for a TalkConfirmDialog still showing, and returns null if
     * there is none.
     */
    private static Dialog confirmDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TalkConfirmDialog && d.isShowing()) return d;
        }
        return null;
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string exactly; it returns null if none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 seconds of wall time. Between checks it advances the main looper by 200
     * ms and sleeps 20 ms so background threads can run. It returns false on timeout so each
     * caller can assert with its own message.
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
