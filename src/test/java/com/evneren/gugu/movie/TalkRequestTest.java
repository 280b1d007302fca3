/*
 * Feeds a friend's talk request to the app's push service and checks the request screen it opens.
 * setUp logs a fresh user in and creates the named caller, makes the two of them friends, and
 * inserts the room the caller's call would have made. It then drains the starts that app startup
 * recorded. push() builds the push JSON, hands it to GetuiIntentService and builds
 * TalkRequestNotifyActivity from the intent it starts. The tests press reject-for-the-hour, reject
 * or accept, then check the call state, the store's rooms, limits and IM messages, and the
 * TalkActivity intent. One test points the IM port at a port with no listener; another shows that
 * stale pushes and a call in progress open nothing.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.beetle.im.IMService;
import com.evneren.gugu.R;
import com.evneren.gugu.component.push.getui.GetuiIntentService;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.notify.TalkRequestNotifyActivity;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A friend's talk request, as the push brings it: the request screen, turning it down (for the hour), accepting it (the caller is told over IM) or not while the IM server is down, and what keeps it out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TalkRequestTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Up to six digits from the nanosecond clock, used in the caller's nickname and the room
     * tokens so each run's values are its own.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;
    private String caller;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // An 11-digit phone: "137" then the last eight nanoTime digits, zero-padded.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // The caller exists only in the store and is never logged in; its id comes from the
            // new user map.
            Map<String, Object> friend = server.getStore().newUser();
            friend.put("nickname", "Caller" + run);
            caller = (String) friend.get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
        synchronized (server) {
            server.getStore().list("friends").add(Call.map("user_id", me, "friend_id", caller));
            server.getStore().list("friends").add(Call.map("user_id", caller, "friend_id", me));
            // the friend's call (RadioMatching/match_call_friend) made the room
            server.getStore().list("talk_rooms").add(0, Call.map("caller_id", caller, "receiver_id", me,
                    "caller_room_token", "r" + run + "-c", "receiver_room_token", "r" + run + "-m"));
        }
        // Consumes every start recorded so far, so in each test the next recorded start comes from
        // the push.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens the start opened
        }
    }

    @Test
    public void aRequestTurnedDownForTheHourClosesTheRoomAndKeepsTheFriendsCallsOut() throws Exception {
        TalkRequestNotifyActivity request = push(System.currentTimeMillis() / 1000);
        // The text is the push's user_nickname followed by the invitation text.
        assertEquals("Caller" + run + "正在邀请您一起连麦", ((TextView) request.findViewById(R.id.text_content)).getText().toString());
        // Showing the request sets the call state to 1; closing it sets it back to -1.
        assertEquals(1, SettingsManagement.user().getCallState());
        assertTrue(request.findViewById(R.id.reject_hour).performClick());
        assertTrue("never closed", idleUntil(request::isFinishing));
        assertEquals(-1, SettingsManagement.user().getCallState());
        synchronized (server) {
            // The room is gone, and there is exactly one limit row with me as user and the caller
            // as friend: the same shape RtcFriendTest plants for Fay.
            assertTrue(Call.where(server.getStore().list("talk_rooms"), "receiver_id", me).isEmpty());
            assertEquals(1, Call.where(Call.where(server.getStore().list("talk_limits"), "user_id", me), "friend_id", caller).size());
        }
    }

    @Test
    public void aPlainRefusalClosesTheRoomOnly() throws Exception {
        TalkRequestNotifyActivity request = push(System.currentTimeMillis() / 1000);
        assertTrue(request.findViewById(R.id.reject_btn).performClick());
        assertTrue("never closed", idleUntil(request::isFinishing));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("talk_rooms"), "receiver_id", me).isEmpty());
            // A plain refusal leaves no limit row at all for me, unlike reject_hour.
            assertTrue(Call.where(server.getStore().list("talk_limits"), "user_id", me).isEmpty());
        }
    }

    @Test
    public void acceptingTellsTheCallerOverImAndOpensTheTalk() throws Exception {
        // the user is on IM, as the app connects at its start
        GBUtil.checkGBPlatform().login(me).subscribe();
        // Waits until the IM service holds this login's token and reports a connection, so
        // accepting can send over IM.
        assertTrue("IM never connected", idleUntil(() -> SettingsManagement.getUserToken().equals(IMService.getInstance().getToken())
                && IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        TalkRequestNotifyActivity request = push(System.currentTimeMillis() / 1000);
        // Runs the main-thread work still queued before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.findViewById(R.id.accept_btn).performClick());
        Intent[] talk = new Intent[1];
        // next() consumes recorded starts until one targets TalkActivity.
        assertTrue("no talk opened", idleUntil(() -> (talk[0] = next(TalkActivity.class)) != null));
        assertEquals(caller, talk[0].getStringExtra(TalkActivity.EXTRA_TALK_TO));
        // The receiver joins with the token from the push; the caller's side of the room is the
        // "-c" token.
        assertEquals("r" + run + "-m", talk[0].getStringExtra(TalkActivity.EXTRA_TALK_ROOM_TOKEN));
        synchronized (server) {
            // the caller's IM gets the acceptance (talk type 2) from the user
            List<Map<String, Object>> told = Call.where(Call.where(server.getStore().list("im_messages"), "receiver", caller), "sender", me);
            assertEquals(1, told.size());
            // The content is a JSON string; its nested talk object holds the type.
            assertEquals(2, new JSONObject((String) told.get(0).get("content")).getJSONObject("talk").getInt("type"));
        }
    }

    @Test
    public void acceptingWhileTheImServerIsDownSaysSoAndStays() throws Exception {
        int closed;
        // Binds a loopback port the system picks and closes it at once, leaving a port number with
        // no listener.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = free.getLocalPort();
        }
        // The app's IM connection now targets that port, so the wait below expects
        // STATE_CONNECTFAIL under this login's token.
        SettingsManagement.global().put("im_server_port", closed);
        TalkRequestNotifyActivity request = push(System.currentTimeMillis() / 1000);
        assertTrue(idleUntil(() -> SettingsManagement.getUserToken().equals(IMService.getInstance().getToken())
                && IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTFAIL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.findViewById(R.id.accept_btn).performClick());
        // Accepting while IM is down shows this toast text.
        assertTrue(idleUntil(() -> "服务器开小差了，稍后再试试哦~".equals(ShadowToast.getTextOfLatestToast())));
        // The screen stays open, the room is kept, and no IM message reached the caller.
        assertTrue(!request.isFinishing());
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("talk_rooms"), "receiver_id", me).size());
            assertTrue(Call.where(server.getStore().list("im_messages"), "receiver", caller).isEmpty());
        }
    }

    @Test
    public void aRequestOlderThanAMinuteOrDuringACallOpensNothing() throws Exception {
        // A push 120 seconds old, past the one-minute limit in the test's name, so nothing opens.
        deliver(System.currentTimeMillis() / 1000 - 120);
        assertNull(shadowOf(app).getNextStartedActivity());
        // With call state 2, even a current push opens nothing.
        SettingsManagement.user().setCallState(2);
        deliver(System.currentTimeMillis() / 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The push of the friend's request, handed to the app's push service as the push SDK does; the screen it opens. */
    private TalkRequestNotifyActivity push(long time) throws Exception {
        // The push service starts the request screen itself, so the next recorded start must be
        // it, carrying the room token from the push.
        deliver(time);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TalkRequestNotifyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("r" + run + "-m", started.getStringExtra(TalkRequestNotifyActivity.EXTRA_ROOM_TOKEN));
        TalkRequestNotifyActivity request = Robolectric.buildActivity(TalkRequestNotifyActivity.class, started).setup().get();
        // Runs what the screen posted while being set up before it is handed to the test.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Consumes recorded starts in order and returns the first for the given class; null once none
     * are left, so idleUntil can retry.
     */
    private Intent next(Class<?> type) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Builds the transmit payload. It has messageType "95", the given time in Unix seconds, and
     * extra as a JSON string: type 1, the receiver room token, the caller's id parsed to a number,
     * an empty avatar and the nickname. A new push service is created on each call and given the
     * payload as UTF-8 bytes.
     */
    private void deliver(long time) throws Exception {
        JSONObject extra = new JSONObject().put("type", 1).put("room_token", "r" + run + "-m").put("user_id", Integer.parseInt(caller))
                .put("user_avatar", "").put("user_nickname", "Caller" + run);
        JSONObject push = new JSONObject().put("messageType", "95").put("time", time).put("extra", extra.toString());
        GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class).create().get();
        service.onReceiveMessageData(app, new GTTransmitMessage(push.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Polls for up to 20 seconds of wall time. Between checks it advances the main looper by 200
     * ms and sleeps 20 ms so IM and IO threads can progress. It returns false on timeout.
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
