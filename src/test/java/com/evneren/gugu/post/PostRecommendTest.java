/*
 * A Robolectric test that a post's page lists, below its comments, the other posts of its region
 * and none from another region. setUp seeds two regions and four posts whose ids and titles end
 * with a per-instance tail, then registers and logs in a user. The test opens the first post,
 * scrolls its list to the end and looks the titles up among the laid-out views. Helpers find the
 * first RecyclerView, search text depth-first, and pump the main looper until a condition holds.
 */
package com.evneren.gugu.post;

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
import android.widget.TextView;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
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

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A post's page recommends the other posts of its region below its comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2400dp")
public class PostRecommendTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last six decimal digits of nanoTime; put into ids and titles so lookups by text match
     * this run's rows.
     */
    private final String tail = String.valueOf(System.nanoTime() % 1_000_000L);
    private final String regionId = "rr" + tail;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests before any screen starts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Passes once the start screen has launched its next activity.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "136" plus eight zero-padded digits of nanoTime, so each run registers a different
        // phone.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "reader" + me.get("user_id"));
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", "tidewriter" + tail);
            server.getStore().list("regions").add(Call.map("region_id", regionId, "type", 2, "title", "Tide club",
                    "title_image", "", "desc", "Tides", "background_image", ""));
            server.getStore().list("regions").add(Call.map("region_id", regionId + "x", "type", 2, "title", "Shore club",
                    "title_image", "", "desc", "Shores", "background_image", ""));
            // Title and region of each post; the third belongs to the other region.
            String[][] posts = {{"Tide One", regionId}, {"Tide Two", regionId}, {"Other Shore", regionId + "x"}, {"Tide Three", regionId}};
            for (int i = 0; i < posts.length; i++) {
                // Each post goes in at index 0, so the list ends last-first: Tide Three, Other
                // Shore, Tide Two, Tide One. Publish times grow with i, which makes Tide Three the
                // newest. Ids are "rp" + tail + index, so index 0 is Tide One.
                server.getStore().list("region_posts").add(0, Call.map("post_id", "rp" + tail + i, "region_id", posts[i][1],
                        "user_id", author.get("user_id"), "type", 1, "title", posts[i][0] + " " + tail, "content", "waves " + i,
                        "img_list", "", "like_num", 0, "comment_num", 0, "is_top", 0, "publish_time", "2026-12-0" + (i + 1) + " 08:00"));
            }
        }
        // A one-slot array lets the lambdas record the profile or the error; non-null means the
        // login has ended.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void otherPostsOfTheRegionAreRecommended() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens Tide One, whose recommendations should be Tide Two and Tide Three.
        PostDetailActivity.open(new ContextProxy(from), "rp" + tail + "0");
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, next).setup().get();
        View root = detail.getWindow().getDecorView();
        // Passes once the post's own title is among the views.
        assertTrue("post not shown", idleUntil(() -> find(root, "Tide One " + tail) != null));
        // below the comments, newest first: the other posts of the region, none of another region
        android.support.v7.widget.RecyclerView list = recycler(root);
        // Each round scrolls to the last item again, since items arrive later and only laid-out
        // rows can be found by text. The last item is Tide Two, the older of the two.
        assertTrue("no recommendations", idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(root, "Tide Two " + tail) != null;
        }));
        // The other region's post must not be among the laid-out views.
        assertNull(find(root, "Other Shore " + tail));
        // Newest first puts Tide Three just before Tide Two, one position above the end of the
        // list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        assertTrue("newest not recommended", idleUntil(() -> find(root, "Tide Three " + tail) != null));
        assertNull(find(root, "Other Shore " + tail));
    }

    /**
     * Depth-first: the view itself if it is a RecyclerView, else the first one found among its
     * children; null when there is none.
     */
    private static android.support.v7.widget.RecyclerView recycler(View v) {
        if (v instanceof android.support.v7.widget.RecyclerView) return (android.support.v7.widget.RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView f = recycler(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Matches hidden TextViews too, since it makes no isShown check; a null start returns null.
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
     * The same rounds bounded by a count instead of time; for example, 5 rounds advance the looper
     * by about one second.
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
