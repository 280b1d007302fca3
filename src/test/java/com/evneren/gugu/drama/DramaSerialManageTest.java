/*
 * Exercises the screens that manage the user's drama serials. These are choosing one in
 * SelectDramaSerialsActivity, the works list of MyComicPlaysActivity, the empty manage view,
 * adding free dramas with AddDramaToSerialActivity and reordering with DramaSortActivity. setUp
 * logs in a freshly registered user and keeps its id in me. serial and drama seed rows owned by me
 * into the StubServer store under its lock, and dramaRow reads them back after a screen acts.
 * Screens are started from a plain launcher activity with their intents taken from Robolectric's
 * started-activity queue, and idleUntil advances the main looper while server calls finish.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.intent.ContextProxy;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.works.manage.MyComicPlaysActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.domain.DramaGroupManageListVal;
import com.evneren.gugu.modules.drama.serial.SelectDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaToSerialActivity;
import com.evneren.gugu.modules.drama.serial.manage.sort.DramaSortActivity;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The user's drama serials: their works page, picking one, adding free dramas to one, reordering one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DramaSerialManageTest {
    /**
     * Every store access in this class holds this server's lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits from the clock, 136 followed by eight. JUnit makes a new instance per test, so
     * each test registers its own user.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * Up to six digits from the clock, appended to every seeded title so that text lookups and
     * dramaRow match this test's rows.
     */
    private final String tag = Long.toString(System.nanoTime() % 1_000_000L);
    /**
     * Set at the end of setUp to the logged-in user's id; the seed helpers use it as the owner.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests before any screen is built.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has queued its next activity, which is popped and dropped.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // Filled by either callback, so the wait ends on both outcomes and the assert below shows
        // which came.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void pickedSerialComesBack() throws Exception {
        // Two serials are seeded, so the pick has to land on the right row; only the second one's
        // id is kept.
        serial("Harbour " + tag);
        String wanted = serial("Lanterns " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openForResult is given a ContextProxy around the launcher, and the queued intent must
        // target the select screen.
        SelectDramaSerialsActivity.openForResult(new ContextProxy(from));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectDramaSerialsActivity.class.getName(), intent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectDramaSerialsActivity.class, intent).setup().get();
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // Both rows are waited for, because they appear only once the serials are loaded and laid
        // out.
        assertTrue("serials never listed", idleUntil(() -> row(list, "Harbour " + tag) != null && row(list, "Lanterns " + tag) != null));

        assertTrue(row(list, "Lanterns " + tag).performClick());
        // The row click is expected to finish the screen at once, before any idling.
        assertTrue(select.isFinishing());
        DramaGroupManageListVal[] picked = new DramaGroupManageListVal[1];
        // The screen's result code and intent are handed to handleOnResult with request code 100.
        // It must return true and pass the picked value to the callback, whose group_id and title
        // must match the seeded row.
        assertTrue(SelectDramaSerialsActivity.handleOnResult(100, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent(), val -> picked[0] = val));
        assertEquals(wanted, picked[0].group_id);
        assertEquals("Lanterns " + tag, picked[0].title);
    }

    @Test
    public void myComicPlaysListsSerialsAndAddsToOne() throws Exception {
        serial("Canal " + tag);
        String wanted = serial("Bridge " + tag);
        // Two free dramas, each with an empty group_id and group_index 0.
        drama("Ferry " + tag, "", 0);
        drama("Lock " + tag, "", 0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyComicPlaysActivity.openForResult(from, 0);
        // next takes the MyComicPlaysActivity intent from the application's queue and drops other
        // starts on the way.
        Activity plays = Robolectric.buildActivity(MyComicPlaysActivity.class,
                next(from, MyComicPlaysActivity.class)).setup().visible().get();
        View root = plays.getWindow().getDecorView();
        assertTrue("serials never listed", idleUntil(() -> find(root, "Canal " + tag) != null && find(root, "Bridge " + tag) != null));
        // the singles' tab lists the user's dramas, newest first
        assertTrue("singles never listed", idleUntil(() -> find(root, "Lock " + tag) != null && find(root, "Ferry " + tag) != null));

        // Starts at the serial's title and climbs until the view contains a tv_add. The first
        // ancestor holding one is taken as that serial's row.
        View row = (View) find(root, "Bridge " + tag).getParent();
        while (row.findViewById(R.id.tv_add) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.tv_add).performClick());
        // The add button opens a choice dialog; exist_drama is the choice expected to start
        // AddDramaToSerialActivity.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertNotNull("no add choice", choice);
        assertTrue(choice.findViewById(R.id.exist_drama).performClick());
        Intent add = next(plays, AddDramaToSerialActivity.class);
        // The serial's id must reach the add screen in EXTRA_DRAMA_SERIAL_ID.
        assertEquals(wanted, add.getStringExtra("EXTRA_DRAMA_SERIAL_ID"));
    }

    @Test
    public void emptySerialsManagePageOffersToAddDramas() throws Exception {
        String serial = serial("Bare Stage " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A serial with no dramas; its manage page must still show the serial's title and an add
        // button.
        com.evneren.gugu.modules.drama.serial.DramaSerialsActivity.openToManage(from, serial);
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.drama.serial.DramaSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().visible().get();
        assertTrue("no empty row", idleUntil(() -> find(page.getWindow().getDecorView(), "Bare Stage " + tag) != null
                && page.findViewById(R.id.add_btn) != null && page.findViewById(R.id.add_btn).isShown()));
        assertTrue(page.findViewById(R.id.add_btn).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.exist_drama).performClick());
        // As in the works list, the exist_drama choice must start the add screen with this
        // serial's id.
        assertEquals(serial, next(page, AddDramaToSerialActivity.class).getStringExtra("EXTRA_DRAMA_SERIAL_ID"));
    }

    @Test
    public void tickedDramasJoinTheSerial() throws Exception {
        String serial = serial("Orchard " + tag);
        // Three free dramas: two are ticked below, and the third must stay outside the serial.
        drama("Blossom " + tag, "", 0);
        drama("Harvest " + tag, "", 0);
        drama("Frost " + tag, "", 0);
        // Opened for result from a launcher, with the intent built by
        // AddDramaToSerialActivity.intent.
        Activity add = open(AddDramaToSerialActivity.intent(app, serial), AddDramaToSerialActivity.class);
        RecyclerView list = add.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Waits for Frost's row only; the other rows are then looked up in the same laid-out list.
        assertTrue("dramas never listed", idleUntil(() -> row(list, "Frost " + tag) != null));

        // Harvest is ticked before Blossom.
        assertTrue(row(list, "Harvest " + tag).performClick());
        assertTrue(row(list, "Blossom " + tag).performClick());
        tapAction(add);
        // The screen is expected to finish after the add, with RESULT_OK as its result code.
        assertTrue("never added", idleUntil(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(serial, dramaRow("Harvest " + tag).get("group_id"));
        // Harvest is expected at group_index 1 and Blossom at 2. Frost keeps the empty group_id it
        // was seeded with.
        assertEquals(1, Call.num(dramaRow("Harvest " + tag).get("group_index")));
        assertEquals(2, Call.num(dramaRow("Blossom " + tag).get("group_index")));
        assertEquals("", dramaRow("Frost " + tag).get("group_id"));
    }

    @Test
    public void nothingTickedSendsNothing() throws Exception {
        String serial = serial("Meadow " + tag);
        drama("Clover " + tag, "", 0);
        Activity add = open(AddDramaToSerialActivity.intent(app, serial), AddDramaToSerialActivity.class);
        RecyclerView list = add.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue("dramas never listed", idleUntil(() -> row(list, "Clover " + tag) != null));

        // Confirming with nothing ticked must show the toast text asserted below, keep the screen
        // open and change no row.
        tapAction(add);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择漫剧", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals("", dramaRow("Clover " + tag).get("group_id"));
    }

    @Test
    public void reorderedSerialIsSaved() throws Exception {
        String serial = serial("River " + tag);
        // Dramas seeded in the serial at indexes 1, 2 and 3.
        drama("Source " + tag, serial, 1);
        drama("Bend " + tag, serial, 2);
        drama("Delta " + tag, serial, 3);
        Activity sort = open(DramaSortActivity.intent(app, serial), DramaSortActivity.class);
        RecyclerView list = sort.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue("dramas never listed", idleUntil(() -> row(list, "Delta " + tag) != null));
        // The fragment in sort_container holds the list the screen saves, and that list must start
        // in index order with Source first.
        DramaSerialListFragment page = (DramaSerialListFragment) ((DramaSortActivity) sort).getSupportFragmentManager()
                .findFragmentById(R.id.sort_container);
        assertEquals("Source " + tag, page.getDataList().get(0).title);

        // a drag of the last drama to the top moves it past the others, as the touch helper swaps them
        Collections.swap(page.getDataList(), 2, 1);
        Collections.swap(page.getDataList(), 1, 0);
        tapAction(sort);
        // The sort screen is expected to finish once the new order is saved.
        assertTrue("never saved", idleUntil(sort::isFinishing));
        assertEquals(1, Call.num(dramaRow("Delta " + tag).get("group_index")));
        assertEquals(2, Call.num(dramaRow("Source " + tag).get("group_index")));
        assertEquals(3, Call.num(dramaRow("Bend " + tag).get("group_index")));
    }

    /** The title bar's text action: its tap target is the action's container around the text. */
    private static void tapAction(Activity screen) {
        // Clicks the parent of the title bar's text view, and the assert fails unless that click
        // is handled.
        assertTrue(((View) ((TextActionTitleBar) screen.findViewById(R.id.title_bar)).getTextActionView().getParent()).performClick());
    }

    /** The next started activity of the class, skipping others (the queue is shared). */
    private static Intent next(Activity from, Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        // On each round the application's whole queue is drained. An intent of another class is
        // popped and dropped, and the first match ends the wait.
        assertTrue(type.getSimpleName() + " never started", idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /**
     * Starts the target for result with request code 7 from a new launcher and pops the queued
     * intent. It checks the intent's class, then builds the activity from it so the extras reach
     * the screen as they were started.
     */
    private <T extends Activity> Activity open(Intent target, Class<T> type) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        from.startActivityForResult(target, 7);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Seeds a serial owned by me at the head of drama_groups and returns its fresh id.
     */
    private String serial(String title) {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", me, "title", title,
                    "title_image", "", "category", "", "desc", "", "created", String.valueOf(System.currentTimeMillis() / 1000)));
            return id;
        }
    }

    /**
     * Seeds a released drama owned by me at the head of dramas. An empty group with index 0 makes
     * it a free drama; otherwise it sits in that serial at that index.
     */
    private String drama(String title, String group, int index) {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("dramas").add(0, Call.map("drama_id", id, "user_id", me, "group_id", group, "group_index", index,
                    "title", title, "title_image", "", "category", "", "is_release", "1", "created", String.valueOf(System.currentTimeMillis() / 1000)));
            return id;
        }
    }

    /**
     * Exactly one dramas row may carry the title. The row itself is returned, and callers read its
     * fields after the lock is released.
     */
    private Map<String, Object> dramaRow(String title) {
        synchronized (server) {
            List<Map<String, Object>> found = Call.where(server.getStore().list("dramas"), "title", title);
            assertEquals(1, found.size());
            return found.get(0);
        }
    }

    /** The list's row (its direct child) that shows the text, once laid out. */
    private static View row(RecyclerView list, String text) {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView whose text equals the string exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs for at most 20 s of wall-clock time. Each round checks the condition, then advances
        // the looper 200 ms and sleeps 20 ms; on timeout it returns false without a last check.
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
