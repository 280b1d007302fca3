/*
 * Two Robolectric tests of the achievement and level screens against the in-process stub server.
 * Each test grants permissions, runs the start screen and logs in a freshly registered user. It
 * then seeds the store's lists (honours, matches and their groups, the experience log, experience
 * ways, levels) under the server's monitor. Screens are reached the way the app reaches them: a
 * click or an open() call starts an intent, started() captures it from the launching activity's
 * shadow, and Robolectric builds the target with that intent. Checks read visible text from views
 * and from the honour dialog, waiting through idleUntil.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserLevelActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Honours and experience, from the achievement screen: the honour list and a match honour's place in its match,
 * the experience log under month titles (only the user's own), and the ways to gain experience.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class HonourExpTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Up to eight digits from nanoTime, appended to titles, ids and the phone number so this run's
     * rows are told apart from other rows in the store.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100_000_000L);

    @Test
    public void honoursExperienceLogAndWaysShowFromTheAchievementScreen() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String me = logIn();
        synchronized (server) {
            List<Map<String, Object>> honors = server.getStore().list("honors");
            // Ids come from the list size, e.g. size 4 gives 7004, and the next add, made one row
            // later, gives 7005, so the two never clash.
            honors.add(Call.map("honor_id", 7000 + honors.size(), "user_id", me, "type", 1, "title", "Hot" + tag,
                    "content", "Your serial was hot", "created", "2026-12-01", "group_name", "Serial" + tag));
            // Put at the head of the list; the match honour carries the group and match ids that
            // the match rows below use.
            honors.add(0, Call.map("honor_id", 7000 + honors.size(), "user_id", me, "type", 2, "sp_type", 1, "title", "Match" + tag,
                    "content", "You placed", "created", "2026-12-02", "group_id", "1" + tag, "match_id", "3" + tag));
            // A match row with status 2, reached through the honour's match_id.
            server.getStore().list("matches").add(Call.map("match_id", "3" + tag, "match_name", "Cup" + tag, "status", 2));
            server.getStore().list("match_groups").add(Call.map("match_id", "3" + tag, "group_id", "1" + tag, "vote", 30));
            // Two groups with 30 and 10 votes: the honour's group holds 30 of 40, 75%, and ranks
            // first of two.
            server.getStore().list("match_groups").add(Call.map("match_id", "3" + tag, "group_id", "2" + tag, "vote", 10));
            server.getStore().list("exp_log").add(Call.map("user_id", me, "year", 2026, "month", 12, "remark", "Read" + tag, "create_time", "2026-12-03", "exp", 5));
            server.getStore().list("exp_log").add(Call.map("user_id", me, "year", 2026, "month", 11, "remark", "Drew" + tag, "create_time", "2026-11-20", "exp", 10));
            // Another user's row; the log screen must leave it out.
            server.getStore().list("exp_log").add(Call.map("user_id", "someone else", "year", 2026, "month", 11, "remark", "Theirs" + tag, "create_time", "2026-11-21", "exp", 3));
            // One way to gain experience, holding one entry whose text the ways screen must show.
            server.getStore().list("exp_ways").add(Call.map("type", 1, "name", "Reading" + tag,
                    "list", Arrays.asList(Call.map("content", "Read a chapter" + tag, "exp", "2", "day_limit_exp", 20))));
        }
        // A bare activity whose shadow records the intent that open() starts, so started() can
        // find it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyAchievementActivity.open(from);
        Activity achievement = Robolectric.buildActivity(MyAchievementActivity.class, started(from, MyAchievementActivity.class)).setup().get();

        // honours: both, and the match one tells its place: first of two, 75% of the votes
        achievement.findViewById(R.id.my_honor_btn).performClick();
        // The honour button opens a container activity, built here from the intent the achievement
        // screen started.
        FragmentActivity honours = (FragmentActivity) Robolectric.buildActivity(BackTitleBarContainerActivity.class,
                started(achievement, BackTitleBarContainerActivity.class)).setup().get();
        assertTrue(idleUntil(() -> texts(honours.getWindow().getDecorView()).containsAll(Arrays.asList("Hot" + tag, "Match" + tag))));
        // The clickable ancestor of the honour's title row, clicked to open its detail dialog.
        row(honours.getWindow().getDecorView(), "Match" + tag).performClick();
        assertTrue(idleUntil(() -> dialogTexts(honours).contains("Cup" + tag)));
        // 30 of 40 votes is shown as 75%.
        assertTrue(dialogTexts(honours).stream().anyMatch(t -> t.contains("75%")));
        // First place shows the gold medal text.
        assertTrue(dialogTexts(honours).contains(honours.getString(R.string.medal_gold)));

        // the experience log: the user's two rows under their month titles, not another user's
        Thread.sleep(1100);
        // The experience detail button starts the same container activity, this time holding the
        // log.
        achievement.findViewById(R.id.exp_detail_btn).performClick();
        Activity log = Robolectric.buildActivity(BackTitleBarContainerActivity.class, started(achievement, BackTitleBarContainerActivity.class)).setup().get();
        assertTrue(idleUntil(() -> texts(log.getWindow().getDecorView()).containsAll(Arrays.asList("Read" + tag, "Drew" + tag))));
        List<String> shown = texts(log.getWindow().getDecorView());
        // December's row comes before November's, so the log lists the newest month first.
        assertTrue(shown.indexOf("Read" + tag) < shown.indexOf("Drew" + tag));
        assertFalse(shown.contains("Theirs" + tag));
        // A November month title shows, judged by any visible text containing "11".
        assertTrue(shown.stream().anyMatch(t -> t.contains("11")));

        // the ways to gain experience
        Thread.sleep(1100);
        // The third button opens the container with the ways to gain experience.
        achievement.findViewById(R.id.get_exp_btn).performClick();
        Activity ways = Robolectric.buildActivity(BackTitleBarContainerActivity.class, started(achievement, BackTitleBarContainerActivity.class)).setup().get();
        assertTrue(idleUntil(() -> texts(ways.getWindow().getDecorView()).containsAll(Arrays.asList("Reading" + tag, "Read a chapter" + tag))));
    }

    /** The level page, from the user centre's level badge: the level the experience reaches and what the next one needs. */
    @Test
    public void levelPageShowsTheLevelTheExperienceReaches() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String me = logIn();
        synchronized (server) {
            List<Map<String, Object>> levels = server.getStore().list("user_levels");
            // Levels are seeded only when the list is empty, so thresholds another test already
            // stored are kept: 0 for level 1, 100 for 2, 300 for 3.
            if (levels.isEmpty()) {
                levels.add(Call.map("total_level", 1, "phase", 1, "exp", 0));
                levels.add(Call.map("total_level", 2, "phase", 1, "exp", 100));
                levels.add(Call.map("total_level", 3, "phase", 2, "exp", 300));
            }
            server.getStore().list("exp_log").add(Call.map("user_id", me, "year", 2026, "month", 12, "remark", "Drew" + tag, "create_time", "2026-12-03", "exp", 150));
            // 150 + 100 gives 250 experience in total, at least 100 and below 300, so level 2.
            server.getStore().list("exp_log").add(Call.map("user_id", me, "year", 2026, "month", 12, "remark", "Read" + tag, "create_time", "2026-12-04", "exp", 100));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserLevelActivity.open(from);
        Activity level = Robolectric.buildActivity(NewUserLevelActivity.class, started(from, NewUserLevelActivity.class)).setup().get();
        TextView shown = level.findViewById(R.id.stv_level);
        // Waits until the level view reads exactly "2".
        assertTrue(idleUntil(() -> "2".contentEquals(shown.getText())));
        // 250 of the 300 that level 3 starts from: 50 to go, 150 into the 200 between levels 2 and 3
        assertEquals(level.getString(R.string.new_user_level_offset_exp, 50), ((TextView) level.findViewById(R.id.tv_next_level_exp)).getText().toString());
        ProgressBar bar = level.findViewById(R.id.pb_exp);
        // The bar spans 300 − 100 = 200 between levels 2 and 3, and 250 − 100 = 150 of it is
        // filled.
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());
        assertEquals(View.VISIBLE, level.findViewById(R.id.fl_nor).getVisibility());
    }

    private List<String> dialogTexts(FragmentActivity a) {
        // The dialog is found by its fragment tag; texts are empty while it is absent, has no
        // dialog yet or is not showing, so waits keep polling.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("honorDialog");
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? new ArrayList<>() : texts(d.getDialog().getWindow().getDecorView());
    }

    private String logIn() throws Exception {
        // "138" plus the tag padded to eight digits, e.g. tag 4567 gives "13800004567".
        String phone = "138" + String.format("%08d", Long.parseLong(tag));
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    private Intent started(Activity a, Class<?> c) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains every intent started from the activity each round and keeps the last one for
            // the wanted class; other intents are discarded.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // Fails with the class name if no such intent appears within 20 s.
        assertNotNull("not started: " + c.getSimpleName(), found[0]);
        return found[0];
    }

    /** The clickable row holding that text. */
    private static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        return v;
    }

    private static View find(View v, String text) {
        // Exact text match compared as a CharSequence; the first match in depth-first order wins,
        // hidden views included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Skips GONE and INVISIBLE subtrees, so only on-screen text counts.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            // Runs main-looper tasks due within 200 ms of looper time, then sleeps 20 ms for
            // background threads, until the 20 s deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
