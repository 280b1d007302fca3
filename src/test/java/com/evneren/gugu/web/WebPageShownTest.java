/*
 * Renders web screens in Robolectric's native graphics mode and checks what they draw. Pages and
 * images are stored in the stub server's file store under keys made unique by a per-test tag. A
 * WebView counts as showing an image when a sampled pixel of its drawing equals that image's fill
 * colour. The first test opens GuguWebActivity on a stored page. The rest go through startReading,
 * which seeds a serial, its comics, the comic's JSON and block image, then taps the serial
 * screen's Start until H5Activity starts and returns that reader. Loading counts as over when the
 * latest dialog is not a showing CustomProgressDialog.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.widget.CustomProgressDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.user.activity.ReadHistoryActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Web pages show what the back end's host serves them, and a serial's "Start" reads its comic in the web reader, which keeps it in the reading history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageShownTest {
    /**
     * Two distinct fill colours, so each test looks for the image it stored itself; PNG is
     * lossless, so the exact pixel comparison in shows can find the fill.
     */
    private static final int SEA = 0xff3b6ea5, SAND = 0xffe8c872;
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own tag and its own store
     * keys.
     */
    private final String tag = "w" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void aWebPageShowsItsTitleAndPictureAndClosesItsLoading() throws Exception {
        // The page below refers to this picture by a relative name, so both are stored in the same
        // folder.
        store("m/" + tag + "/picture.png", png(SAND));
        store("m/" + tag + "/index.html", ("<html><head><title>Tide tables</title></head><body><p>High water at noon</p>"
                + "<img src=\"picture.png\"></body></html>").getBytes(StandardCharsets.UTF_8));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL names the folder with its trailing slash, not index.html; the plain activity is
        // wrapped in a ContextProxy for open.
        GuguWebActivity.open(new ContextProxy(from), server.getBaseUrl() + "m/" + tag + "/");
        GuguWebActivity page = Robolectric.buildActivity(GuguWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = page.getWebView();
        // Loading is over once no CustomProgressDialog is showing.
        assertTrue("the page never finished loading", idleUntil(() -> !loading()));
        // The WebView's title must come from the page's title element.
        assertEquals("Tide tables", web.getTitle());
        assertTrue("the page's picture is not shown", shows(web, SAND));
    }

    @Test
    public void aSerialsStartReadsItsComicsPagesInTheWebReader() throws Exception {
        H5Activity read = startReading();
        WebView web = (WebView) ((ViewGroup) read.findViewById(R.id.web_parent)).getChildAt(0);
        assertTrue("the comic's page is not shown", idleUntil(() -> !loading() && shows(web, SEA)));
    }

    /** The comic read in the web reader is in the reading history that the me tab opens. */
    @Test
    public void aComicReadInTheWebReaderShowsInTheReadingHistory() throws Exception {
        // Reads the comic through the same path as the previous test before opening the history.
        WebView web = (WebView) ((ViewGroup) startReading().findViewById(R.id.web_parent)).getChildAt(0);
        assertTrue("the comic was never read", idleUntil(() -> !loading() && shows(web, SEA)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReadHistoryActivity.open(from);
        Activity history = Robolectric.buildActivity(ReadHistoryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The history's list must hold a view whose text equals the comic's title exactly.
        assertTrue("the comic is not in the history", idleUntil(() -> find(history.findViewById(R.id.rv_content), "First Night " + tag) != null));
    }

    /** The reader's bottom bar (comment, like, gift) lies under the page, on screen and on top: a finger on comment opens the comment screen. */
    @Test
    public void theReadersBottomBarTakesAFinger() throws Exception {
        H5Activity read = startReading();
        WebView web = (WebView) ((ViewGroup) read.findViewById(R.id.web_parent)).getChildAt(0);
        assertTrue("the comic was never read", idleUntil(() -> !loading() && shows(web, SEA)));
        // Each of the four views must lie in the window; the resource entry name becomes the
        // failure message.
        for (int id : new int[] {R.id.title_bar, R.id.relativeLayoutComment, R.id.linearLayoutLike, R.id.linearLayoutAward}) {
            assertTrue(read.getResources().getResourceEntryName(id), Shown.inWindow(read.findViewById(id)));
        }
        Shown.tap(read.findViewById(R.id.relativeLayoutComment));
        // Any started activity counts as the tap having opened something.
        assertTrue("comment opened nothing", idleUntil(() -> shadowOf(read).getNextStartedActivity() != null));
    }

    /** A serial with one comic, as the feed's serial card opens it; its "Start" opens the reader. */
    private H5Activity startReading() throws Exception {
        // the start config names no reader version: comics open in the web reader
        SettingsManagement.global().put("local_comic_read", 0);
        // Ids come from the store's newId, as strings; the comic's id is parsed to an int below.
        String serial, comic;
        synchronized (server) {
            Object author = server.getStore().newUser().get("user_id");
            serial = server.getStore().newId();
            comic = server.getStore().newId();
            // add(0, ...) puts the serial at the head of the group list.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", serial, "user_id", author, "name", "Lighthouse",
                    "title_image", "", "summary", "", "tags", "", "created", "1700000000"));
            // published, as an operator's list holds it: with no state (only a draft has state 0)
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(comic), "title", "First Night " + tag, "group_id", serial,
                    "group_index", "1", "author_id", author, "likes", 0, "last_updated", "1700000000",
                    "data_json", "app/comics/jsons/" + tag + ".json"));
            // a later chapter, which the serial's lists put first
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(server.getStore().newId()), "title", "Second Night",
                    "group_id", serial, "group_index", "2", "author_id", author, "state", 1, "likes", 0, "last_updated", "1700086400", "data_json", ""));
        }
        // One block of 320×450 pointing at the block image, which png makes 160×225: half in each
        // dimension, so the aspect ratio matches (320/160 = 450/225 = 2).
        store("app/comics/jsons/" + tag + ".json", ("{\"blocks\":[{\"type\":\"block\",\"order\":0,\"block_width\":320,\"block_height\":450,"
                + "\"block_filename\":\"app/comics/blocks/" + tag + ".png\"}]}").getBytes(StandardCharsets.UTF_8));
        store("app/comics/blocks/" + tag + ".png", png(SEA));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.read(from, serial);
        Activity serialPage = Robolectric.buildActivity(ComicSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // the footer names the first chapter, which Start opens
        TextView footer = serialPage.findViewById(R.id.tv_last_read);
        // Waits until the footer names the first chapter exactly.
        assertTrue("the footer never named the first chapter", idleUntil(() -> ("First Night " + tag).contentEquals(footer.getText())));
        View start = serialPage.findViewById(R.id.btn_read);
        Intent[] reader = new Intent[1];
        // Clicks Start on every poll, so a tap made before the screen is ready is simply repeated
        // until an activity starts.
        assertTrue("Start opened no reader", idleUntil(() -> {
            start.performClick();
            reader[0] = shadowOf(app).getNextStartedActivity();
            return reader[0] != null;
        }));
        // With local_comic_read set to 0, the reader that starts must be H5Activity.
        assertEquals(H5Activity.class.getName(), reader[0].getComponent().getClassName());
        // The reader must receive the first chapter's id, not the later chapter's.
        assertEquals(comic, reader[0].getStringExtra(Constants.KEY_H5_COMIC_ID));
        // Builds the reader from the intent Start produced.
        return Robolectric.buildActivity(H5Activity.class, reader[0]).setup().get();
    }

    private static View find(View v, String text) {
        // Matches only a TextView whose whole text equals the given text; the search is
        // depth-first and returns null if none matches.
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
     * Writes to the shared store while holding the server's monitor.
     */
    private void store(String key, byte[] bytes) {
        synchronized (server) {
            server.getStore().files.put(key, bytes);
        }
    }

    private static byte[] png(int color) {
        // Fills a 160×225 ARGB bitmap with one colour and encodes it as PNG; the quality value
        // does not change PNG's lossless output.
        Bitmap b = Bitmap.createBitmap(160, 225, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static boolean loading() {
        // With no dialog shown yet, or a dialog of another kind, this counts as not loading.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof CustomProgressDialog && d.isShowing();
    }

    /** Whether the web view, drawn as the screen draws it, shows the colour. */
    private static boolean shows(WebView web, int color) {
        // A view with no size has not been laid out, and a zero-size bitmap cannot be made, so it
        // counts as showing nothing.
        if (web.getWidth() == 0 || web.getHeight() == 0) return false;
        Bitmap b = Bitmap.createBitmap(web.getWidth(), web.getHeight(), Bitmap.Config.ARGB_8888);
        web.draw(new Canvas(b));
        // Samples every fourth pixel in each direction; any fill of at least 4×4 pixels holds one
        // sampled point, so such a fill is always found.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                if (b.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 20 s of real time. Each round tests the condition, advances the main looper
     * by 200 ms, and sleeps 20 ms so other threads can proceed. On timeout it returns false
     * without a last check.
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
