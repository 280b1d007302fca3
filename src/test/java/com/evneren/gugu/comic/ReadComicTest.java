package com.evneren.gugu.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Reading a comic: the reader opened by comic id loads it from the back end and lays out its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ReadComicTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readerShowsTheComicTitleAndItsPagesInOrder() throws Exception {
        // pages as the editor writes them: out of order, a "strip", a VR page, and entries the reader skips
        int id = seedComic("Night Train", "{\"blocks\":["
                + "{\"type\":\"strip\",\"order\":2,\"block_height\":900,\"block_filename\":\"p2.jpg\"},"
                + "{\"type\":\"text\",\"order\":0,\"block_height\":100},"
                + "{\"type\":\"block\",\"order\":1,\"block_width\":800,\"block_height\":1200,\"block_filename\":\"p1.jpg\",\"block_id\":\"b1\"},"
                + "\"not a page\","
                + "{\"type\":\"vr_block\",\"order\":3,\"block_height\":640,\"block_filename\":\"p3.jpg\"}]}");

        ReadComicActivity reader = open(String.valueOf(id));
        TextActionTitleBar title = reader.findViewById(R.id.title_bar);
        assertTrue("the comic never loaded", idleUntil(() -> "Night Train".contentEquals(title.getTitleTextView().getText())));

        List<String> pages = new ArrayList<>();
        for (ReadBlockData b : reader.getPresenter().getReadBlockDataList()) {
            pages.add(b.getType() + ":" + b.getFileUrl() + ":" + (int) b.getWidth() + "x" + (int) b.getHeight());
        }
        assertEquals("[block:p1.jpg:800x1200, block:p2.jpg:640x900, vr_block:p3.jpg:640x640]", pages.toString());
        // the list shows the pages between a head and a foot row
        assertEquals(5, ((RecyclerView) reader.findViewById(R.id.rv_comic)).getAdapter().getItemCount());
        assertEquals("12", ((TextView) reader.findViewById(R.id.tv_comment_count)).getText().toString());
        synchronized (server) {
            assertEquals(1, comic(id).get("views"));
        }
    }

    @Test
    public void unsetOrUnknownComicOrMissingPagesCloseTheReaderWithAToast() throws Exception {
        // the back end has no such comic: its refusal is shown and the reader goes back
        ReadComicActivity unknown = open("987654321");
        String refused = "no such comic";
        assertTrue(idleUntil(() -> unknown.isFinishing()));
        assertEquals(refused, String.valueOf(ShadowToast.getTextOfLatestToast()));

        // an unset id ("0") is refused by the reader itself
        ReadComicActivity unset = open("0");
        assertTrue(idleUntil(() -> unset.isFinishing()));
        assertEquals("漫画加载失败啦~", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // the comic exists but its page file is not on the file host
        int id = seedComic("Lost Pages", null);
        ShadowToast.reset();
        ReadComicActivity missing = open(String.valueOf(id));
        assertTrue(idleUntil(() -> missing.isFinishing()));
        assertEquals(app.getString(R.string.lib_core_error_default), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, missing.getPresenter().getReadBlockDataList().size());
    }

    /** A published comic in the back end with its page file (none when json is null); returns its id. */
    private int seedComic(String title, String json) {
        synchronized (server) {
            int id = Integer.parseInt(server.getStore().newId());
            String key = "comics/" + id + "/data.json";
            if (json != null) {
                server.getStore().files.put(key, json.getBytes(StandardCharsets.UTF_8));
            }
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "data_json", key,
                    "author_id", "1", "comments", 12, "likes", 3, "views", 0, "group_id", "0"));
            return id;
        }
    }

    private Map<String, Object> comic(int id) {
        return Call.where(server.getStore().list("comics"), "id", id).get(0);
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
