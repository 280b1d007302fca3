/*
 * Walks a suggestion reward through publishing, viewing and answering under Robolectric, checking
 * the server store from HostedApplication.server() after each stage. Before each test, setUp seeds
 * an asker with 100 gems, two comics and exactly two money options (50 and 500 gems), and logs the
 * asker in. The screens are built one at a time from the intents their predecessors queued, and
 * results are forwarded by hand through receiveResult. A second login mid-test switches to a fresh
 * user who answers the question. Validation is checked for the suggestion form, the money screen
 * and the answer form. Choosing a comic inside a serial passes its result through two choosers.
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
import android.support.v4.app.Fragment;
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
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;
import com.evneren.gugu.modules.reward.publish.RewardPublishMainActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseMoneyActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseWorksActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseWorksBySerialsActivity;
import com.evneren.gugu.modules.reward.publish.suggest.RewardPublishSuggestActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Publishing a suggestion reward (choose a work, also one inside a serial; explain, choose money), its
 * detail page, and answering it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RewardTest {
    /**
     * Every store read or write below is made while holding this server's lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ANSWER is 70 characters long, above the 50-character minimum the answer form enforces.
     */
    private static final String ANSWER = "Paint the sky orange behind him and give the dog a bright yellow scarf";
    /**
     * The publishing user; its user_id finds its works, its question and its gem balance in the
     * store.
     */
    private Map<String, Object> asker;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests so no screen waits on a permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // StartActivity must hand off to another activity, which lets startup work run before the
        // test; nothing within 20 s fails setUp.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The prefix 136 plus the last eight digits of nanoTime, zero-padded, makes an
        // 11-character phone that differs per run.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            asker = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            asker.put("nickname", "asker" + asker.get("user_id"));
            // 100 gems covers the 50-gem option but not the 500-gem one, which the balance test
            // relies on.
            asker.put("gems", 100);
            // Two comics (obj_type 4) with ids built from the asker's id, listed in the chooser's
            // comic tab as "Moon cat" and "Sun dog".
            server.getStore().list("works").add(Call.map("user_id", asker.get("user_id"), "obj_id", "w1" + asker.get("user_id"),
                    "obj_type", 4, "obj_name", "Moon cat", "obj_img", "", "like_num", 3, "time", "2026-12-01"));
            server.getStore().list("works").add(Call.map("user_id", asker.get("user_id"), "obj_id", "w2" + asker.get("user_id"),
                    "obj_type", 4, "obj_name", "Sun dog", "obj_img", "", "like_num", 5, "time", "2026-12-02"));
            // The options are cleared and re-added, so the money list always holds exactly the 50
            // and 500 entries, whatever earlier tests left.
            server.getStore().list("reward_moneys").clear();
            server.getStore().list("reward_moneys").add(Call.map("id", 1, "number", 50, "type", 1, "duration", "3 days"));
            server.getStore().list("reward_moneys").add(Call.map("id", 2, "number", 500, "type", 1, "duration", "7 days"));
        }
        // The asker's phone was registered just above, so login only signs in.
        login(phone);
    }

    @Test
    public void suggestionRewardIsPublishedShownAndAnswered() throws Exception {
        AppCompatActivity suggest = openSuggest();
        chooseWork(suggest, "Sun dog");
        ((EditText) suggest.findViewById(R.id.et_explain)).setText("How can the dog look sunnier?");
        // Submitting here returns the money screen built from the queued start.
        AppCompatActivity money = submitSuggestion(suggest);

        // the two amounts, with the balance; the first is chosen and paid from the gems
        assertTrue(idleUntil(() -> shown(money.findViewById(R.id.rv_moneys), "X 500")));
        // The balance shown is the asker's seeded 100 gems.
        assertEquals("100", ((TextView) money.findViewById(R.id.tv_gems_num)).getText().toString());
        tap(find(money.findViewById(R.id.rv_moneys), "X 50"));
        money.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(() -> money.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(money).getResultCode());
        Map<String, Object> question;
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("reward_questions"), "user_id", asker.get("user_id"));
            assertEquals(1, mine.size());
            question = mine.get(0);
            assertEquals("w2" + asker.get("user_id"), question.get("obj_id"));
            assertEquals("How can the dog look sunnier?", question.get("question_desc"));
            // 100 gems minus the 50-gem option leaves 50; the value is read through Number so an
            // int or a long both compare.
            assertEquals(50L, ((Number) asker.get("gems")).longValue());
        }

        // the detail page opens on the new question and shows it
        Intent detailIntent = started(money, NewOfferRewardBaseDetailActivity.class);
        // After publishing, the money screen starts the detail page directly, not for a result;
        // its intent is kept to reopen the page later.
        assertNotNull(detailIntent);
        AppCompatActivity detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, detailIntent).setup().get();
        assertTrue(idleUntil(() -> shown(detail.getWindow().getDecorView(), "How can the dog look sunnier?")));

        // another user answers it from the detail page
        login(String.format("135%08d", System.nanoTime() % 100_000_000L));
        // The login just above signs in a fresh user with prefix 135, and the same detail intent
        // is opened again as that user.
        AppCompatActivity other = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, detailIntent).setup().get();
        // The answer button exists and takes taps only once the detail has loaded, so both are
        // polled.
        assertTrue(idleUntil(() -> other.findViewById(R.id.btn) != null && other.findViewById(R.id.btn).hasOnClickListeners()));
        other.findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult answerIntent = startedForResult(other, RewardAnswerActivity.class);
        assertNotNull(answerIntent);
        AppCompatActivity answer = Robolectric.buildActivity(RewardAnswerActivity.class, answerIntent.intent).setup().get();
        // idle(5) gives one second of looper time for the answer form fragment to be added to its
        // container.
        idle(5);
        Fragment form = answer.getSupportFragmentManager().findFragmentById(R.id.container);
        EditText field = form.getView().findViewById(R.id.et_explain);
        View send = ((OldBackTitleBar) form.getView().findViewById(R.id.titleBar)).getActionTextView();
        // an answer under 50 characters is refused in the counter line
        field.setText("Paint the sky orange");
        Thread.sleep(1100); // the form drops taps within a second of the last
        idle(2);
        // "Paint the sky orange" is 20 characters. The refusal shows in the counter line, not as a
        // toast, and the form stays open.
        tap(send);
        idle(2);
        assertEquals(app.getString(R.string.global_err_reward_answer_not_less_than, 50),
                ((TextView) form.getView().findViewById(R.id.tv_explain_count)).getText().toString());
        assertTrue(!answer.isFinishing());
        field.setText(ANSWER);
        // Waits past a second again before the second tap on send.
        Thread.sleep(1100);
        tap(send);
        assertTrue(idleUntil(answer::isFinishing));
        synchronized (server) {
            // Answers are matched by the published question's reward_question_id.
            List<Map<String, Object>> answers = Call.where(server.getStore().list("reward_answers"), "reward_question_id", question.get("reward_question_id"));
            assertEquals(1, answers.size());
            assertEquals(ANSWER, answers.get(0).get("content"));
        }
        // A fresh detail page, still as the answerer, must now list the answer.
        AppCompatActivity again = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, detailIntent).setup().get();
        // the answer sits under the question: scroll down to it
        assertTrue(idleUntil(() -> again.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2));
        ((RecyclerView) again.findViewById(R.id.recycler_view)).scrollToPosition(1);
        // With two items in the adapter, position 1 is the answer row, and the poll waits for its
        // text once the scroll has bound it.
        assertTrue(idleUntil(() -> shown(again.findViewById(R.id.recycler_view), ANSWER)));
    }

    @Test
    public void suggestionChecksWorkAndExplanationAndMoneyChecksTheChoiceAndBalance() throws Exception {
        AppCompatActivity suggest = openSuggest();
        OldBackTitleBar bar = suggest.findViewById(R.id.titleBar);
        // The same order of checks as the cover form: work, then explanation, then ten-character
        // length.
        tap(bar.getActionTextView());
        assertEquals(app.getString(R.string.reward_publish_suggest_err_no_works), String.valueOf(ShadowToast.getTextOfLatestToast()));
        chooseWork(suggest, "Moon cat");
        tap(bar.getActionTextView());
        assertEquals(app.getString(R.string.reward_publish_suggest_err_no_explain), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) suggest.findViewById(R.id.et_explain)).setText("Too short");
        tap(bar.getActionTextView());
        // "Too short" has nine characters, one below the minimum.
        assertEquals(app.getString(R.string.global_err_not_less_than, 10), String.valueOf(ShadowToast.getTextOfLatestToast()));

        ((EditText) suggest.findViewById(R.id.et_explain)).setText("Is the cat too round?");
        // A 21-character explanation passes, so the money screen is queued.
        AppCompatActivity money = submitSuggestion(suggest);
        assertTrue(idleUntil(() -> shown(money.findViewById(R.id.rv_moneys), "X 500")));
        // Submitting with no option chosen shows the no-money toast and keeps the screen open.
        money.findViewById(R.id.btn_submit).performClick();
        idle(2);
        assertEquals(app.getString(R.string.reward_publish_choose_money_err_no_money), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // 500 gems is more than the 100 the asker has: a prompt to recharge, nothing published
        tap(find(money.findViewById(R.id.rv_moneys), "X 500"));
        // Waits past a second so the second submit is not within a second of the first.
        Thread.sleep(1100);
        money.findViewById(R.id.btn_submit).performClick();
        idle(2);
        // The lack-of-gems dialog must be the latest dialog and still showing.
        Dialog lack = ShadowDialog.getLatestDialog();
        assertNotNull(lack);
        assertTrue(lack.isShowing());
        assertTrue(shown(lack.getWindow().getDecorView(), app.getString(R.string.reward_publish_choose_works_confim_tips_lack_gems)));
        assertTrue(!money.isFinishing());
        synchronized (server) {
            // No question exists for the asker and the balance is still 100, so a refused submit
            // publishes nothing and spends nothing.
            assertTrue(Call.where(server.getStore().list("reward_questions"), "user_id", asker.get("user_id")).isEmpty());
            assertEquals(100, ((Number) asker.get("gems")).intValue());
        }
    }

    @Test
    public void aSuggestionIsAskedAboutAComicChosenInsideItsSerial() throws Exception {
        // The asker's id tags the serial and its two comics.
        Object me = asker.get("user_id");
        synchronized (server) {
            // A serial (obj_type 3) plus two comics whose group_id names it. The serial shows in
            // the comic tab, and opening it lists only those two.
            server.getStore().list("works").add(Call.map("user_id", me, "obj_id", "s1" + me, "obj_type", 3, "obj_name", "Star ships",
                    "obj_img", "", "like_num", 1, "time", "2026-12-03"));
            server.getStore().list("works").add(Call.map("user_id", me, "obj_id", "s1a" + me, "obj_type", 4, "obj_name", "Launch day",
                    "obj_img", "", "like_num", 0, "time", "2026-12-04", "group_id", "s1" + me));
            server.getStore().list("works").add(Call.map("user_id", me, "obj_id", "s1b" + me, "obj_type", 4, "obj_name", "Dust belt",
                    "obj_img", "", "like_num", 0, "time", "2026-12-05", "group_id", "s1" + me));
        }
        AppCompatActivity suggest = openSuggest();
        // Waits past a second before tapping the work field.
        Thread.sleep(1100);
        suggest.findViewById(R.id.layout_opus).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(suggest, RewardChooseWorksActivity.class);
        AppCompatActivity chooser = Robolectric.buildActivity(RewardChooseWorksActivity.class, pick.intent).setup().get();
        View list = comicTab(chooser);
        assertTrue(idleUntil(() -> shown(list, "Star ships")));
        // Tapping the serial is expected to queue the serial chooser for a result, asserted below.
        tap(find(list, "Star ships"));

        // the serial's own comics only; the one picked goes back through the chooser to the suggestion
        ShadowActivity.IntentForResult inSerial = startedForResult(chooser, RewardChooseWorksBySerialsActivity.class);
        assertNotNull(inSerial);
        AppCompatActivity serial = Robolectric.buildActivity(RewardChooseWorksBySerialsActivity.class, inSerial.intent).setup().get();
        View comics = serial.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> shown(comics, "Launch day") && shown(comics, "Dust belt")));
        // The seeded standalone comic must not appear among the serial's comics.
        assertTrue(!shown(comics, "Moon cat"));
        tap(find(comics, "Dust belt"));
        // Confirming in the dialog finishes the serial chooser with the picked comic as its
        // result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm));
        assertTrue(serial.isFinishing());
        // Results are forwarded by hand twice: serial chooser to works chooser, which then
        // finishes, and works chooser to the suggestion form.
        shadowOf(chooser).receiveResult(inSerial.intent, shadowOf(serial).getResultCode(), shadowOf(serial).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(suggest).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Dust belt", ((TextView) suggest.findViewById(R.id.tv_opus)).getText().toString());
    }

    /** The reward menu, as the square opens it (the reward switch is asked first), then its suggestion entry. */
    private AppCompatActivity openSuggest() throws Exception {
        // A bare Activity is the caller, so the menu's start-for-result lands in this activity's
        // shadow queue.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RewardPublishMainActivity.openForResult(from);
        // A one-slot array lets the polling lambda keep the matched start.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The menu is started only after asynchronous work, so the queue is polled until it
        // appears.
        assertTrue(idleUntil(() -> (started[0] = startedForResult(from, RewardPublishMainActivity.class)) != null));
        AppCompatActivity main = Robolectric.buildActivity(RewardPublishMainActivity.class, started[0].intent).setup().get();
        // The suggestion row queues the suggestion form for a result, which is then built from
        // that intent.
        main.findViewById(R.id.layout_suggest).performClick();
        Intent intent = startedForResult(main, RewardPublishSuggestActivity.class).intent;
        return Robolectric.buildActivity(RewardPublishSuggestActivity.class, intent).setup().get();
    }

    /** Taps the work field, picks the work in the chooser's comic tab, confirms, and hands the result back. */
    private void chooseWork(AppCompatActivity suggest, String title) throws Exception {
        // Waits over a second of real time so the tap on the work field is accepted.
        Thread.sleep(1100);
        suggest.findViewById(R.id.layout_opus).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(suggest, RewardChooseWorksActivity.class);
        assertNotNull(pick);
        AppCompatActivity chooser = Robolectric.buildActivity(RewardChooseWorksActivity.class, pick.intent).setup().get();
        View list = comicTab(chooser);
        // Both seeded comics must be drawn before tapping one.
        assertTrue(idleUntil(() -> shown(list, "Moon cat") && shown(list, "Sun dog")));
        tap(find(list, title));
        // Tapping a work opens a confirm dialog that names it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView(), title));
        tap(confirm.findViewById(R.id.textViewConfirm));
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver results between separately built activities, so the
        // chooser's code and intent are passed to the form, whose work field then shows the title.
        shadowOf(suggest).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(title, ((TextView) suggest.findViewById(R.id.tv_opus)).getText().toString());
    }

    private AppCompatActivity submitSuggestion(AppCompatActivity suggest) throws Exception {
        // Taps the title bar action, expecting the form to accept its input and queue the money
        // screen.
        tap(((OldBackTitleBar) suggest.findViewById(R.id.titleBar)).getActionTextView());
        Intent intent = startedForResult(suggest, RewardChooseMoneyActivity.class).intent;
        return Robolectric.buildActivity(RewardChooseMoneyActivity.class, intent).setup().get();
    }

    private void login(String phone) throws Exception {
        synchronized (server) {
            // Registers only an unknown phone, so signing in the asker keeps its seeded record.
            if (server.getStore().userByPhone(phone) == null) {
                Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
                u.put("nickname", "user" + u.get("user_id"));
            }
        }
        Object[] login = new Object[1];
        // The login runs on the io scheduler; the slot takes the profile or the error.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The slot's text is the message, so a failed login shows its cause.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // A view with no clickable ancestor up to the root fails the test here.
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v == null) return null;
        // contentEquals compares characters of any CharSequence. The depth-first search returns
        // the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so every round runs: idle(5) advances the looper by one
        // second.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the paused main looper 200 ms and sleeps 20 ms for background
        // threads. It returns false after 20 s of wall-clock time, and the caller asserts.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded by rounds instead of time; otherwise the same as the timed version.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Consumes the queue up to and including the match, so earlier starts are lost and a miss
        // empties it.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The next activity started for a result for the class (other starts are passed over), or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> c) {
        // Consumes the for-result queue the same way; a second call for the same class finds
        // nothing.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (c.getName().equals(i.intent.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The work chooser's comic tab's list, once the chooser has laid out its pager and added the tab's page. */
    private static View comicTab(AppCompatActivity chooser) throws InterruptedException {
        assertTrue("no comic tab", idleUntil(() -> !chooser.getSupportFragmentManager().getFragments().isEmpty()
                && chooser.getSupportFragmentManager().getFragments().get(0).getView() != null));
        // The first fragment is the comic tab, and its recyclerView holds the works.
        return chooser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
    }
}
