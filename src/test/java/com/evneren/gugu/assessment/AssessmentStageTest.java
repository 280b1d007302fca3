/*
 * End-to-end Robolectric tests of an assessment stage against the in-process StubServer. setUp
 * seeds a user and a stage with two questions, where answer A is right, and then logs in. The
 * tests fetch the questions through the repository, drive AssessmentStageActivity page by page,
 * and check both the stored result and the end screen. Background request threads also touch the
 * server's store, so every store access here sits inside synchronized (server). Each asynchronous
 * step is awaited with idleUntil, which alternates looper idling with real sleeps because replies
 * arrive on IO threads.
 */
package com.evneren.gugu.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.module.assessment.stage.AssessmentStageActivity;
import com.evneren.gugu.module.assessment.stage.start.AssessmentStartActivity;
import com.evneren.gugu.module.assessment.stage.end.StageEndActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** An assessment's stages: a question each, right answers counted, the score uploaded and shown at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AssessmentStageTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A phone number unique per run: 138 followed by the low eight digits of nanoTime,
     * zero-padded, so repeated runs register distinct users.
     */
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    private int type;
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity lets the application's start-up run; the test then waits until it
        // has launched its next screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // A fresh store id used as the stage type keeps this test's questions and results
            // apart from those of any other stage.
            type = Integer.parseInt(server.getStore().newId()); // a stage of this test alone
            server.getStore().list("assessments").add(Call.map("type", type, "title", "Stage " + type, "max_prestige_value", 30));
            // Two questions, each with A marked correct and B wrong and each worth 10 prestige, so
            // one right answer should score 10.
            for (int n = 1; n <= 2; n++) {
                server.getStore().list("assessment_questions").add(Call.map("type", type, "title", type + " question " + n, "npc_message", "pick one",
                        "prestige_value", 10, "images", new ArrayList<>(), "answers", new ArrayList<>(Arrays.asList(
                                Call.map("no", "A", "content", "yes" + n, "correct", true), Call.map("no", "B", "content", "no" + n, "correct", false)))));
            }
        }
        // A one-element array is a holder the lambdas can write to; it receives either the profile
        // or the error, so the wait ends on either outcome.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void oneRightOfTwoIsScoredAndShownAtTheEnd() throws Exception {
        List<Question> questions = new ArrayList<>();
        Object[] got = new Object[1];
        com.evneren.gugu.data.repository.RepositoryProvider.providerAssessmentRepository().getQuestionList(type)
                .subscribe(q -> got[0] = q, e -> got[0] = e);
        assertTrue(idleUntil(() -> got[0] != null));
        questions.addAll((List<Question>) got[0]);
        assertEquals(2, questions.size());
        Intent intent = new Intent(app, AssessmentStageActivity.class).putExtra("extra_type", type)
                .putParcelableArrayListExtra("extra_list_data", new ArrayList<>(questions));
        AssessmentStageActivity stage = Robolectric.buildActivity(AssessmentStageActivity.class, intent).setup().get();
        // getNextStartedActivity pops one intent per call, so looping until null empties the queue
        // and later searches see only what this stage launches.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier screens
        }

        // first question answered right
        assertTrue(idleUntil(() -> page(stage, 0) != null && find(page(stage, 0), "yes1") != null));
        answer(page(stage, 0), "yes1");
        // The button's label changes once an answer is checked; waiting for that text makes sure
        // the page reached its after-answer state before it is tapped.
        assertTrue(idleUntil(() -> "下一题".equals(text(page(stage, 0), R.id.button))));
        page(stage, 0).findViewById(R.id.button).performClick();

        // second one wrong: the right answer is shown, then the stage ends
        assertTrue(idleUntil(() -> page(stage, 1) != null && find(page(stage, 1), "no2") != null));
        answer(page(stage, 1), "no2");
        // A different label on the last page signals that tapping it ends the stage.
        assertTrue(idleUntil(() -> "答题完成".equals(text(page(stage, 1), R.id.button))));
        page(stage, 1).findViewById(R.id.button).performClick();

        Intent[] end = new Intent[1];
        assertTrue(idleUntil(() -> {
            // Pops every launched intent and keeps the last StageEndActivity one, since other
            // screens may be started in between.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (StageEndActivity.class.getName().equals(i.getComponent().getClassName())) end[0] = i;
            }
            return end[0] != null;
        }));
        synchronized (server) {
            // Results are filtered by this user and this stage type; exactly one with value 10
            // means one right answer of two, at 10 prestige each, was uploaded once.
            List<Map<String, Object>> results = Call.where(Call.where(server.getStore().list("assessment_results"), "user_id", me.get("user_id")), "type", type);
            assertEquals(1, results.size());
            assertEquals(10, results.get(0).get("value"));
        }
        StageEndActivity shown = Robolectric.buildActivity(StageEndActivity.class, end[0]).setup().get();
        assertEquals("10", text(shown.getWindow().getDecorView(), R.id.score_value));
        assertEquals("重新挑战", text(shown.getWindow().getDecorView(), R.id.btn_to_continue));
        String result = text(shown.getWindow().getDecorView(), R.id.text_result);
        // The result text is checked by its prefix and by containing the count 1, not verbatim.
        assertTrue(result, result.startsWith("只答对了") && result.contains("1"));

        // retrying fetches the stage's questions afresh and opens its start screen
        shown.findViewById(R.id.btn_to_continue).performClick();
        Intent[] again = new Intent[1];
        assertTrue("no new stage", idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (AssessmentStartActivity.class.getName().equals(i.getComponent().getClassName())) again[0] = i;
            }
            return again[0] != null;
        }));
        // Retrying must fetch again: the start screen's intent carries both questions under
        // extra_questions.
        assertEquals(2, again[0].getParcelableArrayListExtra("extra_questions").size());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aStageWithoutQuestionsEndsAtOnce() throws Exception {
        // No extra_list_data is given, so the stage has no questions and is expected to finish
        // during setup.
        Intent intent = new Intent(app, AssessmentStageActivity.class).putExtra("extra_type", type);
        assertTrue(Robolectric.buildActivity(AssessmentStageActivity.class, intent).setup().get().isFinishing());
        // nor does its start screen open without them
        assertTrue(Robolectric.buildActivity(AssessmentStartActivity.class, new Intent(app, AssessmentStartActivity.class)
                .putExtra("extra_type", type)).setup().get().isFinishing());
        // a result for an assessment the server lacks is refused
        Object[] got = new Object[1];
        // Negating the stage type gives a type the store holds no assessment for, so the upload
        // should fail and store nothing for this user.
        com.evneren.gugu.data.repository.RepositoryProvider.providerAssessmentRepository().uploadAssessmentResult(1, -type)
                .subscribe(r -> got[0] = r, e -> got[0] = e);
        assertTrue(idleUntil(() -> got[0] != null));
        assertTrue(got[0] instanceof Throwable);
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("assessment_results"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    /**
     * Pages are tagged by index; returns the page's view, or null while the fragment or its view
     * does not exist yet, so callers can poll it.
     */
    private static View page(AssessmentStageActivity stage, int index) {
        Fragment f = stage.getSupportFragmentManager().findFragmentByTag("ImageStageFragment#" + index);
        return f == null ? null : f.getView();
    }

    private static void answer(View page, String text) throws InterruptedException {
        View row = find(page, text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        // Picking a row only selects it; the confirm button gets its listener afterwards, so the
        // test waits for that before pressing it.
        assertTrue(idleUntil(() -> page.findViewById(R.id.button).hasOnClickListeners()));
        assertTrue(page.findViewById(R.id.button).performClick());
    }

    private static String text(View root, int id) {
        // A null root, or an id that is not a TextView, yields null, which the callers' equals
        // checks treat as not ready yet.
        View v = root == null ? null : root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for at most 20 seconds of wall time; each round idles the main looper for 200 ms of
     * looper time and sleeps 20 ms so IO threads can post replies. It returns false on timeout
     * without a final check.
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
