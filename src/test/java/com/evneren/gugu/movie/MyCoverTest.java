/*
 * Checks the my-covers screen against the StubServer. setUp logs a fresh user in through
 * AccountRepository, puts three covers for that user straight into the server's store, and sets
 * the cover-open config to type 2. Each test opens MyCoverActivity and waits until the
 * RecyclerView shows exactly the two type-2 covers, then long-presses the first row and confirms
 * the dialog. The first test expects the list to drop to one item and the store to keep one type-2
 * cover. The second removes both covers from the store first, then expects the server's refusal
 * toast and the list left at two.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.home.MyCoverActivity;
import com.evneren.gugu.modules.StartActivity;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** My covers: the covers the user made for serials, and deleting one with a long press. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyCoverTest {
    /**
     * The app's server, shared with the test; each store access in this class holds its monitor so
     * the test's edits do not interleave with other code that locks the same object.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-run suffix of at most six digits from the nanosecond clock, added to cover ids so this
     * run's rows differ from rows other runs left in the same store; e.g. nanoTime 123456789012
     * gives "789012".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stops the start
        // screen or the screens opened later.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen and waits until it starts another activity, so the start sequence
        // has run before the login.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A fresh 11-digit phone each run: "132" then the last eight digits of nanoTime,
        // zero-padded, e.g. a clock ending in 00012345 gives 13200012345.
        String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // The login runs on an IO thread and stores its profile or its error in a one-element
        // array the lambdas can write; idleUntil polls that slot while idling the main looper.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The failure message is the outcome itself, so a failed login reports the error instead
        // of a bare false.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
        synchronized (server) {
            // Two serial covers (type 2) and one of type 0, all owned by this user; the list
            // should show only the two type-2 ones, which is the count openMyCovers waits for.
            for (String title : new String[]{"Dawn", "Dusk"}) {
                server.getStore().list("covers").add(Call.map("cover_id", title + run, "user_id", me, "type", "2",
                        "title", title, "title_img", "cover/" + title + ".png", "json_data", "cover/" + title + ".json"));
            }
            server.getStore().list("covers").add(Call.map("cover_id", "comic" + run, "user_id", me, "type", "0",
                    "title", "Comic", "title_img", "cover/c.png", "json_data", "cover/c.json"));
        }
        // the serial editor opens the covers for a serial cover (type 2)
        CoverOpenConfig.getInstance().config(2, false, "Tides");
    }

    @Test
    public void myCoversListsTheSerialCoversAndALongPressDeletesOne() throws Exception {
        RecyclerView list = openMyCovers();
        // performLongClick returns true only if a listener on the first row handled the press.
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(confirmDelete());
        // Waits until the adapter holds one cover after the delete is confirmed.
        assertTrue("never reloaded", idleUntil(() -> list.getAdapter().getItemCount() == 1));
        synchronized (server) {
            // Exactly one of this user's type-2 covers must remain in the store, so the delete
            // reached the server and did not just drop a row on screen.
            assertEquals(1, Call.where(Call.where(server.getStore().list("covers"), "user_id", me), "type", "2").size());
        }
    }

    @Test
    public void aCoverAlreadyGoneCannotBeDeletedAndTheListStays() throws Exception {
        RecyclerView list = openMyCovers();
        synchronized (server) {
            // Removes both listed covers after the list already shows them, so the delete for the
            // first row names a cover the server no longer has.
            server.getStore().list("covers").removeIf(c -> ("Dawn" + run).equals(c.get("cover_id")) || ("Dusk" + run).equals(c.get("cover_id")));
        }
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(confirmDelete());
        // the server refuses: the app shows its message
        assertTrue(idleUntil(() -> "no such cover".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The failed delete must leave the list on screen at its two items.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private RecyclerView openMyCovers() throws Exception {
        // Robolectric records started activities instead of launching them, so the screen is
        // opened for result from a throwaway host and then built from the intent that call
        // recorded.
        MyCoverActivity.openForResult(Robolectric.buildActivity(Activity.class).setup().get(), "My covers", MyCoverActivity.STATE_MY_COVER);
        Activity covers = Robolectric.buildActivity(MyCoverActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the view exists, the adapter holds both serial covers and both rows are laid
        // out as children, so getChildAt(0) in the tests is a real row.
        assertTrue("covers never listed", idleUntil(() -> (list[0] = covers.findViewById(R.id.recycler_view)) != null
                && list[0].getAdapter().getItemCount() == 2 && list[0].getChildCount() == 2));
        return list[0];
    }

    /** The dialog's "sure" is its reject button. */
    private static boolean confirmDelete() throws Exception {
        // getLatestDialog stays null until the long press has opened a dialog, so this waits for
        // one that is also showing.
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog ask = ShadowDialog.getLatestDialog();
        return ask.findViewById(R.id.tv_cancel).performClick();
    }

    /**
     * Polls the condition for up to 20 seconds of wall time. Between checks it advances the main
     * looper's clock by 200 ms, running due and delayed posts, then sleeps 20 ms so background
     * threads such as the IO scheduler can progress. On timeout it returns false, so each caller
     * asserts with its own message.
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
