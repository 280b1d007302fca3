/*
 * Drives the gems recharge flow under Robolectric against an in-process stub server. setUp grants
 * every requested permission, runs the start screen until it launches its next screen, and seeds
 * two charge scales only when the store has none. The test logs a fresh phone user in through the
 * app's own repository call and sets the balance to 30 on the server. It then opens the recharge
 * screen, picks the 60 gems offer and follows the pay intent into the pay screen. There both pay
 * ways end in a refusal toast and the balance stays 30.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.app.wxapi.WXPayEntryActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Gems recharge: the offers, then paying for one on the pay screen, where the payment stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RechargeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "136" plus nanoTime's last eight digits, zero-padded: 1234567890123 % 100000000 = 67890123
     * gives "13667890123". Each run thus registers its own eleven-digit phone user in the shared
     * store.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        // Grants everything the manifest requests, so no runtime permission prompt stands between
        // the test and the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waiting for the start screen's next launch lets its startup work finish before a test
        // logs in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Every read or write of the store is done under the server's lock.
        synchronized (server) {
            // The check keeps a repeated setUp on the same store from adding the two offers twice.
            if (server.getStore().list("gems_charge_scales").isEmpty()) {
                server.getStore().list("gems_charge_scales").add(Call.map("gems", 60, "money", 6, "android_item", "gems_60", "url", ""));
                server.getStore().list("gems_charge_scales").add(Call.map("gems", 300, "money", 30, "android_item", "gems_300", "url", ""));
            }
        }
    }

    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        // Waits until 1100 ms after the last tap. For example, a tap at 5000 and now 5300 sleeps
        // 800 ms; the max(0, ...) turns an elapsed wait into no sleep.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
    }

    @Test
    public void aRechargeIsNotPaidByTheStandInsAndTheBalanceStays() throws Exception {
        String me = loggedIn();
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().users.get(me);
            // The same map is read back at the end, showing the failed payment left the balance
            // untouched.
            user.put("gems", 30);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WealthRechargeActivity.open(new ContextProxy(host), 7, 2);
        // The recharge screen is started for result, so its intent comes from the host's
        // for-result queue and is built by hand.
        Intent toRecharge = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity recharge = Robolectric.buildActivity(WealthRechargeActivity.class, toRecharge).setup().get();
        RecyclerView offers = recharge.findViewById(R.id.rv_content);
        String sixty = app.getString(R.string.format_count, 60);
        // the header shows the balance; the offers are below it
        assertTrue(idleUntil(() -> offers.getAdapter().getItemCount() == 4 && texts(offers).contains("30")));
        // offer() searches only attached children, so the offer rows must be scrolled into the
        // laid-out part of the list.
        offers.scrollToPosition(2);
        assertTrue(idleUntil(() -> offer(offers, sixty) != null
                && texts(offers).contains(app.getString(R.string.format_count, 300)) && texts(offers).contains("6")));

        // nothing chosen yet: paying is off; choosing the 60 gems offer turns it on
        assertFalse(recharge.findViewById(R.id.tv_pay).isEnabled());
        // performClick returns true only when a click listener ran, so this also proves the cell
        // is clickable.
        assertTrue(offer(offers, sixty).performClick());
        assertTrue(idleUntil(() -> recharge.findViewById(R.id.tv_pay).isEnabled()));
        tap(recharge, R.id.tv_pay);
        Intent toPay = shadowOf(recharge).getNextStartedActivityForResult().intent;
        // The product id is the seeded offer's android_item, and the uid is the user logged in
        // above.
        assertEquals("gems_60", toPay.getStringExtra(PayUtil.EXTRA_PAY_PID));
        assertEquals(me, toPay.getStringExtra(PayUtil.EXTRA_PAY_UID));

        // the pay screen (QQ wallet by default, then WeChat): neither is installed, so the order is not paid
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, toPay).setup().get();
        assertTrue(pay.findViewById(R.id.tv_pay).isEnabled());
        tap(pay, R.id.tv_pay);
        // The first pay tap uses the pay way chosen on arrival and ends in that way's no-support
        // toast.
        assertTrue(idleUntil(() -> app.getString(R.string.msg_qq_pay_no_support).equals(ShadowToast.getTextOfLatestToast())));
        tap(pay, R.id.tv_pay_way_wechat);
        tap(pay, R.id.tv_pay);
        assertTrue(idleUntil(() -> app.getString(R.string.msg_wechat_pay_no_support).equals(ShadowToast.getTextOfLatestToast())));
        // The pay screen stays open with RESULT_CANCELED, so no payment result goes back to the
        // recharge screen.
        assertFalse(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        synchronized (server) {
            assertEquals(30, user.get("gems"));
        }
    }

    /** The offer cell whose count reads so. */
    private static View offer(RecyclerView list, String count) {
        // Returns the first attached cell whose tv_charge_count text equals count exactly, or null
        // when none is laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_charge_count);
            if (tv != null && count.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first walk that collects every TextView's text in child order, through all nested
     * ViewGroups.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        // Either the login result or its error lands in the one-slot array; the assert message
        // below prints it when the login did not stick.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    /** A finger on the control, in the window, a second after the last one (the app's click throttles run on the wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Same 1100 ms spacing as the @After.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        // The control must exist and lie inside the window, since Shown.tap acts like a finger;
        // the message names the missing control's resource entry.
        assertTrue("off the window: " + a.getResources().getResourceEntryName(id), v != null && Shown.inWindow(v));
        Shown.tap(v);
        lastTap = System.currentTimeMillis();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Until a 20 s wall-clock deadline, it checks the condition, then advances the main looper
        // 200 ms and sleeps 20 ms of real time so background work can post back. It returns false
        // on timeout and leaves the assert to the caller.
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
