/*
 * Robolectric tests of posting in a region, run against an in-process stub server. They cover
 * composing and publishing through PublishPostActivity with topic, serial, video and photo
 * attachments, opening posts from the region page, comments, replies, likes, admin actions and
 * video playback. setUp registers and logs in a fresh user and seeds one region whose id is unique
 * per instance. Each test seeds what it needs in the stub store under the server's monitor, builds
 * screens from captured intents, and checks both the views and the stored rows. Started intents
 * are taken from activity shadows with started() or startedSoon(), and many taps follow a sleep of
 * over a second of real time, the gap confirm's note gives for taps to be taken.
 */
package com.evneren.gugu.post;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.component.photo.ImageSelectorActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.post.fragment.RegionDetailPostNewFragment;
import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.module.post.publish.choose.serials.ChooseSerialsActivity;
import com.evneren.gugu.module.post.publish.choose.topic.ChooseTopicActivity;
import com.evneren.gugu.module.post.publish.choose.video.ChoosePostVideoActivity;
import com.evneren.gugu.module.post.publish.dialog.OnlyVipCanPublishDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.movie.MovieSerialTest;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Publishing a post to a region, opening it from the region's page and reading it, with its replies, on the post page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class PostTest {
    /**
     * Body text shared by every post and comment composed here.
     */
    private static final String CONTENT = "Two panels of the lighthouse at dusk, inked tonight.";
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Unique per instance, so regionPosts() sees only posts made in this test.
     */
    private final String regionId = "pr" + System.nanoTime();
    /**
     * The registered user's record in the store. Tests change its fields, such as VIP expiry and
     * video rights, before opening screens, and compare its nickname and id with what is shown and
     * stored.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no prompt blocks the composer, camera
        // or gallery.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Passes once the start screen has launched its next activity.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "137" plus eight zero-padded digits of nanoTime, so repeated runs register different
        // phones.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "inker" + me.get("user_id"));
            server.getStore().list("regions").add(Call.map("region_id", regionId, "type", 2, "title", "Lighthouse club",
                    "title_image", "", "desc", "Coasts", "background_image", ""));
        }
        // A one-slot array lets the lambdas record the profile or the error; non-null means the
        // login has ended.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message shows what the login returned when it failed.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a phone's window: the new post and its replies must show in it
    public void publishedPostShowsOnItsPageWithItsReplies() throws Exception {
        // A bare activity is the launcher whose shadow captures the intents started from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Lighthouse at dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        // Over a second of real time passes before the tap, as with the other taps in these tests.
        Thread.sleep(1100);
        tapPublish(publish);

        // The composer finishing is taken as the post being accepted.
        assertTrue("not published", idleUntil(publish::isFinishing));
        assertEquals(app.getString(R.string.create_publish_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // After publishing, the composer starts the region page; its intent is kept to build that
        // page later.
        Intent landed = started(publish, RegionDetailOfficialActivity.class);
        assertNotNull(landed);
        List<Map<String, Object>> posts = regionPosts();
        // Exactly one post is in the region, the one just sent.
        assertEquals(1, posts.size());
        assertEquals("Lighthouse at dusk", posts.get(0).get("title"));
        String postId = String.valueOf(posts.get(0).get("post_id"));

        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "keeper" + other.get("user_id"));
            // Two replies by another user, ids "c" + floor + postId. Each goes in at index 0, so
            // floor 2 ends up first in the list.
            for (String[] reply : new String[][]{{"1", "Lovely light"}, {"2", "The lamp turns twice a minute"}}) {
                server.getStore().list("region_post_comments").add(0, Call.map("comment_id", "c" + reply[0] + postId, "post_id", postId,
                        "user_id", other.get("user_id"), "nickname", other.get("nickname"), "avatar", "", "message", reply[1],
                        "content", reply[1], "img_list", "", "like_num", "0", "has_like", 0, "comment_num", "0", "floor", reply[0],
                        "create_time", "2026-12-01 08:0" + reply[0] + ":00"));
            }
            // Raises the post's own count to match; the count label checked below must read two.
            posts.get(0).put("comment_num", 2);
        }
        // the region's page lands on its newest posts, the user's own under the header, where a finger opens it
        FragmentActivity region = (FragmentActivity) Robolectric.buildActivity(RegionDetailOfficialActivity.class, landed).setup().get();
        // newest() is null until the tab's fragment has a view, and find() accepts a null start.
        assertTrue("own post not listed", idleUntil(() -> find(newest(region), "Lighthouse at dusk") != null));
        View mine = find(newest(region), "Lighthouse at dusk");
        assertTrue("the newest post lies under the header or off the window", inWindow(mine));
        Thread.sleep(1100);
        Shown.tap(mine);
        // startedSoon keeps pumping the looper, since the tap's click runs on a later loop.
        Intent opened = startedSoon(region, PostDetailActivity.class);
        assertNotNull("the post did not open", opened);

        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, opened).setup().get();
        View root = detail.getWindow().getDecorView();
        // The page has loaded once the post's title is found.
        assertTrue("post not shown", idleUntil(() -> find(root, "Lighthouse at dusk") != null));
        // the replies show in the list below the post, the newest on screen, the other a finger's swipe on
        View replies = detail.findViewById(R.id.rv_content);
        // The newer reply, floor 2, is the one expected on screen first.
        assertTrue("replies not listed", idleUntil(() -> find(replies, "The lamp turns twice a minute") != null));
        assertTrue("the replies lie off the window", inWindow(find(replies, "The lamp turns twice a minute")));
        // The count label is the web_comments string formatted with 2.
        assertEquals(app.getString(R.string.web_comments, 2), ((TextView) detail.findViewById(R.id.tv_post_comment_count)).getText().toString());
        assertTrue(inWindow(detail.findViewById(R.id.tv_input_comment)));
        // the author, no admin of the region, has no admin menu
        assertEquals(View.GONE, detail.findViewById(R.id.tv_normal_post_content_manager).getVisibility());
        // the post's topic line opens its region
        View topic = detail.findViewById(R.id.tv_normal_post_content_topic);
        assertTrue(inWindow(topic));
        Thread.sleep(1100);
        Shown.tap(topic);
        Intent[] again = new Intent[1];
        // Each poll drains the detail page's started intents until the region page appears; any
        // other intent it passes is discarded.
        assertTrue("region not opened", idleUntil(() -> (again[0] = started(detail, RegionDetailOfficialActivity.class)) != null));
        // The region page is opened for this test's region.
        assertEquals(regionId, again[0].getStringExtra("region_id"));
        // Drags 200 px up from the middle of the shown reply to bring the older one into view.
        swipeUp(find(replies, "The lamp turns twice a minute"), 200);
        // The older reply must be both laid out and inside the window.
        assertTrue("the other reply never comes on screen", idleUntil(() -> find(replies, "Lovely light") != null && inWindow(find(replies, "Lovely light"))));
    }

    /** A finger that drags the view up by the given pixels, as a person scrolls a page on. */
    private static void swipeUp(View v, int by) {
        // Window coordinates, because the events go to the root view, whose coordinates are the
        // window's.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Presses at the view's centre.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // The events share the uptime base; the move and lift times are offsets from it.
        long now = android.os.SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart, each a tenth of the distance further up. With by 200, the finger
        // goes to y-20, y-40 and so on down to y-200.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 30, android.view.MotionEvent.ACTION_MOVE, x, y - by * i / 10f, 0));
        }
        // Lifts at the end point, 330 ms after the press.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 330, android.view.MotionEvent.ACTION_UP, x, y - by, 0));
    }

    /** The view of the region page's newest tab, once it is made. */
    private static View newest(FragmentActivity region) {
        // Looks through the region page's current fragments; null when the newest tab is not added
        // yet.
        for (android.support.v4.app.Fragment f : region.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegionDetailPostNewFragment) return f.getView();
        }
        return null;
    }

    @Test
    public void aPostThatIsGoneShowsTheFailureAndTheBackButton() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An id that is in no store list.
        PostDetailActivity.open(new ContextProxy(from), "gone" + regionId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        View back = detail.findViewById(R.id.iv_title_bar_back);
        // Failure shown means the back button is visible and some toast has appeared.
        assertTrue("no failure shown", idleUntil(() -> back.getVisibility() == View.VISIBLE && ShadowToast.getTextOfLatestToast() != null));
        // The loading widget stays visible after the failure.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_widget).getVisibility());
    }

    @Test
    public void shortTitleIsRefusedAndAUsedUpDayOpensNoComposer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        // "Dusk" has four characters; the refusal text names 5 as the limit.
        assertEquals(app.getString(R.string.activity_publish_post_error_title_limit, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Runs five bounded rounds, about a second of looper time, and ignores the false result.
        // This gives any publish that was wrongly started time to reach the store before the
        // checks below.
        idleUntil(() -> false, 5);
        assertFalse(publish.isFinishing());
        // Nothing reached the store.
        assertTrue(regionPosts().isEmpty());

        // Ten of the user's posts, all dated today, go into the "weibos" list; the test expects
        // them to use up the day.
        synchronized (server) {
            // Today's date and minute are formatted in the JVM's default time zone; Locale.US
            // keeps the digits ASCII.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            for (int i = 0; i < 10; i++) {
                server.getStore().list("weibos").add(Call.map("weibo_id", "w" + i + regionId, "user_id", me.get("user_id"), "publish_day", today,
                        "publish_time", now));
            }
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Opening the composer again must now show the refusal toast and start nothing.
        PublishPostActivity.openForOfficialComicPostBar(new ContextProxy(from), regionId, null, null);
        assertTrue(idleUntil(() -> "no posts left today".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The earlier composer intent was already taken by openPublish, so any intent here would
        // come from this call.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutVideoRightsPublishesATextPost() throws Exception {
        synchronized (server) {
            // Clears the user's video upload right; a plain text post must still go through.
            me.put("upload_video_status", 0);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Lighthouse at dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        assertEquals(1, regionPosts().size());
    }

    @Test
    public void aTopicPickedOnTheComposerOwnsThePost() throws Exception {
        // Makes the topic titles unique, so find() matches these two.
        String tag = "tp" + System.nanoTime();
        synchronized (server) {
            // Topics go in as "conversations" rows with region ids tag-1 and tag-2; index 0 puts
            // topic 2 first.
            for (int n = 1; n <= 2; n++) {
                server.getStore().list("conversations").add(0, Call.map("region_id", tag + "-" + n, "type", 1, "title", tag + " topic " + n,
                        "content_desc", n + " posts", "fans_num", "0", "content_num", String.valueOf(n)));
            }
        }
        // the community's composer has no topic yet: publishing sends the user to pick one
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the composer without a region; the id string is passed as it stands.
        PublishPostActivity.open(new ContextProxy(from), "gc357");
        // Peeks rather than takes, leaving the intent for started() to take next.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Activity publish = Robolectric.buildActivity(PublishPostActivity.class, started(from, PublishPostActivity.class)).setup().get();
        ((EditText) publish.findViewById(R.id.et_title)).setText("Harbour at noon");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        // With no topic chosen, publishing starts the topic picker instead of sending.
        Intent pick = started(publish, ChooseTopicActivity.class);
        assertNotNull("no topic picker", pick);
        // Nothing is stored under topic 2 yet.
        assertTrue(regionPosts(tag + "-2").isEmpty());

        Activity topics = Robolectric.buildActivity(ChooseTopicActivity.class, pick).setup().get();
        View list = topics.getWindow().getDecorView();
        assertTrue("topics never listed", idleUntil(() -> find(list, tag + " topic 1") != null && find(list, tag + " topic 2") != null));
        // Clicks the row that holds topic 2's title; row() climbs to the list's direct child.
        assertTrue(row(find(list, tag + " topic 2")).performClick());
        // The picker finishes right on the pick.
        assertTrue(topics.isFinishing());
        // The two activities were built separately, so the picker's result code and data are
        // handed to the composer here.
        shadowOf(publish).receiveResult(pick, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // The composer shows the picked topic with a "# " prefix.
        assertEquals("# " + tag + " topic 2", ((TextView) publish.findViewById(R.id.tv_topic)).getText().toString());

        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        // The post is stored under the picked topic's region id.
        assertEquals("Harbour at noon", regionPosts(tag + "-2").get(0).get("title"));
        // After publishing, the region page opens for the topic, not for any default region.
        assertEquals(tag + "-2", started(publish, RegionDetailOfficialActivity.class).getStringExtra("region_id"));
    }

    @Test
    public void aSerialPickedForThePostIsSharedWithIt() throws Exception {
        String tag = "sr" + System.nanoTime();
        synchronized (server) {
            for (int n = 1; n <= 2; n++) {
                // Two serials owned by the user, ids tag1 and tag2, with no dash.
                server.getStore().list("comic_groups").add(Call.map("group_id", tag + n, "title", tag + " serial " + n, "cover", "",
                        "author_id", me.get("user_id"), "user_id", me.get("user_id")));
            }
        }
        // works are for members only
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The first composer is opened while the user has no VIP expiry set.
        Activity first = openPublish(from);
        assertTrue(first.findViewById(R.id.iv_choose_work).performClick());
        // Choosing a work shows the VIP-only dialog instead of the picker.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OnlyVipCanPublishDialog && ShadowDialog.getLatestDialog().isShowing()));
        // No serial picker was started.
        assertNull(started(first, ChooseSerialsActivity.class));
        ShadowDialog.getLatestDialog().dismiss();

        synchronized (server) {
            // VIP until one day from now in epoch seconds: 86,400 s is 24 hours.
            me.put("vip_expiry", System.currentTimeMillis() / 1000 + 86400);
        }
        // A second composer, opened under the new VIP state.
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Read my serial");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        assertTrue(publish.findViewById(R.id.iv_choose_work).performClick());
        Intent pick = startedSoon(publish, ChooseSerialsActivity.class);
        assertNotNull("no serial picker", pick);
        Activity serials = Robolectric.buildActivity(ChooseSerialsActivity.class, pick).setup().get();
        View list = serials.findViewById(R.id.recyclerView);
        assertTrue("serials never listed", idleUntil(() -> find(list, tag + " serial 1") != null && find(list, tag + " serial 2") != null));
        assertTrue(row(find(list, tag + " serial 2")).performClick());
        // Picking serial 2 ticks only its row; serial 1 stays unticked.
        assertTrue(idleUntil(() -> row(find(list, tag + " serial 2")).findViewById(R.id.iv_checkbox).getVisibility() == View.VISIBLE
                && row(find(list, tag + " serial 1")).findViewById(R.id.iv_checkbox).getVisibility() != View.VISIBLE));
        // tap() climbs from the confirm label to the nearest parent with a click listener.
        tap(find(serials.findViewById(R.id.title_bar), app.getString(R.string.confirm)));
        assertTrue(serials.isFinishing());
        // Hands the picker's result back to the composer.
        shadowOf(publish).receiveResult(pick, shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
        // The picked serial shows among the attachments.
        assertTrue(idleUntil(() -> find(publish.findViewById(R.id.rv_attachment), tag + " serial 2") != null));

        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        Map<String, Object> post = regionPosts(regionId).get(0);
        // The stored post has type 2, and its share_obj points to the serial's group id.
        assertEquals(2, Call.num(post.get("type")));
        assertEquals(tag + "2", ((Map<?, ?>) post.get("share_obj")).get("obj_id"));
    }

    @Test
    public void aVideoPickedForThePostPlaysFullScreenAndIsUploadedWithIt() throws Exception {
        String tag = "pv" + System.nanoTime();
        File dir = new File(app.getFilesDir(), "Movies");
        // Two video files, 12,000 ms and 400,000 ms long; video() gives each the metadata the
        // picker reads.
        File sea = video(new File(dir, "sea" + tag + ".mp4"), "sea waves", 12_000), longOne = video(new File(dir, "long" + tag + ".mp4"), "long", 400_000);
        // The video provider's rows are a static list kept by another test class, so they are
        // cleared first. Each row holds id, path, duration in ms, MIME type, size and file name,
        // in that order.
        MovieSerialTest.VideoStore.rows.clear();
        MovieSerialTest.VideoStore.rows.add(new Object[]{1, sea.getAbsolutePath(), 12_000, "video/mp4", sea.length(), sea.getName()});
        MovieSerialTest.VideoStore.rows.add(new Object[]{2, longOne.getAbsolutePath(), 400_000, "video/mp4", longOne.length(), longOne.getName()});
        // Registers the provider under the "media" authority.
        Robolectric.buildContentProvider(MovieSerialTest.VideoStore.class).create("media");
        synchronized (server) {
            // Set on the user before the composer opens, as the recording test also does.
            me.put("community_qa_status", 1);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        assertTrue(publish.findViewById(R.id.iv_choose_video).performClick());
        Intent pick = startedSoon(publish, ChoosePostVideoActivity.class);
        assertNotNull("no video picker", pick);
        Activity videos = Robolectric.buildActivity(ChoosePostVideoActivity.class, pick).setup().get();
        View list = videos.findViewById(R.id.recyclerView);
        // Durations as the picker shows them: 12,000 ms reads "00:12", and 400,000 ms (6 min 40 s)
        // reads "6:40".
        assertTrue("videos never listed", idleUntil(() -> find(list, "00:12") != null && find(list, "6:40") != null));
        // longer than the two minutes allowed: refused
        assertTrue(row(find(list, "6:40")).performClick());
        Dialog tips = ShadowDialog.getLatestDialog();
        // The too-long tip names 2 minutes.
        assertNotNull(find(tips.getWindow().getDecorView(), app.getString(R.string.publish_post_toast_choose_video_too_long, 2)));
        tips.dismiss();
        assertTrue(row(find(list, "00:12")).performClick());
        // A different dialog, the confirm for the accepted video, is now showing.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != tips && confirm.isShowing());
        tap(find(confirm.getWindow().getDecorView(), app.getString(R.string.global_confirm)));
        assertTrue("video never chosen", idleUntil(videos::isFinishing));
        // Hands the picker's result back to the composer.
        shadowOf(publish).receiveResult(pick, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());

        // the chosen video plays full screen, landscape as its frame is
        RecyclerView attached = publish.findViewById(R.id.rv_attachment);
        // Exactly one attachment row, the chosen video.
        assertTrue(idleUntil(() -> attached.getChildCount() == 1));
        assertTrue(attached.getChildAt(0).performClick());
        Intent play = startedSoon(publish, FullScreenVideoPlayerActivity.class);
        assertNotNull("no player", play);
        // The player gets the local file path, since nothing has been uploaded yet.
        assertEquals(sea.getAbsolutePath(), ((VideoPlayStatus) play.getSerializableExtra("extra_data")).getVideoUrl());
        Activity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, play).setup().get();
        // Landscape, matching the 480x270 frame set up by video().
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertFalse(player.isFinishing());

        ((EditText) publish.findViewById(R.id.et_title)).setText("Sea at dawn");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        Map<String, Object> post = regionPosts(regionId).get(0);
        // The stored post has type 8, with its video details under video_obj.
        assertEquals(8, Call.num(post.get("type")));
        Map<?, ?> video = (Map<?, ?>) post.get("video_obj");
        // The length is in whole seconds: 12,000 ms gives 12.
        assertEquals(12, Call.num(video.get("length")));
        synchronized (server) {
            // The uploaded video's bytes are the text that video() wrote into the file.
            assertEquals("sea waves", new String(server.getStore().files.get(String.valueOf(video.get("video_url"))), StandardCharsets.UTF_8));
            // An upload under the cover's url exists too.
            assertNotNull(server.getStore().files.get(String.valueOf(video.get("url"))));
        }
    }

    /** The gallery's camera cell takes a photo with the device's camera: the photo is the post's picture, uploaded with it. */
    @Test
    public void aPhotoTakenFromTheGalleryIsThePostsPicture() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        View choose = publish.findViewById(R.id.iv_choose_photo);
        // The photo button must lie inside the window before it is tapped.
        assertTrue(inWindow(choose));
        Shown.tap(choose);
        Intent pick = startedSoon(publish, ImageSelectorActivity.class);
        assertNotNull("no gallery", pick);
        Activity gallery = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Position 0 is the camera cell; its holder exists once the grid is laid out.
        assertTrue("no camera cell", idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null));
        View camera = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(inWindow(camera));
        Shown.tap(camera);
        // The gallery finishes on its own after the camera returns; no result is handed back by
        // the test here.
        assertTrue("the photo never came back", idleUntil(gallery::isFinishing));
        RecyclerView attached = publish.findViewById(R.id.rv_attachment);
        // An attachment row with a preview view has appeared.
        assertTrue("the photo is not on the post", idleUntil(() -> attached.getChildCount() >= 1 && attached.getChildAt(0).findViewById(R.id.sdv_preview) != null));

        ((EditText) publish.findViewById(R.id.et_title)).setText("Harbour by camera");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        // img_list holds one entry, whose "url" keys the uploaded bytes.
        List<?> pictures = (List<?>) regionPosts().get(0).get("img_list");
        assertEquals(1, pictures.size());
        byte[] uploaded;
        synchronized (server) {
            uploaded = server.getStore().files.get(String.valueOf(((Map<?, ?>) pictures.get(0)).get("url")));
        }
        // the camera's picture (800x600), none of the gallery's
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(uploaded));
        assertEquals(800, picture.getWidth());
        assertEquals(600, picture.getHeight());
    }

    /** The video picker's camera cell records a short video with the device's camera: it is the post's video, uploaded with it. */
    @Test
    public void aVideoRecordedForThePostIsUploadedWithIt() throws Exception {
        synchronized (server) {
            // Set on the user before the composer opens, as in the picked-video test.
            me.put("community_qa_status", 1);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        View choose = publish.findViewById(R.id.iv_choose_video);
        assertTrue(inWindow(choose));
        Shown.tap(choose);
        Intent pick = startedSoon(publish, ChoosePostVideoActivity.class);
        assertNotNull("no video picker", pick);
        Activity videos = Robolectric.buildActivity(ChoosePostVideoActivity.class, pick).setup().get();
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        // Position 0 of the video list is the camera cell.
        assertTrue("no camera cell", idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        View camera = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(inWindow(camera));
        Shown.tap(camera);
        // After recording, a dialog offers the recording.
        assertTrue("the recording was not offered", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // the confirm is a control of the dialog's panel, under the preview, where a finger takes it
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm);
        assertEquals(app.getString(R.string.global_confirm), ((TextView) confirm).getText().toString());
        assertTrue(inWindow(confirm));
        Shown.tap(confirm);
        // The picker finishes once the recording is confirmed.
        assertTrue("the recording was not chosen", idleUntil(videos::isFinishing));
        RecyclerView attached = publish.findViewById(R.id.rv_attachment);
        assertTrue("the video is not on the post", idleUntil(() -> attached.getChildCount() == 1));
        // its picture shows at the video's aspect (480x270)
        View preview = attached.getChildAt(0).findViewById(R.id.sdv_preview);
        assertTrue("the video's picture does not show", idleUntil(() -> inWindow(preview)));
        // The height follows the 480x270 aspect with integer division: a 320 px wide preview must
        // be 180 px high.
        assertEquals(preview.getWidth() * 270 / 480, preview.getHeight());

        ((EditText) publish.findViewById(R.id.et_title)).setText("Harbour on video");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        assertTrue("not published", idleUntil(publish::isFinishing));
        Map<?, ?> video = (Map<?, ?>) regionPosts().get(0).get("video_obj");
        // The stored length is 5 seconds.
        assertEquals(5, Call.num(video.get("length")));
        synchronized (server) {
            // The uploaded bytes are the recording's content.
            assertEquals("a short video", new String(server.getStore().files.get(String.valueOf(video.get("video_url"))), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aVideoInAPostsCommentPlaysFullScreen() throws Exception {
        // nanoTime in the id makes each run's post and comment new.
        String postId = "pp" + System.nanoTime();
        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "filmer" + other.get("user_id"));
            server.getStore().list("region_posts").add(0, Call.map("post_id", postId, "region_id", regionId, "user_id", other.get("user_id"),
                    "type", 1, "title", "Tide clips", "content", CONTENT, "img_list", new java.util.ArrayList<>(), "like_num", 0,
                    "comment_num", 0, "is_top", 0, "publish_time", "2026-12-01 08:00"));
            // One comment carrying video_info: a cover, a video file, a 640x360 size and a length
            // of 9 s.
            server.getStore().list("region_post_comments").add(0, Call.map("comment_id", "c" + postId, "post_id", postId,
                    "user_id", other.get("user_id"), "nickname", other.get("nickname"), "avatar", "", "message", "Low tide, filmed",
                    "content", "Low tide, filmed", "img_list", "", "like_num", "0", "has_like", 0, "comment_num", "0", "floor", "1",
                    "create_time", "2026-12-01 08:05", "video_info", Call.map("url", "post/" + postId + ".jpg", "video_url", "post/" + postId + ".mp4",
                            "max_width", 640, "max_height", 360, "length", 9, "is_show", 1)));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PostDetailActivity.open(new ContextProxy(from), postId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("comment not shown", idleUntil(() -> find(root, "Low tide, filmed") != null));
        Thread.sleep(1100);
        // Clicks the video cover inside that comment's row.
        assertTrue(row(find(root, "Low tide, filmed")).findViewById(R.id.sdv_bg).performClick());
        Intent play = startedSoon(detail, FullScreenVideoPlayerActivity.class);
        assertNotNull("no player", play);
        VideoPlayStatus status = (VideoPlayStatus) play.getSerializableExtra("extra_data");
        // Only the end of the URL is checked, and for the cover only containment, leaving open
        // whatever the page puts before the stored path.
        assertTrue(status.getVideoUrl(), status.getVideoUrl().endsWith("post/" + postId + ".mp4"));
        assertTrue(status.getCoverUrl(), status.getCoverUrl().contains("post/" + postId + ".jpg"));
        Activity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, play).setup().get();
        // The player asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // back hands the playing state to the post's page
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Back ends the player with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void aRegionAdminPutsPostsOnTopInTurnAndDeletesOneFromItsPage() throws Exception {
        synchronized (server) {
            // A "region_members" row of type 2 for the user, who is then expected to see the admin
            // menu on the posts.
            server.getStore().list("region_members").add(Call.map("region_id", regionId, "user_id", me.get("user_id"), "type", 2));
            // Posts "a" + regionId and "b" + regionId, both the user's.
            for (String n : new String[]{"a", "b"}) {
                server.getStore().list("region_posts").add(0, Call.map("post_id", n + regionId, "region_id", regionId, "user_id", me.get("user_id"),
                        "type", 2, "title", "Beam " + n, "content", CONTENT, "img_list", new java.util.ArrayList<>(), "like_num", 0,
                        "comment_num", 0, "is_top", 0, "publish_time", "2026-12-01 08:00"));
            }
        }
        // manage() opens post a and its admin menu.
        Activity a = manage("a");
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.post_set_top)));
        // confirm() checks the dialog's button label before tapping; setting a first post on top
        // asks with this label.
        confirm(a, "置顶");
        assertTrue(idleUntil(() -> app.getString(R.string.post_set_top_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Post a is now on top.
        assertEquals(1, Call.num(post("a").get("is_top")));

        // a region has one post on top: the next one replaces it
        Activity b = manage("b");
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.post_set_top)));
        // With a already on top, the dialog for b asks with a different label.
        confirm(b, "替换");
        assertTrue(idleUntil(() -> Call.num(post("b").get("is_top")) == 1));
        // Post a is no longer on top.
        assertEquals(0, Call.num(post("a").get("is_top")));

        Thread.sleep(1100);
        assertTrue(b.findViewById(R.id.tv_normal_post_content_manager).performClick());
        // Waits for the menu to show a delete entry.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.delete)) != null));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.delete)));
        confirm(b, "删除");
        // The post page closes after the delete.
        assertTrue("not closed", idleUntil(b::isFinishing));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("region_posts"), "post_id", "b" + regionId).isEmpty());
        }
    }

    @Test
    public void aVideoPostSwipesOnToTheRegionsOtherVideosAndTakesALike() throws Exception {
        synchronized (server) {
            // Post id prefix, type and title: two video posts (type 8) around a text post (type
            // 2).
            String[][] posts = {{"vo", "8", "Tide video one"}, {"tx", "2", "Tide in words"}, {"vt", "8", "Tide video two"}};
            for (String[] p : posts) {
                // Only type 8 posts get a video_obj, and the text post's is null. Index 0 inserts
                // give the order vt, tx, vo.
                server.getStore().list("region_posts").add(0, Call.map("post_id", p[0] + regionId, "region_id", regionId, "user_id", me.get("user_id"),
                        "type", Integer.parseInt(p[1]), "title", p[2], "content", CONTENT, "img_list", new java.util.ArrayList<>(), "like_num", 0,
                        "comment_num", 0, "is_top", 0, "publish_time", "2026-12-01 08:00", "video_obj", "8".equals(p[1])
                                ? Call.map("url", "post/" + p[0] + ".jpg", "video_url", "post/" + p[0] + ".mp4", "max_width", 640, "max_height", 360,
                                "length", 9, "is_show", 1) : null));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens vt, the later-inserted video post.
        PostDetailActivity.open(new ContextProxy(from), "vt" + regionId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        // the video's page, then the region's older video (not its text post) to swipe on to
        assertTrue("video page not shown", idleUntil(() -> detail.findViewById(R.id.video_texture_view) != null
                && find(detail.getWindow().getDecorView(), "Tide video two") != null));
        // The texture view's row sits in the RecyclerView that pages between videos.
        RecyclerView pages = (RecyclerView) row(detail.findViewById(R.id.video_texture_view)).getParent();
        // Two pages, vt and the older video vo; the text post is not among them.
        assertTrue("no next video", idleUntil(() -> pages.getAdapter().getItemCount() == 2));
        pages.scrollToPosition(1);
        assertTrue(idleUntil(() -> find(pages, "Tide video one") != null));
        View one = row(find(pages, "Tide video one"));
        Thread.sleep(1100);
        assertTrue(one.findViewById(R.id.btn_like).performClick());
        // The like is stored once for this user and post.
        assertTrue("like not kept", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("region_post_likes"), "post_id", "vo" + regionId), "user_id", me.get("user_id")).size() == 1;
            }
        }));
        // The like label now reads 1.
        assertEquals("1", ((TextView) one.findViewById(R.id.btn_like)).getText().toString());
    }

    @Test
    public void aCommentWithAPhotoIsPublishedOnThePostsPageAndTakesALike() throws Exception {
        String postId = "pc" + System.nanoTime();
        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            // A post by another user with no comment yet.
            server.getStore().list("region_posts").add(0, Call.map("post_id", postId, "region_id", regionId, "user_id", other.get("user_id"),
                    "type", 1, "title", "Gulls on the rail", "content", CONTENT, "img_list", new java.util.ArrayList<>(), "like_num", 0,
                    "comment_num", 0, "is_top", 0, "publish_time", "2026-12-01 08:00"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PostDetailActivity.open(new ContextProxy(from), postId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("post not shown", idleUntil(() -> find(root, "Gulls on the rail") != null));
        // a post with no comment yet still offers the reply bar
        View input = detail.findViewById(R.id.tv_input_comment);
        assertTrue("the reply bar is not on screen", inWindow(input));
        Shown.tap(input);
        // Waits for the composer dialog with its input field.
        assertTrue("no composer", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_field) != null));
        Dialog composer = ShadowDialog.getLatestDialog();
        // an empty comment is refused
        composer.findViewById(R.id.tv_submit).performClick();
        // An empty comment is refused with the ha_edit_null toast.
        assertEquals(app.getString(R.string.ha_edit_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // a photo from the picker (the photo button takes taps once the server's publishing rights have come)
        View photo = composer.findViewById(R.id.iv_choose_photo_by_left);
        Intent[] pick = new Intent[1];
        // Each round clicks the left photo button when it is shown, else the other one, until the
        // picker starts. Clicks made before the rights arrive start nothing.
        assertTrue("no picker", idleUntil(() -> {
            (photo.isShown() ? photo : composer.findViewById(R.id.iv_choose_photo)).performClick();
            return (pick[0] = started(detail, com.evneren.gugu.component.photo.ImageSelectorActivity.class)) != null;
        }));
        Intent picker = pick[0];
        // Builds the picker's result by hand: one image whose file is a 40x30 PNG written to the
        // cache directory.
        com.evneren.gugu.data.model.media.LocalImageInfo image = new com.evneren.gugu.data.model.media.LocalImageInfo();
        image.imageFile = new File(app.getCacheDir(), "gull" + System.nanoTime() + ".png");
        image.imageFile.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image.imageFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<com.evneren.gugu.data.model.media.LocalImageInfo> picked = new java.util.ArrayList<>();
        picked.add(image);
        // Delivers the list under the picker's own result code and extra key.
        shadowOf(detail).receiveResult(picker, com.evneren.gugu.component.photo.ImageSelectorActivity.RESULT_CODE_ITEMS,
                new Intent().putExtra(com.evneren.gugu.component.photo.ImageSelectorActivity.EXTRA_RESULT_ITEMS, picked));
        ViewGroup attached = composer.findViewById(R.id.rv_images);
        // One attached image row inside the window.
        assertTrue("photo not attached", idleUntil(() -> attached.getChildCount() == 1 && Shown.inWindow(attached.getChildAt(0))));
        ((EditText) composer.findViewById(R.id.input_field)).setText("One gull stayed all day");
        // A 600 ms real-time pause before the send check.
        Thread.sleep(600);
        assertTrue("Send is not on screen", Shown.inWindow(composer.findViewById(R.id.tv_submit)));
        Shown.tap(composer.findViewById(R.id.tv_submit));

        // A one-slot array lets the polling lambda hand out the found row; the generic array is
        // unchecked.
        Map<String, Object>[] stored = new Map[1];
        // Polls the store for the first comment on the post; the assignment inside the condition
        // keeps it.
        assertTrue("comment not stored", idleUntil(() -> {
            synchronized (server) {
                List<Map<String, Object>> found = Call.where(server.getStore().list("region_post_comments"), "post_id", postId);
                return !found.isEmpty() && (stored[0] = found.get(0)) != null;
            }
        }));
        assertEquals("One gull stayed all day", stored[0].get("message"));
        assertEquals(me.get("user_id"), stored[0].get("user_id"));
        // The images are stored under img_obj_list, one entry here.
        List<?> images = (List<?>) stored[0].get("img_obj_list");
        assertEquals(1, images.size());
        // the new comment shows at once with its author and its photo
        assertTrue("comment not shown", idleUntil(() -> !composer.isShowing() && find(root, "One gull stayed all day") != null));
        View comment = row(find(root, "One gull stayed all day"));
        assertEquals(me.get("nickname"), ((TextView) comment.findViewById(R.id.tv_comment_username)).getText().toString());
        // The comment's attachment block is shown.
        assertTrue(comment.findViewById(R.id.v_comment_attach_info).isShown());
        // a like is kept once and counted
        comment.findViewById(R.id.tv_comment_like).performClick();
        // The row is looked up again on each poll, since the list may bind a new view after the
        // like.
        assertTrue("like not kept", idleUntil(() -> "1".contentEquals(((TextView) row(find(root, "One gull stayed all day"))
                .findViewById(R.id.tv_comment_like)).getText())));
        synchronized (server) {
            // Exactly one like row for this comment.
            assertEquals(1, Call.where(server.getStore().list("region_post_comment_likes"), "comment_id", stored[0].get("comment_id")).size());
        }
    }

    @Test
    public void aReplyToACommentShowsUnderItAndAfterThePageIsOpenedAgain() throws Exception {
        String postId = "pq" + System.nanoTime();
        String keeper;
        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            keeper = "keeper" + other.get("user_id");
            other.put("nickname", keeper);
            // The post counts one comment, the one added next.
            server.getStore().list("region_posts").add(0, Call.map("post_id", postId, "region_id", regionId, "user_id", other.get("user_id"),
                    "type", 1, "title", "Fog over the reef", "content", CONTENT, "img_list", new java.util.ArrayList<>(), "like_num", 0,
                    "comment_num", 1, "is_top", 0, "publish_time", "2026-12-01 08:00"));
            // The comment row has no nickname field, yet the page is expected to show the author's
            // nickname.
            server.getStore().list("region_post_comments").add(0, Call.map("comment_id", "c" + postId, "post_id", postId,
                    "user_id", other.get("user_id"), "message", "The horn sounded twice", "img_list", "", "like_num", "0",
                    "comment_num", "0", "floor", "1", "create_time", "2026-12-01 08:05"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PostDetailActivity.open(new ContextProxy(from), postId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("comment not shown", idleUntil(() -> find(root, "The horn sounded twice") != null));
        View comment = row(find(root, "The horn sounded twice"));
        assertEquals(keeper, ((TextView) comment.findViewById(R.id.tv_comment_username)).getText().toString());
        // Opens the reply box for this comment.
        comment.findViewById(R.id.tv_comment_replay).performClick();
        // the reply starts with the name answered; send stays off until something follows it
        assertTrue("no reply box", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_input) != null
                && ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString().contains(keeper)));
        Dialog box = ShadowDialog.getLatestDialog();
        EditText input = box.findViewById(R.id.et_input);
        // Send stays off while the box holds only the answered name.
        assertFalse(box.findViewById(R.id.btn_send).isEnabled());
        // append keeps the prefilled name in front of the text.
        input.append("Three times at dawn");
        assertTrue(box.findViewById(R.id.btn_send).isEnabled());
        box.findViewById(R.id.btn_send).performClick();
        assertTrue("reply not shown", idleUntil(() -> !box.isShowing() && find(root, "Three times at dawn") != null));
        String shown = ((TextView) find(root, "Three times at dawn")).getText().toString();
        // The shown reply line includes the replier's nickname.
        assertTrue(shown, shown.contains(String.valueOf(me.get("nickname"))));
        synchronized (server) {
            // Replies are stored in "post_comment_replies", keyed by the comment's id.
            List<Map<String, Object>> replies = Call.where(server.getStore().list("post_comment_replies"), "post_comment_id", "c" + postId);
            assertEquals(1, replies.size());
            assertEquals("Three times at dawn", replies.get(0).get("message"));
        }
        // opened again, the comment brings its reply from the server
        PostDetailActivity.open(new ContextProxy(from), postId);
        // A new page for the same post, from the same launcher.
        Activity again = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        // The reply is both found and actually shown.
        assertTrue("reply not listed", idleUntil(() -> find(again.getWindow().getDecorView(), "Three times at dawn") != null
                && find(again.getWindow().getDecorView(), "Three times at dawn").isShown()));
        // the reply line opens the comment's sheet: the comment, then its reply by its author, which takes a like once
        Thread.sleep(1100);
        tap(find(again.getWindow().getDecorView(), "Three times at dawn"));
        // Waits for the sheet, scrolling its list until the reply is laid out.
        assertTrue("no comment sheet", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_content) != null
                && scrolledTo(ShadowDialog.getLatestDialog().findViewById(R.id.rv_content), "Three times at dawn") != null));
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        // Back to the top, where the comment and its floor label sit.
        sheet.scrollToPosition(0);
        assertNotNull("the comment's floor", com.evneren.gugu.start.Rows.scrolledTo(sheet, "1楼"));
        View reply = row(scrolledTo(sheet, "Three times at dawn"));
        // The reply row names its author, the user.
        assertEquals(me.get("nickname"), ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        Thread.sleep(1100);
        reply.findViewById(R.id.tv_like).performClick();
        assertTrue("reply like not shown", idleUntil(() -> ((TextView) row(scrolledTo(sheet, "Three times at dawn"))
                .findViewById(R.id.tv_like)).getText().toString().equals("1")));
        synchronized (server) {
            // The reply's own id is read from the store to count its likes.
            String replyId = String.valueOf(Call.where(server.getStore().list("post_comment_replies"), "post_comment_id", "c" + postId).get(0).get("comment_id"));
            assertEquals(1, Call.where(server.getStore().list("post_comment_reply_likes"), "comment_id", replyId).size());
        }
    }

    /** Opens the page of the region's post and the admin's menu on it. */
    private Activity manage(String post) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PostDetailActivity.open(new ContextProxy(from), post + regionId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        // Waits until the admin menu button exists and is shown on the page.
        assertTrue("no admin menu", idleUntil(() -> detail.findViewById(R.id.tv_normal_post_content_manager) != null
                && detail.findViewById(R.id.tv_normal_post_content_manager).isShown()));
        Thread.sleep(1100);
        // Opens the admin menu; the next wait needs its set-top entry to be showing.
        assertTrue(detail.findViewById(R.id.tv_normal_post_content_manager).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.post_set_top)) != null));
        return detail;
    }

    /** Taps the confirming button of the dialog the menu opened (it takes no tap within a second of another). */
    private static void confirm(Activity on, String text) throws Exception {
        // Waits for any showing dialog with a confirm button; the label check next makes sure it
        // is the expected dialog.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm) != null));
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm);
        assertEquals(text, ok.getText().toString());
        Thread.sleep(1100);
        ok.performClick();
    }

    /**
     * The first region_posts row with id post + regionId; fails with an index error when there is
     * none.
     */
    private Map<String, Object> post(String post) {
        synchronized (server) {
            return Call.where(server.getStore().list("region_posts"), "post_id", post + regionId).get(0);
        }
    }

    /** A video file the device's media framework knows: its length, a 480x270 frame and its middle frame. */
    private static File video(File f, String text, int millis) throws Exception {
        f.getParentFile().mkdirs();
        // The file holds only the given text; the media answers come from the registrations below,
        // keyed by its path.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        DataSource source = DataSource.toDataSource(f.getAbsolutePath());
        // The duration is registered in ms, as text.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
        // The frame time is in microseconds, so millis * 1000 / 2 is the middle: 12,000 ms gives
        // 6,000,000. The long literal keeps the product in long.
        ShadowMediaMetadataRetriever.addFrame(source, millis * 1000L / 2, Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888));
        return f;
    }

    /** The composer for the region, opened as the region page opens it (after the server allows it). */
    private Activity openPublish(Activity from) throws Exception {
        PublishPostActivity.openForOfficialComicPostBar(new ContextProxy(from), regionId, null, null);
        // Peeks rather than takes, so started() can take the composer intent next and skip any
        // others.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(PublishPostActivity.class, started(from, PublishPostActivity.class)).setup().get();
    }

    private void tapPublish(Activity publish) {
        // The publish label in the title_bar; the loop after it climbs to the first parent with a
        // click listener.
        View send = find(publish.findViewById(R.id.title_bar), app.getString(R.string.publish));
        while (send != null && !send.hasOnClickListeners()) send = send.getParent() instanceof View ? (View) send.getParent() : null;
        // Null here means no ancestor had a listener.
        assertNotNull("no publish action", send);
        // the one Publish shown: the layout's other bar, which only the older composer wires, is gone
        assertTrue("publish is off the window", inWindow(send));
        assertFalse("the older composer's bar shows too", publish.findViewById(R.id.titleBar).isShown());
        // and the one title field it reads
        assertTrue("the title field is off the window", inWindow(publish.findViewById(R.id.et_title)));
        assertFalse("the older composer's title field shows too", publish.findViewById(R.id.let_post_title).isShown());
        // The tap goes to the listener-bearing view that was found.
        Shown.tap(send);
    }

    private List<Map<String, Object>> regionPosts() {
        return regionPosts(regionId);
    }

    /**
     * Filters the store's list under the server's monitor.
     */
    private List<Map<String, Object>> regionPosts(String region) {
        synchronized (server) {
            return Call.where(server.getStore().list("region_posts"), "region_id", region);
        }
    }

    /** Waits for the screen's next started intent of the expected class (taps are handled on the next loop). */
    private static Intent startedSoon(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        // Returns null after twenty seconds without the intent, and callers assert on it.
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = started(from, expected)) != null);
        return found[0];
    }

    /** The list row (a direct child of its RecyclerView) that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The view must sit inside a RecyclerView; otherwise the climb reaches the window root and
        // the cast fails.
        return v;
    }

    /** The view whose text holds the given text, scrolling the list row by row until it is laid out. */
    private static View scrolledTo(RecyclerView list, String text) {
        // Scrolls to positions 0, 1, 2 and on, idling 20 ms of looper time after each. It stops
        // once the text is laid out or every position has been tried, and returns null if the text
        // never appears.
        for (int i = 0; find(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return find(list, text);
    }

    /** Taps the view or the nearest parent that takes taps. */
    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Fails when no view up the chain has a click listener.
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

    /** The next started intent of the expected class, skipping others. */
    private static Intent started(Activity from, Class<? extends Activity> expected) {
        // Every intent passed over is taken off the shadow's queue, including those of other
        // classes, so a later call cannot see them.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (expected.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Depth-first and null-safe; matches hidden TextViews too, since it makes no isShown check.
     */
    private static View find(View v, String text) {
        if (v == null) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for up to twenty seconds of wall time: check, advance the main looper 200 ms, sleep 20
     * ms.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The same rounds bounded by a count; 5 rounds advance the looper by about one second.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
