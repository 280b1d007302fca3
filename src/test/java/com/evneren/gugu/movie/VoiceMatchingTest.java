package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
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

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Anonymous voice matching: the waiting screen, the user waiting on the server, and the failure page when nobody answers in time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class VoiceMatchingTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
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
            server.getStore().list("match_tips").add(Call.map("message", "Tip" + run));
            server.getStore().list("comic_groups").add(0, Call.map("group_id", "g" + run, "title", "Night bus " + run,
                    "cover", "", "author_id", "1", "state", "1"));
        }
        SettingsManagement.user().setCallState(-1);
        MatchingActivity.openForAnonymous(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        Intent open = started(MatchingActivity.class);
        // the screen binds the matching service it starts
        MatchingService service = Robolectric.buildService(MatchingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MatchingService.class), service.onBind(open));
        Activity matching = Robolectric.buildActivity(MatchingActivity.class, open).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(0, start.getIntExtra(MatchingService.EXTRA_MATCH_SEX, -1));
        service.onStartCommand(start, 0, 1);
        View root = matching.getWindow().getDecorView();
        assertTrue("recommended serial not shown", idleUntil(() -> findText(root, "Night bus " + run) != null));
        assertTrue("never queued", idleUntil(() -> queued() == 1));
        // five minutes without a match
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        TextView error = matching.findViewById(R.id.error_text);
        assertTrue("no failure page", idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("匹配失败TAT，丰富标签能增加匹配概率哦", error.getText().toString());
        assertEquals(View.VISIBLE, matching.findViewById(R.id.btn_add_tags).getVisibility());
        assertTrue("still queued", idleUntil(() -> queued() == 0));
    }

    @Test
    public void aCallInProgressKeepsMatchingShut() {
        SettingsManagement.user().setCallState(1);
        MatchingActivity.openForAnonymous(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        assertEquals("正在连麦中（找不到悬浮窗？退出应用重进可以解决哦~）", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private int queued() {
        synchronized (server) {
            return Call.where(server.getStore().list("talk_queue"), "user_id", me).size();
        }
    }

    private Intent started(Class<?> type) {
        for (int i = 0; i < 20; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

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

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
