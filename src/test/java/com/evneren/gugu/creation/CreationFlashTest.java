package com.evneren.gugu.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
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

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The flash (animation) editor, opened on a published comic from the works list: its libGDX game
 * runs in a fragment on the served libGDX (nothing is rendered without a GPU); saved without any
 * animation, the back end records that and the reader opens the comic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, shadows = ShadowGdxGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CreationFlashTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    private String userId;

    @Before
    public void setUp() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            userId = (String) u.get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void comicOpensInTheFlashEditorAndIsSavedWithoutAnimation() throws Exception {
        int id = seedComic("Falling Leaves", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"},"
                + "{\"type\":\"block\",\"order\":2,\"block_width\":640,\"block_height\":600,\"block_filename\":\"p2.png\",\"block_id\":\"b2\"}]}");
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        Intent started = shadowOf(works).getNextStartedActivity();
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, started).setup().get();
        // the game runs in its fragment; the comic loads behind a loading dialog
        assertTrue(flash.getSupportFragmentManager().findFragmentById(R.id.fl_game) != null);
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));
        assertFalse(flash.isFinishing());

        // the title bar's "save" (its label sits in the action's tappable container)
        View save = ((TextActionTitleBar) flash.findViewById(R.id.title_bar)).getTextActionView();
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        assertTrue(save.performClick());
        assertTrue("the save never finished", idleUntil(flash::isFinishing));
        assertEquals("保存成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals("", Call.where(server.getStore().list("comics"), "id", id).get(0).get("motion_json"));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(flash).getResultCode());
        assertEquals(id, shadowOf(flash).getResultIntent().getIntExtra(CreationFlashActivity.EXTRA_COMIC_ID, 0));
        assertFalse(shadowOf(flash).getResultIntent().getBooleanExtra(CreationFlashActivity.EXTRA_HAS_ANIM, true));
        assertEquals(ReadComicActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A published comic of the user with its page file on the file host; returns its id. */
    private int seedComic(String title, String json) {
        synchronized (server) {
            int id = Integer.parseInt(server.getStore().newId());
            String key = "comics/" + id + "/data.json";
            server.getStore().files.put(key, json.getBytes(StandardCharsets.UTF_8));
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "data_json", key,
                    "author_id", userId, "comments", 0, "likes", 0, "views", 0, "group_id", "0", "state", 1));
            return id;
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
