/*
 * Checks the appeal screens against the stub server. Each test registers a new user with two
 * reports of their content, logs in, and opens screens through their static open helpers from a
 * bare activity. Input and clicks go through the real views, and the image picker's answer is fed
 * back with receiveResult. Results are checked both on screen and in the store's appeals list. The
 * ban test adds a user_bans entry so a later call is refused and the app starts
 * ForbidUserActivity. It then follows the appeal from that screen to its detail and back.
 */
package com.evneren.gugu.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.complain.ComplainDetailActivity;
import com.evneren.gugu.module.complain.ComplainPublishActivity;
import com.evneren.gugu.module.complain.ForbidComplainDetailActivity;
import com.evneren.gugu.module.complain.ForbidComplainPublishActivity;
import com.evneren.gugu.module.complain.ForbidUserActivity;
import com.evneren.gugu.module.cooperation.works.CooperationWorksActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Appealing a report of one's content and reading the appeal back, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComplainTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "136" plus the low eight digits of nanoTime, zero-padded, so each test instance registers
     * its own number.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * Unique for each test instance. The second report uses it with a "b" suffix, so the appeals
     * filed against each can be told apart.
     */
    private final String reportId = "rep" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the new user's record, and its user_id ties both reports to this
            // user.
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // two reports of this user's posts; the message list offers an appeal against each
            server.getStore().list("reports").add(Call.map("report_obj_id", reportId, "user_id", me.get("user_id")));
            server.getStore().list("reports").add(Call.map("report_obj_id", reportId + "b", "user_id", me.get("user_id")));
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler. setUp waits only for some outcome and does not assert
        // that it was a success.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void appealIsPublishedAndShownInItsDetail() throws Exception {
        Activity publish = open(ComplainPublishActivity.class, reportId);
        ((EditText) publish.findViewById(R.id.et_message)).setText("The post only quotes my own comic");
        // a photo from the picker's add cell
        ((ViewGroup) publish.findViewById(R.id.image_picker_view)).getChildAt(0).performClick();
        // The picker's add cell, clicked above, started this chooser intent; it is answered below
        // with receiveResult.
        Intent choose = shadowOf(publish).getNextStartedActivity();
        ImageItem photo = new ImageItem();
        // A real 40×30 PNG is written to the cache directory, so the chosen photo is an existing
        // file.
        photo.path = new File(app.getCacheDir(), "proof.png").getPath();
        try (FileOutputStream out = new FileOutputStream(photo.path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chosen photo goes back under result code 1004 and the extra_result_items key, as the
        // picker's answer.
        shadowOf(publish).receiveResult(choose, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(photo))));
        publish.findViewById(R.id.btn_submit).performClick();
        // The publish screen finishes once the appeal has been sent.
        assertTrue("not submitted", idleUntil(publish::isFinishing));
        assertEquals(1, appeals(reportId).size());
        // The appeal is filed against reportId only, not against its sibling report.
        assertTrue(appeals(reportId + "b").isEmpty());

        Activity detail = open(ComplainDetailActivity.class, reportId);
        // The detail loads asynchronously, so the message is polled.
        assertTrue("not shown", idleUntil(() -> "The post only quotes my own comic".equals(text(detail, R.id.tv_message))));
        assertEquals("处理中", text(detail, R.id.tv_status));
        // The time shown is the date the stub stored with the appeal.
        assertEquals(appeals(reportId).get(0).get("date"), text(detail, R.id.tv_time));
        // the appeal's photo is a row of its image list
        RecyclerView images = detail.findViewById(R.id.rv_images);
        // Exactly one photo row must be laid out and pass Shown.inWindow.
        assertTrue("photo not listed", idleUntil(() -> images.getChildCount() == 1 && Shown.inWindow(images.getChildAt(0))));
    }

    @Test
    public void emptyOrOverlongReasonIsRefused() throws Exception {
        Activity publish = open(ComplainPublishActivity.class, reportId);
        assertTrue(!publish.findViewById(R.id.btn_submit).isEnabled());
        // The button is disabled, but performClick still runs its listener, so the screen's own
        // empty check produces the toast.
        publish.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> false, 3);
        assertEquals(app.getString(R.string.activity_complain_input_error_empty), String.valueOf(ShadowToast.getTextOfLatestToast()));

        StringBuilder longText = new StringBuilder();
        // 501 characters, one over the limit of 500 that the error text is formatted with.
        for (int i = 0; i < 501; i++) {
            longText.append('x');
        }
        ((EditText) publish.findViewById(R.id.et_message)).setText(longText);
        Thread.sleep(1100); // the submit button takes one tap a second
        publish.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> false, 3);
        assertEquals(app.getString(R.string.activity_complain_input_error_max, 500), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Neither refusal closes the form or stores an appeal.
        assertTrue(!publish.isFinishing());
        assertTrue(appeals(reportId).isEmpty());
    }

    @Test
    public void bannedUserLandsOnTheBanScreenAndAppealsFromIt() throws Exception {
        String me = SettingsManagement.getUserId();
        synchronized (server) {
            // The ban's word is a format pattern that the key fills in. Here it yields 封禁原因：spam
            // rep…, the text the ban screen is expected to show.
            server.getStore().list("user_bans").add(Call.map("user_id", me, "word", "封禁原因：%s", "key", "spam " + reportId));
        }
        // any call of a banned user is answered error_889, and the app puts up the ban screen
        shadowOf(app).clearNextStartedActivities();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationWorksActivity.open(from);
        // The screen is built and run so that its back-end call meets the ban.
        Robolectric.buildActivity(CooperationWorksActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Intent[] toBan = new Intent[1];
        // next() discards other started screens until a ForbidUserActivity intent appears.
        assertTrue("no ban screen", idleUntil(() -> (toBan[0] = next(ForbidUserActivity.class)) != null));
        ActivityController<ForbidUserActivity> ban = Robolectric.buildActivity(ForbidUserActivity.class, toBan[0]).setup();
        assertTrue("no reason shown", idleUntil(() -> text(ban.get(), R.id.tv_message).equals("封禁原因：spam " + reportId)));
        ban.get().onBackPressed();
        // Back does not close the ban screen.
        assertFalse(ban.get().isFinishing());

        // no appeal yet: the appeal button opens the form; the sent appeal opens its detail
        ban.get().findViewById(R.id.tv_appeal).performClick();
        Intent toForm = shadowOf(ban.get()).getNextStartedActivity();
        assertEquals(ForbidComplainPublishActivity.class.getName(), toForm.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(ForbidComplainPublishActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.et_message)).setText("I only posted my own drawings");
        form.findViewById(R.id.btn_submit).performClick();
        Intent[] toDetail = new Intent[1];
        // Sending the form starts the appeal's detail screen.
        assertTrue("not sent", idleUntil(() -> (toDetail[0] = shadowOf(form).getNextStartedActivity()) != null));
        assertEquals(ForbidComplainDetailActivity.class.getName(), toDetail[0].getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ForbidComplainDetailActivity.class, toDetail[0]).setup().get();
        assertTrue("not shown", idleUntil(() -> "I only posted my own drawings".equals(text(detail, R.id.tv_message))));
        assertEquals("处理中", text(detail, R.id.tv_status));
        synchronized (server) {
            // Exactly one appeal is stored for this user.
            assertEquals(1, Call.where(server.getStore().list("appeals"), "user_id", me).size());
        }

        // back on the ban screen, the appeal button now opens the sent appeal
        ban.pause().stop().restart().start().resume();
        Thread.sleep(1100); // the button takes one tap a second
        idleUntil(() -> false, 5);
        ban.get().findViewById(R.id.tv_appeal).performClick();
        // With an appeal on record, the same button now starts the detail screen.
        assertEquals(ForbidComplainDetailActivity.class.getName(), shadowOf(ban.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next started activity of that class, if any (the queue is shared). */
    private Intent next(Class<?> screen) {
        // Takes intents from the app-wide queue in order and drops those that do not match. Null
        // means the queue ran out.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * ComplainPublishActivity uses its own open helper, and any other class gets
     * ComplainDetailActivity.open's intent. Three idle rounds then let the screen load.
     */
    private <T extends Activity> Activity open(Class<T> screen, String id) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (screen == ComplainPublishActivity.class) {
            ComplainPublishActivity.open(from, id);
        } else {
            ComplainDetailActivity.open(from, id);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idleUntil(() -> false, 3);
        return a;
    }

    /**
     * Filters the store's appeals by report_obj_id while holding the server lock.
     */
    private List<Map<String, Object>> appeals(String id) {
        synchronized (server) {
            return Call.where(server.getStore().list("appeals"), "report_obj_id", id);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls done between 200 ms steps of looper time and 20 ms real sleeps, for up to 20 seconds
     * of wall clock, and returns the condition's last value.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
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
     * The same polling, capped at a number of rounds. With false it just runs the looper for
     * rounds × 200 ms.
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
}
