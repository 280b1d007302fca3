/*
 * Exercises the subscription screens under Robolectric against the in-process stub server, whose
 * store is shared by every test in the run. Before each test, setUp registers a fresh user and
 * logs in as that user. Each test then seeds store rows directly while holding the server's lock.
 * It opens a screen through that screen's static open helper and rebuilds the recorded Intent into
 * a real activity. It then pumps the main looper with idleUntil until the expected text shows, and
 * checks store rows afterwards. The find helpers match exact shown text, so every seeded message
 * ends with a per-test unique suffix.
 */
package com.evneren.gugu.subscribe;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.module.subscribe.CircleOfConcernActivity;
import com.evneren.gugu.module.subscribe.CircleOfConcernRecommendActivity;
import com.evneren.gugu.module.subscribe.SubscribeActivity;
import com.evneren.gugu.module.subscribe.SubscribedUserInfoActivity;
import com.evneren.gugu.module.subscribe.view.AbsCircleOfConcernItemView;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernCommentView;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernNormalView;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.module.subscribe.publish.CircleOfConcernPublishActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.home.recommend.follow.RecommendFollowActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The subscriptions: the circle of concern (publishing, the feed's rows, comments, missed trends) and the followed channels, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CircleOfConcernTest {
    /**
     * The same server and store serve all tests, so every store read or write below holds the lock
     * on this object; the app's io-thread requests can reach the store while the test touches it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test registers a new number: a fixed
     * three-digit prefix plus eight zero-padded digits, e.g. nanoTime 123456789012 gives 56789012
     * and the phone 13456789012.
     */
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    /**
     * The nanoTime suffix makes each test's seeded text unique in the shared store, so an
     * exact-text lookup can never hit a row left by an earlier test.
     */
    private final String text = "Sketch of the week " + System.nanoTime();
    /**
     * The session user's record as held by the store; putting keys into it (nickname, tag_ids)
     * changes what the server later returns for that user.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so the screens' permission checks
        // pass without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the app's start activity and waits until it has started its next activity, so the
        // start path has finished before registration and login.
        Robolectric.buildActivity(StartActivity.class).setup();
        // idleUntil gives up after 20 seconds and returns false, which fails setUp and so the
        // test.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the stored user map; the nickname is the word plus the new user id,
            // so it is unique and can be found as shown text.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "sketcher" + me.get("user_id"));
        }
        // A one-slot array is used because the lambdas can only capture effectively final locals;
        // either outcome fills the slot, so the wait below ends on success and on failure alike.
        Object[] login = new Object[1];
        // subscribeOn(io) runs the login request off the main thread, which idleUntil keeps
        // pumping while it waits.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    /**
     * Publishes through the publish screen: first a too-short text that is refused, then a valid
     * one. It then opens the stored blog by id and adds two comments, checking both the screen and
     * the store.
     */
    @Test
    public void publishedBlogShowsInItsDetailAndTakesComments() throws Exception {
        // A bare activity acts as the launcher; its shadow records the Intent that the open
        // helpers start.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernPublishActivity.openForResult(from);
        // openForResult starts the screen for a result, so the Intent is taken from the for-result
        // queue, not the plain one.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity publish = Robolectric.buildActivity(CircleOfConcernPublishActivity.class, intent).setup().get();
        // A condition that is never true turns idleUntil into a plain pump: five rounds give the
        // screen 1000 ms of looper time (5 × 200 ms) to settle; the result is ignored.
        idleUntil(() -> false, 5);
        // The title bar's clickable send control is the parent of its text action view, so clicks
        // go to that parent.
        View send = (View) ((TextActionTitleBar) publish.findViewById(R.id.titleBar)).getTextActionView().getParent();

        ((EditText) publish.findViewById(R.id.et_explain)).setText("hey");
        // The three-character "hey" is under the five-character minimum, so sending shows the
        // formatted error toast and stores nothing.
        send.performClick();
        assertEquals(app.getString(R.string.circle_of_concern_publish_explain_err_not_less_than, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(blogs().isEmpty());

        Thread.sleep(600); // the send button takes one tap each half second
        ((EditText) publish.findViewById(R.id.et_explain)).setText(text);
        send.performClick();
        // The publish screen finishes itself once the blog is stored, so isFinishing turning true
        // marks success.
        assertTrue("not published", idleUntil(publish::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        // Exactly one blog of the session user is stored; the refused attempt left none.
        assertEquals(1, blogs().size());

        // the list opens a blog by its id
        CircleOfConcernDetailActivity.open(from, (String) blogs().get(0).get("id"));
        // The detail Intent comes from the plain started queue, since open does not ask for a
        // result.
        Activity detail = Robolectric.buildActivity(CircleOfConcernDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The blog is loaded asynchronously, so its text is polled for rather than checked at
        // once.
        assertTrue("blog not shown", idleUntil(() -> find(detail, text) != null));
        // The author's nickname set in setUp must be shown on the blog.
        assertNotNull(find(detail, (String) me.get("nickname")));

        EditText input = detail.findViewById(R.id.et_comment);
        input.setText("ok");
        detail.findViewById(R.id.tv_submit).performClick();
        // A two-character comment is refused with this literal toast text, which is compared as it
        // stands rather than through a string resource.
        assertEquals("最少输入5个字", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Seventeen characters, over the minimum, so this comment is sent and appears once the
        // list reloads.
        input.setText("Lovely lines here");
        detail.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> find(detail, "Lovely lines here") != null));
        input.setText("Second look, still nice");
        detail.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> find(detail, "Second look, still nice") != null));
        synchronized (server) {
            // Exactly two comment rows carry this blog's id: the refused two-character attempt
            // never reached the store.
            assertEquals(2, Call.where(server.getStore().list("blog_comments"), "blog_id", blogs().get(0).get("id")).size());
        }
    }

    /**
     * Seeds a second user, the poet, with two blogs plus one blog of the session user. It then
     * checks that the poet's trends screen lists exactly the poet's two.
     */
    @Test
    public void subscribedUserInfoListsThatUsersTrendsOnly() throws Exception {
        Map<String, Object> poet;
        synchronized (server) {
            // A different fixed prefix from setUp's phone, with the same time-based eight digits.
            poet = server.getStore().register(server.getStore().newUser(), String.format("135%08d", System.nanoTime() % 100_000_000L), "pass1234");
            poet.put("nickname", "poet" + poet.get("user_id"));
            // as UserBlog/send_blog keeps them: the poet's two blogs and one of the session's user
            server.getStore().list("blogs").add(0, Call.map("id", "bp1" + text, "user_id", poet.get("user_id"), "message", "Rain verse " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-01 10:00"));
            // Each add(0, …) puts the row at the front of the store's list, so the list ends up as
            // the session user's blog, then Snow, then Rain.
            server.getStore().list("blogs").add(0, Call.map("id", "bp2" + text, "user_id", poet.get("user_id"), "message", "Snow verse " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-02 10:00"));
            server.getStore().list("blogs").add(0, Call.map("id", "bm" + text, "user_id", me.get("user_id"), "message", "Mine " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-03 10:00"));
        }
        // as the circle's header opens a followed user's trends
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument passed to open is kept as the other callers pass it.
        SubscribedUserInfoActivity.open(from, (String) poet.get("user_id"), (String) poet.get("nickname"), 0);
        Activity info = Robolectric.buildActivity(SubscribedUserInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The poet's newer blog, by publish time, is awaited first.
        assertTrue("newest trend not shown", idleUntil(() -> find(info, "Snow verse " + text) != null));
        RecyclerView list = info.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Exactly two items, so the session user's blog, seeded between the poet's, was filtered
        // out by author.
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row may not be laid out at first, and find needs a shown view, so the list is
        // scrolled before polling for it.
        list.scrollToPosition(1);
        assertTrue("older trend not shown", idleUntil(() -> find(info, "Rain verse " + text) != null));
        assertNull(find(info, "Mine " + text));
    }

    /**
     * Three fresh users each get one blog; only ann and bob are followed. The feed must show their
     * two trends with authors and leave cid's out.
     */
    @Test
    public void feedListsTheTrendsOfFollowedUsersOnly() throws Exception {
        Map<String, Object> ann = user("ann"), bob = user("bob"), cid = user("cid");
        synchronized (server) {
            blog(ann, "Ann's harbour " + text, "2024-06-01 10:00");
            blog(bob, "Bob's meadow " + text, "2024-06-02 10:00");
            blog(cid, "Cid's tower " + text, "2024-06-03 10:00");
            // as User/follow keeps them: the session user follows ann and bob
            for (Map<String, Object> u : new Map[] {ann, bob}) {
                // The follow row keeps obj_id as a Long parsed from the string user id, the same
                // shape the follow helper below writes.
                server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                        "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        Activity feed = Robolectric.buildActivity(CircleOfConcernActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Both followed trends must be shown before the negative check; otherwise cid's absence
        // could just mean nothing had loaded yet.
        assertTrue("followed trends not shown", idleUntil(() -> find(feed, "Bob's meadow " + text) != null
                && find(feed, "Ann's harbour " + text) != null));
        assertNotNull(find(feed, (String) bob.get("nickname")));
        // cid is not followed, so cid's blog stays out even though it is the newest of the three.
        assertNull(find(feed, "Cid's tower " + text));
    }

    /**
     * Seeds two far-future blogs of a new user so they lead the recommend screen. It then taps the
     * follow button on one row and waits until the store holds the matching follow row.
     */
    @Test
    public void recommendScreenListsOthersTrendsAndFollowsTheirAuthor() throws Exception {
        Map<String, Object> dan = user("dan");
        synchronized (server) {
            // newer than the other tests' trends, so Dan's two are the screen's first rows
            blog(dan, "Dan's river " + text, "2032-01-02 10:00");
            blog(dan, "Dan's hill " + text, "2032-01-01 10:00");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernRecommendActivity.open(from);
        Activity rec = Robolectric.buildActivity(CircleOfConcernRecommendActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("recommended trends not shown", idleUntil(() -> find(rec, "Dan's river " + text) != null
                && find(rec, "Dan's hill " + text) != null));
        View row = find(rec, "Dan's river " + text);
        // Climbs from the matched text view through its parents to the enclosing feed row, like
        // the row helper does.
        while (!(row instanceof AbsCircleOfConcernItemView)) {
            row = (View) row.getParent();
        }
        TextView follow = row.findViewById(R.id.btn_follow);
        // Before the tap, the button shows the plain follow label from resources.
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // The follow is checked in the store, not on screen: a follow_objs row with the session
        // user as follower and dan as object.
        assertTrue("follow not stored", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me.get("user_id")),
                        "obj_id", dan.get("user_id")).isEmpty();
            }
        }));
    }

    /**
     * Seeds fay's post with eve's comment on it, and eve's comic, then follows eve only. The feed
     * must show the comment in a comment row naming fay's post and the comic in a normal row with
     * its like count.
     */
    @Test
    public void feedShowsACommentAndAComicInTheirOwnRows() throws Exception {
        Map<String, Object> eve = user("eve"), fay = user("fay");
        String postId = server.getStore().newId();
        synchronized (server) {
            // fay's post (as Post/add_post keeps it) and eve's comment on it (Weibo/comment_weibo); eve's comic, as Comic/comic_edit publishes it
            server.getStore().list("weibos").add(0, Call.map("weibo_id", postId, "post_id", postId, "user_id", fay.get("user_id"),
                    "type", 1, "title", "Fay's lantern " + text, "content", "Paper and light", "img_obj_list", new ArrayList<>(),
                    "comment_num", 1, "like_num", 0, "publish_time", "2024-07-01 10:00"));
            // The comment's weibo_id matches the post's, which ties the comment row to fay's post
            // title.
            server.getStore().list("weibo_comments").add(0, Call.map("comment_id", "w" + postId, "weibo_id", postId,
                    "user_id", eve.get("user_id"), "nickname", eve.get("nickname"), "message", "Eve finds it lovely " + text,
                    "reply_to", "", "reply_to_user", "", "like_num", 0, "created", "2024-07-02 10:00:00"));
            String comicId = server.getStore().newId();
            // Integer.parseInt needs newId to return a decimal string within int range; any other
            // value throws NumberFormatException and fails the test.
            server.getStore().list("comics").add(0, Call.map("id", Integer.parseInt(comicId), "comic_id", Integer.parseInt(comicId),
                    "title", "Eve's comic " + text, "title_image", "", "author_id", eve.get("user_id"), "group_id", "0", "state", 1,
                    "likes", 3, "comments", 0, "last_updated",
                    String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-07-03 10:00").getTime() / 1000)));
            // Only eve is followed, yet fay's post title still shows because eve's comment row
            // names the work it belongs to.
            server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                    "obj_id", Long.parseLong((String) eve.get("user_id")), "obj_name", eve.get("nickname")));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        Activity feed = Robolectric.buildActivity(CircleOfConcernActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("comment and comic not shown", idleUntil(() -> find(feed, "Eve finds it lovely " + text) != null
                && find(feed, "Eve's comic " + text) != null));
        View comment = row(find(feed, "Eve finds it lovely " + text));
        assertTrue(comment instanceof CircleOfConcernCommentView);
        // The comment row names the post the comment belongs to, and its reply control shows the
        // reply label.
        assertEquals("Fay's lantern " + text, ((TextView) comment.findViewById(R.id.tv_works_belong_name)).getText().toString());
        assertEquals(app.getString(R.string.apply_message_replay), ((TextView) comment.findViewById(R.id.post_comment)).getText().toString());
        View comic = row(find(feed, "Eve's comic " + text));
        assertTrue(comic instanceof CircleOfConcernNormalView);
        // The comic row's like count is the seeded likes value of 3.
        assertEquals("3", ((TextView) comic.findViewById(R.id.post_like)).getText().toString());
    }

    /**
     * hal, with two blogs, and ivy, with one, are followed; jon is not. The header must list
     * exactly hal and ivy with unread counts 2 and 1. Tapping hal's avatar must open hal's trends
     * screen, after which hal has nothing missed.
     */
    @Test
    public void headerShowsFollowedUsersWithMissedTrendsAndOpensOne() throws Exception {
        Map<String, Object> hal = user("hal"), ivy = user("ivy"), jon = user("jon");
        synchronized (server) {
            blog(hal, "Hal's bridge " + text, "2024-09-01 10:00");
            blog(hal, "Hal's ferry " + text, "2024-09-02 10:00");
            blog(ivy, "Ivy's garden " + text, "2024-09-03 10:00");
            blog(jon, "Jon's road " + text, "2024-09-04 10:00");
            for (Map<String, Object> u : new Map[] {hal, ivy}) {
                server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                        "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        Activity feed = Robolectric.buildActivity(CircleOfConcernActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The header list is polled until it exists, is shown, and has exactly two children, so
        // the loop below sees every row.
        assertTrue("missed users not shown", idleUntil(() -> feed.findViewById(R.id.user_list) != null
                && feed.findViewById(R.id.user_list).isShown() && ((RecyclerView) feed.findViewById(R.id.user_list)).getChildCount() == 2));
        RecyclerView users = feed.findViewById(R.id.user_list);
        View halRow = null;
        for (int i = 0; i < users.getChildCount(); i++) {
            View child = users.getChildAt(i);
            // Each child's data comes from the adapter by that child's adapter position, not by
            // its index among the children, which can differ.
            ConcernUserMessage m = (ConcernUserMessage) ((BaseRecyclerAdapter) users.getAdapter())
                    .getDataByPosition(users.getChildViewHolder(child).getAdapterPosition());
            // The unread dot equals the user's number of seeded blogs: 2 for hal, 1 for ivy.
            assertEquals(m.userInfo.id.equals(hal.get("user_id")) ? "2" : "1", ((TextView) child.findViewById(R.id.unread_dot)).getText().toString());
            // Any row that is not hal or ivy, such as the unfollowed jon, fails here.
            assertTrue(m.userInfo.id.equals(hal.get("user_id")) || m.userInfo.id.equals(ivy.get("user_id")));
            if (m.userInfo.id.equals(hal.get("user_id"))) {
                halRow = child;
            }
        }
        assertNotNull(halRow);
        halRow.findViewById(R.id.user_avatar).performClick();
        // The app shadow's started queue can hold Intents from earlier steps, so it is drained
        // until the user-info screen's Intent turns up; open ends null if none does.
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open != null && !SubscribedUserInfoActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the user's trends not opened", open);
        // The tapped row's user id travels as the string extra under this key.
        assertEquals(hal.get("user_id"), open.getStringExtra("extra_user_id"));
        Activity info = Robolectric.buildActivity(SubscribedUserInfoActivity.class, open).setup().get();
        assertTrue("the user's trends not shown", idleUntil(() -> find(info, "Hal's ferry " + text) != null));
        // Only hal's trends are listed. After this screen loaded them, a second missed query with
        // room for 20 returns nothing.
        assertNull(find(info, "Ivy's garden " + text));
        // given now: no longer missed
        assertTrue(contents(missed((String) hal.get("user_id"), 20)).isEmpty());
    }

    /**
     * gus has three blogs. A missed query of size 2 returns the two newest, three then two. After
     * a fourth blog is added, a query of size 20 returns only what was not given before, four then
     * one, newest first. A third query finds nothing left, and an unknown user fails.
     */
    @Test
    public void missedTrendsAreTheOnesNotGivenBefore() throws Exception {
        Map<String, Object> gus = user("gus");
        synchronized (server) {
            blog(gus, "Gus one " + text, "2024-08-01 10:00");
            blog(gus, "Gus two " + text, "2024-08-02 10:00");
            blog(gus, "Gus three " + text, "2024-08-03 10:00");
        }
        // Size 2 caps the first answer at the two newest of three, in newest-first order.
        assertEquals(Arrays.asList("Gus three " + text, "Gus two " + text), contents(missed((String) gus.get("user_id"), 2)));
        synchronized (server) {
            blog(gus, "Gus four " + text, "2024-08-04 10:00");
        }
        // gus's two and three were given already, so of four blogs only the new four and the
        // never-given one remain.
        assertEquals(Arrays.asList("Gus four " + text, "Gus one " + text), contents(missed((String) gus.get("user_id"), 20)));
        // Everything has now been given, so the same query returns an empty list.
        assertTrue(contents(missed((String) gus.get("user_id"), 20)).isEmpty());
        // An unknown user id ends the query in failure, so missed returns the Throwable instead of
        // a list.
        assertTrue(missed("nobody" + text, 20) instanceof Throwable);
    }

    /**
     * Two other users comment on the session user's blog through the real HTTP API. The feed
     * banner must count both and, when tapped, clear and open the trend messages listing them. A
     * reload must then show no banner.
     */
    @Test
    public void bannerCountsUnreadCommentsOnMyBlogAndOpensThem() throws Exception {
        Map<String, Object> kit = user("kit"), lou = user("lou");
        String blog = "bn" + System.nanoTime();
        synchronized (server) {
            server.getStore().list("blogs").add(0, Call.map("id", blog, "user_id", me.get("user_id"), "message", "Mine " + text,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2024-10-01 10:00"));
            // Session tokens are put straight into the store's session map, mapping token to user
            // id, so comment can post as kit and lou without logging them in.
            server.getStore().sessions.put("tk" + blog, String.valueOf(kit.get("user_id")));
            server.getStore().sessions.put("tl" + blog, String.valueOf(lou.get("user_id")));
        }
        comment("tk" + blog, blog, "Kit likes the ink " + text);
        comment("tl" + blog, blog, "Lou likes the frame " + text);

        Activity feed = openFeed();
        // The banner text for two new messages, one per comment.
        assertTrue("banner not shown", idleUntil(() -> find(feed, "2条新消息") != null));
        Thread.sleep(1100);
        feed.findViewById(R.id.messageView).performClick();
        assertTrue("banner not cleared", idleUntil(() -> find(feed, "2条新消息") == null));
        // The messages screen's Intent is found by draining the app's started queue, skipping any
        // others.
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open != null && !TrendMessageListActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the trend messages not opened", open);
        Activity messages = Robolectric.buildActivity(TrendMessageListActivity.class, open).setup().get();
        assertTrue("messages not listed", idleUntil(() -> find(messages, "Kit likes the ink " + text) != null
                && find(messages, "Lou likes the frame " + text) != null));

        // read now: a reload shows the user without the banner
        Activity again = openFeed();
        // The session user's nickname being shown marks the reload as done before the banner is
        // checked.
        assertTrue(idleUntil(() -> find(again, (String) me.get("nickname")) != null));
        assertTrue(again.findViewById(R.id.messageView).getVisibility() != View.VISIBLE);
    }

    /**
     * The session user likes a followed author's blog and comic from the feed. Counts rise on
     * screen and in the store. Logged in as that author, the author's feed banner then counts the
     * two likes.
     */
    @Test
    public void likingABlogAndAComicRowCountsThemAndTellsTheirAuthor() throws Exception {
        // The phone is kept, unlike in the user helper, because this test later logs in as mia.
        String miaPhone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> mia;
        String blog = "bl" + System.nanoTime(), comicId;
        synchronized (server) {
            mia = server.getStore().register(server.getStore().newUser(), miaPhone, "pass1234");
            mia.put("nickname", "mia" + mia.get("user_id"));
            server.getStore().list("blogs").add(0, Call.map("id", blog, "user_id", mia.get("user_id"), "message", "Mia's kite " + text,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2024-11-01 10:00"));
            comicId = comic(mia, "Mia's comic " + text);
            follow(mia);
        }
        Activity feed = openFeed();
        assertTrue("rows not shown", idleUntil(() -> find(feed, "Mia's kite " + text) != null && find(feed, "Mia's comic " + text) != null));
        assertEquals("0", likes(feed, "Mia's kite " + text).getText().toString());
        likes(feed, "Mia's kite " + text).performClick();
        // The blog's like count goes from the seeded 0 to 1.
        assertTrue("blog like not counted", idleUntil(() -> "1".equals(likes(feed, "Mia's kite " + text).getText().toString())));
        likes(feed, "Mia's comic " + text).performClick();
        // The comic's like count goes from the seeded 3 to 4.
        assertTrue("comic like not counted", idleUntil(() -> "4".equals(likes(feed, "Mia's comic " + text).getText().toString())));
        synchronized (server) {
            // The blog row's like_num became 1, and each like left exactly one like row for the
            // session user.
            assertEquals(1, Call.num(Call.where(server.getStore().list("blogs"), "id", blog).get(0).get("like_num")));
            assertEquals(1, Call.where(Call.where(server.getStore().list("blog_likes"), "blog_id", blog), "user_id", me.get("user_id")).size());
            assertEquals(1, Call.where(Call.where(server.getStore().list("comic_likes"), "comic_id", comicId), "user_id", me.get("user_id")).size());
        }

        // the author's circle: the two likes in the new-messages banner
        Object[] login = new Object[1];
        // Logging in as mia switches the app's session for the rest of this test; setUp logs the
        // next test back in as a new user.
        AccountRepository.get().loginByPhone(miaPhone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        Activity mine = openFeed();
        // The banner counts the two likes, one on the blog and one on the comic.
        assertTrue("likes not in the author's banner", idleUntil(() -> find(mine, "2条新消息") != null));
    }

    /**
     * A blog's detail is opened before the feed likes that blog. The detail's stale like button
     * then asks the server again, and the server refuses. The count stays 1 with one notification,
     * and a reload shows the blog liked with its button disabled.
     */
    @Test
    public void aSecondLikeOfABlogIsRefusedAndTheFeedShowsItLiked() throws Exception {
        Map<String, Object> ned = user("ned");
        String blog = "bl" + System.nanoTime();
        synchronized (server) {
            server.getStore().list("blogs").add(0, Call.map("id", blog, "user_id", ned.get("user_id"), "message", "Ned's lamp " + text,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2024-11-02 10:00"));
            follow(ned);
        }
        // the blog's detail, opened before the like, still shows it not liked
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernDetailActivity.open(from, blog);
        Activity detail = Robolectric.buildActivity(CircleOfConcernDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("blog not shown", idleUntil(() -> find(detail, "Ned's lamp " + text) != null));

        Activity feed = openFeed();
        assertTrue(idleUntil(() -> find(feed, "Ned's lamp " + text) != null));
        likes(feed, "Ned's lamp " + text).performClick();
        assertTrue(idleUntil(() -> "1".equals(likes(feed, "Ned's lamp " + text).getText().toString())));

        detail.findViewById(R.id.like_btn).performClick();
        // The refusal arrives as a toast, matched by substring so any surrounding text still
        // passes.
        assertTrue("second like not refused", idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already liked")));
        synchronized (server) {
            // The refused second like left like_num at 1 and added no second notification row for
            // ned about this blog.
            assertEquals(1, Call.num(Call.where(server.getStore().list("blogs"), "id", blog).get(0).get("like_num")));
            assertEquals(1, Call.where(Call.where(Call.where(server.getStore().list("notifications"), "user_id", ned.get("user_id")),
                    "type", 10), "relation_id", blog).size());
        }
        // a reload shows it liked, its like button off
        Activity again = openFeed();
        assertTrue(idleUntil(() -> find(again, "Ned's lamp " + text) != null));
        assertEquals("1", likes(again, "Ned's lamp " + text).getText().toString());
        // A blog the session user already liked loads with its like button disabled.
        assertTrue(!likes(again, "Ned's lamp " + text).isEnabled());
    }

    /**
     * The feed is stopped while the followed user's trends screen likes a blog. When the feed
     * comes back, it must show the new count.
     */
    @Test
    public void aLikeGivenOnAUsersTrendsShowsInTheFeedOnReturn() throws Exception {
        Map<String, Object> ola = user("ola");
        synchronized (server) {
            blog(ola, "Ola's reef " + text, "2024-11-03 10:00");
            follow(ola);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        // The controller is kept, not just the activity, so the feed can be paused, stopped and
        // later restarted.
        ActivityController<CircleOfConcernActivity> feed = Robolectric.buildActivity(CircleOfConcernActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        assertTrue(idleUntil(() -> find(feed.get(), "Ola's reef " + text) != null));
        assertEquals("0", likes(feed.get(), "Ola's reef " + text).getText().toString());
        feed.pause().stop();

        SubscribedUserInfoActivity.open(from, (String) ola.get("user_id"), (String) ola.get("nickname"), 0);
        Activity info = Robolectric.buildActivity(SubscribedUserInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> find(info, "Ola's reef " + text) != null));
        likes(info, "Ola's reef " + text).performClick();
        assertTrue(idleUntil(() -> "1".equals(likes(info, "Ola's reef " + text).getText().toString())));

        // Restart, start and resume replay the return to the feed. The count must update within
        // ten rounds: 2000 ms of looper time and 200 ms of real sleep.
        feed.restart().start().resume();
        assertTrue("like not in the feed", idleUntil(() -> "1".equals(likes(feed.get(), "Ola's reef " + text).getText().toString()), 10));
    }

    /**
     * Three channels are seeded and the session user follows the first two. The subscribe screen
     * lists only those, and tapping one opens the channel reader with its id.
     */
    @Test
    public void subscribeListsTheFollowedChannelsAndOpensOne() throws Exception {
        // The +1 and +2 keep the ids distinct even if nanoTime returns the same value for
        // successive calls.
        String[] ids = {"ch" + System.nanoTime(), "ch" + (System.nanoTime() + 1), "ch" + (System.nanoTime() + 2)};
        synchronized (server) {
            // as Channel/add_channel keeps them; the session user follows the first two (Channel/follow_channel)
            for (int i = 0; i < ids.length; i++) {
                server.getStore().list("channels").add(0, Call.map("channel_id", ids[i], "user_id", "0", "title", "Ink lane " + i + " " + text,
                        "desc", "Daily ink " + i, "title_image", "", "tags", ""));
                if (i < 2) {
                    // Only the first two channels get a follow row for the session user.
                    server.getStore().list("channel_follows").add(0, Call.map("channel_id", ids[i], "user_id", me.get("user_id")));
                }
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeActivity.open(from);
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("followed channels not shown", idleUntil(() -> find(subscribe, "Ink lane 0 " + text) != null
                && find(subscribe, "Ink lane 1 " + text) != null));
        assertNotNull(find(subscribe, "Daily ink 1"));
        assertNull(find(subscribe, "Ink lane 2 " + text));
        ((View) find(subscribe, "Ink lane 1 " + text).getParent().getParent()).performClick();
        // The tap went to the title's grandparent, the channel row, and is recorded on the
        // subscribe screen's own shadow.
        Intent channel = shadowOf(subscribe).getNextStartedActivity();
        assertEquals(ChannelReadMainActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(ids[1], channel.getStringExtra("channel_id"));
    }

    /**
     * The session user and eve share a tag value; fay shares none. The interest users page must
     * show eve with only her newest blog and leave fay out.
     */
    @Test
    public void interestUsersPageListsUsersSharingATagWithTheirNewestTrend() throws Exception {
        Map<String, Object> eve = user("eve"), fay = user("fay");
        synchronized (server) {
            // tag_ids is a comma-separated string; setting it on the stored user map changes what
            // the server matches on.
            me.put("tag_ids", "905");
            eve.put("tag_ids", "905,906");
            fay.put("tag_ids", "907");
            blog(eve, "Eve's old dune " + text, "2031-01-01 10:00");
            blog(eve, "Eve's dune " + text, "2031-02-01 10:00");
            blog(fay, "Fay's lake " + text, "2031-02-02 10:00");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendFollowActivity.openUser(new com.evneren.lib.app.ContextProxy(from));
        Activity users = Robolectric.buildActivity(RecommendFollowActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("interest user's trend not shown", idleUntil(() -> find(users, "Eve's dune " + text) != null));
        // Only eve's newest trend is shown; her older one is not.
        assertNull(find(users, "Eve's old dune " + text));
        assertNull(find(users, "Fay's lake " + text));
    }

    /**
     * A far-future blog leads the recommend screen. It is closed with a reason from the dialog,
     * which stores a dislike of its author, and a fresh recommend screen no longer shows it.
     */
    @Test
    public void aRecommendedTrendClosedWithAReasonIsLeftOutAfter() throws Exception {
        Map<String, Object> gus = user("gus");
        synchronized (server) {
            blog(gus, "Gus's cliff " + text, "2032-01-01 10:00");
            // The reason row is added only if absent, since the store outlives each test and a
            // second insert would duplicate it.
            if (Call.where(server.getStore().list("dislike_reasons"), "id", "r1").isEmpty()) {
                server.getStore().list("dislike_reasons").add(Call.map("id", "r1", "message", "Not for me"));
            }
        }
        Activity rec = openRecommend();
        assertTrue(idleUntil(() -> find(rec, "Gus's cliff " + text) != null));
        // performClick returns true only if the close button had a click listener to run.
        assertTrue(row(find(rec, "Gus's cliff " + text)).findViewById(R.id.content_header_close).performClick());
        android.app.Dialog reasons = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> find(reasons.getWindow().getDecorView(), "Not for me") != null));
        View reason = find(reasons.getWindow().getDecorView(), "Not for me");
        while (!reason.hasOnClickListeners()) reason = (View) reason.getParent();
        // The reason's own text view may not be clickable, so the code climbs to the nearest
        // parent with a click listener.
        assertTrue(reason.performClick());
        assertTrue(reasons.findViewById(R.id.textViewConfirm).performClick());
        assertTrue("close not kept", idleUntil(() -> {
            synchronized (server) {
                // The close is stored as a trend_dislikes row keyed by the session user and the
                // blog's author, not by the blog.
                return !Call.where(Call.where(server.getStore().list("trend_dislikes"), "user_id", me.get("user_id")), "author_id", gus.get("user_id")).isEmpty();
            }
        }));
        Activity again = openRecommend();
        // An absence cannot be polled for, so the new screen gets ten rounds of looper time to
        // load before the check.
        idleUntil(() -> false, 10);
        assertNull(find(again, "Gus's cliff " + text));
    }

    /**
     * Each call builds a new launcher and a new recommend instance, so the screen loads from the
     * server afresh.
     */
    private Activity openRecommend() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernRecommendActivity.open(from);
        return Robolectric.buildActivity(CircleOfConcernRecommendActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call yields a new feed instance that loads anew; tests use this as a reload.
     */
    private Activity openFeed() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        return Robolectric.buildActivity(CircleOfConcernActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The like button of the row showing the text. */
    private static TextView likes(Activity a, String text) {
        // Finds the row showing the text and returns that row's like button; the text must be
        // shown for the row to be found.
        return row(find(a, text)).findViewById(R.id.post_like);
    }

    /** The session user follows u, as User/follow keeps it. */
    private void follow(Map<String, Object> u) {
        // Callers hold the server lock. The row has the same shape as the follow rows written
        // inline in the tests.
        server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
    }

    /** A published comic of u with 3 likes, as Comic/comic_edit publishes it; its id. */
    private String comic(Map<String, Object> u, String title) throws Exception {
        // Callers hold the server lock; newId must parse as an int, and the returned string id is
        // what comic_likes rows are matched on.
        String id = server.getStore().newId();
        server.getStore().list("comics").add(0, Call.map("id", Integer.parseInt(id), "comic_id", Integer.parseInt(id),
                "title", title, "title_image", "", "author_id", u.get("user_id"), "group_id", "0", "state", 1,
                "likes", 3, "comments", 0, "last_updated",
                String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-11-01 09:00").getTime() / 1000)));
        return id;
    }

    /** Blog/add_comment as the user of the given session. */
    private void comment(String token, String blog, String content) throws Exception {
        // Posts to the stub server's API URL, with the query naming the Blog add_comment action.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.getApiUrl()
                + "?m=Api&c=Blog&a=add_comment").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The token is sent with an app prefix in this header; the server maps it through the
        // session entries the caller put in the store.
        http.setRequestProperty("MAuthorization", "app:" + token);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the content is URL-encoded; the blog id is built from letters and digits and goes
        // in as it is.
        http.getOutputStream().write(("blog_id=" + blog + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        // An HTTP error status makes getInputStream throw, which fails the test; otherwise the
        // body must report status ok.
        String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"status\":\"ok\""));
    }

    /** As the repository asks for one user's missed trends: the list, or the failure. */
    private Object missed(String userId, int size) throws InterruptedException {
        // A one-slot array, as in setUp: the list on success or the Throwable on failure,
        // whichever arrives.
        Object[] got = new Object[1];
        RepositoryProvider.providerSubscribed().getMissedMomentList(userId, size).subscribeOn(Schedulers.io())
                .subscribe(list -> got[0] = list, failure -> got[0] = failure);
        assertTrue(idleUntil(() -> got[0] != null));
        return got[0];
    }

    /**
     * Callers pass a list result only, so the cast holds. Each trend's content is kept in the
     * order the repository gave.
     */
    @SuppressWarnings("unchecked")
    private static List<String> contents(Object trends) {
        List<String> out = new ArrayList<>();
        for (CircleOfConcern t : (List<CircleOfConcern>) trends) {
            out.add(t.getContent());
        }
        return out;
    }

    private static View row(View v) {
        // Climbs parents from a matched text view to the enclosing feed row, which is what the
        // row-level view checks and lookups need.
        while (!(v instanceof AbsCircleOfConcernItemView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Reentrant on the server lock, so it also works inside a caller's synchronized block. The
     * phone is not returned, so these users are never logged in; the nickname is the name plus the
     * new id.
     */
    private Map<String, Object> user(String name) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(),
                    String.format("136%08d", System.nanoTime() % 100_000_000L), "pass1234");
            u.put("nickname", name + u.get("user_id"));
            return u;
        }
    }

    /** A blog as UserBlog/send_blog keeps it. */
    private void blog(Map<String, Object> u, String message, String time) {
        // Callers hold the server lock. The nanoTime id keeps rows apart, and add(0, …) puts the
        // newest-seeded blog at the front of the store's list.
        server.getStore().list("blogs").add(0, Call.map("id", "b" + System.nanoTime(), "user_id", u.get("user_id"), "message", message,
                "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", time));
    }

    private List<Map<String, Object>> blogs() {
        synchronized (server) {
            // Filters the store's blogs by the session user's id under the lock.
            return Call.where(server.getStore().list("blogs"), "user_id", me.get("user_id"));
        }
    }

    private static TextView find(Activity a, String text) {
        // Searches the whole window from its decor view.
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Depth-first in child order, returning the first match. It matches exact text on shown
        // views only, so hidden rows, like a cleared banner, do not count. EditTexts are skipped
        // so typed input is not mistaken for listed content.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // No shown, non-edit text view anywhere below v has exactly this text.
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall-clock time. Each round advances the main looper's
        // clock by 200 ms and runs what falls due, then sleeps 20 ms of real time so io-thread
        // requests can make progress.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that became true during the final
        // round still counts.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // A fixed number of rounds in place of a deadline, each one 200 ms of looper time plus 20
        // ms of sleep; with a condition that is never true it is a plain pump of that length.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
