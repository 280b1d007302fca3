package com.evneren.gugu.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

/** The older version's screens, registered in the manifest, open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OldScreensTest {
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

    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachOldScreenOpensAndShowsItsLayout() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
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
                idleUntil(() -> false, 3);
                ViewGroup content = a.findViewById(android.R.id.content);
                if (content.getChildCount() == 0) {
                    failed.add(name + ": nothing shown");
                }
                opened++;
            } catch (Throwable t) {
                failed.add(name + ": " + t);
            }
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens that move on at once: their next screen is not followed here
            }
        }
        assertEquals("", String.join("\n", failed));
        assertTrue(opened > 40);
    }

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
