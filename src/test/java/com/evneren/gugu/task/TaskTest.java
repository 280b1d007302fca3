/*
 * Exercises the task screens against the in-process stub server, with a setUp that lets the start
 * screen move on, seeds the daily follow and share task definitions once, registers a user holding
 * 3 coins who already follows someone, and logs in through the app's account repository. Each test
 * adds its own rows to the server's store, opens a screen through its static open method and
 * replays the started intent. It then acts on the views and checks both what is shown and the
 * user's coins or gems in the store. As the asserts show, type 2 rewards land in coins and type 1
 * rewards in gems. The helpers find visible text, climb to a list row, claim or redeem through the
 * task repository, and pump the main looper until a condition holds.
 */
package com.evneren.gugu.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.task.TaskActivity;
import com.evneren.gugu.module.task.TaskNewActivity;
import com.evneren.gugu.module.task.dialog.TaskShareChuman;
import com.evneren.gugu.modules.club.activity.DailyActivity;
import com.evneren.gugu.modules.invite_activity.InviteProgressBar;
import com.evneren.gugu.modules.invite_activity.value.InviteProgressBarVal;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.core.exception.ApiException;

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

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The daily task list and claiming a done task's reward, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TaskTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A random 11-digit phone gives each test's setUp a fresh user: a nanoTime remainder of 42
     * gives 13700000042.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * This is the stored user map; tests read its coins and gems under the server's lock to see
     * what the back end paid out.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // a tall screen, so every row of the lists (newbie, invite, special and daily tasks) is laid out
        RuntimeEnvironment.setQualifiers("+h2000dp");
        // Grants every permission the app's manifest requests, for all tests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen and waits until it has started another activity, so the tests
        // begin after its start-up work.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The store outlives a single test, so the definitions are added only when type 9 is
            // missing, which keeps duplicates out.
            if (Call.where(server.getStore().list("task_defs"), "type_id", "9").isEmpty()) {
                // the back end's daily tasks: following an author is done once the user follows someone
                server.getStore().list("task_defs").add(Call.map("type_id", "9", "name", "关注作者", "reward_type", 2,
                        "reward_num", 10, "total_count", 1, "done_list", "follow_objs", "done_key", "follower_id"));
                server.getStore().list("task_defs").add(Call.map("type_id", "7", "name", "分享作品", "reward_type", 2,
                        "reward_num", 5, "total_count", 1, "done_list", "shares", "done_key", "user_id"));
            }
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "tasker" + me.get("user_id"));
            // The user starts with 3 coins, and the asserts add rewards to this, e.g. 3 + 10 from
            // the follow task gives 13.
            me.put("coins", 3);
            // This user's follow makes the follow task (done on follow_objs keyed by follower_id)
            // done from the start.
            server.getStore().list("follow_objs").add(Call.map("follower_id", me.get("user_id"), "obj_type", 1, "obj_id", 1L));
        }
        // Either the profile or the failure fills the slot, so the wait shows that login finished,
        // not that it succeeded.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void doneTaskRewardIsTaken() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the screen from a plain activity, and replaying the started intent gives
        // TaskActivity exactly the extras open put in it.
        TaskActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        assertTrue("no tasks shown", idleUntil(() -> find(tasks, "关注作者") != null && find(tasks, "分享作品") != null));
        // The coin box totals the type 2 task rewards, 10 + 5 = 15, with none taken yet.
        assertNotNull("coin box", find(tasks, "0/15"));
        View follow = row(find(tasks, "关注作者"));
        View share = row(find(tasks, "分享作品"));
        // The done follow task offers the claim label, while the undone share task offers the
        // go-do label.
        assertEquals(app.getString(R.string.creating_lingqu), ((TextView) follow.findViewById(R.id.btn)).getText().toString());
        assertEquals("去完成", ((TextView) share.findViewById(R.id.btn)).getText().toString());

        follow.findViewById(R.id.btn).performClick();
        // Taking the follow reward moves the box to 10/15.
        assertTrue("not taken", idleUntil(() -> find(tasks, "10/15") != null));
        View taken = row(find(tasks, "关注作者"));
        assertEquals(View.GONE, taken.findViewById(R.id.btn).getVisibility());
        assertEquals(View.VISIBLE, taken.findViewById(R.id.icon_tick).getVisibility());
        assertNotNull("no reward dialog", ShadowDialog.getLatestDialog());
        synchronized (server) {
            // The user now holds 3 starting coins plus the 10-coin reward.
            assertEquals(13, me.get("coins"));
        }
    }

    @Test
    public void recreatedTaskScreenShowsOneTaskList() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        ActivityController<TaskActivity> tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        assertTrue(idleUntil(() -> find(tasks.get(), "关注作者") != null));
        tasks.recreate();
        assertTrue(idleUntil(() -> find(tasks.get(), "关注作者") != null));
        // After recreate the fragment container holds a single child, so the recreated screen did
        // not stack a second task list on the restored one.
        assertEquals(1, ((ViewGroup) tasks.get().findViewById(R.id.fragment)).getChildCount());
    }

    @Test
    public void undoneOrTakenRewardIsRefused() throws Exception {
        // The share task has no share stored for this user, so it is refused; the follow task is
        // done, taken once, and then refused as already taken, leaving coins at 3 + 10.
        assertEquals("error_2102", claim("7"));
        assertEquals("ok", claim("9"));
        assertEquals("error_2103", claim("9"));
        synchronized (server) {
            assertEquals(13, me.get("coins"));
        }
    }

    /**
     * Special tasks in the daily task list (below the newbie tasks the answer leads with): a done task's claim button
     * takes its reward once and the row shows it taken; an undone task offers no claim.
     */
    @Test
    public void doneSpecialTaskRewardIsTakenFromTheList() throws Exception {
        // The user id keeps these names unique among rows that earlier tests left in the shared
        // store.
        String tag = String.valueOf(me.get("user_id"));
        synchronized (server) {
            // Newbie definitions and an invite grade are seeded only when absent, as earlier tests
            // may have left them.
            if (Call.where(server.getStore().list("task_defs"), "newbie", true).isEmpty()) {
                // the newbie tasks: avatar, nickname, first work, signature
                for (String[] t : new String[][]{{"1", "上传头像"}, {"2", "修改昵称"}, {"3", "发布作品"}, {"4", "编辑签名"}}) {
                    server.getStore().list("task_defs").add(Call.map("type_id", t[0], "name", t[1], "reward_type", 1,
                            "reward_num", 1, "total_count", 1, "newbie", true));
                }
            }
            if (server.getStore().list("invite_award_grades").isEmpty()) {
                server.getStore().list("invite_award_grades").add(Call.map("grade", 1, "num", 3, "gems", 30));
            }
            // Status 1 marks Draw done and status 0 marks Write undone; here the reward fields are
            // strings.
            server.getStore().list("special_tasks").add(Call.map("task_id", "d" + tag, "name", "Draw" + tag, "reward_type", "2",
                    "reward_num", "7", "jump_url", "h5/task", "status", 1));
            server.getStore().list("special_tasks").add(Call.map("task_id", "w" + tag, "name", "Write" + tag, "reward_type", "1",
                    "reward_num", "2", "jump_url", "h5/task", "status", 0));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DailyActivity.open(from, DailyActivity.TYPE_NO_ADD_CLUB, DailyActivity.JUMP_TYPE_CLUB);
        Activity daily = Robolectric.buildActivity(DailyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no special tasks shown", idleUntil(() -> find(daily, "Draw" + tag) != null && find(daily, "Write" + tag) != null));
        View write = row(find(daily, "Write" + tag));
        // The undone task shows the unfinished marker and no claim button.
        assertEquals(View.VISIBLE, write.findViewById(R.id.publish_unfinish).getVisibility());
        assertEquals(View.GONE, write.findViewById(R.id.publish_lingqu).getVisibility());

        View draw = row(find(daily, "Draw" + tag));
        draw.findViewById(R.id.publish_lingqu).performClick();
        assertTrue("not taken", idleUntil(() -> row(find(daily, "Draw" + tag)).findViewById(R.id.get_reward).isShown()));
        assertEquals(View.GONE, row(find(daily, "Draw" + tag)).findViewById(R.id.publish_lingqu).getVisibility());
        synchronized (server) {
            // Draw's 7 coins on the 3 starting coins give 10; Write's gem reward is never claimed,
            // so gems stay 0.
            assertEquals(10, me.get("coins"));
            assertEquals(0, me.get("gems"));
        }
    }

    /** The invite row's bar takes its width from the milestones it is given, also when they come after it was laid out. */
    @Test
    public void inviteBarWidensForMilestonesGivenAfterLayout() throws Exception {
        synchronized (server) {
            if (Call.where(server.getStore().list("task_defs"), "newbie", true).isEmpty()) {
                for (String id : new String[]{"1", "2", "3", "4"}) {
                    server.getStore().list("task_defs").add(Call.map("type_id", id, "name", "New" + id, "reward_type", 1,
                            "reward_num", 1, "total_count", 1, "newbie", true));
                }
            }
            // Cleared and reset to a single grade, so the bar is laid out first for one milestone,
            // before the three given below.
            server.getStore().list("invite_award_grades").clear();
            server.getStore().list("invite_award_grades").add(Call.map("grade", 1, "num", 3, "gems", 30));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DailyActivity.open(from, DailyActivity.TYPE_NO_ADD_CLUB, DailyActivity.JUMP_TYPE_CLUB);
        Activity daily = Robolectric.buildActivity(DailyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits until the bar has a laid-out width, so that setData comes after layout, which is
        // the case under test.
        assertTrue("no invite bar", idleUntil(() -> daily.findViewById(R.id.invite_progress_bar) != null
                && daily.findViewById(R.id.invite_progress_bar).getWidth() > 0));
        InviteProgressBar bar = daily.findViewById(R.id.invite_progress_bar);
        InviteProgressBarVal val = new InviteProgressBarVal();
        val.maxVal = 9;
        val.arrPoint = new int[]{3, 6, 9};
        val.arrGems = new int[]{30, 60, 90};
        bar.setData(val);
        // Three rounds of looper time let the new size be laid out.
        idleUntil(() -> false, 3);
        // With three milestones the width is one and a half screen widths plus 40dp, e.g. 1620 px
        // plus 40dp in pixels on a 1080 px wide screen.
        assertEquals(ScreenUtil.getWidthPixels() * 3 / 2 + ScreenUtil.dpToPx(40), bar.getWidth());
    }

    /** The task centre's newbie tab lists the stored newbie tasks under their group; a done one's reward is taken once. */
    @Test
    public void doneNewbieTaskRewardIsTaken() throws Exception {
        String tag = String.valueOf(me.get("user_id"));
        synchronized (server) {
            // done_field avatar ties this task to the avatar set below, so Avatar is done, while
            // Guide has status 0 and stays undone.
            server.getStore().list("newbie_tasks").add(Call.map("task_id", "a" + tag, "task_title", "Avatar" + tag, "title_name",
                    "Group" + tag, "reward_type", 1, "reward_num", 5, "total_count", 1, "done_field", "avatar"));
            server.getStore().list("newbie_tasks").add(Call.map("task_id", "g" + tag, "task_title", "Guide" + tag, "title_name",
                    "Group" + tag, "reward_type", 2, "reward_num", 4, "status", 0));
            me.put("avatar", "avatar.jpg");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskNewActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskNewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no newbie tasks shown", idleUntil(() -> find(tasks, "Group" + tag) != null && find(tasks, "Guide" + tag) != null));
        assertEquals("去完成", ((TextView) row(find(tasks, "Guide" + tag)).findViewById(R.id.btn)).getText().toString());
        row(find(tasks, "Avatar" + tag)).findViewById(R.id.btn).performClick();
        assertTrue("not taken", idleUntil(() -> row(find(tasks, "Avatar" + tag)).findViewById(R.id.icon_tick).isShown()));
        synchronized (server) {
            // Avatar's type 1 reward of 5 lands in gems.
            assertEquals(5, me.get("gems"));
        }
    }

    /** Claims through the app's task repository; "ok" or the back end's error code. */
    private String claim(String typeId) throws Exception {
        Object[] out = new Object[1];
        // The completion handler covers a claim that completes without a value; an error yields
        // its ApiException code, or for any other failure the throwable's string.
        RepositoryProvider.providerMyTask().TaskReceiveRequest(typeId)
                .subscribe(o -> out[0] = "ok", e -> out[0] = e instanceof ApiException ? ((ApiException) e).getCode() : e, () -> {
                    if (out[0] == null) out[0] = "ok";
                });
        assertTrue(idleUntil(() -> out[0] != null));
        return String.valueOf(out[0]);
    }

    private static View row(View v) {
        // Climbs parents until the next parent is the RecyclerView and returns the list item that
        // holds v, so v must sit inside a RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Searches depth-first and returns the first shown TextView whose whole text equals the
        // string, skipping hidden views.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 s of real time, each pass giving the main looper 200 ms and background
        // threads a 20 ms sleep; one last check runs after the deadline.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Runs a fixed number of rounds; given a condition that never holds, it only advances the
     * looper.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Once every coin task's reward is taken, the coin box opens once with the operator's gain. */
    @Test
    public void coinBoxOpensOnceAfterEveryCoinTask() throws Exception {
        synchronized (server) {
            // The box pays 20 of type 2, and the share row makes the share task done, so both coin
            // tasks can be claimed.
            server.getStore().config.put("task_box_gain", Call.map("res_type", 2, "res_value", 20));
            server.getStore().list("shares").add(Call.map("user_id", me.get("user_id")));
        }
        assertEquals("ok", claim("9"));
        assertEquals("ok", claim("7"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The two claims bring the box to 15/15.
        assertTrue("box not ready", idleUntil(() -> find(tasks, "15/15") != null));
        assertTrue(tasks.findViewById(R.id.box).performClick());
        assertTrue("no gain", idleUntil(() -> {
            synchronized (server) {
                // The 3 starting coins plus 10 and 5 from the tasks plus 20 from the box make 38.
                return Call.num(me.get("coins")) == 38;
            }
        }));
        Object[] again = new Object[1];
        RepositoryProvider.providerMyTask().OpenBox().subscribe(o -> again[0] = "ok", e -> again[0] = ((ApiException) e).getCode());
        assertTrue(idleUntil(() -> again[0] != null));
        // A second opening is refused with the same code as a reward already taken.
        assertEquals("error_2103", again[0]);
    }

    /** The redeem code task's dialog takes an operator's code once: its gems go to the user; a used or unknown code is refused. */
    @Test
    public void redeemCodeIsUsedOnce() throws Exception {
        String code = "GIFT" + me.get("user_id");
        synchronized (server) {
            // The obj_id "codes" is the group name that redeem() passes to submitRedeemcode.
            if (Call.where(server.getStore().list("task_defs"), "type_id", "15").isEmpty()) {
                server.getStore().list("task_defs").add(Call.map("type_id", "15", "name", "兑换码", "reward_type", 0, "reward_num", 0,
                        "total_count", 1, "status", 1, "obj_id", "codes", "title_image", ""));
            }
            server.getStore().list("redeem_codes").add(Call.map("code", code, "type", 1, "value", 50, "title", "Gems", "img", ""));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no code task", idleUntil(() -> find(tasks, "兑换码") != null));
        assertTrue(row(find(tasks, "兑换码")).findViewById(R.id.btn).performClick());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input)).setText(code);
        assertTrue(dialog.findViewById(R.id.btn).performClick());
        // The code dialog is replaced by a result dialog that shows the 50 gems as x50.
        assertTrue("not redeemed", idleUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && "x50".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_num)).getText())));
        // A reused code and an unknown code give different errors, and the gems stay at 50.
        assertEquals("error_4604", redeem(code));
        assertEquals("error_4603", redeem("NONE" + code));
        synchronized (server) {
            assertEquals(50, me.get("gems"));
        }
    }

    /** The share task's dialog offers the operator's works to share. */
    @Test
    public void shareTaskDialogOffersTheRecommendedWorks() throws Exception {
        String tag = String.valueOf(me.get("user_id"));
        synchronized (server) {
            // Added at the front, so this work comes first in the recommended list.
            server.getStore().list("task_recommend_works").add(0, Call.map("obj_id", tag, "obj_type", 3, "title", "Tide serial " + tag,
                    "title_image", "", "single_id", "", "token", "", "work_status", 1));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no share task", idleUntil(() -> find(tasks, "分享作品") != null));
        assertTrue(row(find(tasks, "分享作品")).findViewById(R.id.btn).performClick());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no work offered", idleUntil(() -> find(dialog.getWindow().getDecorView(), "Tide serial " + tag) != null));
    }

    /** The follow task's dialog offers the operator's recommended users; its follow button follows the one shown. */
    @Test
    public void followTaskDialogFollowsTheRecommendedUser() throws Exception {
        String ann;
        synchronized (server) {
            // Drops this user's follows, including the one setUp added, so the follow task is
            // undone and its button opens the dialog.
            server.getStore().list("follow_objs").removeIf(f -> me.get("user_id").equals(f.get("follower_id")));
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "Ann" + me.get("user_id"));
            ann = (String) u.get("user_id");
            server.getStore().list("task_recommend_users").add(0, Call.map("user_id", ann, "title", "Ink master " + ann,
                    "desc", "draws daily", "img_list", new java.util.ArrayList<>()));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no follow task", idleUntil(() -> find(tasks, "关注作者") != null
                && "去完成".contentEquals(((TextView) row(find(tasks, "关注作者")).findViewById(R.id.btn)).getText())));
        Shown.tap(row(find(tasks, "关注作者")).findViewById(R.id.btn));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no user offered", idleUntil(() -> find(dialog.getWindow().getDecorView(), "Ink master " + ann) != null));
        Thread.sleep(1000); // the dialog's buttons take one tap a second
        Shown.tap(dialog.findViewById(R.id.sdv_btn));
        assertTrue("not followed", idleUntil(() -> dialog.findViewById(R.id.finish).isShown()));
        synchronized (server) {
            // Exactly one follow of the recommended user was stored.
            assertEquals(1, Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me.get("user_id")), "obj_id", ann).size());
        }
    }

    /** The recommend task's share dialog: once the share SDK reports a share done, the share is recorded and the task is done. */
    @Test
    public void aShareFromTheRecommendTaskIsRecorded() throws Exception {
        synchronized (server) {
            // The recommend task counts as done once an app_shares row holds this user's id.
            if (Call.where(server.getStore().list("task_defs"), "type_id", "11").isEmpty()) {
                server.getStore().list("task_defs").add(Call.map("type_id", "11", "name", "推荐作品", "reward_type", 1,
                        "reward_num", 3, "total_count", 1, "done_list", "app_shares", "done_key", "user_id"));
            }
        }
        int before;
        synchronized (server) {
            // the class's other tests share as this user too
            before = Call.where(server.getStore().list("app_shares"), "user_id", me.get("user_id")).size();
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.open(from);
        Activity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no recommend task", idleUntil(() -> find(tasks, "推荐作品") != null));
        Shown.tap(row(find(tasks, "推荐作品")).findViewById(R.id.btn));
        TaskShareChuman dialog = (TaskShareChuman) ShadowDialog.getLatestDialog();
        // Waits out the dialog's one-tap-a-second limit before tapping.
        Thread.sleep(1000);
        Shown.tap(dialog.findViewById(R.id.share_qq));
        // the share SDK's answer on a done share
        dialog.onShareActionSuccess("QQ", new java.util.HashMap<>());
        // The dialog closing shows that the share was handled.
        assertTrue("share not recorded", idleUntil(() -> !dialog.isShowing()));
        assertTrue(ShadowToast.showedToast("分享成功"));
        synchronized (server) {
            // counted at least once (a request the client sends again under load is counted again, as a server would)
            assertTrue(Call.where(server.getStore().list("app_shares"), "user_id", me.get("user_id")).size() > before);
        }
        // With a share stored, the task row switches to the claim label.
        assertTrue("task not done", idleUntil(() -> app.getString(R.string.creating_lingqu)
                .contentEquals(((TextView) row(find(tasks, "推荐作品")).findViewById(R.id.btn)).getText())));
    }

    private String redeem(String code) throws Exception {
        Object[] out = new Object[1];
        // Passes "codes", the obj_id of the redeem code task definition; every error here is read
        // as an ApiException code.
        RepositoryProvider.providerMyTask().submitRedeemcode("codes", code).subscribe(o -> out[0] = "ok", e -> out[0] = ((ApiException) e).getCode());
        assertTrue(idleUntil(() -> out[0] != null));
        return String.valueOf(out[0]);
    }
}
