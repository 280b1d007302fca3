/*
 * Runs the star store end to end against the stub server. Each test registers a fresh user with 50
 * stars and 2 gems, seeds three goods, logs in through the account repository, then walks from a
 * blank activity through the school home to the store. Purchases are made by clicking a row's buy
 * button and then the confirm button in the dialog it opens. Results are checked both on screen
 * and in the user's map. Every wait goes through idleUntil, which advances the main looper in 200
 * ms steps so background replies can post back.
 */
package com.evneren.gugu.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.store.StarLogActivity;
import com.evneren.gugu.module.school.store.StarStoreActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The school's star store: stars buy goods once each, as far as they go, and the log lists what was bought. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class StarStoreTest {
    /**
     * The shared stub back end; every edit to its store below is made while holding this object's
     * monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh phone for each test instance: "134" plus the last eight digits of nanoTime, zero
     * padded, so a nanoTime ending in 56789012 gives 13456789012.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's record as the stub store returned it; tests change its star count
     * before opening the store and read its gems and tickets after buying.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the app's runtime permission checks
        // pass under Robolectric.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen until it has started its next activity, before any user is set up.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The stars and gems set here are what the store screen shows and what a purchase adds
            // to.
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            user.put("total_star_num", 50);
            user.put("gems", 2);
            // The store may already hold these goods from an earlier test, so each group is added
            // only when its goods_id is absent; stg3 is checked on its own so it is still added
            // when stg1 and stg2 exist.
            if (Call.where(server.getStore().list("school_star_goods"), "goods_id", "stg1").isEmpty()) {
                server.getStore().list("school_star_goods").add(Call.map("goods_id", "stg1", "name", "Gem pack",
                        "resource_type", 1, "resource_value", 7, "cost_star_num", 30));
                server.getStore().list("school_star_goods").add(Call.map("goods_id", "stg2", "name", "Coin pack",
                        "resource_type", 2, "resource_value", 120, "cost_star_num", 40));
            }
            if (Call.where(server.getStore().list("school_star_goods"), "goods_id", "stg3").isEmpty()) {
                server.getStore().list("school_star_goods").add(Call.map("goods_id", "stg3", "name", "Ticket pack",
                        "resource_type", 3, "resource_value", 3, "cost_star_num", 5));
            }
        }
        // A one-slot holder that either callback fills, with the profile or the Throwable, so the
        // wait below ends on success or failure.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the callback's value, so a failed login reports its error rather than a
        // bare false.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void starsBuyGoodsOnceAndTheLogListsThem() throws Exception {
        Activity store = openStore();
        TextView left = store.findViewById(R.id.tv_star_num);
        // The list fills only after the server replies, so the test waits for the 50-star header
        // and for both the 7-gem and 120-coin rows.
        assertTrue("stars never shown", idleUntil(() -> "50".contentEquals(left.getText()) && row(store, "7") != null && row(store, "120") != null));

        // Rows are found by the amount they give: "7" is the gem pack, which costs 30 stars.
        assertTrue(row(store, "7").findViewById(R.id.btn_star_store).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The confirm dialog repeats the stars available before buying.
        assertEquals("50", ((TextView) dialog.findViewById(R.id.tv_surplus_star)).getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_sure_to_buy).performClick());
        // 50 stars minus the pack's 30 leaves 20 in the header once the purchase reply arrives.
        assertTrue("purchase never shown", idleUntil(() -> "20".contentEquals(left.getText())));
        // The purchase must credit the user's map: 2 gems plus resource_value 7 gives 9.
        assertEquals(9, Call.num(user.get("gems")));
        // A bought good is sold once only, so its row shows the sold mark and hides its buy
        // button.
        assertEquals(View.VISIBLE, row(store, "7").findViewById(R.id.tv_is_sold).getVisibility());
        assertEquals(View.GONE, row(store, "7").findViewById(R.id.btn_star_store).getVisibility());
        // tickets are goods too
        Thread.sleep(1100);
        // The ticket pack gives 3 tickets for 5 stars; 20 minus 5 leaves the 15 awaited below.
        assertTrue(row(store, "3").findViewById(R.id.btn_star_store).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure_to_buy).performClick());
        assertTrue("purchase never shown", idleUntil(() -> "15".contentEquals(left.getText())));
        assertEquals(3, Call.num(user.get("ticket")));

        // the log: what was bought for how many stars
        View action = ((TextActionTitleBar) store.findViewById(R.id.title_bar)).getTextActionView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        // The title bar's text view need not hold the click listener, so the loop above climbs to
        // the first ancestor that does; clicking it must start the star log.
        assertTrue(action.performClick());
        Intent next = shadowOf(store).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StarLogActivity.class.getName(), next.getComponent().getClassName());
        Activity log = Robolectric.buildActivity(StarLogActivity.class, next).setup().get();
        View root = log.getWindow().getDecorView();
        // The log loads asynchronously; the wait ends once a visible "Gem pack" text appears.
        assertTrue("log never listed", idleUntil(() -> find(root, "Gem pack") != null));
        View entry = find(root, "Gem pack");
        while (entry.findViewById(R.id.tv_star_num) == null) entry = (View) entry.getParent();
        // The loop above climbs from the name to the enclosing entry that has a star count; that
        // entry shows the 30-star cost as -30 and the 7 gems gained.
        assertEquals("-30", ((TextView) entry.findViewById(R.id.tv_star_num)).getText().toString());
        assertEquals("7", ((TextView) entry.findViewById(R.id.tv_resource_num)).getText().toString());
    }

    @Test
    public void goodsCostingMoreThanTheStarsLeftCannotBeBought() throws Exception {
        // Set after setUp but before the store opens, so the screen loads 35 stars, five short of
        // the coin pack's 40.
        user.put("total_star_num", 35);
        Activity store = openStore();
        TextView left = store.findViewById(R.id.tv_star_num);
        assertTrue("stars never shown", idleUntil(() -> "35".contentEquals(left.getText()) && row(store, "120") != null));
        assertTrue(row(store, "120").findViewById(R.id.btn_star_store).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // With 35 stars and a price of 40, the confirm button stays disabled.
        assertFalse(dialog.findViewById(R.id.btn_sure_to_buy).isEnabled());
        // No purchase record reached the server for this user.
        assertTrue(Call.where(server.getStore().list("school_star_buys"), "user_id", user.get("user_id")).isEmpty());
    }

    /**
     * Navigates as a user would: a blank host opens the school home, and the home's start box
     * opens the store. Each step is built from the intent that the previous activity started, and
     * the method fails if the store was not the target.
     */
    private Activity openStore() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolHomeActivity.open(from);
        Activity home = Robolectric.buildActivity(SchoolHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(home.findViewById(R.id.start_box).performClick());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StarStoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StarStoreActivity.class, next).setup().get();
    }

    /** The store's row of the goods giving a number of a resource. */
    private static View row(Activity store, String amount) {
        RecyclerView list = store.findViewById(R.id.rv_store_list);
        // Only rows the RecyclerView has laid out are children, so a row that is off screen yields
        // null; the first row whose resource number equals the text is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_resource_num);
            if (t != null && amount.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static View find(View v, String text) {
        // Depth-first in child order; isShown needs the view and all its ancestors to be visible,
        // so hidden views never match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time; each round advances the main looper 200 ms,
        // then sleeps 20 ms so background threads can post their results.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Times out without checking the condition again.
        return false;
    }
}
