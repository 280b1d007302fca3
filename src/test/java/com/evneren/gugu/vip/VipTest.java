/*
 * Drives the VIP screens under Robolectric against the stub server. setUp registers a user,
 * replaces the privilege and price lists with two entries each, and logs in on the io scheduler.
 * Each of the four tests opens a screen through its own open() call, takes the started intent from
 * the launcher's shadow, builds the activity, and pumps the main looper until the expected text
 * shows. The tests cover buying up to a pay screen that refuses the QQ payment, an empty price
 * list, a VIP's days left with its records and privileges, and the member centre's levels. The
 * user map is shared from setUp with the tests, which edit it under the server's lock.
 */
package com.evneren.gugu.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.app.wxapi.WXPayEntryActivity;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.VipCenterActivity;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.vip.privilegelist.PrivilegeListActivity;
import com.evneren.gugu.modules.vip.record.VipRecordActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** VIP home, buying through the pay screen (the payment stand-ins answer unpaid), records and privileges; the member centre's levels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class VipTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone number is "137" followed by eight digits taken from nanoTime.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * This is the store's own user map, set in setUp. Tests change the VIP expiry and growth on it
     * directly.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            user.put("nickname", "vip" + user.get("user_id"));
            // Both lists are cleared before seeding, so only these entries exist, whatever earlier
            // tests left behind.
            server.getStore().list("vip_privileges").clear();
            server.getStore().list("vip_privileges").add(Call.map("privilege_id", 1, "title", "Ad free", "desc", "No ads anywhere", "icon", "", "title_image", ""));
            server.getStore().list("vip_privileges").add(Call.map("privilege_id", 2, "title", "Gold badge", "desc", "A badge by your name", "icon", "", "title_image", ""));
            server.getStore().list("vip_prices").clear();
            server.getStore().list("vip_prices").add(Call.map("vip_tag", "vip_30", "days", 30, "price", 12.0, "present_img", "", "display_type", 1));
            server.getStore().list("vip_prices").add(Call.map("vip_tag", "vip_90", "days", 90, "price", 30.0, "present_img", "", "display_type", 1));
        }
        Object[] login = new Object[1];
        // login[0] ends up holding the profile or the failure, and either one ends the wait below.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void buyingVipGoesToThePayScreenWhichAnswersUnpaidAndTheStateStays() throws Exception {
        AppCompatActivity home = openHome();
        assertTrue(idleUntil(() -> home.findViewById(R.id.no_vip_desc) != null
                && ((TextView) home.findViewById(R.id.no_vip_desc)).getText().length() > 0));
        TextView desc = home.findViewById(R.id.no_vip_desc);
        // With no VIP, the header shows the recharge description and the days-left line is gone.
        assertEquals(app.getString(R.string.vip_home_header_recharge_desc, 2), desc.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.vip_last_text).getVisibility());
        assertTrue(idleUntil(() -> shown(home.findViewById(R.id.recycler_view), "Ad free") && shown(home.findViewById(R.id.recycler_view), "Gold badge")));

        // buy: the price dialog loads the prices, the first is chosen, buy now opens the pay screen for it
        assertTrue(home.findViewById(R.id.buy_btn).performClick());
        idle(2);
        // The price dialog is found by the fragment tag "buyVip".
        DialogFragment buy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("buyVip");
        assertNotNull(buy);
        View buyNow = buy.getView().findViewById(R.id.tv_buy_now);
        // Buy now becomes visible only after the prices have loaded; the 90-day row shows both are
        // listed.
        assertTrue(idleUntil(() -> buyNow.getVisibility() == View.VISIBLE));
        assertTrue(shown(buy.getView(), app.getString(R.string.format_day_count, 90)));
        buyNow.performClick();
        idle(2);
        // With no price tapped, the first one (vip_30 at 12.0) is the one passed to the pay
        // screen, which is started for a result.
        ShadowActivity.IntentForResult started = payScreenStarted(home);
        assertNotNull("no pay screen", started);
        assertEquals("vip_30", started.intent.getStringExtra(PayUtil.EXTRA_PAY_PID));
        assertEquals(12.0, started.intent.getDoubleExtra(PayUtil.EXTRA_PAY_MONEY, 0), 0.001);

        // pay with QQ: the stand-in QQ takes no payment
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
        idle(2);
        pay.findViewById(R.id.tv_pay_way_qq).performClick();
        idle(2);
        pay.findViewById(R.id.tv_pay).performClick();
        idle(5);
        // Choosing QQ and paying only gives the "not supported" toast, and the screen's result is
        // not RESULT_OK.
        assertEquals(app.getString(R.string.msg_qq_pay_no_support),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // the VIP state stays: the server keeps no VIP and a fresh home still shows the buy offer
        synchronized (server) {
            // vip_expiry is still unset, so the server granted no VIP.
            assertNull(user.get("vip_expiry"));
        }
        AppCompatActivity again = openHome();
        assertTrue(idleUntil(() -> again.findViewById(R.id.no_vip_desc) != null
                && ((TextView) again.findViewById(R.id.no_vip_desc)).getText().length() > 0));
        // A newly opened home still shows the buy label rather than the renew one.
        assertEquals(app.getString(R.string.vip_home_header_buy), ((TextView) again.findViewById(R.id.buy_btn)).getText().toString());
    }

    @Test
    public void withNoPricesBuyNowStaysHiddenAndNothingIsPaid() throws Exception {
        synchronized (server) {
            server.getStore().list("vip_prices").clear();
        }
        AppCompatActivity home = openHome();
        assertTrue(idleUntil(() -> home.findViewById(R.id.no_vip_desc) != null
                && ((TextView) home.findViewById(R.id.no_vip_desc)).getText().length() > 0));
        assertTrue(home.findViewById(R.id.buy_btn).performClick());
        idle(2);
        DialogFragment buy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("buyVip");
        // Ten rounds give the empty price list time to load before buy now is checked.
        idle(10);
        View buyNow = buy.getView().findViewById(R.id.tv_buy_now);
        assertEquals(View.GONE, buyNow.getVisibility());
        buyNow.performClick();
        idle(2);
        // Even clicked, the hidden buy now starts no pay screen.
        assertNull(payScreenStarted(home));
    }

    @Test
    public void aVipSeesDaysLeftRecordsAndPrivileges() throws Exception {
        synchronized (server) {
            // Expiry is in seconds: now + 5 × 86400 − 60. For now = 1_000_000 that is 1_431_940,
            // one minute short of five full days, and the header is expected to read 5.
            user.put("vip_expiry", System.currentTimeMillis() / 1000 + 5 * 86400 - 60);
            // Records belong to this user through user_id.
            server.getStore().list("vip_records").add(Call.map("user_id", user.get("user_id"), "log_id", 1, "create_time", "2026-12-01", "log_desc", "30 days VIP", "price", "12"));
            server.getStore().list("vip_records").add(Call.map("user_id", user.get("user_id"), "log_id", 2, "create_time", "2026-12-02", "log_desc", "90 days VIP", "price", "30"));
        }
        AppCompatActivity home = openHome();
        assertTrue(idleUntil(() -> home.findViewById(R.id.vip_last_text) != null
                && home.findViewById(R.id.vip_last_text).getVisibility() == View.VISIBLE));
        TextView days = home.findViewById(R.id.vip_last_text);
        String fiveDays = app.getString(R.string.vip_home_end_date, 5);
        assertTrue(days.getText().toString(), idleUntil(() -> fiveDays.equals(days.getText().toString())));
        assertEquals(app.getString(R.string.vip_home_header_renew), ((TextView) home.findViewById(R.id.buy_btn)).getText().toString());

        // records, from the title bar's action
        tap(((TextActionTitleBar) home.findViewById(R.id.title_bar)).getTextActionView());
        Intent recordIntent = started(home, VipRecordActivity.class);
        assertNotNull(recordIntent);
        Activity records = Robolectric.buildActivity(VipRecordActivity.class, recordIntent).setup().get();
        assertTrue(idleUntil(() -> shown(records.findViewById(R.id.recycler_view), "30 days VIP")
                && shown(records.findViewById(R.id.recycler_view), "90 days VIP")));

        // privileges, from a tapped privilege
        assertTrue(idleUntil(() -> shown(home.findViewById(R.id.recycler_view), "Gold badge")));
        // Tapping a privilege's text taps its nearest clickable parent, which opens the privilege
        // list.
        clickText(home.findViewById(R.id.recycler_view), "Gold badge");
        Intent privIntent = started(home, PrivilegeListActivity.class);
        assertNotNull(privIntent);
        Activity privileges = Robolectric.buildActivity(PrivilegeListActivity.class, privIntent).setup().get();
        assertTrue(idleUntil(() -> shown(privileges.findViewById(R.id.recycler_view), "No ads anywhere")
                && shown(privileges.findViewById(R.id.recycler_view), "A badge by your name")));
    }

    @Test
    public void memberCentreShowsMyLevelsPrivilegesAndAnotherLevelOnTap() throws Exception {
        synchronized (server) {
            server.getStore().list("vip_levels").clear();
            // The three levels have exp 0, 100 and 200, with two privileges each. Growth 150 is at
            // least 100 and below 200, so level 2 is current.
            for (int level = 1; level <= 3; level++) {
                java.util.List<Object> privileges = new java.util.ArrayList<>();
                privileges.add(Call.map("type", 1, "name", "Badge L" + level, "image", "", "desc", "A badge for level " + level));
                privileges.add(Call.map("type", 2, "name", "Frame L" + level, "image", "", "desc", "A frame for level " + level));
                server.getStore().list("vip_levels").add(Call.map("level", level, "exp", (level - 1) * 100, "privilege_list", privileges));
            }
            user.put("member_exp", 150);
        }
        // A bare activity acts as the launcher, so the intent it starts can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VipCenterActivity.open(from);
        Activity centre = Robolectric.buildActivity(VipCenterActivity.class, started(from, VipCenterActivity.class)).setup().get();
        View grid = centre.findViewById(R.id.rv_vip_function);
        // growth 150 reaches level 2 (from 100): its privileges, then the "more" cell
        assertTrue(idleUntil(() -> shown(grid, "Badge L2") && shown(grid, "Frame L2")));
        assertTrue(shown(grid, app.getString(R.string.activity_vip_center_function_more)));
        assertEquals(app.getString(R.string.activity_vip_center_level_function),
                ((TextView) centre.findViewById(R.id.title_date)).getText().toString());
        // Tapping a privilege shows a dialog with its description, which is then dismissed so
        // later checks see the centre.
        clickText(grid, "Frame L2");
        assertTrue(idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "A frame for level 2")));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // the last node of the bar is level 3
        View bar = centre.findViewById(R.id.section_progress);
        // The touch point is half the bar's height in from its right end, and halfway down: width
        // 1000 and height 40 give x = 980, y = 20.
        float x = bar.getWidth() - bar.getHeight() / 2f, y = bar.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, make a single tap.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The grid switches to level 3's privileges only, and the title names level 3.
        assertTrue(idleUntil(() -> shown(grid, "Badge L3") && !shown(grid, "Badge L2")));
        assertEquals(String.format(app.getString(R.string.activity_vip_center_other_level_function), 3),
                ((TextView) centre.findViewById(R.id.title_date)).getText().toString());
    }

    private AppCompatActivity openHome() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VipHomeActivity.open(from);
        Intent intent = started(from, VipHomeActivity.class);
        return Robolectric.buildActivity(VipHomeActivity.class, intent).setup().get();
    }

    /** The pay screen started for a result from the activity, or null. */
    private static ShadowActivity.IntentForResult payScreenStarted(Activity a) {
        // Drains the for-result queue until it reaches a start of the pay screen. Other starts are
        // consumed along the way.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (WXPayEntryActivity.class.getName().equals(i.intent.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    private static void clickText(View root, String text) {
        // If the text is not found, find returns null, and tap fails its assertion.
        tap(find(root, text));
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Fails when neither the view nor any of its parents has a click listener.
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals needs the whole text to match, not just part of it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth-first in child order, so the first match wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so every round runs: each moves the looper 200 ms ahead.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of wall clock, moving the looper 200 ms per round and sleeping 20
        // ms so background threads can post back. It returns false without a final check.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Same polling, but bounded by a number of rounds instead of time.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Starts that do not match are consumed from the queue and lost.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
