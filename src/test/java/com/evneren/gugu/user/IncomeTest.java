/*
 * Drives the income screens end to end against an in-process stub server. Each test seeds the
 * server's store, logs a fresh user in through the app's own login call, builds the screens with
 * Robolectric, then checks both the texts shown and the store. A screen is reached by tapping,
 * catching the intent the tap started and building that activity from it, so each hop opens as the
 * app would open it. The static lastTap timestamp is shared by tap, the row click and the
 * teardown, which keep taps at least 1100 ms apart because the app throttles clicks by wall clock.
 * Waiting is done by idleUntil, which pumps the main looper until a condition holds.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.GoldDiamondExchangeDiamondActivity;
import com.evneren.gugu.modules.user.activity.MyIncomeActivity;
import com.evneren.gugu.modules.user.activity.MyWorksIncomeActivity;
import com.evneren.gugu.modules.user.activity.WorksFeeActivity;
import com.evneren.gugu.modules.user.controllers.GoldDiamondDetailActivityController;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Income: the gold gems balance, exchanging all of it for gems at the back end's rate, then the gold gems detail; works income by serial, and one serial's fees by month and by chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class IncomeTest {
    /**
     * The stub server behind the hosted application; the tests lock on it around every store
     * access so their reads and writes do not interleave with other code holding the same lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "139" plus the last eight digits of System.nanoTime(), zero padded: a nanoTime ending in
     * ...00012345 gives 13900012345, so test instances usually register different numbers.
     */
    private final String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);

    /**
     * Wall-clock time of the last tap; it is static so the spacing carries over from one test
     * method to the next, since JUnit makes a new instance for each test.
     */
    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so permission prompts do not stand in
        // front of the screens under test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the launch screen until it starts its next activity; the tests take that start as
        // their sign the app is up.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Sets the exchange rate to 2 gems per gold gem unless the store already has one; the
            // expected 1,000 gems for 500 gold gems rests on this rate.
            server.getStore().config.putIfAbsent("gold_gems_exchange_scale", Call.map("gems", 2, "gold_gems", 1));
        }
    }

    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        // Sleeps out whatever is left of the 1100 ms after the last tap, so the next test's first
        // tap is not swallowed by the click throttle; a tap 300 ms ago means 800 ms here, and
        // Math.max keeps the sleep at zero once the time has passed.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
    }

    @Test
    public void goldGemsShowAndAreExchangedForGems() throws Exception {
        String me = loggedIn();
        Map<String, Object> user;
        synchronized (server) {
            // The store's own user map is kept and mutated directly: the balances put here are
            // what the income request reads, and the later asserts read the same map to see what
            // the back end changed.
            user = server.getStore().users.get(me);
            user.put("gold_gems", 500);
            user.put("gems", 7);
            user.put("contribution_fee_income", 42);
        }
        // Built without an intent, the income screen loads the balance itself; the works income is
        // checked without a wait, so it must already be set by the time the balance shows.
        Activity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        TextView gold = income.findViewById(R.id.tv_diamond_count);
        assertTrue(idleUntil(() -> "500".equals(gold.getText().toString())));
        assertEquals("42", ((TextView) income.findViewById(R.id.tv_works_income)).getText().toString());

        // the exchange screen the income screen opens, with the rate from the back end
        tap(income, R.id.btn_convert_diamond);
        // The intent the tap started for a result is reused to build the exchange screen, so that
        // screen gets whatever extras the income screen put in it.
        Intent toExchange = openedForResult(income, GoldDiamondExchangeDiamondActivity.class);
        Activity exchange = Robolectric.buildActivity(GoldDiamondExchangeDiamondActivity.class, toExchange).setup().get();
        // 500 gold gems at 2 gems each gives 1000, shown with a grouping comma as "1,000"; the
        // gold value beside it stays the plain "500".
        assertTrue(idleUntil(() -> "1,000".equals(((TextView) exchange.findViewById(R.id.tv_diamond_value)).getText().toString())));
        assertEquals("500", ((TextView) exchange.findViewById(R.id.tv_gold_diamond_value)).getText().toString());

        // exchange all: confirmed in the dialog, the back end moves 500 gold gems to 1000 gems and logs it
        tap(exchange, R.id.tv_exchange);
        // performClick returns true only when the view has a click listener, so this also asserts
        // that the confirm button is wired.
        assertTrue(confirmDialog().findViewById(R.id.tv_confirm).performClick());
        // The exchange runs asynchronously, and the user's gold gems reaching 0 in the store
        // signals that it was handled; Integer.valueOf(0).equals does not throw on a missing or
        // differently typed value.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Integer.valueOf(0).equals(user.get("gold_gems"));
            }
        }));
        synchronized (server) {
            // The 7 gems already held plus 1000 from the exchange gives 1007.
            assertEquals(1007, user.get("gems"));
            // Call.where filters the whole log down to this user's rows, so rows of other users in
            // the store do not count; the amount is stored as the string "-500".
            List<Map<String, Object>> log = Call.where(server.getStore().list("gold_gems_log"), "user_id", me);
            assertEquals("-500", log.get(0).get("log_gem_num"));
        }

        // the screen still offers the 500 it showed: the back end refuses (more than is left), the app says so, nothing moves
        int toasts = ShadowToast.shownToastCount();
        tap(exchange, R.id.tv_exchange);
        assertTrue(confirmDialog().findViewById(R.id.tv_confirm).performClick());
        // Only that some toast appeared is checked, not its text; the store checks that follow
        // show that no balance and no log row changed.
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        synchronized (server) {
            assertEquals(0, user.get("gold_gems"));
            assertEquals(1007, user.get("gems"));
            // Still exactly one log row for this user, so the refused exchange logged nothing.
            assertEquals(1, Call.where(server.getStore().list("gold_gems_log"), "user_id", me).size());
        }

        // the gold gems detail (the income screen's title action) lists the exchange
        GoldDiamondDetailActivityController.open(income);
        Activity detail = Robolectric.buildActivity(BackTitleBarContainerActivity.class,
                shadowOf(income).getNextStartedActivity()).setup().get();
        // The detail loads asynchronously, so the wait is on its "-500" row; the line describing
        // the trade is then read from the same view tree.
        assertTrue(idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("-500")));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("500 gold gems for 1000 gems"));
    }

    @Test
    public void anAmountTypedThenClearedIsNotExchanged() throws Exception {
        String me = loggedIn();
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().users.get(me);
            user.put("gold_gems", 500);
        }
        // Built straight from an intent carrying goldDiamondTotal 500, skipping the income screen;
        // the 1,000 wait shows the screen has its rate before the custom amount is tried.
        Intent intent = new Intent(app, GoldDiamondExchangeDiamondActivity.class).putExtra("goldDiamondTotal", 500);
        Activity exchange = Robolectric.buildActivity(GoldDiamondExchangeDiamondActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> "1,000".equals(((TextView) exchange.findViewById(R.id.tv_diamond_value)).getText().toString())));
        tap(exchange, R.id.tv_exchang_custom);
        // The custom amount dialog is the latest dialog shown after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_main)).setText("100");
        ((EditText) dialog.findViewById(R.id.et_main)).setText("");
        // Typing 100 and then clearing it leaves the field empty; the click below must then toast
        // or close the dialog without an exchange, as the unchanged 500 in the store shows.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(dialog.findViewById(R.id.tv_exchange).performClick());
        // Either outcome passes; what the test holds to is that nothing was exchanged.
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > toasts || !dialog.isShowing()));
        synchronized (server) {
            assertEquals(500, user.get("gold_gems"));
        }
    }

    @Test
    public void worksIncomeListsWhatBuyersPaidForEachSerial() throws Exception {
        String me = loggedIn();
        // Serial ids built from the user id keep this test's rows apart from any others in the
        // store.
        String a = "ga" + me, b = "gb" + me;
        Map<String, Object> ann, bob;
        synchronized (server) {
            // Two serials by this user: the first gets three chapters in comics and the second
            // none, while pay_singles gives the first two paid singles and the second one; these
            // later show as the 2-of-3 and 1-of-0 counts on the works income rows.
            server.getStore().list("comic_groups").add(Call.map("group_id", a, "title", "Sky Pirates " + me, "cover", "", "author_id", me, "user_id", me));
            server.getStore().list("comic_groups").add(Call.map("group_id", b, "title", "Night Bakery " + me, "cover", "", "author_id", me, "user_id", me));
            for (int i = 1; i <= 3; i++) {
                server.getStore().list("comics").add(Call.map("id", a + "c" + i, "group_id", a, "group_index", String.valueOf(i), "state", "1", "author_id", me, "title", "ch" + i));
            }
            server.getStore().list("pay_singles").add(Call.map("single_id", a + "p1", "single_type", 1, "title", "ch2", "price", 10, "author_id", me, "group_id", a));
            server.getStore().list("pay_singles").add(Call.map("single_id", a + "p2", "single_type", 1, "title", "ch3", "price", 10, "author_id", me, "group_id", a));
            server.getStore().list("pay_singles").add(Call.map("single_id", b + "p1", "single_type", 1, "title", "loaf", "price", 5, "author_id", me, "group_id", b));
            // Two extra store users act as buyers; only their nicknames, built from me, are seen
            // in the fee list.
            ann = server.getStore().newUser();
            ann.put("nickname", "Ann" + me);
            bob = server.getStore().newUser();
            bob.put("nickname", "Bob" + me);
            // Four purchases: the first serial's first paid single once at a fixed past time and
            // once now, its second paid single now, and the second serial's single now. Per serial
            // that is 10 + 10 + 10 = 30 and 5, or 35 in all.
            String[][] bought = {{a + "p1", "2025-03-05 09:00:00"}, {a + "p2", Call.now()}, {a + "p1", Call.now()}, {b + "p1", Call.now()}};
            for (int i = 0; i < bought.length; i++) {
                // The purchase at index 1 is by the second buyer and all others by the first; the
                // price follows the serial prefix, 10 for the first serial and 5 for the second.
                server.getStore().list("pay_purchases").add(Call.map("log_id", server.getStore().newId(), "user_id", (i == 1 ? bob : ann).get("user_id"),
                        "single_id", bought[i][0], "single_type", 1, "price", bought[i][0].startsWith(a) ? 10 : 5, "time", bought[i][1]));
            }
        }
        Activity income = Robolectric.buildActivity(MyIncomeActivity.class).setup().get();
        tap(income, R.id.rl_works_income);
        Intent toWorks = openedForResult(income, MyWorksIncomeActivity.class);
        Activity works = Robolectric.buildActivity(MyWorksIncomeActivity.class, toWorks).setup().get();
        // Waits for the second serial's title as the sign the list has loaded, then reads all the
        // texts once.
        assertTrue(idleUntil(() -> texts(works.getWindow().getDecorView()).contains("Night Bakery " + me)));
        List<String> shown = texts(works.getWindow().getDecorView());
        // The total of 35 is 30 + 5 from the purchases above.
        assertEquals("35", ((TextView) works.findViewById(R.id.tv_income_count)).getText().toString());
        assertTrue(shown.toString(), shown.contains("Sky Pirates " + me) && shown.contains("30") && shown.contains("5"));
        // Each serial row pairs its paid singles with its chapter count: 2 and 3 for the first
        // serial, 1 and 0 for the second.
        assertTrue(shown.toString(), shown.contains("2话付费丨共3话") && shown.contains("1话付费丨共0话"));

        // a serial's row opens its fees
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        // The row is clicked directly rather than through tap, so the throttle spacing is kept by
        // hand, with the sleep above and lastTap updated after the click.
        View row = find(works.getWindow().getDecorView(), "Sky Pirates " + me);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        lastTap = System.currentTimeMillis();
        Intent toFees = openedForResult(works, WorksFeeActivity.class);
        // The fee screen gets the serial's group id and type 3 as extras.
        assertEquals(a, toFees.getStringExtra("extra_id"));
        assertEquals(3, toFees.getIntExtra("extra_type", 0));

        // its fees by month, newest first, this month's purchases open (the buyers), then by chapter (today's buys)
        Activity fees = Robolectric.buildActivity(WorksFeeActivity.class, toFees).setup().get();
        java.time.LocalDate today = java.time.LocalDate.now();
        // Month headers are built from the year, 年, the unpadded month number and 月, the same
        // label the fee list is expected to show.
        String thisMonth = today.getYear() + "年" + today.getMonthValue() + "月";
        // A pay-for-read line for the first buyer, made from the app's own string resource, marks
        // the list as loaded.
        assertTrue(idleUntil(() -> texts(fees.getWindow().getDecorView()).contains(app.getString(R.string.works_fee_pay_for_read, "Ann" + me))));
        shown = texts(fees.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sky Pirates " + me) && shown.contains("30"));
        // This month's header is directly followed by its total of 20, from the two purchases made
        // now on the first serial.
        assertEquals(shown.toString(), shown.indexOf(thisMonth) + 1, shown.indexOf("20"));
        // Months run newest first: the second buyer's line, under this month, comes before the
        // older month's header.
        assertTrue(shown.toString(), shown.indexOf("2025年3月") > shown.indexOf(app.getString(R.string.works_fee_pay_for_read, "Bob" + me)));
        // The raw stored timestamp never appears; the purchase is shown only under its month.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.works_fee_pay_for_read, "Bob" + me)) && !shown.contains("2025-03-05 09:00:00"));

        View byChapter = fees.getWindow().getDecorView().findViewById(R.id.tv_sort_by_chapter);
        // Switching to the by-chapter sort reloads the list; a today-new label with count 1 marks
        // it as loaded.
        assertTrue(byChapter.performClick());
        assertTrue(idleUntil(() -> texts(fees.getWindow().getDecorView()).contains(app.getString(R.string.works_fee_today_new, "1"))));
        shown = texts(fees.getWindow().getDecorView());
        // The first paid single has two purchases, 20 in all, shown two texts after its title.
        assertEquals(shown.toString(), shown.indexOf("ch2") + 2, shown.indexOf("20"));
        // The second paid single was bought once today, so its title is followed by the today-new
        // label for 1 and then its 10.
        assertEquals(shown.toString(), app.getString(R.string.works_fee_today_new, "1"), shown.get(shown.indexOf("ch3") + 1));
        assertEquals(shown.toString(), "10", shown.get(shown.indexOf("ch3") + 2));
        // The by-chapter list shows no month headers.
        assertTrue(shown.toString(), !shown.contains(thisMonth));
    }

    @Test
    public void feesOfASerialThatIsGoneShowTheServersError() throws Exception {
        String me = loggedIn();
        // the serial was deleted after the works income listed it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The fee screen is opened from a bare activity for a group id the store does not have,
        // and the intent started for a result is built into the screen.
        WorksFeeActivity.open(from, "gone" + me, 3, 1005);
        Activity fees = Robolectric.buildActivity(WorksFeeActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        // The server's error message reaches the user as a toast; String.valueOf keeps a null
        // latest toast from throwing.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such serial")));
        // The sort switch never appears, so the screen did not fill its list.
        assertNull(fees.getWindow().getDecorView().findViewById(R.id.tv_sort_by_chapter));
    }

    @Test
    public void aChapterListThatFailsToLoadSaysSo() throws Exception {
        String me = loggedIn();
        synchronized (server) {
            // Only the serial exists, with no chapters or singles; the wait below on the sort
            // switch shows the first load went through.
            server.getStore().list("comic_groups").add(Call.map("group_id", "gc" + me, "title", "Sky Pirates " + me, "cover", "", "author_id", me, "user_id", me));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorksFeeActivity.open(from, "gc" + me, 3, 1005);
        Activity fees = Robolectric.buildActivity(WorksFeeActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(idleUntil(() -> fees.getWindow().getDecorView().findViewById(R.id.tv_sort_by_chapter) != null));
        // The server's private actions map is read by reflection to keep the current handler for
        // this path, so the finally block can put it back after the failing one is installed.
        java.lang.reflect.Field actions = StubServer.class.getDeclaredField("actions");
        actions.setAccessible(true);
        String key = "CreationPay/my_group_single_list";
        StubServer.Action chapters = ((Map<String, StubServer.Action>) actions.get(server)).get(key);
        // From here on, every request for the chapter list throws a Call.Fail carrying a code and
        // a message.
        server.on(key, c -> {
            throw new Call.Fail("error_1902", "chapters are busy");
        });
        try {
            assertTrue(fees.getWindow().getDecorView().findViewById(R.id.tv_sort_by_chapter).performClick());
            // The failure's message is what the app shows in its toast.
            assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("chapters are busy")));
        } finally {
            // Restoring the saved handler keeps later calls on the same server from hitting the
            // failure.
            server.on(key, chapters);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly,
     * compared by character content; returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Every TextView's text in tree order, parents before children and hidden views included; the
     * tests use indexOf on this list to check what follows what on screen.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * The screen a tap opened for a result, once the tap's hop to the main thread has run; a start that something else
     * made meanwhile (the splash's home screen stays in that list) is passed over.
     */
    private static Intent openedForResult(Activity from, Class<?> screen) throws InterruptedException {
        // A one-slot array, so the lambda can set the result.
        Intent[] opened = new Intent[1];
        idleUntil(() -> {
            // Each pass drains the for-result queue; starts for other screens are taken off and
            // dropped, so a later call cannot find them either.
            for (ShadowActivity.IntentForResult next; opened[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    opened[0] = next.intent;
                }
            }
            return opened[0] != null;
        });
        // The result of idleUntil is ignored here, and this assert is what fails after its 20 s.
        assertNotNull(screen.getSimpleName() + " not opened", opened[0]);
        return opened[0];
    }

    /** The showing confirm dialog opened last. */
    private static Dialog confirmDialog() {
        // Walks the shown dialogs from newest to oldest, and isShowing skips closed ones, so after
        // a second tap the new confirm dialog is the one found.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_confirm) != null) return shown.get(i);
        }
        throw new AssertionError("no confirm dialog");
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id;
        synchronized (server) {
            // Registers a new store user under this instance's phone with a fixed password; the
            // returned entry's user_id is how the tests find the user.
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        // The callback stores either the result or the error, and the assert below prints it when
        // the login did not take.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    /** A tap, a second after the last one (the app's click throttles run on the wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Sleeps out the rest of the 1100 ms since the last tap.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 20 s of wall clock; each round advances the main looper by 200 ms of
        // its own clock, then sleeps 20 ms of real time so work on other threads can finish. On
        // timeout it returns false and leaves failing to the caller.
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
