/*
 * Robolectric tests drive the app's blog and weibo screens against a stub server. Each test seeds
 * the server's in-memory store, opens a screen the way the app would, taps views found by their
 * shown text, then checks what the screen shows and what the store holds. setUp registers a fresh
 * phone user and logs in through the account repository, so each test runs as that user. Network
 * work runs on RxJava's io scheduler while the test thread moves the main looper forward in 200 ms
 * steps through idleUntil, polling a condition for up to 20 seconds of wall time.
 */
package com.evneren.gugu.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.helper.UserIdentityHelper;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.VipAddProductionActivity;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.activity.BlogDetailActivity;
import com.evneren.gugu.modules.conference.activity.ClubSelectActivity;
import com.evneren.gugu.modules.conference.controller.AddBlogByProductionController;
import com.evneren.gugu.modules.conference.controller.BlogDetailActController;
import com.evneren.gugu.modules.conference.controller.ClubComicController;
import com.evneren.gugu.modules.conference.controller.ClubMemberComicController;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Blogs (weibos): the detail of a club post, commenting on it from the blog comment screen; liking a blog's comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class BlogTest {
    /**
     * Stub server whose store the tests seed and read. Each store access in this class is made
     * while holding the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A phone number unique to the run: "135" followed by the last eight digits of nanoTime,
     * zero-padded. For example, nanoTime 123456789012 gives 56789012 and so "13556789012". This
     * keeps registration from meeting a number already in the store.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * The store's record of the registered user, set in setUp. Tests compare stored user_id values
     * against it.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no screen stops at a permission
        // prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launches the start screen and waits until it has started its next activity, so app
        // start-up has run before the user is registered.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registration and the nickname change happen in one locked block, so the server never
            // sees a user without a nickname.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "reader" + me.get("user_id"));
        }
        // A one-slot array lets the lambdas store either the profile or the failure. The wait
        // below ends on either outcome, and a failure then shows up as the message of the isLogin
        // assertion.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void commentPostedFromTheBlogScreenShowsInItsDetail() throws Exception {
        // Each test seeds its own club post with text unique to it, so the text check on the
        // screen cannot match another test's post.
        String weiboId = clubPost("Three pages of the harbour at night, inks only.");
        Activity detail = openDetail(weiboId);
        assertTrue("no blog", idleUntil(() -> shows(detail, "Three pages of the harbour at night, inks only.")));

        Activity input = openCommentInput(detail);
        ((EditText) input.findViewById(R.id.et_content)).setText("the bridge page is lovely");
        // The send action lives in the title bar. click climbs to a clickable parent if the action
        // view itself is not clickable.
        assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
        // Posting is asynchronous; the comment screen finishes only after the server has answered.
        assertTrue("not posted", idleUntil(input::isFinishing));
        assertEquals(app.getString(R.string.commented_succeed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The store is checked directly: exactly one comment, with the typed text and the session
        // user's id.
        List<Map<String, Object>> stored = comments(weiboId);
        assertEquals(1, stored.size());
        assertEquals("the bridge page is lovely", stored.get(0).get("message"));
        assertEquals(me.get("user_id"), stored.get(0).get("user_id"));

        // Consumes the started-for-result intent that openCommentInput only peeked, and hands the
        // detail screen an OK result for it, as the framework would when the comment screen
        // finishes.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // the comments follow the blog; shown once scrolled to
        assertTrue("comment not in the detail", idleUntil(() -> scrolledToEnd(detail) && shows(detail, "the bridge page is lovely")));
    }

    @Test
    public void emptyCommentIsRefusedAndTheScreenStays() throws Exception {
        String weiboId = clubPost("A quiet morning at the market, pencil sketches.");
        Activity detail = openDetail(weiboId);
        assertTrue(idleUntil(() -> shows(detail, "A quiet morning at the market, pencil sketches.")));
        Activity input = openCommentInput(detail);

        ((EditText) input.findViewById(R.id.et_content)).setText("");
        // The tap is accepted (performClick returns true), but with empty text nothing may be
        // sent.
        assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
        // Ten rounds of 200 ms give any request time to reach the server before the two negative
        // checks run.
        idle(10);
        assertFalse(input.isFinishing());
        assertTrue(comments(weiboId).isEmpty());
    }

    @Test
    public void aCommentEndingInThreeLineBreaksKeepsOne() throws Exception {
        String weiboId = clubPost("Gulls on the breakwater, charcoal.");
        Activity detail = openDetail(weiboId);
        assertTrue(idleUntil(() -> shows(detail, "Gulls on the breakwater, charcoal.")));
        Activity input = openCommentInput(detail);

        EditText content = input.findViewById(R.id.et_content);
        // The check follows setText directly, with no looper idling, so the trimming must happen
        // while the text is being set.
        content.setText("the third gull\n\n\n");
        assertEquals("the third gull\n", content.getText().toString());
    }

    @Test
    public void theHotCommentsListTheLikedCommentsMostLikedFirstAndTakeALike() throws Exception {
        String weiboId = clubPost("Rain over the tram depot, six panels.");
        synchronized (server) {
            // Seven comments with 0 to 6 likes. Each is inserted at index 0, so after the loop the
            // stored list runs from 6 likes down to 0. The test expects the hot list to rank by
            // like count, not by this order.
            for (int likes = 0; likes <= 6; likes++) {
                server.getStore().list("weibo_comments").add(0, Call.map("comment_id", "w" + server.getStore().newId(), "weibo_id", weiboId,
                        "user_id", "1", "nickname", "owl keeper", "avatar", "", "message", "liked " + likes + " times",
                        "reply_to", "", "reply_to_user", "", "like_num", likes, "has_like", 0, "create_time", "0", "created", ""));
            }
        }
        Activity detail = openDetail(weiboId);
        // the blog shows five of the six liked comments and the row that leads to all of them
        String more = app.getString(R.string.blog_detail_comment_more);
        // The "more" row sits below the comments, so the list is scrolled row by row until it
        // shows.
        assertTrue("no more row", idleUntil(() -> scrolledTo(detail, more)));
        assertTrue(click(find(detail.getWindow().getDecorView(), more)));
        // The more row starts the hot-comment screen for a result; its intent is consumed here and
        // the same activity class is built with it.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity hot = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> shows(hot, app.getString(R.string.blog_hot_comment_title))));
        assertTrue("no hot comments", idleUntil(() -> shows(hot, "liked 6 times")));
        RecyclerView list = recycler(hot.findViewById(R.id.content));
        // Adapter positions, not child indices, are compared, because scrolling recycles child
        // views.
        int first = list.getChildAdapterPosition(rowIn(list, "liked 6 times"));
        assertTrue(scrolledTo(hot, "liked 5 times"));
        assertTrue(first < list.getChildAdapterPosition(rowIn(list, "liked 5 times")));
        // Only comments with at least one like are expected in the hot list: the one liked once
        // appears, and the one never liked does not.
        assertTrue("the least liked one missing", idleUntil(() -> scrolledTo(hot, "liked 1 times")));
        assertFalse(scrolledTo(hot, "liked 0 times"));

        // a like on the least liked one
        View row = find(hot.getWindow().getDecorView(), "liked 1 times");
        while (row.findViewById(R.id.like) == null) row = (View) row.getParent();
        // The like view is found by climbing from the text to the first parent that contains
        // R.id.like.
        assertTrue(row.findViewById(R.id.like).performClick());
        assertTrue("not liked", idleUntil(() -> app.getString(R.string.like_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            // A successful like raises the stored count of the once-liked comment from 1 to 2.
            assertEquals(2, Call.num(Call.where(comments(weiboId), "message", "liked 1 times").get(0).get("like_num")));
        }
    }

    @Test
    public void aLikedCommentOfABlogIsCountedOnceAndShowsLikedWhenReopened() throws Exception {
        // The blog id embeds nanoTime. The comment ids are built as "c" plus the first letter of
        // the message plus the blog id. For blog "lk42" they are "cRlk42" for the red kite comment
        // and "cLlk42" for the long tail one, which is how later lines address them.
        String blog = "lk" + System.nanoTime(), red = "Red kite " + blog, tail = "Long tail " + blog;
        synchronized (server) {
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", "kite maker");
            server.getStore().list("blogs").add(0, Call.map("id", blog, "user_id", author.get("user_id"), "message", "Kites over the pier " + blog,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2024-12-01 10:00"));
            for (String m : new String[]{red, tail}) {
                server.getStore().list("blog_comments").add(0, Call.map("comment_id", "c" + m.charAt(0) + blog, "blog_id", blog,
                        "user_id", author.get("user_id"), "message", m, "parent_id", "", "reply_to_user", "", "like_num", 0,
                        "create_time", "2024-12-01 11:00"));
            }
        }
        Activity detail = openBlog(blog);
        assertTrue("comments not shown", idleUntil(() -> shows(detail, red) && shows(detail, tail)));
        assertEquals("0", likeCount(detail, red));
        assertTrue(likeButton(detail, red).performClick());
        // the count changes when the answer comes back, after the server has stored the like
        assertTrue("like not stored", idleUntil(() -> likesOf("cR" + blog) == 1 && "1".equals(likeCount(detail, red))));
        assertEquals("0", likeCount(detail, tail));
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("blog_comments"), "comment_id", "cR" + blog).get(0).get("like_num")));
        }
        // The like touched only the tapped comment; the other comment's count and like records
        // stay at zero.
        assertEquals(0, likesOf("cL" + blog));

        // reopened: liked, and a second tap sends nothing
        Activity again = openBlog(blog);
        assertTrue(idleUntil(() -> shows(again, red) && shows(again, tail)));
        // The reopened screen marks only the liked comment's button as selected, which the test
        // relies on as the liked state.
        assertTrue(likeButton(again, red).isSelected());
        assertFalse(likeButton(again, tail).isSelected());
        assertTrue(likeButton(again, red).performClick());
        // The count is read straight after the tap with no idling, and must still be "1".
        assertEquals("1", likeCount(again, red));
        // and the server refuses a second like of the same comment
        Object[] second = new Object[1];
        // A second like is sent through the repository, bypassing the screen. The server must fail
        // it, so the subscriber receives a Throwable rather than a value.
        RepositoryProvider.providerCircleOfConcern().likeComment("cR" + blog).subscribeOn(Schedulers.io())
                .subscribe(ok -> second[0] = ok, failure -> second[0] = failure);
        assertTrue(idleUntil(() -> second[0] != null));
        assertTrue(String.valueOf(second[0]), second[0] instanceof Throwable);
        assertEquals(1, likesOf("cR" + blog));
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("blog_comments"), "comment_id", "cR" + blog).get(0).get("like_num")));
        }
    }

    /** A blog's detail, opened as a trend of the circle of concern opens it. */
    private Activity openBlog(String blog) {
        // A bare activity serves as the launcher. open only starts the detail screen, and follow
        // builds it from the captured intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernDetailActivity.open(from, blog);
        return follow(from, CircleOfConcernDetailActivity.class);
    }

    /** The like button of the comment row that shows the text. */
    private static View likeButton(Activity a, String text) {
        // find returns null when no shown view has the text, so the climb below would throw.
        // Callers first wait until the text shows.
        View row = find(a.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.iv_like_num) == null) row = (View) row.getParent();
        return row.findViewById(R.id.iv_like_num);
    }

    /**
     * Reads the like count shown in the same row as the text, climbing to the first parent that
     * contains R.id.tv_like_num.
     */
    private static String likeCount(Activity a, String text) {
        View row = find(a.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.tv_like_num) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.tv_like_num)).getText().toString();
    }

    /** The session user's likes of the comment the server keeps. */
    private int likesOf(String commentId) {
        synchronized (server) {
            // Filters the like records by comment first, then by the session user. The size is the
            // number of likes this user has on that comment.
            return Call.where(Call.where(server.getStore().list("blog_comment_likes"), "comment_id", commentId), "user_id", me.get("user_id")).size();
        }
    }

    /** The list's row that shows the text. */
    private static View rowIn(RecyclerView list, String text) {
        // Climbs from the matching text view to its ancestor that is a direct child of the list,
        // which is the row getChildAdapterPosition accepts.
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Scrolls the screen's list row by row until a row with the text shows. */
    private static boolean scrolledTo(Activity a, String text) {
        RecyclerView list = recycler(a.findViewById(R.id.content));
        if (list == null) return false;
        // The item count is read again on each pass, so rows added while scrolling are still
        // reached. The loop stops early once the text shows.
        for (int i = 0; i < list.getAdapter().getItemCount() && !shows(a, text); i++) {
            list.scrollToPosition(i);
            // Running the main looper after each scroll lets the list lay out and bind the row
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shows(a, text);
    }

    /** Scrolls the blog screen's list to its last row. */
    private static boolean scrolledToEnd(Activity detail) {
        RecyclerView list = recycler(detail.findViewById(R.id.content));
        // Returns false until the list exists and has an adapter, so a caller's idleUntil keeps
        // polling while the screen loads.
        if (list == null || list.getAdapter() == null) return false;
        // Only requests the scroll. The layout happens when the caller's wait idles the looper.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return true;
    }

    private static RecyclerView recycler(View v) {
        // Depth-first search for the first RecyclerView that has an adapter. A RecyclerView
        // without an adapter is searched through like any other ViewGroup.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void deletingOneOfTwoPreviewedImagesHandsBackTheOther() throws Exception {
        ArrayList<ImageItem> images = new ArrayList<>();
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            ImageItem item = new ImageItem();
            // Only paths and names are set. The screen under test works on these items as they are
            // passed in.
            item.path = new java.io.File(app.getCacheDir(), name).getPath();
            item.name = name;
            images.add(item);
        }
        // as a tap on a picture of the post being written opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the preview in its delete mode at index 0, so the first image is the one deleted
        // below.
        ImagePreviewDelOrSaveActivity.openDel(from, images, 0);
        Activity preview = follow(from, ImagePreviewDelOrSaveActivity.class);
        TextView count = preview.findViewById(R.id.tv_des);
        // The position text is built from the same format resource with (1, 2): first of two.
        assertEquals(app.getString(R.string.preview_image_count, 1, 2), count.getText().toString());

        assertTrue(preview.findViewById(R.id.btn_del).performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Confirms the dialog by tapping the shown view whose text matches that string.
        assertTrue(click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));
        // After the deletion the same format with (1, 1) is expected: the remaining image is first
        // of one.
        assertTrue(idleUntil(() -> app.getString(R.string.preview_image_count, 1, 1).contentEquals(count.getText())));

        preview.onBackPressed();
        // Going back ends the screen with result code 1005, and the kept images are in the
        // "extra_image_items" extra.
        assertEquals(1005, shadowOf(preview).getResultCode());
        List<ImageItem> left = (List<ImageItem>) shadowOf(preview).getResultIntent().getSerializableExtra("extra_image_items");
        assertEquals(1, left.size());
        // The first image was deleted, so only second.jpg is handed back.
        assertEquals("second.jpg", left.get(0).name);
    }

    @Test
    public void aPostAboutMyWorkPicksOneOfMyPublishedComics() throws Exception {
        String tag = "pick" + System.nanoTime() % 100000;
        synchronized (server) {
            // Three comics by the session user. The third has state "0", and the list is expected
            // to leave it out while showing the two with state "1".
            for (String[] c : new String[][]{{"1", "Moon Harbour", "1"}, {"2", "Salt Road", "1"}, {"3", "Unfinished", "0"}}) {
                server.getStore().list("comics").add(Call.map("id", tag + c[0], "title", c[1] + " " + tag, "title_image", "",
                        "author_id", me.get("user_id"), "group_id", "0", "state", c[2]));
            }
        }
        // as the add-comic button of a post about one's work opens it (members who may post only their own works)
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The member variant of the pick screen receives the user id and the controller class that
        // loads that member's comics.
        ClubSelectActivity.openMember(from, String.valueOf(me.get("user_id")), AddBlogByProductionController.COMIC_REQUEST_CODE,
                ClubMemberComicController.class);
        Activity select = follow(from, ClubSelectActivity.class);
        assertTrue(idleUntil(() -> shows(select, "Moon Harbour " + tag) && shows(select, "Salt Road " + tag)));
        assertFalse(shows(select, "Unfinished " + tag));

        assertTrue(click(find(select.getWindow().getDecorView(), "Salt Road " + tag)));
        // A tap on a comic ends the pick screen straight away, with no idling, and returns the
        // choice as an OK result.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        ClubComic picked = (ClubComic) shadowOf(select).getResultIntent().getSerializableExtra(AddBlogByProductionController.KEY_COMIC);
        // "Salt Road" was seeded with suffix "2", so its object id is the tag followed by "2".
        assertEquals(tag + "2", picked.getObj_id());
    }

    @Test
    public void aPostAboutMySerialPicksOneOfMySerialsAndNoneOffersToCreateOne() throws Exception {
        // no serials yet: the list offers to start one
        Activity none = openSerialPick();
        // contains matches a substring, so the create text is found even when it is part of a
        // longer label.
        assertTrue(idleUntil(() -> contains(none.getWindow().getDecorView(), app.getString(R.string.gugu_serialize_create))));

        String tag = "serial" + System.nanoTime() % 100000;
        synchronized (server) {
            for (String t : new String[]{"Tide Line", "Paper Kites"}) {
                // Group ids are the tag plus the title's first letter, so "Paper Kites" gets tag +
                // "P", the id checked at the end.
                server.getStore().list("comic_groups").add(0, Call.map("group_id", tag + t.charAt(0), "title", t + " " + tag, "cover", "",
                        "author_id", me.get("user_id"), "created", "2026-11-0" + t.length() % 9));
            }
        }
        // A fresh pick screen is opened so it loads the two groups just seeded.
        Activity select = openSerialPick();
        assertTrue(idleUntil(() -> shows(select, "Tide Line " + tag) && shows(select, "Paper Kites " + tag)));
        assertTrue(click(find(select.getWindow().getDecorView(), "Paper Kites " + tag)));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        AddBlogProduction picked = (AddBlogProduction) shadowOf(select).getResultIntent()
                .getSerializableExtra(VipAddProductionActivity.STR_KEY_SELECT_PRODUCTION_DATA);
        assertEquals(tag + "P", picked.getObj_id());
        assertEquals("Paper Kites " + tag, picked.getObj_title());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a phone's window: the list scrolls, so the rows of names are used again
    public void aMemberWithoutAvatarShowsNoBadgeOfAnotherMember() throws Exception {
        List<Map<String, Object>> members = new ArrayList<>();
        // Twelve members, one comic each. Members 0 to 5 have an avatar and identity level 2;
        // members 6 to 11 have neither.
        for (int i = 0; i < 12; i++) {
            // the first six with an avatar and a badge, the last six with neither
            members.add(Call.map("user_id", "m" + i, "nickname", "Member " + i, "avatar", i < 6 ? "a" + i + ".jpg" : "", "is_vip", 0,
                    "identity_level", i < 6 ? 2 : 0, "list", java.util.Collections.singletonList(
                            Call.map("obj_id", "c" + i, "obj_title", "Comic " + i, "obj_img", "", "obj_created", "2026-11-01"))));
        }
        String key = "Club/get_club_comic_info";
        // Answers this route with the fixed member list instead of the store's data. The finally
        // block clears the handler so later tests see the normal route.
        server.on(key, c -> Call.map("member_list", members));
        try {
            // as the add-comic button of a club post opens it: every member's comics
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ClubSelectActivity.open(from, AddBlogByProductionController.COMIC_REQUEST_CODE, ClubComicController.class);
            Activity select = follow(from, ClubSelectActivity.class);
            RecyclerView list = select.findViewById(R.id.recycler_view);
            assertTrue("members never listed", idleUntil(() -> shows(select, "Member 0")));
            // a finger scrolls to the end: the rows leaving the window come back for the last members
            for (int i = 0; i < 40 && !shows(select, "Member 11"); i++) {
                list.scrollBy(0, list.getHeight() / 4);
                idle(1);
            }
            assertTrue("list never scrolled", shows(select, "Member 11"));
            // Checks each row still attached after the scroll. None of them may keep the level-2
            // badge, which rows recycled from the first six members would show if the badge were
            // not reset.
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView badge = list.getChildAt(i).findViewById(R.id.iv_identity_level);
                // Compares the drawable's source resource id with the icon the helper gives for
                // level 2.
                if (badge != null) assertFalse(shadowOf(badge.getDrawable()).getCreatedFromResId() == UserIdentityHelper.getIcon40ResId(2));
            }
        } finally {
            server.on(key, null);
        }
    }

    /** The pick list of one's serials, as the add-serial button of a post about one's work opens it. */
    private Activity openSerialPick() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the production picker in its blog-group mode, as the add-serial button does.
        VipAddProductionActivity.openForResult(from, VipAddProductionActivity.INT_TYPE_BLOG_GROUP);
        return follow(from, VipAddProductionActivity.class);
    }

    private static boolean contains(View v, String text) {
        // Like find, but matches any shown TextView whose text contains the given string.
        if (v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The blog screen of a club post, opened as a tap on the post in a weibo list opens it. */
    private Activity openDetail(String weiboId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the blog screen the way the square list does; follow then builds it from the
        // started intent.
        BlogDetailActController.openInSquare(from, weiboId, 13);
        return follow(from, BlogDetailActivity.class);
    }

    /** Taps the comment bar of the blog screen; returns the comment screen once it has loaded. */
    private Activity openCommentInput(Activity detail) throws Exception {
        // The comment bar is expected to start the comment screen for a result.
        assertTrue(detail.findViewById(R.id.pro_comment).performClick());
        // Only peeks the intent, leaving it queued for the caller. The first test later consumes
        // it to deliver the result back to the detail screen.
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals(AddBlogActivity.class.getName(), intent.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(AddBlogActivity.class, intent).setup().get();
        // the screen's own check has answered: its loading view is gone and the send button listens
        assertTrue(idleUntil(() -> input.findViewById(R.id.sl_content).isShown() && !input.findViewById(R.id.clw_loading).isShown()));
        // 600 ms of real time is slept, which exceeds the half second within which a repeat tap is
        // ignored.
        Thread.sleep(600); // the send button ignores taps within half a second of the last one
        return input;
    }

    /** A post another member made in a club. */
    private String clubPost(String content) {
        synchronized (server) {
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", "owl keeper");
            // Fresh ids for the club and the post. The post is stored with the same value as
            // weibo_id and post_id and is owned by the new club.
            String clubId = server.getStore().newId(), id = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Night Owls", "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            // Inserted at index 0, so the new post comes first in the weibos list.
            server.getStore().list("weibos").add(0, Call.map("weibo_id", id, "post_id", id, "user_id", author.get("user_id"),
                    "nickname", "owl keeper", "avatar", "", "type", 1, "title", "Sketches", "content", content,
                    "owner_type", "1", "owner_id", clubId, "club_id", clubId, "club_name", "Night Owls",
                    "img_obj_list", new java.util.ArrayList<>(), "topic_list", new java.util.ArrayList<>(),
                    "comment_num", 0, "like_num", 0, "share_num", 0, "publish_time", "2026-01-01 10:00", "publish_day", "2026-01-01"));
            return id;
        }
    }

    private List<Map<String, Object>> comments(String weiboId) {
        synchronized (server) {
            // The filter runs under the lock, so the list is read while no other store access can
            // run.
            return Call.where(server.getStore().list("weibo_comments"), "weibo_id", weiboId);
        }
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Consumes the next started intent. The assertions fail the test if nothing was started or
        // the wrong screen was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its extras to the new activity, and setup takes
        // it through creation to a visible, resumed state.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the view, or its nearest clickable parent. */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        // The climb stops at a clickable view or when the parent is not a View, as at the window
        // root. With no view found, it returns false instead of clicking.
        return found != null && found.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search for a shown TextView whose whole text equals the string. isShown also
        // requires every ancestor to be visible, so text in hidden parts of the screen is not
        // matched.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so this always runs every round and only moves the looper
        // forward.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 second limit is wall time. Each round moves the main looper 200 ms forward, then
        // sleeps 20 ms so io-thread work can finish.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the first idle, so a state that already holds
            // returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The same round as above, but limited to a count of rounds rather than a time limit.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
