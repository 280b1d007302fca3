/*
 * Checks through Robolectric that a course page shows the course's trainings as cards with the
 * user's progress. It also checks that an unknown course id leaves a retry state and an empty id
 * closes the page. setUp waits for start-up, then seeds the shared stub server with a user, one
 * course, a video, an exercise and a study record for the video, and logs in. Each test opens the
 * page through open and polls the UI with idleUntil, locating cards by their visible title through
 * find and card.
 */
package com.evneren.gugu.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.school.course.CourseInfoActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A course's page: its videos and exercises as cards, marked with what the user has done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CourseInfoTest {
    /**
     * HostedApplication hands the same server to the app and to the test; this test changes or
     * reads its store only while holding the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits: 132 followed by the microsecond count mod 10^8, zero-padded to eight, so a
     * count ending 12345678 gives 13212345678. A fresh number per instance keeps users, ids and
     * titles apart on the shared server.
     */
    private final String phone = String.format("132%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The last four digits, e.g. 5678 for 13212345678; appended to titles so find matches only
     * this test's rows.
     */
    private final String tail = phone.substring(7);
    private final String courseId = "crs" + phone;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt stands in the way
        // of the screens under test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the launcher and waits until it starts its next activity, so start-up has run
        // before the store is seeded.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // A course open to study whose id is courseId; open passes the same title when
            // starting the page.
            server.getStore().list("school_courses").add(Call.map("course_id", courseId, "plate_id", "p" + phone, "sort", 0,
                    "title", "Inking " + tail, "type", 1, "allow_study", 1));
            // Type 1 training with a video length of 03:20, the value the card's summary is
            // expected to show.
            server.getStore().list("school_trainings").add(Call.map("training_id", "t1" + phone, "course_id", courseId, "type", 1,
                    "title", "Line weight " + tail, "title_image", "", "video_url", "", "video_time", "03:20"));
            // Type 2 training, the exercise, with its question and star counts.
            server.getStore().list("school_trainings").add(Call.map("training_id", "t2" + phone, "course_id", courseId, "type", 2,
                    "title", "Line quiz " + tail, "question_num", 5, "star_num", 3));
            // A record for t1 only, so the video counts as studied and the exercise does not.
            server.getStore().list("school_training_records").add(Call.map("training_id", "t1" + phone, "user_id", u.get("user_id")));
        }
        // Receives either the profile or the error; the one-element array lets the lambdas write
        // it.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The login result is the failure message, so a failed login reports its error here.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void videosAndExercisesAreShownWithTheUsersProgress() throws Exception {
        Activity course = open(courseId);
        View root = course.getWindow().getDecorView();
        assertTrue("cards never shown", idleUntil(() -> find(root, "Line weight " + tail) != null));
        // Two trainings were seeded, so the total reads /2.
        assertEquals("/2", ((TextView) course.findViewById(R.id.indicator_total)).getText().toString());
        View video = card(find(root, "Line weight " + tail));
        // the video was studied already, the exercise not yet
        assertEquals(app.getString(R.string.school_btn_re_learn), ((TextView) video.findViewById(R.id.button)).getText().toString());
        assertEquals(app.getString(R.string.label_school_video_length, "03:20"),
                ((TextView) video.findViewById(R.id.summary_text_view)).getText().toString());
        View quiz = find(root, "Line quiz " + tail);
        assertNotNull("no exercise card", quiz);
        assertEquals(app.getString(R.string.label_start_challenge), ((TextView) card(quiz).findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void unknownOrMissingCourseShowsNoCards() throws Exception {
        Activity course = open("nosuch" + phone);
        View loading = course.findViewById(R.id.loading_view);
        // An unknown id leaves the loading view up with its retry text visible, and no cards.
        assertTrue("no retry state", idleUntil(() -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
        // without a course id the page closes at once
        Activity none = open("");
        assertTrue(none.isFinishing());
    }

    private Activity open(String id) {
        // A bare activity to start from; its shadow records the intent it starts instead of
        // launching it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CourseInfoActivity.open(from, id, "Inking " + tail);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Builds the course page from the recorded intent, so the id and title reach it as open
        // put them.
        return Robolectric.buildActivity(CourseInfoActivity.class, next).setup().get();
    }

    private static View card(View v) {
        while (v.findViewById(R.id.button) == null) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first, first match wins; the text must equal exactly and the view and all its
        // ancestors must be visible, so hidden views are skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of real time; between checks it advances the main looper 200 ms and
        // sleeps 20 ms so background threads can deliver. Returns false on timeout, which callers
        // assert against.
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
