/*
 * Drives the single-drama add screen against the StubServer store. setUp logs in a freshly
 * registered user and seeds three tags. Each test then seeds a serial and opens the screen through
 * AddDramaSingleActivity.openCreate, then fills the title, picks tags in the picker dialog and
 * submits. Results are checked in two places: the store's dramas rows, and the screen's started
 * intents, toasts and finishing state. The two idleUntil overloads advance Robolectric's main
 * looper while RxJava work runs elsewhere. The timed one waits for a condition; the counted one
 * lets a fixed number of 200 ms slices pass.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Adding a single drama to one of my drama serials, then on to its roles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AddDramaSingleTest {
    /**
     * Every read and write of this server's store in the class happens inside synchronized
     * (server), while the login below is subscribed on an RxJava io thread.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants all permissions the manifest requests, so permission checks made by the screens
        // under test come back granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits up to 20 s until the start screen has queued the activity it launches next; that
        // intent is popped and dropped.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Eleven digits taken from the clock, e.g. a nanoTime ending in 12345678 gives
        // 13412345678, so repeated runs seldom register the same number.
        String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // A tag is added only when no row with its tag_id exists, so running setUp before each
            // test leaves one row per tag.
            for (String[] tag : new String[][]{{"31", "Fantasy"}, {"32", "Comedy"}, {"33", "Mystery"}}) {
                if (Call.where(server.getStore().list("tags"), "tag_id", tag[0]).isEmpty()) {
                    server.getStore().list("tags").add(Call.map("tag_id", tag[0], "tag_name", tag[1]));
                }
            }
        }
        // A one-slot holder that either the success or the failure callback fills. The wait below
        // ends on both outcomes, and the next assert prints whichever one came.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void addedDramaIsStoredInMySerialAndOpensItsRoles() throws Exception {
        // The serial is owned by the logged-in user, unlike the serial in the refusal test.
        String serial = seedSerial(SettingsManagement.getUserId());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity add = open(from, serial);
        ((EditText) add.findViewById(R.id.et_title)).setText("The Lantern Keeper");
        // the hint asks for tags under the tag row, and the submit button is at hand, all in the window
        assertTrue(Shown.inWindow(add.findViewById(R.id.tv_tags_hint)));
        // Picks two of the three tags seeded in setUp, in this order.
        pickTags(add, "Fantasy", "Mystery");
        assertTrue(Shown.inWindow(add.findViewById(R.id.btn_submit)));
        Shown.tap(add.findViewById(R.id.btn_submit));

        // The user was registered fresh in setUp, so mine() stays empty until the submit reaches
        // the store; its first row is then this drama.
        assertTrue("never saved", idleUntil(() -> !mine().isEmpty()));
        Map<String, Object> drama = mine().get(0);
        assertEquals("The Lantern Keeper", drama.get("title"));
        // Fantasy has tag_id 31 and Mystery has 33, so picking them in that order is expected to
        // be stored as "31,33".
        assertEquals("31,33", drama.get("category"));
        assertEquals(serial, drama.get("group_id"));
        Intent[] started = new Intent[1];
        assertTrue("roles editor not opened", idleUntil(() -> {
            // Each round pops every queued intent, not just one, because the screen may start
            // other activities before the roles editor; the last H5PlaysActivity intent seen is
            // kept.
            for (Intent i = shadowOf(add).getNextStartedActivity(); i != null; i = shadowOf(add).getNextStartedActivity()) {
                if (H5PlaysActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        }));
        Intent roles = started[0];
        // The editor's key_url must end with the addrole route followed by the drama_id the store
        // gave the new row.
        assertTrue(roles.getStringExtra("key_url").endsWith("#/addrole/" + drama.get("drama_id")));

        // back from the editor the screen closes, handing the serial to its caller
        shadowOf(add).receiveResult(roles, Activity.RESULT_OK, null);
        // receiveResult matches roles to the request the add screen started for result, so its
        // onActivityResult sees that request code. The screen must then be finishing, with the
        // serial id in its result intent under EXTRA_SERAILS_ID.
        assertTrue(add.isFinishing());
        assertEquals(serial, shadowOf(add).getResultIntent().getStringExtra("EXTRA_SERAILS_ID"));
    }

    @Test
    public void noTitleOrAnotherAuthorsSerialIsRefused() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The serial's owner is not the logged-in user, and the second submit below is expected to
        // be refused.
        Activity add = open(from, seedSerial("someone-else"));
        pickTags(add, "Comedy");
        // The first submit goes with the title left empty. Three idle rounds, 600 ms of looper
        // time, give the screen room to post its toast.
        assertTrue(add.findViewById(R.id.btn_submit).performClick());
        idleUntil(() -> false, 3);
        assertEquals(app.getString(R.string.activity_drama_serials_add_err_not_title), String.valueOf(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.et_title)).setText("Borrowed Stage");
        Thread.sleep(1100); // the submit button takes one tap a second
        // Six more rounds of looper time run after the real-time wait, before the second submit,
        // which now has a title.
        idleUntil(() -> false, 6);
        assertTrue(add.findViewById(R.id.btn_submit).performClick());
        // the server's answer is shown, and the screen stays with the input kept
        assertTrue(idleUntil(() -> ShadowToast.showedToast("not your serial")));
        assertFalse(add.isFinishing());
        assertTrue(mine().isEmpty());
    }

    /**
     * Calls openCreate with a plain launcher activity and pops the intent it queued. It then
     * builds AddDramaSingleActivity from that intent, so the screen receives the extras openCreate
     * set.
     */
    private Activity open(Activity from, String serial) {
        AddDramaSingleActivity.openCreate(from, serial, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AddDramaSingleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddDramaSingleActivity.class, intent).setup().get();
    }

    /**
     * Puts a drama_groups row with a fresh id and the given owner at the head of the list, then
     * returns the id. Its category 32 is one of the tags from setUp.
     */
    private String seedSerial(Object owner) {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", owner, "title", "Stage " + id,
                    "title_image", "", "category", "32", "desc", "", "created", "1700000000"));
            return id;
        }
    }

    /** The tag row is one tap target (its cover view), a finger's; picks the named tags and closes the picker. */
    private void pickTags(Activity add, String... names) throws Exception {
        // The tag row must be in the window before it is tapped. The two idle rounds that follow
        // let the picker dialog appear.
        assertTrue(Shown.inWindow(add.findViewById(R.id.taglayout_tags)));
        Shown.tap(add.findViewById(R.id.taglayout_tags));
        idleUntil(() -> false, 2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("no tag picker", picker);
        RecyclerView tags = picker.findViewById(R.id.rv_tags);
        // Tags load asynchronously, so the first name is waited for before any tap. names must
        // hold at least one entry, because names[0] is read.
        assertTrue("tags never loaded", idleUntil(() -> scrolledTo(tags, names[0]) != null));
        for (String name : names) {
            // Each name is clicked once, in the order given, which is the order the stored
            // category reflects in the first test.
            assertTrue(scrolledTo(tags, name).performClick());
        }
        // Dismissing the picker and idling three rounds lets the screen take the picked tags
        // before the caller goes on.
        picker.dismiss();
        idleUntil(() -> false, 3);
    }

    /**
     * The dramas rows that Call.where picks for the logged-in user's id, read while holding the
     * server's lock.
     */
    private List<Map<String, Object>> mine() {
        synchronized (server) {
            return Call.where(server.getStore().list("dramas"), "user_id", SettingsManagement.getUserId());
        }
    }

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
     * Checks the condition, then advances the main looper by 200 ms and sleeps 20 ms of real time
     * so work on other threads can land. It keeps this up for at most 20 s of wall-clock time,
     * then returns false without a final check.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Runs at most rounds slices, with no deadline. Called with () -> false it runs all of them:
     * rounds 3 gives 600 ms of looper time and about 60 ms of real sleep.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
