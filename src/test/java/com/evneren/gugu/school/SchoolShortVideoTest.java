/*
 * Drives the school short-video player through Robolectric against an in-process stub server: each
 * test seeds discussions, comments and users into the server's store, opens the player, taps its
 * views and checks both the screen and the stored rows. setUp grants permissions, waits for the
 * start screen to move on, registers a fresh user and logs in before any test runs. Tests reach
 * the player only through launch or open, which record every controller so leavePlayers can stop
 * each one afterwards. Every read or change of the store happens while holding the server's lock,
 * and every wait goes through idleUntil, which steps the main looper and gives background threads
 * time to answer.
 */
package com.evneren.gugu.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A school short video: it opens with its maker and likes, a like is kept by the server, comments and replies list and tell its maker, a comment takes one like a user; its maker is followed from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SchoolShortVideoTest {
    /**
     * One stub server shared by the application; the tests seed and read its store directly.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits: "136" plus the clock's microseconds modulo 10^8, padded to eight digits, e.g.
     * 12345678 µs gives 13612345678, so each run registers a phone not used before.
     */
    private final String phone = String.format("136%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The last four digits (e.g. "5678"), appended to every seeded text so that finds on screen
     * match only this test's rows.
     */
    private final String tail = phone.substring(7);
    /**
     * Ids of the two discussions seeded in setUp; videos[i] has like count 4 + i.
     */
    private final String[] videos = new String[2];
    /**
     * Controllers of every player started by launch, kept so leavePlayers can pause and stop each
     * one.
     */
    private final List<ActivityController<SchoolShortVideoListActivity>> players = new ArrayList<>();

    /**
     * Runs before each test: grants permissions, brings up the app, seeds a user and two videos
     * and logs that user in.
     */
    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no permission prompt blocks the
        // player.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // on Wi-Fi the shown video starts by itself
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The last argument marks the network as connected.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Starting StartActivity runs the app's launch path; the next wait holds until it starts
        // its follow-up activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is held under the server's lock here and at every other store access in this
        // file.
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> maker = server.getStore().newUser();
            // Each video is inserted at the front of the list, so after the loop videos[1] comes
            // before videos[0].
            for (int i = 0; i < 2; i++) {
                videos[i] = "sv" + i + phone;
                // The video maker is a plain new user, not the logged-in one, so the user starts
                // with no like on either video.
                server.getStore().list("school_discussions").add(0, Call.map("obj_id", videos[i], "obj_type", 1,
                        "desc", "walk cycle " + i + " " + tail, "title_image", Call.map("url", "", "width", 720, "height", 1280),
                        "obj_url", "", "user_id", maker.get("user_id"), "tag_id", "7" + tail, "selected", 0, "like_num", 4 + i));
            }
        }
        // Holds the login's outcome, the profile or the error, so the wait below ends either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The login runs on the io scheduler; idleUntil's real-time sleeps let it finish.
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever login[0] holds, such as the error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Checks that a like raises the count, is stored once, ignores a second tap, and comes back
     * after reopening.
     */
    @Test
    public void likingAVideoIsKeptAndTheOtherStaysUnliked() throws Exception {
        Activity first = open(videos[0]);
        View page = page(first, "walk cycle 0 " + tail);
        TextView like = page.findViewById(R.id.btn_like);
        // Seeded like_num for videos[0] is 4 + 0.
        assertEquals("4", like.getText().toString());
        // the shown video is played and its play counted
        assertTrue("play never counted", idleUntil(() -> {
            // Reads play_num under the lock until the server records one play of the shown video.
            synchronized (server) {
                return Integer.valueOf(1).equals(Call.where(server.getStore().list("school_discussions"), "obj_id", videos[0]).get(0).get("play_num"));
            }
        }));
        // The count goes from 4 to 5 right after the tap, before the server is asked to wait for
        // it below.
        assertTrue(like.performClick());
        assertEquals("5", like.getText().toString());
        assertTrue("like never stored", idleUntil(() -> {
            synchronized (server) {
                // Exactly one like row for this video and this user, found through the user's id
                // looked up by phone.
                return Call.where(Call.where(server.getStore().list("school_discussion_likes"), "discussion_id", videos[0]),
                        "user_id", server.getStore().userByPhone(phone).get("user_id")).size() == 1;
            }
        }));
        // a second tap on a liked video sends nothing more
        Thread.sleep(1100);
        // The pause above keeps this tap more than one second after the first.
        assertTrue(like.performClick());
        // No condition to wait for here, so three fixed rounds (600 ms of looper time) give any
        // request a chance before the store is checked.
        idle(3);
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("school_discussion_likes"), "discussion_id", videos[0]).size());
            // Still 5: the second tap changed neither the like rows nor the stored count.
            assertEquals(5, Call.where(server.getStore().list("school_discussions"), "obj_id", videos[0]).get(0).get("like_num"));
        }
        // Finishing the first player lets the reopened one load its state from the server again.
        first.finish();
        // opened again, the first shows the stored like; the second is unliked
        assertEquals("5", ((TextView) page(open(videos[0]), "walk cycle 0 " + tail).findViewById(R.id.btn_like)).getText().toString());
        // videos[1] was seeded with like_num 4 + 1 = 5, so "5" here is its own unliked count, not
        // a like.
        View other = page(open(videos[1]), "walk cycle 1 " + tail);
        assertEquals("5", ((TextView) other.findViewById(R.id.btn_like)).getText().toString());
    }

    /**
     * A video removed from the store before the player opens makes the player finish itself.
     */
    @Test
    public void aVideoThatIsGoneClosesTheScreen() throws Exception {
        synchronized (server) {
            // Removes every discussion row whose obj_id is videos[1].
            server.getStore().list("school_discussions").removeAll(Call.where(server.getStore().list("school_discussions"), "obj_id", videos[1]));
        }
        // launch, not open: open would wait for a page that never appears.
        Activity gone = launch(videos[1]);
        assertTrue("screen never closed", idleUntil(gone::isFinishing));
    }

    /**
     * Posts two comments on a video by another registered user, then logs in as that user and
     * finds both comments among the school notices.
     */
    @Test
    public void commentsOnAnotherUsersVideoListAndTellItsMaker() throws Exception {
        // Same eight digits as the user's phone under another prefix, so the maker's phone is also
        // unique to this run.
        String makerPhone = "137" + phone.substring(3);
        String video = "svc" + phone;
        synchronized (server) {
            // Gives the commenting user a nickname that the maker's notice screen is later
            // expected to show.
            server.getStore().userByPhone(phone).put("nickname", "Critic" + tail);
            // The maker is registered with a phone and password so the test can log in as them
            // later.
            Map<String, Object> maker = server.getStore().register(server.getStore().newUser(), makerPhone, "pass1234");
            server.getStore().list("school_discussions").add(0, Call.map("obj_id", video, "obj_type", 1, "desc", "run cycle " + tail,
                    "title_image", Call.map("url", "", "width", 720, "height", 1280), "obj_url", "", "user_id", maker.get("user_id"),
                    "tag_id", "7" + tail, "selected", 0, "like_num", 0));
        }
        Activity a = open(video);
        // Opens the comment list for the video page that shows the seeded description.
        assertTrue(page(a, "run cycle " + tail).findViewById(R.id.btn_comment).performClick());
        TextView count = a.findViewById(R.id.tv_comment_count);
        // Waits until the count label shows the zero-comment text, so the list has loaded before
        // anything is posted.
        assertTrue("comments never loaded", idleUntil(() -> "0条评论".contentEquals(count.getText())));

        // an empty comment only shows the rule and sends nothing
        android.app.Dialog input = input(a);
        // Submits with the input field still empty.
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // The empty submit shows the ha_edit_null toast and the dialog stays open.
        assertEquals(app.getString(R.string.ha_edit_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        // Closed by hand so the next loop round opens a fresh input dialog.
        input.dismiss();
        // Each round opens the input, posts one comment and waits for it to be listed.
        for (String text : new String[]{"nice arcs " + tail, "feet slide " + tail}) {
            input = input(a);
            ((android.widget.EditText) input.findViewById(R.id.input_field)).setText(text);
            assertTrue(input.findViewById(R.id.submit_btn).performClick());
            // input is reassigned every round, so the lambda below needs this final copy of it.
            android.app.Dialog sent = input;
            // Passes when the dialog has closed and the comment's text is in the comment list.
            assertTrue("comment never listed", idleUntil(() -> !sent.isShowing() && find(a.findViewById(R.id.recyclerView), text) != null));
        }
        // Two posted comments take the label to the two-comment text.
        assertTrue(idleUntil(() -> "2条评论".contentEquals(count.getText())));
        synchronized (server) {
            // Both comments were stored against this video.
            assertEquals(2, Call.where(server.getStore().list("school_discussion_comments"), "discussion_id", video).size());
        }

        // the maker finds both among their school notices
        Object[] login = new Object[1];
        // Logging in as the maker switches the app's session, so the notice screen loads the
        // maker's notices.
        AccountRepository.get().loginByPhone(makerPhone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // A plain activity serves only to start the notice screen; its started intent is then
        // built into the real activity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.module.school.notification.SchoolNotificationActivity.open(from);
        Activity notices = Robolectric.buildActivity(com.evneren.gugu.module.school.notification.SchoolNotificationActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        View root = notices.getWindow().getDecorView();
        // Both comment texts must appear somewhere in the notice screen's view tree.
        assertTrue("notices never listed", idleUntil(() -> find(root, "nice arcs " + tail) != null && find(root, "feet slide " + tail) != null));
        // The notice also names the commenter by the nickname set above.
        assertTrue(find(root, "Critic" + tail) != null);
    }

    /**
     * A comment like raises the comment's count once, is stored once for the user, and a later tap
     * on the reopened list changes nothing.
     */
    @Test
    public void aCommentLikeIsKeptOncePerUser() throws Exception {
        String video = "svl" + phone;
        synchronized (server) {
            // One new user is both the video maker and the comment's author.
            Object maker = server.getStore().newUser().get("user_id");
            server.getStore().list("school_discussions").add(0, Call.map("obj_id", video, "obj_type", 1, "desc", "jump arc " + tail,
                    "title_image", Call.map("url", "", "width", 720, "height", 1280), "obj_url", "", "user_id", maker,
                    "tag_id", "7" + tail, "selected", 0, "like_num", 0));
            // The comment starts with like_num 1, so a tap should show 2.
            server.getStore().list("school_discussion_comments").add(0, Call.map("comment_id", "cl" + phone, "discussion_id", video,
                    "user_id", maker, "message", "good squash " + tail, "show_second", 0, "like_num", 1, "create_time", Call.nowToMinute()));
        }
        Activity a = open(video);
        // commentRow opens the comment list of the page with the video text and returns the
        // comment's row.
        TextView like = (TextView) commentRow(a, "jump arc " + tail, "good squash " + tail).findViewById(R.id.like);
        assertEquals("1", like.getText().toString());
        // The tap shows and stores the like; the wait below checks the server side.
        assertTrue(like.performClick());
        assertTrue("like never stored", idleUntil(() -> {
            synchronized (server) {
                // Both must hold: the comment's like_num went from 1 to 2 and exactly one like row
                // exists for the comment.
                return Integer.valueOf(2).equals(Call.where(server.getStore().list("school_discussion_comments"), "comment_id", "cl" + phone).get(0).get("like_num"))
                        && Call.where(server.getStore().list("school_discussion_comments_likes"), "comment_id", "cl" + phone).size() == 1;
            }
        }));
        // Closing the player so the reopened list loads the comment afresh from the server.
        a.finish();
        // listed again, the comment is liked by the user: a tap adds nothing
        TextView again = (TextView) commentRow(open(video), "jump arc " + tail, "good squash " + tail).findViewById(R.id.like);
        // The reopened list shows the stored count of 2.
        assertEquals("2", again.getText().toString());
        assertTrue(again.performClick());
        // The count stays 2: the comment comes back as liked by this user.
        assertEquals("2", again.getText().toString());
    }

    /**
     * Replies to a seeded comment and checks that the reply's row shows the answered comment and
     * that the stored reply points at it.
     */
    @Test
    public void aReplyIsListedWithTheCommentItAnswers() throws Exception {
        String video = "svr" + phone;
        Object makerName;
        synchronized (server) {
            // The maker's nickname is kept to compare with the name the reply row shows.
            Map<String, Object> maker = server.getStore().newUser();
            makerName = maker.get("nickname");
            server.getStore().list("school_discussions").add(0, Call.map("obj_id", video, "obj_type", 1, "desc", "walk loop " + tail,
                    "title_image", Call.map("url", "", "width", 720, "height", 1280), "obj_url", "", "user_id", maker.get("user_id"),
                    "tag_id", "7" + tail, "selected", 0, "like_num", 0));
            server.getStore().list("school_discussion_comments").add(0, Call.map("comment_id", "cr" + phone, "discussion_id", video,
                    "user_id", maker.get("user_id"), "message", "hips too stiff? " + tail, "show_second", 0, "like_num", 0, "create_time", Call.nowToMinute()));
        }
        Activity a = open(video);
        View answered = commentRow(a, "walk loop " + tail, "hips too stiff? " + tail);
        // A top-level comment's row hides the comment_desc view.
        assertEquals(View.GONE, answered.findViewById(R.id.comment_desc).getVisibility());
        // A tap on the row opens the reply input as the latest dialog.
        assertTrue(answered.performClick());
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.input_field)).setText("loosen the pelvis " + tail);
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The lambda can capture input since it is never reassigned in this method.
        assertTrue("reply never listed", idleUntil(() -> !input.isShowing() && find(list, "loosen the pelvis " + tail) != null));
        View reply = find(list, "loosen the pelvis " + tail);
        while (reply.getParent() != list) reply = (View) reply.getParent();
        // Climbs from the text view up to the list's direct child, which is the reply's whole row.
        assertEquals(String.valueOf(makerName), ((TextView) reply.findViewById(R.id.comment_user_name)).getText().toString());
        assertEquals("hips too stiff? " + tail, ((TextView) reply.findViewById(R.id.comment_desc)).getText().toString());
        synchronized (server) {
            // The stored reply's reply_to holds the answered comment's id.
            assertEquals("cr" + phone, Call.where(Call.where(server.getStore().list("school_discussion_comments"), "discussion_id", video),
                    "message", "loosen the pelvis " + tail).get(0).get("reply_to"));
        }
    }

    /**
     * Following the maker from the video shows the follow icon and stores one follow row;
     * reopening shows it followed and a tap removes it.
     */
    @Test
    public void itsMakerIsFollowedAndUnfollowedFromTheVideo() throws Exception {
        String video = "svf" + phone;
        Object maker, me;
        synchronized (server) {
            // The logged-in user's id, matched as follower_id in follow_objs.
            me = server.getStore().userByPhone(phone).get("user_id");
            maker = server.getStore().newUser().get("user_id");
            server.getStore().list("school_discussions").add(0, Call.map("obj_id", video, "obj_type", 1, "desc", "head turn " + tail,
                    "title_image", Call.map("url", "", "width", 720, "height", 1280), "obj_url", "", "user_id", maker,
                    "tag_id", "7" + tail, "selected", 0, "like_num", 0));
        }
        Activity a = open(video);
        android.widget.ImageView follow = page(a, "head turn " + tail).findViewById(R.id.is_follow);
        // The icon's state is read from the drawable's source resource id.
        assertEquals(R.drawable.icon_unfollow_40, shadowOf(follow.getDrawable()).getCreatedFromResId());
        assertTrue(follow.performClick());
        // Waits until the follow icon replaces the unfollow one.
        assertTrue("follow never shown", idleUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.icon_follow_40));
        synchronized (server) {
            // One row with this follower, obj_type 1 and the maker as obj_id.
            assertEquals(1, Call.where(Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_type", 1), "obj_id", maker).size());
        }
        // Finishing the player so the reopened one reads the follow state from the server.
        a.finish();
        // opened again, the maker shows followed; a tap unfollows
        Activity again = open(video);
        android.widget.ImageView followed = page(again, "head turn " + tail).findViewById(R.id.is_follow);
        // The reopened page shows the maker as followed.
        assertEquals(R.drawable.icon_follow_40, shadowOf(followed.getDrawable()).getCreatedFromResId());
        assertTrue(followed.performClick());
        assertTrue("unfollow never shown", idleUntil(() -> shadowOf(followed.getDrawable()).getCreatedFromResId() == R.drawable.icon_unfollow_40));
        synchronized (server) {
            // Every follow row from this user to the maker is gone, whatever its obj_type.
            assertTrue(Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me), "obj_id", maker).isEmpty());
        }
    }

    /** Opens the comments of the shown video that holds the text; returns the comment's row once listed. */
    private static View commentRow(Activity a, String videoText, String comment) throws InterruptedException {
        // Taps the comment button on the page that holds videoText; the comment list then shows in
        // the activity's recyclerView.
        assertTrue(page(a, videoText).findViewById(R.id.btn_comment).performClick());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertTrue("comment never listed", idleUntil(() -> find(list, comment) != null));
        // Climbs from the matched text view to the list's direct child, the comment's whole row.
        View row = find(list, comment);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** Taps the comment bar of the shown comment list; returns the input dialog it opens. */
    private static android.app.Dialog input(Activity a) throws Exception {
        // comment_layout is the bar that opens the input dialog.
        assertTrue(a.findViewById(R.id.comment_layout).performClick());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog must be showing and hold an input field, so the returned dialog is the
        // comment input and not another one.
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.input_field) != null);
        return d;
    }

    /**
     * Starts the player from a plain activity through the player's own open method, then builds
     * the player from the intent it sent, so the intent's extras are the ones the app itself sets.
     */
    private Activity launch(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolShortVideoListActivity.open(from, id, 0);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must target the player, or the test fails here.
        assertEquals(SchoolShortVideoListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SchoolShortVideoListActivity> player = Robolectric.buildActivity(SchoolShortVideoListActivity.class, next).setup();
        // Recorded so leavePlayers stops this player after the test.
        players.add(player);
        return player.get();
    }

    /**
     * The user leaves the players: each one's onStop stops its video and the one-second ticker that shows the slide guide,
     * which would otherwise go on taking the one-guide lock in the later tests of this process.
     */
    @After
    public void leavePlayers() {
        // Pause before stop, the order Android moves an activity through when it leaves the
        // screen.
        for (ActivityController<SchoolShortVideoListActivity> player : players) player.pause().stop();
    }

    /**
     * Launches the player and waits until its first page is bound, shown by a like button inside
     * it.
     */
    private Activity open(String id) throws Exception {
        Activity a = launch(id);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Passes once the page list has a child and that child holds the like button.
        assertTrue("video never shown", idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.btn_like) != null));
        return a;
    }

    /** The shown video page that holds a text. */
    private static View page(Activity a, String text) {
        // Searches only the pages the list currently holds as children.
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first page holding the text is returned.
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        // No attached page holds the text.
        throw new AssertionError("no page shows " + text);
    }

    /**
     * Depth-first search from v: returns the first TextView whose text equals text exactly, or
     * null when none does.
     */
    private static View find(View v, String text) {
        // contentEquals compares the CharSequence's characters, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Steps the main looper a fixed number of times with no condition; each round moves 200 ms of
     * looper time and sleeps 20 ms of real time.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Runs the main thread's tasks due within the next 200 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Real time for the io threads, which do not advance with the looper.
            Thread.sleep(20);
        }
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
            // Each round moves main-looper time 200 ms forward, running posted callbacks and
            // delayed tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Timed out; callers hand this to assertTrue with a message.
        return false;
    }
}
