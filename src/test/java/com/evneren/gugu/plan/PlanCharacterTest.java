/*
 * Exercises the plan pages' character features against the stub server. setUp seeds one club with
 * one plan (workId) holding a chapter and two characters, Mira (firstRole) and Oskar (secondRole).
 * It also makes the new user the admin of block 3 and the author of two character cards, then logs
 * in. Tests reach screens through helpers chained as the app does: openPlanInside opens the club's
 * plan page, and openEditor taps a character into EditPlanCharacterActivity. Sub-screens started
 * for a result are built by hand, and their results are fed back with receiveResult. Outcomes are
 * read from the store under synchronized (server), or from the me row, which tests also seed with
 * coins.
 */
package com.evneren.gugu.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectUserManageActivity;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.plan.activity.ChooseCharacterActivity;
import com.evneren.gugu.modules.plan.activity.EditPlanCharacterActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * A plan's characters: the plan page seen from outside its club (characters and their details, the
 * script tab), and inside the club the characters tab, where the characters' admin edits one and
 * picks its character card, buys more places for characters and deletes one, and a user copies one
 * into their own characters for the price of its parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanCharacterTest {
    /**
     * The stub server the app talks to; it answers on its own threads, hence the locks around
     * store access.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the plan seeded in setUp; the plan screens take it parsed as an int.
     */
    private String workId;
    private String firstRole;
    private String secondRole;
    /**
     * The row register returns for the logged-in user; tests set coins on it and read the server's
     * charges back from it.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // 135 plus eight zero-padded clock digits, e.g. nanoTime 1234 gives 13500001234, so each
        // run registers an unused number.
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // The nickname embeds the user's id so it stays distinct between runs.
            me.put("nickname", "reader" + me.get("user_id"));
            String clubId = server.getStore().newId();
            // The club that owns the plan; its id also names it, keeping clubs of different runs
            // apart.
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Tide club " + clubId, "level", 2, "follow_num", 7));
            workId = server.getStore().newId();
            // The plan itself, with the description the header test waits for and work_status 1.
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", clubId, "name", "Lantern coast " + workId,
                    "desc", "Two keepers and a storm", "title_image", "", "video_url", "", "comment_num", 0, "status", 0,
                    "comment_num_new", "0", "work_status", 1));
            // A chapter by the user, shown as "The first night" on the plan's script and plays
            // page.
            server.getStore().list("work_chapters").add(Call.map("chapter_id", server.getStore().newId(), "work_id", workId,
                    "user_id", me.get("user_id"), "title", "The first night", "title_image", "", "content", "The lamp goes out."));
            firstRole = server.getStore().newId();
            secondRole = server.getStore().newId();
            // Two characters made through role(), both credited to the user; Mira's detail is the
            // one shown first on the characters tab.
            server.getStore().list("work_roles").add(role(firstRole, "Mira", "keeps the lamp on the north cliff", me));
            server.getStore().list("work_roles").add(role(secondRole, "Oskar", "rows the supply boat every Friday", me));
            // Makes the user admin of block 3 of this plan; the president test deletes this row to
            // start with no designer.
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 3, "user_id", me.get("user_id")));
            // Two cards authored by the user, which the card chooser lists; their json paths carry
            // workId so every plan's cards differ.
            server.getStore().list("sp_characters").add(Call.map("id", server.getStore().newId(), "name", "Sea witch", "thumbnail", "",
                    "json_data", "sp/witch" + workId + ".json", "author_id", me.get("user_id")));
            server.getStore().list("sp_characters").add(Call.map("id", server.getStore().newId(), "name", "Old sailor", "thumbnail", "",
                    "json_data", "sp/sailor" + workId + ".json", "author_id", me.get("user_id")));
        }
        // The login answers on an io thread; the array records the profile or the failure for the
        // message below.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void charactersTabShowsEachCharacterAndTheChosenOnesDetail() throws Exception {
        // Opened from outside the club, through the read page.
        Activity screen = openPlan(workId);
        // The header's description marks that the plan's info has arrived.
        assertTrue("no plan header", idleUntil(() -> shows(screen, "Two keepers and a storm")));
        // under the host the plan's info can come back before the pager has made its pages (at the
        // first frame), which then miss it; pulling the page down asks again, as a person would
        ((ChuManRefreshLayout) screen.findViewById(R.id.swipe_refresh)).startRefresh();
        assertTrue("no script", idleUntil(() -> shows(screen, "The first night")));

        // Taps the characters tab by its label; click() climbs to the tab's clickable view.
        assertTrue(click(find(screen.getWindow().getDecorView(), "人物")));
        assertTrue("no characters", idleUntil(() -> shows(screen, "Mira") && shows(screen, "Oskar")));
        // The first character's detail shows with no tap, as the default choice.
        assertTrue("first character's detail", idleUntil(() -> shows(screen, "keeps the lamp on the north cliff")));

        assertTrue(click(find(screen.getWindow().getDecorView(), "Oskar")));
        assertTrue("second character's detail", idleUntil(() -> shows(screen, "rows the supply boat every Friday")));
        // Choosing Oskar replaces Mira's detail rather than adding to it.
        assertFalse(shows(screen, "keeps the lamp on the north cliff"));
    }

    @Test
    public void planThatIsGoneClosesItsPage() throws Exception {
        // Prefixing 9 gives an id other than the seeded plan's, e.g. workId "41" becomes 941; the
        // page closes itself.
        Activity screen = openPlan("9" + workId);
        assertTrue(idleUntil(screen::isFinishing));
    }

    @Test
    public void characterEditedWithANewCardIsSavedToThePlan() throws Exception {
        Activity plan = openPlanInside();
        Activity editor = openEditor(plan, "Oskar");
        // Tapping the card preview starts the chooser for a result, which the test then builds
        // itself.
        assertTrue(click(editor.findViewById(R.id.iv_edit_character_preview)));
        ShadowActivity.IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChooseCharacterActivity.class.getName(), choose.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChooseCharacterActivity.class, choose.intent).setup().get();
        assertTrue("no cards", idleUntil(() -> shows(chooser, "Sea witch") && shows(chooser, "Old sailor")));
        // Picking a card finishes the chooser at once with its result set.
        assertTrue(click(find(chooser.getWindow().getDecorView(), "Old sailor")));
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent go back to the editor as the framework would
        // deliver them.
        shadowOf(editor).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        ((EditText) editor.findViewById(R.id.et_plan_character_desc)).setText("rows the night boat now");
        // The save keeps the name, takes the new description and stores the chosen card's json
        // path as data_json; Mira's row must stay as seeded.
        assertTrue(editor.findViewById(R.id.tv_finish).performClick());
        assertTrue("not saved", idleUntil(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Map<String, Object> saved = stored(secondRole);
        assertEquals("Oskar", saved.get("role_name"));
        assertEquals("rows the night boat now", saved.get("desc"));
        assertEquals("sp/sailor" + workId + ".json", saved.get("data_json"));
        assertEquals("keeps the lamp on the north cliff", stored(firstRole).get("desc"));
    }

    /**
     * Only the characters' designers add characters: the plan's creator, the club's president, first names
     * himself designer (the block's empty "add" opens the manager for him), then adds one.
     */
    @Test
    public void presidentNamedDesignerAddsACharacterToThePlan() throws Exception {
        synchronized (server) {
            // No block admin is left for this plan and the user joins the club with member_type_id
            // 1; with setComicClubPost(1) this is the president of the doc comment.
            server.getStore().list("work_block_admins").removeIf(a -> workId.equals(a.get("work_id")));
            String clubId = (String) Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).get("club_id");
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"), "member_type_id", 1));
        }
        Settings.setComicClubPost(1);
        Activity plan = openPlanInside();
        String add = app.getString(R.string.plan_add_character);
        // First add attempt: with no designer, the app toasts block 3's admin text and must start
        // no editor.
        assertTrue(click(find(plan.getWindow().getDecorView(), add)));
        assertTrue(idleUntil(() -> ComicProjectUserManageItem.onGetIsAdminStr(3).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Drains every launch for a result; none may be the editor.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(plan).getNextStartedActivityForResult()) != null; ) {
            assertFalse(EditPlanCharacterActivity.class.getName().equals(i.intent.getComponent().getClassName()));
        }

        // the plays page beside it has loaded: its block's admin list, which every open member list also takes, came first
        assertTrue("no plays", idleUntil(() -> shows(plan, "The first night")));
        // The empty designer slot opens the member manager for a result.
        assertTrue(plan.findViewById(R.id.user_with_null).performClick());
        ShadowActivity.IntentForResult named = shadowOf(plan).getNextStartedActivityForResult();
        Activity manage = Robolectric.buildActivity(ComicProjectUserManageActivity.class, named.intent).setup().get();
        RecyclerView members = manage.findViewById(R.id.recycler_view);
        // The manager lists one member, the user, who is ticked and confirmed through the title
        // bar's action.
        assertTrue("no members", idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1));
        assertTrue(manage.findViewById(R.id.checkBox).performClick());
        assertTrue(click(((TextActionTitleBar) manage.findViewById(R.id.titleBar)).getTextActionView()));
        assertTrue("not named", idleUntil(manage::isFinishing));
        // Handing the manager's result back lets the plan take the user as designer.
        shadowOf(plan).receiveResult(named.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The add tap is retried inside the poll until it starts an activity for a result, once
        // the plan knows the new designer.
        assertTrue("no editor", idleUntil(() -> click(find(plan.getWindow().getDecorView(), add)) && (started[0] = shadowOf(plan).getNextStartedActivityForResult()) != null));
        assertEquals(EditPlanCharacterActivity.class.getName(), started[0].intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditPlanCharacterActivity.class, started[0].intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_plan_character_name)).setText("Lena");
        ((EditText) editor.findViewById(R.id.et_plan_character_desc)).setText("mends the nets at dawn");
        // the character card, from the user's own characters
        assertTrue(click(editor.findViewById(R.id.sdv_character_preview)));
        // The card comes from the chooser, as in the edit test; its result goes back to the
        // editor.
        ShadowActivity.IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(ChooseCharacterActivity.class, choose.intent).setup().get();
        assertTrue("no cards", idleUntil(() -> shows(chooser, "Sea witch")));
        assertTrue(click(find(chooser.getWindow().getDecorView(), "Sea witch")));
        shadowOf(editor).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // the avatar, picked from the gallery and cropped, as the picker and the cropper answer
        assertTrue(click(editor.findViewById(R.id.sdv_character_avatar)));
        // The gallery picker the avatar tap launched.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The photo handed back as the picked item; its bytes are later copied to the cropper's
        // output.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_0001.png");
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        // The picker's answer is result code 1004 with a one-item list under extra_result_items;
        // the editor then launches the cropper.
        shadowOf(editor).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(item))));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        // The output Uri is taken from the cropper's own launch intent, so the cropped file is
        // written where that intent names it.
        Uri out = crop.getParcelableExtra("com.evneren.gugu.crop.OutputUri");
        Files.copy(photo.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.evneren.gugu.crop.OutputUri", out));

        // Saving uploads the avatar and stores the new character; the editor's result then goes
        // back to the plan.
        assertTrue(editor.findViewById(R.id.tv_finish).performClick());
        assertTrue("not saved", idleUntil(editor::isFinishing));
        shadowOf(plan).receiveResult(started[0].intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The plan lists Lena only after receiving the editor's result.
        assertTrue("not on the plan", idleUntil(() -> shows(plan, "Lena")));
        synchronized (server) {
            Map<String, Object> lena = Call.where(server.getStore().list("work_roles"), "role_name", "Lena").get(0);
            assertEquals(workId, String.valueOf(lena.get("work_id")));
            assertEquals("sp/witch" + workId + ".json", lena.get("data_json"));
            // The avatar was uploaded: role_avatar names a file the store holds.
            assertTrue(server.getStore().files.containsKey(String.valueOf(lena.get("role_avatar"))));
        }
    }

    @Test
    public void characterWithoutANameIsNotSaved() throws Exception {
        Activity editor = openEditor(openPlanInside(), "Mira");
        ((EditText) editor.findViewById(R.id.et_plan_character_name)).setText("");
        // An empty name is refused with a toast before any request, so the editor stays open and
        // Mira keeps her name.
        assertTrue(editor.findViewById(R.id.tv_finish).performClick());
        String refused = app.getString(R.string.plan_error_need_character_name);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(editor.isFinishing());
        assertEquals("Mira", stored(firstRole).get("role_name"));
    }

    @Test
    public void fullPlanTakesNoNewCharacter() throws Exception {
        synchronized (server) {
            // A limit of 2 with two seeded characters makes the plan full.
            Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).put("role_max_count", 2);
        }
        Activity plan = openPlanInside();
        String count = app.getString(R.string.plan_character_count, 2, 2);
        assertTrue("no count", idleUntil(() -> shows(plan, count)));
        // the head's designers come with their own answer; until they show, "add" answers "no permission"
        assertTrue("no designers", idleUntil(() -> plan.findViewById(R.id.user_layout).isShown()));
        // Add answers with the "full" toast instead of opening the editor.
        assertTrue(click(find(plan.getWindow().getDecorView(), app.getString(R.string.plan_add_character))));
        String full = app.getString(R.string.plan_character_full);
        assertTrue(idleUntil(() -> full.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Drains every activity launch; none may be the editor, and the plan still has its two
        // characters.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(EditPlanCharacterActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        assertEquals(2, Call.where(server.getStore().list("work_roles"), "work_id", workId).size());
    }

    @Test
    public void boughtPlacesLetTheFullPlanGrow() throws Exception {
        synchronized (server) {
            // The user has 30 coins. The shop offers slots3 (20 of res_type 0, adds 3 places) and
            // slots1 (5 of res_type 1, adds 1).
            Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).put("role_max_count", 2);
            me.put("coins", 30);
            server.getStore().list("role_shop_items").clear();
            server.getStore().list("role_shop_items").add(Call.map("item_id", "slots3", "item_image", "", "res_num", 20, "res_type", 0, "add_count", 3));
            server.getStore().list("role_shop_items").add(Call.map("item_id", "slots1", "item_image", "", "res_num", 5, "res_type", 1, "add_count", 1));
        }
        Activity plan = openPlanInside();
        Dialog shop = openShop(plan);
        // sdv_num1 picks the first item, slots3: the limit goes from 2 to 2 + 3 = 5 and the coins
        // from 30 to 30 - 20 = 10.
        assertTrue(shop.findViewById(R.id.sdv_num1).performClick());
        assertTrue(shop.findViewById(R.id.tv_buy).performClick());
        String count = app.getString(R.string.plan_character_count, 2, 5);
        assertTrue("count not raised", idleUntil(() -> shows(plan, count)));
        // The shop closes after a successful buy.
        assertFalse(shop.isShowing());
        synchronized (server) {
            assertEquals(10, me.get("coins"));
        }
    }

    @Test
    public void placesAreNotBoughtUnchosenOrBeyondTheBalance() throws Exception {
        synchronized (server) {
            Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).put("role_max_count", 2);
            // 5 coins against the 20 of the shop's only item.
            me.put("coins", 5);
            server.getStore().list("role_shop_items").clear();
            server.getStore().list("role_shop_items").add(Call.map("item_id", "slots3", "item_image", "", "res_num", 20, "res_type", 0, "add_count", 3));
        }
        Activity plan = openPlanInside();
        Dialog shop = openShop(plan);
        // Buying with nothing chosen only toasts a request to choose first.
        assertTrue(shop.findViewById(R.id.tv_buy).performClick());
        String choose = app.getString(R.string.plan_error_choose_max_count_first);
        assertTrue(idleUntil(() -> choose.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(shop.findViewById(R.id.sdv_num1).performClick());
        assertTrue(shop.findViewById(R.id.tv_buy).performClick());
        // With too few coins another dialog replaces the shop as the latest; neither the coins nor
        // the limit change.
        assertTrue("no shortage answer", idleUntil(() -> ShadowDialog.getLatestDialog() != shop));
        synchronized (server) {
            assertEquals(5, me.get("coins"));
            assertEquals(2, Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).get("role_max_count"));
        }
    }

    @Test
    public void deletedCharacterLeavesThePlan() throws Exception {
        Activity editor = openEditor(openPlanInside(), "Oskar");
        // The delete button is found by the text of the delete string resource; confirming removes
        // Oskar only.
        assertTrue(click(find(editor.getWindow().getDecorView(), app.getString(R.string.delete))));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.textViewConfirm).performClick());
        assertTrue("not deleted", idleUntil(editor::isFinishing));
        // RESULT_OK tells the plan page its list changed.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("work_roles"), "role_id", secondRole).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("work_roles"), "work_id", workId).size());
        }
    }

    @Test
    public void characterStaysWhenTheDeleteIsCancelled() throws Exception {
        Activity editor = openEditor(openPlanInside(), "Oskar");
        assertTrue(click(find(editor.getWindow().getDecorView(), app.getString(R.string.delete))));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling closes the confirm dialog within 500 ms of looper time and leaves the editor
        // and both characters as they were.
        assertTrue(confirm.findViewById(R.id.textViewCancel).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(confirm.isShowing());
        assertFalse(editor.isFinishing());
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("work_roles"), "work_id", workId).size());
        }
    }

    @Test
    public void characterIsCopiedToTheUsersOwnForThePriceOfItsParts() throws Exception {
        // 20 coins against a price of 5 + 3 = 8 leaves 12; the copy belongs to the user, is named
        // Oskar and reuses his role json.
        Dialog price = priceOfOskar(20);
        assertTrue(price.findViewById(R.id.tv_ok).performClick());
        assertTrue("not copied", idleUntil(() -> !price.isShowing()));
        synchronized (server) {
            Map<String, Object> mine = Call.where(server.getStore().list("q_characters"), "user_id", me.get("user_id")).get(0);
            assertEquals("Oskar", mine.get("name"));
            assertEquals("role/" + secondRole + ".json", mine.get("json_data"));
            assertEquals(12, me.get("coins"));
        }
    }

    @Test
    public void characterIsNotCopiedBeyondTheBalance() throws Exception {
        // 5 coins fall short of 8: the server's refusal is toasted, the price dialog stays open
        // and nothing is copied or charged.
        Dialog price = priceOfOskar(5);
        assertTrue(price.findViewById(R.id.tv_ok).performClick());
        assertTrue("no refusal", idleUntil(() -> "not enough coins".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(price.isShowing());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("q_characters"), "user_id", me.get("user_id")).isEmpty());
            assertEquals(5, me.get("coins"));
        }
    }

    /** Oskar's parts cost 5 and 3 coins; taps "I want to use" on his page and waits for the price. */
    private Dialog priceOfOskar(int coins) throws Exception {
        synchronized (server) {
            me.put("coins", coins);
            // Prices of Oskar's two parts, keyed by res_id; his role json names the same ids as
            // db_id, so the total is 5 + 3 = 8 coins.
            server.getStore().list("character_res").add(Call.map("res_id", "hat" + workId, "coins", 5, "gems", 0));
            server.getStore().list("character_res").add(Call.map("res_id", "coat" + workId, "coins", 3, "gems", 0));
            // Oskar's role json in the file store, naming gender 1 and the two parts.
            server.getStore().files.put("role/" + secondRole + ".json", ("{\"db_id\":\"" + secondRole + "\",\"gender\":\"1\","
                    + "\"p1\":{\"type\":\"character_part\",\"db_id\":\"hat" + workId + "\",\"part_id\":1},"
                    + "\"p2\":{\"type\":\"character_part\",\"db_id\":\"coat" + workId + "\",\"part_id\":2}}")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Activity editor = openEditor(openPlanInside(), "Oskar");
        assertTrue(editor.findViewById(R.id.tv_i_want_use).performClick());
        assertTrue("no price", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_character_cost) != null));
        Dialog price = ShadowDialog.getLatestDialog();
        // The cost text ends in x8, the sum of the two part prices.
        assertTrue(((TextView) price.findViewById(R.id.tv_add_character_cost)).getText().toString().endsWith("x8"));
        return price;
    }

    /** Taps the header's "add places" on the characters tab and waits for the shop dialog. */
    private Dialog openShop(Activity plan) throws Exception {
        // Waits for the count 2 of 2, so callers must set role_max_count to 2 before calling.
        assertTrue("no count", idleUntil(() -> shows(plan, app.getString(R.string.plan_character_count, 2, 2))));
        assertTrue(plan.findViewById(R.id.tv_add_num).performClick());
        assertTrue("no shop", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** The club's own plan page on its characters tab, as a plan message of the club opens it. */
    private Activity openPlanInside() throws Exception {
        // The launch comes from a freshly set-up plain activity, so its shadow records the intent
        // the plan page is built from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectActivity.open(from, Integer.parseInt(workId), 3);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectActivity.class.getName(), intent.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(ComicProjectActivity.class, intent).setup().get();
        // The page is returned only once both characters are on the tab.
        assertTrue("no characters", idleUntil(() -> shows(plan, "Mira") && shows(plan, "Oskar")));
        return plan;
    }

    /** Taps a character's picture on the characters tab and opens the editor it starts. */
    private Activity openEditor(Activity plan, String name) throws Exception {
        // The name's parent is taken as the character's cell; its avatar starts the editor for a
        // result.
        View cell = (View) find(plan.getWindow().getDecorView(), name).getParent();
        assertTrue(cell.findViewById(R.id.sdv_avatar).performClick());
        ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(EditPlanCharacterActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditPlanCharacterActivity.class, started.intent).setup().get();
        // Waits until the editor has loaded the character and filled its name field with the
        // expected name.
        assertTrue("no detail", idleUntil(() -> editor.findViewById(R.id.et_plan_character_name) != null
                && name.equals(((EditText) editor.findViewById(R.id.et_plan_character_name)).getText().toString())));
        return editor;
    }

    /**
     * First store row with that role id, read under the lock; throws when none is left, so callers
     * use it only on roles still present.
     */
    private Map<String, Object> stored(String roleId) {
        synchronized (server) {
            return Call.where(server.getStore().list("work_roles"), "role_id", roleId).get(0);
        }
    }

    /**
     * A row for a character of this plan; the avatar and json paths come from the id, e.g. id 17
     * gives role/17.png and role/17.json, and the author is the given user.
     */
    private Map<String, Object> role(String id, String name, String desc, Map<String, Object> by) {
        return Call.map("role_id", id, "work_id", workId, "role_name", name, "role_avatar", "role/" + id + ".png", "desc", desc,
                "role_setting", "[]", "role_title_thumb", "", "role_sex", "1", "data_json", "role/" + id + ".json",
                "role_user_id", by.get("user_id"), "role_time", "2026-01-02");
    }

    /** The plan page as a club's recruit post opens it. */
    private Activity openPlan(String id) {
        // The id is parsed as an int, so it must be numeric.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectReadActivity.open(from, Integer.parseInt(id));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectReadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComicProjectReadActivity.class, intent).setup().get();
    }

    /**
     * Climbs from the found view to its nearest clickable ancestor, e.g. from a label to its cell.
     * Returns false for null or when nothing clickable is reached, and otherwise what performClick
     * returns, which is true only if a click listener ran.
     */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    /**
     * True when some shown text view on the activity's window contains the text.
     */
    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search for the first shown TextView whose text contains the given string, so
     * "Mira" also matches longer texts holding it; null when none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls up to 20 s of real time, checking before each step; each step advances the looper 200
     * ms of its clock and sleeps 20 ms. Returns false on timeout.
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
