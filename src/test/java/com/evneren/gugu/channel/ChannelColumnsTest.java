/*
 * Robolectric tests for a channel's columns: creating them from the home-show screen, renaming and
 * deleting them on the manage screen. setUp creates a user and a channel the user belongs to, then
 * logs in; the tests then seed columns or works when they need them. They drive screens through
 * their open helpers or through the intents the screens start. At the end they read
 * channel_columns and channel_contents under the server lock to check what the app sent. find and
 * idleUntil work as in the details test: search by visible text, and poll while running the main
 * looper.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelHomeShowActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnManageActivityController;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A channel's columns: the chief editor opens "排首页" from the channel page and adds columns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelColumnsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" followed by the last eight digits of nanoTime, e.g. a nanoTime ending 87654321 gives
     * "13787654321".
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * Set in setUp, derived from the phone, so each run gets its own channel.
     */
    private String channelId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            channelId = "col" + phone;
            // Index 0 puts the new channel first in the store's channel list.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Column Harbor " + phone, "desc", "", "title_image", "", "tags", ""));
            // member_type 1 records the user as a member of the channel.
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; the array slot receives either the profile or the error.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void addedColumnsAreStoredAndListedInOrder() throws Exception {
        ActivityController<ChannelHomeShowActivity> showing = openHomeShow();
        Activity show = showing.get();
        RecyclerView list = show.findViewById(R.id.rv_home_show);
        // no column yet: the empty state offers to create one
        View empty = find(list, show.getString(R.string.activity_channel_home_show_empty));
        assertNotNull("no empty state", empty);
        // Tapping the empty state opens the create-column dialog that createColumn then fills.
        assertTrue(empty.performClick());
        createColumn("Sea Tales", false);
        assertTrue("first column not listed", idleUntil(() -> find(list, "Sea Tales") != null));

        // the second one, from the manage screen's title action
        assertTrue(show.findViewById(R.id.tv_manager).performClick());
        // The manage screen's intent is taken from the home-show activity. Pausing and stopping
        // the home-show controller mimics leaving that screen while the manage screen is in front.
        Intent manage = shadowOf(show).getNextStartedActivity();
        showing.pause().stop();
        // The activity class comes from the intent's component, and plain Activity is used when
        // the intent has none.
        Activity mgr = Robolectric.buildActivity(manage.getComponent() == null ? Activity.class
                : Class.forName(manage.getComponent().getClassName()).asSubclass(Activity.class), manage).setup().get();
        assertTrue("manage list never loaded", idleUntil(() -> find(mgr.getWindow().getDecorView(), "Sea Tales") != null));
        Thread.sleep(1100);
        View action = find(mgr.getWindow().getDecorView(), show.getString(R.string.activity_channel_column_manage_action));
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        assertTrue(action.performClick());
        createColumn("Night Acts", true);
        assertTrue("manage list lacks the new column",
                idleUntil(() -> find(mgr.getWindow().getDecorView(), "Night Acts") != null));

        // Columns are read in store order, so index 0 is the first created. The first column
        // should have is_public 1; the second, created with hidden true, should have 0.
        List<Map<String, Object>> cols;
        synchronized (server) {
            cols = new ArrayList<>(Call.where(server.getStore().list("channel_columns"), "channel_id", channelId));
        }
        assertEquals(2, cols.size());
        assertEquals("Sea Tales", cols.get(0).get("name"));
        assertEquals(1, cols.get(0).get("is_public"));
        assertEquals("Night Acts", cols.get(1).get("name"));
        assertEquals(0, cols.get(1).get("is_public"));

        // back on the home-show screen: it hears of the new column and lists both
        showing.start().resume();
        assertTrue("home show lacks the new column", idleUntil(() -> find(list, "Night Acts") != null && find(list, "Sea Tales") != null));
        assertEquals(String.format(show.getString(R.string.activity_channel_home_show_recyclerview_item_column_num), "2"),
                ((TextView) show.findViewById(R.id.tv_column_num)).getText().toString());
    }

    @Test
    public void emptyOrOverlongColumnNameIsRefused() throws Exception {
        Activity show = openHomeShow().get();
        RecyclerView list = show.findViewById(R.id.rv_home_show);
        assertTrue(find(list, show.getString(R.string.activity_channel_home_show_empty)).performClick());
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a name takes at most 10 characters: a longer one is not taken in
        EditText name = dialog.findViewById(R.id.et_desc);
        // "Eleven Char" has eleven characters; the field keeps none of it, so its text stays
        // empty.
        name.setText("Eleven Char");
        assertEquals("", name.getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_next).performClick());
        // Tapping next with an empty name shows the prompt toast, the dialog stays open, and no
        // column is stored.
        assertTrue("no prompt", idleUntil(() -> "请输入栏目名称".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(dialog.isShowing());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("channel_columns"), "channel_id", channelId).isEmpty());
        }
    }

    @Test
    public void manageScreenRenamesAColumnAndDeletesOnlyAnEmptyOne() throws Exception {
        // "full" gets one work and "spare" none, so only spare can be deleted.
        String full = "cf" + phone, spare = "cs" + phone;
        synchronized (server) {
            server.getStore().list("channel_columns").add(Call.map("column_id", full, "channel_id", channelId, "name", "Old Reef", "type", 1, "is_public", 1));
            server.getStore().list("channel_columns").add(Call.map("column_id", spare, "channel_id", channelId, "name", "Spare Bay", "type", 1, "is_public", 1));
            server.getStore().list("channel_contents").add(Call.map("column_id", full, "obj_id", "cw" + phone, "obj_type", 1, "obj_name", "Kelp Tale", "obj_img", "", "show", 1));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelColumnManageActivityController.open(from, channelId);
        Activity mgr = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = mgr.getWindow().getDecorView();
        assertTrue("columns never listed", idleUntil(() -> find(root, "Old Reef") != null && find(root, "Spare Bay") != null));

        // renaming: an emptied name is not sent, a new one is stored and listed
        assertTrue(row(find(root, "Old Reef")).findViewById(R.id.iv_alter).performClick());
        assertTrue("no rename dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_desc);
        // An emptied name is not sent; the dialog stays open.
        name.setText("");
        assertTrue(rename.findViewById(R.id.btn_next).performClick());
        assertTrue(rename.isShowing());
        name.setText("Coral Row");
        assertTrue(rename.findViewById(R.id.btn_next).performClick());
        assertTrue("rename never listed", idleUntil(() -> find(root, "Coral Row") != null));
        synchronized (server) {
            assertEquals("Coral Row", Call.where(server.getStore().list("channel_columns"), "column_id", full).get(0).get("name"));
        }

        // a column that holds works is not deleted; an empty one is
        Thread.sleep(1100);
        // Long-pressing a row opens a menu dialog; its entry labelled 删除 starts the delete. For
        // the column holding a work the screen answers with the not-empty toast.
        assertTrue(row(find(root, "Coral Row")).performLongClick());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick());
        assertTrue("no refusal", idleUntil(() -> mgr.getString(R.string.toast_channel_delete_column_not_empty).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        Thread.sleep(1100);
        assertTrue(row(find(root, "Spare Bay")).performLongClick());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick());
        // The empty column must leave the list, and the store must drop it while keeping the full
        // one.
        assertTrue("empty column still listed", idleUntil(() -> find(root, "Spare Bay") == null));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("channel_columns"), "column_id", spare).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("channel_columns"), "column_id", full).size());
        }
    }

    @Test
    public void renameDeletesAndTypesOverTheSelectedText() throws Exception {
        String col = "cr" + phone;
        synchronized (server) {
            server.getStore().list("channel_columns").add(Call.map("column_id", col, "channel_id", channelId, "name", "Old Reef", "type", 1, "is_public", 1));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelColumnManageActivityController.open(from, channelId);
        Activity mgr = Robolectric.buildActivity(BackTitleBarContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = mgr.getWindow().getDecorView();
        assertTrue("columns never listed", idleUntil(() -> find(root, "Old Reef") != null));
        assertTrue(row(find(root, "Old Reef")).findViewById(R.id.iv_alter).performClick());
        assertTrue("no rename dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_desc);
        // the selected "Reef" is deleted whole
        name.getText().delete(4, 8);
        assertEquals("Old ", name.getText().toString());
        // a new name typed over the selected whole name takes its place
        name.getText().replace(0, name.length(), "Coral Row");
        assertEquals("Coral Row", name.getText().toString());
        assertTrue(rename.findViewById(R.id.btn_next).performClick());
        assertTrue("rename never listed", idleUntil(() -> find(root, "Coral Row") != null));
        synchronized (server) {
            assertEquals("Coral Row", Call.where(server.getStore().list("channel_columns"), "column_id", col).get(0).get("name"));
        }
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The channel page, then its "排首页" task. */
    private ActivityController<ChannelHomeShowActivity> openHomeShow() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        RecyclerView page = main.findViewById(R.id.recycler_view);
        View task = find(page.findViewHolderForAdapterPosition(0).itemView, "排首页");
        assertNotNull("no 排首页 task", task);
        while (!(task.getParent() instanceof RecyclerView)) task = (View) task.getParent();
        assertTrue(task.performClick());
        Intent next = null;
        // Reads up to five started intents, skipping any that are not for ChannelHomeShowActivity.
        for (int i = 0; i < 5 && (next == null || !ChannelHomeShowActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ChannelHomeShowActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChannelHomeShowActivity> showing = Robolectric.buildActivity(ChannelHomeShowActivity.class, next).setup();
        Activity show = showing.get();
        RecyclerView list = show.findViewById(R.id.rv_home_show);
        // Loading is done once the list shows either the empty state or the visible fl_head.
        assertTrue("columns never loaded", idleUntil(() -> find(list, show.getString(R.string.activity_channel_home_show_empty)) != null
                || show.findViewById(R.id.fl_head).getVisibility() == View.VISIBLE));
        return showing;
    }

    /** Fills the create-column dialog shown last and confirms it. */
    private void createColumn(String name, boolean hidden) throws Exception {
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no column dialog", dialog);
        assertTrue("column dialog not shown", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_desc)).setText(name);
        // Tapping open_layout creates the column hidden; the first test checks that this is stored
        // as is_public 0.
        if (hidden) assertTrue(dialog.findViewById(R.id.open_layout).performClick());
        assertTrue(dialog.findViewById(R.id.btn_next).performClick());
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given text exactly.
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
     * Polls for up to 20 seconds, running 200 ms of main-looper work and sleeping 20 ms per round;
     * it returns false on timeout.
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
