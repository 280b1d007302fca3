/*
 * Checks the liked card on another user's home tab and the liked-serials list it opens. The first
 * test seeds a comic serial and a drama serial liked by a fan and follows the card into the list.
 * There the logged-in viewer likes the comic and opens the drama's page. The second test stores 53
 * likes and loads page 1 of 50, then holds the server's answer to page 2 while a refresh shows a
 * newer list. It checks the late page is not appended, then that the next load brings the
 * refreshed page 2. Store edits hold the server's lock, and waits pump the main looper through
 * idleUntil.
 */
package com.evneren.gugu.another;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManLodeMoreView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.module.comic.another.userlike.UserLikeListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Another user's home tab: the card of the serials they liked opens the full list, where the viewer likes one too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnotherLikedTest {
    /**
     * One server object is shared through the application class; store edits hold its monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLikedCardOpensTheirLikedSerials() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until start-up has launched a following activity before logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // logIn registers and signs in a new viewer and returns its id, used to find the viewer's
        // like later.
        String me = logIn();
        String tag = String.valueOf(System.nanoTime() % 1000000), fan, saga = server.getStore().newId(), reel = server.getStore().newId();
        synchronized (server) {
            Map<String, Object> artist = server.getStore().newUser();
            // The artist's nickname is what the list rows show as the maker.
            artist.put("nickname", "maker" + tag);
            fan = (String) server.getStore().newUser().get("user_id");
            server.getStore().list("comic_groups").add(0, Call.map("group_id", saga, "user_id", artist.get("user_id"),
                    "name", "Saga " + tag, "title_image", "", "created", "1700000000"));
            server.getStore().list("drama_groups").add(0, Call.map("group_id", reel, "user_id", artist.get("user_id"),
                    "title", "Reel " + tag, "title_image", "", "created", "1700000000"));
            // Each like's obj_type pairs with the kind of group it points at in this store: "13"
            // with drama_groups, "3" with comic_groups.
            server.getStore().list("group_likes").add(0, Call.map("obj_type", "13", "obj_id", reel, "user_id", fan));
            server.getStore().list("group_likes").add(0, Call.map("obj_type", "3", "obj_id", saga, "user_id", fan));
        }

        // The page opens for the fan, whose likes fill the card.
        AnotherNewActivity.open(app, fan);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, next(AnotherNewActivity.class)).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        assertTrue("page not loaded", idleUntil(() -> pager.getAdapter() != null));
        Fragment home = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // The card is ready once both liked titles are shown in the home tab's view.
        assertTrue("liked card never shown", idleUntil(() -> home.getView() != null && find(home.getView(), "Saga " + tag) != null && find(home.getView(), "Reel " + tag) != null));

        assertTrue(home.getView().findViewById(R.id.iv_more).performClick());
        // visible() attaches the window so row can find laid-out rows.
        Activity list = Robolectric.buildActivity(UserLikeListActivity.class, next(UserLikeListActivity.class)).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // row returns null until a row is laid out, so this wait also covers the list loading.
        assertTrue("liked serials never listed", idleUntil(() -> row(rows, "Saga " + tag) != null && row(rows, "Reel " + tag) != null));
        // Rows show the serial's maker, not the fan whose likes are listed.
        assertEquals("maker" + tag, ((TextView) row(rows, "Saga " + tag).findViewById(R.id.tv_nickname)).getText().toString());

        // the viewer likes the comic serial from the list
        View like = row(rows, "Saga " + tag).findViewById(R.id.iv_like);
        // Not selected yet, as the viewer has not liked this serial.
        assertFalse(like.isSelected());
        assertTrue(like.performClick());
        // The wait ends once a like row for the viewer and this serial exists in the store.
        assertTrue("like never stored", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("group_likes"), "user_id", me), "obj_id", saga).isEmpty();
            }
        }));
        // Tapping the drama's image opens its serial page, with the group id passed as an extra.
        assertTrue(row(rows, "Reel " + tag).findViewById(R.id.title_img).performClick());
        assertEquals(reel, next(DramaSerialsActivity.class).getStringExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID));
    }

    /** Pulled to refresh while the next page is still loading: that late old page is not added to the refreshed list. */
    @Test
    public void aPageAskedBeforeARefreshIsNotAddedToTheRefreshedList() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        logIn();
        String tag = String.valueOf(System.nanoTime() % 1000000), fan, artist;
        List<String> expected = new ArrayList<>();
        synchronized (server) {
            artist = (String) server.getStore().newUser().get("user_id");
            fan = (String) server.getStore().newUser().get("user_id");
            // like inserts at index 0, so the latest like comes first: the list is expected as
            // Saga 53 down to Saga 1.
            for (int i = 1; i <= 53; i++) like(fan, artist, "Saga " + i + " " + tag);
        }
        for (int i = 53; i >= 1; i--) expected.add("Saga " + i + " " + tag);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserLikeListActivity.open(new ContextProxy(from), fan);
        UserLikeListActivity list = Robolectric.buildActivity(UserLikeListActivity.class, next(UserLikeListActivity.class)).setup().visible().get();
        // Page 1 holds 50 titles, Saga 53 to Saga 4; the other 3 are left for page 2.
        assertTrue("page 1 never listed", idleUntil(() -> titles(list).equals(expected.subList(0, 50))));

        // page 2 is answered as the list stood when it was asked, but only after the refresh has been shown
        String key = "UserHomePage/get_like_book_info";
        // The store's own action for the key is kept so it can be put back in the finally block.
        StubServer.Action liked = action(key);
        // held is 0 before page 2 is asked, 1 while its answer is held, and 2 once released.
        int[] held = {0};
        // Only the first page-2 request is held, and only after its answer is computed; other
        // pages and later requests pass straight through.
        server.on(key, c -> {
            Object answer = liked.run(c);
            if ("2".equals(c.p("page")) && held[0] == 0) {
                held[0] = 1;
                // waiting on the server's lock lets it answer the refresh meanwhile
                for (long end = System.currentTimeMillis() + 20_000; held[0] == 1 && System.currentTimeMillis() < end; ) c.server.wait(50);
            }
            return answer;
        });
        ChuManRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        View footer = null;
        // The load-more footer is looked up among the layout's children; if several match, the
        // last one wins.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ChuManLodeMoreView) footer = refresh.getChildAt(i);
        }
        // An effectively final copy, so the lambdas below can read the footer.
        View loading = footer;
        try {
            // Asks for page 2, which the wrapper now holds.
            refresh.startLoadMore();
            assertTrue("page 2 never asked", idleUntil(() -> {
                synchronized (server) {
                    return held[0] == 1;
                }
            }));
            // meanwhile the fan likes one more serial, and the viewer pulls the list to refresh
            synchronized (server) {
                // Fresh is liked after page 2 was computed, so it appears only in the refreshed
                // list.
                like(fan, artist, "Fresh " + tag);
            }
            refresh.startRefresh();
            // After the refresh, page 1 is Fresh followed by Saga 53 to Saga 5, which pushes Saga
            // 4 onto page 2.
            expected.add(0, "Fresh " + tag);
            assertTrue("the refresh never shown", idleUntil(() -> titles(list).equals(expected.subList(0, 50))));
            synchronized (server) {
                // Releases the held page 2 while the refreshed list is shown.
                held[0] = 2;
                server.notifyAll();
            }
            // A hidden footer shows the late page-2 reply has been handled.
            assertTrue("page 2 never answered", idleUntil(() -> loading.getVisibility() == View.GONE));
        } finally {
            // Releasing again and restoring the action stop a failed assertion from leaving the
            // server thread waiting or the wrapper in place.
            synchronized (server) {
                held[0] = 2;
                server.notifyAll();
            }
            server.on(key, liked);
        }
        // Appending the old page 2 (Saga 3, 2, 1) here would have skipped Saga 4 and changed the
        // list.
        assertEquals("the old page was added to the refreshed list", expected.subList(0, 50), titles(list));

        // the next pull loads the refreshed list's page 2
        refresh.startLoadMore();
        // The wait needs all 54 titles and a hidden footer before the exact order is compared.
        assertTrue("page 2 never listed", idleUntil(() -> titles(list).size() >= expected.size() && loading.getVisibility() == View.GONE));
        assertEquals(expected, titles(list));
    }

    /** The fan likes a new comic serial of the artist (latest like first). */
    private void like(String fan, String artist, String name) {
        // The group and its like both go to the front of their lists, so this like counts as the
        // newest.
        String saga = server.getStore().newId();
        server.getStore().list("comic_groups").add(0, Call.map("group_id", saga, "user_id", artist,
                "name", name, "title_image", "", "created", "1700000000"));
        server.getStore().list("group_likes").add(0, Call.map("obj_type", "3", "obj_id", saga, "user_id", fan));
    }

    /** The titles the list holds, in order. */
    private static List<String> titles(UserLikeListActivity list) {
        // Only ComicUserGroupListInfo items add a title; other content items are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getContents().size(); i++) {
            Object o = list.getAdapter().getContents().get(i);
            if (o instanceof ComicUserGroupListInfo) out.add(((ComicUserGroupListInfo) o).title);
        }
        return out;
    }

    /** The stub server's action for the key, to put back after a test's replacement. */
    @SuppressWarnings("unchecked")
    private StubServer.Action action(String key) throws Exception {
        // Reads the server's private actions map by reflection; it returns null when nothing is
        // registered under the key.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("actions");
        f.setAccessible(true);
        return ((Map<String, StubServer.Action>) f.get(server)).get(key);
    }

    private String logIn() throws InterruptedException {
        // Phone is 134 followed by eight clock digits, so each call registers a new account.
        String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "secret1");
        }
        Object[] login = new Object[1];
        // The one-slot array receives either the profile or the error; the next assertion also
        // fails when an error arrived.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin() && !(login[0] instanceof Throwable));
        // The id comes from the stored record, not from the app's settings.
        return (String) user.get("user_id");
    }

    /** The next started activity of the class, skipping others (the queue is shared). */
    private static Intent next(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " never started", idleUntil(() -> {
            Intent i;
            // Each poll drains the application's queue, so intents for other classes started
            // meanwhile are consumed here.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** The laid-out row of the list that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently laid out as children are searched, so rows not yet bound or scrolled
        // away give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View find(View v, String text) {
        // A null view is neither TextView nor ViewGroup, so it falls through to null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks before each step, then advances the looper 200 ms and sleeps 20 ms; after 20 s of
        // wall time it returns false.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
