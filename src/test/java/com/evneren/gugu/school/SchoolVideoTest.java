/*
 * Drives the course video screen and the course page through Robolectric against an in-process
 * stub server. setUp registers a fresh user and seeds a course holding one video and one quiz,
 * then logs in; each test adds its own trainings or comments, opens the course page or the video
 * screen, taps and checks both the screen and the stored rows. Screens are reached by calling the
 * app's own open methods from a plain activity and building the activity from the intent they
 * start. Every store access holds the server's lock, and every wait goes through idleUntil, which
 * steps the main looper and sleeps briefly so background threads can answer.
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
import com.evneren.gugu.module.school.video.SchoolVideoActivity;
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

/** A course video: opened from its card on the course page (then read as learned), liked once by the user; its comments, replies and their likes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SchoolVideoTest {
    /**
     * One stub server shared by the application; tests seed and read its store directly.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "131" plus eight digits of the clock's microseconds, e.g. 12345678 µs gives 13112345678, so
     * each run registers an unused phone.
     */
    private final String phone = String.format("131%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The last four digits, e.g. "5678", appended to each seeded title so on-screen finds match
     * only this run's rows.
     */
    private final String tail = phone.substring(7);
    /**
     * The course seeded in setUp; its id and all its trainings' ids carry the phone, so they
     * differ on every run.
     */
    private final String courseId = "crv" + phone;

    /**
     * Runs before each test: grants permissions, brings up the app, registers a user, seeds the
     * course and logs that user in.
     */
    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity runs the app's launch path; the wait below holds until it starts
        // the next activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is held under the server's lock here and at every other store access in this
        // file.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // allow_study is set to 1 on the course so its cards can be opened.
            server.getStore().list("school_courses").add(Call.map("course_id", courseId, "plate_id", "p" + phone, "sort", 0,
                    "title", "Inking " + tail, "type", 1, "allow_study", 1));
            // The course's video card, type 1, made by the logged-in user.
            server.getStore().list("school_trainings").add(Call.map("training_id", "t1" + phone, "course_id", courseId, "type", 1,
                    "title", "Line weight " + tail, "title_image", "", "video_url", "", "video_hls_key", "hls01key0123456789abcdef", "video_time", "03:20", "user_id", u.get("user_id")));
            // One like by user "0", so the video's like count starts at 1 and the logged-in user
            // has not liked it.
            server.getStore().list("school_training_likes").add(Call.map("training_id", "t1" + phone, "user_id", "0"));
            // A type 2 training with question and star counts, listed on the course page beside
            // the video.
            server.getStore().list("school_trainings").add(Call.map("training_id", "t2" + phone, "course_id", courseId, "type", 2,
                    "title", "Line quiz " + tail, "question_num", 5, "star_num", 3));
            // A study record for the user on t1.
            server.getStore().list("school_training_records").add(Call.map("training_id", "t1" + phone, "user_id", u.get("user_id")));
        }
        // Holds the login's outcome, the profile or the error, so the wait ends either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The login runs on the io scheduler; idleUntil's real-time sleeps let it finish.
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever login[0] holds.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Opens t1 from its card on the course page, likes it once and checks that a second tap adds
     * nothing.
     */
    @Test
    public void videoOpensFromItsCardAndTakesOneLike() throws Exception {
        Activity course = open(courseId);
        View root = course.getWindow().getDecorView();
        // The card is found by its title, which only shows once the course page has loaded.
        assertTrue("cards never shown", idleUntil(() -> find(root, "Line weight " + tail) != null));
        // card climbs from the title to the view that holds the card's button, which takes the
        // tap.
        assertTrue(card(find(root, "Line weight " + tail)).performClick());
        // The tap must start the video screen; its intent is built into the real activity below.
        Intent next = shadowOf(course).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SchoolVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, next).setup().get();
        TextView title = video.findViewById(R.id.tv_title_name);
        // The title shows once the video's data has loaded.
        assertTrue("video never loaded", idleUntil(() -> ("Line weight " + tail).contentEquals(title.getText())));
        TextView likes = video.findViewById(R.id.like_count);
        // The seeded like by user "0" gives 1.
        assertEquals("1", likes.getText().toString());
        assertTrue(video.findViewById(R.id.like_btn).performClick());
        // The count goes from 1 to 2 right after the tap.
        assertEquals("2", likes.getText().toString());
        // Two like rows for t1: the seeded one and the user's.
        assertTrue("like never stored", idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("school_training_likes"), "training_id", "t1" + phone).size() == 2;
            }
        }));
        // a second tap takes no second like
        Thread.sleep(1100);
        // More than one second after the first tap.
        assertTrue(video.findViewById(R.id.like_btn).performClick());
        // The count stays at 2.
        assertEquals("2", likes.getText().toString());
    }

    /**
     * A video with no study record reads as start-learn on its card; after it is opened once, a
     * new course page shows re-learn.
     */
    @Test
    public void aVideoOnceOpenedReadsAsLearnedOnTheCoursePage() throws Exception {
        synchronized (server) {
            // t6 has no training_records row, unlike t1.
            server.getStore().list("school_trainings").add(Call.map("training_id", "t6" + phone, "course_id", courseId, "type", 1,
                    "title", "Brush pens " + tail, "title_image", "", "video_url", "", "video_time", "01:30", "user_id", "0"));
        }
        Activity course = open(courseId);
        View root = course.getWindow().getDecorView();
        assertTrue("cards never shown", idleUntil(() -> find(root, "Brush pens " + tail) != null));
        // The card's button shows the start-learn string before the video is opened.
        assertEquals(app.getString(R.string.school_btn_start_learn),
                ((TextView) card(find(root, "Brush pens " + tail)).findViewById(R.id.button)).getText().toString());
        // Opening the video is the only step between the two button checks.
        assertTrue(card(find(root, "Brush pens " + tail)).performClick());
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        assertTrue("video never loaded", idleUntil(() -> ("Brush pens " + tail).contentEquals(((TextView) video.findViewById(R.id.tv_title_name)).getText())));
        // Both screens are closed, so the next course page loads its cards from the server.
        video.finish();
        course.finish();
        // the course page opened later still shows it learned
        View again = open(courseId).getWindow().getDecorView();
        // A new course page waits for the t6 card again.
        assertTrue("cards never shown", idleUntil(() -> find(again, "Brush pens " + tail) != null));
        // The same card now shows the re-learn string.
        assertEquals(app.getString(R.string.school_btn_re_learn),
                ((TextView) card(find(again, "Brush pens " + tail)).findViewById(R.id.button)).getText().toString());
    }

    /**
     * Posts two comments on another user's video and checks that the maker gets one school notice
     * per comment, carrying the text, the video id and the comment id.
     */
    @Test
    public void commentsOnAnotherUsersVideoListAndTellItsMaker() throws Exception {
        Object maker;
        synchronized (server) {
            // The maker is a new user, not the logged-in one.
            maker = server.getStore().newUser().get("user_id");
            server.getStore().list("school_trainings").add(Call.map("training_id", "t3" + phone, "course_id", courseId, "type", 1,
                    "title", "Cross hatch " + tail, "title_image", "", "video_url", "", "video_hls_key", "hls01key0123456789abcdef", "video_time", "01:10", "user_id", maker));
        }
        // The video screen is opened directly, not from the course page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolVideoActivity.open(from, "t3" + phone);
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("video never loaded", idleUntil(() -> ("Cross hatch " + tail).contentEquals(((TextView) video.findViewById(R.id.tv_title_name)).getText())));
        // Each round taps the comment bar, posts one comment and waits for it to be listed.
        for (String text : new String[]{"steady lines " + tail, "too dense " + tail}) {
            // Keeps each tap on the comment bar more than one second after the last one.
            Thread.sleep(1100);
            // trigger_area is the bar that opens the comment input.
            assertTrue(video.findViewById(R.id.trigger_area).performClick());
            android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) input.findViewById(R.id.input_field)).setText(text);
            // Submits the text typed into the input.
            assertTrue(input.findViewById(R.id.submit_btn).performClick());
            // the newest comment comes right after the video and the count
            android.support.v7.widget.RecyclerView list = video.findViewById(R.id.recycler_view);
            assertTrue("comment never listed", idleUntil(() -> {
                // Brings position 2 into view on every poll, since find only matches views that
                // are shown.
                list.scrollToPosition(2);
                return !input.isShowing() && find(list, text) != null;
            }));
        }
        // the maker is told of each by a school notice that opens the video at the comment
        synchronized (server) {
            // The maker's notices of type 11; the two comments should give exactly two.
            java.util.List<Map<String, Object>> told = Call.where(Call.where(server.getStore().list("notifications"), "user_id", maker), "type", 11);
            assertEquals(2, told.size());
            // The first one listed holds the second comment's text.
            assertEquals("too dense " + tail, told.get(0).get("content"));
            assertEquals("t3" + phone, told.get(0).get("relation_id"));
            // The notice's data equals the comment id the store lists first for this video.
            assertEquals(Call.where(server.getStore().list("school_training_comments"), "training_id", "t3" + phone).get(0).get("comment_id"), told.get(0).get("data"));
        }
    }

    /**
     * The discussion count label in the video screen goes from 0 to 1 after one posted comment.
     */
    @Test
    public void theCommentCountFollowsAPostedComment() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolVideoActivity.open(from, "t1" + phone);
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = video.getWindow().getDecorView();
        // Waits for the label text with count 0, which shows t1 has no comments yet.
        assertTrue("count never shown", idleUntil(() -> find(root, "交流讨论(0)") != null));
        assertTrue(video.findViewById(R.id.trigger_area).performClick());
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.input_field)).setText("thin to thick " + tail);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // The same label now shows count 1.
        assertTrue("count never updated", idleUntil(() -> find(root, "交流讨论(1)") != null));
    }

    /**
     * A comment like raises the comment's count once, is stored once for this user, and a later
     * tap after reopening changes nothing.
     */
    @Test
    public void commentLikeIsKeptOncePerUser() throws Exception {
        String me;
        synchronized (server) {
            // The user's id as a String, the form the like rows are matched on.
            me = String.valueOf(server.getStore().userByPhone(phone).get("user_id"));
            Object maker = server.getStore().newUser().get("user_id");
            server.getStore().list("school_trainings").add(Call.map("training_id", "t4" + phone, "course_id", courseId, "type", 1,
                    "title", "Shading " + tail, "title_image", "", "video_url", "", "video_time", "02:00", "user_id", maker));
            // Seeded with like_num 2, so one like should show 3.
            server.getStore().list("school_training_comments").add(0, Call.map("comment_id", "c4" + phone, "training_id", "t4" + phone,
                    "user_id", maker, "message", "soft edges " + tail, "show_second", 0, "like_num", 2, "create_time", Call.nowToMinute()));
        }
        Activity first = openVideo("t4" + phone);
        TextView like = (TextView) commentRow(first, "soft edges " + tail).findViewById(R.id.like);
        // Shows the seeded count.
        assertEquals("2", like.getText().toString());
        assertTrue(like.performClick());
        assertTrue("like never stored", idleUntil(() -> {
            synchronized (server) {
                // Both must hold: like_num went from 2 to 3 and exactly one like row by this user
                // exists.
                return Integer.valueOf(3).equals(Call.where(server.getStore().list("school_training_comments"), "comment_id", "c4" + phone).get(0).get("like_num"))
                        && Call.where(Call.where(server.getStore().list("school_training_comments_likes"), "comment_id", "c4" + phone), "user_id", me).size() == 1;
            }
        }));
        first.finish();
        // opened again, the comment comes back liked by the user: its count is kept and a tap adds nothing
        TextView again = (TextView) commentRow(openVideo("t4" + phone), "soft edges " + tail).findViewById(R.id.like);
        // The reopened list shows the stored count of 3.
        assertEquals("3", again.getText().toString());
        assertTrue(again.performClick());
        // The count stays 3: the comment comes back as liked by this user.
        assertEquals("3", again.getText().toString());
    }

    /**
     * Replies to a seeded comment and checks that the reply row shows the answered comment and
     * that the stored reply points at it.
     */
    @Test
    public void aReplyIsListedWithTheCommentItAnswers() throws Exception {
        Object makerName;
        synchronized (server) {
            Map<String, Object> maker = server.getStore().newUser();
            makerName = maker.get("nickname");
            server.getStore().list("school_trainings").add(Call.map("training_id", "t5" + phone, "course_id", courseId, "type", 1,
                    "title", "Shading " + tail, "title_image", "", "video_url", "", "video_time", "02:00", "user_id", maker.get("user_id")));
            server.getStore().list("school_training_comments").add(0, Call.map("comment_id", "c5" + phone, "training_id", "t5" + phone,
                    "user_id", maker.get("user_id"), "message", "use a soft pencil " + tail, "show_second", 0, "like_num", 0, "create_time", Call.nowToMinute()));
        }
        Activity video = openVideo("t5" + phone);
        View answered = commentRow(video, "use a soft pencil " + tail);
        // A top-level comment's row hides the comment_desc view.
        assertEquals(View.GONE, answered.findViewById(R.id.comment_desc).getVisibility());
        // A tap on the row opens the reply input as the latest dialog.
        assertTrue(answered.performClick());
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.input_field)).setText("a 2B then " + tail);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // Waits for the reply the same way as for a comment and returns its whole row.
        View reply = commentRow(video, "a 2B then " + tail);
        assertEquals(String.valueOf(makerName), ((TextView) reply.findViewById(R.id.comment_user_name)).getText().toString());
        assertEquals("use a soft pencil " + tail, ((TextView) reply.findViewById(R.id.comment_desc)).getText().toString());
        synchronized (server) {
            // The stored reply's reply_to holds the answered comment's id.
            assertEquals("c5" + phone, Call.where(Call.where(server.getStore().list("school_training_comments"), "training_id", "t5" + phone),
                    "message", "a 2B then " + tail).get(0).get("reply_to"));
        }
    }

    /**
     * Opens a video screen directly and waits for its title; the wait expects "Shading " plus the
     * tail, so only videos seeded with that title, such as t4 and t5, can be opened through it.
     */
    private Activity openVideo(String id) throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolVideoActivity.open(from, id);
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The title shows once the video's data has loaded.
        assertTrue("video never loaded", idleUntil(() -> ("Shading " + tail).contentEquals(((TextView) video.findViewById(R.id.tv_title_name)).getText())));
        return video;
    }

    /** The comment list's row that shows the text, once listed. */
    private static View commentRow(Activity video, String text) throws InterruptedException {
        // The video screen's list also holds the video and the count ahead of the comments.
        android.support.v7.widget.RecyclerView list = video.findViewById(R.id.recycler_view);
        assertTrue("comment never listed", idleUntil(() -> {
            // Brings position 2 into view on every poll, since find skips views that are not
            // shown.
            list.scrollToPosition(2);
            return find(list, text) != null;
        }));
        // Climbs from this text view to the list's direct child, the whole row.
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        // The row's own views, such as the like and name, are then found inside it.
        return row;
    }

    /**
     * An id with no training behind it leaves the screen in its retry state with an empty title.
     */
    @Test
    public void unknownVideoShowsTheLoadFailure() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolVideoActivity.open(from, "nosuch" + phone);
        Activity video = Robolectric.buildActivity(SchoolVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = video.findViewById(R.id.loading_layout);
        // Both the loading layout and its retry text must be visible.
        assertTrue("no retry state", idleUntil(() -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
        // No title was ever filled in.
        assertEquals("", ((TextView) video.findViewById(R.id.tv_title_name)).getText().toString());
    }

    /**
     * Opens the course page from a plain activity through the page's own open method, passing the
     * course title seeded in setUp.
     */
    private Activity open(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain activity only sends the intent, which is then built into the course page.
        CourseInfoActivity.open(from, id, "Inking " + tail);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(CourseInfoActivity.class, next).setup().get();
    }

    /**
     * Climbs parents from v until it reaches the card view that holds a button.
     */
    private static View card(View v) {
        while (v.findViewById(R.id.button) == null) v = (View) v.getParent();
        // The first ancestor, or v itself, holding a button is taken as the card.
        return v;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly and which is shown
     * on screen, or null when none is.
     */
    private static View find(View v, String text) {
        // isShown requires this view and all its ancestors to be visible, so text in hidden views
        // is skipped.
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
     * Polls done for up to 20 seconds of real time, checking before each step, so a condition that
     * already holds returns true without idling.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in real time, not looper time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round moves main-looper time 200 ms forward and then sleeps 20 ms of real time
            // for the io threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
