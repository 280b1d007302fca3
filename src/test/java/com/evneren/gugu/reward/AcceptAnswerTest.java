/*
 * Robolectric tests that drive the reward question detail page against the app's stub server and
 * check both the screens and the server's store. setUp registers three users and seeds one
 * question with two answers directly in the store. Each test logs in as one of those users through
 * AccountRepository and opens the detail page from a plain activity, then acts on rows and reads
 * results back from the store. Store access happens under a lock on the server object. idleUntil
 * is the one wait used throughout: it advances the main looper until a condition holds.
 */
package com.evneren.gugu.reward;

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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;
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
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A reward question's answers on its detail page: its asker accepts one (its author is paid), others may only like them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AcceptAnswerTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Six digits at most, e.g. nanoTime 123456789012 gives "789012"; it is appended to names and
     * texts so this run's rows and records can be told apart.
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);
    /**
     * The maps come from the store; the tests read gems and status from them after the page acts,
     * always under the server lock.
     */
    private Map<String, Object> asker, ann, bob, question;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Startup is done once StartActivity launches its next activity; logging in before that
        // point is not relied on.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            asker = user("asker");
            ann = user("ann");
            bob = user("bob");
            // One id, used by the question and by both answers that point at it.
            String id = server.getStore().newId();
            // as RewardQuestion/publish_reward_question keeps a suggestion question paid with 50 gems
            question = Call.map("share_obj", Call.map("obj_id", "w" + tag, "obj_type", "4", "obj_title", "Moon cat", "obj_img", "",
                            "obj_likes", "3", "obj_owner", asker.get("nickname")), "reward_question_id", id, "status", 1, "type", 1,
                    "reward_type", 1, "award_num", 50, "is_vip", 0, "user_id", asker.get("user_id"), "avatar", "",
                    "nickname", asker.get("nickname"), "title", "", "exp_value", "0", "question_desc", "How round should the cat be " + tag,
                    "obj_type", "4", "obj_id", "w" + tag, "accept_value", "", "answer_num", "2",
                    "show_time", "2026-12-01 10:00:00", "publish_time", "2026-12-01 10:00:00");
            // Inserted at the head of the stored list.
            server.getStore().list("reward_questions").add(0, question);
            // Each answer goes in at index 0, so bob's answer ends up ahead of ann's in the store;
            // answer_num "2" above matches these two.
            answer(ann, "Rounder, like a full moon " + tag);
            answer(bob, "Less round, give it a pointed chin " + tag);
        }
    }

    @Test
    public void theAskerAcceptsAnAnswerAndItsAuthorIsPaid() throws Exception {
        login(asker);
        RecyclerView list = openDetail();
        View row = row(list, "Less round, give it a pointed chin " + tag);
        TextView adopt = row.findViewById(R.id.adopt);
        // The asker sees the accept label on someone else's answer.
        assertEquals(app.getString(R.string.offer_caina), adopt.getText().toString());
        assertTrue(adopt.performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Accepting takes two taps: the row's label, then the dialog's confirm button.
        assertTrue(confirm.findViewById(R.id.textViewConfirm).performClick());

        // The row is looked up again on every poll because the list can rebind or replace its
        // views after the accept call returns.
        assertTrue(idleUntil(() -> app.getString(R.string.offer_beicaina).contentEquals(
                ((TextView) row(list, "Less round, give it a pointed chin " + tag).findViewById(R.id.adopt)).getText())));
        synchronized (server) {
            // Bob's answer was accepted, so he gets the question's award_num of 50, ann gets
            // nothing, and the question's status moves from 1 to 2.
            assertEquals(50L, ((Number) bob.get("gems")).longValue());
            assertEquals(0L, ((Number) ann.get("gems")).longValue());
            assertEquals(2, question.get("status"));
        }
    }

    @Test
    public void anotherReaderLikesAnAnswerButCannotAcceptIt() throws Exception {
        login(ann);
        RecyclerView list = openDetail();
        View row = row(list, "Less round, give it a pointed chin " + tag);
        // Only the asker gets an accept control; for another reader it is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.adopt).getVisibility());
        assertTrue(row.findViewById(R.id.like).performClick());
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                // like_num is a string in the store, so the like is seen as "0" turning into "1"
                // on bob's answer.
                return "1".equals(Call.where(server.getStore().list("reward_answers"), "nickname", bob.get("nickname")).get(0).get("like_num"));
            }
        }));
        synchronized (server) {
            // Liking leaves the question unaccepted.
            assertEquals(1, question.get("status"));
        }
    }

    /** An answer's author edits it from its row: the answer form opens on it, and the new text is what the answer holds. */
    @Test
    public void anAnswersAuthorEditsIt() throws Exception {
        login(bob);
        RecyclerView list = openDetail();
        View edit = row(list, "Less round, give it a pointed chin " + tag).findViewById(R.id.btn_change);
        assertTrue(Shown.inWindow(edit));
        Shown.tap(edit);
        // The detail page starts the form for a result; Robolectric does not launch it, so the
        // test builds it from this intent.
        Intent modify = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult().intent;
        assertEquals(RewardAnswerActivity.class.getName(), modify.getComponent().getClassName());
        AppCompatActivity answer = Robolectric.buildActivity(RewardAnswerActivity.class, modify).setup().get();
        // The form lives in a fragment in R.id.container, and its fields exist only once that
        // fragment's view is created.
        assertTrue(idleUntil(() -> answer.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && answer.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null));
        View form = answer.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        EditText field = form.findViewById(R.id.et_explain);
        // The form opens holding the answer's current text.
        assertTrue(idleUntil(() -> ("Less round, give it a pointed chin " + tag).contentEquals(field.getText())));
        String edited = "Less round: give it a pointed chin, long ears and a thin tail to match " + tag;
        field.setText(edited);
        // the form drops taps within a second of the last (TPUtil.isFastClick, on the app's clock: the looper's)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Shown.tap(((OldBackTitleBar) form.findViewById(R.id.titleBar)).getActionTextView());
        // The form finishes only after a save succeeds, so a timeout here means nothing was saved.
        assertTrue("not saved", idleUntil(answer::isFinishing));
        synchronized (server) {
            assertEquals(edited, Call.where(server.getStore().list("reward_answers"), "user_id", bob.get("user_id")).get(0).get("content"));
        }
    }

    /** The device turns on the detail page: the question loads again and shows once, not twice over itself. */
    @Test
    public void aTurnedDetailPageShowsTheQuestionOnce() throws Exception {
        login(ann);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardBaseDetailActivity.open(from, String.valueOf(question.get("reward_question_id")));
        ActivityController<NewOfferRewardBaseDetailActivity> detail =
                Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        assertTrue(idleUntil(() -> detail.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        // recreate() stands in for turning the device: it tears the activity down and builds it
        // again.
        AppCompatActivity turned = detail.recreate().get();
        assertTrue("not loaded again", idleUntil(() -> turned.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        // Extra looper time lets any late load finish, so a second copy of the question would show
        // up before the counts are taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One child view and one fragment in R.id.fragment; two of either would mean the question
        // was added over itself.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fragment)).getChildCount());
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment).count());
    }

    /** The detail page as the reward list opens it, with its answers laid out. */
    private RecyclerView openDetail() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardBaseDetailActivity.open(from, String.valueOf(question.get("reward_question_id")));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Activity detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, intent).setup().get();
        // Three items: one more than the two seeded answers.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Position 2 is the last item; scrolling there lets rows past the first screen be laid out
        // before bob's row is searched for.
        list.scrollToPosition(2);
        assertTrue(idleUntil(() -> row(list, "Less round, give it a pointed chin " + tag) != null));
        return list;
    }

    /** The answer row (a direct child of the list) that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so an off-screen row gives null; idleUntil treats
        // that as not ready yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private Map<String, Object> user(String name) {
        // Phone is "131" plus eight digits, e.g. nanoTime 123456789012 gives 56789012 and
        // "13156789012"; %08d pads shorter values with zeros. All users share the password that
        // login uses.
        Map<String, Object> u = server.getStore().register(server.getStore().newUser(),
                String.format("131%08d", System.nanoTime() % 100_000_000L), "pass1234");
        u.put("nickname", name + tag);
        return u;
    }

    private void answer(Map<String, Object> author, String content) {
        // allow_accept and allow_edit are 1, so the page may offer the accept and edit controls;
        // counts are strings, as the page reads them.
        server.getStore().list("reward_answers").add(0, Call.map("answer_id", server.getStore().newId(),
                "reward_question_id", question.get("reward_question_id"), "user_id", author.get("user_id"), "avatar", "",
                "nickname", author.get("nickname"), "content", content, "type", 1, "is_vip", 0, "has_like", 0, "allow_accept", 1,
                "allow_edit", 1, "is_accept", 0, "comment_num", "0", "like_num", "0", "create_time", "2026-12-02 10:00:00"));
    }

    private void login(Map<String, Object> u) throws Exception {
        String phone;
        synchronized (server) {
            // Reverse lookup of the user's phone by user_id; get() throws if the user was never
            // registered.
            phone = server.getStore().phones.entrySet().stream().filter(e -> e.getValue().equals(u.get("user_id")))
                    .findFirst().get().getKey();
        }
        // The io thread writes either the profile or the error here, so a non-null slot means the
        // call is done.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever the call produced.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Depth-first search for a TextView whose text matches exactly; contentEquals compares the
     * CharSequence without converting styled text.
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

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of wall time. The condition is checked before each step, so a condition
        // that already holds returns at once. Each round runs 200 ms of looper time and then
        // sleeps 20 ms so background threads such as Schedulers.io() can make progress. Callers
        // assert on the false returned when time runs out.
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
