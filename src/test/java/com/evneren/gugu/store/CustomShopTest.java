/*
 * Checks that a serial's custom shop, stored on the stub server under the serial's group id,
 * reaches both the comic reader's end panel and a movie single's end panel. seed writes a one-page
 * comic plus a shop of the given size under a group id that carries that size. open launches the
 * reader through ReadComicUtil, and readToTheEnd scrolls past the last page so the end panel
 * appears. The tests then look for the shop's texts anywhere in the window with find, tap them and
 * read the opened page's url through web. A shop of two goods must not show at all.
 */
package com.evneren.gugu.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.custom_shop.CustomShopInfo;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.read.cover.MovieCoverFragment;
import com.evneren.gugu.module.movie.read.player.MoviePlayFragment;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A serial's own shop under its comics and movie singles: its goods show in the reader and open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class CustomShopTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Run-unique prefix for every title, url and group id, so rows left in the shared store by
     * other runs cannot match find's exact-text search.
     */
    private final String tag = "S" + System.nanoTime() % 1_000_000L;

    @Test
    public void theShopShowsItsGoodsAndOpensTheirPages() throws Exception {
        String comicId = seed(3);
        ReadComicActivity reader = open(comicId);
        // the shop sits in the panel that opens at the comic's end
        readToTheEnd(reader);
        // and comes below the author's words in the panel's list
        RecyclerView panel = reader.findViewById(R.id.view_comic_recycler);
        // The shop comes last in the panel's list, so scrolling to the last position gets its row
        // bound.
        panel.scrollToPosition(panel.getAdapter().getItemCount() - 1);
        // Both the first and the third of the three goods must be on screen.
        assertTrue("the goods never showed", idleUntil(() -> find(reader.getWindow().getDecorView(), tag + " goods 0") != null
                && find(reader.getWindow().getDecorView(), tag + " goods 2") != null));
        assertTrue(find(reader.getWindow().getDecorView(), tag + " shop") != null);
        // a goods opens its own page, "more" the shop's
        shadowOf(app).clearNextStartedActivities();
        // The goods title is tapped through its parent row; the row for goods 1 must open the url
        // ending in -1.
        assertTrue(((View) find(reader.getWindow().getDecorView(), tag + " goods 1").getParent()).performClick());
        assertEquals(server.getBaseUrl() + "/goods-" + tag + "-1", web());
        // The shop title's parent row holds the more button, which opens the shop's own url.
        View shopRow = (View) find(reader.getWindow().getDecorView(), tag + " shop").getParent();
        assertTrue(shopRow.findViewById(R.id.tv_more).performClick());
        assertEquals(server.getBaseUrl() + "/shop-" + tag, web());
    }

    @Test
    public void theShopRowBoundAgainKeepsItsGoodsOnce() throws Exception {
        ReadComicActivity reader = open(seed(3));
        readToTheEnd(reader);
        RecyclerView panel = reader.findViewById(R.id.view_comic_recycler);
        panel.scrollToPosition(panel.getAdapter().getItemCount() - 1);
        assertTrue("the shop never showed", idleUntil(() -> find(reader.getWindow().getDecorView(), tag + " shop") != null));
        // the panel's list is refreshed, so its rows are bound again with the same shop
        panel.getAdapter().notifyDataSetChanged();
        // One idle round lets the rebind run.
        idleUntil(() -> false, 1);
        // The shop title's grandparent is the row that holds both the title and the goods' inner
        // list.
        View shopRow = (View) find(reader.getWindow().getDecorView(), tag + " shop").getParent().getParent();
        // Still three items after rebinding, so the shop's goods were not appended to the inner
        // list a second time.
        assertEquals(3, ((RecyclerView) shopRow.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aShopOfTwoGoodsIsNotShown() throws Exception {
        ReadComicActivity reader = open(seed(2));
        TextActionTitleBar title = reader.findViewById(R.id.title_bar);
        // Waits for the comic's title, so the reader has loaded before the end panel is judged.
        assertTrue(idleUntil(() -> (tag + " comic").contentEquals(title.getTitleTextView().getText())));
        readToTheEnd(reader);
        idleUntil(() -> false, 3);
        // The end panel is showing, so the absent goods and shop texts are not explained by a
        // closed panel.
        assertTrue(reader.findViewById(R.id.view_comic_recycler).isShown());
        assertNull(find(reader.getWindow().getDecorView(), tag + " goods 0"));
        assertNull(find(reader.getWindow().getDecorView(), tag + " shop"));
    }

    @Test
    public void aMovieSinglesEndPanelCarriesItsSerialsShop() throws Exception {
        String singleId = "ms" + tag;
        synchronized (server) {
            // A movie single in its own group, owned by a fresh user, with has_buy set to 1 and
            // purchase_type 0.
            server.getStore().list("movie_singles").add(Call.map("single_id", singleId, "title", tag + " movie",
                    "group_id", "G" + tag + "m", "owner_id", server.getStore().newUser().get("user_id"), "comment_num", 0,
                    "has_buy", 1, "purchase_type", 0));
        }
        // The single's group gets a three-goods shop, the size that does show in the reader tests.
        shop("G" + tag + "m", 3);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Queues the movie screen's intent, which the next line takes from the queue to build the
        // activity.
        MoviePresenter.readMovieSingle(app, singleId, false);
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Up to 150 rounds, about 33 seconds of wall time, for the cover fragment to finish
        // loading.
        assertTrue("no cover", idleUntil(() -> current(movie) instanceof MovieCoverFragment
                && current(movie).getView().findViewById(R.id.cl_loading).getVisibility() == View.GONE, 150));
        assertTrue(current(movie).getView().findViewById(R.id.sdv_skip).performClick());
        assertTrue("no reading screen", idleUntil(() -> current(movie) instanceof MoviePlayFragment, 150));
        // the shop comes in the single's end panel (which the player opens after the last scene), under its header
        RecyclerView panel = current(movie).getView().findViewById(R.id.cl_expand).findViewById(R.id.recycler_view);
        CustomShopInfo[] shop = new CustomShopInfo[1];
        // Polls the adapter's data rather than views: row 0 is the header, and row 1 must be the
        // shop model.
        assertTrue("the shop never came", idleUntil(() -> {
            List<?> rows = ((BaseRecyclerAdapter) panel.getAdapter()).getData();
            shop[0] = rows.size() > 1 && rows.get(1) instanceof CustomShopInfo ? (CustomShopInfo) rows.get(1) : null;
            return shop[0] != null;
        }));
        assertEquals(tag + " shop", shop[0].title);
        assertEquals(3, shop[0].list.size());
        // The third goods keeps the url that seed order gave it, ending in -2.
        assertEquals(server.getBaseUrl() + "/goods-" + tag + "-2", shop[0].list.get(2).url);
    }

    private static Fragment current(MovieActivity a) {
        // Whichever fragment the movie screen currently shows in fl_container.
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void readToTheEnd(ReadComicActivity reader) throws InterruptedException {
        TextActionTitleBar title = reader.findViewById(R.id.title_bar);
        assertTrue(idleUntil(() -> title.getTitleTextView().getText().length() > 0));
        RecyclerView pages = reader.findViewById(R.id.rv_comic);
        assertTrue(idleUntil(() -> pages.getAdapter().getItemCount() > 0));
        // A scroll far larger than the seeded page height reaches the end of the one-page comic.
        pages.scrollBy(0, 100_000);
        idleUntil(() -> false, 3);
    }

    /** A comic of a serial whose shop holds the given number of goods; returns the comic's id. */
    private String seed(int goods) {
        synchronized (server) {
            // The store's new id is parsed as an int, so the comic's id is numeric.
            int id = Integer.parseInt(server.getStore().newId());
            // The goods count is part of the group id, so shops of different sizes seeded in one
            // run stay apart.
            String groupId = "G" + tag + goods;
            String key = "comics/" + id + "/data.json";
            // The comic's data file holds a single block of 800 by 1200.
            server.getStore().files.put(key, ("{\"blocks\":[{\"type\":\"block\",\"order\":0,\"block_width\":800,"
                    + "\"block_height\":1200,\"block_filename\":\"p1.jpg\",\"block_id\":\"b1\"}]}").getBytes(StandardCharsets.UTF_8));
            server.getStore().list("comics").add(Call.map("id", id, "title", tag + " comic", "data_json", key,
                    "author_id", "1", "comments", 0, "likes", 0, "views", 0, "group_id", groupId));
            shop(groupId, goods);
            return String.valueOf(id);
        }
    }

    /** The serial's shop with the given number of goods. */
    private void shop(String groupId, int goods) {
        synchronized (server) {
            List<Map<String, Object>> list = new ArrayList<>();
            // Goods n is titled with the tag plus goods n and points at base/goods-tag-n, which
            // the tests match exactly.
            for (int n = 0; n < goods; n++) {
                list.add(Call.map("title", tag + " goods " + n, "title_image", "", "url", server.getBaseUrl() + "/goods-" + tag + "-" + n));
            }
            server.getStore().list("custom_shops").add(Call.map("group_id", groupId, "title", tag + " shop",
                    "url", server.getBaseUrl() + "/shop-" + tag, "list", list));
        }
    }

    private ReadComicActivity open(String comicId) {
        // Only queues the reader's intent; the next lines build the activity from it.
        ReadComicUtil.open(app, comicId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ReadComicActivity.class, intent).setup().get();
    }

    /** The url of the web page the app opened last. */
    private String web() throws InterruptedException {
        // Takes one queued start per round, skips any that is not the web screen, and keeps the
        // first web one it meets; the assertion fails if none comes within 20 seconds.
        Intent[] web = new Intent[1];
        assertTrue(idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && GuguWebActivity.class.getName().equals(i.getComponent().getClassName())) {
                web[0] = i;
            }
            return web[0] != null;
        }));
        return web[0].getStringExtra(GuguWebActivity.KEY_URL);
    }

    private static TextView find(View v, String text) {
        // Depth-first search for the first shown TextView whose text equals the given string
        // exactly; hidden matches are skipped.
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

    /**
     * Polls done for up to 20 seconds, advancing the main looper 200 ms and sleeping 20 ms per
     * round, with a final check after the deadline.
     */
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

    /**
     * At most the given number of rounds of about 220 ms; with a never-true condition it acts as a
     * fixed wait.
     */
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
