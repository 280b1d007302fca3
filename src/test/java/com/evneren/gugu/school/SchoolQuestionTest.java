/*
 * Checks a course exercise under Robolectric against the hosted stub server. setUp registers and
 * logs in a user for each run and seeds one open course with a two-question quiz worth 4 stars,
 * using ids made unique by the phone. Each test opens the course page, taps the quiz card into a
 * QuestionActivity, answers by sending touch events to the option container, and presses the
 * sure/next button. The outcome is then read both from the screens and from the user's row and the
 * star-gain rows in the server's store. openCourse must run before openQuiz, since the quiz card
 * is found on the course page.
 */
package com.evneren.gugu.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.school.course.CourseInfoActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.question.QuestionActivity;
import com.evneren.gugu.module.school.store.StarLogActivity;
import com.evneren.gugu.module.school.question.view.OptionContainer;
import com.evneren.gugu.module.school.question.view.QuestionView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A course's exercise: its questions answered all right give its stars once (the school's home and the star log show them); a wrong answer gives none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SchoolQuestionTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Worked example: 56789012 as the last eight microsecond digits gives phone 13356789012, tail
     * 9012 and quizId qz13356789012.
     */
    private final String phone = String.format("133%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = phone.substring(7);
    /**
     * Ids carry the whole phone, so each run's course and quiz rows stay apart from those of other
     * runs in the store.
     */
    private final String courseId = "qcrs" + phone;
    private final String quizId = "qz" + phone;
    /**
     * The user's store row, from which tests read total_star_num and user_id directly.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launching the start activity and waiting for its hand-off lets app startup finish before
        // the login below.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Starting from 10, a fully right quiz with star_num 4 gives 14, and a failed or
            // refused one leaves 10.
            user.put("total_star_num", 10);
            // allow_study 1 keeps the course open; its plate id is unique to the run.
            server.getStore().list("school_courses").add(Call.map("course_id", courseId, "plate_id", "p" + phone, "sort", 0,
                    "title", "Colour " + tail, "type", 1, "allow_study", 1));
            // A type-2 training declaring question_num 2 and star_num 4; the card and the log look
            // it up by its title.
            server.getStore().list("school_trainings").add(Call.map("training_id", quizId, "course_id", courseId, "type", 2,
                    "title", "Colour quiz " + tail, "question_num", 2, "star_num", 4));
            // Each answer_list has one option with is_correct 1: Red for the first question and
            // Green for the second.
            server.getStore().list("school_questions").add(Call.map("training_id", quizId, "title", "Warm colour?",
                    "answer_list", Arrays.asList(Call.map("content", "Blue", "is_correct", 0), Call.map("content", "Red", "is_correct", 1))));
            server.getStore().list("school_questions").add(Call.map("training_id", quizId, "title", "Mix of blue and yellow?",
                    "answer_list", Arrays.asList(Call.map("content", "Green", "is_correct", 1), Call.map("content", "Purple", "is_correct", 0))));
        }
        // The login runs on the io scheduler; the array slot receives either the profile or the
        // error, and the assert message shows which.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void allRightGivesTheExercisesStarsAndMarksItDone() throws Exception {
        // the school's home, under the course, shows the user's stars
        user.put("nickname", "Learner" + tail);
        // The home is opened before the quiz and checked to show 10, so the same view can later be
        // checked for the new total.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolHomeActivity.open(from);
        Activity home = Robolectric.buildActivity(SchoolHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView stars = home.findViewById(R.id.start_num);
        assertTrue("stars never shown", idleUntil(() -> "10".contentEquals(stars.getText())));
        Activity course = openCourse();
        Activity quiz = openQuiz(course);
        TextView title = quiz.findViewById(R.id.tv_title);
        // Red is right for question one; the test then presses that question's button twice before
        // the second question is expected.
        answer(quiz, "Red");
        assertTrue(sure(quiz, "Red").performClick());
        assertTrue(sure(quiz, "Red").performClick());
        // The title is the position and the total, two spaces, then the question text.
        assertTrue("second question never shown", idleUntil(() -> title.getText().toString().equals("2/2  Mix of blue and yellow?")));
        answer(quiz, "Green");
        // Green completes an all-right run, on which the server is expected to add the stars.
        assertTrue(sure(quiz, "Green").performClick());

        // 10 + 4 = 14, read from the store row and polled because the result is sent from a
        // background thread.
        assertTrue("stars never given", idleUntil(() -> Call.num(user.get("total_star_num")) == 14));
        // Exactly one star-gain row exists for this quiz and user.
        assertEquals(1, Call.where(Call.where(server.getStore().list("school_star_gains"), "training_id", quizId), "user_id", user.get("user_id")).size());
        // the course page now offers the exercise again
        View root = course.getWindow().getDecorView();
        // card() climbs from the quiz title to the view holding R.id.button, whose text must
        // become the restart-challenge label once the course page refreshes.
        assertTrue("exercise not marked done", idleUntil(() -> app.getString(R.string.label_restart_challenge).contentEquals(
                ((TextView) card(find(root, "Colour quiz " + tail)).findViewById(R.id.button)).getText())));
        // and the home shows the new total
        assertTrue("home's stars never updated", idleUntil(() -> "14".contentEquals(stars.getText())));
        // the star log lists the gain, with no goods
        Activity log = Robolectric.buildActivity(StarLogActivity.class).setup().get();
        // StarLogActivity is built directly, with no intent, and polled for the quiz's title.
        View logRoot = log.getWindow().getDecorView();
        assertTrue("log never listed", idleUntil(() -> find(logRoot, "Colour quiz " + tail) != null));
        // The entry is found by climbing from the title until a view holds tv_star_num.
        View entry = find(logRoot, "Colour quiz " + tail);
        while (entry.findViewById(R.id.tv_star_num) == null) entry = (View) entry.getParent();
        // +4 matches the quiz's star_num, and tv_resource_num is GONE because the gain came with
        // no goods.
        assertEquals("+4", ((TextView) entry.findViewById(R.id.tv_star_num)).getText().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.tv_resource_num).getVisibility());
    }

    @Test
    public void aWrongAnswerGivesNoStarsAndMayBeTriedAgain() throws Exception {
        Activity quiz = openQuiz(openCourse());
        TextView title = quiz.findViewById(R.id.tv_title);
        answer(quiz, "Red");
        assertTrue(sure(quiz, "Red").performClick());
        assertTrue(sure(quiz, "Red").performClick());
        assertTrue(idleUntil(() -> title.getText().toString().startsWith("2/2")));
        // Purple is the wrong option for the second question, so the run is not all right.
        answer(quiz, "Purple");
        assertTrue(sure(quiz, "Purple").performClick());

        // A wrong run ends in a result dialog whose again button is visible, and tapping it
        // returns the quiz to 1/2.
        assertTrue("no result dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog result = ShadowDialog.getLatestDialog();
        View again = result.findViewById(R.id.btn_question_again);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertTrue(again.performClick());
        assertTrue("quiz not restarted", idleUntil(() -> title.getText().toString().startsWith("1/2")));
        // Stars stay at 10 and no star-gain row is written.
        assertEquals(10, Call.num(user.get("total_star_num")));
        assertTrue(Call.where(Call.where(server.getStore().list("school_star_gains"), "training_id", quizId), "user_id", user.get("user_id")).isEmpty());
    }

    @Test
    public void aResultTheServerRefusesIsToldToTheUser() throws Exception {
        Activity quiz = openQuiz(openCourse());
        TextView title = quiz.findViewById(R.id.tv_title);
        // a third question added once the quiz is open: the server refuses a result of two
        synchronized (server) {
            // The quiz has already loaded two questions, so the screen still counts 2/2 while the
            // store now holds three for the quiz; the two answers are then refused.
            server.getStore().list("school_questions").add(Call.map("training_id", quizId, "title", "Cool colour?",
                    "answer_list", Arrays.asList(Call.map("content", "Blue", "is_correct", 1))));
        }
        answer(quiz, "Red");
        assertTrue(sure(quiz, "Red").performClick());
        assertTrue(sure(quiz, "Red").performClick());
        assertTrue(idleUntil(() -> title.getText().toString().startsWith("2/2")));
        answer(quiz, "Green");
        assertTrue(sure(quiz, "Green").performClick());
        // The toast's view is read as a TextView and must carry the server's refusal text.
        assertTrue("failure never told", idleUntil(() -> ShadowToast.getLatestToast() != null
                && "not all questions answered".contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText())));
        // A refused result leaves the stars at 10.
        assertEquals(10, Call.num(user.get("total_star_num")));
    }

    /**
     * Opens the course page for this run's id and title from a bare activity and waits until the
     * quiz card is shown.
     */
    private Activity openCourse() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CourseInfoActivity.open(from, courseId, "Colour " + tail);
        Activity course = Robolectric.buildActivity(CourseInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = course.getWindow().getDecorView();
        assertTrue("cards never shown", idleUntil(() -> find(root, "Colour quiz " + tail) != null));
        return course;
    }

    /**
     * Taps the quiz card, checks that it starts QuestionActivity, builds that intent into the
     * activity and waits for the first question's title.
     */
    private Activity openQuiz(Activity course) throws Exception {
        assertTrue(card(find(course.getWindow().getDecorView(), "Colour quiz " + tail)).performClick());
        Intent next = shadowOf(course).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        Activity quiz = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
        TextView title = quiz.findViewById(R.id.tv_title);
        assertTrue("questions never shown", idleUntil(() -> title.getText().toString().equals("1/2  Warm colour?")));
        return quiz;
    }

    /** Taps the option showing a text, as a finger does. */
    private static void answer(Activity quiz, String option) throws Exception {
        View text = find(quiz.getWindow().getDecorView(), option);
        assertNotNull(option, text);
        View item = text;
        while (!(item.getParent() instanceof OptionContainer)) item = (View) item.getParent();
        OptionContainer options = (OptionContainer) item.getParent();
        // Touch point is the option's centre on screen; for example, an item at (40, 600) sized
        // 400 by 120 is touched at (240, 660).
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        float x = at[0] + item.getMeasuredWidth() / 2f, y = at[1] + item.getMeasuredHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point form a tap and go straight to the container's
        // onTouchEvent, so the container picks the option from the coordinates.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        options.onTouchEvent(down);
        options.onTouchEvent(up);
        // Obtained events are recycled once the container has handled them.
        down.recycle();
        up.recycle();
        idleUntil(() -> true);
    }

    /** The sure/next button of the question holding an option. */
    private static View sure(Activity quiz, String option) {
        // Climbs from the option's text to its QuestionView, so the button returned belongs to the
        // question showing that option.
        View v = find(quiz.getWindow().getDecorView(), option);
        while (!(v instanceof QuestionView)) v = (View) v.getParent();
        return v.findViewById(R.id.btn_sure_and_next);
    }

    /**
     * Climbs until a view whose subtree holds R.id.button, which is the card around the given
     * title.
     */
    private static View card(View v) {
        while (v.findViewById(R.id.button) == null) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the string, or null when
     * none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls against a 20-second wall-clock deadline, advancing the main looper by 200 ms per round
     * and sleeping 20 ms so background work can post; returns false on timeout.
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
