/*
 * Exercises the menus and Save of the editor opened on a new draft against the stub server's
 * store. Each test seeds rows under the server's monitor, opens the editor through open(), and
 * mostly drives menus through their presenters. It then polls presenter counts with idleUntil
 * while the main looper advances. Saving goes through openASmallBlock, a tap on the editor's
 * finish button, and saveAsDraft, which returns the stored comic row whose data_json names the
 * uploaded JSON. logIn runs before each test, so purchases, memberships and the draft belong to a
 * user made for that test.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.game.BlockCanvas;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.view.CreateCategoryMenuView;
import com.evneren.gugu.modules.create.views.android.view.CreateComicPackageView;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateMenuView;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateResTypeMenuView;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The old comic editor (modules.create CreateActivity), opened on a new draft as the Create tab opens it: its
 * background menu lists the packages the user bought, under "all" and under a column of the server's; its
 * character menu's plan tab lists the characters of the plans of the user's clubs; a selected SP character's suit
 * menu lists the bought gift packs with suits of her sex, and a pack's suits; its Save saves the comic as a draft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OldEditorMenusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = HostedApplication.server();
    /**
     * A six-digit suffix from the clock is added to every seeded id and name, so each test matches
     * only its own rows.
     */
    private final String n = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * The logged-in user's id, used as the owner of every seeded purchase, membership and role.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        userId = logIn();
    }

    @Test
    public void theBackgroundMenuListsTheBoughtPackagesOfAllAndOfAColumn() throws Exception {
        synchronized (server) {
            // Column 8+n in category 1, the category all three packages below use.
            server.getStore().list("package_columns").add(Call.map("category_id", "1", "column_id", "8" + n, "name", "Skies " + n));
            // Two packages fall in column 8+n and one in 9+n: with n "217305" the package ids are
            // "1217305", "2217305" and "3217305".
            for (String[] p : new String[][]{{"1" + n, "8" + n, "Clouds " + n}, {"2" + n, "9" + n, "Streets " + n}, {"3" + n, "8" + n, "Unbought " + n}}) {
                server.getStore().list("cloud_packages").add(Call.map("package_id", p[0], "category_id", "1", "cloud_columns_id", p[1],
                        "name", p[2], "sp_type", 0, "title_image", "", "has_new", 1));
            }
            // Only the first two packages are bought, so the third must stay out of every list.
            server.getStore().list("cloud_package_buys").add(Call.map("user_id", userId, "package_id", "1" + n));
            server.getStore().list("cloud_package_buys").add(Call.map("user_id", userId, "package_id", "2" + n));
        }
        CreateActivity editor = open();
        // the menu's first entry opens the background panel, whose first button is the background menu
        ((CreateResTypeMenuView) editor.findViewById(R.id.cmv_bar)).onClickCloudResMenuBaseTypeItem(0);
        assertTrue(editor.findViewById(R.id.ad_operation_view).findViewById(R.id.create_top_btn1).performClick());
        CreateCategoryMenuView menu = editor.findViewById(R.id.ccsv_create_res_select);
        // the columns: "recent", "all" and the server's; "all" comes first with both bought packages and a placeholder
        assertTrue("no columns came", idleUntil(() -> menu.getPresenter().getCategoryColumnCount() == 3));
        // Index 2 is the server's column, after the two fixed ones.
        assertEquals("Skies " + n, menu.getPresenter().getCategoryColumnName(2));
        assertTrue("all never listed the bought packages", idleUntil(() -> menu.getPresenter().getResCount() == 3
                && names(menu).contains("Clouds " + n) && names(menu).contains("Streets " + n)));
        // The server's column then counts 2: its one bought package, Clouds, plus the same extra
        // entry "all" showed.
        menu.getPresenter().onClickCategoryColumn(2);
        assertTrue("the column never listed its bought package", idleUntil(() -> menu.getPresenter().getResCount() == 2
                && names(menu).contains("Clouds " + n)));
        // Unbought is in that column but not bought, so it is not listed.
        assertFalse(names(menu).contains("Unbought " + n));
    }

    @Test
    public void theCharacterMenusPlanTabListsTheCharactersOfTheUsersClubsPlans() throws Exception {
        synchronized (server) {
            // Club membership plus the club's work w+n link the user to the roles seeded below.
            server.getStore().list("club_members").add(Call.map("club_id", "k" + n, "user_id", userId));
            server.getStore().list("club_works").add(Call.map("club_id", "k" + n, "work_id", "w" + n));
            // Two roles of that work, so the plan tab should count 2.
            for (String role : new String[]{"1" + n, "2" + n}) {
                server.getStore().list("work_roles").add(Call.map("work_id", "w" + n, "role_id", role, "role_name", "Aya " + role,
                        "role_sex", 1, "data_json", "{}", "role_title_thumb", "", "role_user_id", userId));
            }
        }
        CreateActivity editor = open();
        // the menu's second entry is the character menu; its fourth tab the plans' characters
        ((CreateResTypeMenuView) editor.findViewById(R.id.cmv_bar)).onClickCloudResMenuBaseTypeItem(1);
        CreateComicPackageView menu = editor.findViewById(R.id.ccsv_create_pagckage_res_list);
        // The character menu counts four package tabs once its presenter exists.
        assertTrue(idleUntil(() -> menu.getPresenter() != null && menu.getPresenter().getPackageCount() == 4));
        menu.getPresenter().onClickPackage(3);
        assertTrue("the plan characters never came", idleUntil(() -> menu.getPresenter().getPackageResCount() == 2));
        RecyclerView list = menu.findViewById(R.id.recyclerViewPackageResList);
        // The list's adapter shows the same two entries the presenter counts.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aSelectedSpCharactersSuitMenuListsHerBoughtGiftPacksAndTheirSuitsOfHerSex() throws Exception {
        synchronized (server) {
            // Two packs, and both are bought by this user.
            for (String pack : new String[]{"g" + n, "h" + n}) {
                server.getStore().list("giftpacks").add(Call.map("giftpack_id", pack, "title", "Pack " + pack, "title_image", ""));
            }
            server.getStore().list("giftpack_buys").add(Call.map("user_id", userId, "giftpack_id", "g" + n));
            server.getStore().list("giftpack_buys").add(Call.map("user_id", userId, "giftpack_id", "h" + n));
            // "g" holds two suits for her and one for him, "h" only one for him
            for (String[] suit : new String[][]{{"s1" + n, "g" + n, "0"}, {"s2" + n, "g" + n, "0"}, {"s3" + n, "g" + n, "1"}, {"s4" + n, "h" + n, "1"}}) {
                // sex is stored as an int, with 0 for her suits and 1 for his.
                server.getStore().list("sp_suits").add(Call.map("suit_id", suit[0], "giftpack_id", suit[1], "sex", Integer.parseInt(suit[2]),
                        "title", "Suit " + suit[0], "title_image", "", "res_ids", ""));
            }
        }
        CreateActivity editor = open();
        // A CharacterData with empty lists, set to female and spdiy, is handed to the presenter as
        // the selected character.
        CharacterData her = new CharacterData(new ArrayList<>(), new ArrayList<>());
        her.setGender("female");
        her.setSpdiy(true);
        // what the canvas reports when she is tapped on the page
        ((CreateMenuView) editor.findViewById(R.id.ad_operation_view)).getPresenter().onCharacterSelected(her, true);
        CreateComicPackageView menu = editor.findViewById(R.id.ccsv_create_pagckage_res_list);
        // Selecting her adds entries after the four character tabs, so the count rises above 4.
        assertTrue(idleUntil(() -> menu.getPresenter() != null && menu.getPresenter().getPackageCount() > 4));
        // the fifth entry is her suits: the recommended ones, then the one bought pack with suits of hers
        menu.getPresenter().onClickPackage(4);
        // Two entries: the recommended suits and pack g; pack h holds only a suit for him, so it
        // is left out.
        assertTrue("her gift packs never came", idleUntil(() -> menu.getPresenter().getPackageCount() == 2));
        // Position 1 is pack g, which holds the suits s1 and s2 for her.
        menu.getPresenter().onClickPackage(1);
        // a "back" entry, then her two suits of the pack (not his)
        assertTrue("the pack's suits never came", idleUntil(() -> menu.getPresenter().getPackageResCount() == 3));
    }

    @Test
    public void saveOnTheTopBarThenSaveAsDraftUploadsTheComicsJsonAndKeepsItADraft() throws Exception {
        CreateActivity editor = open();
        // The small first page opens the editor and hands back its finish button.
        View save = openASmallBlock(editor);
        // The top bar's back button and the add-block control are in the window once the editor
        // shows.
        assertTrue(Shown.inWindow(editor.findViewById(R.id.ad_topbar_back_button)));
        assertTrue(Shown.inWindow(editor.findViewById(R.id.tv_add_block)));
        Shown.tap(save);
        // the preview is drawn and goes up (a while under load), then the publish dialog asks: save as draft
        Map<String, Object> stored = saveAsDraft(editor);
        // State 0: the row is still a draft after saving as draft.
        assertEquals(0, stored.get("state"));
        assertEquals(1, stored.get("block_count"));
        // data_json names the uploaded file; Gson parses it to count the saved blocks.
        JsonObject json = new JsonParser().parse(new String(server.getStore().files.get(String.valueOf(stored.get("data_json"))),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // One page, so one block in the JSON.
        assertEquals(1, json.getAsJsonArray("blocks").size());
    }

    @Test
    public void aBackgroundColourPickedFromTheBackgroundPanelIsSavedWithTheBlock() throws Exception {
        CreateActivity editor = open();
        View save = openASmallBlock(editor);
        // the menu's first entry opens the background panel, whose third button lists the plain colours
        ((CreateResTypeMenuView) editor.findViewById(R.id.cmv_bar)).onClickCloudResMenuBaseTypeItem(0);
        assertTrue(editor.findViewById(R.id.ad_operation_view).findViewById(R.id.create_top_btn3).performClick());
        CreateComicPackageView colours = editor.findViewById(R.id.ccsv_create_pagckage_res_list);
        // More than 15 colours must be listed before entry 15 can be picked.
        assertTrue("no colours listed", idleUntil(() -> colours.getPresenter() != null && colours.getPresenter().getPackageResCount() > 15));
        // Entry 15 of the colour list is expected to be color_FFE01E36.
        colours.getPresenter().onClickPackageRes(15);
        // The ARGB int from the resources gives the channels the saved values are compared
        // against.
        int picked = app.getResources().getColor(R.color.color_FFE01E36);
        Shown.tap(save);
        Map<String, Object> stored = saveAsDraft(editor);
        JsonObject json = new JsonParser().parse(new String(server.getStore().files.get(String.valueOf(stored.get("data_json"))),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The first block's bg object carries the colour as colormatrix_r, colormatrix_g and
        // colormatrix_b.
        JsonObject bg = json.getAsJsonArray("blocks").get(0).getAsJsonObject().getAsJsonObject("bg");
        // Each channel is stored as its 0 to 255 value divided by 255, so 255 gives 1.0, and is
        // compared within 0.001; the message prints the whole bg object.
        assertEquals(String.valueOf(bg), android.graphics.Color.red(picked) / 255f, bg.get("colormatrix_r").getAsFloat(), 0.001f);
        assertEquals(android.graphics.Color.green(picked) / 255f, bg.get("colormatrix_g").getAsFloat(), 0.001f);
        assertEquals(android.graphics.Color.blue(picked) / 255f, bg.get("colormatrix_b").getAsFloat(), 0.001f);
    }

    @Test
    public void backFromAMenuOpenedAgainAfterAnotherLeavesTheMenus() throws Exception {
        CreateActivity editor = open();
        ICreateMenuPresenter menus = ((CreateMenuView) editor.findViewById(R.id.ad_operation_view)).getPresenter();
        // the backgrounds, the characters, then the backgrounds again
        menus.onClickResTypeMenu(10);
        menus.onClickResTypeMenu(1);
        menus.onClickResTypeMenu(10);
        // Runs what the three menu switches posted before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // onBack returns true when it handled the press.
        assertTrue(menus.onBack());
        // A null model means no menu is left open, although backgrounds were opened twice.
        assertNull(menus.getModel());
    }

    @Test
    public void theFirstFilterListedGoesOnTheBlock() throws Exception {
        synchronized (server) {
            String path = "app/filters/sepia_" + n + ".png";
            // The filter image is put on the file host under the path the row refers to.
            server.getStore().files.put(path, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            // Inserted at index 0, so it is the first filter listed, the one picked below.
            server.getStore().list("filters").add(0, Call.map("id", "sepia-" + n, "title", "Sepia " + n, "title_thumb", path, "filename", path));
        }
        CreateActivity editor = open();
        openASmallBlock(editor);
        ((CreateMenuView) editor.findViewById(R.id.ad_operation_view)).getPresenter().onClickResTypeMenu(16);
        // Menu 16 is the filter menu; it counts as ready when its first entry carries this test's
        // title.
        CreateComicPackageView filters = editor.findViewById(R.id.ccsv_create_pagckage_res_list);
        assertTrue("no filters listed", idleUntil(() -> filters.getPresenter() != null && filters.getPresenter().getPackageResCount() > 0
                && ("Sepia " + n).equals(filters.getPresenter().getPackageResName(0))));
        filters.getPresenter().onClickPackageRes(0);
        // The block canvas reached through the editor controller; its entities JSON is polled for
        // the filter's file name.
        BlockCanvas page = editor.getController().getEditorController().getView().getBlockCanvas();
        // String.valueOf turns a null JSON into "null", so the check fails quietly until the
        // filter is on the canvas.
        assertTrue("the filter never went on the block", idleUntil(() -> String.valueOf(page.getEntitiesJSON()).contains("sepia_" + n + ".png")));
    }

    private static String names(CreateCategoryMenuView menu) {
        // Joins every res name with '|' so callers can test membership with contains; each call
        // rereads the presenter's current list.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < menu.getPresenter().getResCount(); i++) {
            all.append(menu.getPresenter().getResName(i)).append('|');
        }
        return all.toString();
    }

    /** The page dialog of a new comic: a small block opens the editor; gives its save button. */
    private static View openASmallBlock(CreateActivity editor) throws InterruptedException {
        // The small button is captured inside the condition, so the tap uses the same view that
        // was found in the window.
        View[] small = new View[1];
        assertTrue("no small block", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && (small[0] = ShadowDialog.getLatestDialog().findViewById(R.id.textViewAddNewSmall)) != null && Shown.inWindow(small[0])));
        Shown.tap(small[0]);
        View save = editor.findViewById(R.id.tv_create_finish);
        // Waits for the editor controller to exist and show, and for the finish button to be in
        // the window.
        assertTrue("the editor never opened", idleUntil(() -> editor.getController().getEditorController() != null
                && editor.getController().getEditorController().isShowing() && Shown.inWindow(save)));
        return save;
    }

    /** The publish dialog that saving opens: save as draft; gives the comic as the back end stored it. */
    private Map<String, Object> saveAsDraft(CreateActivity editor) throws InterruptedException {
        View[] draft = new View[1];
        // Up to 60 s: scans every dialog shown so far, not only the latest, and keeps the draft
        // button of the first showing dialog whose button is in the window.
        assertTrue("no publish dialog", idleUntil(Duration.ofSeconds(60), () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && (draft[0] = d.findViewById(R.id.tv_publish_as_draft)) != null && Shown.inWindow(draft[0]))));
        Shown.tap(draft[0]);
        Map<String, Object> stored;
        synchronized (server) {
            // The row is looked up by the comic id as a String; get(0) throws when none matches.
            stored = Call.where(server.getStore().list("comics"), "id", String.valueOf(editor.getComicId())).get(0);
        }
        // Done when data_json has left "tmp" and names a file present on the host.
        assertTrue("the comic was never saved", idleUntil(() -> !"tmp".equals(String.valueOf(stored.get("data_json")))
                && server.getStore().files.containsKey(String.valueOf(stored.get("data_json")))));
        return stored;
    }

    /** A new draft from the back end, recorded and opened as the Create tab does. */
    private CreateActivity open() throws Exception {
        // A bare Activity is the callback's context and the one CreateActivity.open starts from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Comics[] made = new Comics[1];
        CreateApi.createNewDraft(new SingleTypeCallback<Comics>(from) {
            @Override
            public void onSuccess(Comics data) {
                made[0] = data;
            }

            // A failure is ignored here; made stays null, and the wait below fails with "no draft"
            // after 20 s.
            @Override
            public void onFail(String msg) {
            }
        });
        assertTrue("no draft", idleUntil(() -> made[0] != null));
        // The draft is registered with UserDraftManager before the editor opens on it.
        UserDraftManager.getInstance().updateComic(made[0]);
        CreateActivity.open(from, made[0].getId(), made[0].getTitle(), made[0].getData_json(), false);
        // The editor is built from the intent that open() queued on from's shadow.
        CreateActivity editor = Robolectric.buildActivity(CreateActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Ready once the controller's model holds the comic's JSON.
        assertTrue("the page dialog never came", idleUntil(() -> editor.getController().getModel().getComicJson() != null));
        assertFalse(editor.isFinishing());
        return editor;
    }

    private String logIn() throws Exception {
        // 135 followed by the clock modulo 100,000,000, zero-padded to eight digits: a remainder
        // of 42 gives "13500000042".
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Starting StartActivity and waiting until it launches its next screen lets start-up run
        // before login.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String id;
        synchronized (server) {
            // register returns the new user's row; only its user_id is kept.
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; the profile or the error lands in login[0].
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // Each call takes one started intent off the app's queue, so the loop empties it of what
        // start-up and login launched.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen and what it starts
        }
        return id;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The default wait is 20 s.
        return idleUntil(Duration.ofSeconds(20), done);
    }

    private static boolean idleUntil(Duration wait, BooleanSupplier done) throws InterruptedException {
        // wait bounds wall-clock time, not looper time.
        long end = System.nanoTime() + wait.toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper's clock by 200 ms so posted and delayed callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A short real sleep lets background threads post their results.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }
}
