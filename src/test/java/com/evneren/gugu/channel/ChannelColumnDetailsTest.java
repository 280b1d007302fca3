/*
 * Robolectric tests for the column details screen, run against an in-process stub server. Each
 * test works in four steps: setUp seeds a channel, one column and four works into the server's
 * store and then logs in; open() starts the screen through its controller; the test taps views
 * found by their visible text; finally the test reads the store back to see what the screen sent.
 * Every read or write of the store locks on the server object. idleUntil runs the main looper
 * between polls, so UI work posted by background responses actually runs.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnDetailsActivityController;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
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

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A column's details: its works, and the ones its channel's home shows, chosen by the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class ChannelColumnDetailsTest {
    /**
     * The stub server the hosted application sends its requests to; tests seed and read its store
     * directly.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("130%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The phone's last four digits, e.g. "13012345678" gives "5678". They are appended to work
     * names so this run's rows can be told apart on screen and in the store.
     */
    private final String tail = phone.substring(7);
    /**
     * Channel and column ids are built from the phone, so each run gets its own rows in the store.
     */
    private final String channelId = "cold" + phone;
    private final String columnId = "colc" + phone;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission prompts do not stop the
        // start flow or later screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // StartActivity runs the app's launch path; the wait below ends once it starts its next
        // activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Seeding under the server lock keeps it from interleaving with requests the server is
        // serving.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Index 0 puts the new channel first in the store's channel list.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Shelf Harbor " + phone, "desc", "", "title_image", "", "tags", ""));
            // Records the user as a member of the channel with member_type 1.
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
            server.getStore().list("channel_columns").add(Call.map("column_id", columnId, "channel_id", channelId, "name", "Shelf", "type", 1, "is_public", 1));
            String[] names = {"Amber", "Birch", "Cedar", "Dune"};
            for (int i = 0; i < names.length; i++) {
                // Only the first work, "Amber"+tail, starts with show 1, so shown() begins as [1,
                // 0, 0, 0].
                server.getStore().list("channel_contents").add(Call.map("column_id", columnId, "obj_id", "w" + i + phone, "obj_type", 1,
                        "obj_name", names[i] + tail, "obj_img", "", "obj_time", "2026-12-0" + (i + 1), "show", i == 0 ? 1 : 0));
            }
        }
        // The one-slot array lets either lambda record its result: the profile or the error. Login
        // runs on the io scheduler, and idleUntil polls until one of them arrives.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The assertion message prints whatever login returned, so a failed login shows its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void chosenWorksAreShownOnTheChannelHome() throws Exception {
        // Amber starts shown; tapping the show buttons of Birch and Dune and saving should store
        // [1, 1, 0, 1]. The screen finishing is taken as the sign that the save went through.
        Activity details = open();
        View root = details.getWindow().getDecorView();
        assertTrue(action(root, "Birch" + tail).performClick());
        assertTrue(action(root, "Dune" + tail).performClick());
        assertTrue(save(root).performClick());
        assertTrue("home choice never saved", idleUntil(details::isFinishing));
        assertEquals("[1, 1, 0, 1]", shown().toString());
    }

    @Test
    public void tooFewChosenWorksAreNotSaved() throws Exception {
        // Amber plus Birch make only two chosen works, and the test expects save to be refused:
        // the screen stays open and the store keeps [1, 0, 0, 0].
        Activity details = open();
        View root = details.getWindow().getDecorView();
        assertTrue(action(root, "Birch" + tail).performClick());
        assertTrue(save(root).performClick());
        // There is no event to wait for, so the looper is pumped five times of 200 ms before
        // checking that nothing happened.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertFalse(details.isFinishing());
        assertEquals("[1, 0, 0, 0]", shown().toString());
    }

    @Test
    public void selectedWorksAreRemovedFromTheColumn() throws Exception {
        Activity details = open();
        View root = details.getWindow().getDecorView();
        Dialog dialog = chooseForRemoval(root, "Birch", "Cedar");
        assertTrue(clickable(find(dialog.getWindow().getDecorView(), app.getString(R.string.dialog_channel_column_works_remove))).performClick());
        // Both rows must leave the screen; the store should then hold only Amber and Dune, in
        // their seeded order.
        assertTrue("works never removed", idleUntil(() -> find(root, "Birch" + tail) == null && find(root, "Cedar" + tail) == null));
        assertEquals("[Amber" + tail + ", Dune" + tail + "]", names(columnId).toString());
    }

    @Test
    public void selectedWorkIsMovedToTheColumnPicked() throws Exception {
        // A second column in the same channel, to serve as the move target.
        String other = "colo" + phone;
        synchronized (server) {
            server.getStore().list("channel_columns").add(Call.map("column_id", other, "channel_id", channelId, "name", "Drawer" + tail, "type", 1, "is_public", 1));
        }
        Activity details = open();
        View root = details.getWindow().getDecorView();
        Dialog dialog = chooseForRemoval(root, "Dune");
        assertTrue(clickable(find(dialog.getWindow().getDecorView(), app.getString(R.string.dialog_channel_column_works_remove_other))).performClick());
        // The column picker is the latest dialog, opened by the move option.
        Dialog columns = ShadowDialog.getLatestDialog();
        View list = columns.getWindow().getDecorView();
        assertTrue("columns never listed", idleUntil(() -> find(list, "Drawer" + tail) != null));
        assertTrue(clickable(find(list, "Drawer" + tail)).performClick());
        assertTrue(clickable(find(list, app.getString(R.string.quit_ok))).performClick());
        assertTrue("work never moved", idleUntil(() -> find(root, "Dune" + tail) == null));
        assertEquals("[Dune" + tail + "]", names(other).toString());
        // Four seeded works minus the moved Dune leaves three.
        assertEquals(3, names(columnId).size());
    }

    @Test
    public void removeOnAnEmptyColumnKeepsTheScreen() throws Exception {
        // A column with no works, so the screen shows its empty state.
        String bare = "cole" + phone;
        synchronized (server) {
            server.getStore().list("channel_columns").add(Call.map("column_id", bare, "channel_id", channelId, "name", "Bare", "type", 1, "is_public", 1));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelColumnDetailsActivityController.open(from, channelId, bare, "Bare");
        // The intent the controller started is fed to a freshly built container activity, as
        // open() does.
        Activity details = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = details.getWindow().getDecorView();
        assertTrue("empty column never shown", idleUntil(() -> find(root, app.getString(R.string.comic_empty)) != null));
        // Climbs from the column count view until an ancestor holds tv_action, the tool bar's
        // remove action.
        View bar = root.findViewById(R.id.tv_column_num);
        while (bar.findViewById(R.id.tv_action) == null) bar = (View) bar.getParent();
        assertTrue(bar.findViewById(R.id.tv_action).performClick());
        // One looper pass; the screen must stay open and still show the empty state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(details.isFinishing());
        assertNotNull(find(root, app.getString(R.string.comic_empty)));
    }

    /** Taps the tool bar's remove (it sits in the refresh layout above the list), the works, then remove again. */
    private Dialog chooseForRemoval(View root, String... works) {
        // The first work's row sits directly in the works list, and the tool bar is one of the
        // list's siblings.
        RecyclerView list = (RecyclerView) row(find(root, works[0] + tail)).getParent();
        ViewGroup holder = (ViewGroup) list.getParent();
        View bar = null;
        // Picks the sibling that holds tv_column_num; if several match, the last one wins.
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i).findViewById(R.id.tv_column_num) != null && holder.getChildAt(i) != list) bar = holder.getChildAt(i);
        }
        assertNotNull("no remove tool bar", bar);
        View remove = bar.findViewById(R.id.tv_action);
        assertTrue(remove.performClick());
        for (String w : works) assertTrue(row(find(root, w + tail)).performClick());
        assertTrue(remove.performClick());
        // The dialog opened by the second remove tap is the latest one the shadow recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Names of every content row in the given column, in store order, collected into a new list
     * under the server lock.
     */
    private List<Object> names(String column) {
        synchronized (server) {
            List<Object> out = new java.util.ArrayList<>();
            for (Map<String, Object> w : Call.where(server.getStore().list("channel_contents"), "column_id", column)) out.add(w.get("obj_name"));
            return out;
        }
    }

    /**
     * Climbs to the nearest ancestor, or the view itself, that has a click listener; text views
     * inside rows often have none.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The list row that holds a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Starts the details screen for columnId through its controller and waits until the last
     * seeded work, Dune, is listed. That shows the works request has come back.
     */
    private Activity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelColumnDetailsActivityController.open(from, channelId, columnId, "Shelf");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity details = Robolectric.buildActivity(BackTitleBarContainerActivity.class, next).setup().get();
        View root = details.getWindow().getDecorView();
        assertTrue("works never listed", idleUntil(() -> find(root, "Dune" + tail) != null));
        return details;
    }

    /**
     * The show flags of columnId's contents, in store order; the tests compare them with strings
     * such as "[1, 0, 0, 0]".
     */
    private List<Object> shown() {
        synchronized (server) {
            List<Object> out = new java.util.ArrayList<>();
            for (Map<String, Object> w : Call.where(server.getStore().list("channel_contents"), "column_id", columnId)) out.add(w.get("show"));
            return out;
        }
    }

    /** The show-on-home button of a work's row. */
    private static View action(View root, String name) {
        View v = find(root, name);
        while (v.findViewById(R.id.tv_action) == null) v = (View) v.getParent();
        return v.findViewById(R.id.tv_action);
    }

    private View save(View root) {
        View v = find(root, app.getString(R.string.save));
        assertNotNull("no save action", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     * isShown() skips views that are hidden or have a hidden ancestor.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 seconds. Each round runs 200 ms of main-looper work, then sleeps 20 ms so
     * background threads can deliver. A timeout returns false, and the caller's assertion fails
     * with its message.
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
