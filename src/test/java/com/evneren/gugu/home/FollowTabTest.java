/*
 * Robolectric tests for the home tab's follow page, run against the shared stub server. Each test
 * first registers and logs in a fresh user through AccountRepository. It then adds serials to the
 * store and subscribes or unsubscribes through the subscribe repository before opening the page.
 * The order matters: the login must succeed before any subscribe call, and the subscriptions must
 * exist before the page loads. openFollowPage builds HomeActivity and switches the production
 * fragment's strip to tab 0. find and idleUntil then poll the view tree while advancing the main
 * looper.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.fragment.ProductionTabView;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The home tab's follow page lists the serials the user subscribed to, as the back end keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class FollowTabTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-instance tag, so serials and titles left in the store by other tests never match this
     * test's lookups.
     */
    private final String tag = "W" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Two subscribed serials show on the follow page (a third, not subscribed, does not); tapping one opens it. */
    @Test
    public void subscribedSerialsShowOnTheFollowPage() throws Exception {
        logIn();
        for (int i = 1; i <= 3; i++) {
            synchronized (server) {
                // Three serials in the store, each written under the server's monitor. Only the
                // first two are subscribed below.
                server.getStore().list("comic_groups").add(Call.map("group_id", tag + "-g" + i, "type", 3,
                        "title", tag + " serial " + i, "title_image", "", "user_id", "1"));
            }
        }
        subscribe(tag + "-g1");
        subscribe(tag + "-g2");

        View page = openFollowPage();
        assertTrue("the subscribed serials never showed",
                idleUntil(() -> find(page, tag + " serial 1") != null && find(page, tag + " serial 2") != null));
        // The third serial exists but is not subscribed, so it must be absent once the other two
        // are shown.
        assertNull(find(page, tag + " serial 3"));

        // The title's parent is the cell the test clicks.
        View cell = (View) find(page, tag + " serial 2").getParent();
        assertTrue(cell.performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
        // The opened screen receives the serial's group id under USER_COMIC_SERIALS_ID.
        assertEquals(tag + "-g2", next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
    }

    /** A serial unsubscribed again is gone from the follow page, which then shows its one empty row. */
    @Test
    public void unsubscribedSerialLeavesTheFollowPage() throws Exception {
        logIn();
        synchronized (server) {
            server.getStore().list("comic_groups").add(Call.map("group_id", tag + "-g9", "type", 3, "title", tag + " serial 9"));
        }
        subscribe(tag + "-g9");
        AtomicBoolean done = new AtomicBoolean();
        // done is set on a value, an error or completion, so the wait ends either way. Whether the
        // unsubscribe worked is judged by the page below.
        RepositoryProvider.providerSubscribeRepository().unSubscribeComic(tag + "-g9")
                .subscribe(r -> done.set(true), e -> done.set(true), () -> done.set(true));
        assertTrue(idleUntil(done::get));

        View page = openFollowPage();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Exactly one adapter item and one child: the page's single empty row, with the
        // unsubscribed serial gone.
        assertTrue("no empty row", idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertNull(find(page, tag + " serial 9"));
    }

    /** The follow page's "like" tab lists the serials of the back end's like boxes. */
    @Test
    public void likeTabListsTheBackEndsBoxes() throws Exception {
        logIn();
        synchronized (server) {
            // A like box whose _serials_json holds two serials, each wrapped under "obj".
            server.getStore().list("like_boxes").add(Call.map("id", tag + "-b", "type", 4, "title", "picks", "_serials_json", java.util.Arrays.asList(
                    Call.map("obj", Call.map("id", tag + "-s1", "type", 3, "title", tag + " liked 1")),
                    Call.map("obj", Call.map("id", tag + "-s2", "type", 3, "title", tag + " liked 2")))));
        }
        View page = openFollowPage();
        ((android.support.v4.view.ViewPager) page.findViewById(R.id.pager_fragment_wrapper)).setCurrentItem(1);
        assertTrue("the liked serials never showed",
                idleUntil(() -> find(page, tag + " liked 1") != null && find(page, tag + " liked 2") != null));
        synchronized (server) {
            server.getStore().list("like_boxes").clear();
        }
    }

    /** The show-type button turns the follow page into its time line: each followed serial with its newest comic. */
    @Test
    public void showTypeButtonGivesTheTimeLineWithTheNewestComic() throws Exception {
        logIn();
        synchronized (server) {
            server.getStore().list("comic_groups").add(Call.map("group_id", tag + "-g7", "type", 3, "title", tag + " serial 7", "title_image", ""));
            // newId is parsed as an int, so the store must hand out numeric id strings. The same
            // number fills both id and comic_id.
            int comicId = Integer.parseInt(server.getStore().newId());
            // Inserted at the front of the comics list, with state 1 and last_updated as epoch
            // seconds in a string.
            server.getStore().list("comics").add(0, Call.map("id", comicId, "comic_id", comicId, "group_id", tag + "-g7", "state", 1,
                    "title", tag + " chapter 2", "title_image", "", "last_updated", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        subscribe(tag + "-g7");
        View page = openFollowPage();
        assertTrue(idleUntil(() -> find(page, tag + " serial 7") != null));
        // the home strip's pager scrolls to the page frame by frame, as the screen draws
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                page.getRootView().getWidth(), page.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(idleUntil(() -> {
            // Each round draws the whole screen into the offscreen bitmap so that frame-driven
            // scrolling advances, until Shown.inWindow accepts the button.
            page.getRootView().draw(frame);
            return Shown.inWindow(page.findViewById(R.id.btn_showtype));
        }));
        Shown.tap(page.findViewById(R.id.btn_showtype));
        assertTrue("no time line row", idleUntil(() -> find(page, tag + " chapter 2") != null));
        // The two ids tell the time-line row apart from the plain list: the chapter sits in
        // update_title and the serial's title in art_title.
        assertEquals(R.id.update_title, find(page, tag + " chapter 2").getId());
        assertEquals(R.id.art_title, find(page, tag + " serial 7").getId());
    }

    private void subscribe(String groupId) {
        // Blocks until the subscribe call ends in any way. The assert checks only that it ended
        // within the wait, not that it succeeded.
        AtomicBoolean done = new AtomicBoolean();
        RepositoryProvider.providerSubscribeRepository().subscribeComic(groupId)
                .subscribe(r -> done.set(true), e -> done.set(true), () -> done.set(true));
        assertTrue(idleUntil(done::get));
    }

    /** A registered user logs in through the login screen's own call. */
    private void logIn() {
        // nanoTime % 100000000 + 100000000 is nine digits, for example 5 gives 100000005. The
        // phone is then "137100000005", twelve characters, and differs from run to run.
        String phone = "137" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (server) {
            Map<String, Object> user = server.getStore().newUser();
            // Registers the new store user with that phone and password, so the login below can
            // find it.
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        // The wait's result is ignored; the isLogin assert that follows decides whether the login
        // took.
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
    }

    /** The home screen with its home tab's strip switched to the follow page. */
    private View openFollowPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Three fixed rounds, about 3 × (300 ms looper time + 100 ms sleep), so the home screen's
        // first loads can post before the strip is touched.
        idleUntil(() -> false, 3);
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        ((ProductionTabView) production.getView().findViewById(R.id.tabStrip)).setCurrentTab(0);
        idleUntil(() -> false, 2);
        assertEquals(0, production.getCurrentTab());
        // The follow page's view is the production fragment's page at index 0, which matches the
        // tab chosen above.
        return production.getFragmentList().get(0).getView();
    }

    private static TextView find(View v, String text) {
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
        // 20 s wall-clock deadline; each round runs 300 ms of looper time, then checks, then
        // sleeps 100 ms.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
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
        // A fixed number of rounds; with a condition that is never true, it just waits that long.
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
