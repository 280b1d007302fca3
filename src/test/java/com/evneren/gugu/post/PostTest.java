package com.evneren.gugu.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Publishing a post to a region and reading it, with a comment, on the post page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PostTest {
    private static final String CONTENT = "Two panels of the lighthouse at dusk, inked tonight.";
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String regionId = "pr" + System.nanoTime();
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "inker" + me.get("user_id"));
            server.getStore().list("regions").add(Call.map("region_id", regionId, "type", 2, "title", "Lighthouse club",
                    "title_image", "", "desc", "Coasts", "background_image", ""));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void publishedPostShowsOnItsPageWithAComment() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Lighthouse at dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);

        assertTrue("not published", idleUntil(publish::isFinishing));
        assertEquals(app.getString(R.string.create_publish_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNotNull(started(publish, RegionDetailOfficialActivity.class));
        List<Map<String, Object>> posts = regionPosts();
        assertEquals(1, posts.size());
        assertEquals("Lighthouse at dusk", posts.get(0).get("title"));
        String postId = String.valueOf(posts.get(0).get("post_id"));

        synchronized (server) {
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "keeper" + other.get("user_id"));
            server.getStore().list("region_post_comments").add(0, Call.map("comment_id", "c" + postId, "post_id", postId,
                    "user_id", other.get("user_id"), "nickname", other.get("nickname"), "avatar", "", "message", "Lovely light",
                    "content", "Lovely light", "img_list", "", "like_num", "0", "has_like", 0, "comment_num", "0", "floor", "1",
                    "create_time", "2026-12-01 08:00:00"));
        }
        PostDetailActivity.open(new ContextProxy(from), postId);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, started(from, PostDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue("post not shown", idleUntil(() -> find(root, "Lighthouse at dusk") != null));
        assertTrue("comment not shown", idleUntil(() -> find(root, "Lovely light") != null));
    }

    @Test
    public void shortTitleIsRefusedAndAUsedUpDayOpensNoComposer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Activity publish = openPublish(from);
        ((EditText) publish.findViewById(R.id.et_title)).setText("Dusk");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        tapPublish(publish);
        assertEquals(app.getString(R.string.activity_publish_post_error_title_limit, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> false, 5);
        assertFalse(publish.isFinishing());
        assertTrue(regionPosts().isEmpty());

        synchronized (server) {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            for (int i = 0; i < 10; i++) {
                server.getStore().list("weibos").add(Call.map("weibo_id", "w" + i + regionId, "user_id", me.get("user_id"), "publish_day", today));
            }
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;
        PublishPostActivity.openForOfficialComicPostBar(new ContextProxy(from), regionId, null, null);
        assertTrue(idleUntil(() -> "no posts left today".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    /** The composer for the region, opened as the region page opens it (after the server allows it). */
    private Activity openPublish(Activity from) throws Exception {
        PublishPostActivity.openForOfficialComicPostBar(new ContextProxy(from), regionId, null, null);
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(PublishPostActivity.class, started(from, PublishPostActivity.class)).setup().get();
    }

    private void tapPublish(Activity publish) {
        View send = find(publish.findViewById(R.id.title_bar), app.getString(R.string.publish));
        while (send != null && !send.hasOnClickListeners()) send = send.getParent() instanceof View ? (View) send.getParent() : null;
        assertNotNull("no publish action", send);
        send.performClick();
    }

    private List<Map<String, Object>> regionPosts() {
        synchronized (server) {
            return Call.where(server.getStore().list("region_posts"), "region_id", regionId);
        }
    }

    /** The next started intent of the expected class, skipping others. */
    private static Intent started(Activity from, Class<? extends Activity> expected) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (expected.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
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
}
