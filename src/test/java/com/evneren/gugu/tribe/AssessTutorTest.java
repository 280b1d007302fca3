/*
 * These tests cover a trainee assessing their tutor. setUp logs in a fresh user, creates a tutor,
 * and adds a tutor_joins row that links the user as trainee to that tutor. open() builds
 * AssessTutorActivity directly from an intent that carries the tutor's id and nickname. One test
 * types an assessment and expects the screen to finish and one expert_comments row for the tutor.
 * The other taps ok with no text and expects a toast, the screen still open, and no stored row.
 */
package com.evneren.gugu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.tribe.activity.AssessTutorActivity;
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

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A trainee assesses their tutor; an empty assessment is not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AssessTutorTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone is "128" plus the last eight decimal digits of nanoTime, zero-padded, giving a new
     * 11-character number on each run.
     */
    private final String phone = String.format("128%08d", System.nanoTime() % 100_000_000L);
    /**
     * Both maps are filled in setUp: me is the logged-in trainee and tutor is the one being
     * assessed.
     */
    private Map<String, Object> me, tutor;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            tutor = server.getStore().newUser();
            tutor.put("is_tutor", 1);
            // The tutor's nickname includes the trainee's user id, so the name check at the top of
            // the test is unique to this run.
            tutor.put("nickname", "master" + me.get("user_id"));
            // This row pairs the trainee with the tutor, with status 2.
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", tutor.get("user_id"), "status", 2));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void theTutorIsAssessed() throws Exception {
        Activity assess = open();
        assertEquals("master" + me.get("user_id"), ((TextView) assess.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) assess.findViewById(R.id.et_content)).setText("Patient with my panels, clear notes on pacing.");
        assertTrue(assess.findViewById(R.id.tv_ok).performClick());
        // Finishing is the only sign on the screen that the send went through. The stored row is
        // checked afterwards.
        assertTrue(idleUntil(assess::isFinishing));
        synchronized (server) {
            // Rows are matched on expert_id, which is the tutor's user id.
            List<Map<String, Object>> said = Call.where(server.getStore().list("expert_comments"), "expert_id", tutor.get("user_id"));
            assertEquals(1, said.size());
            assertEquals("Patient with my panels, clear notes on pacing.", said.get(0).get("message"));
        }
    }

    @Test
    public void anEmptyAssessmentIsNotSent() throws Exception {
        Activity assess = open();
        assertTrue(assess.findViewById(R.id.tv_ok).performClick());
        // The check idles only once: a missing input is expected to be rejected on the main
        // looper, with no server round trip to wait for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_no_assess_input), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(assess.isFinishing());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("expert_comments"), "expert_id", tutor.get("user_id")).isEmpty());
        }
    }

    /** Opened as MyTutorActivity's assess button opens it. */
    private Activity open() {
        // Both extras are passed as strings, including the numeric user id.
        Intent intent = new Intent(app, AssessTutorActivity.class).putExtra("extra_user_id", String.valueOf(tutor.get("user_id")))
                .putExtra("extra_user_name", String.valueOf(tutor.get("nickname")));
        return Robolectric.buildActivity(AssessTutorActivity.class, intent).setup().get();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike the helper in AnotherCommentListTest, this one returns false at the deadline
        // without a final check.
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
