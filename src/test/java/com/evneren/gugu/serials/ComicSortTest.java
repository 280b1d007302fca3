/*
 * Robolectric tests of the comic sort screen, run against the stub server that the hosted
 * application provides. setUp grants the app's requested permissions and waits for the start
 * activity to launch its next screen. It then registers a fresh phone user in the stub store and
 * logs in through the account repository. Each test writes a serial and its comics straight into
 * the store's "comic_groups" and "comics" lists, opens the sort screen and reorders rows through
 * the list's touch-helper callback. It then presses the title bar's text action and reads each
 * comic's stored "group_index" back. Every store access here synchronizes on the server.
 */
package com.evneren.gugu.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.serials.manager.sort.ComicSortActivity;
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
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The comic sort screen of a serial's manager: drag a comic to another place and confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicSortTest {
    /**
     * All store reads and writes below synchronize on this instance.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package info lists as requested, so the app's permission
        // checks pass under Robolectric.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start activity has finished its startup work once it launches another activity.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "135" plus the last eight decimal digits of nanoTime, zero-padded; e.g. nanoTime
        // 1234567890123 gives "13567890123", so separate runs usually register different numbers.
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "sorter" + u.get("user_id"));
        }
        // The one-element array lets either lambda publish the profile or the error; the wait only
        // needs non-null, and the isLogin assertion prints whichever arrived.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void draggedOrderIsSavedByTheServer() throws Exception {
        // The serial belongs to the logged-in user, the case in which the server accepts a new
        // order.
        String id = seedSerial(SettingsManagement.getUserId());
        seedComic(id, "Dawn", 1);
        seedComic(id, "Noon", 2);
        seedComic(id, "Dusk", 3);
        Activity sort = open(id);
        RecyclerView list = list(sort);
        // Waiting for three rows and visible "Dusk" text ensures view holders exist for the
        // positions the drags below look up.
        assertTrue("comics never loaded", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && shown(list, "Dusk")));

        // The asserted result matches two swaps: [Dawn, Noon, Dusk], swap 2 and 0 gives [Dusk,
        // Noon, Dawn], swap 2 and 1 gives [Dusk, Dawn, Noon], so Dusk 1, Dawn 2, Noon 3.
        drag(list, 2, 0);
        drag(list, 2, 1);
        confirm(sort);
        // A successful save shows as the screen finishing itself with RESULT_OK.
        assertTrue("order never saved", idleUntil(sort::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertEquals("[Dawn:2, Noon:3, Dusk:1]", places(id));
    }

    @Test
    public void anotherAuthorsSerialKeepsItsOrderAndTheScreenStays() throws Exception {
        // The owner is an id no registered user has, so the logged-in account is not the author.
        String id = seedSerial("someone-else");
        seedComic(id, "Spring", 1);
        seedComic(id, "Summer", 2);
        Activity sort = open(id);
        RecyclerView list = list(sort);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && shown(list, "Summer")));

        drag(list, 1, 0);
        confirm(sort);
        // The refusal surfaces only as this toast; the screen stays open and the stored indices
        // keep their seeded values.
        assertTrue(idleUntil(() -> "not your serial".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(sort.isFinishing());
        assertEquals("[Spring:1, Summer:2]", places(id));
    }

    /**
     * A plain host activity exists only to build the sort screen's intent, which then starts the
     * screen directly.
     */
    private Activity open(String serialId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(ComicSortActivity.class, ComicSortActivity.intent(from, serialId)).setup().get();
    }

    private static RecyclerView list(Activity sort) {
        // Depth-first search for the first RecyclerView under the sort container.
        RecyclerView list = first(sort.findViewById(R.id.sort_container));
        assertNotNull("no list", list);
        return list;
    }

    /** Moves a row as the drag handle's touch helper does when a row is dropped on another. */
    private static void drag(RecyclerView list, int from, int to) throws Exception {
        // The touch helper attaches itself as an item decoration; if several match, the last one
        // wins.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        assertNotNull("no drag helper", helper);
        // Reading the private "mCallback" field lets onMove be called directly instead of
        // simulating a drag gesture; true means the move was accepted.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to)));
        // Gives work posted by the move 500 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void confirm(Activity sort) {
        TextView action = ((TextActionTitleBar) sort.findViewById(R.id.title_bar)).getTextActionView();
        View button = action;
        while (button != null && !button.hasOnClickListeners()) button = button.getParent() instanceof View ? (View) button.getParent() : null;
        assertNotNull(button);
        assertTrue(button.performClick());
    }

    private String seedSerial(Object owner) {
        synchronized (server) {
            String id = server.getStore().newId();
            // Inserted at the head of "comic_groups", with the given owner as user_id.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", owner,
                    "name", "Days " + id, "title_image", "", "summary", "", "tags", "", "created", "1700000000"));
            return id;
        }
    }

    private void seedComic(String groupId, String title, int place) {
        synchronized (server) {
            String id = server.getStore().newId();
            // Each place is stored as a string index; last_updated moves one day per place, e.g.
            // place 2 gives 1796032800 + 172800 = 1796205600.
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(id), "title", title, "group_id", groupId,
                    "group_index", String.valueOf(place), "author_id", SettingsManagement.getUserId(), "state", 1, "likes", 0,
                    "last_updated", String.valueOf(1796032800L + place * 86400L), "data_json", ""));
        }
    }

    /**
     * Returns List.toString of "title:group_index" pairs, e.g. "[Dawn:2, Noon:3, Dusk:1]".
     */
    private String places(String groupId) {
        synchronized (server) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(server.getStore().list("comics"), "group_id", groupId)) {
                out.add(m.get("title") + ":" + m.get("group_index"));
            }
            return out.toString();
        }
    }

    /**
     * Depth-first; returns null when no RecyclerView is found.
     */
    private static RecyclerView first(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = first(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Matches any TextView whose text contains the string, regardless of visibility.
     */
    private static boolean shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 20 real seconds. Each round advances the main looper by 200 ms and sleeps 20
     * ms so background threads progress; returns false on timeout so the caller's assertion fails.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
