/*
 * Robolectric tests of the editor assessment home and the flows it leads to, run against the
 * shared StubServer. They cover listing assessments with the user's score, opening a challenge
 * through its start screen to the stage, the comment task through the comic reader to a graded
 * comment, and the offer to become a major editor. Each test logs in a newly registered user with
 * logIn, seeds the store under synchronized (server), opens activities from captured intents and
 * waits for network replies with idleUntil. A per-run tag prefixes titles so that find matches
 * only this run's rows. The qualifier gives a tall screen, which matters because find only matches
 * shown views.
 */
package com.evneren.gugu.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.assessment.commenttask.CommentTaskActivity;
import com.evneren.gugu.module.assessment.commenttask.comment.PublishCommentForTask;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.assessment.home.AssessmentHomeActivity;
import com.evneren.gugu.module.assessment.nochannel.EditorNoChannelActivity;
import com.evneren.gugu.module.assessment.stage.AssessmentStageActivity;
import com.evneren.gugu.module.assessment.stage.start.AssessmentStartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The editor assessment home: each assessment with the prestige the user has of it, and its challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class AssessmentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A tag from the low six digits of nanoTime; titles carry it so text searches do not match
     * rows left in the shared store by other tests.
     */
    private final String tag = "A" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void homeShowsEachAssessmentAndOpensItsChallenge() throws Exception {
        String me = logIn();
        synchronized (server) {
            // Clearing the lists gives a known set: type 1 with a maximum of 25, and type 2 with a
            // maximum of 20 and the two questions below.
            server.getStore().list("assessments").clear();
            server.getStore().list("assessments").add(Call.map("type", 1, "title", tag + " Reading", "max_prestige_value", 25));
            server.getStore().list("assessments").add(Call.map("type", 2, "title", tag + " Drawing", "max_prestige_value", 20));
            server.getStore().list("assessment_questions").clear();
            for (int n = 1; n <= 2; n++) {
                server.getStore().list("assessment_questions").add(Call.map("type", 2, "title", tag + " question " + n, "npc_message", "",
                        "prestige_value", 10, "images", new ArrayList<>(), "answers", new ArrayList<>(Arrays.asList(
                                Call.map("no", "A", "content", "yes", "correct", true), Call.map("no", "B", "content", "no", "correct", false)))));
            }
            // taken once before: 10 of 25
            server.getStore().list("assessment_results").add(Call.map("user_id", me, "type", 1, "value", 10));
        }
        Activity home = Robolectric.buildActivity(AssessmentHomeActivity.class, new Intent(app, AssessmentHomeActivity.class)).setup().get();
        assertTrue("no assessments shown", idleUntil(() -> find(home, tag + " Reading") != null && find(home, tag + " Drawing") != null));
        // Each title's parent is taken as its row, so the score and button texts are looked up
        // within that row only.
        View reading = (View) find(home, tag + " Reading").getParent();
        View drawing = (View) find(home, tag + " Drawing").getParent();
        // Reading shows 10/25 from the stored result along with a retry label; Drawing, never
        // taken, shows 0/20 and a first-try label, and that label is clicked.
        assertNotNull(find(reading, "10/25"));
        assertNotNull(find(reading, "重新挑战"));
        assertNotNull(find(drawing, "0/20"));
        find(drawing, "去挑战").performClick();
        Intent[] start = new Intent[1];
        assertTrue("the challenge never opened", idleUntil(() -> {
            // Drains the launched intents and keeps the last start-screen one.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (AssessmentStartActivity.class.getName().equals(i.getComponent().getClassName())) {
                    start[0] = i;
                }
            }
            return start[0] != null;
        }));
        // the challenge carries the assessment's questions
        int questions = 0;
        // Sums the sizes of every list extra, so the check holds whatever key the questions travel
        // under; 2 matches the two type-2 questions seeded.
        for (String key : start[0].getExtras().keySet()) {
            if (start[0].getExtras().get(key) instanceof List) {
                questions += ((List<?>) start[0].getExtras().get(key)).size();
            }
        }
        assertEquals(2, questions);

        // the start screen counts them, and its button opens the stage on them
        AssessmentStartActivity startScreen = Robolectric.buildActivity(AssessmentStartActivity.class, start[0]).setup().get();
        // Whitespace and non-breaking spaces are stripped so that the count in the tip matches
        // regardless of spacing.
        String tip = ((TextView) startScreen.findViewById(R.id.tipText)).getText().toString().replaceAll("[\\s\u00a0]", "");
        assertTrue(tip, tip.startsWith("我会问你2个问题"));
        // Clearing earlier launches makes the next started activity the one the start button
        // opens.
        shadowOf(app).clearNextStartedActivities();
        startScreen.findViewById(R.id.startBtn).performClick();
        Intent toStage = shadowOf(app).getNextStartedActivity();
        assertEquals(AssessmentStageActivity.class.getName(), toStage.getComponent().getClassName());
        // The stage receives type 2 and both questions, and the start screen finishes itself.
        assertEquals(2, toStage.getIntExtra("extra_type", 0));
        assertEquals(2, toStage.getParcelableArrayListExtra("extra_list_data").size());
        assertTrue(startScreen.isFinishing());
    }

    @Test
    public void commentTaskOffersWorksAndAGradedCommentTakesOneOff() throws Exception {
        String me = logIn();
        int comicId;
        synchronized (server) {
            server.getStore().list("assessments").clear();
            server.getStore().list("assessments").add(Call.map("type", 3, "title", tag + " Reviews", "max_prestige_value", 30));
            // A fresh id names both the comic and its data file path, comics/id/data.json, which
            // the reader loads; the file holds one block of 800 by 1200.
            comicId = Integer.parseInt(server.getStore().newId());
            String key = "comics/" + comicId + "/data.json";
            server.getStore().files.put(key, ("{\"blocks\":[{\"type\":\"block\",\"order\":1,\"block_width\":800,"
                    + "\"block_height\":1200,\"block_filename\":\"p1.jpg\",\"block_id\":\"b1\"}]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            server.getStore().list("comics").add(Call.map("id", comicId, "title", tag + " Comic", "data_json", key,
                    "author_id", "1", "comments", 0, "likes", 0, "views", 0, "group_id", "0"));
            // Two works are offered for comment, a comic with art_type 4 and a drama with art_type
            // 14, both listing the test user as author.
            server.getStore().list("comment_task_arts").add(Call.map("art_id", String.valueOf(comicId), "art_type", 4, "title", tag + " Comic", "author_id", me));
            server.getStore().list("comment_task_arts").add(Call.map("art_id", "dr" + tag, "art_type", 14, "title", tag + " Drama", "author_id", me));
        }
        // the home's task row opens the comment task
        AssessmentHomeActivity home = Robolectric.buildActivity(AssessmentHomeActivity.class, new Intent(app, AssessmentHomeActivity.class)).setup().get();
        assertTrue("no task row", idleUntil(() -> find(home, tag + " Reviews") != null && find(home, "去漫评") != null));
        find(home, "去漫评").performClick();
        // The task screen is started for result, so its intent is read from the home's for-result
        // queue.
        Intent toTask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CommentTaskActivity.class.getName(), toTask.getComponent().getClassName());
        Activity task = Robolectric.buildActivity(CommentTaskActivity.class, toTask).setup().get();
        assertTrue("works not offered", idleUntil(() -> find(task, tag + " Comic") != null && find(task, tag + " Drama") != null));

        // the comic opens in the reader, whose comment bar leads to the graded comment
        shadowOf(app).clearNextStartedActivities();
        row(find(task, tag + " Comic")).performClick();
        Intent toReader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadComicActivity.class.getName(), toReader.getComponent().getClassName());
        ReadComicActivity reader = Robolectric.buildActivity(ReadComicActivity.class, toReader).setup().get();
        // The comment bar is tapped only once the presenter holds the comic data.
        assertTrue("the comic never loaded", idleUntil(() -> reader.getPresenter().getComicData() != null));
        reader.findViewById(R.id.comment_input_area).performClick();
        Intent toComment = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishCommentForTask.class.getName(), toComment.getComponent().getClassName());
        Activity comment = Robolectric.buildActivity(PublishCommentForTask.class, toComment).setup().get();
        ((SeekBar) comment.findViewById(R.id.seekbar)).setProgress(85);
        View send = (View) ((TextActionTitleBar) comment.findViewById(R.id.title_bar)).getTextActionView().getParent();
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("Too short");
        send.performClick();
        assertEquals("至少 50 字", ShadowToast.getTextOfLatestToast());
        String review = "The panels flow well and the night scenes are drawn with care, though the ending is rushed.";
        ((EditText) comment.findViewById(R.id.edit_comment)).setText(review);
        send.performClick();
        // The screen finishing marks a successful send; the store must then hold exactly one pro
        // comment by this user, with the comic id, score 85 and the review text.
        assertTrue("not sent", idleUntil(comment::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> kept = Call.where(server.getStore().list("pro_comments"), "user_id", me);
            assertEquals(1, kept.size());
            assertEquals(String.valueOf(comicId), kept.get(0).get("obj_id"));
            assertEquals(85, kept.get(0).get("score"));
            assertEquals(review, kept.get(0).get("message"));
        }

        // the task no longer offers the commented comic
        Activity again = Robolectric.buildActivity(CommentTaskActivity.class, toTask).setup().get();
        assertTrue("the drama is gone", idleUntil(() -> find(again, tag + " Drama") != null));
        assertNull(find(again, tag + " Comic"));
    }

    /** The list row (a RecyclerView's child) holding the view. */
    private static View row(View v) {
        // Climbs until the parent is a RecyclerView, so the view passed in must lie inside one.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A user whose prestige reached the top level is offered the editor's post on the home; taking it makes them a major editor. */
    @Test
    public void aQualifiedUserBecomesAMajorEditorFromTheHome() throws Exception {
        String me = logIn();
        synchronized (server) {
            // Seeds a level and an assessment only if the shared store has none. It then gives the
            // user a result equal to the highest level's prestige value, which reaches the top
            // level; with only the seeded level, that value is 30.
            if (server.getStore().list("prestige_levels").isEmpty()) {
                server.getStore().list("prestige_levels").add(Call.map("title", "Editor", "prestige_value", 30));
            }
            if (server.getStore().list("assessments").isEmpty()) {
                server.getStore().list("assessments").add(Call.map("type", 1, "title", tag + " Reading", "max_prestige_value", 30));
            }
            int top = 0;
            for (Map<String, Object> l : server.getStore().list("prestige_levels")) top = Math.max(top, Call.num(l.get("prestige_value")));
            server.getStore().list("assessment_results").add(Call.map("user_id", me, "type", 1, "value", top));
        }
        Activity home = Robolectric.buildActivity(AssessmentHomeActivity.class, new Intent(app, AssessmentHomeActivity.class)).setup().get();
        // The offer appears as a dialog once the home has loaded the user's prestige.
        assertTrue("no editor offer", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View take = ShadowDialog.getLatestDialog().findViewById(R.id.btn);
        assertTrue(Shown.inWindow(take));
        Shown.tap(take);
        // Taking the post finishes the home, opens EditorNoChannelActivity and sets major_editor
        // to 1 on the user's store record.
        assertTrue("not an editor", idleUntil(home::isFinishing));
        assertEquals(EditorNoChannelActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        synchronized (server) {
            assertEquals(1, server.getStore().users.get(me).get("major_editor"));
        }
    }

    private String logIn() {
        // 134 followed by nanoTime modulo 10^8 plus 10^8; for a non-negative nanoTime the suffix
        // is nine digits, from 100000000 to 199999999.
        String phone = "134" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Either outcome ends the wait; whether the login worked is checked afterwards through
        // SettingsManagement.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        // The wait's result is ignored here; a timeout surfaces as the isLogin assertion below.
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        return (String) user.get("user_id");
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Matches exact text only on shown views, so views hidden themselves or through an
        // ancestor are skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        // Bounded to 20 seconds of wall time. An interrupt during the sleep restores the flag and
        // keeps polling, and the condition is checked once more after the deadline, so a condition
        // met in the last round still counts.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
