/*
 * Drives the character editors end to end against an in-process stub server, through Robolectric
 * with native graphics. setUp registers and logs in a fresh user, then seeds one shared parts
 * catalogue. Each test opens an editor the way the app does: from the gallery for a new girl, from
 * the gallery's edit button, or from the prepare screen for the engine editor. It then taps rows,
 * categories and the title bar's action, and checks the result two ways: the res ids worn by the
 * drawn character, and the records and files the server stores. Server state is touched only
 * inside synchronized (server), and every wait for asynchronous work goes through idleUntil.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.menu.dialog.ClothingSuitDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.highlight.view.SpActivityTipDialog;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.spdiy.activity.EditSpCharacterActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.activity.SpDIYActivity;
import com.evneren.gugu.modules.spdiy.activity.SpDIYPrepareActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The sp-DIY character editors as the gallery (EditSpCharacterActivity) and the prepare screen (the
 * engine one, SpDIYActivity) open them: the parts catalogue by category, a part applied to the
 * character, and the character saved.
 * Native graphics: the saved pictures are real PNGs, as small as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpCharacterEditorTest {
    /**
     * One server instance from the hosted application, shared by every test. Its store outlives a
     * single test, so records added here pile up and seedCatalogue must guard against seeding
     * twice.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh phone per test instance: "136" followed by eight digits of System.nanoTime() modulo
     * 100,000,000, zero padded. For example, nanoTime 123456789012 gives 56789012 and the phone
     * "13656789012", so registrations rarely collide in the shared store.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's id, used to filter the stored characters and suit purchases down to
     * this test's user.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stops the
        // activities under test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start activity has finished its startup work once it launches its next activity; the
        // rest of setUp waits for that.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is also reached from the app's io threads while it serves calls, so reads and
        // writes here hold the server's lock.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "maker" + u.get("user_id"));
            userId = (String) u.get("user_id");
        }
        // The single slot receives either the profile or the error from the io thread, so
        // idleUntil can stop on whichever arrives first.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The slot's text becomes the failure message, so a login error shows up in the test
        // report instead of only a false flag.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        seedCatalogue();
    }

    @Test
    public void newCharacterWearsTheChosenClothesAndIsSaved() throws Exception {
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        // the clothes category is open first: its two packages
        assertTrue("the clothes never showed", idleUntil(() -> names(parts).equals("[Sea coat, Rock coat]")));
        // A new girl wears the three parts seeded with base 1, one each for hair, face and
        // clothes; partIds sorts them.
        assertEquals("[c1, f1, h1]", partIds(editor));

        // Row 1 is package 9102, whose only part c3 takes the place of the base coat c1.
        assertTrue(item(parts, 1).performClick());
        assertTrue(idleUntil(() -> partIds(editor).equals("[c3, f1, h1]")));
        // a new package, once chosen, is new no more
        assertTrue(item(parts, 0).findViewById(R.id.imageViewNew).isShown());
        assertTrue(item(parts, 0).performClick());
        assertTrue(idleUntil(() -> partIds(editor).equals("[c2, f1, h1]")));
        // Choosing the package must reach the server, which then stores is_new as 0 for 9101.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Integer.valueOf(0).equals(Call.where(server.getStore().list("sp_packages"), "id", "9101").get(0).get("is_new"));
            }
        }));
        // the face outline and hair categories list their own packages
        RecyclerView categories = editor.findViewById(R.id.rv_menu_category);
        // The fifth category row lists face packages; only 9103 "Round face" is seeded for
        // category 2.
        assertTrue(item(categories, 4).performClick());
        assertTrue(idleUntil(() -> names(parts).equals("[Round face]")));
        // hair shows pictures only (no names)
        assertTrue(item(categories, 2).performClick());
        // The hair list holds only package 9104; its name view is gone rather than merely empty.
        assertTrue(idleUntil(() -> parts.getAdapter().getItemCount() == 1 && parts.findViewHolderForAdapterPosition(0) != null
                && parts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_package_name).getVisibility() == View.GONE));
        assertTrue(item(parts, 0).performClick());
        // Package 9104's part h2 takes the place of the base hair h1, while the chosen coat c2
        // stays on.
        assertTrue(partIds(editor), idleUntil(() -> partIds(editor).equals("[c2, f1, h2]")));

        // On the parts page the title bar's action moves on to the card page, which has the name
        // field.
        next(editor);
        assertTrue("the card page never opened", idleUntil(() -> editor.findViewById(R.id.et_name) != null));
        EditText name = editor.findViewById(R.id.et_name);
        // the clothes' actions
        RecyclerView actions = editor.findViewById(R.id.rv_content);
        // Two actions are seeded with res_id c2 (a-wave and a-sit), matching the coat c2 now worn.
        assertTrue(idleUntil(() -> actions.getAdapter().getItemCount() == 2));
        name.setText("Nana");
        next(editor);
        // A save finishes the editor with RESULT_OK, so isFinishing marks that the upload
        // completed.
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        synchronized (server) {
            // Filtered by author and then by name, so characters made by other tests or seeded as
            // "Aki" are not counted.
            List<Map<String, Object>> saved = Call.where(Call.where(server.getStore().list("sp_characters"), "author_id", userId), "name", "Nana");
            assertEquals(1, saved.size());
            // The record's json_data is a file path in the store; the JSON must list the worn
            // parts' files and no longer the replaced c1.
            String json = new String(server.getStore().files.get(String.valueOf(saved.get(0).get("json_data"))), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("parts/c2.png") && json.contains("parts/h2.png"));
            assertFalse(json, json.contains("parts/c1.png"));
            // The save also uploads an avatar and a thumbnail picture, rendered as real PNGs under
            // native graphics.
            assertNotNull(server.getStore().files.get(String.valueOf(saved.get(0).get("avatar"))));
            assertNotNull(server.getStore().files.get(String.valueOf(saved.get(0).get("thumbnail"))));
        }
    }

    @Test
    public void editingASavedCharacterChangesItsClothesInPlace() throws Exception {
        // a character made and saved by the editor, as a new user's first
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks the host to start the editor for a result; the started intent is then replayed into
        // a real editor below.
        EditSpCharacterActivity.createCharacter(host, 0, "Nana", false);
        EditSpCharacterActivity maker = Robolectric.buildActivity(EditSpCharacterActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The first editor starts from the base parts and is saved unchanged, giving this user
        // exactly one character.
        assertTrue(idleUntil(() -> partIds(maker).equals("[c1, f1, h1]")));
        next(maker);
        assertTrue(idleUntil(() -> maker.findViewById(R.id.et_name) != null));
        next(maker);
        assertTrue("the character was never saved", idleUntil(maker::isFinishing));
        String id;
        synchronized (server) {
            // Keeps the saved character's id so the edit can be checked to overwrite it and not to
            // add a second one.
            id = String.valueOf(Call.where(server.getStore().list("sp_characters"), "author_id", userId).get(0).get("id"));
        }

        // the gallery's edit button opens it in the editor, wearing what it was saved with
        SpCharacterGalleryActivity gallery = openGallery();
        TextView name = gallery.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> "Nana".contentEquals(name.getText())));
        // Waits a little over a second before the next tap, as the existing note on
        // TPUtil.isFastClick points at a click-rate check.
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(gallery.findViewById(R.id.iv_edit).performClick());
        EditSpCharacterActivity editor = Robolectric.buildActivity(EditSpCharacterActivity.class,
                shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
        // The editor rebuilds the saved character from its stored JSON, so it shows the same base
        // parts again.
        assertTrue("the character never showed", idleUntil(() -> partIds(editor).equals("[c1, f1, h1]")));
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        assertTrue(idleUntil(() -> names(parts).equals("[Sea coat, Rock coat]")));
        assertTrue(item(parts, 1).performClick());
        assertTrue(idleUntil(() -> partIds(editor).equals("[c3, f1, h1]")));
        next(editor);
        assertTrue(idleUntil(() -> editor.findViewById(R.id.et_name) != null));
        // The card page carries over the saved name, so saving without typing keeps "Nana".
        assertEquals("Nana", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        next(editor);
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("sp_characters"), "author_id", userId);
            // Still one character under the same id, now wearing c3 in place of c1.
            assertEquals(1, mine.size());
            assertEquals(id, String.valueOf(mine.get(0).get("id")));
            String json = new String(server.getStore().files.get(String.valueOf(mine.get(0).get("json_data"))), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("parts/c3.png"));
            assertFalse(json, json.contains("parts/c1.png"));
        }
    }

    @Test
    public void engineEditorFromThePrepareScreenSavesTheChosenClothesUnderTheTypedName() throws Exception {
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        SpDIYPrepareActivity.open(create);
        SpDIYPrepareActivity prepare = Robolectric.buildActivity(SpDIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        // The female button gets its listener only after the screen's own loading, so the tap
        // waits for it.
        assertTrue(idleUntil(() -> prepare.findViewById(R.id.create_female).hasOnClickListeners()));
        assertTrue(prepare.findViewById(R.id.create_female).performClick());
        assertTrue("the character was never made", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        // Remembers the latest dialog before the engine editor opens, so the wait below can tell
        // the editor's loading dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        SpDIYActivity editor = Robolectric.buildActivity(SpDIYActivity.class, shadowOf(prepare).getNextStartedActivity()).setup().get();
        // the character is built from the base parts behind the editor's loading dialog
        assertTrue("the character was never built", idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && !ShadowDialog.getLatestDialog().isShowing()));
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        assertTrue("the clothes never showed", idleUntil(() -> names(parts).equals("[Sea coat, Rock coat]")));
        assertTrue(item(parts, 1).performClick());
        // the engine's ticker (on the main looper) puts the coat on at its next update
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(editor.findViewById(R.id.tv_save).performClick());
        // a new character has no name yet: it is asked for first
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).setText("Lulu");
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            // This user's first and only character, so get(0) is the one just saved.
            Map<String, Object> saved = Call.where(server.getStore().list("sp_characters"), "author_id", userId).get(0);
            assertEquals("Lulu", saved.get("name"));
            String json = new String(server.getStore().files.get(String.valueOf(saved.get("json_data"))), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("parts/c3.png"));
            assertFalse(json, json.contains("parts/c1.png"));
        }
    }

    @Test
    public void theEngineEditorsGuideRebuiltByARotationClosesAndTheEditorStays() throws Exception {
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        SpDIYPrepareActivity.open(create);
        SpDIYPrepareActivity prepare = Robolectric.buildActivity(SpDIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> prepare.findViewById(R.id.create_female).hasOnClickListeners()));
        assertTrue(prepare.findViewById(R.id.create_female).performClick());
        assertTrue("the character was never made", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        ActivityController<SpDIYActivity> editor = Robolectric.buildActivity(SpDIYActivity.class, shadowOf(prepare).getNextStartedActivity()).setup();
        // the guide over the three places the editor measures, as its first character shows it
        new SpActivityTipDialog().show(editor.get().getSupportFragmentManager(), new ArrayList<>(Collections.nCopies(3, new RectF(0, 0, 100, 40))));
        assertTrue("no guide", idleUntil(() -> editor.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SpActivityTipDialog)));
        // the device turns with the guide open: the editor is built anew, without the guide
        editor.recreate();
        // Gives the rebuilt editor 600 ms of virtual time to settle before checking that the guide
        // is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(editor.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SpActivityTipDialog));
        // The editor itself must survive the rebuild rather than close along with the guide.
        assertFalse(editor.get().isFinishing());
    }

    @Test
    public void aCharacterWithoutANameIsNotSaved() throws Exception {
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        assertTrue(idleUntil(() -> names(parts).equals("[Sea coat, Rock coat]")));
        next(editor);
        assertTrue("the card page never opened", idleUntil(() -> editor.findViewById(R.id.et_name) != null));
        ((EditText) editor.findViewById(R.id.et_name)).setText("");
        next(editor);
        String noName = app.getString(R.string.sp_character_error_no_input_name);
        assertTrue(idleUntil(() -> noName.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(editor.isFinishing());
        synchronized (server) {
            // The one character is the "Aki" record that openEditorForNewGirl seeds, so nothing
            // new was stored.
            assertEquals(1, Call.where(server.getStore().list("sp_characters"), "author_id", userId).size());
        }
    }

    /** Parts and packages for girls, on the file host; the same for every test (seeded once). */
    @Test
    public void anActionChosenOnTheCardPageIsWornAndSaved() throws Exception {
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView actions = openCardPageInRockCoat(editor);
        // Row 0 of the Rock coat's actions is a-jump, seeded with res_ids c3w, which replaces the
        // worn c3.
        assertTrue(item(actions, 0).performClick());
        assertTrue(partIds(editor), idleUntil(() -> partIds(editor).equals("[c3w, f1, h1]")));
        ((EditText) editor.findViewById(R.id.et_name)).setText("Wave");
        next(editor);
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> saved = Call.where(Call.where(server.getStore().list("sp_characters"), "author_id", userId), "name", "Wave");
            String json = new String(server.getStore().files.get(String.valueOf(saved.get(0).get("json_data"))), StandardCharsets.UTF_8);
            // The saved JSON carries the action's part c3w and no longer the plain coat c3.
            assertTrue(json, json.contains("parts/c3w.png"));
            assertFalse(json, json.contains("parts/c3.png"));
        }
    }

    @Test
    public void anActionWithNothingToPutOnIsRefused() throws Exception {
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView actions = openCardPageInRockCoat(editor);
        // Row 1 is a-kneel, the action seeded with no res ids, so there is nothing to put on.
        assertTrue(item(actions, 1).performClick());
        String refused = app.getString(R.string.sp_character_error_phiz_no_support_direction);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After the refusal the character is unchanged, still in the Rock coat.
        assertEquals("[c3, f1, h1]", partIds(editor));
    }

    @Test
    public void aBoughtSuitPutsOnAllItsParts() throws Exception {
        synchronized (server) {
            // Records a purchase of s-spring for this user up front, so the suit can be put on
            // with no offer.
            server.getStore().list("sp_suit_buys").add(Call.map("user_id", userId, "suit_id", "s-spring"));
        }
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView suits = openSuits(editor);
        assertTrue(item(suits, 0).performClick());
        // s-spring's res ids c4 and h3 replace the base coat c1 and hair h1, and the face f1
        // stays: sorted, [c4, f1, h3].
        assertTrue(partIds(editor), idleUntil(() -> partIds(editor).equals("[c4, f1, h3]")));
    }

    @Test
    public void aSuitBoughtWithCoinsIsThenPutOn() throws Exception {
        synchronized (server) {
            // Gives the user 50 coins, enough for the 30 coin winter suit.
            server.getStore().userByPhone(phone).put("coins", 50);
        }
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView suits = openSuits(editor);
        // Row 1 is s-winter, seeded with cost 30 and not bought, so tapping it opens the offer
        // dialog.
        assertTrue(item(suits, 1).performClick());
        Dialog offer = suitOffer();
        // The buy button's text ends with the price once the offer has loaded.
        assertTrue(idleUntil(() -> String.valueOf(buyButton(offer).getText()).trim().endsWith("30")));
        assertTrue(buyButton(offer).isEnabled());
        assertTrue(buyButton(offer).performClick());
        assertTrue("the suit was never bought", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("sp_suit_buys"), "user_id", userId), "suit_id", "s-winter").isEmpty();
            }
        }));
        synchronized (server) {
            // Buying charges the cost on the server: 50 minus 30 leaves 20 coins.
            assertEquals(20, server.getStore().userByPhone(phone).get("coins"));
        }
        // bought, the offer's button (no price any more) puts the suit on
        TextView use = buyButton(offer);
        // Once bought, the button's text no longer ends with the price and the suit is still not
        // on.
        assertTrue(idleUntil(() -> !String.valueOf(use.getText()).trim().endsWith("30")));
        assertEquals("[c1, f1, h1]", partIds(editor));
        assertTrue(use.performClick());
        // Using the suit closes the offer, then its only part c5 replaces the base coat c1.
        assertFalse(offer.isShowing());
        assertTrue(partIds(editor), idleUntil(() -> partIds(editor).equals("[c5, f1, h1]")));
    }

    @Test
    public void aSuitNotBoughtCannotBeHadWithoutTheCoinsAndChangesNothing() throws Exception {
        EditSpCharacterActivity editor = openEditorForNewGirl();
        RecyclerView suits = openSuits(editor);
        assertTrue(item(suits, 1).performClick());
        Dialog offer = suitOffer();
        // 30 coins against none
        assertTrue(idleUntil(() -> String.valueOf(buyButton(offer).getText()).trim().endsWith("30")));
        // The user has no coins against the 30 coin cost, so the buy button stays disabled.
        assertFalse(buyButton(offer).isEnabled());
        assertEquals("[c1, f1, h1]", partIds(editor));
        synchronized (server) {
            // No purchase was recorded for this user, and the character still wears its base
            // parts.
            assertTrue(Call.where(server.getStore().list("sp_suit_buys"), "user_id", userId).isEmpty());
        }
    }

    /** The offer's own buy button (each of its parts' rows has a tv_buy of its own). */
    private static TextView buyButton(Dialog offer) {
        // Searches the offer's window from its decor view, so the offer's own button is found and
        // not one from its rows.
        return ownView(offer.getWindow().getDecorView(), R.id.tv_buy);
    }

    /**
     * Depth-first search returning the first view with the id, or null when there is none.
     */
    private static TextView ownView(View v, int id) {
        if (v.getId() == id) return (TextView) v;
        // Stops at any RecyclerView, so tv_buy views inside list rows are never returned.
        if (!(v instanceof ViewGroup) || v instanceof RecyclerView) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = ownView(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static Dialog suitOffer() throws InterruptedException {
        // Waits until the newest dialog is a showing ClothingSuitDialog, then hands it back for
        // the offer checks.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ClothingSuitDialog && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** The suits category (the menu's last), once its two suits show. */
    private RecyclerView openSuits(EditSpCharacterActivity editor) throws InterruptedException {
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        // Waits for the two clothes packages, so the menu is loaded before switching categories.
        assertTrue("the clothes never showed", idleUntil(() -> parts.getAdapter().getItemCount() == 2));
        // Category row 5 is the suits category; its rows reuse the parts list, here showing the
        // two seeded suits.
        assertTrue(item(editor.findViewById(R.id.rv_menu_category), 5).performClick());
        assertTrue("the suits never showed", idleUntil(() -> parts.getAdapter().getItemCount() == 2 && names(parts).equals("[Spring, Winter]")));
        return parts;
    }

    /** The "Rock coat" put on, then "next": the card page with the coat's actions. */
    private RecyclerView openCardPageInRockCoat(EditSpCharacterActivity editor) throws InterruptedException {
        RecyclerView parts = editor.findViewById(R.id.rv_menu_part);
        assertTrue("the clothes never showed", idleUntil(() -> names(parts).equals("[Sea coat, Rock coat]")));
        // Puts on the Rock coat (package 9102, part c3), whose two seeded actions are a-jump and
        // a-kneel.
        assertTrue(item(parts, 1).performClick());
        assertTrue(idleUntil(() -> partIds(editor).equals("[c3, f1, h1]")));
        next(editor);
        assertTrue("the card page never opened", idleUntil(() -> editor.findViewById(R.id.et_name) != null));
        RecyclerView actions = editor.findViewById(R.id.rv_content);
        // Both actions with res_id c3 must be listed before a test taps one.
        assertTrue(idleUntil(() -> actions.getAdapter().getItemCount() == 2));
        return actions;
    }

    private void seedCatalogue() {
        synchronized (server) {
            // The store is shared by every test, so a non-empty packages list means the catalogue
            // is already seeded and seeding stops here.
            if (!server.getStore().list("sp_packages").isEmpty()) {
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // One 8 by 8 PNG compressed once; its bytes serve as the picture for every part file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // res_id, category, package, base
            String[][] atoms = {{"h1", "1", "0", "1"}, {"f1", "2", "0", "1"}, {"c1", "4", "0", "1"},
                    {"c2", "4", "9101", "0"}, {"c3", "4", "9102", "0"}, {"f2", "2", "9103", "0"}, {"h2", "1", "9104", "0"},
                    {"c3w", "4", "0", "0"}, {"c4", "4", "0", "0"}, {"h3", "1", "0", "0"}, {"c5", "4", "0", "0"}};
            // Each row adds a part file and its part record; package 0 means the part belongs to
            // no package, and base 1 marks the three parts a new character starts with.
            for (String[] a : atoms) {
                String path = "app/spdiy/parts/" + a[0] + ".png";
                server.getStore().files.put(path, png.toByteArray());
                // Every part is seeded for sex 0, facing front, with an 8 by 8 bound matching the
                // picture.
                server.getStore().list("sp_parts").add(Call.map("res_id", a[0], "package_id", Integer.parseInt(a[2]), "sp_type", "0",
                        "category", Integer.parseInt(a[1]), "title", a[0], "title_thumb", path, "turn", path,
                        "data", Call.map("bound_x", "8", "bound_y", "8", "default_x", "0", "default_y", "0", "data", ""),
                        "direction", "turn_front", "sex", 0, "base", Integer.parseInt(a[3])));
            }
            // Package 9101 is the only one seeded as new, which the first test clears by choosing
            // it.
            server.getStore().list("sp_packages").add(Call.map("id", "9101", "obj_type", 1, "category", "4", "sex", 0, "title", "Sea coat", "title_thumb", "app/spdiy/parts/c2.png", "is_new", 1));
            server.getStore().list("sp_packages").add(Call.map("id", "9102", "obj_type", 1, "category", "4", "sex", 0, "title", "Rock coat", "title_thumb", "app/spdiy/parts/c3.png", "is_new", 0));
            server.getStore().list("sp_packages").add(Call.map("id", "9103", "obj_type", 1, "category", "2", "sex", 0, "title", "Round face", "title_thumb", "app/spdiy/parts/f2.png", "is_new", 0));
            server.getStore().list("sp_packages").add(Call.map("id", "9104", "obj_type", 1, "category", "1", "sex", 0, "title", "Long hair", "title_thumb", "app/spdiy/parts/h2.png", "is_new", 0));
            // a-wave and a-sit are the two actions for coat c2; a-jump puts on c3w over coat c3.
            server.getStore().list("sp_cloth_actions").add(Call.map("id", "a-wave", "title_thumb", "app/spdiy/parts/c2.png", "res_id", "c2"));
            server.getStore().list("sp_cloth_actions").add(Call.map("id", "a-sit", "title_thumb", "app/spdiy/parts/c2.png", "res_id", "c2"));
            server.getStore().list("sp_cloth_actions").add(Call.map("id", "a-jump", "title_thumb", "app/spdiy/parts/c3.png", "res_id", "c3", "res_ids", "c3w"));
            server.getStore().list("sp_suits").add(Call.map("suit_id", "s-spring", "title", "Spring", "title_image", "app/spdiy/parts/c4.png", "sex", 0, "res_ids", "c4,h3"));
            // s-winter alone has a cost (30), so it is the suit the coin tests buy; s-spring
            // carries two parts, c4 and h3.
            server.getStore().list("sp_suits").add(Call.map("suit_id", "s-winter", "title", "Winter", "title_image", "app/spdiy/parts/c5.png", "sex", 0, "cost", 30, "res_ids", "c5"));
            // an action not drawn yet: nothing to put on
            server.getStore().list("sp_cloth_actions").add(Call.map("id", "a-kneel", "title_thumb", "app/spdiy/parts/c3.png", "res_id", "c3", "res_ids", ""));
        }
    }

    /** The gallery as the create tab opens it. */
    private SpCharacterGalleryActivity openGallery() {
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery is opened through a ContextProxy around a plain host activity, and the
        // intent it starts is replayed into a real gallery.
        SpCharacterGalleryActivity.open(new ContextProxy(create));
        return Robolectric.buildActivity(SpCharacterGalleryActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
    }

    /** The gallery (with one saved character): "new", then "girl". */
    private EditSpCharacterActivity openEditorForNewGirl() throws Exception {
        synchronized (server) {
            // Seeds one saved character for this user, so the gallery shows a list with "Aki"
            // rather than an empty one.
            String id = server.getStore().newId();
            server.getStore().list("sp_characters").add(Call.map("id", id, "name", "Aki", "thumbnail", "",
                    "json_data", "app/spdiy/" + id + ".json", "author_id", userId));
        }
        SpCharacterGalleryActivity gallery = openGallery();
        TextView name = gallery.findViewById(R.id.tv_name);
        // The name shown proves the gallery loaded this user's characters from the server.
        assertTrue("the characters never showed", idleUntil(() -> "Aki".contentEquals(name.getText())));
        assertTrue(gallery.findViewById(R.id.tv_new_character).performClick());
        // "New" opens a dialog of choices; its girl option starts the editor for a result.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_create_girl).performClick());
        ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(EditSpCharacterActivity.class.getName(), request.intent.getComponent().getClassName());
        EditSpCharacterActivity editor = Robolectric.buildActivity(EditSpCharacterActivity.class, request.intent).setup().get();
        // Waits until the editor has drawn its character with at least one part.
        assertTrue("the character never showed", idleUntil(() -> !partIds(editor).equals("[]")));
        return editor;
    }

    /** The res ids of the parts the editor's character wears, in order. */
    private static String partIds(Activity editor) {
        // The editor's character is a CharacterDrawable inside this image view; when it is missing
        // or not yet set, the list stays empty and reads "[]".
        ImageView character = editor.findViewById(R.id.iv_character);
        List<String> ids = new ArrayList<>();
        if (character != null && character.getDrawable() instanceof CharacterDrawable) {
            for (PartData p : ((CharacterDrawable) character.getDrawable()).getCharacterData().getPartsData()) {
                ids.add(p.getResId());
            }
        }
        // Sorting makes the string independent of drawing order, so [c3, f1, h1] matches however
        // the parts are layered.
        Collections.sort(ids);
        return ids.toString();
    }

    /** The row at the position, once the list has laid it out. */
    private static View item(RecyclerView list, int position) throws InterruptedException {
        // A row exists only once the list has laid it out, so the lookup waits for it before
        // returning its view.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lists the package names of all adapter rows as one string like "[Sea coat, Rock coat]"; a
     * row not laid out yet, or one without a name view, reads "?".
     */
    private static String names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            View name = h == null ? null : h.itemView.findViewById(R.id.tv_package_name);
            // Only a TextView gives a name, so a row whose name view is missing also yields "?"
            // and the comparison keeps waiting.
            out.add(name instanceof TextView ? ((TextView) name).getText().toString() : "?");
        }
        return out.toString();
    }

    /** Taps the title bar's action (next on the parts page, save on the card page). */
    private static void next(Activity editor) throws InterruptedException {
        // Waits a little over a second before each tap, as the existing note on TPUtil.isFastClick
        // points at a click-rate check.
        Thread.sleep(1100); // TPUtil.isFastClick
        List<View> clickable = new ArrayList<>();
        // Gathers the visible views with click listeners under the title bar, depth-first.
        collectClickable(editor.findViewById(R.id.titleBar), clickable);
        // The last one collected is the one tapped: next on the parts page and save on the card
        // page, as the method's note says.
        assertTrue(clickable.get(clickable.size() - 1).performClick());
    }

    private static void collectClickable(View v, List<View> out) {
        // Only views that are themselves VISIBLE are kept; children are searched either way.
        if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectClickable(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Background work posts back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time, since io threads run in real time while the
        // main looper only moves when idled.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper by 200 ms of virtual time, running posted callbacks and
            // delayed tasks due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The short real sleep gives background threads time to post their results before the
            // next check.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }
}
