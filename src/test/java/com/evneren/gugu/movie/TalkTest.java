package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.module.live.talk.TalkService;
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

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The talk screen, opened with what its callers pass (the accepted request of a friend, a voice match with a
 * stranger): whom it shows, and the talk reported to the server. The IM signals that open it in the app are
 * tested with its callers (VoiceMatchingTest, RtcFriendTest, TalkRequestTest); here it is started as they do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TalkTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;
    private String other;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "Other" + run);
            u.put("sex", "0");
            other = (String) u.get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void anAcceptedFriendsCallShowsTheFriendByNameAndIsReportedAsAFriendsTalk() throws Exception {
        synchronized (server) {
            server.getStore().list("friends").add(Call.map("user_id", me, "friend_id", other));
            server.getStore().list("friends").add(Call.map("user_id", other, "friend_id", me));
        }
        TalkActivity talk = open(false, "r" + run);
        TextView name = talk.findViewById(R.id.other_name_text);
        assertTrue(String.valueOf(name.getText()), idleUntil(() -> ("Other" + run).equals(name.getText().toString())));
        assertTrue("talk never reported", idleUntil(() -> talks().size() == 1));
        assertEquals(2, talks().get(0).get("type"));
        assertEquals(2, SettingsManagement.user().getCallState()); // in a call
    }

    @Test
    public void aVoiceMatchWithAStrangerKeepsThemAnonymous() throws Exception {
        TalkActivity talk = open(true, "m" + run);
        TextView name = talk.findViewById(R.id.other_name_text);
        assertTrue(String.valueOf(name.getText()), idleUntil(() -> "匿名小姐姐".equals(name.getText().toString())));
        assertTrue("talk never reported", idleUntil(() -> talks().size() == 1));
        assertEquals(1, talks().get(0).get("type"));
    }

    @Test
    public void withoutARoomTheScreenCloses() {
        TalkActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), true, other, "");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(TalkActivity.class, open).create().get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** The talk screen as its callers open it; the talk service it starts and binds runs through the host. */
    private TalkActivity open(boolean isCaller, String room) {
        TalkActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), isCaller, other, room);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<TalkActivity> screen = Robolectric.buildActivity(TalkActivity.class, open).create();
        assertEquals(room, shadowOf(app).getNextStartedService().getStringExtra(TalkService.EXTRA_ROOM_TOKEN));
        return screen.start().resume().visible().get();
    }

    private List<Map<String, Object>> talks() {
        synchronized (server) {
            return Call.where(Call.where(server.getStore().list("talk_calls"), "user_id", me), "receiver_id", other);
        }
    }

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
