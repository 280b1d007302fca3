/*
 * Drives the cover editor under Robolectric against a shared stub server. Each test logs a fresh
 * phone user in, seeds the server's store with decorations, fonts or priced packages, and opens
 * the editor from a plain host activity through its static launchers. It then taps the real views
 * and checks the store or the activity's result. Every wait goes through idleUntil, which advances
 * the main looper in 200 ms steps while background Rx work posts back. The store is always read
 * and written while holding the server's monitor, and seeded ids and names carry a nanoTime suffix
 * so they differ from rows already stored.
 */
package com.evneren.gugu.cover;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.model.cover.menu.CoverFontInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The cover editor (its libGDX scene on the host's renderer, which draws nothing): a decoration from the make menu is
 * put on a new cover, and "use" captures the cover, uploads it and hands its image key back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CoverEditorTest {
    /**
     * The stub server the hosted application exposes; its store holds the data that every request
     * in these tests reads and writes.
     */
    private final StubServer server = HostedApplication.server();
    /**
     * The application under test, used for assets, strings, permissions and the queue of
     * activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDecoratedCoverIsCapturedUploadedAndHandedBack() throws Exception {
        // Login comes first because the editor's menus and purchases are requested as the
        // signed-in user.
        logIn();
        // A suffix of up to six digits makes this test's package, decoration and file key unique;
        // for example, a nanoTime of 98765123456 gives "123456".
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        // A real PNG from the app's assets, so the decoration's picture and thumbnail decode when
        // the editor fetches them by the stored file key.
        try (InputStream art = app.getAssets().open("Images/Flash/pic_music_off.png")) {
            byte[] png = art.readAllBytes();
            synchronized (server) {
                // The same file key serves as thumbnail and as the decoration's image url, so one
                // stored file covers both.
                server.getStore().files.put("app/cover/deco/" + n + ".png", png);
                // Tag 7 is the one the package below names in tag_id, so the package lists under
                // this tag.
                server.getStore().list("cover_decoration_tags").add(Call.map("id", 7, "title", "Stickers"));
                // The package is free and marked as already owned, so tapping it takes the
                // decoration without a buy dialog.
                server.getStore().list("cover_decoration_packages").add(Call.map("id", "d" + n, "tag_id", "7", "name", "Stars " + n,
                        "thumbnail", "app/cover/deco/" + n + ".png", "price_type", 0, "price", 0, "free", true, "has_buy", 1));
                // The decoration links to its package through decoration_id; its 64 by 64 image
                // object is what gets placed on the cover.
                server.getStore().list("cover_decorations").add(Call.map("id", "e" + n, "decoration_id", "d" + n, "name", "Gold star",
                        "thumbnail", "app/cover/deco/" + n + ".png", "img_obj", Call.map("url", "app/cover/deco/" + n + ".png", "width", 64, "height", 64)));
            }
        }
        // as the cover shop's "make your own" cell opens it
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only starts an intent from the host; the test reads that intent from the
        // host's shadow and builds the editor from it.
        CoverEditorActivity.createCoverWithoutTemplate(new ContextProxy(shop), 1);
        CoverEditorActivity editor = Robolectric.buildActivity(CoverEditorActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The make menu exists only once the editor's scene is up, which happens after background
        // work, so a direct lookup would find nothing.
        assertTrue("the make menu never came", idleUntil(() -> editor.findViewById(R.id.tv_menu_make_material) != null));

        assertTrue(inWindow(editor.findViewById(R.id.tv_menu_make_material)));
        assertTrue(editor.findViewById(R.id.tv_menu_make_material).performClick());
        View[] stars = new View[1];
        // The array lets the lambda hand out the label it found; the search needs an exact visible
        // text, so only this run's package qualifies.
        assertTrue("the decorations never showed", idleUntil(() -> (stars[0] = find(editor.getWindow().getDecorView(), "Stars " + n)) != null));
        // The package's name label has no click listener of its own, so the loop walks up to the
        // ancestor row that has one, which it assumes exists.
        while (!stars[0].hasOnClickListeners()) {
            stars[0] = (View) stars[0].getParent();
        }
        assertTrue("the decoration is off screen", inWindow(stars[0]));
        assertTrue(stars[0].performClick());
        // A condition that is never true turns idleUntil into a fixed wait of ten rounds, two
        // seconds of looper time.
        idleUntil(() -> false, 10); // its picture is fetched and joins the scene
        useTheCoverAndSeeItUploaded(editor);
    }

    @Test
    public void aCoverWithAWordLabelIsCapturedUploadedAndHandedBack() throws Exception {
        logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        // A real TrueType file from assets, so the label font downloaded from the store can load.
        try (InputStream ttf = app.getAssets().open("Fonts/fixed.ttf")) {
            byte[] font = ttf.readAllBytes();
            synchronized (server) {
                server.getStore().files.put("fonts/round" + n + ".ttf", font);
            }
        }
        // editor() keeps reopening until the make menu shows, so the label tab is present here.
        CoverEditorActivity editor = editor();
        // the font a person took in the label panel before, which new labels start with
        CoverMenuRootView.setCurrentFont("r" + n, "Round" + n, "fonts/round" + n + ".ttf");
        // the make menu's label tab puts a word label on the cover and opens its style panel
        assertTrue(inWindow(editor.findViewById(R.id.tv_menu_make_label)));
        assertTrue(editor.findViewById(R.id.tv_menu_make_label).performClick());
        // Both checks are needed because tabDone can exist in the layout before the panel is on
        // screen.
        assertTrue("no label panel", idleUntil(() -> editor.findViewById(R.id.tabDone) != null && editor.findViewById(R.id.tabDone).isShown()));
        idleUntil(() -> false, 10); // the label's font is fetched and loads
        assertTrue(inWindow(editor.findViewById(R.id.tabDone)));
        assertTrue(editor.findViewById(R.id.tabDone).performClick());
        // iv_next showing again means the label panel has closed and the editor's main flow is
        // back.
        assertTrue(idleUntil(() -> editor.findViewById(R.id.iv_next) != null && editor.findViewById(R.id.iv_next).isShown()));
        useTheCoverAndSeeItUploaded(editor);
    }

    @Test
    public void aPaidBackgroundPackageIsBoughtWithCoinsAndShowsBought() throws Exception {
        // The user id is kept so this user's coins and buy rows can be read back.
        String me = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        // The price falls between 121 and 420, and the user gets coins of price plus five, so a
        // successful purchase leaves exactly 5; for a price of 200 the user starts with 205.
        int price = 121 + (int) (System.nanoTime() % 300);
        synchronized (server) {
            server.getStore().users.get(me).put("coins", price + 5);
            server.getStore().list("cover_background_packages").add(Call.map("id", "b" + n, "name", "Meadow", "thumbnail", "",
                    "price_type", 2, "price", price));
            // Two backgrounds, both linked to this package through background_id, each with an
            // empty image url.
            for (int i = 0; i < 2; i++) {
                server.getStore().list("cover_backgrounds").add(Call.map("id", "g" + i + n, "background_id", "b" + n, "name", "Meadow",
                        "thumbnail", "", "img_obj", Call.map("url", "", "width", 64, "height", 64)));
            }
        }
        CoverEditorActivity editor = editor();
        assertTrue(editor.findViewById(R.id.tv_menu_make_bg).performClick());
        View[] meadow = new View[1];
        // The package row is found by a visible text that ends with its price, because its name is
        // not unique across runs.
        assertTrue("the package never showed", idleUntil(() -> (meadow[0] = findContaining(editor.getWindow().getDecorView(), String.valueOf(price))) != null));
        assertTrue(clickable(meadow[0]).performClick());
        assertTrue("no buy dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm) != null));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm);
        assertTrue(inWindow(confirm));
        // a person's second tap comes after the half-second guard against repeated taps, which reads the wall clock
        // (System.currentTimeMillis), not the looper's clock that idling advances
        Thread.sleep(600);
        assertTrue(confirm.performClick());
        // The literal is the editor's bought label; it appears once the server has accepted the
        // purchase.
        assertTrue("not bought", idleUntil(() -> find(editor.getWindow().getDecorView(), "已购买") != null));
        synchronized (server) {
            // Coins fall from price plus five to 5, so exactly the price was charged, once.
            assertEquals(5, Call.num(server.getStore().users.get(me).get("coins")));
            // Exactly one buy row exists for this user and this package.
            assertEquals(1, Call.where(Call.where(server.getStore().list("cover_resource_buys"), "user_id", me), "obj_id", "b" + n).size());
        }
    }

    @Test
    public void aFontIsBoughtFromTheLabelPanelOnceAndTooFewGemsBuyNothing() throws Exception {
        String me = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        // The price falls between 11 and 90 against 100 coins, so the font is always affordable
        // and the balance afterwards is 100 minus the price, for example 60 for a price of 40.
        int price = 11 + (int) (System.nanoTime() % 80);
        synchronized (server) {
            server.getStore().users.get(me).put("coins", 100);
            server.getStore().list("cover_fonts").add(Call.map("id", "f" + n, "font_family", "Brush" + n, "download_url", "fonts/brush" + n + ".ttf",
                    "preview_image", "", "thumb_uncache", "", "price_type", 2, "price", price));
            // A package with price_type 1; this test sets no gems on the user, and the purchase of
            // it below must be refused.
            server.getStore().list("cover_background_packages").add(Call.map("id", "l" + n, "name", "Lagoon", "thumbnail", "",
                    "price_type", 1, "price", 40));
        }
        CoverEditorActivity editor = editor();
        // as selecting a text on the cover opens it
        ((CoverMenuRootView) editor.findViewById(R.id.cover_menu_rootview)).showLabelOperation("Hi", 0, null);
        View[] brush = new View[1];
        assertTrue("the font never showed", idleUntil(() -> (brush[0] = findContaining(editor.getWindow().getDecorView(), String.valueOf(price))) != null));
        assertTrue(clickable(brush[0]).performClick());
        assertTrue("no buy dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm) != null));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick());
        // Here the bought mark is matched through the app's string resource rather than a literal.
        assertTrue("not bought", idleUntil(() -> find(editor.getWindow().getDecorView(), app.getString(R.string.cover_home_has_buy)) != null));
        synchronized (server) {
            assertEquals(100 - price, Call.num(server.getStore().users.get(me).get("coins")));
        }

        // bought twice: the editor's "bought already" answer, and nothing more is taken
        CoverFontInfo again = new CoverFontInfo();
        again.id = "f" + n;
        again.priceType = 2;
        again.price = price;
        // failure() returns the ApiException code; a second purchase of the same font must end in
        // this code.
        assertEquals("error_385", failure(RepositoryProvider.providerCoverMenu().buyFontFamily(again)));
        // a package priced in gems the user lacks
        CoverResourcePackage lagoon = new CoverResourcePackage();
        lagoon.id = "l" + n;
        lagoon.priceType = 1;
        lagoon.price = 40;
        // The package purchase must be refused with this code.
        assertEquals("error_1701", failure(RepositoryProvider.providerCoverMenu().buyBgPackage(lagoon)));
        synchronized (server) {
            // Neither refused purchase changes the balance or adds to the single buy row.
            assertEquals(100 - price, Call.num(server.getStore().users.get(me).get("coins")));
            assertEquals(1, Call.where(server.getStore().list("cover_resource_buys"), "user_id", me).size());
        }
    }

    @Test
    public void aTemplateThatFailsToLoadLeavesTheEditorToTheNextCover() throws Exception {
        logIn();
        // Allows up to three attempts: a failed attempt destroys its editor and starts over, and a
        // third failure ends the test.
        for (int attempt = 1; ; attempt++) {
            // a template whose cover file is not on the server: its load fails, and the editor says so
            CoverTemplate lost = new CoverTemplate();
            lost.coverType = 1;
            // A nanoTime in the key makes sure no such file is in the store, so the template load
            // fails.
            lost.jsonData = "app/cover/tpl/lost" + System.nanoTime() + ".json";
            Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
            CoverEditorActivity.createCoverWithTemplate(new ContextProxy(shop), lost, "Lost", "Lost");
            // The toast count is taken before the editor is built, so an error toast raised while
            // it loads is counted.
            int toasts = ShadowToast.shownToastCount();
            ActivityController<CoverEditorActivity> opened =
                    Robolectric.buildActivity(CoverEditorActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
            if (idleUntil(() -> ShadowToast.shownToastCount() > toasts)) {
                // a new cover handed to the open editor still loads
                CoverEditorActivity.createCoverWithoutTemplate(new ContextProxy(shop), 1);
                // newIntent hands the second launch to the editor that is already open instead of
                // building another one.
                opened.newIntent(shadowOf(shop).getNextStartedActivity());
                if (idleUntil(() -> opened.get().findViewById(R.id.tv_menu_make_bg) != null)) {
                    return;
                }
            }
            // Reached only after a failed attempt: the check passes for attempts 1 and 2 and fails
            // on 3.
            assertTrue("the next cover never loaded", attempt < 3);
            // The failed editor is torn down before the next try so its scene and subscriptions
            // stop.
            opened.pause().stop().destroy();
        }
    }

    /**
     * The editor as the cover shop's "make your own" cell opens it, once its make menu shows. The game hears the intent and
     * the surface on subjects it subscribes to on a background thread, so under load a signal can come first and be lost:
     * then, as a person would, the editor is closed and opened again.
     */
    /** Goes on from the editor to the filters and "done", uses the cover and checks it was uploaded and handed back. */
    private void useTheCoverAndSeeItUploaded(CoverEditorActivity editor) throws Exception {
        assertTrue(inWindow(editor.findViewById(R.id.iv_next)));
        assertTrue(editor.findViewById(R.id.iv_next).performClick()); // to the filters
        // The first tap on next starts a background change check, and the second tap only takes
        // effect once that check has posted back.
        idleUntil(() -> false, 5); // (the change check runs in the background)
        assertTrue(editor.findViewById(R.id.iv_next).performClick()); // to "done"
        assertTrue(idleUntil(() -> editor.findViewById(R.id.tv_use) != null));
        assertTrue(inWindow(editor.findViewById(R.id.tv_use)));
        assertTrue(editor.findViewById(R.id.tv_use).performClick());

        // Tapping use captures the cover, uploads it and finishes the editor, so finishing marks
        // the end of the whole chain.
        assertTrue("the cover was never saved", idleUntil(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries the uploaded image's store key under extra_img.
        String key = shadowOf(editor).getResultIntent().getStringExtra("extra_img");
        byte[] image;
        synchronized (server) {
            image = server.getStore().files.get(key);
        }
        assertNotNull("the cover was never uploaded: " + key, image);
        // ImageIO decoding the stored bytes shows that the upload is a readable image, not just
        // some bytes under the key.
        assertNotNull(javax.imageio.ImageIO.read(new ByteArrayInputStream(image)));
    }

    /**
     * Opens the editor the way the cover shop's make cell does and returns it once the make menu
     * shows; it tries at most three times and destroys each editor whose menu never came.
     */
    private CoverEditorActivity editor() throws Exception {
        for (int attempt = 1; ; attempt++) {
            Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
            CoverEditorActivity.createCoverWithoutTemplate(new ContextProxy(shop), 1);
            org.robolectric.android.controller.ActivityController<CoverEditorActivity> opened =
                    Robolectric.buildActivity(CoverEditorActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
            CoverEditorActivity editor = opened.get();
            if (idleUntil(() -> editor.findViewById(R.id.tv_menu_make_bg) != null)) {
                return editor;
            }
            assertTrue("the make menu never came", attempt < 3);
            opened.pause().stop().destroy();
        }
    }

    /** The error code a purchase ends with. */
    private static String failure(io.reactivex.Observable<?> buy) throws InterruptedException {
        // The first value or the error lands in this slot; the asserts then require it to be an
        // ApiException.
        Object[] end = new Object[1];
        // Subscribing on io keeps the request off the main thread, whose looper idleUntil drives.
        buy.subscribeOn(Schedulers.io()).subscribe(ok -> end[0] = ok, e -> end[0] = e);
        assertTrue(idleUntil(() -> end[0] != null));
        assertTrue(String.valueOf(end[0]), end[0] instanceof com.evneren.lib.core.exception.ApiException);
        return ((com.evneren.lib.core.exception.ApiException) end[0]).getCode();
    }

    /**
     * Walks up from a view to the nearest ancestor with a click listener and checks that it lies
     * within the window; the walk assumes such an ancestor exists.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertTrue("off screen", inWindow(v));
        return v;
    }

    /**
     * Depth-first search for the first shown TextView whose text ends with the given string;
     * returns null when none matches.
     */
    private static View findContaining(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().endsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Grants every permission the app declares, runs the start screen until it launches its next
     * activity, then registers and logs in a fresh user and returns its id.
     */
    private String logIn() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The phone is 137 followed by eight digits of nanoTime; for example, 42 gives
        // "13700000042", an 11-digit number that differs per run.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        // loginByPhone runs on io and puts either its profile or its error in the slot; isLogin
        // then decides success, with the slot's value as the failure message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return SettingsManagement.getUserId();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string exactly;
     * returns null when none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits up to 20 seconds of wall-clock time, one idle round per pass, then checks the
     * condition one last time.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (idleUntil(done, 1)) {
                return true;
            }
        }
        return done.getAsBoolean();
    }

    /** Background work posts back to the main looper: let it run until done, for at most the given rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round advances the main looper's clock by 200 ms, which runs the tasks due by
            // then, then sleeps 20 ms of real time so background threads can post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
