package com.evneren.gugu.weibo;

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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.weibo.SquareMessageManageActivity;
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

/** The square's message management: my reward questions with their newest answer, and my answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MessageManageTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime modulo 100,000,000 is zero-padded to eight digits. A remainder of 12345 gives
     * "13400012345", so each run registers a likely unused phone.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * me is registered and logged in; other is a plain user who answers my question and comments
     * on my answer.
     */
    private Map<String, Object> me, other;
    private String mine;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has launched its next activity, so its start-up has
        // finished before seeding.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Only me is registered with the phone and password that the login below uses.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            other = server.getStore().newUser();
            mine = question(me, "How do I ink clouds " + me.get("user_id"));
            answer(other, mine, "Dry brush, light hand " + mine);
            // The question asked by other is created inline and answered by me, which gives the
            // answers tab exactly one row of mine.
            answer(me, question(other, "Best paper for wash " + me.get("user_id")), "Cold-pressed, 300 gsm " + mine);
        }
        // The array holds whichever arrives first, the profile or the failure, so the wait ends
        // either way. The failure's text then becomes the assertion message.
        Object[] login = new Object[1];
        // subscribeOn(io) keeps the network call off the test thread, and idleUntil sleeps between
        // looper rounds while it runs.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void myQuestionShowsItsNewAnswerAndMyAnswerIsListed() throws Exception {
        Activity messages = open();
        // The first tab lists my question together with other's answer and the "new" status label.
        assertTrue(idleUntil(() -> find(messages, "How do I ink clouds " + me.get("user_id")) != null));
        assertNotNull(find(messages, "Dry brush, light hand " + mine));
        assertNotNull(find(messages, app.getString(R.string.activity_square_message_reward_status_new)));

        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(1);
        // setCurrentItem(1) on the ViewPager shows my answer to other's question; is_accept was
        // seeded as 0, so the "not accepted" label is expected.
        assertTrue(idleUntil(() -> find(messages, "Cold-pressed, 300 gsm " + mine) != null));
        assertNotNull(find(messages, app.getString(R.string.square_message_answer_not_accepted)));
    }

    @Test
    public void aReadQuestionHasNoNewsAnyMore() throws Exception {
        Activity messages = open();
        assertTrue(idleUntil(() -> find(messages, "How do I ink clouds " + me.get("user_id")) != null));
        // The climb finds the nearest ancestor with a click listener, which is the row that opens
        // the question's detail.
        View row = find(messages, "How do I ink clouds " + me.get("user_id"));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        // Other activities may have been started before this one, so the loop discards intents
        // until it finds the detail screen; null means none was started.
        Intent detail = shadowOf(messages).getNextStartedActivity();
        while (detail != null && !NewOfferRewardBaseDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(messages).getNextStartedActivity();
        }
        assertNotNull(detail);
        // The detail intent must carry my question's id under reward_question_id.
        assertEquals(mine, detail.getStringExtra("reward_question_id"));
        Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, detail).setup();
        // Opening the detail should mark the answer as seen on the server. The check demands an
        // Integer 1 in seen_answers, so the string "1" or a Long would keep it waiting until it
        // times out.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Integer.valueOf(1).equals(Call.where(server.getStore().list("reward_questions"), "reward_question_id", mine).get(0).get("seen_answers"));
            }
        }));

        // A fresh screen reloads the list. The question still shows, but the newest-answer text is
        // gone once it has been read.
        Activity again = open();
        assertTrue(idleUntil(() -> find(again, "How do I ink clouds " + me.get("user_id")) != null));
        assertNull(find(again, "Dry brush, light hand " + mine));
    }

    @Test
    public void commentsOnMyAnswerByOthersFillTheCommentTab() throws Exception {
        String answer;
        synchronized (server) {
            // get(0) takes my only answer, the one given to other's question in setUp.
            answer = String.valueOf(Call.where(server.getStore().list("reward_answers"), "user_id", me.get("user_id")).get(0).get("answer_id"));
            // The nickname is made unique so that the comment tab can be checked for who
            // commented.
            other.put("nickname", "critic" + other.get("user_id"));
            // Both tokens are derived from the answer id so they cannot collide with other runs.
            // "tok" maps to other and "own" maps to me.
            server.getStore().sessions.put("tok" + answer, String.valueOf(other.get("user_id")));
            server.getStore().sessions.put("own" + answer, String.valueOf(me.get("user_id")));
        }
        comment("tok" + answer, answer, "Lovely edges " + answer);
        comment("tok" + answer, answer, "Try more contrast " + answer);
        comment("own" + answer, answer, "Thanks all " + answer); // one's own comment tells nobody

        // Jump type 2 opens the screen on the comment tab.
        Intent intent = new Intent(app, SquareMessageManageActivity.class).putExtra(SquareMessageManageActivity.KEY_JUMP_TYPE, 2);
        Activity messages = Robolectric.buildActivity(SquareMessageManageActivity.class, intent).setup().get();
        // Both comments by other must show. My own comment must be absent, which is the rule
        // stated at the third call above.
        assertTrue(idleUntil(() -> find(messages, "Lovely edges " + answer) != null && find(messages, "Try more contrast " + answer) != null));
        assertNotNull(find(messages, "critic" + other.get("user_id")));
        assertNull(find(messages, "Thanks all " + answer));
    }

    /** Comment/add_answer_comment as the user of the given session. */
    private void comment(String token, String answer, String message) throws Exception {
        // Posts straight to the stub API, outside the app. The MAuthorization header carries
        // "app:" plus the session token, which selects the commenting user.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.getApiUrl()
                + "?m=Api&c=Comment&a=add_answer_comment").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "app:" + token);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form body is answer_id plus the URL-encoded message, both written as UTF-8.
        http.getOutputStream().write(("answer_id=" + answer + "&message=" + java.net.URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
        // An HTTP error status makes getInputStream throw and fails the test; otherwise the whole
        // body is read and must report status ok. The body is also the assertion message.
        String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"status\":\"ok\""));
    }

    private Activity open() {
        // Jump type 0 opens the page on which these tests look for my questions.
        Intent intent = new Intent(app, SquareMessageManageActivity.class).putExtra(SquareMessageManageActivity.KEY_JUMP_TYPE, 0);
        return Robolectric.buildActivity(SquareMessageManageActivity.class, intent).setup().get();
    }

    /** A reward question about a work, as RewardQuestion/publish_reward_question keeps it. */
    private String question(Map<String, Object> by, String desc) {
        // The shared work's obj_id is "w" plus the question id, and the question's own obj_id
        // repeats it, so the two stay paired.
        String id = server.getStore().newId();
        Map<String, Object> work = Call.map("obj_id", "w" + id, "obj_type", "1", "obj_title", "Clouds", "obj_img", "", "obj_likes", "0",
                "obj_owner", by.get("nickname"));
        // Inserted at the head of reward_questions, as the newest entry; the fresh id is returned
        // so answers can point at it.
        server.getStore().list("reward_questions").add(0, Call.map("share_obj", work, "reward_question_id", id, "status", 1, "type", 1,
                "reward_type", 2, "award_num", 10, "is_vip", 0, "user_id", by.get("user_id"), "avatar", "", "nickname", by.get("nickname"),
                "title", "", "exp_value", "0", "question_desc", desc, "obj_type", "1", "obj_id", "w" + id, "accept_value", "", "answer_num", "0",
                "show_time", "2026-12-01 10:00:00", "publish_time", "2026-12-01 10:00:00"));
        return id;
    }

    /** An answer as RewardQuestion/answer_reward_question keeps it. */
    private void answer(Map<String, Object> by, String question, String content) {
        // Each answer gets a fresh answer_id and points at its question by reward_question_id.
        // With is_accept 0 it is shown as not accepted.
        server.getStore().list("reward_answers").add(0, Call.map("answer_id", server.getStore().newId(), "reward_question_id", question,
                "user_id", by.get("user_id"), "avatar", "", "nickname", by.get("nickname"), "content", content, "type", 1, "is_vip", 0,
                "has_like", 0, "allow_accept", 1, "allow_edit", 1, "is_accept", 0, "comment_num", "0", "like_num", "0",
                "create_time", "2026-12-01 11:00:00"));
    }

    /**
     * Searches the activity's whole decor view, dialogs aside, for shown text.
     */
    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, children in order: returns the first shown TextView whose text equals the given
     * text exactly, or null if none.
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
     * Polls up to 20 s of wall time, advancing the paused main looper by 200 ms and sleeping 20 ms
     * each round; returns false on timeout.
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
