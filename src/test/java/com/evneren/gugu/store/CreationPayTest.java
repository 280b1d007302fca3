/*
 * Drives the paid-chapter pay sheet against the stub server. setUp grants the app's permissions
 * and runs the start screen until it launches its next screen. It then seeds a user with 10 gems
 * and two paid singles priced 5 and 30, and logs that user in on an io thread. The test opens the
 * sheet for the 30-gem chapter, whose button only starts the recharge screen, then for the 5-gem
 * one, whose button buys it, and finally reopens the bought chapter to watch the sheet go away.
 * Purchases and the gem balance are read straight from the server's store under the server's lock,
 * and every wait polls through idleUntil, which advances the main looper.
 */
package com.evneren.gugu.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.creation_pay.CreationPayDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The pay sheet of a paid comic: it reads unpaid until bought with the reader's gems. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CreationPayTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh 11-digit phone for each test instance: the nanoTime remainder is zero-padded to
     * eight digits, so a remainder of 12345 gives 13500012345, and registrations on the shared
     * server do not clash.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    private final String cheap = "pay" + System.nanoTime();
    /**
     * The dear id is the cheap one plus x, so both ids are unique to the run and distinct from
     * each other.
     */
    private final String dear = cheap + "x";
    /**
     * The registered user's record in the store; the server lowers its gems entry when a purchase
     * goes through, as the check on the balance after buying relies on.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits for the start screen to launch its follow-up, so app start-up has run before the
        // test's own calls.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Store edits and reads happen while holding the server's monitor, as every store access
        // in these tests does.
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("gems", 10);
            server.getStore().list("pay_singles").add(Call.map("single_id", cheap, "single_type", 4, "title", "Chapter Five",
                    "price", 5, "block_count", "12", "intro", "", "alert_title", "paid chapter"));
            server.getStore().list("pay_singles").add(Call.map("single_id", dear, "single_type", 4, "title", "Chapter Six",
                    "price", 30, "block_count", "20", "intro", "", "alert_title", "paid chapter"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // login[0] ends up holding either the profile or the failure; the assertion only checks
        // that one of them arrived.
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void paidChapterStaysUnpaidUntilBoughtWithGems() throws Exception {
        FragmentActivity reader = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Drains the queue of started activities, so the next one read is the one the sheet
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier screens
        }

        // too dear: the sheet offers a recharge, which pays nothing
        CreationPayDialog dearSheet = CreationPayDialog.setView(reader.getSupportFragmentManager(), dear, 4);
        // Waits for the sheet's data to load; the expected label joins the price 30 with the
        // recharge wording, because 10 gems cannot cover it.
        assertTrue(idleUntil(() -> "30 充值阅读".equals(text(dearSheet, R.id.tv_price))));
        assertEquals("Chapter Six", text(dearSheet, R.id.tv_title));
        // The balance shown is the seeded 10 gems.
        assertEquals("10", text(dearSheet, R.id.tv_wealth_count));
        dearSheet.getView().findViewById(R.id.btn).performClick();
        // Three fixed idle rounds, with the result ignored, give the click time to start its
        // screen.
        idleUntil(() -> false, 3);
        Intent recharge = shadowOf(app).getNextStartedActivity();
        assertEquals(WealthRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // Opening the recharge screen records no purchase for this user.
        assertTrue(purchases().isEmpty());
        dearSheet.dismiss();

        // affordable: bought with gems, and the sheet closes
        boolean[] paid = new boolean[1];
        CreationPayDialog cheapSheet = CreationPayDialog.setView(reader.getSupportFragmentManager(), cheap, 4);
        // Only onPay sets the flag the test waits on; onDismiss is left empty.
        cheapSheet.setCallback(new CreationPayDialog.CreationPayCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onPay() {
                paid[0] = true;
            }
        });
        // With 10 gems the price 5 is affordable, so the label switches to the read-now wording.
        assertTrue(idleUntil(() -> "5 立即阅读".equals(text(cheapSheet, R.id.tv_price))));
        cheapSheet.getView().findViewById(R.id.btn).performClick();
        assertTrue("not bought", idleUntil(() -> paid[0]));
        assertEquals(1, purchases().size());
        synchronized (server) {
            // 10 gems minus the price of 5 leaves 5.
            assertEquals(5, me.get("gems"));
        }

        // once bought the sheet does not stay up
        CreationPayDialog again = CreationPayDialog.setView(reader.getSupportFragmentManager(), cheap, 4);
        // A sheet opened for a chapter already bought removes itself, and no second purchase is
        // recorded.
        assertTrue(idleUntil(() -> !again.isAdded()));
        assertFalse(purchases().size() > 1);
    }

    /**
     * This user's rows in pay_purchases, matched on user_id while holding the server lock.
     */
    private java.util.List<Map<String, Object>> purchases() {
        synchronized (server) {
            return Call.where(server.getStore().list("pay_purchases"), "user_id", me.get("user_id"));
        }
    }

    private static String text(CreationPayDialog dialog, int id) {
        // Returns null until the dialog's view exists, so polls can call it before the sheet is
        // laid out.
        return dialog.getView() == null ? null : ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Polls done for up to 20 seconds of wall time. Each round advances the main looper by 200 ms
     * and sleeps 20 ms so io-thread work can land, and one last check runs after the deadline.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Same rounds as above but capped at the given count, about 220 ms of wall time each; callers
     * passing a never-true condition use it as a fixed wait.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
