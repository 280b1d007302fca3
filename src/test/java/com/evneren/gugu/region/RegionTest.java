package com.evneren.gugu.region;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionMemberListActivity;
import com.evneren.gugu.modules.region.RegionPostCommentDetailActivity;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A region's page with its posts, its member list, a post's comment with its replies, and a region that is not there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RegionTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String regionId = "r" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> ann = server.getStore().newUser();
            ann.put("nickname", "Ann" + ann.get("user_id"));
            Map<String, Object> bo = server.getStore().newUser();
            bo.put("nickname", "Bo" + bo.get("user_id"));
            server.getStore().list("regions").add(Call.map("region_id", regionId, "type", 1, "title", "Harbor talk",
                    "title_image", "", "desc", "Boats and tides", "background_image", ""));
            server.getStore().list("region_members").add(Call.map("region_id", regionId, "user_id", ann.get("user_id")));
            server.getStore().list("region_members").add(Call.map("region_id", regionId, "user_id", bo.get("user_id")));
            server.getStore().list("region_posts").add(0, Call.map("post_id", "p1" + regionId, "region_id", regionId, "user_id", ann.get("user_id"),
                    "title", "First light", "content", "Sunrise over the pier", "publish_time", "2026-12-01 08:00:00", "comment_num", 0, "like_num", 2));
            server.getStore().list("region_posts").add(0, Call.map("post_id", "p2" + regionId, "region_id", regionId, "user_id", bo.get("user_id"),
                    "title", "Second tide", "content", "The evening tide came early", "publish_time", "2026-12-02 18:00:00", "comment_num", 0, "like_num", 0));
        }
    }

    @Test
    public void regionPageShowsItsPostsAndMembersListShowsBoth() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, regionId);
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        RecyclerView list = region.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
        assertTrue(idleUntil(() -> shown(region.findViewById(R.id.title_bar), "Harbor talk")));
        assertTrue(scrolledTo(list, "Second tide"));
        assertTrue(scrolledTo(list, "First light"));

        RegionMemberListActivity.open(from, regionId, 2);
        Intent membersIntent = started(from, RegionMemberListActivity.class);
        Activity members = Robolectric.buildActivity(RegionMemberListActivity.class, membersIntent).setup().get();
        assertTrue(idleUntil(() -> shown(members.findViewById(R.id.recycler_view), nickname(0))
                && shown(members.findViewById(R.id.recycler_view), nickname(1))));
    }

    @Test
    public void aPostOpensFromTheRegionTakesACommentAndALike() throws Exception {
        login();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, regionId);
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        RecyclerView list = region.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
        assertTrue(scrolledTo(list, "Second tide"));
        tap(find(list, "Second tide"));
        Intent postIntent = started(region, RegionPostDetailActivity.class);
        assertNotNull(postIntent);
        Activity post = Robolectric.buildActivity(RegionPostDetailActivity.class, postIntent).setup().get();
        assertTrue(idleUntil(() -> shown(post.findViewById(R.id.recycler_view), "The evening tide came early")));

        // a blank comment is refused in the input; a real one is stored and listed
        post.findViewById(R.id.trigger_area).performClick();
        idle(2);
        Dialog input = ShadowDialog.getLatestDialog();
        assertNotNull(input);
        ((EditText) input.findViewById(R.id.input_field)).setText("   ");
        input.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.ha_edit_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.findViewById(R.id.input_field)).setText("Saw it from the lighthouse");
        input.findViewById(R.id.submit_btn).performClick();
        RecyclerView comments = post.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> scrolledTo(comments, "Saw it from the lighthouse")));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("region_post_comments"), "post_id", "p2" + regionId).size());
        }

        // a like counts once
        post.findViewById(R.id.like_btn).performClick();
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(server.getStore().list("region_post_likes"), "post_id", "p2" + regionId).isEmpty();
            }
        }));
        assertEquals("1", ((TextView) post.findViewById(R.id.like_count)).getText().toString());
    }

    @Test
    public void aCommentOpensWithItsRepliesAndTakesAReply() throws Exception {
        login();
        String commentId = "c" + regionId;
        synchronized (server) {
            Object ann = Call.where(server.getStore().list("region_members"), "region_id", regionId).get(0).get("user_id");
            Object bo = Call.where(server.getStore().list("region_members"), "region_id", regionId).get(1).get("user_id");
            server.getStore().list("region_post_comments").add(0, Call.map("comment_id", commentId, "post_id", "p1" + regionId,
                    "user_id", ann, "nickname", nickname(0), "avatar", "", "message", "Gulls everywhere", "content", "Gulls everywhere",
                    "like_num", "0", "has_like", 0, "comment_num", "1", "floor", "1", "create_time", "2026-12-01 09:00:00"));
            server.getStore().list("post_comment_replies").add(0, Call.map("comment_id", "re" + regionId, "post_comment_id", commentId,
                    "user_id", bo, "message", "They follow the boats", "reply_to", "", "like_num", 0, "create_time", "2026-12-01 10:00:00"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionPostCommentDetailActivity.open(from, commentId);
        Activity detail = Robolectric.buildActivity(RegionPostCommentDetailActivity.class, started(from, RegionPostCommentDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        assertTrue("no comment", idleUntil(() -> shown(list, "Gulls everywhere")));
        assertTrue("no reply", idleUntil(() -> scrolledTo(list, "They follow the boats") && shown(list, nickname(1))));

        detail.findViewById(R.id.trigger_area).performClick();
        idle(2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_field)).setText("And the fishing nets");
        input.findViewById(R.id.submit_btn).performClick();
        assertTrue("reply not listed", idleUntil(() -> scrolledTo(list, "And the fishing nets")));
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("post_comment_replies"), "post_comment_id", commentId).size());
        }
    }

    @Test
    public void aRegionThatIsNotThereShowsTheRetryState() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, "no-such-region");
        Activity region = Robolectric.buildActivity(RegionDetailNormalActivity.class, started(from, RegionDetailNormalActivity.class)).setup().get();
        ComicLoadingWidget loading = region.findViewById(R.id.loading_layout);
        assertTrue(idleUntil(() -> loading.getVisibility() == View.VISIBLE && loading.getCurrentState() == ComicLoadingWidget.COMIC_LOADING_FAIL));
    }

    private void login() throws Exception {
        String phone = String.format("130%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "reader" + u.get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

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

    private String nickname(int member) {
        synchronized (server) {
            Object id = Call.where(server.getStore().list("region_members"), "region_id", regionId).get(member).get("user_id");
            return String.valueOf(server.getStore().users.get(String.valueOf(id)).get("nickname"));
        }
    }

    /** Scrolls the list item by item until one shows the text. */
    private static boolean scrolledTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (shown(list, text)) return true;
        }
        return false;
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    private static void idle(int rounds) throws InterruptedException {
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
