package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.account.AccountActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.welcome.setting.nickname.InitNicknameActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.share.Share;
import com.evneren.lib.share.SharePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Third-party accounts on the back end, once the sign-in SDK grants access (here the test's own platforms, handed to the
 * app's Share registry in place of the stand-ins that refuse): binding and unbinding them on the account screen, and
 * logging in with one from the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ThirdPartyAccountTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    private final String qqUid = "qq" + System.nanoTime(), weiboUid = "wb" + System.nanoTime();

    private static long lastTap;

    /** A platform whose sign-in grants access at once, with its uid and a profile. */
    private static final class Granting extends SharePlatform {
        private final String name, uid;

        Granting(String name, String uid) {
            this.name = name;
            this.uid = uid;
        }

        @Override
        public String getPlatformName() {
            return name;
        }

        @Override
        public void login(ShareActionCallback callback) {
            HashMap<String, String> info = new HashMap<>();
            info.put(INFO_UID, uid);
            info.put(INFO_TOKEN, "token-" + uid);
            info.put(INFO_NICKNAME, "N" + uid.substring(uid.length() - 8));
            info.put(INFO_AVATAR, "https://example.org/" + uid + ".png");
            info.put(INFO_SEX, SEX_MAN);
            callback.onShareActionSuccess(name, info);
        }

        @Override
        public void share(ShareParams params, ShareActionCallback callback) {
            callback.onShareActionSuccess(name, new HashMap<>());
        }

        @Override
        public void logout() {
        }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        grant("QQ", qqUid);
        grant("weibo", weiboUid);
        Robolectric.buildActivity(StartActivity.class).setup();
        // the start installs (a device user) and moves on
        nextStarted();
    }

    @After
    public void letTheTapGuardLapse() throws Exception {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        ungrant();
    }

    /** The stand-ins' creators that grant replaced, by name, for ungrant to put back. */
    private static final Map<String, SharePlatform.PlatformCreator> REPLACED = new java.util.HashMap<>();

    /** The registry keeps the platforms it made: the test's own replaces the stand-in's under that name. */
    public static void grant(String name, String uid) throws Exception {
        registry("sPlatformMap").remove(name);
        if (!REPLACED.containsKey(name)) REPLACED.put(name, (SharePlatform.PlatformCreator) registry("sPlatformCreatorMap").get(name));
        Share.addPlatformCreator(new SharePlatform.PlatformCreator() {
            @Override
            public String getPlatformName() {
                return name;
            }

            @Override
            public SharePlatform createPlatform() {
                return new Granting(name, uid);
            }
        });
    }

    /** Puts the stand-ins back, so the next test's shares (in this process) meet the refusing stand-ins again. */
    public static void ungrant() throws Exception {
        for (Map.Entry<String, SharePlatform.PlatformCreator> e : REPLACED.entrySet()) {
            registry("sPlatformMap").remove(e.getKey());
            if (e.getValue() == null) registry("sPlatformCreatorMap").remove(e.getKey());
            else Share.addPlatformCreator(e.getValue());
        }
        REPLACED.clear();
    }

    /** One of the share registry's own maps: the platforms it made, or their creators by name. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> registry(String field) throws Exception {
        java.lang.reflect.Field f = Share.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Map<String, Object>) f.get(null);
    }

    @Test
    public void accountsBoundOnTheAccountScreenAreKeptUnboundAndShownAtTheNextLogin() throws Exception {
        String me = loggedIn();
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView qq = account.findViewById(R.id.qq), weibo = account.findViewById(R.id.weibo);
        String bound = app.getString(R.string.accredited), unbound = app.getString(R.string.unaccredit);
        assertEquals(unbound, qq.getText().toString());

        tap(account, R.id.gugu_aa_rlQQ);
        assertTrue(idleUntil(() -> bound.contentEquals(qq.getText().toString())));
        tap(account, R.id.gugu_aa_rlWeibo);
        assertTrue(idleUntil(() -> bound.contentEquals(weibo.getText().toString())));
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("bound_accounts"), "user_id", me).size());
            assertEquals(qqUid, Call.where(Call.where(server.getStore().list("bound_accounts"), "user_id", me), "name", "qq").get(0).get("username"));
        }

        // two bound: QQ may be unbound, after the dialog's confirm
        tap(account, R.id.gugu_aa_rlQQ);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.tv_confirm).performClick());
        assertTrue(idleUntil(() -> unbound.contentEquals(qq.getText().toString())));
        synchronized (server) {
            List<Map<String, Object>> left = Call.where(server.getStore().list("bound_accounts"), "user_id", me);
            assertEquals(1, left.size());
            assertEquals("weibo", left.get(0).get("name"));
        }

        // a new install knows nothing; logging in again brings back what the back end keeps
        SettingsManagement.global().put("weibo_uid", "");
        loggedIn(me);
        assertEquals(weiboUid, SettingsManagement.global().getString("weibo_uid", ""));
        assertEquals("", SettingsManagement.global().getString("qq_openid", ""));
    }

    @Test
    public void qqLoginSignsUpOnceThenLogsTheSameUserIn() throws Exception {
        String device = SettingsManagement.getUserId();
        Activity welcome = openLogin();
        tap(welcome, R.id.iv_accept_protocol);
        tap(welcome, R.id.qq);
        // a new account: the device user takes it and goes on to choose a nickname
        assertEquals(InitNicknameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SettingsManagement.isLogin());
        assertEquals(device, SettingsManagement.getUserId());
        synchronized (server) {
            assertEquals(device, String.valueOf(Call.where(server.getStore().list("bound_accounts"), "username", qqUid).get(0).get("user_id")));
        }

        // logged out (a new device user), the same QQ account logs that user in again: the bind answers error_371
        Object[] out = new Object[1];
        AccountRepository.reinstall().subscribe(p -> out[0] = p, e -> out[0] = e);
        assertTrue(idleUntil(() -> out[0] != null));
        assertNotEquals(device, SettingsManagement.getUserId());
        Object[] again = new Object[1];
        AccountRepository.get().loginQQ().subscribe(p -> again[0] = p, e -> again[0] = e);
        assertTrue(idleUntil(() -> again[0] != null));
        assertEquals(device, SettingsManagement.getUserId());
        assertEquals(false, AccountRepository.get().isRegisterStatusCache());
        assertEquals(qqUid, SettingsManagement.global().getString("qq_openid", ""));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("bound_accounts"), "username", qqUid).size());
        }
    }

    private Activity openLogin() throws Exception {
        WelcomeActivity.openWelcome(app, true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextStarted()).setup().get();
        assertTrue(idleUntil(() -> welcome.findViewById(R.id.qq) != null));
        return welcome;
    }

    private String loggedIn() throws Exception {
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        loggedIn(id);
        return id;
    }

    private void loggedIn(String id) throws Exception {
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertEquals(String.valueOf(login[0]), id, SettingsManagement.getUserId());
    }

    private Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /** A tap, a second after the last one: the app ignores taps closer than that (TPUtil.isFastClick, wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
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
