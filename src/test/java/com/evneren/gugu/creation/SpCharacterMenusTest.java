/*
 * Robolectric tests for the SP-DIY character menus of CreationActivity, run against the stub
 * server's store. setUp logs in a new user and seeds, with a fresh suffix n, the packages, parts,
 * a column, a gift pack, suits and one saved character of that user. openWithCharacter opens a new
 * comic, puts that character on the page, closes the character sheet and taps the game view so she
 * is selected. Each test then opens one of her menus with finger or tap. It checks the resource id
 * that SpCharacterData reports per category, or the page JSON after a turn. Every tap is followed
 * by a sleep so the app's wall-clock click guard accepts the next tap.
 */
package com.evneren.gugu.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.adapters.SuitPackageAdapter;
import com.evneren.gugu.modules.creation.menu.children.character.ClothingChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.CharacterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.operation.ToggleFaceOperationView;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.EditorCatalogueActions;
import stubserver.StubServer;

/**
 * The comic editor's SP-DIY character menus (CharacterMenuView): a saved SP character put on a page from the main
 * character menu and selected takes other clothes, suits, hair and expressions from its menus, and turns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SpCharacterMenusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = HostedApplication.server();
    /**
     * Up to six digits of nanoTime. n is appended to every seeded id and title, so a test's rows
     * never match rows left in the shared store by earlier tests.
     */
    private final String n = String.valueOf(System.nanoTime() % 1_000_000L);
    private String userId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The login comes first because seed writes the user id into the suit purchase and the
        // saved character.
        userId = logIn();
        seed();
    }

    /** Clothes: the menu's tabs are the server's columns between "all" and "suits"; a package from "all" dresses her. */
    @Test
    public void theClothingMenuListsThePackagesAndPutsTheTappedOnesClothesOn() throws Exception {
        CreationActivity editor = openWithCharacter();
        SpCharacterData sp = sp(editor);
        View window = editor.getWindow().getDecorView();
        // Opens the clothing menu, which lists the column tabs and packages.
        finger(editor.findViewById(R.id.tv_menu_clothing));
        TabLayout[] tabs = new TabLayout[1];
        // At least three tabs: "全部", the seeded column, and "套装".
        assertTrue("the columns never showed", idleUntil(() -> (tabs[0] = tabs(window)) != null && tabs[0].getTabCount() >= 3));
        assertEquals("全部", tabs[0].getTabAt(0).getText().toString());
        // The column seeded with the name Coats is expected just before the suits tab.
        assertEquals("Coats " + n, tabs[0].getTabAt(tabs[0].getTabCount() - 2).getText().toString());
        assertEquals("套装", tabs[0].getTabAt(tabs[0].getTabCount() - 1).getText().toString());
        // Jacket is the clothB package, which holds part c2.
        tap(window, "Jacket " + n);
        // Category 4 is the clothes slot, which she wore as c1 before the tap.
        assertTrue("the jacket was never put on", idleUntil(() -> ("c2" + n).equals(sp.getResId("4"))));
        // Changing clothes leaves her hair, h1, in place.
        assertEquals("h1" + n, sp.getResId("1"));
    }

    /** Suits: the "common" suits and the gift packs' suits; a bought suit dresses her, one not bought is offered for sale. */
    @Test
    public void theSuitTabListsCommonAndGiftPackSuitsAndABoughtOneDressesHer() throws Exception {
        CreationActivity editor = openWithCharacter();
        SpCharacterData sp = sp(editor);
        View window = editor.getWindow().getDecorView();
        finger(editor.findViewById(R.id.tv_menu_clothing));
        TabLayout[] tabs = new TabLayout[1];
        assertTrue("the columns never showed", idleUntil(() -> (tabs[0] = tabs(window)) != null && tabs[0].getTabCount() >= 3));
        // The last tab is the suits tab.
        tabs[0].getTabAt(tabs[0].getTabCount() - 1).select();
        // "常用" heads the common suits, and Sailor is the common suit she owns.
        assertTrue("the suits never showed", idleUntil(() -> named(window, "常用") != null && named(window, "Sailor " + n) != null));
        // the gift packs' suits are further down the list: a suit not bought is marked for sale
        RecyclerView suits = find(find(window, ClothingChildrenMenuView.class), RecyclerView.class);
        // Rows off screen are not bound, so the test scrolls to the gift pack first and then waits
        // for it to lay out.
        scrollTo(suits, "Spring " + n);
        assertTrue("the gift pack never showed", idleUntil(() -> named(window, "Spring " + n) != null));
        scrollTo(suits, "Blossom " + n);
        assertTrue("the gift pack's suit never showed", idleUntil(() -> named(window, "Blossom " + n) != null));
        // Only sailor has a row in sp_suit_buys, so Blossom's buy marker, next to its name, must
        // show.
        assertTrue(((View) named(window, "Blossom " + n).getParent()).findViewById(R.id.tv_buy).isShown());
        // Scrolling back to the top brings Sailor, the first suit, into view again.
        suits.scrollToPosition(0);
        assertTrue(idleUntil(() -> named(window, "Sailor " + n) != null));
        tap(window, "Sailor " + n);
        // s1 is the only res_id of the sailor suit.
        assertTrue("the suit was never put on", idleUntil(() -> ("s1" + n).equals(sp.getResId("4"))));
        // the face (category 2) stays, the suit's parts replace the rest
        assertEquals("f1" + n, sp.getResId("2"));
        // The hair slot becomes empty because the suit's parts contain no hair.
        assertEquals("", sp.getResId("1"));
    }

    /** Clothes, the columns failing to load once: the menu's retry loads them and shows the packages. */
    @Test
    public void aRetryAfterTheColumnsFailedShowsTheClothingMenu() throws Exception {
        CreationActivity editor = openWithCharacter();
        View window = editor.getWindow().getDecorView();
        // Replaces the handler for this path so every call fails with error_500, which makes the
        // menu show its retry row.
        server.on("Spdiy/get_category_column", c -> {
            throw new Call.Fail("error_500", "busy");
        });
        try {
            finger(editor.findViewById(R.id.tv_menu_clothing));
            assertTrue("the failure never showed", idleUntil(() -> named(window, "重试") != null));
        } finally {
            // Running in finally restores the catalogue handlers even when the wait fails, so the
            // retry and later tests load the columns again.
            EditorCatalogueActions.register(server); // the columns load again
        }
        tap(window, "重试");
        assertTrue("the packages never showed", idleUntil(() -> named(window, "Jacket " + n) != null));
    }

    /** Hair: her own hair packages and sets; a set opens its packages, and the tapped one does her hair. */
    @Test
    public void theHairMenuListsMyHairAndASetOpensItsPackages() throws Exception {
        CreationActivity editor = openWithCharacter();
        SpCharacterData sp = sp(editor);
        View window = editor.getWindow().getDecorView();
        finger(editor.findViewById(R.id.tv_menu_hairstyle));
        // Bob is a plain hair package and Braids is a set; both are her own hair.
        assertTrue("the hair never showed", idleUntil(() -> named(window, "Bob " + n) != null && named(window, "Braids " + n) != null));
        tap(window, "Braids " + n);
        // Long braid names Braids' package as its set_id, so it shows only after the set is
        // opened.
        assertTrue("the set's packages never showed", idleUntil(() -> named(window, "Long braid " + n) != null));
        tap(window, "Long braid " + n);
        // Category 1 is the hair slot, and h2 is the part in the Long braid package.
        assertTrue("the hair was never changed", idleUntil(() -> ("h2" + n).equals(sp.getResId("1"))));
    }

    /**
     * Expressions: those of the set her face is from, under its title; the history entry switches to the basic
     * ones; the face toggle lists the expression sets and puts the chosen face on.
     */
    @Test
    public void theExpressionMenuAndTheFaceToggleChangeHerExpression() throws Exception {
        CreationActivity editor = openWithCharacter();
        SpCharacterData sp = sp(editor);
        View window = editor.getWindow().getDecorView();
        finger(editor.findViewById(R.id.tv_menu_look));
        // The face part p1 comes from phizA, which belongs to the Moods set, so the menu opens on
        // that set's expressions.
        assertTrue("the set's expressions never showed", idleUntil(() -> named(window, "Grin " + n) != null && named(window, "Moods " + n) != null));
        tap(window, "Grin " + n);
        // Category 3 holds the expression, and p2 is the part in the Grin package.
        assertTrue("the expression was never changed", idleUntil(() -> ("p2" + n).equals(sp.getResId("3"))));
        // This waits past the click guard before the history tap.
        Thread.sleep(1100);
        assertTrue(editor.findViewById(R.id.layout_history).performClick());
        // Smile is the only seeded package with base 1.
        assertTrue("the basic expressions never showed", idleUntil(() -> named(window, "Smile " + n) != null));

        Thread.sleep(1100);
        assertTrue(editor.findViewById(R.id.layout_toggle_face).performClick());
        ToggleFaceOperationView[] toggle = new ToggleFaceOperationView[1];
        // The toggle view must be shown with the set title and, in its detail list, the Calm
        // package.
        assertTrue("the face toggle never showed its faces", idleUntil(() -> (toggle[0] = find(window, ToggleFaceOperationView.class)) != null
                && named(toggle[0], "Moods " + n) != null && named(toggle[0].findViewById(R.id.rv_detail), "Calm " + n) != null));
        tap(toggle[0].findViewById(R.id.rv_detail), "Calm " + n);
        TextView use = toggle[0].findViewById(R.id.tv_buy);
        // The button reads "使用表情" once a face is chosen.
        assertEquals("使用表情", use.getText().toString());
        Thread.sleep(1100);
        assertTrue(use.performClick());
        // Calm holds part p1, so choosing it sets the expression back to p1.
        assertTrue("the face was never put on", idleUntil(() -> ("p1" + n).equals(sp.getResId("3"))));
    }

    /** Turning (the scene's turn button) fetches all her parts as drawn from the new side. */
    @Test
    public void aTurnedCharacterWearsHerPartsAsDrawnFromTheNewSide() throws Exception {
        CreationActivity editor = openWithCharacter();
        SpCharacterData sp = sp(editor);
        Object[] turned = new Object[1];
        // turned[0] receives either the new direction or the error, and the wait ends on whichever
        // comes first.
        sp.turnToNextDirection().subscribeOn(Schedulers.io()).subscribe(d -> turned[0] = d, e -> turned[0] = e);
        assertTrue(idleUntil(() -> turned[0] != null));
        // 4 is the direction the saved character turns to from the direction 1 it was saved with;
        // a Throwable here fails the comparison.
        assertEquals(4, turned[0]);
        // The current page is serialised the way the editor saves it, and each part's path is
        // searched in the resulting text.
        String page = CreationDataFactory.get().serializeMetaDataAsJson(editor.getPresenter().getCurrentEditBlock()).toString();
        for (String part : new String[]{"h1", "f1", "p1", "c1"}) {
            // Each worn part must now point at its _r.png file, the right-front image seeded in
            // turn_right_front and data_right_front.
            assertTrue(page, page.contains("app/sp/" + part + n + "_r.png"));
        }
    }

    /**
     * The parts (res_id, package, category, title), packages, sets and suits of the test, first in their lists, and
     * the user's saved SP character wearing h1, f1, p1 and c1, facing front.
     */
    private void seed() {
        synchronized (server) {
            List<Map<String, Object>> packages = server.getStore().list("sp_packages");
            // Columns per row: id stem, obj_type, category, title stem, set stem, base flag,
            // column stem. Rows with obj_type 2 are the ones other rows name as their set_id.
            Object[][] pk = {{"hairA", 1, "1", "Bob", null, 0, null}, {"hairSet", 2, "1", "Braids", null, 0, null},
                    {"hairB", 1, "1", "Long braid", "hairSet", 0, null}, {"faceA", 1, "2", "Oval", null, 0, null},
                    {"phizSet", 2, "3", "Moods", null, 0, null}, {"phizA", 1, "3", "Calm", "phizSet", 0, null},
                    {"phizB", 1, "3", "Grin", "phizSet", 0, null}, {"phizBase", 1, "3", "Smile", null, 1, null},
                    {"clothA", 1, "4", "Shirt", null, 0, "col"}, {"clothB", 1, "4", "Jacket", null, 0, "col"}};
            for (Object[] p : pk) {
                // Each row is inserted at the head of the list, so this test's rows come before
                // older ones, in reverse order of the array (Jacket first, Bob last). The stems
                // get n appended; null set and column values stay null.
                packages.add(0, Call.map("id", p[0] + n, "obj_type", p[1], "category", p[2], "sex", 0, "title", p[3] + " " + n,
                        "title_thumb", "", "set_id", p[4] == null ? null : p[4] + n, "base", p[5], "column_id", p[6] == null ? null : p[6] + n));
            }
            // The column's id matches the column stem given to Shirt and Jacket, so both packages
            // appear under it.
            server.getStore().list("package_columns").add(Call.map("category_id", "4", "column_id", "col" + n, "name", "Coats " + n));
            // Columns per row: res id stem, package stem, category. s1 and s2 are the suit parts
            // that the suits' res_ids refer to.
            String[][] parts = {{"h1", "hairA", "1"}, {"h2", "hairB", "1"}, {"f1", "faceA", "2"}, {"p1", "phizA", "3"}, {"p2", "phizB", "3"},
                    {"p0", "phizBase", "3"}, {"c1", "clothA", "4"}, {"c2", "clothB", "4"}, {"s1", "suit", "4"}, {"s2", "suit", "4"}};
            for (String[] p : parts) {
                String path = "app/sp/" + p[0] + n;
                // Front image bounds and path. The right-front copy below differs only in its
                // _r.png suffix, which the turning test looks for.
                Map<String, Object> data = Call.map("bound_x", "8", "bound_y", "8", "default_x", "0", "default_y", "0", "data", path + ".png");
                Map<String, Object> right = Call.map("bound_x", "8", "bound_y", "8", "default_x", "0", "default_y", "0", "data", path + "_r.png");
                server.getStore().list("sp_parts").add(Call.map("res_id", p[0] + n, "package_id", p[1] + n, "category", p[2], "sp_type", 0,
                        "title", p[0], "title_thumb", path + ".png", "turn", path + ".png", "data", data,
                        "turn_right_front", path + "_r.png", "data_right_front", right, "sex", 0));
            }
            // Inserted at the head so the gift pack from this test is listed before older ones.
            server.getStore().list("giftpacks").add(0, Call.map("giftpack_id", "gp" + n, "title", "Spring " + n, "title_image", ""));
            List<Map<String, Object>> suits = server.getStore().list("sp_suits");
            suits.add(0, Call.map("suit_id", "gift" + n, "title", "Blossom " + n, "title_image", "", "sex", 0, "cost", 90, "res_ids", "s2" + n,
                    "giftpack_id", "gp" + n));
            // Sailor is inserted at the head after Blossom, so it comes first and Blossom follows
            // it.
            suits.add(0, Call.map("suit_id", "sailor" + n, "title", "Sailor " + n, "title_image", "", "sex", 0, "cost", 10, "res_ids", "s1" + n));
            // A single purchase, of sailor by this user, so Blossom stays for sale.
            server.getStore().list("sp_suit_buys").add(Call.map("user_id", userId, "suit_id", "sailor" + n));

            // her size and place as the SP-DIY editor writes them (a character without "properties" is 0 px and can't be tapped)
            StringBuilder json = new StringBuilder("{\"type\":\"character\",\"spdiy\":true,\"name\":\"Aya\",\"gender\":\"female\",\"direction\":1,"
                    + "\"properties\":{\"scale\":0.5,\"width\":512,\"height\":512,\"flipped\":1},\"origin\":{\"x\":-256,\"y\":-256,\"z\":-1}");
            // Each part becomes a key such as parth1 with its category, cloud res id and front
            // path; for example, n 123 gives cloud_res_id h1123 and fullpath app/sp/h1123.png.
            for (String[] p : new String[][]{{"h1", "1"}, {"f1", "2"}, {"p1", "3"}, {"c1", "4"}}) {
                json.append(",\"part").append(p[0]).append("\":{\"type\":\"character_part\",\"cloud_category_id\":\"").append(p[1])
                        .append("\",\"cloud_res_id\":\"").append(p[0]).append(n).append("\",\"fullpath\":\"app/sp/").append(p[0]).append(n)
                        .append(".png\",\"properties\":{\"scale\":1,\"width\":8,\"height\":8,\"flipped\":1}}");
            }
            String key = "app/spchar/" + n + ".json";
            // The closing brace is appended only after the parts, completing the JSON object
            // opened on the line above.
            server.getStore().files.put(key, json.append("}").toString().getBytes(StandardCharsets.UTF_8));
            // The row points to the JSON file by key, and its author_id makes it show in this
            // user's character list.
            server.getStore().list("sp_characters").add(Call.map("id", server.getStore().newId(), "name", "Aya " + n, "thumbnail", "", "json_data", key,
                    "author_id", userId));
        }
    }

    /**
     * A new comic; the main menu's "character" lists her, a finger on her row puts her in the page's middle, and, the
     * sheet closed, a finger there selects her: her own menus show.
     */
    private CreationActivity openWithCharacter() throws Exception {
        // createComic starts the editor through the application, and the shadow captures that
        // intent.
        CreationPresenter.createComic(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        CreationActivity editor = Robolectric.buildActivity(CreationActivity.class, started).setup().get();
        TextView count = editor.findViewById(R.id.tv_overview);
        // The expected text is the format string for page 1 of 1 passed through Html.fromHtml, so
        // markup is removed just as in the shown TextView.
        String shown = Html.fromHtml(app.getString(R.string.creation_format_block_count, 1, 1)).toString();
        assertTrue("the page count never showed", idleUntil(() -> shown.equals(count.getText().toString())));
        finger(editor.findViewById(R.id.tv_menu_character));
        View window = editor.getWindow().getDecorView();
        assertTrue("the characters never showed", idleUntil(() -> named(window, "Aya " + n) != null));
        finger(named(window, "Aya " + n));
        // sp returns null until an SpCharacterData is among the page's entities.
        assertTrue("the character never joined the page", idleUntil(() -> sp(editor) != null));
        // The character sheet covers the page, so it is closed before the tap that selects her.
        finger(find(window, CharacterChildrenMenuView.class).findViewById(R.id.iv_close));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page's frames draw her
        // A tap on the game view selects her; until then only the main menus are shown.
        finger(editor.findViewById(R.id.f_creation_game));
        assertTrue("her menus never showed", idleUntil(() -> editor.findViewById(R.id.tv_menu_clothing) != null
                && Shown.inWindow(editor.findViewById(R.id.tv_menu_clothing))));
        // The presenter's selection must be the SP character, since it decides which menus appear.
        assertTrue(editor.getPresenter().getCurrentSelectedMetaData() instanceof SpCharacterData);
        return editor;
    }

    /** A finger on the shown control, once a new user's guide over it is skipped. */
    private static void finger(View control) throws InterruptedException {
        // The guide's skip button is looked up in the whole window.
        View skip = control.getRootView().findViewById(R.id.btn_skip);
        // The check skip != control stops the recursion when the control is the skip button
        // itself. The recursive call also sleeps after tapping.
        if (skip != null && skip != control && skip.isShown()) {
            finger(skip);
        }
        assertTrue(Shown.inWindow(control));
        Shown.tap(control);
        // This sleep lets the next tap pass the click guard.
        Thread.sleep(1100); // TPUtil.isFastClick
    }

    /** Scrolls the suit list (a finger's swipe) to the suit or gift pack of the name. */
    private static void scrollTo(RecyclerView suits, String name) {
        // Each row is either a suit or a gift pack, and the name is read from whichever it is.
        SuitPackageAdapter adapter = (SuitPackageAdapter) suits.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object row = adapter.getItem(i);
            if (name.equals(row instanceof SuitInfo ? ((SuitInfo) row).name : ((SuitPackageInfo) row).name)) {
                suits.scrollToPosition(i);
                return;
            }
        }
        // Failing here shows the adapter never held the name, which is different from a row that
        // merely was not laid out yet.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Returns the first SP character among the current page's entities, or null before she joins.
     */
    private static SpCharacterData sp(CreationActivity editor) {
        for (MetaData m : editor.getPresenter().getCurrentEditBlock().getAllEntities()) {
            if (m instanceof SpCharacterData) {
                return (SpCharacterData) m;
            }
        }
        return null;
    }

    /**
     * Returns null while no clothing menu is shown, so callers keep waiting.
     */
    private static TabLayout tabs(View window) {
        ClothingChildrenMenuView menu = find(window, ClothingChildrenMenuView.class);
        return menu == null ? null : menu.findViewById(R.id.tab_classify);
    }

    /** Taps the list row that shows the name (its nearest clickable parent), once the list has loaded it. */
    private static void tap(View in, String name) throws Exception {
        View[] shown = new View[1];
        // The wait's result is not checked here; the assertion below reports a missing name with
        // the name itself.
        idleUntil(() -> (shown[0] = named(in, name)) != null);
        View row = shown[0];
        assertNotNull(name + " is not shown", row);
        // The name view is not clickable itself, so the loop climbs to the row that has the
        // listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        Thread.sleep(1100); // TPUtil.isFastClick
    }

    /** The shown name view (tv_name) with the text, or the shown text itself. */
    private static View named(View v, String name) {
        // The text must match exactly on a TextView that is shown. The search is depth-first, so
        // the first match in child order wins.
        if (v instanceof TextView && v.isShown() && name.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = named(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Hidden views of the right type are skipped, so an earlier menu kept in the hierarchy is
        // not returned.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new user, logged in; the launcher's own starts are dropped. */
    private String logIn() throws Exception {
        // The 137 prefix plus eight zero-padded digits from nanoTime gives each login a fresh
        // number.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The launcher's first start shows that its startup has run before the account calls.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // Each call removes one recorded start. The queue is drained so the later
        // getNextStartedActivity in openWithCharacter sees the editor's intent and not one left
        // from the launcher or the home screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen and what it starts
        }
        return id;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike the flash test's version, there is no round limit: only the 20-second wall clock
        // ends the wait.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper by 200 ms, then sleeps 20 ms of real time so RxJava worker
            // threads can deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
