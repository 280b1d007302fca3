/*
 * Runs the chat-group report flow end to end under Robolectric, against the stub server that
 * HostedApplication supplies. setUp starts the app and seeds a club with the user as a member,
 * plus report reasons of type "2". It then logs in by phone and waits for the login's club request
 * to settle. Each test reaches the report screen through openReport, which goes from a blank
 * activity into the group settings and taps the report row. The test then clicks list rows and the
 * title bar action, and checks toasts and the server's "reports" list. The stub store is read and
 * changed only inside synchronized (server).
 */
package com.evneren.gugu.chat;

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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.group.ChatGroupSettingActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Reporting a club's chat group from its settings: a listed reason, or "other" with a reason written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ReportTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "130" plus the last eight digits of System.nanoTime(), zero padded. For example, 12345678901
     * % 100000000 = 45678901 gives "13045678901". Each instance gets an eleven-digit number that
     * is unlikely to repeat a registration already in the stub store.
     */
    private final String phone = String.format("130%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;
    private String club, spam;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no step of the start flow waits on a
        // permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen hands off by starting another activity. Waiting for that intent means
        // the app's startup work has run before the store is seeded.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            club = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", "Noisy " + club, "descp", "",
                    "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            // The reasons are added only when no type-"2" rows exist yet. Setting up again on the
            // same store then adds no second "Spam" row, which would make find ambiguous and could
            // file a different report_id.
            if (Call.where(server.getStore().list("report_reasons"), "type", "2").isEmpty()) {
                server.getStore().list("report_reasons").add(Call.map("report_id", "r21", "message", "Spam", "type", "2"));
                server.getStore().list("report_reasons").add(Call.map("report_id", "r22", "message", "Abuse", "type", "2"));
            }
            // The label that openReport waits for and the first test clicks. It belongs to the row
            // seeded as r21, which the first test expects in the filed report.
            spam = "Spam";
        }
        // A one-slot array lets the subscriber lambdas store the result. It ends up holding either
        // the profile or the error, and stays null until one arrives.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // If the login failed, the assertion message shows the profile or error that came back.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void theGroupIsReportedWithAListedReason() throws Exception {
        Activity report = openReport();
        assertNotNull(find(report, "Abuse"));
        // performClick returns true only when the row has a click listener, so this also checks
        // that the item is selectable.
        assertTrue(row(report, spam).performClick());
        ((EditText) report.findViewById(R.id.input)).setText("links to a shop in every message");
        assertTrue(action(report).performClick());
        // The screen finishing is the sign that the submit went through. The store is only read
        // after that.
        assertTrue(idleUntil(report::isFinishing));
        synchronized (server) {
            // Only reports on this test's club are counted, so reports left by other tests do not
            // affect the size.
            List<Map<String, Object>> filed = Call.where(server.getStore().list("reports"), "obj_id", club);
            assertEquals(1, filed.size());
            assertEquals("r21", filed.get(0).get("report_id"));
            assertEquals("1", filed.get(0).get("sp_type"));
            assertEquals("links to a shop in every message", filed.get(0).get("message"));
        }
    }

    @Test
    public void aReasonMustBeChosenAndOtherNeedsWords() throws Exception {
        Activity report = openReport();
        // Submitting with no reason chosen must show the first toast and send nothing.
        assertTrue(action(report).performClick());
        assertEquals("请选择举报项", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // After the row labelled 其他原因 is chosen, submitting with an empty input must show the
        // second toast.
        assertTrue(row(report, "其他原因").performClick());
        assertTrue(action(report).performClick());
        assertEquals("请填写举报理由", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Drains the main looper, so any request the two clicks might have posted runs before the
        // store is checked for an empty result.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("reports"), "obj_id", club).isEmpty());
        }
    }

    /** The report screen as the group settings' report row opens it. */
    private Activity openReport() throws Exception {
        // A blank host activity. Its shadow records the intent that openForResult starts, with
        // request code 7.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupSettingActivity.openForResult(new ContextProxy(from), 7, club, 1);
        Activity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits until the settings screen shows the seeded club name, so the group has loaded
        // before its report row is tapped.
        assertTrue(idleUntil(() -> ("Noisy " + club).equals(((TextView) settings.findViewById(R.id.tv_group_name)).getText().toString())));
        assertTrue(settings.findViewById(R.id.layout_report).performClick());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The report screen is ready once the "Spam" reason row is shown, meaning the reasons have
        // loaded.
        assertTrue(idleUntil(() -> find(report, spam) != null));
        return report;
    }

    /**
     * getTextActionView may return an inner view without a listener. The loop climbs to the first
     * ancestor that has a click listener. If none has one, the climb runs out of views and throws.
     */
    private static View action(Activity a) {
        View v = ((TextActionTitleBar) a.findViewById(R.id.title_bar)).getTextActionView();
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Climbs from the matching text to the ancestor whose parent is the RecyclerView, which is the
     * list item itself. It throws if the text is not shown.
     */
    private static View row(Activity a, String text) {
        View v = find(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals text. isShown
     * requires the view and all its ancestors to be visible. It returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 seconds of wall-clock time. Each round advances the main looper by 200
     * ms, running posted and delayed work, then sleeps 20 ms of real time so background threads
     * can progress. It returns true as soon as done holds and false on timeout, which callers
     * assert.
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
