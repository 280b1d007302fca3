/*
 * Robolectric tests that run the older screens of the app, inside HostedApplication, against its
 * stub server. The first test logs a new phone user in through AccountRepository. It then builds
 * each manifest activity under the old packages, apart from the excluded set, and gathers every
 * failure into one assertion. Each other test checks one behaviour: the daily page's receiver
 * registration, task-list analytics events, privacy switches written to the server, and download
 * progress surviving a row rebind. Both idleUntil overloads advance the main looper in 200 ms
 * slices with short real sleeps, so work posted from background threads gets delivered.
 */
package com.evneren.gugu.legacy;

import static com.evneren.gugu.legacy.CreateEditorTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.MyTasksActivity;
import com.evneren.gugu.activity.SetPrivacyActivity;
import com.evneren.gugu.activity.shop.NewShopMineActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.fragment.home.DailyNewFragment;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

/**
 * The older version's screens, registered in the manifest, open for a logged-in user; its task
 * list, privacy switches and package library do their jobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OldScreensTest {
    /**
     * Name prefixes that mark a manifest activity as an old screen; a name must start with one of
     * them to be opened by the sweep test.
     */
    private static final List<String> OLD_PACKAGES = Arrays.asList("com.evneren.gugu.activity.",
            "com.evneren.gugu.create.", "com.evneren.gugu.cloud.", "com.evneren.gugu.lottery.");
    /**
     * Screens that read what their callers hand them (ids, comics, bundles) before they show, and
     * two (SearchActivity, home.HomeActivity) whose layout the current
     * version's screen of the same name holds with views of its own classes; BaseActivity, the
     * others' base, has no layout of its own.
     */
    private static final Set<String> OPENED_WITH_EXTRAS_OR_SHARED_LAYOUT = new HashSet<>(Arrays.asList(
            "activity.ChoicenessMoreActivity", "activity.CloudComicsActivity", "activity.ComicAddGroupActivity",
            "activity.ComicStripDetailActivity", "activity.EditInfoActivity", "activity.FansActivity",
            "activity.FollowActivity", "activity.GroupActivity", "activity.H5Activity", "activity.SearchActivity",
            "activity.create.PublishActivity", "activity.home.HomeActivity", "activity.topic.TopicNewActivity",
            "activity.user.NewEditInfoActivity", "activity.user.UserComicStripActivity", "cloud.CloudActivity",
            "create.activity.CreateActivity", "create.activity.CutImageActivity", "create.activity.DIYActivity",
            "activity.BaseActivity"));

    /**
     * The one stub server that the app's network calls reach; tests hold its lock while changing
     * its store.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachOldScreenOpensAndShowsItsLayout() throws Exception {
        // Grants every permission the manifest requests, so screens that check permissions on
        // create carry on instead of asking.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity finishes its start-up by launching the next screen; waiting for that
        // launch means start-up work is done before logging in. This also takes the launch off the
        // queue.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A fresh 11-digit phone per run, so it does not clash with users already in the shared
        // store: a nanoTime ending in 56789012 gives "13656789012", and 42 is zero-padded to
        // "13600000042".
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // One-slot holder, because the lambdas can only write to an effectively final variable; it
        // ends up holding the profile or the Throwable, and the assertion message prints whichever
        // came back.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());

        List<String> failed = new ArrayList<>();
        int opened = 0;
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name;
            if (OLD_PACKAGES.stream().noneMatch(name::startsWith)
                    || OPENED_WITH_EXTRAS_OR_SHARED_LAYOUT.contains(name.substring("com.evneren.gugu.".length()))) {
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
                // Always-false condition, so this is a fixed settle of three rounds (600 ms of
                // looper time) for loads started on create.
                idleUntil(() -> false, 3);
                ViewGroup content = a.findViewById(android.R.id.content);
                // An empty android.R.id.content means the screen never set a layout.
                if (content.getChildCount() == 0) {
                    failed.add(name + ": nothing shown");
                }
                opened++;
            } catch (Throwable t) {
                failed.add(name + ": " + t);
            }
            // Each call removes one launch from the application's queue; draining it keeps a
            // screen's launches from being read by later checks.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens that move on at once: their next screen is not followed here
            }
        }
        // Comparing the joined failures with "" prints every failing screen and its reason in one
        // message.
        assertEquals("", String.join("\n", failed));
        // Guards against the filter silently matching almost nothing; passing needs at least 41
        // screens built without throwing.
        assertTrue(opened > 40);
    }

    @Test
    public void theDailyPageAndItsNewTaskCardHearMessagesOnlyWhileShown() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DailyNewFragment daily = DailyNewFragment.newInstence();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, daily).commitNow();
        View card = host.findViewById(R.id.dailynewtaskview);
        // receiverList is a private static list in ReceiverUtils; it is read by reflection to see
        // who is registered to hear messages.
        Field list = com.evneren.gugu.common.utils.ReceiverUtils.class.getDeclaredField("receiverList");
        list.setAccessible(true);
        List<?> receivers = (List<?>) list.get(null);
        // Both the fragment and the card view inside its layout must be registered while the
        // fragment is attached.
        assertTrue(receivers.contains(daily) && receivers.contains(card));
        // commitNow removes the fragment at once, so its teardown has run before the checks below.
        host.getSupportFragmentManager().beginTransaction().remove(daily).commitNow();
        assertFalse(receivers.contains(daily));
        assertFalse(receivers.contains(card));
    }

    @Test
    public void finishedTaskRowsLogTheirOwnTasksEvents() throws Exception {
        // sign-in (row 1) and publishing (row 2) done; the back end does not answer User/my_task,
        // so the rows show these settings
        Settings.setVal(Constants.KEY_SIGNINCLICK, Constants.TRUE);
        Settings.setVal(Constants.KEY_PUBLISH, Constants.TRUE);
        Set<String> events = new HashSet<>();
        // Swaps the UMAnalyticsManager singleton for a subclass that records each tracked action
        // id. The old instance is restored in the finally block, so later tests see the real
        // manager even if an assertion fails.
        Field instance = UMAnalyticsManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object was = instance.get(null);
        instance.set(null, new UMAnalyticsManager(app) {
            @Override
            public void trackEvent(String actionId) {
                events.add(actionId);
            }
        });
        try {
            Activity tasks = Robolectric.buildActivity(MyTasksActivity.class).setup().get();
            ListView rows = tasks.findViewById(R.id.amLLLVTasks);
            // More than three rows means the task list has been built, and rows report their
            // events as they are bound.
            assertTrue(idleUntil(() -> rows.getChildCount() > 3));
        } finally {
            instance.set(null, was);
        }
        // Keeps only the five task events, so any other event tracked while the screen opened does
        // not affect the check.
        events.retainAll(Arrays.asList(UMActionId.UM_A132, UMActionId.UM_A133, UMActionId.UM_A134,
                UMActionId.UM_A135, UMActionId.UM_A136));
        assertEquals(new HashSet<>(Arrays.asList(UMActionId.UM_A133)), events);
    }

    @Test
    public void privacySwitchesSetTheirOwnFieldsOnTheServer() throws Exception {
        logIn(server, app);
        // The server's live map for this user; the polls below see the server's writes to it.
        Map<String, Object> me = server.getStore().users.get(Settings.getUserProfile().getUser_id());
        // Starting values for the first two switches, so one click on each must flip
        // allow_favorite to "0" and hide_all_comics to "1".
        Settings.setVal(Constants.KEY_SET_ALLOW_FAVORITE, Constants.TRUE);
        Settings.setVal(Constants.KEY_SET_HIDE_ALL_COMICS, Constants.FALSE);
        Activity privacy = Robolectric.buildActivity(SetPrivacyActivity.class).setup().get();
        ListView rows = privacy.findViewById(R.id.anLLLVNotify);
        assertTrue(idleUntil(() -> rows.getChildCount() > 1));
        rows.getChildAt(0).findViewById(R.id.lniLLIVSelect).performClick();
        rows.getChildAt(1).findViewById(R.id.lniLLIVSelect).performClick();
        assertTrue(idleUntil(() -> "0".equals(me.get("allow_favorite")) && "1".equals(me.get("hide_all_comics"))));
        // The other two fields must still read "1": a click changes its own field and no other.
        assertEquals("1", me.get("comment_notify"));
        assertEquals("1", me.get("notify_sound_enabled"));
    }

    @Test
    public void aDownloadingPackageShowsItsProgressWhenItsRowIsBoundAgain() throws Exception {
        logIn(server, app);
        String tail = String.valueOf(System.nanoTime() / 1000 % 1_000_000L);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A one-entry zip served under a name unique to this run, e.g. "packs/reeds123456.zip", so
        // the download has real bytes to fetch.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("Reeds".getBytes("UTF-8"));
        }
        synchronized (server) {
            server.getStore().files.put("packs/reeds" + tail + ".zip", zip.toByteArray());
        }
        NewShopMineActivity mine = Robolectric.buildActivity(NewShopMineActivity.class).setup().get();
        idleUntil(() -> false, 5);
        // a page of the user's packages, as GetPurchaseHistoryApi hands it on
        shop reeds = new Gson().fromJson("{\"packages\":{\"item_id\":\"8" + tail + "\",\"name\":\"Reeds\",\"thumb\":\"\","
                + "\"downloads\":\"3\",\"type\":1,\"package_location\":\"" + server.getFileUrl() + "packs/reeds" + tail + ".zip\"}}", shop.class);
        // Hands the list in the same way the purchase-history call would, so no server answer is
        // needed for the row to appear.
        mine.onGetPurchaseHistoryRefresh(new ArrayList<>(Arrays.asList(reeds)));
        ListView list = mine.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        TextView state = row.findViewById(R.id.textViewState);
        // Clicking the progress frame starts the download of the package_location URL.
        row.findViewById(R.id.frameLayoutProgressBar).performClick();
        // the download's messages one at a time, up to the first progress it shows
        for (long end = System.currentTimeMillis() + 20_000; !state.getText().toString().matches("[1-9][0-9]?%")
                && System.currentTimeMillis() < end; ) {
            // Runs one looper task at a time so the text is checked after each progress message.
            // The regex takes 1% to 99% only, so this stops at a mid-download value rather than at
            // 0% or 100%. Sleeping when idle gives the download thread time to post.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        String shown = state.getText().toString();
        assertTrue(shown, shown.matches("[1-9][0-9]?%"));
        // the list shows its row again, as on a refresh or scroll
        list.getAdapter().getView(0, row, list);
        assertEquals(shown, state.getText().toString());
    }

    /**
     * Polls done for up to 20 s of real time; each round advances looper time by 200 ms and sleeps
     * 20 ms so background threads progress. Returns true as soon as done holds, and false on
     * timeout, so callers assert the result.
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

    /**
     * Same rounds as the timed overload but capped at rounds; with an always-false condition it is
     * a fixed settle of rounds × 200 ms of looper time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
