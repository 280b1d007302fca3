/*
 * Robolectric tests that drive the character editor through its real screens against the
 * in-process stub server, with character and part data read and changed only inside
 * synchronized(server). setUp grants the manifest's permissions, runs StartActivity, registers and
 * logs in a fresh user, then seeds the resources. Each test opens the prepare screen, makes a new
 * boy there, builds DIYActivity from the intent it starts, acts on the editor's resource grid, and
 * saves through the title bar and the name dialog. It then reads the user's stored character row
 * and its JSON file to check which cloud_res_id values the saved character holds. Progress on the
 * main looper comes only from idleUntil, which polls while advancing the looper.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.activity.DIYActivity;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.create.views.android.view.menu.GuguResGridsView;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
 * The Q-DIY character editor (DIYActivity) as its prepare screen opens it for a new character: the
 * resources of a category that fit the character, one worn, the character saved under a name.
 * Native graphics: the saved preview is a real PNG, as small as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QCharacterEditorTest {
    /**
     * The server comes from the application class and is the same object across tests, so anything
     * seeded or changed on it outlives the test that did it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" plus the last eight digits of nanoTime, zero-padded: 123456789012 % 100000000 =
     * 56789012 gives "13756789012". Each run gets an eleven-digit number that is unlikely to be
     * taken already.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission request interrupts the
        // screens under test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Waiting until StartActivity starts its next activity lets its start-up work run before
        // the account calls below.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The nickname is derived from the new user_id. userId is kept to pick this user's
            // rows out of q_characters.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "maker" + u.get("user_id"));
            userId = (String) u.get("user_id");
        }
        // A one-slot array, because the lambdas cannot assign a local. Either the profile or the
        // error lands in it, so the wait ends on failure too, and the next assert prints whichever
        // arrived.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // Seeding runs after login on every test, but seedResources itself returns early once the
        // parts exist.
        seedResources();
    }

    @Test
    public void chosenTopIsWornAndSavedUnderItsName() throws Exception {
        DIYActivity editor = openEditorForNewBoy();
        GuguResGridsView grid = openTops(editor);
        // the tops that fit the character's body, after the entry that takes the part off
        assertEquals("[-1, 715, 716, 717]", resIds(grid));
        // Position 2 is 716, because position 0 holds the -1 entry. The same number is passed as
        // both position and id.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // the editor waits (its loading dialog up) until the top is put on
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog closes only when the top is on, so saving before this would store the old
        // top.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        Dialog name = save(editor);
        ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).setText("Momo");
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        // The editor finishes only after a successful save, so isFinishing doubles as the save's
        // completion signal.
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            // The first of this user's rows. Each test registers a new user, so that user has only
            // the character made here.
            Map<String, Object> saved = Call.where(server.getStore().list("q_characters"), "user_id", userId).get(0);
            assertEquals("Momo", saved.get("name"));
            // json_data holds a path into the server's file map, and the JSON bytes are decoded as
            // UTF-8.
            String json = new String(server.getStore().files.get(String.valueOf(saved.get("json_data"))), StandardCharsets.UTF_8);
            // 716 replaced the default top 715, while 706, the hair worn by default, is kept.
            assertTrue(json, json.contains("\"cloud_res_id\":\"716\""));
            assertFalse(json, json.contains("\"cloud_res_id\":\"715\""));
            assertTrue(json, json.contains("\"cloud_res_id\":\"706\""));
        }
    }

    @Test
    public void editingASavedCharacterChangesItsTopInPlace() throws Exception {
        DIYActivity maker = openEditorForNewBoy();
        // First pass: make and save a character so there is one to edit.
        Dialog first = save(maker);
        ((EditText) first.findViewById(R.id.gugu_ved_editComicName)).setText("Momo");
        assertTrue(first.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        assertTrue("the character was never saved", idleUntil(maker::isFinishing));
        String id;
        synchronized (server) {
            // The id is kept to prove that the edit below updates this row rather than adding a
            // new one.
            id = String.valueOf(Call.where(server.getStore().list("q_characters"), "user_id", userId).get(0).get("character_id"));
        }

        // the prepare screen's edit: its saved file is fetched and the editor opens with it
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        DIYPrepareActivity.open(create);
        // The prepare screen is rebuilt from the intent that open() started, as in
        // openEditorForNewBoy.
        DIYPrepareActivity prepare = Robolectric.buildActivity(DIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        GridView characters = prepare.findViewById(R.id.gridView);
        // Exactly one character must be listed, the one just saved.
        assertTrue(idleUntil(() -> characters.getAdapter() != null && characters.getAdapter().getCount() == 1));
        Thread.sleep(1100); // TPUtil.isFastClick
        assertTrue(prepare.findViewById(R.id.edit).performClick());
        assertTrue("the editor never opened", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        // The edit intent carries the saved character into a fresh editor.
        DIYActivity editor = Robolectric.buildActivity(DIYActivity.class, shadowOf(prepare).getNextStartedActivity()).setup().get();
        GuguResGridsView faces = editor.findViewById(R.id.editGridsView);
        // Face 705 appears in the grid only after the saved file has been fetched and applied.
        assertTrue("the character never loaded", idleUntil(() -> resIds(faces).contains("705")));
        GuguResGridsView grid = openTops(editor);
        // Position 3 is 717, the third top after the -1 entry.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        Dialog name = save(editor);
        // In edit mode the name dialog comes prefilled with the saved name.
        assertEquals("Momo", ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).getText().toString());
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("q_characters"), "user_id", userId);
            // Still one row under the same character_id: the save replaced the top in place.
            assertEquals(1, mine.size());
            assertEquals(id, String.valueOf(mine.get(0).get("character_id")));
            String json = new String(server.getStore().files.get(String.valueOf(mine.get(0).get("json_data"))), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"cloud_res_id\":\"717\""));
            assertFalse(json, json.contains("\"cloud_res_id\":\"715\""));
        }
    }

    @Test
    public void aBlankNameIsRefusedAndNothingIsSaved() throws Exception {
        DIYActivity editor = openEditorForNewBoy();
        Dialog name = save(editor);
        ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).setText("   ");
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        String blank = app.getString(R.string.gugu_error401);
        // The refusal shows as a toast with the gugu_error401 text, and the dialog stays open.
        assertTrue(idleUntil(() -> blank.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(name.isShowing());
        assertFalse(editor.isFinishing());
        synchronized (server) {
            // "tmp" is the json_data a new character gets when it is made, so this proves no
            // character file was saved.
            assertEquals("tmp", Call.where(server.getStore().list("q_characters"), "user_id", userId).get(0).get("json_data"));
        }
    }

    @Test
    public void anotherFaceKeepsTheHairThatFitsIt() throws Exception {
        DIYActivity editor = openEditorForNewBoy();
        GuguResGridsView faces = editor.findViewById(R.id.editGridsView);
        // The three seeded faces, in seeding order.
        assertEquals("[705, 708, 709]", resIds(faces));
        Thread.sleep(1100); // TPUtil.isFastClick
        // Position 1 is face 708, the "Round face".
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        Dialog name = save(editor);
        ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).setText("Kiki");
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            Map<String, Object> saved = Call.where(server.getStore().list("q_characters"), "user_id", userId).get(0);
            String json = new String(server.getStore().files.get(String.valueOf(saved.get("json_data"))), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"cloud_res_id\":\"708\""));
            assertFalse(json, json.contains("\"cloud_res_id\":\"705\""));
            // the hair is made for both faces and stays; the shirt is not on the head and stays
            assertTrue(json, json.contains("\"cloud_res_id\":\"706\""));
            assertTrue(json, json.contains("\"cloud_res_id\":\"715\""));
        }
    }

    @Test
    public void aFaceNoLongerServedLeavesTheCharacterAsItWas() throws Exception {
        DIYActivity editor = openEditorForNewBoy();
        GuguResGridsView faces = editor.findViewById(R.id.editGridsView);
        Map<String, Object> withdrawn;
        synchronized (server) {
            // Removing 709 from q_parts means the server no longer serves it when the editor asks
            // for it.
            withdrawn = Call.where(server.getStore().list("q_parts"), "res_id", "709").get(0);
            server.getStore().list("q_parts").remove(withdrawn);
        }
        try {
            Thread.sleep(1100); // TPUtil.isFastClick
            // Position 2 is face 709. Only the dialog's closing is awaited, since the load fails.
            faces.performItemClick(faces.getChildAt(2), 2, 2);
            assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            synchronized (server) {
                // Restored in finally because seedResources skips seeding when 716 exists. A 709
                // left out here would stay missing for every later test on the shared server.
                server.getStore().list("q_parts").add(withdrawn);
            }
        }
        Dialog name = save(editor);
        ((EditText) name.findViewById(R.id.gugu_ved_editComicName)).setText("Lulu");
        assertTrue(name.findViewById(R.id.gugu_ved_ll_tvEnter).performClick());
        assertTrue("the character was never saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            Map<String, Object> saved = Call.where(server.getStore().list("q_characters"), "user_id", userId).get(0);
            String json = new String(server.getStore().files.get(String.valueOf(saved.get("json_data"))), StandardCharsets.UTF_8);
            // The failed load leaves face 705 on, and 709 is never added.
            assertTrue(json, json.contains("\"cloud_res_id\":\"705\""));
            assertFalse(json, json.contains("\"cloud_res_id\":\"709\""));
        }
    }

    /** A body, a face with a hair that fits it, and three tops that fit the body (one worn by default), for boys; two more
     * faces, the hair made for the first of them too; seeded once. */
    private void seedResources() {
        synchronized (server) {
            // 716 marks that seeding already ran on the shared server. The rest of the method runs
            // once.
            if (!Call.where(server.getStore().list("q_parts"), "res_id", "716").isEmpty()) {
                return;
            }
            // One 8x8 ARGB PNG, encoded by native graphics, supplies the bytes for every thumbnail
            // and atom file.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // res_id, category_id, sp_type, base, base_res_id, name
            String[][] resources = {{"701", "1", "0", "1", "", "Body"}, {"705", "5", "0", "1", "", "Face"}, {"706", "6", "1", "1", "705", "Bob"},
                    {"715", "15", "0", "1", "701", "Shirt"}, {"716", "15", "0", "0", "701", "Sailor top"}, {"717", "15", "0", "0", "701", "Hoodie"},
                    {"708", "5", "0", "0", "", "Round face"}, {"706", "6", "1", "0", "708", "Bob"}, {"709", "5", "0", "0", "", "Long face"}};
            // Each row becomes one q_parts entry with a single resatom whose file is that row's
            // PNG. The two 706 rows give the same hair res_id once against face 705 as a default
            // and once against face 708 as a non-default, and sex is 1 on all of them.
            for (String[] r : resources) {
                String path = "app/qdiy/" + r[0] + ".png";
                server.getStore().files.put(path, png.toByteArray());
                server.getStore().list("q_parts").add(Call.map("res_id", r[0], "category_id", Integer.parseInt(r[1]),
                        "sp_type", Integer.parseInt(r[2]), "base", Integer.parseInt(r[3]), "base_res_id", r[4], "name", r[5],
                        "thumbnail", path, "sex", 1,
                        "resatom_list", Collections.singletonList(Call.map("resatom_id", "a" + r[0], "code", "b012", "name", r[5],
                                "filename", path, "data", "", "bound_x", 8, "bound_y", 8, "default_x", 0, "default_y", 0, "direction", 1))));
            }
        }
    }

    /** The prepare screen as the create tab opens it; a new boy, handed to the editor. */
    private DIYActivity openEditorForNewBoy() throws Exception {
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        DIYPrepareActivity.open(create);
        DIYPrepareActivity prepare = Robolectric.buildActivity(DIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        // Always-false condition: this simply idles five rounds, about a second of looper time, so
        // the prepare screen can finish loading before the tap. The result is ignored.
        idleUntil(() -> false, 5);
        assertTrue(prepare.findViewById(R.id.create_male).performClick());
        // peek leaves the intent in place so that getNextStartedActivity can take it on the next
        // line.
        assertTrue("the character was never made", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        DIYActivity editor = Robolectric.buildActivity(DIYActivity.class, shadowOf(prepare).getNextStartedActivity()).setup().get();
        GuguResGridsView grid = editor.findViewById(R.id.editGridsView);
        // the head menu's first category (faces) shows once the character is built
        assertTrue("the editor never started", idleUntil(() -> grid.getList() != null && resIds(grid).contains("705")));
        return editor;
    }

    /** Bottom menu "clothes", then its top menu's "tops". */
    private static GuguResGridsView openTops(DIYActivity editor) throws InterruptedException {
        ViewGroup bottom = editor.findViewById(R.id.GuguBottomMenu);
        // Child 1 of the bottom menu is taken to be "clothes".
        assertTrue(bottom.getChildAt(1).performClick());
        // Five idle rounds let the top menu be rebuilt for the new category before it is read.
        idleUntil(() -> false, 5);
        // The top menu's first child holds its items, and child 1 of that is taken to be "tops".
        ViewGroup top = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.guguTopAutoScrollMenuView)).getChildAt(0);
        assertTrue(top.getChildAt(1).performClick());
        GuguResGridsView grid = editor.findViewById(R.id.editGridsView);
        assertTrue("the tops never showed", idleUntil(() -> resIds(grid).contains("716")));
        return grid;
    }

    /** Taps the title bar's save; returns the name dialog it opens. */
    private static Dialog save(Activity editor) throws InterruptedException {
        Thread.sleep(1100); // TPUtil.isFastClick
        List<View> clickable = new ArrayList<>();
        collectClickable(editor.findViewById(R.id.titleBar), clickable);
        // The last visible clickable view in the title bar's layout order is taken to be save.
        assertTrue(clickable.get(clickable.size() - 1).performClick());
        // A dialog counts only once it is showing and holds the name field, so a loading dialog
        // that is still up does not end the wait.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gugu_ved_editComicName) != null));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Formats the grid's resource ids as a list string, for example "[-1, 715, 716, 717]", or "[]"
     * while the grid has no list yet. Each item is cast to res.
     */
    private static String resIds(GuguResGridsView grid) {
        List<String> ids = new ArrayList<>();
        if (grid.getList() != null) {
            for (Object o : grid.getList()) {
                ids.add(((res) o).getRes_id());
            }
        }
        return ids.toString();
    }

    /**
     * Depth-first in child order, so the list follows the layout order. A view is added when it
     * has a click listener and is itself VISIBLE, and its children are visited in any case.
     */
    private static void collectClickable(View v, List<View> out) {
        if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectClickable(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Polls for up to 20 seconds of real time. Each round advances the main looper by 200 ms of
     * its clock and sleeps 20 ms so background threads can post their results. After the deadline
     * the condition is checked once more, and that check is returned.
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

    /** Background work posts back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Ends on the condition or after the given number of rounds. With a supplier that is
        // always false, it only idles.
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
