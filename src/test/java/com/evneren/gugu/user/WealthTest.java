package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.MoneyConvertActivity;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.user.controllers.CoinsDetailActivityController;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;
import com.evneren.gugu.modules.user.dialog.RemainingBalanceLackDialog;
import com.evneren.gugu.modules.user.domain.CoinsChargeScale;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Wealth: the balances screen, then exchanging gems for coins on the convert screen the app opens for coins,
 * then the coins detail listing the exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WealthTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(nextStarted());
        synchronized (server) {
            // the offers of this test (a class before it in the fork may have left others)
            server.getStore().list("coins_exchange_scales").clear();
            server.getStore().list("coins_exchange_scales").add(Call.map("gems", 60, "coins", 600, "money", 0, "android_item", ""));
            server.getStore().list("coins_exchange_scales").add(Call.map("gems", 200, "coins", 2000, "money", 0, "android_item", ""));
        }
    }

    /** The app's fast-click guard is static and on the wall clock: let it lapse, so the next test's first tap counts. */
    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
    }

    @Test
    public void balancesShowAndGemsBuyCoinsButNotBeyondTheBalance() throws Exception {
        String me = loggedIn();
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().users.get(me);
            user.put("gems", 100);
            user.put("coins", 5);
        }
        MyWealthActivity.open(app);
        Activity wealth = Robolectric.buildActivity(MyWealthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView coins = wealth.findViewById(R.id.coin_num);
        TextView gems = wealth.findViewById(R.id.textViewDiamond);
        assertTrue(idleUntil(() -> "5".equals(coins.getText().toString()) && gems.getText().toString().endsWith("100")));

        // the convert screen, opened for coins as the app's coin entries open it
        GoldConvertController.open(wealth, 1005, 2, GoldConvertController.class);
        Intent toConvert = shadowOf(wealth).getNextStartedActivityForResult().intent;
        Activity convert = Robolectric.buildActivity(MoneyConvertActivity.class, toConvert).setup().get();
        RecyclerView offers = convert.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> texts(offers).contains("5")));
        offers.scrollToPosition(offers.getAdapter().getItemCount() - 1);
        assertTrue(idleUntil(() -> offer(offers, 60) != null && offer(offers, 200) != null));

        // 60 gems for 600 coins
        assertTrue(offer(offers, 60).performClick());
        tap(convert, R.id.tv_action);
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Integer.valueOf(605).equals(user.get("coins"));
            }
        }));
        synchronized (server) {
            assertEquals(40, user.get("gems"));
        }
        // the screen reloads the balances it shows at the top
        offers.scrollToPosition(0);
        assertTrue(idleUntil(() -> texts(offers).contains("605")));
        offers.scrollToPosition(offers.getAdapter().getItemCount() - 1);
        assertTrue(idleUntil(() -> offer(offers, 200) != null));

        // 200 gems: more than is left, the back end refuses, the app says so and nothing moves
        assertTrue(offer(offers, 200).performClick());
        tap(convert, R.id.tv_action);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RemainingBalanceLackDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(convert.isFinishing());
        synchronized (server) {
            assertEquals(40, user.get("gems"));
            assertEquals(605, user.get("coins"));
        }

        // the coins detail lists the exchange, and only the one that went through
        CoinsDetailActivityController.open(wealth);
        Activity detail = Robolectric.buildActivity(BackTitleBarContainerActivity.class,
                shadowOf(wealth).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("+600")));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("60 gems for 600 coins"));
        assertFalse(texts(detail.getWindow().getDecorView()).contains("+2000"));
    }

    /** The offer cell for that many gems (cells carry their offer as the tag). */
    private static View offer(RecyclerView list, int gems) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof CoinsChargeScale && ((CoinsChargeScale) tag).getGems() == gems) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private String registeredUser(String password) {
        synchronized (server) {
            return (String) server.getStore().register(server.getStore().newUser(), phone, password).get("user_id");
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id = registeredUser("pass1234");
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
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

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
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
