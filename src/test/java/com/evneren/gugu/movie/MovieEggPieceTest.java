/*
 * Robolectric tests of movie egg card pieces against an in-process stub server. Each test logs in
 * a freshly registered user and seeds the store with one IP pool whose two cards cost 20 and 50
 * pieces. It then taps through the IP page, the egg home and their dialogs, and checks both the
 * shown texts and the store. Store reads and writes are held under the server's monitor because
 * the login runs on an io thread. Waits go through idleUntil, which steps the main looper 200 ms
 * at a time instead of draining it.
 */
package com.evneren.gugu.movie;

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
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.movie_egg.detail.MovieEggIpDetailActivity;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardsNewGetDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggDrawPieceDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggDrawSvgaDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggIpPieceDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Movie egg card pieces: trading them for a card on an IP's page, where they come from (a card drawn twice); the new-cards dialog (memory cards taken back on closing). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieEggPieceTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-instance suffix of at most six digits that keeps this run's ids and names apart in the
     * shared store. For example, a nanoTime ending in 4321123 gives run "321123" and pool
     * "piecePool321123".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private final String pool = "piecePool" + run;
    /**
     * The registered user's record in the store. Tests put balances such as "chips" and "coins" on
     * it and later assert the values found there.
     */
    private Map<String, Object> me;
    /**
     * Set only by openHome, so tearDown shuts down an egg home only in tests that opened one.
     */
    private ActivityController<MovieEggActivity> home;

    /**
     * Only the egg home controller is torn down; the IP page built by openIp is not kept in a
     * field.
     */
    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity counts as started once it launches its next activity; that intent is taken
        // off the queue here and not inspected.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // An eleven-digit number starting 133, built from the last eight digits of nanoTime. For
        // example, a nanoTime ending in 12345678 gives 13312345678, and %08d pads shorter
        // remainders with zeros.
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "Collector" + run);
            // one IP pool with a package of two cards got by trading pieces: 20 pieces and 50
            server.getStore().list("egg_pools").clear();
            server.getStore().list("egg_pools").add(0, Call.map("pool_id", pool, "pool_name", "Pieces " + run, "pool_type", 2,
                    "allow_free", 0, "allow_vip", 0, "pool_desc_pr", "desc", "chip_desc", "Pieces come from cards drawn twice",
                    "cost", List.of(Call.map("type", 1, "pay_type", 2, "price", 100))));
            server.getStore().list("egg_packages").add(Call.map("id", "pk" + run, "pool_id", pool, "name", "Package " + run,
                    "desc", "d", "type", 1, "price", 300));
            // Card A costs 20 pieces and card B 50. With the 30 pieces the trade tests give, A
            // leaves 30 − 20 = 10 and B falls 20 short.
            server.getStore().list("egg_cards").add(Call.map("id", "pcA" + run, "name", "Card A" + run, "type", 1, "level", 2,
                    "image", "card/a.png", "pool_id", pool, "package_id", "pk" + run, "extract", 0, "piece", 20, "resolve_price", "5"));
            server.getStore().list("egg_cards").add(Call.map("id", "pcB" + run, "name", "Card B" + run, "type", 1, "level", 3,
                    "image", "card/b.png", "pool_id", pool, "package_id", "pk" + run, "extract", 2, "piece", 50, "resolve_price", "5"));
        }
        // The subscriber writes either the profile or the error into this one-slot array. The wait
        // therefore ends on either outcome, and the isLogin assertion prints what came back as its
        // message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * 30 pieces against card A's price of 20 should leave 10 in the store and one owned copy of A.
     * The IP page's owned count should go from 0/2 to 1/2.
     */
    @Test
    public void piecesAreTradedForACardOnTheIpPage() throws Exception {
        synchronized (server) {
            me.put("chips", 30);
        }
        MovieEggIpDetailActivity ip = openIp();
        Dialog piece = pieceDialog(ip, "Card A" + run);
        assertEquals("Card A" + run, ((TextView) piece.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30", ((TextView) piece.findViewById(R.id.tv_piece)).getText().toString());
        TextView btn = piece.findViewById(R.id.btn);
        assertTrue(btn.getText().toString().startsWith("碎片兑换"));
        assertTrue(btn.getText().toString().endsWith("x20"));

        assertTrue(btn.performClick());
        assertTrue("the card never came", idleUntil(() -> texts(ip).contains("1/2")));
        synchronized (server) {
            assertEquals(10, me.get("chips"));
            assertEquals(1, Call.where(Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")), "card_id", "pcA" + run).size());
        }
    }

    /**
     * Card B needs 50 pieces and the user has 30, so the button shows the shortfall label ending
     * x50. Tapping it must leave the dialog up, the count at 0/2, the balance at 30 and no card
     * owned.
     */
    @Test
    public void tooFewPiecesShowTheShortfallAndTradeNothing() throws Exception {
        synchronized (server) {
            me.put("chips", 30);
        }
        MovieEggIpDetailActivity ip = openIp();
        Dialog piece = pieceDialog(ip, "Card B" + run);
        TextView btn = piece.findViewById(R.id.btn);
        assertTrue(btn.getText().toString().startsWith("碎片不足"));
        assertTrue(btn.getText().toString().endsWith("x50"));

        assertTrue(btn.performClick());
        // The condition is never true, so all ten rounds run, giving 2 seconds of looper time for
        // anything the tap started before checking that nothing changed.
        idleUntil(() -> false, 10);
        assertTrue(piece.isShowing());
        assertTrue(texts(ip).contains("0/2"));
        synchronized (server) {
            assertEquals(30, me.get("chips"));
            assertTrue(Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /**
     * A pool of one card makes the second draw repeat it. The first draw gives card C and no
     * pieces dialog. The second should show the pieces dialog ending x7 (card C's resolve_price),
     * leave coins at 200 − 100 − 100 = 0 and chips at 0 + 7 = 7, and still count one owned card.
     */
    @Test
    public void aCardDrawnAgainTurnsIntoItsPiecesAndTheDrawSaysSo() throws Exception {
        String one = "onePool" + run;
        synchronized (server) {
            me.put("coins", 200);
            me.put("chips", 0);
            // a pool of one card: the second draw gives the card again
            server.getStore().list("egg_pools").add(0, Call.map("pool_id", one, "pool_name", "One " + run, "pool_type", 2,
                    "allow_free", 0, "allow_vip", 0, "cost", List.of(Call.map("type", 1, "pay_type", 2, "price", 100))));
            server.getStore().list("egg_cards").add(Call.map("id", "pcC" + run, "name", "Card C" + run, "type", 1, "level", 1,
                    "image", "card/c.png", "pool_id", one, "extract", 1, "piece", 20, "resolve_price", "7"));
        }
        MovieEggActivity egg = openHome(one);
        MovieEggDrawSvgaDialog first = drawOnce(egg);
        // Only once the first draw's dialog has closed after btn_get is it settled that no pieces
        // dialog followed.
        assertTrue("first draw never closed", idleUntil(() -> !first.isShowing()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MovieEggDrawPieceDialog);
        synchronized (server) {
            assertEquals(0, me.get("chips"));
            assertEquals(1, Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).size());
        }

        drawOnce(egg);
        assertTrue("no pieces dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MovieEggDrawPieceDialog));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_num)).getText().toString().endsWith("x7"));
        synchronized (server) {
            assertEquals(0, me.get("coins"));
            assertEquals(7, me.get("chips"));
            assertEquals(1, Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).size());
        }
    }

    /** Draws one card with coins, skips the animation and takes the card (btn_get). */
    private static MovieEggDrawSvgaDialog drawOnce(MovieEggActivity egg) throws Exception {
        // Lets over a second of wall-clock time pass before the tap; idleUntil moves the looper's
        // clock, not the wall clock.
        Thread.sleep(1100);
        // The wait below needs a dialog newer than this one. On the second draw, the first draw's
        // dialog is still the latest and would otherwise match at once.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(drawButton(egg, "抽一次").performClick());
        assertTrue("no draw result", idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof MovieEggDrawSvgaDialog));
        MovieEggDrawSvgaDialog draw = (MovieEggDrawSvgaDialog) ShadowDialog.getLatestDialog();
        // After the skip, both btn_get and the single-card layout must be visible before the take
        // is tapped.
        assertTrue(draw.findViewById(R.id.btn_skip).performClick());
        View get = draw.findViewById(R.id.btn_get);
        assertTrue("card never shown", idleUntil(() -> get.getVisibility() == View.VISIBLE
                && draw.findViewById(R.id.one_layout).getVisibility() == View.VISIBLE));
        assertTrue(get.performClick());
        return draw;
    }

    /**
     * Two owned cards with new-card entries of type 2 should appear in the new-cards dialog under
     * the title set in the server config. Taking them should remove both the owned cards and the
     * entries for this user.
     */
    @Test
    public void memoryCardsShownOnTheEggHomeAreTakenBackOnClosing() throws Exception {
        synchronized (server) {
            server.getStore().config.put("egg_new_cards_title", "Your memory cards");
            for (String card : new String[]{"pcA", "pcB"}) {
                server.getStore().list("egg_user_cards").add(Call.map("user_id", me.get("user_id"), "card_id", card + run, "time", 1));
                server.getStore().list("egg_new_cards").add(Call.map("user_id", me.get("user_id"), "card_id", card + run, "type", 2));
            }
        }
        openHome();
        MovieEggCardsNewGetDialog dialog = newCardsDialog();
        View v = dialog.getView();
        assertTrue(idleUntil(() -> ((RecyclerView) v.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2));
        assertEquals("Your memory cards", ((TextView) v.findViewById(R.id.tv_tip_title)).getText().toString());

        assertTrue(v.findViewById(R.id.btn_get).performClick());
        assertTrue("dialog never closed", idleUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing()));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).isEmpty());
            assertTrue(Call.where(server.getStore().list("egg_new_cards"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /**
     * One owned card with a type 1 entry: the back key must not close the dialog. After btn_get,
     * the card stays owned while its entry is removed.
     */
    @Test
    public void givenCardsAreShownOnceAndBackDoesNotCloseThem() throws Exception {
        synchronized (server) {
            server.getStore().list("egg_user_cards").add(Call.map("user_id", me.get("user_id"), "card_id", "pcA" + run, "time", 1));
            server.getStore().list("egg_new_cards").add(Call.map("user_id", me.get("user_id"), "card_id", "pcA" + run, "type", 1));
        }
        openHome();
        MovieEggCardsNewGetDialog dialog = newCardsDialog();
        View v = dialog.getView();
        assertTrue(idleUntil(() -> ((RecyclerView) v.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1));
        // back is kept from closing what was given
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Three rounds, 600 ms of looper time, for the back press to act before the dialog is
        // checked.
        idleUntil(() -> false, 3);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(v.findViewById(R.id.btn_get).performClick());
        assertTrue(idleUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing()));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("egg_user_cards"), "user_id", me.get("user_id")).size());
            assertTrue(Call.where(server.getStore().list("egg_new_cards"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /**
     * Opens the page through the app's own launcher, then builds the activity from the intent it
     * started. It waits until both cards and the 0/2 owned count are shown.
     */
    private MovieEggIpDetailActivity openIp() throws Exception {
        MovieEggIpDetailActivity.open(new ContextProxy(app), pool);
        MovieEggIpDetailActivity ip = Robolectric.buildActivity(MovieEggIpDetailActivity.class, nextStarted(MovieEggIpDetailActivity.class)).setup().get();
        assertTrue("cards never shown", idleUntil(() -> texts(ip).containsAll(List.of("Card A" + run, "Card B" + run, "0/2"))));
        return ip;
    }

    /** Taps the card's cell (named by the card) and returns the piece dialog it opens. */
    private static Dialog pieceDialog(Activity ip, String card) throws Exception {
        // Climbing parents from the name's TextView until the parent is the RecyclerView yields
        // the whole cell, which is the view that takes the click.
        View cell = find(ip.getWindow().getDecorView(), card);
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        Thread.sleep(1100);
        assertTrue(cell.performClick());
        // Matching the name keeps the wait from accepting an earlier piece dialog that is still
        // the latest one.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MovieEggIpPieceDialog
                && card.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString())));
        Dialog d = ShadowDialog.getLatestDialog();
        // The button label is filled in after the dialog appears; an empty label means it is not
        // ready yet.
        assertTrue(idleUntil(() -> ((TextView) d.findViewById(R.id.btn)).getText().length() > 0));
        return d;
    }

    private MovieEggActivity openHome() throws Exception {
        return openHome(pool);
    }

    /**
     * Ready once the one-draw button is laid out; drawButton returns null until then.
     */
    private MovieEggActivity openHome(String id) throws Exception {
        MovieEggActivity.openById(new ContextProxy(app), id);
        home = Robolectric.buildActivity(MovieEggActivity.class, nextStarted(MovieEggActivity.class)).setup();
        MovieEggActivity egg = home.get();
        assertTrue("pools never shown", idleUntil(() -> drawButton(egg, "抽一次") != null));
        return egg;
    }

    private MovieEggCardsNewGetDialog newCardsDialog() throws Exception {
        Fragment[] found = new Fragment[1];
        // The lambda stores the fragment, found by the tag that is the dialog's class name, in a
        // one-slot array. Both the fragment and its view must exist, since the tests read views
        // inside it.
        assertTrue("no new-cards dialog", idleUntil(() -> (found[0] = home.get().getSupportFragmentManager()
                .findFragmentByTag(MovieEggCardsNewGetDialog.class.getName())) != null && found[0].getView() != null));
        return (MovieEggCardsNewGetDialog) found[0];
    }

    private Intent nextStarted(Class<?> type) {
        // Drains the started-intent queue until an intent names the given activity class. Intents
        // for other activities ahead of it are dropped, and an empty queue fails the test.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** The draw button whose label is the text (抽一次 / 抽十次) on the pool page. */
    private static View drawButton(MovieEggActivity egg, String label) {
        // Null both when the button list is not inflated yet and when no cell carries the label;
        // callers poll on that null. The result is the cell's btn_bg, not the label.
        RecyclerView buttons = egg.findViewById(R.id.btn_list);
        if (buttons == null) return null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView num = buttons.getChildAt(i).findViewById(R.id.tv_num);
            if (num != null && label.equals(num.getText().toString())) return buttons.getChildAt(i).findViewById(R.id.btn_bg);
        }
        return null;
    }

    /**
     * Depth-first over the activity's own window; dialogs have windows of their own and are not
     * included.
     */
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

    /**
     * Returns the first TextView, depth-first, whose text equals the string; contentEquals also
     * matches styled CharSequence text. Null when nothing matches.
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
     * Polls for up to 20 seconds of wall time. Each round checks the condition, advances the main
     * looper by 200 ms and sleeps 20 ms so background threads can deliver. Returns false on
     * timeout, which callers assert on.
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

    /**
     * Same round with a fixed count. Given a condition that is never true, it just lets rounds ×
     * 200 ms of looper time pass; for example, 10 rounds give 2 seconds.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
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
