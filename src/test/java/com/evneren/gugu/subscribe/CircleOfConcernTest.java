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
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.module.subscribe.CircleOfConcernActivity;
import com.evneren.gugu.module.subscribe.CircleOfConcernRecommendActivity;
import com.evneren.gugu.module.subscribe.SubscribedUserInfoActivity;
import com.evneren.gugu.module.subscribe.view.AbsCircleOfConcernItemView;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.module.subscribe.publish.CircleOfConcernPublishActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Publishing to the circle of concern and commenting in the blog's detail, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CircleOfConcernTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
    private final String text = "Sketch of the week " + System.nanoTime();
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "sketcher" + me.get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void publishedBlogShowsInItsDetailAndTakesComments() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernPublishActivity.openForResult(from);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity publish = Robolectric.buildActivity(CircleOfConcernPublishActivity.class, intent).setup().get();
        idleUntil(() -> false, 5);
        View send = (View) ((TextActionTitleBar) publish.findViewById(R.id.titleBar)).getTextActionView().getParent();

        ((EditText) publish.findViewById(R.id.et_explain)).setText("hey");
        send.performClick();
        assertEquals(app.getString(R.string.circle_of_concern_publish_explain_err_not_less_than, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(blogs().isEmpty());

        Thread.sleep(600); // the send button takes one tap each half second
        ((EditText) publish.findViewById(R.id.et_explain)).setText(text);
        send.performClick();
        assertTrue("not published", idleUntil(publish::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(1, blogs().size());

        // the list opens a blog by its id
        CircleOfConcernDetailActivity.open(from, (String) blogs().get(0).get("id"));
        Activity detail = Robolectric.buildActivity(CircleOfConcernDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("blog not shown", idleUntil(() -> find(detail, text) != null));
        assertNotNull(find(detail, (String) me.get("nickname")));

        EditText input = detail.findViewById(R.id.et_comment);
        input.setText("ok");
        detail.findViewById(R.id.tv_submit).performClick();
        assertEquals("最少输入5个字", String.valueOf(ShadowToast.getTextOfLatestToast()));
        input.setText("Lovely lines here");
        detail.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> find(detail, "Lovely lines here") != null));
        input.setText("Second look, still nice");
        detail.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> find(detail, "Second look, still nice") != null));
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("blog_comments"), "blog_id", blogs().get(0).get("id")).size());
        }
    }

    @Test
    public void subscribedUserInfoListsThatUsersTrendsOnly() throws Exception {
        Map<String, Object> poet;
        synchronized (server) {
            poet = server.getStore().register(server.getStore().newUser(), String.format("135%08d", System.nanoTime() % 100_000_000L), "pass1234");
            poet.put("nickname", "poet" + poet.get("user_id"));
            // as UserBlog/send_blog keeps them: the poet's two blogs and one of the session's user
            server.getStore().list("blogs").add(0, Call.map("id", "bp1" + text, "user_id", poet.get("user_id"), "message", "Rain verse " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-01 10:00"));
            server.getStore().list("blogs").add(0, Call.map("id", "bp2" + text, "user_id", poet.get("user_id"), "message", "Snow verse " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-02 10:00"));
            server.getStore().list("blogs").add(0, Call.map("id", "bm" + text, "user_id", me.get("user_id"), "message", "Mine " + text,
                    "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", "2024-05-03 10:00"));
        }
        // as the circle's header opens a followed user's trends
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribedUserInfoActivity.open(from, (String) poet.get("user_id"), (String) poet.get("nickname"), 0);
        Activity info = Robolectric.buildActivity(SubscribedUserInfoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("newest trend not shown", idleUntil(() -> find(info, "Snow verse " + text) != null));
        RecyclerView list = info.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertEquals(2, list.getAdapter().getItemCount());
        list.scrollToPosition(1);
        assertTrue("older trend not shown", idleUntil(() -> find(info, "Rain verse " + text) != null));
        assertNull(find(info, "Mine " + text));
    }

    @Test
    public void feedListsTheTrendsOfFollowedUsersOnly() throws Exception {
        Map<String, Object> ann = user("ann"), bob = user("bob"), cid = user("cid");
        synchronized (server) {
            blog(ann, "Ann's harbour " + text, "2024-06-01 10:00");
            blog(bob, "Bob's meadow " + text, "2024-06-02 10:00");
            blog(cid, "Cid's tower " + text, "2024-06-03 10:00");
            // as User/follow keeps them: the session user follows ann and bob
            for (Map<String, Object> u : new Map[] {ann, bob}) {
                server.getStore().list("follow_objs").add(0, Call.map("follower_id", me.get("user_id"), "obj_type", 1,
                        "obj_id", Long.parseLong((String) u.get("user_id")), "obj_name", u.get("nickname")));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernActivity.open(from);
        Activity feed = Robolectric.buildActivity(CircleOfConcernActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("followed trends not shown", idleUntil(() -> find(feed, "Bob's meadow " + text) != null
                && find(feed, "Ann's harbour " + text) != null));
        assertNotNull(find(feed, (String) bob.get("nickname")));
        assertNull(find(feed, "Cid's tower " + text));
    }

    @Test
    public void recommendScreenListsOthersTrendsAndFollowsTheirAuthor() throws Exception {
        Map<String, Object> dan = user("dan");
        synchronized (server) {
            blog(dan, "Dan's river " + text, "2031-01-02 10:00");
            blog(dan, "Dan's hill " + text, "2031-01-01 10:00");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernRecommendActivity.open(from);
        Activity rec = Robolectric.buildActivity(CircleOfConcernRecommendActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("recommended trends not shown", idleUntil(() -> find(rec, "Dan's river " + text) != null
                && find(rec, "Dan's hill " + text) != null));
        View row = find(rec, "Dan's river " + text);
        while (!(row instanceof AbsCircleOfConcernItemView)) {
            row = (View) row.getParent();
        }
        TextView follow = row.findViewById(R.id.btn_follow);
        assertEquals(app.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        assertTrue("follow not stored", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("follow_objs"), "follower_id", me.get("user_id")),
                        "obj_id", dan.get("user_id")).isEmpty();
            }
        }));
    }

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
        server.getStore().list("blogs").add(0, Call.map("id", "b" + System.nanoTime(), "user_id", u.get("user_id"), "message", message,
                "images", new java.util.ArrayList<>(), "like_num", 0, "publish_time", time));
    }

    private List<Map<String, Object>> blogs() {
        synchronized (server) {
            return Call.where(server.getStore().list("blogs"), "user_id", me.get("user_id"));
        }
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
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
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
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
