/*
 * Runs the club style screens in Robolectric against an in-process stub server. Each test writes
 * the user, the club, its memberships and a style catalogue straight into the server's store, logs
 * in, opens the club home, and taps through the shop or the style changer. Assertions check both
 * what the screens show and what the store holds afterwards: a purchase is proven by the coins
 * taken and the buy record added. Every read or write of the store holds the server's monitor.
 * idleUntil advances the main looper in 200 ms steps so that asynchronous answers can reach the
 * screens.
 */
package com.evneren.gugu.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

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
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.module.club.ChangeClubStyleActivity;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.ComicClubShopActivity;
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
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The club's looks and gifts: buying a style in the club shop, changing the style in use, the shop's gift box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ClubStyleTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" followed by the last eight decimal digits of System.nanoTime(), zero-padded, so each
     * test instance registers under a number that is unlikely to repeat. For example, a nanoTime
     * ending in 00012345 gives 13700012345.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's record in the store. Tests set coins on it and read coins or active
     * points back from it after the app acts.
     */
    private Map<String, Object> me;
    private String club;
    /**
     * Insertion index for style(). JUnit builds a new instance for each test, so it starts at 0 in
     * every test.
     */
    private int styles;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package info lists as requested, so that permission checks
        // in the screens under test succeed.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launches the start screen and waits until it starts another activity, so the app's
        // start-up has run before a user is registered.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The club is level 1, holds up to 30 members and has no style set. Its name "Styled "
            // plus its id is the text home() waits for.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            club = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", "Styled " + club, "descp", "",
                    "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
        }
    }

    @Test
    public void leaderBuysAStyleInTheShopAndPutsItInUse() throws Exception {
        // Plain costs nothing and Dawn costs 120, both in coins; Gold costs 50 in gems. Of the
        // three, only Plain is owned by the club and in use.
        String plain = style("Plain", 2, 0), dawn = style("Dawn", 2, 120);
        style("Gold", 1, 50);
        synchronized (server) {
            // 300 coins cover Dawn's price of 120. No gem amount is set on the user, so Gold
            // cannot be paid.
            me.put("coins", 300);
            server.getStore().list("club_style_buys").add(Call.map("club_id", club, "style_id", plain));
            Call.where(server.getStore().list("clubs"), "club_id", club).get(0).put("style_id", plain);
        }
        Activity home = home(1);
        assertTrue(home.findViewById(R.id.iv_shop).performClick());
        Activity shop = follow(home, ComicClubShopActivity.class);
        assertTrue(idleUntil(() -> styleRow(shop, "Dawn" + club) != null));

        // no gems for the gem style: the preview's buy button stays off
        assertTrue(styleRow(shop, "Gold" + club).performClick());
        Dialog preview = ShadowDialog.getLatestDialog();
        assertFalse(preview.findViewById(R.id.comic_club_style_buy).isEnabled());
        preview.dismiss();

        assertTrue(styleRow(shop, "Dawn" + club).performClick());
        assertTrue(preview.findViewById(R.id.comic_club_style_buy).isEnabled());
        assertTrue(preview.findViewById(R.id.comic_club_style_buy).performClick());
        // The success dialog's title is polled because the buy request is answered asynchronously.
        String bought = app.getString(R.string.buy_succeed);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle) != null
                && bought.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle)).getText())));
        synchronized (server) {
            // 300 seeded coins minus Dawn's 120 leaves 180 on the server. The app's wallet must
            // show the same amount after the purchase response.
            assertEquals(180, me.get("coins"));
        }
        assertEquals(180, Wallet.get().getCoins());
        ShadowDialog.getLatestDialog().dismiss();

        // the home's style button offers the bought ones: the one in use cannot be chosen again
        assertTrue(home.findViewById(R.id.iv_style).performClick());
        // follow skips earlier intents started from the home, such as the shop, until it reaches
        // the style changer.
        Activity change = follow(home, ChangeClubStyleActivity.class);
        TextView btn = change.findViewById(R.id.tv_btn);
        String inUse = app.getString(R.string.activity_change_club_style_btn_use);
        // With the first owned style showing, which is the one in use, the button carries the
        // in-use label and is disabled.
        assertTrue(idleUntil(() -> inUse.contentEquals(btn.getText())));
        assertFalse(btn.isEnabled());
        RecyclerView list = change.findViewById(R.id.rv_list);
        // Plain and Dawn are owned and Gold was never bought, so the list has two entries.
        assertEquals(2, list.getAdapter().getItemCount());
        // Moving to Dawn turns the button into the change button. Tapping it sends the change, and
        // the label returns to in-use once Dawn is the club's style.
        list.smoothScrollToPosition(1);
        String toChange = app.getString(R.string.activity_change_club_style_btn_change);
        assertTrue(idleUntil(() -> toChange.contentEquals(btn.getText())));
        assertTrue(btn.performClick());
        assertTrue(idleUntil(() -> inUse.contentEquals(btn.getText())));
        assertEquals(app.getString(R.string.comic_club_upgrade_tab_style_change_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // The club now points at Dawn and still owns exactly two styles, so changing the style
            // added no buy record.
            assertEquals(dawn, Call.where(server.getStore().list("clubs"), "club_id", club).get(0).get("style_id"));
            assertEquals(2, Call.where(server.getStore().list("club_style_buys"), "club_id", club).size());
        }
    }

    @Test
    public void aRefusedPurchaseLeavesTheStyleUnbought() throws Exception {
        // The only style seeded here is Dawn, at 120 coins. The starting 300 coins make the shop
        // list it as affordable.
        style("Dawn", 2, 120);
        synchronized (server) {
            me.put("coins", 300);
        }
        Activity home = home(1);
        assertTrue(home.findViewById(R.id.iv_shop).performClick());
        Activity shop = follow(home, ComicClubShopActivity.class);
        assertTrue(idleUntil(() -> styleRow(shop, "Dawn" + club) != null));
        synchronized (server) {
            me.put("coins", 50); // spent elsewhere while the shop shows
        }
        assertTrue(styleRow(shop, "Dawn" + club).performClick());
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.findViewById(R.id.comic_club_style_buy).performClick());
        // After the buy tap, the latest dialog is the loading dialog. Its closing marks that the
        // server has answered the request.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !loading.isShowing()));
        // The row's price label must not turn into the can-use text, and the server must hold no
        // buy record for the club.
        assertFalse(app.getString(R.string.comic_club_upgrade_tab_size_item_can_use)
                .contentEquals(((TextView) styleRow(shop, "Dawn" + club).findViewById(R.id.tv_pay)).getText()));
        synchronized (server) {
            assertEquals(0, Call.where(server.getStore().list("club_style_buys"), "club_id", club).size());
        }
    }

    @Test
    public void aMemberMayNotChangeTheStyle() throws Exception {
        // Both styles are owned and Plain is in use, so the changer lists two entries.
        String plain = style("Plain", 2, 0), dawn = style("Dawn", 2, 120);
        synchronized (server) {
            server.getStore().list("club_style_buys").add(Call.map("club_id", club, "style_id", plain));
            server.getStore().list("club_style_buys").add(Call.map("club_id", club, "style_id", dawn));
            Call.where(server.getStore().list("clubs"), "club_id", club).get(0).put("style_id", plain);
        }
        // Post 3 joins the user as a plain member; the returned home screen is not needed.
        home(3);
        // The changer is built directly, with no intent, rather than followed from the home.
        Activity change = Robolectric.buildActivity(ChangeClubStyleActivity.class).setup().get();
        TextView btn = change.findViewById(R.id.tv_btn);
        String toChange = app.getString(R.string.activity_change_club_style_btn_change);
        RecyclerView list = change.findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        list.smoothScrollToPosition(1);
        assertTrue(idleUntil(() -> toChange.contentEquals(btn.getText())));
        // The app accepts the tap but answers with the member warning toast. The club's style on
        // the server stays Plain.
        assertTrue(btn.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.activity_comic_club_shop_member_style_use_warning), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(plain, Call.where(server.getStore().list("clubs"), "club_id", club).get(0).get("style_id"));
        }
    }

    @Test
    public void theShopGiftBoxIsOpenedOnceADay() throws Exception {
        // A plain member opens the shop. The gift box appears once the shop has learned that no
        // gift was opened today.
        Activity home = home(3);
        assertTrue(home.findViewById(R.id.iv_shop).performClick());
        Activity shop = follow(home, ComicClubShopActivity.class);
        View box = shop.findViewById(R.id.iv_box);
        assertTrue(idleUntil(() -> box.getVisibility() == View.VISIBLE));
        assertTrue(box.performClick());
        // Opening the box hides it and shows a dialog whose title ends in the award, 15. The
        // server also adds 15 to the user's active points.
        assertTrue(idleUntil(() -> box.getVisibility() == View.GONE));
        Dialog drawn = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) drawn.findViewById(R.id.textViewTitle)).getText().toString().endsWith("15"));
        synchronized (server) {
            assertEquals(15, me.get("active"));
            // This gift record for the user is what keeps the box hidden on a fresh shop screen
            // the same day.
            assertEquals(1, Call.where(server.getStore().list("club_shop_gifts"), "user_id", me.get("user_id")).size());
        }
        // opened again today: no box
        Activity again = Robolectric.buildActivity(ComicClubShopActivity.class).setup().get();
        assertTrue(idleUntil(() -> again.findViewById(R.id.iv_box).getVisibility() == View.GONE));
    }

    /** A style of the catalogue: currency 1 gems, 2 coins. */
    private String style(String name, int currency, int price) {
        synchronized (server) {
            // The name is suffixed with the club id, so styleRow can tell this test's "Dawn" from
            // rows other tests left in the catalogue.
            String id = server.getStore().newId();
            // first in the catalogue (in the order made), whose pages hold the styles of every test so far
            server.getStore().list("club_styles").add(styles++, Call.map("id", id, "name", name + club, "img_small", "", "img_big", "",
                    "price", price, "currency", currency, "club_level", 1, "member_num", 30, "border_color", ""));
            return id;
        }
    }

    /** Logs in as a member of the club with this post (1 leader, 3 member) and opens its home. */
    private Activity home(int post) throws Exception {
        // The membership row with the requested post is written before logging in, so the login's
        // club request already sees it.
        synchronized (server) {
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", me.get("user_id"),
                    "member_type_id", post, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        Object[] login = new Object[1];
        // The login runs on the io scheduler. Its profile or its error lands in login[0], and the
        // assertion prints whichever arrived, so a failed login shows its cause.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
        // The home is built with no intent. Waiting for this club's name confirms it loaded the
        // seeded club.
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Styled " + club).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        return home;
    }

    /** The shop's row of the named style, or null; the shop's goods and other tests' styles come first, so the list is scrolled to it. */
    private static View styleRow(Activity shop, String name) {
        // The loop climbs from the matched view to the ancestor whose parent is the RecyclerView,
        // which is the whole row item. Clicks and findViewById(tv_pay) then act on the row. A null
        // from scrolledTo passes through as null.
        View row = scrolledTo(shop.findViewById(R.id.rv_list), name);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Drains the activity's started intents until one targets the expected class, discarding any
     * others. It asserts that one was found, then builds that activity with the intent so its
     * extras arrive.
     */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as the condition holds. Otherwise it advances the main looper by 200 ms
     * and sleeps 20 ms of real time so background threads can deliver. It gives up after 20 s of
     * wall-clock time and returns false without a final check.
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
