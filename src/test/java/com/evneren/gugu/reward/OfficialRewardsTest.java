/*
 * Exercises the official reward question list, the question detail and its answer-writing screen
 * under Robolectric against the stub server, seeding rows through question() and answer() and
 * reading the store back. Each screen is reached by calling its static opener from a throwaway
 * Activity and building the real activity from the Intent that opener started, so the extras are
 * the ones the app sets. Because rows load asynchronously, every check waits in idleUntil, which
 * advances the main looper in 200 ms steps for up to 20 seconds. find() matches only visible text
 * views, while texts() collects all of them in layout order for ordering checks.
 */
package com.evneren.gugu.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.weibo.ImaginationAnswerPublishActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The official reward questions, as the square's idea block opens them: grouped by day, each opening its detail; its newest and its most liked answers; answering an imagination question there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OfficialRewardsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended to every seeded text, so exact-text lookups hit only this run's rows.
     */
    private final String tag = String.valueOf(System.nanoTime() % 1000000);

    /**
     * Grants all requested permissions and waits for the launch activity to start its next screen
     * before each test; this file seeds no rows here.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
    }

    /**
     * Three official questions over two days and one non-official one; the list must show day
     * headers, leave out the non-official question and open a question's detail.
     */
    @Test
    public void officialQuestionsAreListedUnderTheirDaysAndOpenTheirDetail() throws Exception {
        Map<String, Object> newer;
        synchronized (server) {
            // newest first, as the questions are kept; one user's question is not official
            question("Draw a winter street " + tag, "2099-01-01 09:00:00", true);
            // Each question() call inserts at index 0, so the store ends up ordered summer beach,
            // cat, night market, winter street.
            question("Draw a night market " + tag, "2099-01-02 09:00:00", true);
            question("Please rate my cat " + tag, "2099-01-02 10:00:00", false);
            newer = question("Draw a summer beach " + tag, "2099-01-02 11:00:00", true);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardOfficialListActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Activity list = Robolectric.buildActivity(NewOfferRewardOfficialListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Both questions of the later day must be bound, and the day's header text is checked
        // right after.
        assertTrue(idleUntil(() -> find(rows, "Draw a summer beach " + tag) != null && find(rows, "Draw a night market " + tag) != null));
        assertNotNull(find(rows, "2099-01-02"));
        // The cat question is stored with official 0, so it must not be listed.
        assertFalse(find(rows, "Please rate my cat " + tag) != null);
        // A RecyclerView binds only rows near the screen, so it is scrolled to the end before the
        // older day's row and header are looked up.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(idleUntil(() -> find(rows, "Draw a winter street " + tag) != null && find(rows, "2099-01-01") != null));

        // Scrolls back so the newest row is bound again before it is clicked.
        rows.scrollToPosition(0);
        assertTrue(idleUntil(() -> find(rows, "Draw a summer beach " + tag) != null));
        // Climbs from the matched title to the first ancestor with a click listener, which is the
        // row the list made clickable.
        View row = find(rows, "Draw a summer beach " + tag);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NewOfferRewardBaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries the tapped question's id under "reward_question_id", which
        // must be the newest question's.
        assertEquals(newer.get("reward_question_id"), detail.getStringExtra("reward_question_id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as a device measures them, so the title bar shares its width as there
    public void anImaginationAnswerOfFiftyCharactersIsSentFromTheDetail() throws Exception {
        // A fresh "137" number from the clock's last eight digits, so the registration does not
        // reuse an earlier phone.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> me, q;
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            q = question("Imagine a city on a whale " + tag, "2099-01-03 09:00:00", true);
            // question() stores type 1; the returned map is the one in the store, so changing it
            // here changes what the server returns.
            q.put("type", 4);
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardBaseDetailActivity.open(from, String.valueOf(q.get("reward_question_id")));
        Activity detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The answer button exists and is wired only after the detail has loaded, so the test
        // waits for both before tapping.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.btn) != null && detail.findViewById(R.id.btn).hasOnClickListeners()));
        assertTrue(detail.findViewById(R.id.btn).performClick());
        // The write screen is started for a result, which is read back once the answer is sent.
        ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ImaginationAnswerPublishActivity.class.getName(), write.intent.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(ImaginationAnswerPublishActivity.class, write.intent).setup().get();
        EditText text = answer.findViewById(R.id.et_content);
        TextView send = ((BackTitleBar) answer.findViewById(R.id.title_bar)).getActionTextView();
        // the bar's title shows whole beside its action
        TextView title = ((BackTitleBar) answer.findViewById(R.id.title_bar)).getTitleTextView();
        // The title must be in the window and its first line not ellipsized.
        assertTrue(Shown.inWindow(title) && title.getLayout().getEllipsisCount(0) == 0);

        // a picture picked from the device shows in the answer's grid with its delete, which a finger takes off again
        RecyclerView images = answer.findViewById(R.id.rv_images);
        // Before any picture is picked the grid holds one cell, and tapping it opens the picker.
        assertTrue(idleUntil(() -> images.getChildCount() == 1));
        Shown.tap(images.getChildAt(0));
        Intent toPicker = shadowOf(answer).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler);
        // the camera's cell, then the device's pictures
        assertTrue("no pictures", idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null));
        // Position 1 is the first device picture; its check box is tapped and then OK.
        Shown.tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_check));
        Shown.tap(picker.findViewById(R.id.btn_ok));
        // the picker's result reaches the answer as it closes
        assertTrue(picker.isFinishing());
        // After the pick the grid holds two cells, the picture first with its image showing.
        assertTrue("the picture never shows", idleUntil(() -> images.getChildCount() == 2 && Shown.inWindow(images.getChildAt(0).findViewById(R.id.img))));
        assertTrue(Shown.inWindow(images.getChildAt(0).findViewById(R.id.btn_del)));
        Shown.tap(images.getChildAt(0).findViewById(R.id.btn_del));
        // Deleting the picture brings the grid back to its single cell, which has no image view.
        assertTrue("the picture stays", idleUntil(() -> images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.img) == null));

        // under 50 characters: refused
        text.setText("A whale with towers");
        // A real one-second pause comes before each tap on send, after the text has been set.
        Thread.sleep(1100);
        // click() climbs to the nearest clickable ancestor, since the action text view may not be
        // clickable itself.
        assertTrue(click(send));
        // "A whale with towers" has 19 characters, under the 50 the warning is formatted with, so
        // the screen stays open.
        assertEquals(app.getString(R.string.activity_imagination_publish_warning, 50), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(answer.isFinishing());

        // 71 characters before the tag, over the minimum of 50.
        String line = "A whale with towers of coral, bridges of bone and lanterns on its fins " + tag;
        text.setText(line);
        Thread.sleep(1100);
        assertTrue(click(send));
        assertTrue(idleUntil(answer::isFinishing));
        // The write screen finishes with RESULT_OK after a successful send.
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        synchronized (server) {
            java.util.List<Map<String, Object>> sent = Call.where(server.getStore().list("reward_answers"), "reward_question_id", q.get("reward_question_id"));
            // Exactly one answer is stored for this question, with the typed text and the
            // logged-in user as author.
            assertEquals(1, sent.size());
            assertEquals(line, sent.get(0).get("content"));
            assertEquals(me.get("user_id"), sent.get(0).get("user_id"));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the tabs to show below the question's header
    public void theOfficialQuestionsNewestTabListsItsAnswersNewestFirst() throws Exception {
        Map<String, Object> q;
        synchronized (server) {
            // The question gets two answers; the second is inserted at index 0, so it is the
            // newest.
            q = question("Imagine a library in the clouds " + tag, "2099-01-04 09:00:00", true);
            q.put("type", 4);
            answer(q, "Shelves carried by kites " + tag);
            answer(q, "Books that rain down as you read " + tag);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardBaseDetailActivity.open(from, String.valueOf(q.get("reward_question_id")));
        Activity detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("tabs not shown", idleUntil(() -> detail.findViewById(R.id.view_pager) != null
                && ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter() != null));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // Waits until the first tab's fragment has a view, since fragments create their views
        // asynchronously.
        assertTrue(idleUntil(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != null));
        View newest = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertTrue("answers not listed", idleUntil(() -> find(newest, "Books that rain down as you read " + tag) != null
                && find(newest, "Shelves carried by kites " + tag) != null));
        // texts() flattens the tab in layout order, so comparing indexes compares on-screen order.
        List<String> rows = texts(newest);
        // The answer added last must come before the one added first.
        assertTrue(rows.indexOf("Books that rain down as you read " + tag) < rows.indexOf("Shelves carried by kites " + tag));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theOfficialQuestionsHotTabListsItsMostLikedAnswersFirst() throws Exception {
        Map<String, Object> q;
        synchronized (server) {
            q = question("Imagine a bridge made of music " + tag, "2099-01-05 09:00:00", true);
            q.put("type", 4);
            // Like counts are stored as strings: 7, then 2, then the default 0 must be the order
            // on the hot tab.
            answer(q, "Strings hung over the river " + tag).put("like_num", "2");
            answer(q, "Each step plays a note " + tag).put("like_num", "7");
            answer(q, "A choir holds it up " + tag);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewOfferRewardBaseDetailActivity.open(from, String.valueOf(q.get("reward_question_id")));
        Activity detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("tabs not shown", idleUntil(() -> detail.findViewById(R.id.view_pager) != null
                && ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter() != null));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // Switching to the second tab makes the pager create that fragment before its view is
        // looked up.
        pager.setCurrentItem(1);
        assertTrue(idleUntil(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView() != null));
        View hot = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertTrue("answers not listed", idleUntil(() -> find(hot, "A choir holds it up " + tag) != null
                && find(hot, "Each step plays a note " + tag) != null && find(hot, "Strings hung over the river " + tag) != null));
        List<String> rows = texts(hot);
        assertTrue(rows.indexOf("Each step plays a note " + tag) < rows.indexOf("Strings hung over the river " + tag));
        assertTrue(rows.indexOf("Strings hung over the river " + tag) < rows.indexOf("A choir holds it up " + tag));
    }

    /** Another user's answer to the question, as RewardQuestion/answer_reward_question keeps it (newest first). */
    private Map<String, Object> answer(Map<String, Object> q, String content) {
        // Each answer gets a fresh user as author, zero likes and comments, and the current time;
        // the stored map is returned so callers can change fields such as like_num.
        Map<String, Object> u = server.getStore().newUser();
        Map<String, Object> a;
        server.getStore().list("reward_answers").add(0, a = Call.map("answer_id", server.getStore().newId(), "reward_question_id", q.get("reward_question_id"),
                "user_id", u.get("user_id"), "avatar", "", "nickname", "fan" + u.get("user_id"), "content", content, "type", 4,
                "is_vip", 0, "has_like", 0, "allow_accept", 1, "allow_edit", 0, "is_accept", 0, "comment_num", "0", "like_num", "0",
                "create_time", Call.now()));
        return a;
    }

    /**
     * Depth-first list of every text view's text, hidden ones included, in layout order.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Clicks the view, or its nearest clickable parent. */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        // Returns false when no clickable view is found before the climb reaches the root.
        return found != null && found.performClick();
    }

    /** A question as RewardQuestion/publish_reward_question keeps it; official ones carry official 1. */
    @Test
    public void aQuestionThatArrivesWhileTheDetailIsStoppedShowsOnReturn() throws Exception {
        // The detail is opened and stopped while the server's lock is held; after the lock is
        // released the test waits for the detail's fragment and then brings the screen back to the
        // foreground.
        Map<String, Object> q;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<NewOfferRewardBaseDetailActivity> detail;
        synchronized (server) { // the answer waits until the user has left the screen
            q = question("Imagine a lighthouse at dawn " + tag, "2099-01-05 09:00:00", true);
            q.put("type", 4);
            NewOfferRewardBaseDetailActivity.open(from, String.valueOf(q.get("reward_question_id")));
            detail = Robolectric.buildActivity(NewOfferRewardBaseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            // The lifecycle order is pause, save state, stop, as when the user leaves the screen.
            detail.pause().saveInstanceState(new Bundle()).stop();
        }
        // Waits until the fragment is attached, even though the activity is stopped.
        assertTrue(idleUntil(() -> detail.get().getSupportFragmentManager().findFragmentById(R.id.fragment) != null));
        // Brings the activity back through restart, start and resume, and the question text must
        // then be visible.
        detail.restart().start().resume();
        assertTrue(idleUntil(() -> find(detail.get().getWindow().getDecorView(), "Imagine a lighthouse at dawn " + tag) != null));
    }

    /**
     * Stores a question with no owner, no answers and the given time as both show and publish
     * time, flagged official with 1 or 0, at the head of the list so later calls come first.
     */
    private Map<String, Object> question(String desc, String shown, boolean official) {
        Map<String, Object> q = Call.map("reward_question_id", server.getStore().newId(), "status", 1, "type", 1, "reward_type", 1,
                "award_num", 50, "user_id", "", "question_desc", desc, "accept_value", "", "answer_num", "0",
                "show_time", shown, "publish_time", shown, "official", official ? 1 : 0);
        server.getStore().list("reward_questions").add(0, q);
        return q;
    }

    /**
     * Like the first file's lookup, but only visible text views match, so hidden rows or tabs do
     * not satisfy a wait.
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
     * Polls for up to 20 seconds, advancing the main looper 200 ms per round with a short real
     * sleep so background work moves forward; returns false on timeout.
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
