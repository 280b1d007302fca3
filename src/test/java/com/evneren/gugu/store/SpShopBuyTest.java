/*
 * Exercises buying in the clothing SP store, the Q shop and the clothing search against the stub
 * server. setUp logs in a fresh user with 50 coins and 20 gems and seeds goods, SP packages, a Q
 * package and, if missing, a Q tab, all carrying the run's suffix n. The UI tests open screens
 * through open, tap rows until the preview shows the item, tap buy, and then read purchase lists,
 * balances and gift records straight from the store. The other tests call the store repositories
 * directly and read their outcome through result. Every wait polls with idleUntil, which advances
 * the main looper in 200 ms steps.
 */
package com.evneren.gugu.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.app.wxapi.WXPayEntryActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.guide.GuideFightLock;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchActivity;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchResultFragment;
import com.evneren.gugu.module.store.clothing.sp.SpStoreFragment;
import com.evneren.gugu.module.store.clothing.sp.SpStorePreviewView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.api.HomeApi;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Buying in the SP and Q shops: what is bought costs its price once and shows in the editors' "my" lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SpShopBuyTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh phone for each instance: 136 followed by the zero-padded eight-digit nanoTime
     * remainder.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * Run suffix appended to every seeded id and title, so rows of other runs in the shared store
     * do not match.
     */
    private final String n = String.valueOf(System.nanoTime() % 1_000_000L);
    private Map<String, Object> me;
    /** The goods of a later test sell more, so they lead the recommended list. */
    private static int sales = 100_000_000;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Coins and gems are the balances the server charges, and the tests assert on them
            // directly.
            me.put("coins", 50);
            me.put("gems", 20);
            sales += 1000;
            List<Map<String, Object>> goods = server.getStore().list("clothing_goods");
            // Coat at 30 and skirt at 80 have price_type 2 and are charged in coins per the tests'
            // checks, while the set at 10 has price_type 1 and is charged in gems. Sub-classes 11
            // and 12 are what the filter test tells apart.
            goods.add(goods("coat" + n, "Coat " + n, 30, 2, 1, "11"));
            goods.add(goods("skirt" + n, "Skirt " + n, 80, 2, 1, "12"));
            goods.add(goods("set" + n, "Set " + n, 10, 1, 2, "11"));
            List<Map<String, Object>> packages = server.getStore().list("sp_packages");
            // The coat, skirt and shirt packages sit in column col n; shirt has no goods row, so
            // nothing sells it.
            for (String id : new String[]{"coat", "skirt", "shirt"}) {
                packages.add(Call.map("id", id + n, "obj_type", 1, "category", "4", "sex", 0, "title", id + " " + n, "title_thumb", "", "column_id", "col" + n));
            }
            // The set itself has obj_type 2 and no column, and top joins the set through set_id.
            packages.add(Call.map("id", "set" + n, "obj_type", 2, "category", "4", "sex", 0, "title", "Set " + n, "title_thumb", ""));
            packages.add(Call.map("id", "top" + n, "obj_type", 1, "category", "4", "sex", 0, "title", "Top " + n, "title_thumb", "", "set_id", "set" + n, "column_id", "col" + n));
            // Inserted at index 0 so Tee is the first package of tab 15, priced 40 with currency
            // 2.
            server.getStore().list("q_shop_packages").add(0, Call.map("package_id", "q" + n, "category_id", 15, "name", "Tee " + n, "thumbnail", "",
                    "desc_img", "", "price", "40", "sex", "0", "discount", 0, "discount_cost", "40", "currency", "2"));
            // The tab is added once and reused by later instances.
            if (server.getStore().list("q_shop_tabs").isEmpty()) {
                server.getStore().list("q_shop_tabs").add(Call.map("type_id", 15, "name", "Tops", "tab_image", "", "has_new", 0));
            }
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // login[0] ends up holding the profile or the failure; only its arrival is asserted.
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void aPackageBoughtInTheStoreCostsItsCoinsAndJoinsTheEditorsClothes() throws Exception {
        Activity store = open(ClothingStoreActivity.TYPE_SP);
        assertTrue("no goods shown", idleUntil(() -> find(store, "Coat " + n) != null));
        previewCoat(store);
        ViewGroup pictures = store.findViewById(R.id.rv_preview);
        // The first preview picture must be on screen in the window before it can be tapped.
        assertTrue("no preview picture", idleUntil(() -> pictures.getChildCount() > 0 && Shown.inWindow(pictures.getChildAt(0))));
        // a finger on the picture shows it full screen, and its Close takes it away
        Shown.tap(pictures.getChildAt(0));
        // The tap opens the full-screen picture dialog, fetched as the most recent dialog.
        android.app.Dialog full = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no full-screen picture", full instanceof com.evneren.gugu.component.photo.ImagePreviewDialog && full.isShowing());
        // Two idle rounds let the dialog lay out its Close button.
        idleUntil(() -> false, 2);
        assertTrue("Close is not on screen", Shown.inWindow(full.findViewById(R.id.btn_close)));
        Shown.tap(full.findViewById(R.id.btn_close));
        assertFalse(full.isShowing());
        Thread.sleep(600);
        assertTrue(store.findViewById(R.id.layout_buy).performClick());
        assertTrue("not bought", idleUntil(() -> !bought("coat" + n).isEmpty()));
        synchronized (server) {
            // 50 coins minus the coat's 30 leaves 20.
            assertEquals(20, me.get("coins"));
        }
        // the clothing menu's column lists what the user has: the bought coat and the free shirt, not the skirt on sale
        List<String> mine = ids(RepositoryProvider.providerMenuRepository().getSpMyColumnPackage("col" + n, 0, 1));
        assertTrue(mine.contains("coat" + n) && mine.contains("shirt" + n));
        // The skirt was not bought, and top belongs to the set, which this test does not buy.
        assertFalse(mine.contains("skirt" + n) || mine.contains("top" + n));
    }

    @Test
    public void tooFewCoinsBuyNothingAndWhatIsBoughtIsNotPaidTwice() throws Exception {
        // The skirt costs 80 coins against 50 held, so the buy ends in an error and records
        // nothing.
        Object failure = result(RepositoryProvider.getClothingStore().buyResourcePackage("skirt" + n));
        assertTrue(String.valueOf(failure), failure instanceof Throwable);
        assertTrue(bought("skirt" + n).isEmpty());
        // a set paid in gems gives its packages
        assertFalse(result(RepositoryProvider.getClothingStore().buyResourcePackageBySet("set" + n)) instanceof Throwable);
        assertTrue(result(RepositoryProvider.getClothingStore().buyResourcePackageBySet("set" + n)) instanceof Throwable);
        synchronized (server) {
            // 20 gems minus one set price of 10 leaves 10, and the coins stay at 50 despite the
            // failed skirt buy.
            assertEquals(10, me.get("gems"));
            assertEquals(50, me.get("coins"));
        }
        // Buying the set puts its member package top in the user's column.
        assertTrue(ids(RepositoryProvider.providerMenuRepository().getSpMyColumnPackage("col" + n, 0, 1)).contains("top" + n));
    }

    @Test
    public void theFilterKeepsTheGoodsOfTheChosenSubClass() throws Exception {
        // The filter picks first class 1 and second class 12, which only the skirt carries.
        String filter = "[{\"first_id\":\"1\",\"second_id\":\"12\",\"content_type\":1}]";
        Object found = result(RepositoryProvider.getClothingStore().listResourcePackage("1", "-100", filter, 2, 1));
        List<String> titles = new ArrayList<>();
        // The observable gives a list of ClothingGoodsItemData, whose titles are collected to
        // check membership.
        for (Object g : (List<?>) found) titles.add(((ClothingGoodsItemData) g).title);
        assertTrue(titles.contains("Skirt " + n));
        assertFalse(titles.contains("Coat " + n));
    }

    @Test
    public void aQPackageBoughtInTheQShopIsPaidAndMarkedBought() throws Exception {
        Activity store = open(ClothingStoreActivity.TYPE_Q);
        // the first package of the tab is previewed, ready to buy
        assertTrue("not previewed", idleUntil(() -> ("Tee " + n).equals(((TextView) store.findViewById(R.id.tv_title)).getText().toString())));
        Thread.sleep(600);
        assertTrue(store.findViewById(R.id.bg_buy).performClick());
        // Polls q_shop_buys for a row with this user and the Q package.
        assertTrue("not bought", idleUntil(() -> !Call.where(Call.where(server.getStore().list("q_shop_buys"), "user_id", me.get("user_id")),
                "package_id", "q" + n).isEmpty()));
        synchronized (server) {
            // 50 coins minus the Tee's 40 leaves 10.
            assertEquals(10, me.get("coins"));
        }
    }

    /** The buy-all bar opens the offer's dialog; its buy goes to the pay screen with the offer's price, and the stand-in pays nothing. */
    @Test
    public void theBuyAllOfferOpensItsDialogAndItsPaymentIsNotMade() throws Exception {
        synchronized (server) {
            // An offer priced 68 with a remaining_time of 600, inserted first so the bar shows it.
            server.getStore().list("clothing_buy_all_offers").add(0, Call.map("icon", "", "remaining_time", 600, "descption_image", "",
                    "name", "All " + n, "price", 68));
        }
        FragmentActivity store = (FragmentActivity) open(ClothingStoreActivity.TYPE_SP);
        View bar = store.findViewById(R.id.basv_buy_all);
        assertTrue("no buy-all bar", idleUntil(() -> Shown.inWindow(bar)));
        // Waits over a second of wall time before the tap, as previewCoat does.
        Thread.sleep(1100);
        Shown.tap(bar);
        Fragment shop = null;
        // Keeps the last SpStoreFragment among the screen's fragments; the offer dialog lives in
        // its child manager under the tag buyAll.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof SpStoreFragment) {
                shop = f;
            }
        }
        FragmentManager inShop = shop.getChildFragmentManager();
        Fragment[] dialog = new Fragment[1];
        // Waits until the dialog is added and its view is built.
        assertTrue("no buy-all dialog", idleUntil(() -> (dialog[0] = inShop.findFragmentByTag("buyAll")) != null
                && dialog[0].getView() != null));
        assertTrue(dialog[0].getView().findViewById(R.id.iv_buy_all).performClick());
        // The dialog's buy starts the pay screen from the store activity.
        Intent pay = shadowOf(store).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // The offer's price of 68 arrives as the pay money extra, compared with zero tolerance.
        assertEquals(68, pay.getDoubleExtra(PayUtil.EXTRA_PAY_MONEY, 0), 0);
        assertEquals("All " + n, pay.getStringExtra(PayUtil.EXTRA_PAY_PID));
        // Builds the pay screen from that intent and walks it: pick the pay way, then tap pay.
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertTrue(screen.findViewById(R.id.tv_pay_way_wechat).performClick());
        assertTrue(screen.findViewById(R.id.tv_pay).performClick());
        idleUntil(() -> false, 3);
        // After three idle rounds the pay screen is still open, the offer dialog is still added
        // and the offer still counts as buyable.
        assertFalse(screen.isFinishing());
        assertTrue(dialog[0].isAdded());
        assertTrue(Settings.canBuyAllClothingShop());
    }

    /**
     * A new user (no works, as the log-in's check finds) previewing a package is shown the coupon guide; its next page's
     * button takes the newbie cloth tickets once.
     */
    @Test
    public void aNewUsersFirstPreviewShowsTheCouponGuideAndItsNextPageGivesTheTickets() throws Exception {
        // Three newbie tickets are set in the server config, the count the last checks expect.
        server.getStore().config.put("newbie_cloth_tickets", 3);
        // a new process: an earlier test's screen, never closed, still holds the one-guide-at-a-time lock
        GuideFightLock.release();
        // Runs the new-user check and waits for its answer before the store opens.
        result(HomeApi.isGuideUser());
        Activity store = open(ClothingStoreActivity.TYPE_SP);
        assertTrue("no goods shown", idleUntil(() -> find(store, "Coat " + n) != null));
        previewCoat(store);
        View[] next = new View[1];
        // The guide's next button is looked up from the whole window on each poll.
        assertTrue("no coupon guide", idleUntil(() -> (next[0] = store.getWindow().getDecorView().findViewById(R.id.btn_next)) != null && next[0].isShown()));
        Thread.sleep(1100);
        // Kept so the second page's button can be told apart from the first page's.
        View gifts = next[0];
        assertTrue(gifts.performClick());
        // the coupon-get page (built at the next frame): its next takes the tickets
        assertTrue("no coupon-get page", idleUntil(() -> (next[0] = store.getWindow().getDecorView().findViewById(R.id.btn_next)) != gifts
                && next[0] != null && next[0].isShown()));
        Thread.sleep(1100);
        assertTrue(next[0].performClick());
        // The user's ticket count reaches 3, and exactly one gift record exists for this user.
        assertTrue("no tickets taken", idleUntil(() -> Call.num(me.get("ticket")) == 3));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("cloth_ticket_gifts"), "user_id", me.get("user_id")).size());
        }
    }

    /** A set found by the clothing search and paid in gems asks first; its confirm pays it. */
    @Test
    public void aSetFoundBySearchAsksBeforeItsGemsAreTaken() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Starts the search screen for result from a plain host; the intent is then taken back out
        // of the host's queue.
        ClothingSearchActivity.open(new ContextProxy(from), 2, 0);
        Activity search = Robolectric.buildActivity(ClothingSearchActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        // Five idle rounds let the search screen settle before typing.
        idleUntil(() -> false, 5);
        ((EditText) search.findViewById(R.id.et_search)).setText("Set " + n);
        search.findViewById(R.id.tv_search).performClick();
        FragmentManager pages = ((FragmentActivity) search).getSupportFragmentManager();
        Fragment[] result = new Fragment[1];
        // The result fragment is tagged with its class name, and it must contain a shown row
        // reading Set n.
        assertTrue("no set found", idleUntil(() -> (result[0] = pages.findFragmentByTag(ClothingSearchResultFragment.class.getName())) != null
                && result[0].getView() != null && find(result[0].getView(), "Set " + n) != null));
        SpStorePreviewView preview = result[0].getView().findViewById(R.id.preview_view);
        BooleanSupplier previewed = () -> ("set" + n).equals(preview.getClothingItemId()) && preview.getVisibility() == View.VISIBLE;
        long end = System.currentTimeMillis() + 20_000;
        // Retries the row tap, finding the row again each time, until the preview shows the set or
        // 20 seconds pass.
        do {
            Thread.sleep(1100);
            View row = find(result[0].getView(), "Set " + n);
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            // The tap goes to the nearest ancestor with a click listener, found by walking up from
            // the title text.
            assertTrue(row.performClick());
            idleUntil(previewed, 15);
        } while (!previewed.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("not previewed", previewed.getAsBoolean());
        Thread.sleep(600);
        // Remembered so the confirm dialog can be recognised as a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(preview.findViewById(R.id.layout_buy).performClick());
        assertTrue("no confirm asked", idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        // Asking to confirm must not charge anything yet, so gems are still 20.
        synchronized (server) {
            assertEquals(20, me.get("gems"));
        }
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick());
        // The confirm charges the set's 10 gems, leaving 10.
        assertTrue("not bought", idleUntil(() -> Call.num(me.get("gems")) == 10));
    }

    /** Taps the coat's row until the preview shows it (a reloaded list binds new rows, and a tap within a second is ignored). */
    private void previewCoat(Activity store) throws Exception {
        SpStorePreviewView preview = store.findViewById(R.id.preview_view);
        // The preview counts as showing the coat once its item id is the coat's and it is visible.
        BooleanSupplier previewed = () -> ("coat" + n).equals(preview.getClothingItemId()) && preview.getVisibility() == View.VISIBLE;
        // 20 seconds in all; each try waits over a second, taps, then idles up to 15 rounds.
        long end = System.currentTimeMillis() + 20_000;
        do {
            Thread.sleep(1100);
            View row = find(store, "Coat " + n);
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            // a new user's preview finds the one-guide lock free (another screen of this process may have taken it meanwhile)
            GuideFightLock.release();
            assertTrue(row.performClick());
            idleUntil(previewed, 15);
        } while (!previewed.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("not previewed", previewed.getAsBoolean());
    }

    private Activity open(int type) throws Exception {
        // A bare FragmentActivity hosts the call; ClothingStoreActivity.open starts for result,
        // and that intent builds the store.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClothingStoreActivity.open(new ContextProxy(from), "2", type);
        return Robolectric.buildActivity(ClothingStoreActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
    }

    private List<Map<String, Object>> bought(String id) {
        synchronized (server) {
            // This user's clothing_purchases rows for the given goods id.
            return Call.where(Call.where(server.getStore().list("clothing_purchases"), "user_id", me.get("user_id")), "goods_id", id);
        }
    }

    private static Map<String, Object> goods(String id, String title, int price, int priceType, int type, String sub) {
        // Each goods has one resource, the single tag t, no business classes, first class 1 and a
        // discount_cost equal to its price.
        return Call.map("id", id, "title", title, "title_thumb", "", "price", price, "price_type", priceType, "discount_cost", price,
                "type", type, "res_count", 1, "tag_list", new ArrayList<>(Arrays.asList("t")), "business_class_list", new ArrayList<>(),
                "first_class_id", "1", "second_class_id", sub, "sex", 0, "sales", sales + price);
    }

    private static List<String> ids(Observable<List<ResourcePackageInfo>> packages) throws Exception {
        List<String> out = new ArrayList<>();
        // Casts each item to read its id, so an error handed back by result() makes this throw.
        for (Object p : (List<?>) result(packages)) out.add(((ResourcePackageInfo) p).id);
        return out;
    }

    /** What an observable gives, or its error. */
    private static Object result(Observable<?> o) throws Exception {
        Object[] out = new Object[1];
        // Subscribing on io keeps the main looper free for idleUntil to advance; out[0] receives
        // the first value or the error.
        o.subscribeOn(Schedulers.io()).subscribe(v -> out[0] = v, e -> out[0] = e);
        // A value or an error must arrive within 20 seconds, or the assertion fails.
        assertTrue(idleUntil(() -> out[0] != null));
        return out[0];
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Exact text match on shown TextViews that skips EditText, so the typed search query is
        // never taken for a found row.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Polls done for up to 20 seconds, advancing the main looper 200 ms and sleeping 20 ms per
     * round, with one last check after the deadline.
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
     * At most the given number of rounds of about 220 ms each; with a never-true condition it
     * serves as a fixed wait.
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
