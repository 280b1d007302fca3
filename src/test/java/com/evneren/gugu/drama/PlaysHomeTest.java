/*
 * Checks the plays home and the serial page under Robolectric, seeding the stub server's store
 * directly with serials, dramas, channel contributions, tags and follows. Each test opens
 * PlaysActivity from a plain host activity, picks its captured intent with next(), builds the
 * screen from it and polls with idleUntil until rows found by row() show the seeded titles. A row
 * click is checked through the DramaSerialsActivity intent it starts and the serial id that intent
 * carries. Only the subscribe test logs in, through login(); titles end in tag so this run's rows
 * stay apart.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie.home.drama.DramaItemListFragment;
import com.evneren.gugu.module.movie.home.drama.DramaRecommendListFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.plays.PlaysActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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

/**
 * The plays home: its newest tab lists every user's drama serials, its recommend tab those channels took in; a row opens its
 * serial's page, which shows the serial with its dramas and subscribes to it; a serial that is gone shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlaysHomeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Up to six digits of the nano clock, not zero-padded: a clock of 987654321 gives 654321, so
     * titles such as Quarry 654321 match only this run's rows.
     */
    private final String tag = Long.toString(System.nanoTime() % 1_000_000L);

    @Before
    public void setUp() throws Exception {
        // Unlike the user-drama test, no account is made here; tests that need one call login().
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
    }

    @Test
    public void newestSerialsListedAndOpened() throws Exception {
        // Tidewater is seeded only to share the list; the click targets Quarry, whose id the
        // intent must carry.
        serial("Tidewater " + tag);
        String wanted = serial("Quarry " + tag);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaysActivity.open(from);
        // visible() attaches the window, whose view tree is where row() searches for list rows.
        Activity plays = Robolectric.buildActivity(PlaysActivity.class, next(PlaysActivity.class)).setup().visible().get();
        View root = plays.getWindow().getDecorView();
        assertTrue("serials never listed", idleUntil(() -> row(root, "Tidewater " + tag) != null && row(root, "Quarry " + tag) != null));

        assertTrue(row(root, "Quarry " + tag).performClick());
        Intent opened = next(DramaSerialsActivity.class);
        // The id that serial() stored reaches the page through EXTRA_DRAMA_SERIAL_ID.
        assertEquals(wanted, opened.getStringExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID));
    }

    @Test
    public void recommendTabListsContributedSerials() throws Exception {
        // Status 2 marks Lantern and Harbor as taken in, while Pending is still waiting, so only
        // the first two should appear.
        String wanted = contributed("Lantern " + tag, 2);
        contributed("Harbor " + tag, 2);
        contributed("Pending " + tag, 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaysActivity.open(from);
        PlaysActivity plays = Robolectric.buildActivity(PlaysActivity.class, next(PlaysActivity.class)).setup().visible().get();
        // The plays home is a fragment in drama_area; its tabs are its child fragments.
        Fragment home = plays.getSupportFragmentManager().findFragmentById(R.id.drama_area);
        Fragment[] tab = new Fragment[1];
        // Tabs may not exist yet, so each poll looks for a DramaRecommendListFragment that already
        // has its view.
        assertTrue("recommend tab never made", idleUntil(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getClass() == DramaRecommendListFragment.class && f.getView() != null) tab[0] = f;
            }
            return tab[0] != null;
        }));
        View root = tab[0].getView();
        assertTrue("contributed serials never listed", idleUntil(() -> row(root, "Lantern " + tag) != null && row(root, "Harbor " + tag) != null));
        // Pending's status 1 keeps it off the recommend tab.
        assertNull(row(root, "Pending " + tag));

        assertTrue(row(root, "Lantern " + tag).performClick());
        assertEquals(wanted, next(DramaSerialsActivity.class).getStringExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID));
    }

    @Test
    public void serialPageShowsItsDramasAndSubscribes() throws Exception {
        // Subscribing needs a logged-in user; login returns the id the follow row is checked
        // against.
        String me = login();
        String id = serial("Orchard " + tag);
        // Two dramas in the Orchard serial, at group_index 1 and 2.
        drama("Seedling " + tag, id, 1);
        drama("Harvest " + tag, id, 2);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaysActivity.open(from);
        View home = Robolectric.buildActivity(PlaysActivity.class, next(PlaysActivity.class)).setup().visible().get().getWindow().getDecorView();
        assertTrue("serial never listed", idleUntil(() -> row(home, "Orchard " + tag) != null));
        assertTrue(row(home, "Orchard " + tag).performClick());
        Activity page = Robolectric.buildActivity(DramaSerialsActivity.class, next(DramaSerialsActivity.class)).setup().visible().get();
        View root = page.getWindow().getDecorView();
        // The serial title is searched anywhere with find, the dramas as list rows with row.
        assertTrue("serial or its dramas never shown", idleUntil(() -> find(root, "Orchard " + tag) != null
                && row(root, "Seedling " + tag) != null && row(root, "Harvest " + tag) != null));

        TextView subscribe = (TextView) page.findViewById(R.id.subscribe_btn);
        // Before the click the button shows the subscribe label; once the store has the follow, it
        // must switch to the subscribed label.
        assertEquals(app.getString(R.string.serials_subscribe), subscribe.getText().toString());
        assertTrue(subscribe.performClick());
        assertTrue("subscription never stored", idleUntil(() -> {
            synchronized (server) {
                // A group_follows row that matches both this user and this serial shows the follow
                // reached the server; it is read under the lock like every other store access.
                return !Call.where(Call.where(server.getStore().list("group_follows"), "user_id", me), "group_id", id).isEmpty();
            }
        }));
        assertEquals(app.getString(R.string.serials_has_subscribed), subscribe.getText().toString());
    }

    @Test
    public void storyTagTabListsItsSerialsMostViewedFirstAndByTheirLastDrama() throws Exception {
        // The tag row names a story category; its tag_name is what the tab title is matched
        // against.
        String tagId = "p7t" + tag, tagName = "Sea tales " + tag;
        synchronized (server) {
            server.getStore().list("tags").add(Call.map("tag_id", tagId, "tag_name", tagName));
        }
        String cove = serial("Quiet Cove " + tag);
        String pier = serial("Busy Pier " + tag);
        serial("Untagged " + tag);
        // Both tagged serials take the tag id as category; view_num 40 against 5 decides the order
        // checked below.
        synchronized (server) {
            Map<String, Object> g = Call.where(server.getStore().list("drama_groups"), "group_id", cove).get(0);
            g.put("category", tagId);
            g.put("view_num", 5);
            g = Call.where(server.getStore().list("drama_groups"), "group_id", pier).get(0);
            g.put("category", tagId);
            g.put("view_num", 40);
        }
        // Only Quiet Cove gets dramas, so its last one is Cove two at index 2.
        drama("Cove one " + tag, cove, 1);
        drama("Cove two " + tag, cove, 2);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaysActivity.open(from);
        PlaysActivity plays = Robolectric.buildActivity(PlaysActivity.class, next(PlaysActivity.class)).setup().visible().get();
        Fragment home = plays.getSupportFragmentManager().findFragmentById(R.id.drama_area);
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        int[] at = {-1};
        // The pager's adapter may be absent, or may not yet hold the tag's page, so each poll
        // rescans every page title for the tag name.
        assertTrue("tag's tab never shown", idleUntil(() -> {
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                if (tagName.contentEquals(pager.getAdapter().getPageTitle(i))) at[0] = i;
            }
            return at[0] >= 0;
        }));
        pager.setCurrentItem(at[0]);
        Fragment[] tab = new Fragment[1];
        assertTrue("tag's list never made", idleUntil(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // Several DramaItemListFragment tabs can exist; the wanted one has this tag's id
                // as its category argument.
                if (f instanceof DramaItemListFragment && tagId.equals(f.getArguments().getString("category")) && f.getView() != null) tab[0] = f;
            }
            return tab[0] != null;
        }));
        View root = tab[0].getView();
        assertTrue("tagged serials never listed", idleUntil(() -> row(root, "Quiet Cove " + tag) != null && row(root, "Busy Pier " + tag) != null));
        assertNull(row(root, "Untagged " + tag));
        View busy = row(root, "Busy Pier " + tag), quiet = row(root, "Quiet Cove " + tag);
        // Before the switch below, tv_tag shows the view count: 40 for Busy Pier.
        assertEquals("40", ((TextView) busy.findViewById(R.id.tv_tag)).getText().toString());
        // Both rows sit in the same list, so a smaller child index means Busy Pier is listed
        // first.
        assertTrue("most viewed not first", ((ViewGroup) busy.getParent()).indexOfChild(busy) < ((ViewGroup) quiet.getParent()).indexOfChild(quiet));

        // The first view with the tv_update id under the tab is clicked; afterwards each row's
        // tv_tag is expected to show the serial's last drama.
        assertTrue(root.findViewById(R.id.tv_update).performClick());
        // Expected text for Quiet Cove: the update label, a space, then the highest group_index
        // and that drama's title, e.g. the label plus " 2.Cove two 654321".
        String last = app.getString(R.string.activity_plays_item_update) + " 2.Cove two " + tag;
        assertTrue("last drama never shown", idleUntil(() -> row(root, "Quiet Cove " + tag) != null
                && last.contentEquals(((TextView) row(root, "Quiet Cove " + tag).findViewById(R.id.tv_tag)).getText())));
    }

    @Test
    public void goneSerialPageShowsTheFailure() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The id matches no serial in the store, so loading the page has to fail.
        DramaSerialsActivity.openDetail(from, "gone-" + tag);
        Activity page = Robolectric.buildActivity(DramaSerialsActivity.class, next(DramaSerialsActivity.class)).setup().visible().get();
        View retry = page.findViewById(R.id.tv_loading_again);
        assertTrue("the failure never shown", idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        // The failure stays inside loading_view: the retry view shows while the loading text is
        // hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_loading).getVisibility());
    }

    private String login() throws InterruptedException {
        // A 137 prefix plus eight zero-padded digits of the nano clock make an eleven-character
        // phone; unlike DramaUserTest, the nanoseconds are used without dividing.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // The id is read from the saved settings after login, not from the store row.
        return SettingsManagement.getUserId();
    }

    private void drama(String title, String group, int index) {
        synchronized (server) {
            // Dramas are owned by the run's owner string; created is in whole Unix seconds, like
            // the serials'.
            server.getStore().list("dramas").add(0, Call.map("drama_id", server.getStore().newId(), "user_id", "p7-" + tag, "group_id", group,
                    "group_index", index, "title", title, "title_image", "", "category", "", "is_release", "1",
                    "created", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    /** A drama serial put forward to a channel: status 2 taken in, 1 waiting for review. */
    private String contributed(String title, int status) {
        String id = serial(title);
        synchronized (server) {
            // The channel id and the submitting user reuse the run's owner string; only obj_id and
            // status tie the row to the serial.
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", "p7-" + tag, "obj_id", id, "obj_type", "2",
                    "user_id", "p7-" + tag, "status", status, "log_id", server.getStore().newId(), "time", Call.nowToMinute()));
        }
        return id;
    }

    private String serial(String title) {
        synchronized (server) {
            // newId is taken inside the same lock as the insert, so the returned id is the one
            // stored.
            String id = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", "p7-" + tag, "title", title,
                    "title_image", "", "category", "", "desc", "", "created", String.valueOf(System.currentTimeMillis() / 1000)));
            return id;
        }
    }

    /** The next started activity of the class, skipping others (the queue is shared). */
    private static Intent next(Class<?> type) throws InterruptedException {
        // Each poll pops started intents until one names the class; the skipped ones are dropped
        // for good, while any queued after the match stay for the next call.
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " never started", idleUntil(() -> {
            Intent i;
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

    /** The row (a list's direct child) anywhere under v that shows the text. */
    private static View row(View v, String text) {
        // A RecyclerView ends the descent: its direct children are searched with find, and if none
        // matches, the search goes on with the list's siblings rather than into deeper lists.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = row(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // Unlike DramaUserTest's find, this ignores visibility, so text on a tab that is not shown
        // can still match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The same polling as in DramaUserTest: up to 20 s of wall time, with 200 ms of main looper
     * time and a 20 ms sleep per round.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
