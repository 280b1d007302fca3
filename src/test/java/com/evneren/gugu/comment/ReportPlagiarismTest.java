/*
 * Robolectric test of the plagiarism report screen against the stub server. setUp registers and
 * logs in a fresh user. The test opens ReportPlagiarismActivity with a seeded report reason and
 * presses send three times: first it meets the missing-field refusal, then the missing-picture
 * refusal, then the filing goes through. Pictures reach the screen as the picker's activity
 * result, built from PNG files that png writes, and the filed report is then read back from the
 * store's reports list. idleUntil drives the main looper between checks so results from RxJava's
 * io threads can post back.
 */
package com.evneren.gugu.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.ReportPlagiarismActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Reporting a comic as copied from another work: the source, its author, what else is known, and pictures as proof. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ReportPlagiarismTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit number unique to the run, used as the login and inside the comic id, so the
     * report lookup sees only this run's filing.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aPlagiarismReportWithTwoPicturesIsFiledAfterEveryFieldIsGiven() throws Exception {
        String comic = "comic" + phone, reason;
        synchronized (server) {
            // The reason is seeded with type "3", so the filed report can be checked for carrying
            // both its id and that type.
            reason = server.getStore().newId();
            server.getStore().list("report_reasons").add(Call.map("report_id", reason, "message", "copied work", "type", "3"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The static helper records its intent on the bare caller, and that intent then builds the
        // report screen.
        ReportPlagiarismActivity.open(from, comic, reason, ReportContentType.COMIC);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(ReportPlagiarismActivity.class, intent).setup().get();
        // The send control is the parent of the title bar's text action view; each performClick on
        // it must report that a listener ran.
        View send = (View) ((TextActionTitleBar) report.findViewById(R.id.title_bar)).getTextActionView().getParent();

        ((EditText) report.findViewById(R.id.et_src_name)).setText("Moon Sea");
        ((EditText) report.findViewById(R.id.et_src_author)).setText("Old Hand");
        // what else is known is required, then at least one picture
        assertTrue(send.performClick());
        // With source name and author filled in but the other-details field empty, the toast names
        // that field through the input-should-not-be-null format.
        assertTrue(idleUntil(() -> app.getString(R.string.format_input_should_not_be_null, app.getString(R.string.report_plagiarism_other))
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        ((EditText) report.findViewById(R.id.et_other)).setText("page 3 is traced");
        assertTrue(send.performClick());
        // Once all three text fields are filled, the refusal moves on to the missing picture.
        assertTrue(idleUntil(() -> app.getString(R.string.global_err_reward_answer_no_image).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            // Neither refusal creates a report on the server.
            assertTrue(Call.where(server.getStore().list("reports"), "obj_id", comic).isEmpty());
        }

        // two pictures from the picker
        RecyclerView picker = report.findViewById(R.id.image_picker);
        // The picker list fills after layout, and its last child is the one clicked to start
        // choosing.
        assertTrue(idleUntil(() -> picker.getChildCount() > 0));
        assertTrue(picker.getChildAt(picker.getChildCount() - 1).performClick());
        // The click starts an activity whose intent is captured here, so a result can be answered
        // to it.
        Intent choose = shadowOf(report).getNextStartedActivity();
        assertNotNull("no picker", choose);
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ImageItem item = new ImageItem();
            // Two distinct solid colours, 0xff102030 and 0xff203040, give two different files.
            item.path = png(0xff102030 + i * 0x101010).getAbsolutePath();
            items.add(item);
        }
        // The chosen items come back under request code 1004 and the extra_result_items key,
        // standing in for a real picker screen.
        shadowOf(report).receiveResult(choose, 1004, new Intent().putExtra("extra_result_items", items));
        // At least two children means both pictures are shown.
        assertTrue(idleUntil(() -> picker.getChildCount() >= 2));

        assertTrue(send.performClick());
        // The screen finishing itself marks a successful filing.
        assertTrue("not filed", idleUntil(report::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> filed = Call.where(server.getStore().list("reports"), "obj_id", comic);
            assertEquals(1, filed.size());
            Map<String, Object> r = filed.get(0);
            assertEquals(me.get("user_id"), r.get("user_id"));
            assertEquals(reason, r.get("report_id"));
            // type is copied from the seeded reason, and sp_type is the COMIC content code written
            // as a string.
            assertEquals("3", r.get("type"));
            assertEquals(String.valueOf(ReportContentType.COMIC.code), r.get("sp_type"));
            // The message is the three text fields placed into the report format string in order.
            assertEquals(app.getString(R.string.format_report_plagiarism_message, "Moon Sea", "Old Hand", "page 3 is traced"), r.get("message"));
            // each picture's url is one the file host now holds
            java.util.regex.Matcher urls = java.util.regex.Pattern.compile("\"url\":\"([^\"]+)\"").matcher(String.valueOf(r.get("images")));
            // The pattern pulls every url value out of the images JSON. Each must be a key of the
            // store's files, and exactly two must be found, one per picture.
            int n = 0;
            while (urls.find()) {
                String url = urls.group(1);
                assertTrue(url, server.getStore().files.containsKey(url));
                n++;
            }
            assertEquals(2, n);
        }
    }

    private File png(int colour) throws Exception {
        // The nanoTime suffix gives each picture its own file name in the cache directory.
        File f = new File(app.getCacheDir(), "proof" + System.nanoTime() + ".png");
        f.getParentFile().mkdirs();
        // A 40 by 40 bitmap filled with one colour; PNG is lossless, so the quality argument of
        // 100 has no effect.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks done, advances the main looper 200 ms and sleeps 20 ms, for up to 20 s
        // of real time, and one last check follows the deadline.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
