/*
 * Robolectric tests of the prepare screen against the in-process stub server, with setUp granting
 * permissions, running StartActivity and logging in a freshly registered user. seedCharacter
 * inserts character rows directly into the store. Each test opens the prepare screen from a plain
 * activity's intent, waits for the grid to list the seeded characters, acts through taps, and then
 * checks both the screen and the server's q_characters rows. The second test takes the server lock
 * around the delete tap and the next pick, so the pick happens before the delete is served, and
 * checks that the picked character stays selected.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.activity.DIYActivity;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import org.robolectric.android.controller.ActivityController;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditIntroduceActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditNicknameActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditTagActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditUserinfoActivity;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The Q-DIY characters' prepare screen (DIYPrepareActivity, the create tab's "Q" entry): the user's
 * characters, a new one made on the back end and handed to the character editor, one deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class QCharacterPrepareTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "133" plus the last eight digits of nanoTime, zero-padded, gives a fresh eleven-digit phone
     * number on each run.
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Every permission the manifest requests is granted up front so no prompt stops the
        // screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Lets StartActivity's start-up work run before the account calls.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "maker" + u.get("user_id"));
            userId = (String) u.get("user_id");
        }
        // The slot takes the profile or the error, so the wait ends either way and the assert
        // prints what came back.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void newCharacterOpensTheEditorAndADeletedOneLeavesTheList() throws Exception {
        // Nori is seeded last and inserted at index 0, so the list shows Nori first. Nori has sex
        // 1 and Momo has sex 0.
        String kept = seedCharacter("Momo", 0);
        String gone = seedCharacter("Nori", 1);
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        DIYPrepareActivity.open(create);
        // The controller is kept for the pause and resume below.
        ActivityController<DIYPrepareActivity> controller = Robolectric.buildActivity(DIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup();
        DIYPrepareActivity prepare = controller.get();
        GridView grid = prepare.findViewById(R.id.gridView);
        // newest first; the first is selected
        assertTrue("the characters never showed", idleUntil(() -> grid.getAdapter().getCount() == 2));
        assertEquals("Nori", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());

        // both characters show in the grid, in the window, each name under its picture, under the chosen one and its buttons
        assertTrue(idleUntil(() -> grid.getChildCount() == 2 && Shown.inWindow(grid.getChildAt(1))));
        assertTrue(Shown.inWindow(grid.getChildAt(1).findViewById(R.id.name)));
        assertTrue(Shown.inWindow(prepare.findViewById(R.id.create_female)));
        Shown.tap(prepare.findViewById(R.id.create_female));
        assertTrue("the character was never made", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        Intent editor = shadowOf(prepare).getNextStartedActivity();
        assertEquals(DIYActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the made character, its gender and the new-character mode as extras.
        Character made = (Character) editor.getSerializableExtra(Constants.KEY_DIY_CHAR);
        assertEquals("female", editor.getStringExtra(Constants.KEY_DIY_GENDER));
        assertEquals(Constants.EDIT_MODE_NEW, editor.getStringExtra(Constants.KEY_DIY_EDIT_MODE));
        synchronized (server) {
            // The stored row is found by the made character's db_id. Sex 1 stands for the female
            // choice, and json_data is still "tmp" because nothing was saved.
            Map<String, Object> stored = Call.where(server.getStore().list("q_characters"), "character_id", made.getDb_id()).get(0);
            assertEquals(1, stored.get("sex"));
            assertEquals("tmp", stored.get("json_data"));
        }

        // back from the editor (nothing saved yet) the list is read again: the unsaved one stays hidden
        controller.pause().resume();
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
        // Child 0 is Nori, newest first, and this selects it for the delete.
        Shown.tap(grid.getChildAt(0));
        Thread.sleep(1100); // delete ignores taps within a second of the last (TPUtil.isFastClick)
        assertTrue(Shown.inWindow(prepare.findViewById(R.id.delete_diy)));
        Shown.tap(prepare.findViewById(R.id.delete_diy));
        // The grid shrinks once the server has answered the delete.
        assertTrue("the character was never deleted", idleUntil(() -> grid.getAdapter().getCount() == 1));
        // Momo, the only one left, becomes the selected character.
        assertEquals("Momo", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("q_characters"), "character_id", gone).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("q_characters"), "character_id", kept).size());
        }
    }

    @Test
    public void aCharacterPickedWhileTheDeleteIsUnderwayStaysAndTheDeletedOneGoes() throws Exception {
        String kept = seedCharacter("Momo", 0);
        String gone = seedCharacter("Nori", 1);
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        DIYPrepareActivity.open(create);
        DIYPrepareActivity prepare = Robolectric.buildActivity(DIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        GridView grid = prepare.findViewById(R.id.gridView);
        // Both children laid out and the second visible: the grid is ready for item clicks.
        assertTrue(idleUntil(() -> grid.getChildCount() == 2 && Shown.inWindow(grid.getChildAt(1))));
        assertEquals("Nori", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());
        Thread.sleep(1100); // delete ignores taps within a second of the last (TPUtil.isFastClick)

        // Nori's delete is answered only after Momo has been picked
        synchronized (server) {
            // With the lock held here, the server cannot serve the delete until this block ends.
            Shown.tap(prepare.findViewById(R.id.delete_diy));
            // Position 1 is Momo, and the adapter supplies its item id.
            assertTrue(grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1)));
            assertEquals("Momo", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());
        }
        assertTrue("the character was never deleted", idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("Momo", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());
        // The remaining item is Momo, and the selection still shows Momo after the delete response
        // came back.
        assertEquals("Momo", ((Character) grid.getAdapter().getItem(0)).getName());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("q_characters"), "character_id", gone).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("q_characters"), "character_id", kept).size());
        }
    }

    /** A saved character of the user (its JSON and thumbnail on the file host); returns its id. */
    private String seedCharacter(String name, int sex) {
        synchronized (server) {
            // A fresh store id serves as both the numeric id and the character_id string.
            String id = server.getStore().newId();
            // Inserted at the head, so the last character seeded is listed first. json_data and
            // title_thumb are paths under app/diy named by the id.
            server.getStore().list("q_characters").add(0, Call.map("id", Integer.parseInt(id), "character_id", id, "name", name,
                    "sex", sex, "json_data", "app/diy/" + id + ".json", "title_thumb", "app/diy/" + id + ".png",
                    "user_id", userId, "created", "1700000000"));
            return id;
        }
    }

    /**
     * Polls for up to 20 seconds of real time, each round advancing the main looper 200 ms and
     * sleeping 20 ms for background threads. After the deadline it checks the condition once more
     * and returns that.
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
}
