/*
 * Drives the gift-pack dialog that the clothing store opens, against a stub server seeded per test
 * with a pack whose id belongs to this test instance. setUp runs the start screen, registers a
 * user holding 100 coins, and logs that user in on an io thread, waiting until the login yields a
 * profile or an error. Each test seeds the pack, opens it over a bare AppCompatActivity, then
 * finds views in dialog windows by the text they show. The pack prices of 60 and 500 put the cost
 * below and above the balance. Store access holds the server's lock, and me is the map register
 * returned, which later assertions read as the user's server record.
 */
package com.evneren.gugu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Call.map;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.shop_package.ShopPackageFragment;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageSourceDialog;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A gift pack as the clothing store opens it: its resources, choosing one, where a resource comes from, buying the pack with coins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ShopPackageTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "136" followed by the last eight digits of nanoTime, zero-padded, so each instance registers
     * its own number.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * For a non-negative nanoTime the id lies between 5000 and 104999. Resource ids derive from it
     * as packId*10+1 and packId*10+2; for example, pack 5123 has resources 51231 and 51232. Every
     * title carries packId, so text searches do not match packs seeded by other tests.
     */
    private final int packId = 5000 + (int) (System.nanoTime() % 100000);
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has started its next screen, which consumes that intent
        // from the queue.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "shopper" + packId);
            // With 100 coins, a cost of 60 leaves 40, and a cost of 500 cannot be paid.
            me.put("coins", 100);
        }
        Object[] login = new Object[1];
        // subscribeOn runs the login off the main thread. Its callbacks then fill login[0] from
        // the io thread while idleUntil polls and drives the main looper.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aPackShowsItsResourcesAndIsBoughtWithCoins() throws Exception {
        seed(60);
        Dialog dialog = open();
        // Waits for the pack's title and its first resource to appear.
        assertTrue(idleUntil(() -> shows(dialog, "Knight set " + packId) && shows(dialog, "Cape " + packId)));
        // the first resource is chosen: its story shows
        assertTrue(shows(dialog, "A red cape " + packId));
        // row climbs from the "Boots" text to its nearest clicked ancestor, so the click lands on
        // the menu row itself.
        View boots = row(dialog, "Boots " + packId);
        assertTrue(boots.performClick());
        // Choosing Boots replaces the shown story with Boots' description.
        assertTrue(idleUntil(() -> shows(dialog, "Iron boots " + packId)));

        assertTrue(dialog.findViewById(R.id.btn_buy).performClick());
        // Buy shows a confirmation. It counts as shown only when the latest dialog is a different
        // one and is visible.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick());
        // A successful purchase is seen in the pack dialog itself, which then shows the
        // spcloud_goto_spdiy text.
        assertTrue(idleUntil(() -> shows(dialog, app.getString(R.string.spcloud_goto_spdiy))));
        synchronized (server) {
            // 100 coins minus a cost of 60.
            assertEquals(40, me.get("coins"));
            // Exactly one purchase record exists for this user and this pack.
            assertEquals(1, Call.where(Call.where(server.getStore().list("giftpack_buys"), "user_id", me.get("user_id")),
                    "giftpack_id", packId).size());
        }
    }

    @Test
    public void tooFewCoinsIsToldBeforeAnythingIsBought() throws Exception {
        seed(500);
        Dialog dialog = open();
        assertTrue(idleUntil(() -> shows(dialog, "Knight set " + packId)));
        assertTrue(dialog.findViewById(R.id.btn_buy).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.textViewConfirm).performClick());
        // After confirming, a further dialog must show the expected text; the confirm dialog
        // itself does not count.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && shows(ShadowDialog.getLatestDialog(), "余额不足")));
        synchronized (server) {
            // The balance is still 100, and this user has no purchase records at all.
            assertEquals(100, me.get("coins"));
            assertTrue(Call.where(server.getStore().list("giftpack_buys"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    @Test
    public void theChosenResourceTellsWhatItHolds() throws Exception {
        seed(60);
        synchronized (server) {
            // res_sources is keyed by resource id as a string. Boots (packId*10+2) holds a type-1
            // group of two entries and a type-2 group of one. Cape (packId*10+1) holds one type-1
            // entry, "Wave". Only the chosen resource's entries should be listed.
            Call.where(server.getStore().list("giftpacks"), "giftpack_id", packId).get(0).put("res_sources", map(
                    String.valueOf(packId * 10 + 2), Arrays.asList(
                            map("type", 1, "count", 2, "res_list", Arrays.asList(map("res_id", "71", "title", "March " + packId, "thumbnail", ""),
                                    map("res_id", "72", "title", "Kneel " + packId, "thumbnail", ""))),
                            map("type", 2, "count", 1, "res_list", Arrays.asList(map("res_id", "73", "title", "Helmet hair " + packId, "thumbnail", "")))),
                    String.valueOf(packId * 10 + 1), Arrays.asList(
                            map("type", 1, "count", 1, "res_list", Arrays.asList(map("res_id", "74", "title", "Wave " + packId, "thumbnail", ""))))));
        }
        Dialog dialog = open();
        assertTrue(idleUntil(() -> shows(dialog, "Boots " + packId)));
        assertTrue(row(dialog, "Boots " + packId).performClick());
        assertTrue(idleUntil(() -> shows(dialog, "Iron boots " + packId)));

        // Opens the sources dialog for the currently chosen resource, which is Boots.
        assertTrue(dialog.findViewById(R.id.source_detail).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && shows(ShadowDialog.getLatestDialog(), "March " + packId)));
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(shows(sources, "Kneel " + packId));
        assertTrue(shows(sources, "Helmet hair " + packId));
        // The heading of the one-entry type-2 group, with its count.
        assertTrue(shows(sources, "发型 (1)"));
        // "Wave" belongs to Cape, which is not chosen, so it must not be listed.
        assertTrue(!shows(sources, "Wave " + packId));
    }

    @Test
    public void aSuitWhoseHairSetIsEmptyOffersRetry() throws Exception {
        synchronized (server) {
            // A type-2 goods entry whose tag list and business class list are both empty.
            server.getStore().list("clothing_goods").add(map("id", packId, "type", 2, "title", "Bare set " + packId,
                    "tag_list", new ArrayList<>(), "business_class_list", new ArrayList<>()));
        }
        AppCompatActivity store = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens the source dialog directly rather than through a pack. The test passes only once
        // the retry view tv_loading_again is visible.
        ShopPackageSourceDialog.setView(store.getSupportFragmentManager(), "Suit " + packId, packId + ",1", true);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_again).isShown()));
    }

    /**
     * Adds a pack costing cost coins with two resources. Cape comes first, so it is chosen on
     * open, and its res_count is type 1 with count 2. Boots' res_count is type 7 with count 3.
     * Each "desc" is the story text checked after a resource is chosen.
     */
    private void seed(int cost) {
        synchronized (server) {
            server.getStore().list("giftpacks").add(map("giftpack_id", packId, "title", "Knight set " + packId, "res_type", 2,
                    "discount_cost", cost, "link_url", "", "list", Arrays.asList(
                            map("giftpack_res_id", packId * 10 + 1, "title", "Cape " + packId, "desc", "A red cape " + packId, "link_url", "",
                                    "type", 1, "res_count", Arrays.asList(map("type", 1, "count", 2))),
                            map("giftpack_res_id", packId * 10 + 2, "title", "Boots " + packId, "desc", "Iron boots " + packId, "link_url", "",
                                    "type", 1, "res_count", Arrays.asList(map("type", 7, "count", 3))))));
        }
    }

    /** The gift pack over a store screen, as the clothing store opens it. */
    private Dialog open() throws Exception {
        AppCompatActivity store = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopPackageFragment.open(store.getSupportFragmentManager(), String.valueOf(packId), 100);
        // Waits at most five rounds, 1 second of looper time, for any dialog to show, then returns
        // whichever dialog is latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5);
        return ShadowDialog.getLatestDialog();
    }

    /** The clickable menu row that shows this title. */
    private static View row(Dialog d, String title) {
        // find returns the first shown TextView containing the title. The loop then climbs parents
        // until it reaches one with a click listener, and yields null if it runs out of parents.
        View v = find(d.getWindow().getDecorView(), title);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Matches by substring, depth first, among shown views only. The capitalised titles "Cape"
        // and "Boots" do not occur inside the lower-case descriptions "A red cape" and "Iron
        // boots".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Dialog d, String text) {
        // Yields false, rather than throwing, while there is no dialog or it has no window yet.
        return d != null && d.getWindow() != null && find(d.getWindow().getDecorView(), text) != null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds, advancing the main looper by 200 ms and sleeping 20 ms per
        // round. On timeout it returns false, and callers assert on the result.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Count-bounded form: n rounds advance the looper by at most n × 200 ms.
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
