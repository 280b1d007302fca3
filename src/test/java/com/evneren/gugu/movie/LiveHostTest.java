/*
 * Robolectric tests of the host's live room against the stub server: ending the live, keeping it
 * on, a viewer's chat line arriving, and the add-music page with switch 32. setUp logs in a new
 * host by phone and seeds a character, an ongoing live started 65 seconds ago and two visitors.
 * open() launches and settles the room, and idleUntil polls the screen or the store, whose
 * accesses all sit inside synchronized(server).
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.host.view.bgmusic.AddBgMusicDialog;
import com.evneren.gugu.module.live.host.view.bgmusic.addmusic.AddBgMusicFragment;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.modules.StartActivity;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The host's live room: ending the live shows its overview (audience, time); keeping it live changes nothing; a viewer's line shows in its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveHostTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last six digits of nanoTime, added to ids and names so this instance's rows stay apart
     * from others in the store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;
    /**
     * The seeded studio map, also held in the store's list; status checks read it directly.
     */
    private Map<String, Object> live;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launches StartActivity and takes the activity it starts off the queue, so open() later
        // reads the room's own intent.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "138" plus eight zero-padded digits, a new number for each test instance.
        String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234").put("nickname", "Host" + run);
        }
        Object[] login = new Object[1];
        // Runs on the io scheduler and stores either the profile or the failure, so the wait also
        // ends on failure.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
        synchronized (server) {
            server.getStore().files.put("character/" + me + ".json", "{}".getBytes(StandardCharsets.UTF_8));
            // The character row points at the empty JSON file stored just above.
            server.getStore().list("characters").add(Call.map("character_id", "c" + me, "user_id", me, "json_data", "character/" + me + ".json"));
            // live for 65 seconds, two listeners; a live id is a number (the app takes it as the IM room id)
            live = Call.map("studio_id", "7" + run, "user_id", me, "studio_cover", "cover/" + me + ".png", "studio_title", "Tonight",
                    "studio_label", Arrays.asList("chat"), "character_id", "c" + me,
                    "studio_time", String.valueOf(System.currentTimeMillis() / 1000 - 65), "status", "1");
            server.getStore().list("studios").add(0, live);
            for (int k = 0; k < 2; k++) {
                // Two visitors, which the overview later reports as a viewer count of "2".
                server.getStore().list("live_visitors").add(Call.map("studio_id", "7" + run, "user_id", server.getStore().newUser().get("user_id")));
            }
        }
    }

    @Test
    public void endingTheLiveStopsItAndShowsItsOverview() throws Exception {
        LiveHostActivity host = open();
        // Back does not leave at once; it opens a dialog asking whether to end the live.
        host.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("真的要结束直播吗？", ((TextView) ask.findViewById(R.id.content_text)).getText().toString());
        // In this dialog, the cancel button is the one that ends the live.
        assertTrue(ask.findViewById(R.id.textViewCancel).performClick()); // 狠心离开
        // Waits for the finish dialog to show a viewer count matching the two seeded visitors.
        assertTrue("no overview", idleUntil(() -> overview(host) != null
                && "2".equals(((TextView) overview(host).getView().findViewById(R.id.tv_viewer_count)).getText().toString())));
        assertEquals("Host" + run, ((TextView) overview(host).getView().findViewById(R.id.tv_name)).getText().toString());
        String ran = ((TextView) overview(host).getView().findViewById(R.id.tv_time)).getText().toString();
        // The regex accepts 00:01:00 through 00:01:19: 65 seconds at seeding, plus up to 14 more
        // seconds for setup and the waits.
        assertTrue(ran, ran.matches("00:01:[01]\\d")); // live for 65 s when the test began
        synchronized (server) {
            // Ending the live sets its status to "0" in the store.
            assertEquals("0", live.get("status"));
        }
    }

    @Test
    public void keepingTheLiveLeavesItOn() throws Exception {
        LiveHostActivity host = open();
        host.onBackPressed();
        // The confirm button keeps the live running.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick()); // 继续直播
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time, the activity is not finishing and the status is still
        // "1".
        assertFalse(host.isFinishing());
        synchronized (server) {
            assertEquals("1", live.get("status"));
        }
    }

    @Test
    public void aViewersLineShowsInTheHostsRoomChat() throws Exception {
        LiveHostActivity host = open();
        String room = "7" + run; // the IM room is the live id as a number
        // The host must have joined the IM room before the viewer's line is sent.
        assertTrue("host not in the room", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("im_room_members"), "room_id", room), "user_id", me).isEmpty();
            }
        }));
        // A session token mapped to a new user id, so the server takes the request below as that
        // viewer.
        String token = "viewer" + run;
        User viewer = new User();
        synchronized (server) {
            viewer.userId = (String) server.getStore().newUser().get("user_id");
            server.getStore().sessions.put(token, viewer.userId);
        }
        viewer.nickname = "Viewer" + run;
        viewer.userLevel = new UserLevel();
        LiveUser sender = new LiveUser();
        sender.userInfo = viewer;
        sender.permission = LiveUser.PERMISSION_AUDIENCE;
        // Builds a text message from the viewer as an audience member, then wraps it as a room
        // message body; its raw string is what gets sent.
        String raw = LiveMessageParser.wrapLiveMessageToGBMessageLiveBody(LiveMessageParser.createTextMessage(sender, "Nice show " + run), 0).getRaw();
        // the viewer's device sends the line to the room
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/?m=Api&c=Im&a=send_room").openConnection();
        // The form body names the room as receiver and carries the raw message URL-encoded, and
        // the header carries the viewer's token.
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "im:" + token + ":");
        http.getOutputStream().write(("receiver=" + room + "&content=" + URLEncoder.encode(raw, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The server must accept the send with HTTP 200 before the test waits for the line.
        assertEquals(200, http.getResponseCode());
        http.disconnect();
        // Passes once any TextView under live_message contains the sent text.
        assertTrue("line not shown", idleUntil(() -> findText(host.findViewById(R.id.live_message), "Nice show " + run) != null));
    }

    /**
     * Depth first, returning the first TextView whose text contains the string, or null.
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

    /** The music panel's add page offers network music only while the operator's switch 32 is on. */
    @Test
    public void theAddMusicPageOffersNetworkMusicWhenTheSwitchIsOn() throws Exception {
        synchronized (server) {
            // Adds a switch 32 row only when none exists. This test leaves the row in place
            // afterwards.
            if (Call.where(server.getStore().list("app_switches"), "type", "32").isEmpty()) {
                server.getStore().list("app_switches").add(Call.map("type", "32", "status", 1));
            }
        }
        LiveHostActivity host = open();
        View music = host.findViewById(R.id.music_btn);
        assertTrue(Shown.inWindow(music));
        Shown.tap(music);
        // The newest dialog is the music panel opened by the button.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue("no music panel", panel != null && panel.isShowing());
        Shown.tap(panel.findViewById(R.id.tv_add_bugmusic));
        Fragment[] add = new Fragment[1];
        assertTrue("no add page", idleUntil(() -> {
            // The add dialog is found by its class name as a tag, and the add page inside its
            // child manager the same way.
            Fragment d = host.getSupportFragmentManager().findFragmentByTag(AddBgMusicDialog.class.getName());
            add[0] = d == null ? null : d.getChildFragmentManager().findFragmentByTag(AddBgMusicFragment.class.getName());
            return add[0] != null && add[0].getView() != null;
        }));
        // Network music must become shown once the switch answer arrives.
        assertTrue("network music not offered", idleUntil(() -> add[0].getView().findViewById(R.id.tv_add_network_bugmusic).isShown()));
        // The local music entry is enabled as well.
        assertTrue(add[0].getView().findViewById(R.id.tv_add_local_bugmusic).isEnabled());
    }

    /**
     * Starts the room through a ContextProxy and builds the activity from the queued intent.
     */
    private LiveHostActivity open() throws Exception {
        LiveHostActivity.open(new ContextProxy(app), "7" + run);
        LiveHostActivity host = Robolectric.buildActivity(LiveHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the error page is not visible, then runs five seconds of looper time so the
        // room's first loads finish.
        assertTrue("room never shown", idleUntil(() -> host.findViewById(R.id.error_page).getVisibility() != android.view.View.VISIBLE
));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return host;
    }

    /**
     * Returns the top-level LiveFinishDialog once it has a view, and null otherwise.
     */
    private static Fragment overview(LiveHostActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("LiveFinishDialog") && f.getView() != null) return f;
        }
        return null;
    }

    /**
     * Polls for at most 20 seconds of wall clock, running 200 ms of looper time and sleeping 20 ms
     * on each pass, and returns false on timeout.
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
