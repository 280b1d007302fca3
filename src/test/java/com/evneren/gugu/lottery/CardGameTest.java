/*
 * Checks the lottery screen's card game against a stub server whose card pool, draws and user
 * balance each test sets and reads directly. Each test seeds the card_prizes list, logs a fresh
 * user in with a chosen coin balance, and opens the lottery screen the way the app does before
 * choosing the card game. The AndEngine scene is driven by synthetic touch events sent to the
 * engine, and buttons and cards are found among the scene's touch areas. Screen state and server
 * records are compared after the main looper has been idled until a condition holds or 20 seconds
 * pass.
 */
package com.evneren.gugu.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.game.CardSprite;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The card game of the lottery screen: cards drawn from the operator's pool, paid from the user's coins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CardGameTest {
    /**
     * One stub server is shared with the application, so every read or change of its store that
     * must not interleave with server work is wrapped in synchronized on it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no screen stops on a permission
        // prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void freeDrawThenPaidDrawTakeBothCardsOfThePool() throws Exception {
        synchronized (server) {
            // the pool holds one card of 1 coin and one of 10 coins
            server.getStore().list("card_prizes").clear();
            // Each card has a stock of 1, so two draws must take one card each, in whichever order
            // the server deals them.
            server.getStore().list("card_prizes").add(Call.map("type", "coins", "number", 1, "stock", 1));
            server.getStore().list("card_prizes").add(Call.map("type", "coins", "number", 10, "stock", 1));
        }
        // The returned map is the server's own user record, so its coins and gems read the live
        // server balance after each draw.
        Map<String, Object> me = logIn(15);
        LotteryActivity game = openCardGame();

        // The first draw of the day costs nothing, as the cost check below confirms, so the
        // balance only grows by the prize: 15 plus 1 or 10.
        int first = draw(game, me);
        assertEquals(15 + first, num(me.get("coins")));
        int second = draw(game, me);
        // With the 1 and 10 coin cards both taken, the two prizes always sum to 11.
        assertEquals("both cards of the pool are drawn", 11, first + second);
        // The second draw costs 10 coins: 15 - 10 + 11 = 16, the value the scene must show at the
        // end.
        assertEquals(15 - 10 + 11, num(me.get("coins")));
        List<Map<String, Object>> draws = Call.where(server.getStore().list("card_draws"), "user_id", me.get("user_id"));
        assertEquals(2, draws.size());
        assertEquals(0, num(draws.get(0).get("cost")));
        assertEquals(10, num(draws.get(1).get("cost")));
        // the coins shown end where the server's do
        assertTrue(idleUntil(() -> texts(game.getEngine().getScene()).contains("16")));
    }

    @Test
    public void gemsCardDrawnIsKeptAsTheUsersGems() throws Exception {
        synchronized (server) {
            server.getStore().list("card_prizes").clear();
            server.getStore().list("card_prizes").add(Call.map("type", "gems", "number", 10, "stock", 1));
        }
        Map<String, Object> me = logIn(15);
        LotteryActivity game = openCardGame();

        draw(game, me);
        assertEquals(10, num(me.get("gems")));
        // The local profile keeps the 15 coins unchanged and picks up the 10 gems the card paid.
        assertEquals(15, Settings.getUserProfile().getCoins());
        assertEquals(10, Settings.getUserProfile().getGems());
    }

    @Test
    public void paidDrawBeyondTheBalanceIsRefused() throws Exception {
        synchronized (server) {
            // The pool is not cleared here, so cards from earlier tests may remain; the test only
            // needs the draw to be refused before any card is dealt.
            server.getStore().list("card_prizes").add(Call.map("type", "coins", "number", 20));
        }
        // A balance of 5 is below the 10 coins a paid draw costs in the first test.
        Map<String, Object> me = logIn(5);
        synchronized (server) {
            // today's free draw was taken already
            server.getStore().list("card_draws").add(Call.map("user_id", me.get("user_id"), "free", 1, "cost", 0,
                    "day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        }
        LotteryActivity game = openCardGame();
        tap(game, play(game));
        assertTrue("no refusal shown", idleUntil(() -> texts(game.getEngine().getScene()).contains("not enough coins")));
        assertEquals("not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals(5, num(me.get("coins")));
        // Only the seeded free draw is recorded; the refused draw added nothing.
        assertEquals(1, Call.where(server.getStore().list("card_draws"), "user_id", me.get("user_id")).size());
    }

    /** Taps play, waits for the cards, picks the first one and waits for the game to be ready again; returns the prize. */
    private int draw(LotteryActivity game, Map<String, Object> me) {
        // The count of the user's draws before tapping is also the index the new draw will take,
        // as the store appends records in order.
        int before = Call.where(server.getStore().list("card_draws"), "user_id", me.get("user_id")).size();
        tap(game, play(game));
        // card() returns a card only once one is visible and fully opaque, so this waits until the
        // dealing is done.
        assertTrue("no cards dealt", idleUntil(() -> card(game) != null));
        tap(game, card(game));
        List<Map<String, Object>> draws = Call.where(server.getStore().list("card_draws"), "user_id", me.get("user_id"));
        assertEquals(before + 1, draws.size());
        int prize = num(draws.get(before).get("number"));
        assertTrue("the prize is not shown", texts(game.getEngine().getScene()).contains(String.valueOf(prize)));
        // The game is ready again when the play button is visible and no card can be picked.
        assertTrue("the game did not get ready again", idleUntil(() -> play(game).isVisible() && card(game) == null));
        return prize;
    }

    /** The lottery screen as the app opens it, on its card game. */
    private LotteryActivity openCardGame() {
        // A plain FragmentActivity stands in as the caller, so the intent that open() starts can
        // be taken from its shadow.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotteryActivity.open(from);
        LotteryActivity game = Robolectric.buildActivity(LotteryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The lottery screen first offers three choices; after the card game is picked, only the
        // quit and play buttons remain.
        assertTrue("the choice never showed", idleUntil(() -> buttons(game).size() == 3));
        // the card game is the first of the choices
        tap(game, buttons(game).get(0));
        assertTrue("the card game never showed", idleUntil(() -> buttons(game).size() == 2));
        return game;
    }

    private static SizedButton play(LotteryActivity game) {
        // after the quit button
        return buttons(game).get(1);
    }

    private static List<SizedButton> buttons(LotteryActivity game) {
        List<SizedButton> out = new ArrayList<>();
        for (ITouchArea a : game.getEngine().getScene().getTouchAreas()) {
            if (a instanceof SizedButton) out.add((SizedButton) a);
        }
        return out;
    }

    /** A dealt card that can be picked, or null. */
    private static CardSprite card(LotteryActivity game) {
        for (ITouchArea a : game.getEngine().getScene().getTouchAreas()) {
            // An alpha of exactly 1 leaves out cards that are still fading in or out.
            if (a instanceof CardSprite && ((CardSprite) a).isVisible() && ((CardSprite) a).getAlpha() == 1) return (CardSprite) a;
        }
        return null;
    }

    /** A finger down and up at the centre of the area, through the engine's touch listener. */
    private static void tap(LotteryActivity game, ITouchArea area) {
        float[] at = ((IEntity) area).getSceneCenterCoordinates();
        // Mirrors y against the camera's top edge, e.g. a centre at y 100 under a top of 800 is
        // touched at 700.
        float y = game.getEngine().getCamera().getYMax() - at[1];
        View surface = new View(game);
        long t = SystemClock.uptimeMillis();
        game.getEngine().onTouch(surface, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], y, 0));
        // The up event uses the same place, 50 ms after the down, so the engine sees one tap.
        game.getEngine().onTouch(surface, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], y, 0));
    }

    /** The visible texts of the scene. */
    private static List<String> texts(IEntity e) {
        List<String> out = new ArrayList<>();
        // An invisible entity hides its whole subtree, so none of its texts count as shown.
        if (!e.isVisible()) return out;
        if (e instanceof Text) out.add(((Text) e).getText().toString());
        for (int i = 0; i < e.getChildCount(); i++) out.addAll(texts(e.getChildByIndex(i)));
        return out;
    }

    private Map<String, Object> logIn(int coins) {
        // Builds a phone number from 139 and nine digits, e.g. a nanoTime ending in 12345678 gives
        // 139112345678, so each call registers a new user.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            user.put("coins", coins);
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Success and failure both end the wait; the isLogin assertion then decides the outcome.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        return user;
    }

    private static int num(Object o) {
        // A missing value counts as 0, and numbers or numeric strings are both read through their
        // text, e.g. absent gems give 0.
        return o == null ? 0 : Integer.parseInt(String.valueOf(o));
    }

    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round moves the main looper's clock 200 ms, running posted work, then sleeps 20
            // ms so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop carries on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the 20 seconds, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }
}
