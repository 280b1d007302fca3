/*
 * Robolectric tests of closing a recommend box and of the tag chooser, run against the stub back
 * end. Each test registers a fresh phone user in the store and seeds reasons, boxes or tags whose
 * ids begin with a per-instance tag. It then logs in through AccountRepository, waits for the
 * result, builds HomeActivity or a bare Activity, and drives the close icon, reasons dialog and
 * chooser by clicks. Results are checked both on screen and in the store: the reduced_works rows,
 * the user record's tag_ids, or what the chooser's callback received. Tagged boxes are removed in
 * tearDown, and reasons and tags in each test's finally block.
 */
package com.evneren.gugu.home;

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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.dialog.ChooseLikeTagDialog;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Closing a recommend box: its close button offers the back end's reasons; choosing one removes the box from the
 * feed, and the feed the back end gives that user afterwards leaves it out, while the other box stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class ReduceRecommendTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-instance prefix: "R" plus nanoTime modulo 1,000,000. Seeded ids and titles start with
     * it, so finds and cleanup touch only this run's rows.
     */
    private final String tag = "R" + System.nanoTime() % 1_000_000L;

    @After
    public void tearDown() {
        synchronized (server) {
            // Only this run's boxes are removed; any other boxes stay in the list.
            server.getStore().list("recommend_boxes").removeIf(b -> String.valueOf(b.get("id")).startsWith(tag));
        }
    }

    @Test
    public void aClosedBoxLeavesTheFeedForGood() throws Exception {
        // Grants every permission the manifest requests. There is no shared setup method, so each
        // test that builds HomeActivity does this itself.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String phone = String.format("131%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            List<Map<String, Object>> reasons = server.getStore().list("reduce_reasons");
            // The two reasons are added only when the store holds none; the test later clicks the
            // one named "Fewer of these tags".
            if (reasons.isEmpty()) {
                reasons.add(Call.map("name", "Not interested in this work", "tag", "work", "is_need_jump", 0));
                reasons.add(Call.map("name", "Fewer of these tags", "tag", "tags", "is_need_jump", 0));
            }
            // addComicBox takes no lock itself, so it is called inside this synchronized block.
            addComicBox(1);
            addComicBox(2);
        }
        Object[] login = new Object[1];
        // The one-element array takes either the emitted value or the error, so the wait ends on
        // both; isLogin below then confirms success.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(SettingsManagement.isLogin());

        RecyclerView feed = openFeed();
        assertTrue(idleUntil(() -> find(feed, tag + " serial 1") != null && find(feed, tag + " serial 2") != null));
        View card = cardOf(feed, find(feed, tag + " serial 2"));
        // The close icon belongs to serial 2's card, so only that box should leave the feed.
        assertTrue(card.findViewById(R.id.iv_close).performClick());
        // Waits until the latest dialog is showing and its decor view holds the reason text.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fewer of these tags") != null));
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertTrue(find(reasons.getWindow().getDecorView(), "Fewer of these tags").performClick());
        assertTrue(idleUntil(() -> find(feed, tag + " serial 2") == null));
        assertTrue(find(feed, tag + " serial 1") != null);
        synchronized (server) {
            // Rows are matched by obj_id, which is the serial id "<tag>-s2" rather than the box
            // id. Exactly one row must exist, and it must carry the chosen reason's tag.
            List<Map<String, Object>> closed = Call.where(server.getStore().list("reduced_works"), "obj_id", tag + "-s2");
            assertEquals(1, closed.size());
            assertEquals("tags", closed.get(0).get("reason_tag"));
        }

        // a new visit: the back end leaves the closed box out
        RecyclerView again = openFeed();
        // A freshly built HomeActivity reloads the feed from the back end, so serial 2's absence
        // there comes from the server's reply, not from the earlier screen.
        assertTrue(idleUntil(() -> find(again, tag + " serial 1") != null));
        assertTrue(find(again, tag + " serial 2") == null);
    }

    /** The reason that asks for the user's tags opens the tag chooser with the back end's tags; three picked are kept as the user's. */
    @Test
    public void theTagReasonOpensTheTagChooserAndKeepsThePickedTags() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String phone = String.format("131%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> me;
        // A reason with is_need_jump 1. The map is kept in a variable so finally removes this
        // exact entry.
        Map<String, Object> jump = Call.map("name", tag + " pick my tags", "tag", "like", "is_need_jump", 1);
        List<Map<String, Object>> tags = server.getStore().list("tags");
        synchronized (server) {
            // register returns the user's store record, which is read at the end for the saved
            // tags.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            server.getStore().list("reduce_reasons").add(jump);
            for (int i = 1; i <= 3; i++) {
                // Tag ids run "<tag>t1" to "<tag>t3" and names "<tag> tag 1" to "<tag> tag 3".
                tags.add(Call.map("id", tag + "t" + i, "name", tag + " tag " + i, "image", ""));
            }
            addComicBox(3);
        }
        try {
            Object[] login = new Object[1];
            AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
            assertTrue(idleUntil(() -> login[0] != null));
            RecyclerView feed = openFeed();
            assertTrue(idleUntil(() -> find(feed, tag + " serial 3") != null));
            // Closing serial 3's box, the only one this test seeds, brings up the reasons dialog.
            Shown.tap(cardOf(feed, find(feed, tag + " serial 3")).findViewById(R.id.iv_close));
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tag + " pick my tags") != null));
            assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tag + " pick my tags").performClick());

            // The chooser is searched from the feed's root view, not the reasons dialog's. Its
            // last tag must be both found and in the window before picking starts.
            View content = feed.getRootView();
            assertTrue("tags not shown", idleUntil(() -> find(content, tag + " tag 3") != null && Shown.inWindow(find(content, tag + " tag 3"))));
            for (int i = 1; i <= 3; i++) {
                // Each tag's name TextView shares a parent with its sdv_bg image, which is what
                // gets tapped to pick it; picks go in order 1, 2, 3.
                Shown.tap(((View) find(content, tag + " tag " + i).getParent()).findViewById(R.id.sdv_bg));
            }
            Shown.tap(content.findViewById(R.id.iv_submit));
            // The chooser counts as closed once iv_submit can no longer be found under the root.
            assertTrue("chooser not closed", idleUntil(() -> content.findViewById(R.id.iv_submit) == null));
            synchronized (server) {
                // The ids are joined by commas in pick order, e.g. "R42017t1,R42017t2,R42017t3".
                assertEquals(tag + "t1," + tag + "t2," + tag + "t3", me.get("tag_ids"));
            }
        } finally {
            synchronized (server) {
                // Reasons and tags are removed even on failure, so later tests see the store as it
                // was.
                server.getStore().list("reduce_reasons").remove(jump);
                tags.removeIf(t -> String.valueOf(t.get("id")).startsWith(tag));
            }
        }
    }

    /** Whoever opens the tag chooser hears of the tags it saved. */
    @Test
    public void theTagChooserReportsTheSavedTagsToItsOpener() throws Exception {
        String phone = String.format("131%08d", System.nanoTime() % 100_000_000L);
        List<Map<String, Object>> tags = server.getStore().list("tags");
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            for (int i = 1; i <= 3; i++) {
                tags.add(Call.map("id", tag + "t" + i, "name", tag + " tag " + i, "image", ""));
            }
        }
        try {
            Object[] login = new Object[1];
            AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
            assertTrue(idleUntil(() -> login[0] != null));
            // A bare Activity hosts the chooser, so only the dialog's own loading and callback are
            // under test.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            StringBuilder told = new StringBuilder();
            // The callback appends each chosen tag's id and a comma, so three picks leave a
            // trailing comma in the expected string.
            ChooseLikeTagDialog.show(host, chosen -> chosen.forEach(t -> told.append(t.id).append(',')));
            View content = host.getWindow().getDecorView();
            assertTrue("tags not shown", idleUntil(() -> find(content, tag + " tag 3") != null));
            for (int i = 1; i <= 3; i++) {
                // performClick is true only when the image has a click listener.
                assertTrue(((View) find(content, tag + " tag " + i).getParent()).findViewById(R.id.sdv_bg).performClick());
            }
            assertTrue(content.findViewById(R.id.iv_submit).performClick());
            // The wait ends as soon as the callback has written anything.
            assertTrue("nothing reported", idleUntil(() -> told.length() > 0));
            assertEquals(tag + "t1," + tag + "t2," + tag + "t3,", told.toString());
        } finally {
            synchronized (server) {
                tags.removeIf(t -> String.valueOf(t.get("id")).startsWith(tag));
            }
        }
    }

    /** A single-comic box (type 6) holding one comic serial (type 3). */
    private void addComicBox(int n) {
        Map<String, Object> serial = Call.map("id", tag + "-s" + n, "type", 3, "title", tag + " serial " + n,
                "image", "", "hot_num", n, "tags", Arrays.asList("fun"));
        // No lock is taken here; each caller holds the server's monitor. The type 6 box with its
        // one serial entry goes to the front of the list.
        server.getStore().list("recommend_boxes").add(0, Call.map("id", tag + "-b" + n, "type", 6, "title", "box " + n,
                "_serials_json", Arrays.asList(Call.map("obj", serial))));
    }

    /** The home screen; its home tab shows the recommend page. */
    private RecyclerView openFeed() {
        // setup() runs create, start and resume, and three fixed rounds let the fragments attach.
        // Unlike the feed test, this does not assert the current tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        idleUntil(() -> false, 3);
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Index 1 of the ProductionFragment's fragment list is the recommend page; its
        // recycler_view is the feed.
        RecyclerView feed = production.getFragmentList().get(1).getView().findViewById(R.id.recycler_view);
        assertNotNull(feed);
        return feed;
    }

    /**
     * Climbs parents from inner until it reaches the direct child of feed, which is the card;
     * inner must sit inside feed.
     */
    private static View cardOf(RecyclerView feed, View inner) {
        View v = inner;
        while (v.getParent() != feed) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView find(View v, String text) {
        // Depth-first search for a shown TextView whose text, turned into a String, equals text
        // exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString()) && v.isShown()) {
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
        // Polls for up to 20 seconds of wall-clock time. Each pass advances the main looper 300
        // ms, checks, then sleeps 100 ms so background work can post; a last check follows the
        // deadline.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; later sleeps then throw at once, so polling
                // continues without pause.
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Same step as above but for a fixed number of rounds; with a supplier that never holds,
        // it is a plain pause.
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
