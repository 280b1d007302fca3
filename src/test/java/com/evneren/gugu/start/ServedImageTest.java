/*
 * Stores a solid red JPEG in the shared stub server's files and puts a serial entry that uses it
 * as title_image at the front of comic_groups. It then opens that serial's page the way
 * ComicSerialsActivity.read does and polls until serials_img draws a pixel near that red at its
 * centre, failing after 20 s of real time. Native graphics mode gives real Bitmap pixels and JPEG
 * encoding, so the colour survives the trip through the store and Fresco closely enough to
 * compare.
 */
package com.evneren.gugu.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stubserver.Call;
import stubserver.StubServer;

/** Pictures the back end's file host serves are fetched, decoded and shown by Fresco on the host (start/fresco). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServedImageTest {
    /**
     * Opaque ARGB with red 220, green 40 and blue 40.
     */
    private static final int HARBOUR_RED = 0xffdc2828;

    @Test
    public void aSerialPageShowsItsServedCover() throws Exception {
        StubServer server = HostedApplication.server();
        // nanoTime makes the cover path unique, so repeated runs in one JVM do not overwrite each
        // other's files in the shared store.
        String serial, cover = "app/covers/" + System.nanoTime() + ".jpg";
        Bitmap picture = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(HARBOUR_RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 JPEG is lossy, which is why shows() accepts a small colour distance.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        synchronized (server) {
            serial = server.getStore().newId();
            server.getStore().files.put(cover, jpeg.toByteArray());
            // Inserting at index 0 puts the new serial first in the list, and newUser supplies the
            // owning user's id.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", serial, "user_id", server.getStore().newUser().get("user_id"),
                    "name", "Red Harbour", "title_image", cover, "summary", "", "tags", "", "created", "1700000000"));
        }
        // as the feed's serial card opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.read(from, serial);
        // Robolectric only records the intent that read() starts, so the test takes it from the
        // shadow and builds the page from it.
        Activity page = Robolectric.buildActivity(ComicSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Each poll moves the looper 300 ms forward and sleeps 100 ms so that Fresco's fetch and
        // decode threads can progress. The assertion fails once 20 s of wall clock time have
        // passed without a match.
        for (long end = System.currentTimeMillis() + 20_000; !shows(page.findViewById(R.id.serials_img), HARBOUR_RED); ) {
            assertTrue("the cover never showed", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** Whether the view's drawable, drawn at the view's size, has the colour (as a JPEG keeps it) at its centre. */
    private static boolean shows(SimpleDraweeView view, int color) {
        // A page that is not laid out yet counts as not showing the cover, so polling continues.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) return false;
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the drawee's current drawable, a placeholder or the faded-in image, into a bitmap
        // the size of the view.
        view.getDrawable().draw(new Canvas(b));
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Adds the absolute channel differences, ignoring alpha. For example, a pixel of (215, 44,
        // 38) gives 5 + 4 + 2 = 11, which is below 24, so it matches.
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 24;
    }
}
