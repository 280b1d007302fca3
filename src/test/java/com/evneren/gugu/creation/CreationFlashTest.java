/*
 * Robolectric tests that drive the flash editor against the stub server's in-memory store. Before
 * each test, setUp grants the app's permissions, starts the launcher and logs in a newly
 * registered user. Each test seeds comics, packages, resources or music into the store while
 * holding the server's lock. It builds CreationFlashActivity from the intent that
 * CreationFlashActivity.open records on a bare Activity, and waits for the loading dialog to
 * close. It then taps menus and the save action. It checks the editor's presenter, the activity's
 * result and the store. idleUntil advances the main looper in steps so that background RxJava work
 * and UI posts can finish.
 */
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
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
import com.evneren.gugu.modules.creation.flash.CreationFlashPresenter;
import com.evneren.gugu.modules.creation.flash.menu.FlashMenuView;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.Shown;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The flash (animation) editor, opened on a published comic from the works list: its libGDX game
 * runs in a fragment on the host's renderer, which draws nothing; saved without any
 * animation, the back end records that and the reader opens the comic; a resource added from the
 * material menu is saved in the comic's motion file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CreationFlashTest {
    /**
     * The store's contents outlive a single test: the seeding helpers check for existing rows
     * before adding. Every read or write of the store is done inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "134" followed by the eight low decimal digits of nanoTime, zero-padded, so each test
     * registers a new number. For example, a remainder of 42 gives 13400000042.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * Set by setUp after registration; seedComic writes it as each comic's author_id, so the comic
     * belongs to the logged-in user.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission checks in the launcher and
        // the editor pass without dialogs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The launcher's first start of another activity shows that its startup has run before the
        // account calls begin.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the new account's row, and its user_id is kept for seedComic.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            userId = (String) u.get("user_id");
        }
        // A one-slot array lets the lambdas store either the profile or the failure; login[0]
        // stays null until one of them arrives.
        Object[] login = new Object[1];
        // Subscribing on the io scheduler keeps the network call off the main looper, which
        // idleUntil pumps while it waits.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message shows whatever arrived, so a failed login reports its error instead of a
        // bare false.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void comicOpensInTheFlashEditorAndIsSavedWithoutAnimation() throws Exception {
        // Two page blocks of different heights; no motion file exists yet for this comic.
        int id = seedComic("Falling Leaves", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"},"
                + "{\"type\":\"block\",\"order\":2,\"block_width\":640,\"block_height\":600,\"block_filename\":\"p2.png\",\"block_id\":\"b2\"}]}");
        // Any started Activity can be the caller; its shadow captures the intent that open sends.
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        Intent started = shadowOf(works).getNextStartedActivity();
        // The captured intent carries the comic id, so the editor is built exactly as it would be
        // launched.
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, started).setup().get();
        // the game runs in its fragment; the comic loads behind a loading dialog
        assertTrue(flash.getSupportFragmentManager().findFragmentById(R.id.fl_game) != null);
        // The latest dialog is null until the loading dialog appears. The wait ends only once that
        // dialog exists and is hidden, meaning the comic finished loading.
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));
        // The editor stays open, so it accepted the comic instead of closing on a load error.
        assertFalse(flash.isFinishing());

        // the title bar's "save" (its label sits in the action's tappable container)
        View save = ((TextActionTitleBar) flash.findViewById(R.id.title_bar)).getTextActionView();
        // The label itself has no listener, so the loop climbs parents until it reaches the
        // clickable container.
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        assertTrue(save.performClick());
        // Saving ends by finishing the activity, so isFinishing is the signal that the save round
        // trip is done.
        assertTrue("the save never finished", idleUntil(flash::isFinishing));
        assertEquals("保存成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // With no entity added, the comic row keeps an empty motion_json instead of the file
            // key that the later tests read.
            assertEquals("", Call.where(server.getStore().list("comics"), "id", id).get(0).get("motion_json"));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(flash).getResultCode());
        // 0 is the fallback, so a missing extra fails instead of passing by chance.
        assertEquals(id, shadowOf(flash).getResultIntent().getIntExtra(CreationFlashActivity.EXTRA_COMIC_ID, 0));
        // The fallback is true, so this passes only if the editor explicitly sent false.
        assertFalse(shadowOf(flash).getResultIntent().getBooleanExtra(CreationFlashActivity.EXTRA_HAS_ANIM, true));
        // After saving, the editor starts the reader on the comic.
        assertEquals(ReadComicActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void materialMenuListsAPackagesResourcesAndAddsTheChosenOne() throws Exception {
        // Seeded before the comic so the material menu finds the Props package when it opens.
        seedMaterials();
        int id = seedComic("Night Sky", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"}]}");
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));

        // "material" (category 4): its package as a tab, the package's resources in the grid
        assertTrue(flash.findViewById(R.id.tv_menu_material).performClick());
        TabLayout tabs = flash.findViewById(R.id.tab_classify);
        // seedMaterials adds a single package, p41, so exactly one tab is expected.
        assertTrue("the packages never showed", idleUntil(() -> tabs.getTabCount() == 1));
        assertEquals("Props", String.valueOf(tabs.getTabAt(0).getText()));
        // rv_content may be a wrapper view, so recycler digs out the list inside it.
        RecyclerView resources = recycler(flash.findViewById(R.id.rv_content));
        // The names follow the seeding order, r41 then r42. "?" marks an unbound row, which keeps
        // the wait going.
        assertTrue("the resources never showed", idleUntil(() -> names(resources).equals("[Star, Moon]")));

        // the chosen one is added to the comic's animated entities
        assertTrue(resources.findViewHolderForAdapterPosition(1).itemView.performClick());
        CreationFlashPresenter presenter = ((FlashMenuView) flash.findViewById(R.id.cmv_create)).getFlashPresenter();
        assertTrue("the resource was never added", idleUntil(() -> presenter.getAllFlashs().size() == 1));
        assertEquals("r42", presenter.getAllFlashs().get(0).getResId());
        // 64 is the width of the seeded resource's only atom.
        assertEquals(64, (int) presenter.getAllFlashs().get(0).getWidth());
    }

    @Test
    public void aResourceAddedFromTheMaterialMenuIsSavedInTheComicsMotion() throws Exception {
        // This reuses the material rows if an earlier test already seeded them.
        seedMaterials();
        int id = seedComic("Harbour Lights", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"}]}");
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));
        assertTrue(flash.findViewById(R.id.tv_menu_material).performClick());
        RecyclerView resources = recycler(flash.findViewById(R.id.rv_content));
        assertTrue("the resources never showed", idleUntil(() -> names(resources).equals("[Star, Moon]")));
        assertTrue(resources.findViewHolderForAdapterPosition(1).itemView.performClick());
        CreationFlashPresenter presenter = ((FlashMenuView) flash.findViewById(R.id.cmv_create)).getFlashPresenter();
        assertTrue("the resource was never added", idleUntil(() -> presenter.getAllFlashs().size() == 1));

        // saved: the back end keeps the comic's motion file, which carries the resource and its animation
        Thread.sleep(1100); // TPUtil.isFastClick
        View save = ((TextActionTitleBar) flash.findViewById(R.id.title_bar)).getTextActionView();
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        assertTrue(save.performClick());
        assertTrue("the save never finished", idleUntil(flash::isFinishing));
        String motion;
        synchronized (server) {
            // After saving an animation, motion_json holds a key in the store's file map, and the
            // motion file's bytes are read from that key.
            String key = String.valueOf(Call.where(server.getStore().list("comics"), "id", id).get(0).get("motion_json"));
            motion = new String(server.getStore().files.get(key), StandardCharsets.UTF_8);
        }
        // r42 is the added resource, and fade is its group's default animation from seedMaterials.
        assertTrue(motion, motion.contains("\"r42\"") && motion.contains("\"fade\""));
        // The fallback is false, so only an explicit true from the editor passes.
        assertTrue(shadowOf(flash).getResultIntent().getBooleanExtra(CreationFlashActivity.EXTRA_HAS_ANIM, false));
    }

    @Test
    public void aSceneWithoutADefaultAnimationIsAddedAndSavedWithItsFrameDuration() throws Exception {
        synchronized (server) {
            // The guard on package p11 keeps repeated runs against the same store from adding the
            // package twice.
            if (Call.where(server.getStore().list("flash_packages"), "package_id", "p11").isEmpty()) {
                server.getStore().list("flash_packages").add(Call.map("category_id", "1", "package_id", "p11", "name", "Skies"));
                String image = "app/flash/r11.png";
                server.getStore().files.put(image, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                Map<String, Object> drift = Call.map("animation_id", "drift", "distance", 10,
                        "from_properties", Call.map("alpha", 0, "move_x", 0, "move_y", 0, "rotation", 0, "scale_x", 0, "scale_y", 0),
                        "to_properties", Call.map("alpha", 0, "move_x", 30, "move_y", 0, "rotation", 0, "scale_x", 0, "scale_y", 0));
                // the resource names no default animation; its one group offers "drift"
                server.getStore().list("flash_resources").add(Call.map("res_id", "r11", "category_id", "1", "package_id", "p11",
                        "name", "Cloud", "thumbnail", image, "info", Call.map("res_id", "r11", "animation_type", 1,
                                "res_atom_list", Collections.singletonList(Call.map("file_name", "r11.png",
                                        "frames", Call.map("total", 4, "duration", 800), "height", 64, "width", 64, "image", image,
                                        "res_atom_id", "ar11", "title", "Cloud", "title_image", image)),
                                "animation_groups", Collections.singletonList(Call.map("animations", Collections.singletonList(drift),
                                        "default_animation_id", "drift", "group_id", "g11", "duration", 800, "title", "Drift")))));
            }
        }
        int id = seedComic("Open Skies", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"}]}");
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));
        // The scene menu is expected to list only Cloud, the single resource seeded for it here.
        assertTrue(flash.findViewById(R.id.tv_menu_scene).performClick());
        RecyclerView resources = recycler(flash.findViewById(R.id.rv_content));
        assertTrue("the resources never showed", idleUntil(() -> names(resources).equals("[Cloud]")));
        assertTrue(resources.findViewHolderForAdapterPosition(0).itemView.performClick());

        // the editor puts it on the page with the frames' duration
        CreationFlashPresenter presenter = ((FlashMenuView) flash.findViewById(R.id.cmv_create)).getFlashPresenter();
        // Both conditions are needed: the entry can be in the list before its flash entity has
        // been built.
        assertTrue("the resource was never put on the page", idleUntil(() -> presenter.getAllFlashs().size() == 1
                && presenter.getAllFlashs().get(0).getFlashEntity() != null));
        // The seeded frames and the group both give 800, and the built animation must carry that
        // value as its duration.
        assertEquals(800f, presenter.getAllFlashs().get(0).getFlashEntity().animation_procedure.duration, 0f);

        // saved: the comic's motion file carries it
        Thread.sleep(1100); // TPUtil.isFastClick
        View save = ((TextActionTitleBar) flash.findViewById(R.id.title_bar)).getTextActionView();
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        assertTrue(save.performClick());
        assertTrue("the save never finished", idleUntil(flash::isFinishing));
        String motion;
        synchronized (server) {
            String key = String.valueOf(Call.where(server.getStore().list("comics"), "id", id).get(0).get("motion_json"));
            motion = new String(server.getStore().files.get(key), StandardCharsets.UTF_8);
        }
        // r11 and drift are the resource and the only animation seeded above.
        assertTrue(motion, motion.contains("\"r11\"") && motion.contains("\"drift\""));
    }

    @Test
    public void aMusicFromTheMusicMenuShowsInItsListAndIsPicked() throws Exception {
        synchronized (server) {
            // The music package and its single track are added only when the store has no music
            // packages yet.
            if (server.getStore().list("flash_music_packages").isEmpty()) {
                server.getStore().list("flash_music_packages").add(Call.map("category_id", "1", "package_id", "m1", "name", "Calm", "title_image", ""));
                server.getStore().list("flash_music").add(Call.map("music_id", "mu1", "category_id", "1", "package_id", "m1", "title", "Rain Waltz",
                        "url", "app/flash/rain.mp3", "length", 42));
            }
        }
        int id = seedComic("Quiet Bay", "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":1,\"block_width\":640,\"block_height\":800,\"block_filename\":\"p1.png\",\"block_id\":\"b1\"}]}");
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        CreationFlashActivity.open(works, String.valueOf(id));
        CreationFlashActivity flash = Robolectric.buildActivity(CreationFlashActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        assertTrue("the comic never loaded", idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        }));

        // "music": the background music tab lists its first package's music under the row that stops the music;
        // the editor's first-visit guide lights the menu's tabs and takes a person's first tap on them
        View musicTab = flash.findViewById(R.id.tv_menu_music);
        // At most two taps. Before each one, up to 5 wait rounds (about one second of looper time)
        // check whether the list has appeared. If the guide takes the first tap, the second one
        // opens the music list. If the first tap already opens it, the loop stops after one tap.
        for (int taps = 0; taps < 2 && !idleUntil(() -> recycler(flash.findViewById(R.id.rv_content)) != null, 5); taps++) {
            assertTrue(Shown.inWindow(musicTab));
            Thread.sleep(600); // TPUtil.isFastClick500 reads the wall clock
            Shown.tap(musicTab);
        }
        RecyclerView[] list = new RecyclerView[1];
        // Position 1 is checked because position 0 is the row that stops the music. The array is
        // reassigned on each poll so the list found is kept for the lines after the wait.
        assertTrue("the music never showed", idleUntil(() -> (list[0] = recycler(flash.findViewById(R.id.rv_content))) != null
                && list[0].findViewHolderForAdapterPosition(1) != null
                && "Rain Waltz".contentEquals(((TextView) list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText())));
        View use = list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn);
        assertTrue("the music's use button is off screen", Shown.inWindow(use));
        // its word dark on the white the code gives the button
        assertTrue("the use button's word can't be read", Color.luminance(((TextView) use).getCurrentTextColor()) < 0.5f);
        CreationFlashPresenter presenter = ((FlashMenuView) flash.findViewById(R.id.cmv_create)).getFlashPresenter();
        // This waits past the half-second click guard measured from the last tap on the music tab.
        Thread.sleep(600);
        Shown.tap(use);
        assertTrue("the music was never picked", idleUntil(() -> presenter.getAllMusics().size() == 1));
        // mu1 is the only seeded track.
        assertEquals("mu1", presenter.getAllMusics().get(0).getResID());
    }

    /** Material packages and resources (with their pictures and animations), seeded once. */
    private void seedMaterials() {
        synchronized (server) {
            // The method returns as soon as the list holds any package, whichever test added it.
            if (!server.getStore().list("flash_packages").isEmpty()) {
                return;
            }
            server.getStore().list("flash_packages").add(Call.map("category_id", "4", "package_id", "p41", "name", "Props"));
            // Two resources share the package p41, and their order here sets the order of the
            // grid, Star before Moon.
            for (String[] r : new String[][]{{"r41", "Star"}, {"r42", "Moon"}}) {
                String image = "app/flash/" + r[0] + ".png";
                server.getStore().files.put(image, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                Map<String, Object> fade = Call.map("animation_id", "fade", "distance", 10,
                        "from_properties", Call.map("alpha", 0, "move_x", 0, "move_y", 0, "rotation", 0, "scale_x", 0, "scale_y", 0),
                        "to_properties", Call.map("alpha", 0, "move_x", 0, "move_y", 20, "rotation", 0, "scale_x", 0, "scale_y", 0));
                // The same group map serves as both the default animation and the only entry in
                // animation_groups.
                Map<String, Object> group = Call.map("animations", Collections.singletonList(fade), "default_animation_id", "fade",
                        "group_id", "g1", "duration", 1000, "title", "Fade");
                server.getStore().list("flash_resources").add(Call.map("res_id", r[0], "category_id", "4", "package_id", "p41",
                        "name", r[1], "thumbnail", image, "info", Call.map("res_id", r[0], "animation_type", 1,
                                "res_atom_list", Collections.singletonList(Call.map("file_name", r[0] + ".png",
                                        "frames", Call.map("total", 1, "duration", 1000), "height", 64, "width", 64, "image", image,
                                        "res_atom_id", "a" + r[0], "title", r[1], "title_image", image)),
                                "default_animation", group, "animation_groups", Collections.singletonList(group))));
            }
        }
    }

    /** The list inside the view named rv_content (the menu wraps it for its loading states). */
    private static RecyclerView recycler(View v) {
        // Depth-first search in child order: it returns the first list found, or null if there is
        // none, and callers poll until it is not null.
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a text such as "[Star, Moon]" from each adapter position's tv_name. An unbound
     * position adds "?", so the text matches only when every row is laid out.
     */
    private static String names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            out.add(h == null ? "?" : String.valueOf(((TextView) h.itemView.findViewById(R.id.tv_name)).getText()));
        }
        return out.toString();
    }

    /** A published comic of the user with its page file on the file host; returns its id. */
    private int seedComic(String title, String json) {
        synchronized (server) {
            // newId returns text; the comic table keys comics by an int, so the id is parsed.
            int id = Integer.parseInt(server.getStore().newId());
            // The page file lives at comics/<id>/data.json; for example, id 57 gives
            // comics/57/data.json.
            String key = "comics/" + id + "/data.json";
            server.getStore().files.put(key, json.getBytes(StandardCharsets.UTF_8));
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "data_json", key,
                    "author_id", userId, "comments", 0, "likes", 0, "views", 0, "group_id", "0", "state", 1));
            return id;
        }
    }

    /**
     * 1000 rounds is high enough that the 20-second wall-clock limit is normally what ends the
     * wait.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(done, 1000);
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The wait stops when the rounds run out or 20 real seconds have passed. Each round
        // advances the main looper by 200 ms and sleeps 20 ms so worker threads can progress; with
        // 5 rounds that is about one second of looper time.
        for (long end = System.currentTimeMillis() + 20_000; rounds-- > 0 && System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the budget, so a condition that became true during the final idle
        // still counts.
        return done.getAsBoolean();
    }
}
