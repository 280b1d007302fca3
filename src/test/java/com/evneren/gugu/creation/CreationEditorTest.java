package com.evneren.gugu.creation;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.FontInfo;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.module.comic.another.ComicSingleListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.command.SaveComicConfirmCommand;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.base.FontColorView;
import com.evneren.gugu.modules.creation.menu.base.ResourceBgPreviewView;
import com.evneren.gugu.modules.creation.menu.children.main.BlockChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.LabelChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.QDirectionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QEyeChildrenMenuView;
import com.evneren.gugu.modules.crop.UCropActivity;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.menu.SearchResourceView;
import com.evneren.gugu.modules.creation.menu.dialog.LabelEditInputDialog;
import com.evneren.gugu.modules.creation.menu.adapters.ColorAdapter;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.operation.ChooseVrSceneOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ColorOperationView;
import com.evneren.gugu.modules.creation.menu.operation.FontOperationView;
import com.evneren.gugu.modules.creation.menu.operation.VrOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;

import stubserver.Call;
import stubserver.StubServer;

/**
 * The comic editor (CreationActivity): a new comic opens with its default page, and with a material put on its page
 * it is published with the page captured from the scene and uploaded; its draft is kept
 * as a snapshot that the recover entry reads back, and a discarded draft can no longer be
 * recovered; a draft opened again from my comics is saved under its new title; a saved Q character put on a page from the character menu takes another body from her
 * "action" menu and turns from her "direction" menu; the material and label menus list the server's
 * packages and put the tapped item on the page; the storyboard menu lists each package's directions, and a
 * frame put on the page switches to its direction's other frames. The libGDX scenes run on the host's renderer that draws
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CreationEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void newComicOpensWithOneDefaultPage() throws Exception {
        CreationPresenter.createComic(app);
        CreationActivity editor = open();

        CreationPresenter presenter = editor.getPresenter();
        List<BlockData> blocks = presenter.getAllBlocks();
        assertEquals(1, blocks.size());
        assertEquals(640, blocks.get(0).getWidth(), 0);
        assertEquals(800, blocks.get(0).getHeight(), 0);
        assertEquals(blocks.get(0), presenter.getCurrentEditBlock());
        assertEquals(2, presenter.getBlockLength());
        assertEquals(app.getString(R.string.common_default_title), presenter.getComicName());
        assertTrue(editor.findViewById(R.id.cmv_create) instanceof CreationMenuView);
        assertTrue(editor.getEditorView().isCreationEditorMenuEnable());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aNewComicIsPublishedWithItsPagesCapturedFromTheScene() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        synchronized (HostedApplication.server()) {
            seedPackage(userId, "13", "", "Kites " + n, "Box kite " + n);
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        View window = editor.getWindow().getDecorView();
        assertTrue(editor.findViewById(R.id.tv_menu_material).performClick());
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(idleUntil(() -> (list[0] = list(window, ResourcePackageInfo.class)) != null && itemNamed(list[0], "Kites " + n) != null));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(itemNamed(list[0], "Kites " + n).performClick());
        assertTrue(idleUntil(() -> (list[0] = list(window, ResourceInfo.class)) != null && itemNamed(list[0], "Box kite " + n) != null));
        Thread.sleep(1100);
        assertTrue(itemNamed(list[0], "Box kite " + n).performClick());
        assertTrue(idleUntil(() -> page(editor.getPresenter()).contains("Box kite " + n + "-1")));

        // "complete" captures the changed pages from the render loop and uploads them; the publish view then publishes
        assertTrue(editor.findViewById(R.id.tv_create_finish).performClick());
        assertTrue("the publish view never came", idleUntil(() -> editor.findViewById(R.id.tv_publish_official) != null));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue("publish is off screen", inWindow(editor.findViewById(R.id.tv_publish_official)));
        assertTrue(editor.findViewById(R.id.tv_publish_official).performClick());
        StubServer server = HostedApplication.server();
        List<?>[] mine = new List<?>[1];
        assertTrue("the comic was never published", idleUntil(() -> {
            synchronized (server) {
                return !(mine[0] = Call.where(server.getStore().list("comics"), "author_id", userId)).isEmpty();
            }
        }));
        java.util.Map<?, ?> comic = (java.util.Map<?, ?>) mine[0].get(0);
        assertEquals(1, comic.get("state"));
        String json;
        synchronized (server) {
            json = new String(server.getStore().files.get(String.valueOf(comic.get("data_json"))), StandardCharsets.UTF_8);
        }
        // the page names its captured image, which the file host holds: a JPEG of the page's size
        java.util.regex.Matcher page = java.util.regex.Pattern.compile("\"block_filename\":\"([^\"]+)\"").matcher(json);
        assertTrue(json, page.find());
        byte[] image;
        synchronized (server) {
            image = server.getStore().files.get(page.group(1));
        }
        assertNotNull("the page's image was never uploaded: " + page.group(1), image);
        java.awt.image.BufferedImage shot = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        assertEquals(640, shot.getWidth());
        assertEquals(800, shot.getHeight());
    }

    /** A draft in no serial, opened again from my comics (the singles list's edit button), is saved again under its new title. */
    @Test
    public void aDraftOpenedFromMyComicsIsSavedAgainUnderItsNewTitle() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        CreationPresenter.createComic(app);
        CreationActivity first = open();
        saveAsDraft(first, "Harbour Night " + n);
        StubServer server = HostedApplication.server();
        assertTrue("the draft was never saved", idleUntil(() -> titled(server, userId, "Harbour Night " + n)));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSingleListActivity.open(from);
        Activity mine = Robolectric.buildActivity(ComicSingleListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("the draft is not in my comics", idleUntil(() -> mine.findViewById(R.id.edit_btn) != null));
        assertTrue(mine.findViewById(R.id.edit_btn).performClick());
        CreationActivity again = open();
        assertEquals("Harbour Night " + n, again.getPresenter().getComicName());
        saveAsDraft(again, "Harbour Dawn " + n);
        assertTrue("the draft kept its old title", idleUntil(() -> titled(server, userId, "Harbour Dawn " + n)));
    }

    /** "Complete", then the publish view's title and its draft button, which is on screen. */
    private static void saveAsDraft(CreationActivity editor, String title) throws Exception {
        assertTrue(editor.findViewById(R.id.tv_create_finish).performClick());
        assertTrue("the publish view never came", idleUntil(() -> editor.findViewById(R.id.tv_publish_as_draft) != null));
        ((TextView) editor.findViewById(R.id.publish_title)).setText(title);
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue("save as draft is off screen", inWindow(editor.findViewById(R.id.tv_publish_as_draft)));
        assertTrue(editor.findViewById(R.id.tv_publish_as_draft).performClick());
    }

    /** Whether the user's only comic is a draft with this title. */
    private static boolean titled(StubServer server, String userId, String title) {
        synchronized (server) {
            List<java.util.Map<String, Object>> mine = Call.where(server.getStore().list("comics"), "author_id", userId);
            return mine.size() == 1 && title.equals(mine.get(0).get("title")) && Call.num(mine.get(0).get("state")) == 0;
        }
    }

    @Test
    public void aNewComicIsSavedAsADraftFromThePublishPage() throws Exception {
        String userId = logIn();
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        saveAsDraft(editor, "Harbour Noon");
        StubServer server = HostedApplication.server();
        assertTrue("the draft was never saved", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("comics"), "author_id", userId), "state", 0).isEmpty();
            }
        }));
        assertTrue("the saved draft never showed", idleUntil(() -> inWindow(editor.findViewById(R.id.ll_save_draft))));
        assertFalse(editor.findViewById(R.id.sv_publish_work).isShown());
    }

    @Test
    public void draftIsRecoveredOnceAndDiscardingItEndsRecovery() throws Exception {
        CreationPresenter.createComicForSerial(app, "7001", "Rainy days");
        CreationActivity first = open();
        first.finish();

        // the recover entry (home's recover dialog, the DIY screens' back) reads the snapshot back
        CreationPresenter.recoverComic(new ContextProxy(app));
        CreationActivity recovered = open();
        CreationPresenter presenter = recovered.getPresenter();
        assertEquals("Rainy days", presenter.getComicGroupName());
        assertEquals(1, presenter.getAllBlocks().size());
        assertEquals(800, presenter.getAllBlocks().get(0).getHeight(), 0);

        // leaving without saving (the exit prompt's reject button) drops the draft
        presenter.gotoConfirmCommend(new SaveComicConfirmCommand());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("直接退出", ((TextView) prompt.findViewById(R.id.tv_cancel)).getText().toString());
        Thread.sleep(1100); // the dialog ignores taps within a second of the last (TPUtil.isFastClick)
        assertTrue(prompt.findViewById(R.id.tv_cancel).performClick());
        assertTrue(recovered.isFinishing());

        CreationPresenter.recoverComic(new ContextProxy(app));
        CreationActivity none = Robolectric.buildActivity(CreationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("the editor stayed open without a draft", idleUntil(none::isFinishing));
        assertEquals("草稿已失效", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** A comic whose file lists its pages out of order opens with them in their stored order. */
    @Test
    public void aComicsPagesOpenInTheirOrderWhereverTheFileListsThem() throws Exception {
        com.evneren.gugu.modules.creation.CreationModel model = new com.evneren.gugu.modules.creation.CreationModel(1);
        CreationDataFactory.get().deserializeCreationModel(model, new com.google.gson.JsonParser().parse("{\"blocks\":["
                + "{\"type\":\"block\",\"order\":2,\"block_height\":600,\"block_filename\":\"p2.png\"},"
                + "{\"type\":\"block\",\"order\":1,\"block_height\":800,\"block_filename\":\"p1.png\"}]}"));
        List<BlockData> blocks = model.getAllBlocks();
        assertEquals("p1.png", blocks.get(0).getFileUrl());
        assertEquals("p2.png", blocks.get(1).getFileUrl());
    }

    /** A group on a page of the old Android editor that has no properties of its own leaves its children their size. */
    @Test
    public void anOldPagesGroupWithoutPropertiesKeepsItsChildrensSize() throws Exception {
        com.evneren.gugu.modules.creation.CreationModel model = new com.evneren.gugu.modules.creation.CreationModel(1);
        CreationDataFactory.get().deserializeCreationModel(model, new com.google.gson.JsonParser().parse("{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_height\":800,\"block_filename\":\"p1.png\",\"entities\":["
                + "{\"type\":\"group\",\"children\":[{\"type\":\"entity\",\"fullpath\":\"kite.png\","
                + "\"properties\":{\"width\":100,\"height\":100,\"scale\":0.5,\"flipped\":0}}]}]}]}"));
        MetaData kite = model.getAllBlocks().get(0).findEntitiesByType("entity").get(0);
        assertEquals(0.5f, kite.getScaleX(), 0);
    }


    @Test
    public void aQCharacterPutInTheSceneTakesTheChosenBodyAndKeepsTheClothesMadeForIt() throws Exception {
        CreationActivity editor = openWithCharacter("Mimi", 1);
        CreationPresenter presenter = editor.getPresenter();
        QCharacterData mimi = qCharacter(presenter);
        assertEquals("[801, 805, 815, 817]", resIds(mimi));

        // her menu's "action" lists the bodies; the second is chosen
        RecyclerView bodies = bodies(editor, presenter, mimi);
        assertTrue(bodies.findViewHolderForAdapterPosition(1).itemView.performClick());
        // the new body, the top that is also made for it; the skirt made only for the old body is gone, the face stays
        assertTrue("the body never changed", idleUntil(() -> resIds(mimi).contains("802")));
        assertEquals("[802, 805, 815]", resIds(mimi));
        assertTrue(resAtomIds(mimi), resAtomIds(mimi).contains("a815w1"));
        assertEquals(1, mimi.getDirection());
        // the page, as the comic is saved, holds her new parts
        String page = CreationDataFactory.get().serializeMetaDataAsJson(presenter.getCurrentEditBlock()).toString();
        assertTrue(page, page.contains("\"802\""));
        assertFalse(page, page.contains("\"817\""));
    }

    @Test
    public void aBodyNotDrawnFromTheSideTheCharacterFacesTurnsHerToOneItHas() throws Exception {
        CreationActivity editor = openWithCharacter("Kiki", 2);
        CreationPresenter presenter = editor.getPresenter();
        QCharacterData kiki = qCharacter(presenter);
        assertEquals(2, kiki.getDirection());

        // "Waving" is drawn from the front only: the whole character is fetched again and turned to the front
        RecyclerView bodies = bodies(editor, presenter, kiki);
        assertTrue(bodies.findViewHolderForAdapterPosition(1).itemView.performClick());
        assertTrue("the body never changed", idleUntil(() -> resIds(kiki).contains("802")));
        assertEquals(1, kiki.getDirection());
        assertEquals("[802, 805, 815]", resIds(kiki));
        assertTrue(resAtomIds(kiki), resAtomIds(kiki).contains("a815w1"));
    }

    @Test
    public void theMaterialAndLabelMenusListTheServersPackagesAndPutTheChosenItemOnThePage() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            String column = server.getStore().newId();
            server.getStore().list("package_columns").add(Call.map("category_id", "12", "column_id", column, "name", "Bubbles " + n));
            seedPackage(userId, "13", "", "Hats " + n, "Cap " + n, "Crown " + n);
            seedPackage(userId, "13", "", "Trees " + n, "Pine " + n);
            seedPackage(userId, "12", column, "Clouds " + n, "Round " + n, "Spiky " + n);
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        CreationPresenter presenter = editor.getPresenter();
        View window = editor.getWindow().getDecorView();

        // materials: the category's packages; a tapped one lists its resources, a tapped resource joins the page
        assertTrue(editor.findViewById(R.id.tv_menu_material).performClick());
        RecyclerView[] packages = new RecyclerView[1];
        assertTrue("the material packages never showed", idleUntil(() -> (packages[0] = list(window, ResourcePackageInfo.class)) != null
                && itemNamed(packages[0], "Trees " + n) != null && itemNamed(packages[0], "Hats " + n) != null));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(itemNamed(packages[0], "Hats " + n).performClick());
        RecyclerView[] resources = new RecyclerView[1];
        assertTrue("the package's resources never showed", idleUntil(() -> (resources[0] = list(window, ResourceInfo.class)) != null
                && itemNamed(resources[0], "Crown " + n) != null));
        assertEquals(2, resources[0].getAdapter().getItemCount());
        Thread.sleep(1100);
        assertTrue(itemNamed(resources[0], "Crown " + n).performClick());
        assertTrue("the material never joined the page", idleUntil(() -> page(presenter).contains("Crown " + n + "-1")));
        assertFalse(page(presenter).contains("Cap " + n + "-1"));

        // labels: the first column's packages on the left, the first one's resources; a tapped one joins the page
        Thread.sleep(1100);
        assertTrue(editor.findViewById(R.id.tv_menu_dialogue).performClick());
        RecyclerView[] labels = new RecyclerView[1];
        assertTrue("the labels never showed", idleUntil(() -> (labels[0] = list(window, ResourceInfo.class)) != null
                && itemNamed(labels[0], "Spiky " + n) != null));
        // the column's tab shows its whole word under the narrowed indicator
        TabLayout columns = find(window, LabelChildrenMenuView.class).findViewById(R.id.tab_classify);
        assertTrue("the column's tab hides its word", idleUntil(() -> {
            TextView word = find(((ViewGroup) columns.getChildAt(0)).getChildAt(0), TextView.class);
            return word != null && word.getWidth() > 0 && word.getWidth() >= (int) word.getPaint().measureText(word.getText().toString());
        }));
        RecyclerView left = editor.findViewById(R.id.tv_menu_label_package);
        assertEquals("Clouds " + n, ((TextView) left.getChildAt(0).findViewById(R.id.text)).getText().toString());
        Thread.sleep(1100);
        assertTrue(itemNamed(labels[0], "Spiky " + n).performClick());
        assertTrue("the label never joined the page", idleUntil(() -> page(presenter).contains("Spiky " + n + "-1")));
        assertTrue(page(presenter).contains("Crown " + n + "-1"));
    }

    /** A label column without packages empties the side list that the column before filled. */
    @Test
    public void aLabelColumnWithoutPackagesEmptiesTheSideList() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            String column = server.getStore().newId();
            server.getStore().list("package_columns").add(Call.map("category_id", "12", "column_id", column, "name", "Bubbles " + n));
            server.getStore().list("package_columns").add(Call.map("category_id", "12", "column_id", server.getStore().newId(), "name", "None " + n));
            seedPackage(userId, "12", column, "Clouds " + n, "Round " + n);
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        assertTrue(editor.findViewById(R.id.tv_menu_dialogue).performClick());
        TabLayout[] columns = new TabLayout[1];
        assertTrue(idleUntil(() -> (columns[0] = labelColumns(editor)) != null && column(columns[0], "None " + n) != null));
        RecyclerView left = editor.findViewById(R.id.tv_menu_label_package);
        column(columns[0], "Bubbles " + n).select();
        assertTrue(idleUntil(() -> left.getAdapter().getItemCount() == 1 && left.getChildCount() == 1
                && ("Clouds " + n).contentEquals(((TextView) left.getChildAt(0).findViewById(R.id.text)).getText())));
        column(columns[0], "None " + n).select();
        assertTrue("the column before's packages stayed", idleUntil(() -> left.getAdapter().getItemCount() == 0));
    }

    private static TabLayout labelColumns(CreationActivity editor) {
        LabelChildrenMenuView menu = find(editor.getWindow().getDecorView(), LabelChildrenMenuView.class);
        return menu == null ? null : menu.findViewById(R.id.tab_classify);
    }

    private static TabLayout.Tab column(TabLayout columns, String name) {
        for (int i = 0; i < columns.getTabCount(); i++) {
            if (name.contentEquals(String.valueOf(columns.getTabAt(i).getText()))) return columns.getTabAt(i);
        }
        return null;
    }

    /** The scene menu's colour button lists the server's colours after white and black; a tapped one colours the page. */
    @Test
    public void theColourPanelListsTheServersColoursAndColoursThePage() throws Exception {
        logIn();
        String hex = String.format("#%06X", 0x100000 + (int) (System.nanoTime() % 0xE00000));
        synchronized (HostedApplication.server()) {
            HostedApplication.server().getStore().list("pure_colors").add(Call.map("color", hex));
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        View window = editor.getWindow().getDecorView();
        assertTrue(editor.findViewById(R.id.tv_menu_scene).performClick());
        assertTrue("no colour button", idleUntil(() -> editor.findViewById(R.id.iv_menu_scene_color) != null && inWindow(editor.findViewById(R.id.iv_menu_scene_color))));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(editor.findViewById(R.id.iv_menu_scene_color).performClick());
        int color = android.graphics.Color.parseColor(hex);
        RecyclerView[] colours = new RecyclerView[1];
        assertTrue("the colours never showed", idleUntil(() -> (colours[0] = find(window, ColorOperationView.class) == null ? null
                : find(window, ColorOperationView.class).findViewById(R.id.rv_content)) != null
                && ((ColorAdapter) colours[0].getAdapter()).getData().indexOf(color) > 1));
        int at = ((ColorAdapter) colours[0].getAdapter()).getData().indexOf(color);
        colours[0].scrollToPosition(at);
        assertTrue(idleUntil(() -> colours[0].findViewHolderForAdapterPosition(at) != null));
        assertTrue(colours[0].findViewHolderForAdapterPosition(at).itemView.performClick());
        assertTrue("the page never took the colour", idleUntil(() ->
                CreationUtil.convertRGBAToARGBColor(editor.getPresenter().getCurrentEditBlock().getBackgroundColor()) == color));
    }

    /** The scene menu's panorama button: the "all" tab and a column's tab list the server's panoramas; a tapped one offers itself. */
    @Test
    public void thePanoramaPanelListsAColumnsPanoramasAndOffersTheTappedOne() throws Exception {
        logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            String column = server.getStore().newId();
            server.getStore().list("package_columns").add(Call.map("category_id", "10", "column_id", column, "name", "Skies " + n));
            server.getStore().list("overall_views").add(Call.map("column_id", column, "res_id", "vr" + n, "name", "Dawn " + n, "thumbnail", "",
                    "has_buy", 1, "price", 0, "set_price_type", 0));
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        View window = editor.getWindow().getDecorView();
        assertTrue(editor.findViewById(R.id.tv_menu_scene).performClick());
        assertTrue("no panorama button", idleUntil(() -> editor.findViewById(R.id.iv_menu_scene_vr) != null && inWindow(editor.findViewById(R.id.iv_menu_scene_vr))));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(editor.findViewById(R.id.iv_menu_scene_vr).performClick());
        VrOperationView[] vr = new VrOperationView[1];
        assertTrue("the columns never showed", idleUntil(() -> (vr[0] = find(window, VrOperationView.class)) != null
                && ((TabLayout) vr[0].findViewById(R.id.tab_classify)).getTabCount() > 1));
        TabLayout tabs = vr[0].findViewById(R.id.tab_classify);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView[] views = new RecyclerView[1];
        assertTrue("the column's panoramas never showed", idleUntil(() -> (views[0] = list(window, ResourceInfo.class)) != null
                && views[0].getAdapter().getItemCount() == 1 && itemNamed(views[0], "Dawn " + n) != null));
        Thread.sleep(1100);
        assertTrue(itemNamed(views[0], "Dawn " + n).performClick());
        assertTrue("the panorama was never offered", idleUntil(() -> find(window, ChooseVrSceneOperationView.class) != null));
    }

    /**
     * A bubble put on the page from the dialogue menu stands there at its picture's size; a finger on it selects it and
     * opens the font panel, whose style page lists the server's fonts, and the words typed in its text field stand in the bubble.
     */
    @Test
    public void aBubbleSelectedByAFingerListsTheServersFontsAndTakesTheWordsTyped() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            server.getStore().list("fonts").add(Call.map("download_url", "app/fonts/brush" + n + ".ttf", "ttf_name", "Brush" + n, "thumb_uncache", ""));
        }
        CreationActivity editor = editorWithBubble(userId, n, "free");
        View window = editor.getWindow().getDecorView();
        DialogueEntityData bubble = bubble(editor.getPresenter());
        FontOperationView[] panel = new FontOperationView[1];
        int[] fonts = new int[1];
        assertTrue("the fonts never showed", idleUntil(() -> {
            RecyclerView styles = (panel[0] = find(window, FontOperationView.class)) == null ? null : find(panel[0], RecyclerView.class);
            return styles != null && (fonts[0] = styles.getAdapter().getItemCount()) > 0
                    && ((QuickRecyclerAdapter<?>) styles.getAdapter()).getData().stream().anyMatch(f -> ("Brush" + n).equals(((FontInfo) f).ttfName));
        }));
        synchronized (server) {
            assertEquals(server.getStore().list("fonts").size(), fonts[0]);
        }
        // its text area opens the input; the words typed there and Done go in the bubble and the page saved
        finger(panel[0].findViewById(R.id.reviewTextArea));
        android.support.v4.app.DialogFragment[] input = new android.support.v4.app.DialogFragment[1];
        assertTrue("the input never showed", idleUntil(() -> (input[0] = (android.support.v4.app.DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(LabelEditInputDialog.class.getName())) != null && input[0].getDialog() != null && input[0].getDialog().isShowing()));
        ((TextView) input[0].getDialog().findViewById(R.id.et_input)).setText("Ahoy " + n);
        finger(input[0].getDialog().findViewById(R.id.iv_done));
        assertTrue("the words never reached the bubble", idleUntil(() -> ("Ahoy " + n).equals(bubble.getText())));
        TextView shown = panel[0].findViewById(R.id.reviewText);
        assertEquals("Ahoy " + n, shown.getText().toString());
        assertTrue(inWindow(shown));
        assertTrue(page(editor.getPresenter()).contains("Ahoy " + n));
    }

    /** An adjustable bubble's words take the colour a finger picks on the font panel and the size its bar is dragged to. */
    @Test
    public void aBubblesWordsTakeTheColourAndSizePickedByAFinger() throws Exception {
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        CreationActivity editor = editorWithBubble(logIn(), n, "adjustable");
        FontOperationView panel = find(editor.getWindow().getDecorView(), FontOperationView.class);
        DialogueEntityData bubble = bubble(editor.getPresenter());
        finger(panel.findViewById(R.id.tabFontColor));
        assertTrue("the colours never showed", idleUntil(() -> find(panel, FontColorView.class) != null));
        RecyclerView colours = (RecyclerView) find(panel, FontColorView.class).getParent().getParent();
        assertTrue("the colour page never slid in", slidIn(colours));
        int colour = ((QuickRecyclerAdapter<Integer>) colours.getAdapter()).getData().get(2);
        finger(colours.getChildAt(2).findViewById(R.id.colorView));
        assertEquals(CreationUtil.formatARGBColorToRGBAColor(colour), bubble.getFontColor());

        // the size bar, as high as its thumb, dragged from the thumb to its middle: half of 100 steps over the least size 10
        finger(panel.findViewById(R.id.tabFontSize));
        View bar = panel.findViewById(R.id.seekbar);
        assertTrue("the size bar never showed", slidIn(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, thumb = at[0] + (bar.getWidth() - bar.getHeight()) * (bubble.getFontSize() - 10) / 100f + bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = bar.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, thumb, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, at[0] + bar.getWidth() / 2f, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, at[0] + bar.getWidth() / 2f, y, 0));
        assertEquals(60, bubble.getFontSize());
        assertTrue(page(editor.getPresenter()).contains("\"font_size\":60"));
    }

    /**
     * A new comic with a bubble of the given type (a 200x150 picture whose text area makes it a dialogue) put on its page
     * from the dialogue menu, and selected by a finger on the page's middle, which shows its font panel.
     */
    private CreationActivity editorWithBubble(String userId, String n, String type) throws Exception {
        StubServer server = HostedApplication.server();
        synchronized (server) {
            // the label menu opens on the category's first column
            List<java.util.Map<String, Object>> columns = Call.where(server.getStore().list("package_columns"), "category_id", "12");
            String column = columns.isEmpty() ? server.getStore().newId() : String.valueOf(columns.get(0).get("column_id"));
            if (columns.isEmpty()) {
                server.getStore().list("package_columns").add(Call.map("category_id", "12", "column_id", column, "name", "Speech " + n));
            }
            seedPackage(userId, "12", column, "Speech " + n, "Oval " + n);
            // first in the column, above the other tests' packages that fill the sheet's peek
            List<java.util.Map<String, Object>> packages = server.getStore().list("cloud_packages");
            packages.add(0, packages.remove(packages.size() - 1));
            // a bubble of a 200x150 picture (its bounds) whose text area makes it a dialogue
            List<?> seeded = (List<?>) packages.get(0).get("res_list");
            java.util.Map<String, Object> atom = (java.util.Map<String, Object>) ((List<?>) ((java.util.Map<?, ?>) seeded.get(0)).get("resatom_list")).get(0);
            atom.putAll(Call.map("data", type + "|[10,20,116,96]|opaque", "bound_x", 200, "bound_y", 150));
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        View window = editor.getWindow().getDecorView();
        finger(editor.findViewById(R.id.tv_menu_dialogue));
        // the package on the left of the column, then its bubble
        View[] speech = new View[1];
        assertTrue("the package never showed", idleUntil(() -> {
            RecyclerView left = editor.findViewById(R.id.tv_menu_label_package);
            for (int i = 0; left != null && i < left.getChildCount(); i++) {
                TextView t = left.getChildAt(i).findViewById(R.id.text);
                if (("Speech " + n).contentEquals(t.getText())) {
                    return (speech[0] = t) != null;
                }
            }
            return false;
        }));
        finger(speech[0]);
        RecyclerView[] labels = new RecyclerView[1];
        assertTrue("the labels never showed", idleUntil(() -> (labels[0] = list(window, ResourceInfo.class)) != null && itemNamed(labels[0], "Oval " + n) != null));
        finger(itemNamed(labels[0], "Oval " + n));
        assertTrue("the bubble never joined the page", idleUntil(() -> bubble(editor.getPresenter()) != null));
        DialogueEntityData bubble = bubble(editor.getPresenter());
        // the sheet closed, a finger on the page's middle (the scene shows the page's width) lands on the bubble and selects it
        finger(find(window, LabelChildrenMenuView.class).findViewById(R.id.iv_close));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page's frames draw it
        View game = editor.findViewById(R.id.f_creation_game);
        float middleY = game.getHeight() / 2f * 640 / game.getWidth();
        assertTrue(bubble.getX() < 320 && 320 < bubble.getX() + bubble.getWidth() && bubble.getY() < middleY && middleY < bubble.getY() + bubble.getHeight());
        finger(game);
        assertTrue("the font panel never showed", idleUntil(() -> find(window, FontOperationView.class) != null));
        return editor;
    }

    /** Whether the view lies whole in its window once the screen draws its frames, as a pager slides its page in. */
    private static boolean slidIn(View v) throws InterruptedException {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        return idleUntil(() -> {
            v.getRootView().draw(new android.graphics.Canvas(frame));
            return inWindow(v);
        });
    }

    private static DialogueEntityData bubble(CreationPresenter presenter) {
        return (DialogueEntityData) presenter.getCurrentEditBlock().getAllEntities().stream()
                .filter(m -> m instanceof DialogueEntityData).findFirst().orElse(null);
    }

    /** A finger on the shown control, once a new user's guide over it is skipped. */
    private static void finger(View control) throws InterruptedException {
        View skip = control.getRootView().findViewById(R.id.btn_skip);
        if (skip != null && skip != control && skip.isShown()) {
            finger(skip);
        }
        assertTrue(inWindow(control));
        Shown.tap(control);
        Thread.sleep(1100); // TPUtil.isFastClick
    }

    /** The material menu's search finds the packages whose name holds the word and shows their resources. */
    @Test
    public void theMenusSearchFindsPackagesByNameWithTheirResources() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        synchronized (HostedApplication.server()) {
            seedPackage(userId, "13", "", "Lanterns " + n, "Paper lantern " + n, "Stone lantern " + n);
            seedPackage(userId, "13", "", "Boats " + n, "Junk " + n);
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        View window = editor.getWindow().getDecorView();
        assertTrue(editor.findViewById(R.id.tv_menu_material).performClick());
        assertTrue(idleUntil(() -> list(window, ResourcePackageInfo.class) != null));
        // the search sits in the menu's title, which shows once the menu is pulled up
        BaseChildrenMenuView menu = find(window, BaseChildrenMenuView.class);
        menu.setExpanded(true);
        View search = menu.findViewById(R.id.iv_title_search);
        assertTrue("the search is off screen", idleUntil(() -> inWindow(search)));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(search.performClick());
        assertTrue("no search field", idleUntil(() -> editor.findViewById(R.id.et_search) != null && editor.findViewById(R.id.et_search).isShown()));
        TextView field = editor.findViewById(R.id.et_search);
        field.setText("lanterns " + n);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        SearchResourceView results = find(window, SearchResourceView.class);
        View list = results.findViewById(R.id.rv_search_result);
        while (!(list instanceof RecyclerView)) {
            list = ((ViewGroup) list).getChildAt(0); // inside the frame of its loading states
        }
        RecyclerView found = (RecyclerView) list;
        assertTrue("nothing found", idleUntil(() -> ((MultipleTypeRecyclerAdapter) found.getAdapter()).getContents().size() == 3));
        Object first = ((MultipleTypeRecyclerAdapter) found.getAdapter()).getContents().get(0);
        assertEquals("Lanterns " + n, ((ResourcePackageInfo) first).name);
    }

    @Test
    public void aFilterFromTheTableauMenuGoesOnTheFilterLayerAndTheNoFilterEntryClearsIt() throws Exception {
        logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            String path = "app/filters/sepia_" + n + ".png";
            server.getStore().files.put(path, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            server.getStore().list("filters").add(Call.map("id", server.getStore().newId(), "title", "None " + n, "title_thumb", path, "filename", ""));
            server.getStore().list("filters").add(Call.map("id", "sepia-" + n, "title", "Sepia " + n, "title_thumb", path, "filename", path));
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        CreationPresenter presenter = editor.getPresenter();
        View window = editor.getWindow().getDecorView();

        // the tableau entry's last tab lists the filters; a tapped one goes on the page's filter layer
        assertTrue(editor.findViewById(R.id.tv_menu_tableau).performClick());
        RecyclerView[] filters = new RecyclerView[1];
        assertTrue("the filters never showed", idleUntil(() -> (filters[0] = list(window, ResourceInfoAtom.class)) != null
                && itemNamed(filters[0], "Sepia " + n) != null && itemNamed(filters[0], "None " + n) != null));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(itemNamed(filters[0], "Sepia " + n).performClick());
        assertTrue("the filter never joined the page", idleUntil(() -> page(presenter).contains("sepia-" + n)));
        String page = page(presenter);
        assertTrue(page, page.matches("(?s).*\"type\":\"fg_filter\",\"data\":[^{]*\"origin\":\\{[^}]*\"layer\":200}[^{]*\\{[^}]*}"
                + ",\"fullpath\":\"app/filters/sepia_" + n + ".png\".*"));

        // the entry with no picture takes the filter off
        Thread.sleep(1100);
        assertTrue(itemNamed(filters[0], "None " + n).performClick());
        assertTrue("the filter was never cleared", idleUntil(() -> !page(presenter).contains("sepia-" + n)));
    }

    /** A tableau package of one picture puts it on the page at once, as a foreground item. */
    @Test
    public void aOnePicturePackageFromTheTableauMenuGoesOnThePageAsAForegroundItem() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        java.util.Map<String, Object> column = Call.map("category_id", "14", "column_id", server.getStore().newId(), "name", "Weather " + n);
        synchronized (server) {
            server.getStore().list("package_columns").add(column);
            seedPackage(userId, "14", (String) column.get("column_id"), "Rain " + n, "Drizzle " + n);
            Call.where(server.getStore().list("cloud_packages"), "name", "Rain " + n).get(0).put("count", 1);
        }
        try {
            CreationPresenter.createComic(app);
            CreationActivity editor = open();
            CreationPresenter presenter = editor.getPresenter();
            View window = editor.getWindow().getDecorView();

            assertTrue(editor.findViewById(R.id.tv_menu_tableau).performClick());
            RecyclerView[] packages = new RecyclerView[1];
            assertTrue("the tableau packages never showed", idleUntil(() -> (packages[0] = list(window, ResourcePackageInfo.class)) != null
                    && itemNamed(packages[0], "Rain " + n) != null));
            Thread.sleep(1100); // TPUtil.isFastClick
            assertTrue(itemNamed(packages[0], "Rain " + n).performClick());
            assertTrue("the picture never joined the page", idleUntil(() -> page(presenter).contains("Drizzle " + n + "-1")));
            String page = page(presenter);
            assertTrue(page, page.contains("\"type\":\"fg_item\""));
            assertFalse(page, page.contains("\"type\":\"entity\""));
        } finally {
            // the filter case finds the filters on the tableau's only tab
            synchronized (server) {
                server.getStore().list("package_columns").remove(column);
            }
        }
    }

    /** The Q character's eye menu is headed with the eye's name. */
    @Test
    public void theQCharactersEyeMenuIsHeadedEye() throws Exception {
        CreationActivity editor = openWithCharacter("Nini", 1);
        editor.getPresenter().selectEntityOnlyUpdateAndroidUI(qCharacter(editor.getPresenter())).subscribe();
        assertTrue(idleUntil(() -> editor.findViewById(R.id.tv_menu_head_eye) != null));
        assertTrue(editor.findViewById(R.id.tv_menu_head_eye).performClick());
        QEyeChildrenMenuView[] menu = new QEyeChildrenMenuView[1];
        assertTrue("the eye menu never showed", idleUntil(() -> (menu[0] = find(editor.getWindow().getDecorView(), QEyeChildrenMenuView.class)) != null));
        assertEquals(app.getString(R.string.creation_menu_character_q_head_eye),
                ((TextView) menu[0].findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theDirectionMenuTurnsTheQCharacterOnlyToASideHerBodyIsDrawnFrom() throws Exception {
        CreationActivity editor = openWithCharacter("Lulu", 1);
        CreationPresenter presenter = editor.getPresenter();
        QCharacterData lulu = qCharacter(presenter);
        presenter.selectEntityOnlyUpdateAndroidUI(lulu).subscribe();
        assertTrue(idleUntil(() -> editor.findViewById(R.id.tv_menu_direction) != null));
        assertTrue(editor.findViewById(R.id.tv_menu_direction).performClick());
        QDirectionChildrenMenuView[] menu = new QDirectionChildrenMenuView[1];
        assertTrue("the directions never showed", idleUntil(() -> (menu[0] = find(editor.getWindow().getDecorView(), QDirectionChildrenMenuView.class)) != null
                && ((RecyclerView) menu[0].findViewById(R.id.rv_content)).getChildCount() == 5));
        RecyclerView directions = menu[0].findViewById(R.id.rv_content);

        // left-back, left-front, front, right-front, right-back: "Standing" is drawn from the front and the right only
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(directions.getChildAt(3).performClick());
        assertTrue("she never turned", idleUntil(() -> lulu.getDirection() == 2));
        assertEquals("[a8012, a8052, a8152, a8172]", resAtomIds(lulu));
        assertEquals(-1, lulu.getFlipped());

        // from behind she has no pictures: she stays as she is
        Thread.sleep(1100);
        assertTrue(directions.getChildAt(0).performClick());
        assertTrue(idleUntil(() -> "不支持当前转向".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(2, lulu.getDirection());
        assertEquals("[a8012, a8052, a8152, a8172]", resAtomIds(lulu));
    }

    @Test
    public void aSceneChosenFromTheSceneMenuIsCroppedAndBecomesThePagesBackground() throws Exception {
        String userId = logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        StubServer server = HostedApplication.server();
        synchronized (server) {
            seedPackage(userId, "10", "", "Streets " + n, "Alley " + n, "Market " + n);
        }
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        CreationPresenter presenter = editor.getPresenter();
        View window = editor.getWindow().getDecorView();

        // scenes: the category's packages; a tapped one lists its scenes, a tapped scene is fetched for the crop screen
        assertTrue(editor.findViewById(R.id.tv_menu_scene).performClick());
        RecyclerView[] packages = new RecyclerView[1];
        assertTrue("the scene packages never showed", idleUntil(() -> (packages[0] = list(window, ResourcePackageInfo.class)) != null
                && itemNamed(packages[0], "Streets " + n) != null));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(itemNamed(packages[0], "Streets " + n).performClick());
        RecyclerView[] scenes = new RecyclerView[1];
        assertTrue("the package's scenes never showed", idleUntil(() -> (scenes[0] = list(window, ResourceInfo.class)) != null
                && itemNamed(scenes[0], "Market " + n) != null));
        Thread.sleep(1100);
        assertTrue(itemNamed(scenes[0], "Market " + n).performClick());
        Thread.sleep(1100);
        assertTrue(find(window, ResourceBgPreviewView.class).findViewById(R.id.tv_submit).performClick());
        ShadowActivity.IntentForResult[] toCrop = new ShadowActivity.IntentForResult[1];
        // the started-activity queue is shared: the editor's own start may still be in it
        assertTrue("the crop screen never opened", idleUntil(() -> (toCrop[0] = shadowOf(editor).getNextStartedActivityForResult()) != null
                && UCropActivity.class.getName().equals(toCrop[0].intent.getComponent().getClassName())));

        // the crop screen's confirm hands the picture back; it is uploaded and the page takes it as its background
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop[0].intent).setup().get();
        assertTrue("Confirm lies outside the window", inWindow(crop.findViewById(R.id.tv_confirm)));
        assertTrue(crop.findViewById(R.id.tv_confirm).performClick());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(toCrop[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue("the background never joined the page", idleUntil(() -> page(presenter).contains("\"bg\"")));
        String page = page(presenter);
        String key = page.replaceAll("(?s).*\"(app/comics/bgs/[^\"]+)\".*", "$1");
        // a fresh key of the user's for each background, so one never overwrites another
        assertTrue(page, key.startsWith("app/comics/bgs/bg_" + userId + "_") && key.endsWith(".jpg"));
        assertNotNull("the background was never uploaded", server.getStore().files.get(key));
    }

    @Test
    public void theStoryboardMenuListsAPackagesFramesAndTheChosenOneSwitchesToItsDirectionsNextFrame() throws Exception {
        logIn();
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        seedStoryboards(n);
        CreationPresenter.createComic(app);
        CreationActivity editor = open();
        CreationPresenter presenter = editor.getPresenter();
        View window = editor.getWindow().getDecorView();

        // one tab a package, its directions in the list
        assertTrue(editor.findViewById(R.id.tv_menu_block).performClick());
        TabLayout[] tabs = new TabLayout[1];
        RecyclerView[] frames = new RecyclerView[1];
        assertTrue("the storyboard packages never showed", idleUntil(() -> (tabs[0] = tabs(window)) != null
                && tab(tabs[0], "sb1-" + n) != null && tab(tabs[0], "sb2-" + n) != null));
        // the first tab is selected as the tabs come; its directions show before another is chosen, as a person
        // sees them first (its answer, still on its way, would otherwise replace a later tab's)
        assertTrue("the first tab's package never showed", idleUntil(() -> (frames[0] = list(window, ResourceInfo.class)) != null
                && frames[0].getChildCount() > 0));
        tab(tabs[0], "sb2-" + n).select();
        assertTrue("the second package never showed", idleUntil(() -> (frames[0] = list(window, ResourceInfo.class)) != null
                && itemNamed(frames[0], "Burst " + n) != null));
        assertEquals(1, frames[0].getAdapter().getItemCount());
        tab(tabs[0], "sb1-" + n).select();
        assertTrue("the first package never showed", idleUntil(() -> (frames[0] = list(window, ResourceInfo.class)) != null
                && itemNamed(frames[0], "Square " + n) != null && itemNamed(frames[0], "Round " + n) != null));
        assertEquals(2, frames[0].getAdapter().getItemCount());

        // the tapped direction's default frame joins the page
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(itemNamed(frames[0], "Square " + n).performClick());
        StoryboardEntityData[] frame = new StoryboardEntityData[1];
        assertTrue("the frame never joined the page", idleUntil(() -> (frame[0] = storyboard(presenter)) != null));
        assertEquals("sq-" + n, frame[0].getDirectionID());
        assertEquals("sq1-" + n, frame[0].getResID());
        assertTrue(page(presenter), page(presenter).contains("\"mask_image\":\"app/storyboard/sq1_mask_" + n + ".png\""));

        // the frame's switch takes the direction's next frame, then wraps to the first
        assertEquals("sq2-" + n, nextFrame(frame[0]));
        assertEquals("app/storyboard/sq2_mask_" + n + ".png", frame[0].getMaskImage());
        assertTrue(page(presenter), page(presenter).contains("\"sq2-" + n + "\""));
        assertEquals("sq1-" + n, nextFrame(frame[0]));
    }

    @Test
    public void aDirectionWithOneFrameHasNoOtherToSwitchTo() throws Exception {
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        seedStoryboards(n);
        // as the storyboard menu puts the round direction's default frame on the page
        StoryboardEntityData frame = new StoryboardEntityData(null, 300, 375, "app/storyboard/rd1_" + n + ".png", "Round " + n, "",
                "rd1-" + n, "", "rd-" + n, "", "");
        assertEquals("没有其他边框啦~", nextFrame(frame));
        assertEquals("rd1-" + n, frame.getResID());
    }

    /**
     * Storyboards: a package with a square direction (two frames) and a round one (one frame), and a
     * package with a burst direction (one frame).
     */
    private static void seedStoryboards(String n) {
        StubServer server = HostedApplication.server();
        synchronized (server) {
            String[][] directions = {{"sb1-" + n, "sq-" + n, "Square " + n, "sq1", "sq2"}, {"sb1-" + n, "rd-" + n, "Round " + n, "rd1"},
                    {"sb2-" + n, "bu-" + n, "Burst " + n, "bu1"}};
            server.getStore().list("storyboard_packages").add(Call.map("package_id", "sb1-" + n, "name", "Panels " + n, "title_image", "app/storyboard/sb1.png"));
            server.getStore().list("storyboard_packages").add(Call.map("package_id", "sb2-" + n, "name", "Comic " + n, "title_image", "app/storyboard/sb2.png"));
            for (String[] d : directions) {
                server.getStore().list("storyboard_directions").add(Call.map("direction_id", d[1], "package_id", d[0], "title", d[2],
                        "title_thumb", "app/storyboard/" + d[1] + ".png"));
                for (int i = 3; i < d.length; i++) {
                    server.getStore().list("storyboard_res").add(Call.map("id", d[i] + "-" + n, "direction_id", d[1], "title", d[2], "line_type", 2,
                            "data_img1", "app/storyboard/" + d[i] + "_" + n + ".png", "data_img2", "app/storyboard/" + d[i] + "_mask_" + n + ".png",
                            "data_img3", "app/storyboard/" + d[i] + "_clip_" + n + ".png"));
                }
            }
        }
    }

    /** The frame's switch (its button in the libGDX scene): the new frame's id, or the message it fails with. */
    private static String nextFrame(StoryboardEntityData frame) throws Exception {
        String[] result = new String[1];
        frame.turnToNextDirection().subscribeOn(Schedulers.io()).subscribe(id -> result[0] = id, e -> result[0] = e.getMessage());
        assertTrue("the frames never came", idleUntil(() -> result[0] != null));
        return result[0];
    }

    /** The storyboard menu's package tabs. */
    private static TabLayout tabs(View window) {
        BlockChildrenMenuView menu = find(window, BlockChildrenMenuView.class);
        return menu == null ? null : menu.findViewById(R.id.tab_classify);
    }

    /** The tab of the storyboard package with the given id. */
    private static TabLayout.Tab tab(TabLayout tabs, String packageId) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (packageId.equals(((ResourcePackageInfo) tabs.getTabAt(i).getTag()).id)) {
                return tabs.getTabAt(i);
            }
        }
        return null;
    }

    private static StoryboardEntityData storyboard(CreationPresenter presenter) {
        for (MetaData m : presenter.getCurrentEditBlock().getAllEntities()) {
            if (m instanceof StoryboardEntityData) {
                return (StoryboardEntityData) m;
            }
        }
        return null;
    }

    /**
     * A cloud package of the given category (and column, if any) that the user owns, with one
     * resource of one picture for each name (its atom id is the name with "-1").
     */
    private static void seedPackage(String userId, String category, String column, String name, String... resources) {
        StubServer server = HostedApplication.server();
        String id = server.getStore().newId();
        List<Object> list = new ArrayList<>();
        for (String r : resources) {
            String path = "app/cloud/" + id + "/" + list.size() + ".png";
            server.getStore().files.put(path, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            list.add(Call.map("res_id", server.getStore().newId(), "name", r, "thumbnail", path, "resatom_list", Collections.singletonList(
                    Call.map("resatom_id", r + "-1", "title", r, "filename", path, "data", "", "bound_x", 40, "bound_y", 40, "default_x", 0, "default_y", 0))));
        }
        server.getStore().list("cloud_packages").add(Call.map("package_id", id, "name", name, "category_id", category, "cloud_columns_id", column,
                "price", 30, "discount_cost", 30, "title_image", "app/cloud/" + id + "/0.png", "sp_type", 0, "res_list", list));
        server.getStore().list("cloud_package_buys").add(Call.map("user_id", userId, "package_id", id));
    }

    /** The current page as the comic is saved. */
    private static String page(CreationPresenter presenter) {
        return CreationDataFactory.get().serializeMetaDataAsJson(presenter.getCurrentEditBlock()).toString();
    }

    /**
     * A new user's saved Q character (facing the given way) put on the first page of a new comic, as the editor's
     * main menu "character" does: the user's characters come after the shop and sort entries, the tapped one
     * joins the page.
     */
    private CreationActivity openWithCharacter(String name, int direction) throws Exception {
        String userId = logIn();
        seedQCharacter(userId, name, direction);
        CreationPresenter.createComic(app);
        CreationActivity editor = open();

        assertTrue(editor.findViewById(R.id.tv_menu_character).performClick());
        RecyclerView[] characters = new RecyclerView[1];
        assertTrue("the characters never showed", idleUntil(() -> (characters[0] = list(editor.getWindow().getDecorView(), CharacterInfo.class)) != null));
        assertEquals(1, ((MultipleTypeRecyclerAdapter) characters[0].getAdapter()).getContents().size());
        View[] item = new View[1];
        assertTrue(idleUntil(() -> (item[0] = itemNamed(characters[0], name)) != null));
        assertTrue(item[0].performClick());
        assertTrue("the character never joined the page", idleUntil(() -> qCharacter(editor.getPresenter()) != null));
        return editor;
    }

    /**
     * A tap on the character in the scene selects her (the libGDX scene's touch handler makes this call); her
     * menu's "action" then lists the bodies for her sex.
     */
    private static RecyclerView bodies(CreationActivity editor, CreationPresenter presenter, QCharacterData character) throws Exception {
        presenter.selectEntityOnlyUpdateAndroidUI(character).subscribe();
        assertTrue(idleUntil(() -> editor.findViewById(R.id.tv_menu_action) != null));
        assertTrue(editor.findViewById(R.id.tv_menu_action).performClick());
        RecyclerView[] bodies = new RecyclerView[1];
        assertTrue("the bodies never showed", idleUntil(() -> (bodies[0] = list(editor.getWindow().getDecorView(), QResourceInfo.class)) != null
                && bodies[0].findViewHolderForAdapterPosition(1) != null));
        List<Object> shown = ((MultipleRecyclerAdapter) bodies[0].getAdapter()).getData();
        assertEquals(2, shown.size());
        assertEquals("802", ((QResourceInfo) shown.get(1)).id);
        return bodies[0];
    }

    /** Opens the editor the app just started and waits for its comic. */
    private CreationActivity open() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        CreationActivity editor = Robolectric.buildActivity(CreationActivity.class, started).setup().get();
        TextView count = editor.findViewById(R.id.tv_overview);
        String shown = Html.fromHtml(app.getString(R.string.creation_format_block_count, 1, 1)).toString();
        assertTrue("the page count never showed", idleUntil(() -> shown.equals(count.getText().toString())));
        return editor;
    }

    /** A new user, logged in; the launcher's own starts are dropped. */
    private String logIn() throws Exception {
        StubServer server = HostedApplication.server();
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String userId;
        synchronized (server) {
            userId = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen and what it starts
        }
        return userId;
    }

    /**
     * Q-DIY resources for girls: a face, two bodies (the second one seen from the front only), a top made for
     * both, a skirt made for the first; and the user's saved character wearing the first body, the top
     * and the skirt (facing the given way: 1 front, 2 right), in the form the Q-DIY editor saves.
     */
    private static void seedQCharacter(String userId, String name, int direction) {
        StubServer server = HostedApplication.server();
        synchronized (server) {
            if (Call.where(server.getStore().list("q_parts"), "res_id", "802").isEmpty()) {
                // res_id, category_id, base_res_id, name, directions
                String[][] resources = {{"805", "5", "", "Oval face", "12"}, {"801", "1", "", "Standing", "12"},
                        {"802", "1", "", "Waving", "1"}, {"815", "15", "801", "Blouse", "12"}, {"815", "15", "802", "Blouse", "1"},
                        {"817", "17", "801", "Skirt", "12"}};
                for (String[] r : resources) {
                    String path = "app/qdiy/" + r[0] + ".png";
                    server.getStore().files.put(path, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                    List<Object> atoms = new ArrayList<>();
                    for (char d : r[4].toCharArray()) {
                        atoms.add(Call.map("resatom_id", "a" + r[0] + (r[2].equals("802") ? "w" : "") + d, "code", "b01" + d,
                                "name", r[3], "filename", path, "data", "", "bound_x", 8, "bound_y", 8, "default_x", 0, "default_y", 0,
                                "direction", d - '0'));
                    }
                    server.getStore().list("q_parts").add(Call.map("res_id", r[0], "category_id", Integer.parseInt(r[1]), "sp_type", 0,
                            "base", 0, "base_res_id", r[2], "name", r[3], "thumbnail", path, "sex", 0, "resatom_list", atoms));
                }
            }
            String key = "app/qchar/" + userId + ".json";
            StringBuilder json = new StringBuilder("{\"type\":\"character\",\"name\":\"" + name + "\",\"gender\":\"female\",\"direction\":" + direction);
            String[][] parts = {{"805", "5", "1"}, {"801", "1", "2"}, {"815", "15", "3"}, {"817", "17", "4"}};
            for (String[] p : parts) {
                json.append(",\"part").append(p[0]).append("\":{\"type\":\"character_part\",\"cloud_category_id\":\"").append(p[1])
                        .append("\",\"cloud_res_id\":\"").append(p[0]).append("\",\"cloud_resatom_id\":\"a").append(p[0])
                        .append("1\",\"part_z\":").append(p[2]).append(",\"width\":8,\"height\":8}");
            }
            server.getStore().files.put(key, json.append("}").toString().getBytes(StandardCharsets.UTF_8));
            server.getStore().files.put("app/qchar/" + userId + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            server.getStore().list("q_characters").add(Call.map("id", Integer.parseInt(server.getStore().newId()), "name", name,
                    "sex", 0, "json_data", key, "title_thumb", "app/qchar/" + userId + ".png", "user_id", userId));
        }
    }

    private static QCharacterData qCharacter(CreationPresenter presenter) {
        for (MetaData m : presenter.getCurrentEditBlock().getAllEntities()) {
            if (m instanceof QCharacterData) {
                return (QCharacterData) m;
            }
        }
        return null;
    }

    /** The ids of the character's parts (and of their pictures), sorted. */
    private static String resIds(QCharacterData character) {
        List<String> ids = new ArrayList<>();
        for (CharacterPartEntityData part : character.getCharacterParts()) {
            ids.add(part.getResID());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    private static String resAtomIds(QCharacterData character) {
        List<String> ids = new ArrayList<>();
        for (CharacterPartEntityData part : character.getCharacterParts()) {
            ids.add(part.getResAtomID());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    private static View itemNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first shown view of the given class. */
    private static <T extends View> T find(View v, Class<T> type) {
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

    /** The shown list whose items are of the given class. */
    private static RecyclerView list(View v, Class<?> items) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter<?> a = ((RecyclerView) v).getAdapter();
            Object first = null;
            if (a instanceof MultipleRecyclerAdapter && !((MultipleRecyclerAdapter) a).getData().isEmpty()) {
                first = ((MultipleRecyclerAdapter) a).getData().get(0);
            } else if (a instanceof MultipleTypeRecyclerAdapter && !((MultipleTypeRecyclerAdapter) a).getContents().isEmpty()) {
                first = ((MultipleTypeRecyclerAdapter) a).getContents().get(0);
            }
            if (items.isInstance(first)) {
                return (RecyclerView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i), items);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Background work posts back to the main looper: let it run until done, for at most 20 s. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

}
