package com.evneren.gugu.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.comic.read.ReadComicGameFragment;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Reading a dynamic comic (one the flash editor gave motion): the reader downloads its motion file and plays it in the
 * libGDX reader (the host's renderer draws nothing), its sounds placed on the whole page; motion from a newer editor
 * is not played. The motion model holds a java.io.File, which Gson reaches only when the test JVM opens java.io
 * (surefire argLine --add-opens java.base/java.io=ALL-UNNAMED).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ReadDynamicComicTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDynamicComicPlaysItsMotionAtPagePositionsUnlessItIsFromANewerEditor() throws Exception {
        String pages = "{\"blocks\":["
                + "{\"type\":\"block\",\"order\":0,\"block_width\":800,\"block_height\":1200,\"block_filename\":\"d1.jpg\",\"block_id\":\"b1\"},"
                + "{\"type\":\"block\",\"order\":1,\"block_width\":800,\"block_height\":1000,\"block_filename\":\"d2.jpg\",\"block_id\":\"b2\"}]}";
        String motion = "{\"editor_version\":%d,\"bgm\":{\"music_id\":\"m1\",\"music_name\":\"Sea\",\"music_url\":\"sea.mp3\"},"
                + "\"blocks\":[{\"block_id\":\"b2\",\"sounds\":[{\"music_id\":\"s1\",\"music_name\":\"Gull\",\"music_url\":\"gull.mp3\","
                + "\"origin\":{\"x\":10,\"y\":50,\"z\":1}}]}]}";
        ReadComicActivity reader = open(String.valueOf(seedDynamicComic("Tide", pages, String.format(motion, 1))));
        assertTrue("the motion reader never came", idleUntil(() ->
                reader.getSupportFragmentManager().findFragmentById(R.id.fl_comic) instanceof ReadComicGameFragment));
        assertEquals(View.GONE, reader.findViewById(R.id.rv_comic).getVisibility());
        assertEquals("Sea", reader.getPresenter().getMusicMetaDataList().get(0).getName());
        // a sound's place is counted from the top of the page: 50 into the second block, under the first's 1200, and
        // the reader's scene puts the pages under its music banner (640 wide; its placeholder art is square)
        assertEquals(1, reader.getPresenter().getSoundMetaDataList().size());
        assertTrue(idleUntil(() -> reader.getPresenter().getSoundMetaDataList().get(0).getY() == 1250f + 640));

        // motion from a newer editor is not played: the plain pages are shown with a hint to upgrade
        ReadComicActivity older = open(String.valueOf(seedDynamicComic("Tide 2", pages, String.format(motion, 11))));
        assertTrue(idleUntil(() -> "升级新版，看超酷炫的“动”画！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(idleUntil(() -> ((RecyclerView) older.findViewById(R.id.rv_comic)).getAdapter().getItemCount() == 4));
        assertNull(older.getSupportFragmentManager().findFragmentById(R.id.fl_comic));
        assertEquals(View.VISIBLE, older.findViewById(R.id.rv_comic).getVisibility());
    }

    /** A published comic in the back end with its page file and its motion file; returns its id. */
    private int seedDynamicComic(String title, String pages, String motion) {
        synchronized (server) {
            int id = Integer.parseInt(server.getStore().newId());
            server.getStore().files.put("comics/" + id + "/data.json", pages.getBytes(StandardCharsets.UTF_8));
            server.getStore().files.put("comics/" + id + "/motion.json", motion.getBytes(StandardCharsets.UTF_8));
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "data_json", "comics/" + id + "/data.json",
                    "motion_json", "comics/" + id + "/motion.json", "author_id", "1", "comments", 0, "likes", 0, "views", 0, "group_id", "0"));
            return id;
        }
    }

    /** Opens the reader as the app's comic entries do, with the comic's id. */
    private ReadComicActivity open(String comicId) {
        ReadComicUtil.open(app, comicId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadComicActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReadComicActivity.class, intent).setup().get();
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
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
