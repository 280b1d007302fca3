/*
 * Drives the income withdrawal flow under Robolectric against the in-process stub server, checking
 * the server's store after each step. The test logs in, seeds the gold gem balance, the withdraw
 * rate, the least amount and a bank prefix row, then goes from the income screen to the withdraw
 * screen and through both steps of card binding. It comes back to the withdraw screen, withdraws,
 * and finally tries an amount below the least. Taps share the static lastTap so they stay spaced
 * on the wall clock, and idleUntil pumps the main looper so background replies get delivered.
 */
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BindNewBankCardActivity;
import com.evneren.gugu.modules.user.activity.GoldGemConvertActivity;
import com.evneren.gugu.modules.user.activity.MyIncomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Income withdrawal: from the income screen to the withdraw screen, binding a bank card with the code sent to its
 * phone (an unknown card number and a wrong code are refused), then withdrawing gold gems to it at the back end's
 * rate, and once below the least amount, which is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WithdrawTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eight digits from nanoTime, zero-padded: nanoTime ending in ...023456789 gives "23456789".
     * Both phone numbers ("133" and "139" plus this) are built from it, so they vary from run to
     * run.
     */
    private final String tag = String.format("%08d", System.nanoTime() % 100_000_000L);
    /**
     * Static, so the spacing between taps also holds from one test method to the next.
     */
    private static long lastTap;

    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        // Sleeps only for what is left of the 1100 ms window. With lastTap 1000 and now 1500 it
        // sleeps 600 ms; once the window has passed, max(0, ...) makes it 0.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
    }

    @Test
    public void aBoundCardTakesAWithdrawalAtTheRateAndOneBelowTheLeastIsRefused() throws Exception {
        // Grants every permission the app's manifest requests before any screen is built.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the launch screen has started its next screen, so startup has run before the
        // login.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        Map<String, Object> me = logIn();
        // Every read or write of the store in this class is done while holding the server's lock.
        synchronized (server) {
            me.put("gold_gems", 500);
            // At 100 gems to 10 money, 300 gems give 300 × 10 / 100 = 30, which is the ￥30 checked
            // below. The limit of 200 is the least amount the last step tests.
            server.getStore().config.put("gold_gems_withdraw_scale", Call.map("gems", 100, "money", 10));
            server.getStore().config.put("gold_gems_withdraw_limit", 200);
            // The row is added only if no row with prefix 6222 exists, so repeated runs on the
            // same store add no duplicates.
            if (Call.where(server.getStore().list("bank_bins"), "prefix", "6222").isEmpty()) {
                server.getStore().list("bank_bins").add(Call.map("prefix", "6222", "bank", "Test Bank"));
            }
        }

        Activity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        assertTrue(income.findViewById(R.id.btn_convert_money).performClick());
        Intent toWithdraw = started(income, GoldGemConvertActivity.class);
        // The controller is kept so the screen can later be paused and resumed, which makes it
        // read its data again.
        ActivityController<GoldGemConvertActivity> withdrawing = Robolectric.buildActivity(GoldGemConvertActivity.class, toWithdraw).setup();
        Activity withdraw = withdrawing.get();
        EditText amount = withdraw.findViewById(R.id.editTextDiamondNum);
        TextView yuan = withdraw.findViewById(R.id.textViewDiamondConvertNum);
        assertTrue(idleUntil(() -> {
            // The amount is set on every round, so a text change also comes after the rate has
            // loaded.
            amount.setText("300");
            return "￥30".contentEquals(yuan.getText());
        }));

        // no card yet: the card row opens binding; an unknown number stays on step one
        tap(withdraw, R.id.layoutBankCard);
        // With no card bound, tapping the card row must start the binding screen.
        Activity bind = Robolectric.buildActivity(BindNewBankCardActivity.class, started(withdraw, BindNewBankCardActivity.class)).setup().get();
        ((CheckBox) bind.findViewById(R.id.checkBoxRule)).setChecked(true);
        ((EditText) bind.findViewById(R.id.editTextUserName)).setText("Li Lei");
        ((EditText) bind.findViewById(R.id.editTextBankCard)).setText("9999 0000 1111 2222");
        tap(bind, R.id.textViewNext);
        // The result is ignored: the 10 rounds only give step two a chance to appear, and the next
        // line requires that it did not.
        idleUntil(() -> bind.findViewById(R.id.editTextPhone) != null, 10);
        assertTrue(bind.findViewById(R.id.editTextPhone) == null);
        ((EditText) bind.findViewById(R.id.editTextBankCard)).setText("6222 0000 1111 4321");
        // A number starting with the seeded prefix 6222 is accepted, and step two's phone field
        // appears.
        tap(bind, R.id.textViewNext);
        assertTrue(idleUntil(() -> bind.findViewById(R.id.editTextPhone) != null));

        // step two: the code goes to the card's phone; a wrong code binds nothing, the right one binds and closes
        String phone = "139" + tag;
        ((EditText) bind.findViewById(R.id.editTextPhone)).setText(phone);
        // The view comes from step2() because step one stays in the tree, hidden. textViewNext
        // exists in both steps, so a lookup on the whole activity could find the hidden one.
        tap(step2(bind).findViewById(R.id.btnGetValidate));
        // lastCodeFor returns the code the server sent to that phone, or null until it has sent
        // one.
        assertTrue(idleUntil(() -> server.lastCodeFor(phone) != null));
        ((EditText) bind.findViewById(R.id.editTextValidate)).setText("x" + server.lastCodeFor(phone));
        tap(step2(bind).findViewById(R.id.textViewNext));
        idleUntil(bind::isFinishing, 10);
        // After up to 10 rounds, the wrong code must have left the screen open.
        assertFalse(bind.isFinishing());
        ((EditText) bind.findViewById(R.id.editTextValidate)).setText(server.lastCodeFor(phone));
        tap(step2(bind).findViewById(R.id.textViewNext));
        assertTrue(idleUntil(bind::isFinishing));

        synchronized (server) {
            // The bank name comes from the prefix table, which shows the bound card was matched by
            // its 6222 prefix.
            assertEquals("Test Bank", Call.where(server.getStore().list("bank_cards"), "user_id", me.get("user_id")).get(0).get("ac_bank"));
            // The rate doubles to 100 gems for 20 while the withdraw screen is in the background,
            // so the new amount proves the screen read the rate again.
            server.getStore().config.put("gold_gems_withdraw_scale", Call.map("gems", 100, "money", 20));
        }

        // back on the withdraw screen, which reads the card and the rate again: 300 gold gems are now 60 yuan
        withdrawing.pause().resume();
        assertTrue(idleUntil(() -> {
            amount.setText("300");
            return "￥60".contentEquals(yuan.getText());
        }));
        // These are the last four digits of the bound card 6222 0000 1111 4321.
        assertEquals("(4321)", ((TextView) withdraw.findViewById(R.id.textViewBankCardNum)).getText().toString());
        tap(withdraw, R.id.textViewConvert);
        // 500 − 300 = 200 gold gems left once the withdrawal has gone through.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Integer.valueOf(200).equals(me.get("gold_gems"));
            }
        }));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("withdrawals"), "user_id", me.get("user_id"));
            assertEquals(1, mine.size());
            // 300 × 20 / 100 = 60, at the new rate.
            assertEquals(60, mine.get(0).get("money"));
        }

        // 150 is below the least (200): refused, nothing taken
        amount.setText("150");
        tap(withdraw, R.id.textViewConvert);
        // The condition is never true, so this always runs all 10 rounds, giving a refusal time to
        // come back.
        idleUntil(() -> false, 10);
        synchronized (server) {
            // The balance is still 200, and there is still just the one withdrawal.
            assertEquals(200, me.get("gold_gems"));
            assertEquals(1, Call.where(server.getStore().list("withdrawals"), "user_id", me.get("user_id")).size());
        }
    }

    /**
     * Registers a user and logs in through the repository's own login call. login[0] holds either
     * the profile or the error, so a failed login puts the error text into the assertion message.
     * The returned store map is what the test edits directly.
     */
    private Map<String, Object> logIn() throws Exception {
        String phone = "133" + tag;
        Map<String, Object> u;
        synchronized (server) {
            u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return u;
    }

    /**
     * Drains the activity's queue of started intents on every round and keeps the last one for
     * class c. Non-matching starts are consumed and lost. If nothing matches within 20 s, the
     * assertion fails and names the class.
     */
    private Intent started(Activity a, Class<?> c) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("not started: " + c.getSimpleName(), found[0]);
        return found[0];
    }

    /** Binding's second step (the first stays in the tree, hidden). */
    private static View step2(Activity bind) {
        // getCurrentFragment is the step on show, so lookups in its view only see that step's
        // widgets.
        return ((BindNewBankCardActivity) bind).getCurrentFragment().getView();
    }

    private static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    /** A tap, a second after the last one (TPUtil.isFastClick, wall clock). */
    private static void tap(View v) throws InterruptedException {
        // The app ignores taps that come too close together, so this sleeps until 1100 ms after
        // the last tap. performClick must return true, meaning a click listener ran.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
    }

    /**
     * Polls for up to 20 s of wall clock. Each round moves the main looper 200 ms ahead and sleeps
     * 20 ms of real time so background threads can post back. One last check is made after the
     * deadline.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Same as above but bounded by rounds rather than time: 10 rounds move the looper 2 s ahead,
     * with a final check at the end.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
