/*
 * Walks through the app's channel-creation flow against the stub server. A fresh user picks a
 * cover through the app's image picker and cropper, fills in title, intro and tags, moves to the
 * settings step and creates the channel; the tests then check the stored channel and the page that
 * opens. The field form holds the creation screen's controller: open sets it, and cover, uncover
 * and recreate rely on it to drive the screen's lifecycle as a device would. Other tests cover
 * recreation during the settings step, the page of a channel that does not exist, and titles that
 * keep the first step.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;
import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel_create.ChannelCreateActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.UCropActivity;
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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Creating a channel: cover, title, intro and tags, then the settings, then the new channel's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelCreateTest {
    /**
     * Stub server behind the app; its store is read and written only under its monitor here.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * For example, nanoTime 123456789012345000 gives 123456789012345 microseconds and the phone
     * 13689012345; substring(7) below takes its last four digits, 2345.
     */
    private final String phone = String.format("136%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * Controller of the screen that open builds; cover and uncover pause, stop and restart it, and
     * one test recreates it.
     */
    private ActivityController<ChannelCreateActivity> form;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "editor" + u.get("user_id"));
            // Tags 31 to 33 are added only if missing, since the store can already hold them; the
            // tests pick them by name and expect their ids joined in the stored channel.
            for (String[] tag : new String[][]{{"31", "Fantasy"}, {"32", "Comedy"}, {"33", "Mystery"}}) {
                if (Call.where(server.getStore().list("tags"), "tag_id", tag[0]).isEmpty()) {
                    server.getStore().list("tags").add(Call.map("tag_id", tag[0], "tag_name", tag[1]));
                }
            }
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // Waits for the Rx login on the io thread; the array holds either the profile or the
        // error.
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void createdChannelIsStoredAndItsPageOpens() throws Exception {
        // The last four digits of the phone keep the title unique across runs, for example Harbor
        // 2345.
        String title = "Harbor " + phone.substring(7);
        Activity create = open();
        // pickCover returns the store key of the uploaded cover, which is checked against
        // title_image below.
        String cover = pickCover(create);
        ((EditText) create.findViewById(R.id.et_title)).setText(title);
        ((EditText) create.findViewById(R.id.et_desc)).setText("Stories from the docks");
        pickTags(create, "Fantasy", "Comedy");
        // the form scrolls: a person scrolls down to Next
        View nextButton = create.findViewById(R.id.btn_next);
        // Asks the scrolling form to bring the whole button into view at once, then idles so
        // layout settles before inWindow checks it.
        nextButton.requestRectangleOnScreen(new Rect(0, 0, nextButton.getWidth(), nextButton.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Next is not on screen", inWindow(nextButton));
        tap(create.findViewById(R.id.btn_next));

        // the title is free: the settings step follows
        assertTrue("no settings step", idleUntil(() -> create.findViewById(R.id.btn_create) != null
                && create.findViewById(R.id.btn_create).isShown()));
        // the first switch, beside its name, lets no editors join
        View join = find(create.findViewById(R.id.recycler_view), "招募编辑");
        // The switch is found through the label's grandparent, the view holding both; this tap is
        // what leaves allow_join at 0 below.
        View joinSwitch = ((View) join.getParent().getParent()).findViewById(R.id.on_off);
        assertTrue("the switch is not on screen", inWindow(joinSwitch));
        tap(joinSwitch);
        assertTrue("Create is not on screen", inWindow(create.findViewById(R.id.btn_create)));
        tap(create.findViewById(R.id.btn_create));
        Intent[] next = new Intent[1];
        // Polls the started-activity queue and keeps the intent; creation ends with the channel
        // page launched and the form finishing.
        assertTrue("channel never created", idleUntil(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null));
        assertTrue(create.isFinishing());

        Map<String, Object> ch;
        synchronized (server) {
            ch = Call.where(server.getStore().list("channels"), "title", title).get(0);
        }
        assertEquals(SettingsManagement.getUserId(), ch.get("user_id"));
        assertEquals("Stories from the docks", ch.get("desc"));
        // Tag ids are joined by commas in the order picked, so Fantasy then Comedy give 31,32.
        assertEquals("31,32", ch.get("tags"));
        assertEquals(cover, ch.get("title_image"));
        assertEquals(0, ch.get("allow_join"));

        // the new channel's own page, for its chief editor
        assertEquals(ChannelMainActivity.class.getName(), next[0].getComponent().getClassName());
        // The page receives the new channel's id through the CHANNEL_ID extra.
        assertEquals(ch.get("channel_id"), next[0].getStringExtra(ChannelMainActivity.CHANNEL_ID));
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, next[0]).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        // The loading layout goes GONE once the page has loaded.
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        // its chief editor may open the settings
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recycler_view);
        // The header at adapter position 0 carries the settings button shown to the creator.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting).performClick());
        assertEquals(com.evneren.gugu.modules.channel.ChannelSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void channelIsCreatedWhenTheSettingsStepWasRecreated() throws Exception {
        String title = "Quay " + phone.substring(7);
        Activity create = open();
        String cover = pickCover(create);
        ((EditText) create.findViewById(R.id.et_title)).setText(title);
        ((EditText) create.findViewById(R.id.et_desc)).setText("Nets and ropes");
        pickTags(create, "Fantasy", "Mystery");
        assertTrue(create.findViewById(R.id.btn_next).performClick());
        assertTrue("no settings step", idleUntil(() -> create.findViewById(R.id.btn_create) != null
                && create.findViewById(R.id.btn_create).isShown()));

        // the device turns while the settings step shows
        Activity again = form.recreate().get();
        idle(3);
        // The settings step must come back, not the first step.
        assertTrue("settings step not restored", again.findViewById(R.id.btn_create) != null && again.findViewById(R.id.btn_create).isShown());
        tap(again.findViewById(R.id.btn_create));
        Intent[] next = new Intent[1];
        // Creating after recreation still sends the title, intro, tags and cover chosen before it,
        // as the store checks below show.
        assertTrue("channel never created", idleUntil(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null));
        Map<String, Object> ch;
        synchronized (server) {
            ch = Call.where(server.getStore().list("channels"), "title", title).get(0);
        }
        assertEquals("Nets and ropes", ch.get("desc"));
        // Fantasy and Mystery give 31,33.
        assertEquals("31,33", ch.get("tags"));
        assertEquals(cover, ch.get("title_image"));
        assertEquals(ch.get("channel_id"), next[0].getStringExtra(ChannelMainActivity.CHANNEL_ID));
    }

    @Test
    public void homeOfAChannelThatIsNotThereShowsTheRetryState() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An id no channel has, made unique by the phone.
        ChannelMainActivity.open(from, "nosuch" + phone);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        // A failed load leaves the loading layout up with its retry view shown.
        assertTrue("no retry state", idleUntil(() -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
    }

    @Test
    public void missingTitleOrTakenTitleKeepsTheFirstStep() throws Exception {
        Activity create = open();
        pickCover(create);
        ((EditText) create.findViewById(R.id.et_desc)).setText("No title yet");
        pickTags(create, "Fantasy", "Mystery");
        // Next without a title shows the title-required toast and stays on the first step.
        assertTrue(create.findViewById(R.id.btn_next).performClick());
        idle(3);
        assertEquals("请输入频道标题", String.valueOf(ShadowToast.getTextOfLatestToast()));

        synchronized (server) {
            // A channel that already holds the title, owned by another user id; Next with that
            // title must not reach the settings step.
            server.getStore().list("channels").add(Call.map("channel_id", "taken" + phone, "user_id", "1", "title", "Taken " + phone.substring(7)));
        }
        ((EditText) create.findViewById(R.id.et_title)).setText("Taken " + phone.substring(7));
        assertTrue(create.findViewById(R.id.btn_next).performClick());
        idle(10);
        // btn_create may not exist before the settings step, so null also counts as staying on the
        // first step.
        assertTrue(create.findViewById(R.id.btn_create) == null || !create.findViewById(R.id.btn_create).isShown());
        synchronized (server) {
            // Still only one channel with that title, so nothing was created.
            assertEquals(1, Call.where(server.getStore().list("channels"), "title", "Taken " + phone.substring(7)).size());
        }
    }

    /**
     * Starts the creation screen from a bare activity and keeps its controller in form, which
     * cover, uncover and recreate need, so it must be called first.
     */
    private Activity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelCreateActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        form = Robolectric.buildActivity(ChannelCreateActivity.class, intent).setup();
        idle(3);
        return form.get();
    }

    /**
     * Taps the cover, picks the gallery's newest picture in the app's picker and crops it, the form stopped under
     * each of them as on a device; returns the uploaded key.
     */
    private String pickCover(Activity create) throws Exception {
        assertTrue(create.findViewById(R.id.btn_add_img).performClick());
        Intent toPicker = shadowOf(create).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());
        // The picker is stacked over the form the way a device would stack it.
        ActivityController<ImageGridActivity> picker = cover(ImageGridActivity.class, toPicker);
        RecyclerView grid = picker.get().findViewById(R.id.recycler);
        // the camera's cell, then the device's pictures, newest first
        assertTrue("no pictures", idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null));
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.performClick());
        // After the pick, the picker goes away and the form, back on screen, starts the cropper
        // itself, so the cropper's intent is read from the form.
        uncover(picker);
        Intent toCrop = shadowOf(create).getNextStartedActivity();
        assertNotNull("no cropper", toCrop);
        assertEquals(UCropActivity.class.getName(), toCrop.getComponent().getClassName());
        // The picked file must be the newest picture, IMG_0003 in Pictures.
        assertTrue(UCrop.getInput(toCrop).getPath().endsWith("Pictures/IMG_0003.png"));
        ActivityController<UCropActivity> crop = cover(UCropActivity.class, toCrop);
        View confirm = crop.get().findViewById(R.id.tv_confirm);
        assertTrue("Confirm lies outside the window", inWindow(confirm));
        assertTrue(confirm.performClick());
        uncover(crop);
        String[] key = new String[1];
        // Polls the store's files for a key with the cover prefix and this user's id; if several
        // keys match, the last one seen in iteration wins.
        assertTrue("cover never uploaded", idleUntil(() -> {
            synchronized (server) {
                for (String k : server.getStore().files.keySet()) {
                    if (k.startsWith("app/users/channel_cover/channel_cover_user_id_" + SettingsManagement.getUserId() + "_")) key[0] = k;
                }
            }
            return key[0] != null;
        }));
        // the form shows the cover in place of its "+"
        assertTrue("the form shows no cover", idleUntil(() -> create.findViewById(R.id.btn_add_img).getVisibility() != View.VISIBLE));
        return key[0];
    }

    /** A screen opened over the form: the form pauses, and stops once the screen shows. */
    private <T extends Activity> ActivityController<T> cover(Class<T> type, Intent intent) {
        // Follows the device order: the form pauses, the new screen is created and resumed, and
        // then the form stops.
        form.pause();
        ActivityController<T> top = Robolectric.buildActivity(type, intent).setup();
        form.stop();
        return top;
    }

    /** The screen over the form has finished: a while later (a person's pace) it goes, and the form restarts and resumes. */
    private void uncover(ActivityController<?> top) throws InterruptedException {
        // Ten rounds give about two seconds of looper time before the top screen goes; restart
        // runs the restart and start callbacks before resume.
        idle(10);
        top.pause().stop().destroy();
        form.restart().resume();
        idle(1);
    }

    /**
     * Opens the tag dialog, waits until the first name can be scrolled to, taps each name in
     * order, then closes the dialog with its cancel control; the picks remain, as the stored tags
     * show.
     */
    private void pickTags(Activity create, String... names) throws Exception {
        assertTrue(create.findViewById(R.id.group_tag).performClick());
        idle(2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("no tag picker", picker);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // scrolledTo returns null until the tags have loaded and the name can be brought into
        // view.
        assertTrue("tags never loaded", idleUntil(() -> scrolledTo(list, names[0]) != null));
        for (String name : names) {
            assertTrue(scrolledTo(list, name).performClick());
            idle(1);
        }
        assertTrue(picker.findViewById(R.id.tag_cancel).performClick());
        idle(2);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; unlike the contribute
     * test's helper, it does not require the view to be shown.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Advances the main looper by rounds times 200 ms of virtual time and sleeps 20 ms of real
     * time each round for background threads, so idle(3) covers 600 ms.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Polls done for up to 20 seconds of wall time, checking it before each 200 ms looper round;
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
