/*
 * Robolectric tests of the movie egg home against the stub server. setUp logs in a new user, then
 * replaces the store's pools with this run's pools A and B, each with two cards, costing 100 coins
 * for one draw and 900 for ten. Tests open the egg home on a pool by id and tap draw buttons,
 * tabs, packages and the ranking. They check dialogs, toasts and shown texts, and the balances and
 * owned cards left in the store. Helpers find views by their shown text and wait by stepping the
 * main looper.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.movie_egg.detail.MovieEggIpDetailActivity;
import com.evneren.gugu.module.movie_egg.dialog.ChuChuDialog;
import com.evneren.gugu.module.movie_egg.fragment.MovieEggMyFragment;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggDrawSvgaDialog;
import com.evneren.gugu.module.movie_egg.ranklist.MovieEggRankActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.Shown;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Movie eggs: the egg home's pools and my card pack, drawing cards (coins, the free draw), an IP's page, its packages and ranking, and what the wallet can't pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieEggPoolTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix of at most six digits from nanoTime that keeps this instance's pools, cards and
     * nicknames apart in the shared store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private Map<String, Object> me;
    /**
     * Set by open; tearDown shuts down only this controller.
     */
    private ActivityController<MovieEggActivity> home;

    /** Closing the egg home drops its shared data (MovieEggDataSource), as leaving it in the app does. */
    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity has finished starting once it launches its next activity; that intent is
        // discarded.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Eleven digits starting 134 from the last eight digits of nanoTime, zero-padded.
        String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "Drawer" + run);
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        synchronized (server) {
            // the egg home shows every pool: only this test's are kept.
            // Two pools, each with two cards; one draw costs 100 coins, ten 900
            server.getStore().list("egg_pools").clear();
            // Each pool is inserted at index 0, so B ends up ahead of A. The tabs are therefore
            // expected as the card-pack tab, then Pool B, then Pool A.
            for (String p : new String[]{"A", "B"}) {
                String id = "pool" + p + run;
                server.getStore().list("egg_pools").add(0, Call.map("pool_id", id, "pool_name", "Pool " + p + run, "pool_type", 2,
                        "allow_free", 0, "allow_vip", 0, "pool_desc_pr", "desc",
                        "cost", List.of(Call.map("type", 1, "pay_type", 2, "price", 100), Call.map("type", 2, "pay_type", 2, "price", 900))));
                for (int k = 1; k <= 2; k++) {
                    // Card ids join the pool letter, the level and the run, for example "cB1" +
                    // run; the names leave out the run.
                    server.getStore().list("egg_cards").add(Call.map("id", "c" + p + k + run, "name", "Card " + p + k, "type", 1,
                            "level", k, "image", "card/" + p + k + ".png", "pool_id", id));
                }
            }
        }
    }

    /**
     * 250 coins less one 100-coin draw leaves 150, both in the store and in the coin counter. The
     * single owned card must be one of pool B's two.
     */
    @Test
    public void oneCoinDrawGivesACardOfThePoolAndTakesItsPrice() throws Exception {
        synchronized (server) {
            me.put("coins", 250);
        }
        MovieEggActivity egg = open("poolB" + run);
        assertEquals("250", ((TextView) egg.findViewById(R.id.tv_coins_num)).getText().toString());
        assertEquals(List.of("我的卡包", "Pool B" + run, "Pool A" + run), tabs(egg).subList(0, 3));
        Thread.sleep(1100);
        assertTrue("the draw button is off screen", onScreen(drawButton(egg, "抽一次")));
        assertTrue(drawButton(egg, "抽一次").performClick());
        assertTrue("no draw result", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MovieEggDrawSvgaDialog));
        synchronized (server) {
            assertEquals(150, me.get("coins"));
            List<Map<String, Object>> mine = Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id"));
            assertEquals(1, mine.size());
            assertTrue(Set.of("cB1" + run, "cB2" + run).contains(String.valueOf(mine.get(0).get("card_id"))));
        }
        // The counter is polled rather than read once, since it is not asserted to change before
        // the dialog appears.
        assertTrue(idleUntil(() -> "150".equals(((TextView) egg.findViewById(R.id.tv_coins_num)).getText().toString())));
    }

    /**
     * Ten draws cost 900 and the user has 250, so the tap should show the recharge dialog. Coins
     * should stay 250 and nothing should be owned.
     */
    @Test
    public void aTenDrawTheCoinsDoNotCoverOffersARechargeAndDrawsNothing() throws Exception {
        synchronized (server) {
            me.put("coins", 250);
        }
        MovieEggActivity egg = open("poolA" + run);
        Thread.sleep(1100);
        assertTrue(drawButton(egg, "抽十次").performClick());
        // Runs only what is already queued on the main looper, without moving its clock; the
        // dialog is read right after, with no polling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChuChuDialog);
        assertEquals("金币不足呢，快去充值吧～", ((TextView) d.findViewById(R.id.tv_desc)).getText().toString());
        synchronized (server) {
            assertEquals(250, me.get("coins"));
            assertTrue(Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /**
     * A pool of type 1 with allow_free 1 shows its one-draw price as free. The first draw takes no
     * coins. Afterwards the button counts down from 23:59, and a second tap asks for coins, which
     * the store holds at 0.
     */
    @Test
    public void theFreeCoinDrawOfTheFreePoolIsTakenOnceThenCoinsAreAskedFor() throws Exception {
        synchronized (server) {
            server.getStore().list("egg_pools").add(0, Call.map("pool_id", "free" + run, "pool_name", "Free " + run, "pool_type", 1,
                    "allow_free", 1, "allow_vip", 0, "cost", List.of(Call.map("type", 1, "pay_type", 2, "price", 100))));
            server.getStore().list("egg_cards").add(Call.map("id", "cF" + run, "name", "Card F", "type", 1, "level", 1,
                    "image", "card/F.png", "pool_id", "free" + run));
        }
        MovieEggActivity egg = open("free" + run);
        assertEquals("免费", ((TextView) ((View) drawButton(egg, "抽一次").getParent()).findViewById(R.id.tv_price)).getText().toString());
        // the free draw's countdown (from 0) ticks after a second of real time
        Thread.sleep(1200);
        // Runs the tick that came due during the real-time sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawButton(egg, "抽一次").performClick());
        assertTrue("no draw result", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MovieEggDrawSvgaDialog));
        ShadowDialog.getLatestDialog().dismiss();
        synchronized (server) {
            assertEquals(0, me.get("coins"));
            assertEquals(1, Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).size());
        }
        // the button counts down to the next free draw
        TextView next = ((View) drawButton(egg, "抽一次").getParent()).findViewById(R.id.tv_time);
        // The next free draw is a day away, so the countdown reads 23:59 and some seconds.
        assertTrue(idleUntil(() -> next.getText().toString().matches("23:59:\\d\\d 后免费")));
        assertTrue(drawButton(egg, "抽一次").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金币不足呢，快去充值吧～", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString());
    }

    /**
     * Opening the card-pack tab should list both pools. Tapping Pool B's cell should start the IP
     * page with extra_id set to pool B's id.
     */
    @Test
    public void myCardPackListsThePoolsAndOneOpensItsIpPage() throws Exception {
        MovieEggActivity egg = open("poolA" + run);
        Thread.sleep(1100);
        assertTrue(tab(egg, "我的卡包").performClick());
        RecyclerView mine = null;
        // The tab's list is the recycler_view inside the MovieEggMyFragment's view; the last such
        // fragment found is used.
        for (android.support.v4.app.Fragment f : egg.getSupportFragmentManager().getFragments()) {
            if (f instanceof MovieEggMyFragment) mine = f.getView().findViewById(R.id.recycler_view);
        }
        RecyclerView pack = mine;
        assertTrue("my pack never shown", idleUntil(() -> cellNames(pack).containsAll(List.of("Pool A" + run, "Pool B" + run))));
        Thread.sleep(1100);
        View poolB = null;
        for (int i = 0; i < pack.getChildCount(); i++) {
            TextView name = pack.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && ("Pool B" + run).equals(name.getText().toString())) poolB = pack.getChildAt(i);
        }
        assertTrue(poolB.performClick());
        assertEquals("poolB" + run, nextStarted(MovieEggIpDetailActivity.class).getStringExtra("extra_id"));
    }

    /**
     * Only cells currently laid out are read.
     */
    private static List<String> cellNames(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /**
     * Returns the whole tab cell whose tv_name equals the name, since the cell takes the click.
     * Fails the test when no laid-out cell matches.
     */
    private static View tab(MovieEggActivity egg, String name) {
        RecyclerView list = egg.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tv_name);
            if (n != null && name.equals(n.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * The page loads while the store holds 250 coins, then the store drops to 50, below the
     * 100-coin price. The server's refusal text is expected as the latest toast, with coins still
     * 50 and nothing owned.
     */
    @Test
    public void aDrawTheServerRefusesShowsItsErrorAndGivesNothing() throws Exception {
        synchronized (server) {
            me.put("coins", 250);
        }
        MovieEggActivity egg = open("poolA" + run);
        synchronized (server) {
            me.put("coins", 50); // spent elsewhere since the page loaded
        }
        Thread.sleep(1100);
        assertTrue(drawButton(egg, "抽一次").performClick());
        assertTrue(idleUntil(() -> "not enough coins".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server) {
            assertEquals(50, me.get("coins"));
            assertTrue(Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // the IP page with both packages on one screen
    public void anIpPagePackageIsBoughtWithDiamondsAndOneTheyDoNotCoverOffersARecharge() throws Exception {
        synchronized (server) {
            me.put("gems", 400);
            // Each package adds two cards to pool A. With A's own two cards, the pool holds six,
            // hence 0/6.
            for (String[] p : new String[][]{{"P1", "300"}, {"P2", "500"}}) {
                String id = p[0] + run;
                server.getStore().list("egg_packages").add(Call.map("id", id, "pool_id", "poolA" + run, "name", "Package " + id,
                        "desc", "d", "type", 1, "price", Integer.parseInt(p[1])));
                for (int k = 1; k <= 2; k++) {
                    server.getStore().list("egg_cards").add(Call.map("id", "c" + id + k, "name", "Card " + id + k, "type", 1,
                            "level", 2, "image", "card/" + id + k + ".png", "pool_id", "poolA" + run, "package_id", id, "extract", 1));
                }
            }
        }
        MovieEggActivity egg = open("poolA" + run);
        Thread.sleep(1100);
        assertTrue(egg.findViewById(R.id.btn_detail).performClick());
        Intent started = nextStarted(MovieEggIpDetailActivity.class);
        assertEquals("poolA" + run, started.getStringExtra("extra_id"));
        MovieEggIpDetailActivity ip = Robolectric.buildActivity(MovieEggIpDetailActivity.class, started).setup().get();
        assertTrue("packages never shown", idleUntil(() -> texts(ip).containsAll(List.of("Package P1" + run, "Package P2" + run,
                "Card P1" + run + "1", "Card P2" + run + "2", "0/6"))));
        Thread.sleep(1100);
        // The first visible buy button is P1's. Buying goes through a confirm dialog whose right
        // button accepts.
        assertTrue(buyButtons(ip).get(0).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ChuChuDialog);
        assertTrue(confirm.findViewById(R.id.btn_right).performClick());
        // Once bought, P1's button shows the owned label instead of the buy label.
        assertTrue("package never bought", idleUntil(() -> texts(ip).contains("2/6") && "已拥有".equals(buyButtons(ip).get(0).getText().toString())));
        synchronized (server) {
            assertEquals(100, me.get("gems"));
            assertEquals(2, Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).size());
        }
        Thread.sleep(1100);
        assertTrue(buyButtons(ip).get(1).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("钻石不足呢，快去充值吧～", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString());
        synchronized (server) {
            assertEquals(100, me.get("gems"));
        }
    }

    /**
     * Ranking by share of pool A's cards. Ann holds cA1 and cA2, 2 of 2 = 100%, and the user holds
     * cA2, 1 of 2 = 50%. Ann's cB1 belongs to pool B and does not count, so Ann is first and the
     * user's rank reads 2.
     */
    @Test
    public void aPoolsRankingPutsCollectorsByTheShareOfItsCardsTheyOwn() throws Exception {
        Map<String, Object> ann;
        synchronized (server) {
            // Created with newUser and no register call, so Ann exists only as store data and
            // never logs in.
            ann = server.getStore().newUser();
            ann.put("nickname", "Ann" + run);
            for (String card : new String[]{"cA1", "cA2", "cB1"}) {
                server.getStore().list("egg_user_cards").add(Call.map("user_id", ann.get("user_id"), "card_id", card + run));
            }
            server.getStore().list("egg_user_cards").add(Call.map("user_id", me.get("user_id"), "card_id", "cA2" + run));
        }
        // the IP page's crown opens the pool's ranking
        MovieEggIpDetailActivity.open(new ContextProxy(app), "poolA" + run);
        MovieEggIpDetailActivity ip = Robolectric.buildActivity(MovieEggIpDetailActivity.class, nextStarted(MovieEggIpDetailActivity.class)).setup().get();
        assertTrue(idleUntil(() -> ip.findViewById(R.id.bg_crown) != null));
        assertTrue(ip.findViewById(R.id.bg_crown).performClick());
        // The crown tap starts the ranking activity, which is built here from that intent.
        Activity rank = Robolectric.buildActivity(MovieEggRankActivity.class, nextStarted(MovieEggRankActivity.class)).setup().get();
        RecyclerView list = rank.findViewById(R.id.rv_rank_list);
        assertTrue("ranking never shown", idleUntil(() -> rows(list).size() == 2));
        assertEquals(List.of("Ann" + run + " 100%", "Drawer" + run + " 50%"), rows(list));
        assertEquals("2", ((TextView) rank.findViewById(R.id.tv_my_rank)).getText().toString());
        // The title is the app string egg_rank_card_title filled in with the pool's name.
        assertTrue(texts(rank).contains(app.getString(R.string.egg_rank_card_title, "Pool A" + run)));
    }

    /** The ranking's rows as "name percent". */
    private static List<String> rows(RecyclerView list) {
        // Cells lacking either the name or the share view are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            TextView share = list.getChildAt(i).findViewById(R.id.tv_exp);
            if (name != null && share != null) out.add(name.getText() + " " + share.getText());
        }
        return out;
    }

    /**
     * Drops started intents for other activities until one names the given class, failing when the
     * queue runs out.
     */
    private Intent nextStarted(Class<?> type) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** The texts shown on the IP page, its card strips included. */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The packages' visible buy buttons, top to bottom. */
    private static List<TextView> buyButtons(Activity ip) {
        // Hidden buy buttons are skipped, so indexes count only the laid-out packages that show
        // one.
        RecyclerView list = ip.findViewById(R.id.recycler_view);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView b = list.getChildAt(i).findViewById(R.id.btn_buy);
            if (b != null && b.getVisibility() == View.VISIBLE) out.add(b);
        }
        return out;
    }

    /** Shown.inWindow once the window is drawn: the pager's page change finishes at a draw, as a device's next frame would finish it. */
    private static boolean onScreen(View v) {
        View window = v.getRootView();
        // The bitmap takes the root view's size; Bitmap.createBitmap throws on a zero width or
        // height, so the window must already be laid out.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return Shown.inWindow(v);
    }

    private MovieEggActivity open(String poolId) throws Exception {
        MovieEggActivity.openById(new ContextProxy(app), poolId);
        // Takes the next started intent as it comes, unfiltered, so it has to be the egg home's.
        home = Robolectric.buildActivity(MovieEggActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MovieEggActivity egg = home.get();
        // Three tab names means the card-pack tab plus both pools; the one-draw button must also
        // exist.
        assertTrue("pools never shown", idleUntil(() -> tabs(egg).size() >= 3 && drawButton(egg, "抽一次") != null));
        return egg;
    }

    /**
     * Names of the laid-out tab cells, in order.
     */
    private static List<String> tabs(MovieEggActivity egg) {
        RecyclerView list = egg.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** The draw button whose label is the text (抽一次 / 抽十次) on the pool page. */
    private static View drawButton(MovieEggActivity egg, String label) {
        // Null while the button list is missing or no cell carries the label. Otherwise returns
        // that cell's btn_bg, the clickable part.
        RecyclerView buttons = egg.findViewById(R.id.btn_list);
        if (buttons == null) return null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView num = buttons.getChildAt(i).findViewById(R.id.tv_num);
            if (num != null && label.equals(num.getText().toString())) return buttons.getChildAt(i).findViewById(R.id.btn_bg);
        }
        return null;
    }

    /**
     * Polls for up to 20 seconds of wall time, stepping the main looper 200 ms and sleeping 20 ms
     * per round; returns false on timeout.
     */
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
}
