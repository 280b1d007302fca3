/*
 * Checks that tapping an image of a square post opens the image preview on that image, and that
 * the preview closes when it has no images. The first test puts a new author's three-image post at
 * the head of the shared "posts" list and logs in a fresh user who follows that author. It then
 * builds the home screen, switches to the square tab, and finds the post by its title on the first
 * page. Tapping the second image must start PostPreviewImageActivity, which the test builds from
 * the started intent and checks for its counter text and current page. Here idleUntil idles the
 * looper before each check, 300 ms at a time.
 */
package com.evneren.gugu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.PostPreviewImageActivity;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.module.square.view.SquarePostImage;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Tapping an image of a square post opens the image preview on that image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class PostImagePreviewTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "P" plus the remainder of nanoTime by a million, so the post's id, title and image paths
     * differ between instances.
     */
    private final String tag = "P" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void tappedImageOpensThePreviewOnIt() throws Exception {
        String author;
        synchronized (server) {
            Map<String, Object> a = server.getStore().newUser();
            a.put("nickname", tag + "Ann");
            author = (String) a.get("user_id");
            // Inserted at index 0, so the post heads the list. Its user_info carries only the
            // author's id.
            server.getStore().list("posts").add(0, Call.map("post_id", tag + "-p1", "type", 2, "title", tag + " pictures",
                    "content", "three pictures", "publish_time", "1700000001", "user_info", Call.map("user_id", author),
                    "img_obj_list", new ArrayList<>(Arrays.asList(img("a"), img("b"), img("c")))));
        }
        logIn();
        AtomicBoolean done = new AtomicBoolean();
        // Follows the author before the home screen loads. The wait ends on success or error
        // alike.
        RepositoryProvider.providerUser().follow(author).subscribe(r -> done.set(true), e -> done.set(true));
        assertTrue(idleUntil(done::get));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The condition is always false, so all three rounds run, giving 900 ms of looper time for
        // the home screen to settle.
        idleUntil(() -> false, 3);
        assertTrue(home.findViewById(R.id.tab_square).performClick());
        idleUntil(() -> false, 3);
        SquareFragment square = null;
        // Keeps the last SquareFragment among the manager's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) {
                square = (SquareFragment) f;
            }
        }
        assertNotNull(square);
        ((ViewPager) square.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
        // The post is looked for on the view of the first page fragment.
        View page = square.getFragmentList().get(0).getView();
        assertTrue("the post never showed", idleUntil(() -> find(page, tag + " pictures") != null));
        // Searches from the root view for the first shown SquarePostImage.
        SquarePostImage images = (SquarePostImage) images(find(page, tag + " pictures").getRootView());
        // One child per image in img_obj_list.
        assertTrue(idleUntil(() -> images.getChildCount() == 3));

        // Just over a second, so the tap is not dropped as too close to an earlier one.
        Thread.sleep(1100);
        // Child index 1 is the second of the three images.
        images.getChildAt(1).performClick();
        Intent open = null;
        // Drains every started intent and keeps the last one aimed at the preview, skipping
        // intents for any other screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PostPreviewImageActivity.class.getName().equals(i.getComponent().getClassName())) {
                open = i;
            }
        }
        assertNotNull("the preview never opened", open);
        Activity preview = Robolectric.buildActivity(PostPreviewImageActivity.class, open).setup().get();
        TextView num = preview.findViewById(R.id.tv_num);
        // The counter is one-based, "2 of 3", while the pager index below is zero-based, 1.
        assertEquals(app.getString(R.string.preview_image_count, 2, 3), num.getText().toString());
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Paging to index 2 must update the counter to "3 of 3".
        pager.setCurrentItem(2);
        assertEquals(app.getString(R.string.preview_image_count, 3, 3), num.getText().toString());
    }

    /** With no images to show, the preview closes at once. */
    @Test
    public void noImagesClosesThePreview() {
        Intent intent = new Intent(app, PostPreviewImageActivity.class);
        // The image list passed under "image_list" is empty.
        intent.putParcelableArrayListExtra("image_list", new ArrayList<ImgObj>());
        Activity preview = Robolectric.buildActivity(PostPreviewImageActivity.class, intent).setup().get();
        assertTrue(preview.isFinishing());
    }

    private Map<String, Object> img(String name) {
        // Each image is 300×200, with a path under this instance's prefix.
        return Call.map("url", tag + "/" + name + ".png", "width", 300, "height", 200);
    }

    private static View images(View v) {
        if (v instanceof SquarePostImage && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = images(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void logIn() {
        // "139" plus a nine-digit suffix built from nanoTime, so each call registers a new number.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (server) {
            Map<String, Object> user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        // Either outcome ends the wait. The next line asserts that the login succeeded.
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
    }

    private static TextView find(View v, String text) {
        // Exact text match, among shown views only, depth first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            // Idles 300 ms of looper time before each check, then sleeps 100 ms. The final check
            // after the 20-second deadline decides the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // A condition that is never true runs every round: n rounds give n × 300 ms of looper time
        // and n × 100 ms of sleep.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
