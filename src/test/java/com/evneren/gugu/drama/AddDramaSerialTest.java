/*
 * Drives the create and manage screens for drama serials against the in-process stub server and
 * checks what the server stores. Before each test, setUp grants the app's permissions, runs the
 * start screen until it launches its next screen, and registers a fresh user. It also seeds three
 * tags and logs that user in on the io scheduler. Each test opens the screen from a plain host
 * activity, fills fields and picks tags through the dialog, then taps submit. It polls the main
 * looper until the screen finishes and reads the user's rows back. Every access to the shared
 * server store is done under a lock on the server.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Adding a drama serial: title, tags and intro are sent and the new serial's id comes back; its manage page edits it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AddDramaSerialTest {
    /**
     * One server instance backs the whole application, so rows left by earlier tests are still
     * present; tests read only rows owned by the logged-in user.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The remainder is below 100,000,000, so %08d always yields eight digits and an 11-character
     * number, e.g. a nanoTime of 123456789012 gives 13556789012.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the screens never stop on a permission
        // prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has launched another activity, so its start-up work has run
        // before the test logs in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            for (String[] tag : new String[][]{{"31", "Fantasy"}, {"32", "Comedy"}, {"33", "Mystery"}}) {
                // Tags are added only when their id is missing, so running setUp again on the
                // shared store never duplicates them.
                if (Call.where(server.getStore().list("tags"), "tag_id", tag[0]).isEmpty()) {
                    server.getStore().list("tags").add(Call.map("tag_id", tag[0], "tag_name", tag[1]));
                }
            }
        }
        // A one-element array lets the lambdas publish the result; the profile or the failure
        // fills it, and either one ends the wait.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The captured value is the assertion message, so a failed login shows the error the
        // repository returned.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void addedDramaSerialIsStored() throws Exception {
        Activity add = open();
        ((EditText) add.findViewById(R.id.et_title)).setText("Tea House Tales");
        ((EditText) add.findViewById(R.id.et_describe)).setText("Gossip over jasmine tea");
        pickTags(add, "Comedy", "Mystery");

        assertTrue(add.findViewById(R.id.btn_submit).performClick());
        // The screen finishes only after a successful save, so isFinishing serves as the sign that
        // the server answered.
        assertTrue("never saved", idleUntil(add::isFinishing));
        List<Map<String, Object>> mine = mine();
        assertEquals(1, mine.size());
        assertEquals("Tea House Tales", mine.get(0).get("title"));
        // The category holds the chosen tag ids joined by commas: Comedy is 32 and Mystery is 33,
        // as seeded in setUp.
        assertEquals("32,33", mine.get(0).get("category"));
        assertEquals("Gossip over jasmine tea", mine.get(0).get("desc"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result intent hands the caller the id the server gave the new group.
        assertEquals(mine.get(0).get("group_id"), shadowOf(add).getResultIntent().getStringExtra("EXTRA_ID"));
    }

    @Test
    public void dramaSerialWithoutTitleOrTagIsRefused() throws Exception {
        Activity add = open();
        pickTags(add, "Fantasy");
        assertTrue(add.findViewById(R.id.btn_submit).performClick());
        // A few looper rounds let the validation toast post before its text is read.
        idle(3);
        assertEquals(app.getString(R.string.activity_drama_serials_add_err_not_title), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // A second screen, this time with a title but no tag, checks the other refusal.
        Activity noTag = open();
        ((EditText) noTag.findViewById(R.id.et_title)).setText("No Tags Here");
        assertTrue(noTag.findViewById(R.id.btn_submit).performClick());
        idle(3);
        assertEquals(app.getString(R.string.activity_drama_serials_add_err_not_tag), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Neither refused submit may reach the server.
        assertTrue(mine().isEmpty());
    }

    @Test
    public void managePagesCoverEditsTheSerialKeepingItsTags() throws Exception {
        String id;
        synchronized (server) {
            id = server.getStore().newId();
            // The row is inserted at the front of the list and owned by the logged-in user, so the
            // manage page can load it and mine() finds it.
            server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", SettingsManagement.getUserId(),
                    "title", "Lantern Street", "title_image", "", "category", "31,33", "desc", "night market", "created", "1764547200"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaSerialsActivity.openToManage(from, id);
        // visible() attaches the page to a window, so its views are laid out and can be searched
        // and clicked.
        Activity page = Robolectric.buildActivity(DramaSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        assertTrue("serial never shown", idleUntil(() -> find(page.getWindow().getDecorView(), "Lantern Street") != null));
        assertTrue(page.findViewById(R.id.serials_vague_bg).performClick());
        Intent[] opened = new Intent[1];
        assertTrue("edit screen never opened", idleUntil(() -> {
            Intent i;
            // Drains every started activity from the application's queue, since other intents may
            // be queued ahead of the edit screen; only the intent for AddDramaSerialsActivity is
            // kept.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (AddDramaSerialsActivity.class.getName().equals(i.getComponent().getClassName())) opened[0] = i;
            }
            return opened[0] != null;
        }));
        Activity edit = Robolectric.buildActivity(AddDramaSerialsActivity.class, opened[0]).setup().get();
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("Lantern Street", title.getText().toString());
        // The edit screen must prefill from the stored row: the title appears directly, and the
        // tag Mystery (33) shows in the tag row.
        assertNotNull("tags not kept", find(edit.findViewById(R.id.taglayout_tags), "Mystery"));
        title.setText("Lantern Street Nights");
        ((EditText) edit.findViewById(R.id.et_describe)).setText("night market, later");

        assertTrue(edit.findViewById(R.id.btn_submit).performClick());
        assertTrue("never saved", idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Map<String, Object> g = Call.where(mine(), "group_id", id).get(0);
        assertEquals("Lantern Street Nights", g.get("title"));
        // The tags were not touched, so the saved category stays as seeded.
        assertEquals("31,33", g.get("category"));
        assertEquals("night market, later", g.get("desc"));
    }

    /**
     * Starts the create screen for a result from a plain host, checks that the intent targets
     * AddDramaSerialsActivity, builds it from that intent and lets its start-up work settle.
     */
    private Activity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AddDramaSerialsActivity.openCreateForResult(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AddDramaSerialsActivity.class.getName(), intent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(AddDramaSerialsActivity.class, intent).setup().get();
        idle(3);
        return add;
    }

    /** The tag row is one tap target (its cover view); picks the named tags and closes the picker. */
    private void pickTags(Activity add, String... names) throws Exception {
        // getChildAt returns null when the row has fewer than two children, so the click then
        // throws instead of failing the assertion.
        assertTrue(((ViewGroup) add.findViewById(R.id.taglayout_tags)).getChildAt(1).performClick());
        idle(2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("no tag picker", picker);
        RecyclerView tags = picker.findViewById(R.id.rv_tags);
        // The first requested tag appearing in the list is taken as the sign that the picker has
        // loaded its tags.
        assertTrue("tags never loaded", idleUntil(() -> scrolledTo(tags, names[0]) != null));
        for (String name : names) {
            assertTrue(scrolledTo(tags, name).performClick());
        }
        // Closing the picker hands the chosen tags back to the screen; the idle lets that update
        // land before submit.
        picker.dismiss();
        idle(3);
    }

    /**
     * Returns the group rows whose user_id matches the logged-in user, read under the server lock.
     */
    private List<Map<String, Object>> mine() {
        synchronized (server) {
            return Call.where(server.getStore().list("drama_groups"), "user_id", SettingsManagement.getUserId());
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * contentEquals compares characters, so styled text still matches. Returns null when nothing
     * matches.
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
     * Each round advances the main looper by 200 ms and sleeps 20 ms of real time, so work on
     * background threads can post its results; idle(3) gives 600 ms of looper time.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Polls for up to 20 seconds of wall-clock time, checking the condition before each round, so
     * a condition that already holds returns at once. Returns false on timeout, and callers assert
     * on it.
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
