/*
 * Tests anonymous voice matching against the stub server. setUp logs a fresh user in. Each test
 * sets the local call state, opens MatchingActivity as the app does, then polls the screen and the
 * server's talk_queue. A second user is played by posting straight to the server's matching
 * endpoint with that user's session token, and the match shows up as the TalkActivity launch the
 * waiting screen makes. The call state decides whether matching opens: with -1 it opens, and with
 * 1 it answers with a toast and starts nothing.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.module.live.matching.MatchingService;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Anonymous voice matching: the waiting screen, the user waiting on the server, the match a second user makes (told over IM) that moves the waiting one to the talk, and the failure page when nobody answers in time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class VoiceMatchingTest {
    /**
     * The same stub server the app talks to; store reads and writes take its lock because it
     * answers on its own threads.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix of up to six clock digits that keeps this run's seeded titles and tokens apart from
     * other tests', e.g. nanoTime 12345678901 gives "678901".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // 137 plus eight zero-padded clock digits, e.g. nanoTime 1234 gives 13700001234, so each
        // run registers an unused number.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // The login answers on an io thread; the array records the profile or the failure, and the
        // message below shows it if the login did not take.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void waitingUserIsQueuedAndTimesOutToTheMatchFailedPage() throws Exception {
        synchronized (server) {
            // A tip and a recommended serial for the waiting screen; the serial goes to the head
            // of comic_groups and the test waits for its title to appear.
            server.getStore().list("match_tips").add(Call.map("message", "Tip" + run));
            server.getStore().list("comic_groups").add(0, Call.map("group_id", "g" + run, "title", "Night bus " + run,
                    "cover", "", "author_id", "1", "state", "1"));
        }
        // -1 is the state under which matching opens; aCallInProgressKeepsMatchingShut shows that
        // 1 refuses it.
        SettingsManagement.user().setCallState(-1);
        // The last argument, 0, comes back as the service's match-sex extra, checked with -1 as
        // the default so a missing extra fails.
        MatchingActivity.openForAnonymous(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        Intent open = started(MatchingActivity.class);
        // the screen starts and binds the matching service, which runs through the host
        Activity matching = Robolectric.buildActivity(MatchingActivity.class, open).setup().get();
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra(MatchingService.EXTRA_MATCH_SEX, -1));
        View root = matching.getWindow().getDecorView();
        assertTrue("recommended serial not shown", idleUntil(() -> findText(root, "Night bus " + run) != null));
        // queued() reaches 1 once the app has put me into the server's waiting queue.
        assertTrue("never queued", idleUntil(() -> queued() == 1));
        // five minutes without a match
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        TextView error = matching.findViewById(R.id.error_text);
        assertTrue("no failure page", idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("匹配失败TAT，丰富标签能增加匹配概率哦", error.getText().toString());
        assertEquals(View.VISIBLE, matching.findViewById(R.id.btn_add_tags).getVisibility());
        // The failure also takes me out of the server's queue.
        assertTrue("still queued", idleUntil(() -> queued() == 0));
    }

    @Test
    public void aSecondUserMatchingMeetsTheWaitingOneWhoMovesToTheTalk() throws Exception {
        String other;
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "Stranger" + run);
            other = (String) u.get("user_id");
            // The token lets the request below act as the other user.
            server.getStore().sessions.put("tok" + run, other);
        }
        SettingsManagement.user().setCallState(-1);
        MatchingActivity.openForAnonymous(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        Intent open = started(MatchingActivity.class);
        Activity matching = Robolectric.buildActivity(MatchingActivity.class, open).setup().get();
        assertTrue("never queued", idleUntil(() -> queued() == 1));

        // the other user comes to matching (anyone) on their own device
        HttpURLConnection http = (HttpURLConnection) new URL(server.getApiUrl() + "?m=Api&c=RadioMatching&a=get_match_suc").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Authenticated as the other user through the seeded token; the body asks for sex=2.
        http.setRequestProperty("MAuthorization", "c:tok" + run + ":s");
        http.getOutputStream().write("sex=2".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());

        Intent[] talk = new Intent[1];
        // next() drains launches in order, dropping any that are not TalkActivity, until the talk
        // screen's intent appears.
        assertTrue("no talk opened", idleUntil(() -> (talk[0] = next(TalkActivity.class)) != null));
        assertEquals(other, talk[0].getStringExtra(TalkActivity.EXTRA_TALK_TO));
        // The waiting user enters the talk as the caller, and the matching screen closes behind
        // it.
        assertTrue(talk[0].getBooleanExtra(TalkActivity.EXTRA_IS_CALLER, false));
        assertTrue(matching.isFinishing());
        synchronized (server) {
            // The server made a room with me as caller and other as receiver; the talk screen gets
            // the caller's room token from it.
            Map<String, Object> room = Call.where(server.getStore().list("talk_rooms"), "caller_id", me).get(0);
            assertEquals(other, room.get("receiver_id"));
            assertEquals(room.get("caller_room_token"), talk[0].getStringExtra(TalkActivity.EXTRA_TALK_ROOM_TOKEN));
            // After the match neither user is left in the waiting queue.
            assertTrue(server.getStore().list("talk_queue").stream().noneMatch(w -> me.equals(w.get("user_id")) || other.equals(w.get("user_id"))));
        }
    }

    @Test
    public void aCallInProgressKeepsMatchingShut() {
        // With state 1 the open is refused with the toast below and no activity is launched.
        SettingsManagement.user().setCallState(1);
        MatchingActivity.openForAnonymous(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        assertEquals("正在连麦中（找不到悬浮窗？退出应用重进可以解决哦~）", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Number of queue rows for me, read under the server lock.
     */
    private int queued() {
        synchronized (server) {
            return Call.where(server.getStore().list("talk_queue"), "user_id", me).size();
        }
    }

    /**
     * Consumes started activities until one of the given type, returning null when none remain so
     * it can be polled.
     */
    private Intent next(Class<?> type) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Looks at up to 20 launches and returns the first of the given type; launches before it are
     * consumed. Stops early when none remain and then fails with the class name.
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
     * Depth-first exact match on the text; unlike the talk test's search it does not require the
     * view to be shown.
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
     * Polls up to 20 s of real time, checking before each step; each step advances the looper 200
     * ms of its clock and sleeps 20 ms. Returns false on timeout.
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
