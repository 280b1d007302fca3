/*
 * Drives the reader's side of a channel page under Robolectric against the stub server: public
 * columns and their works, the newest-works tab, following, the editors' tab with an application
 * to join, posting one's own serial, and the retry state for an id with no channel. setUp seeds a
 * channel owned by user "0" with one follower and two columns, one of them not public, then logs
 * in a fresh reader, so each test starts as someone outside the channel. Tests reach the page
 * through ChannelReadMainActivity.open and the intent it starts, wait on the screen with find,
 * tapTab and idleUntil, and read the store only under the server's lock.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.channel.ChannelSubmittedWorkByUserActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A reader opens a channel's page: its public columns, the works it took in, and following it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class ChannelReadTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * For a nanoTime of 1234567890123456 the phone is 13367890123 and tail, from index 5, is "
     * 890123"; the leading space keeps titles such as "Lantern Bay" plus tail readable.
     */
    private final String phone = String.format("133%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = " " + phone.substring(5);
    /**
     * Derived from the phone, so each run gets a fresh channel; tests that prefix "9" get an id no
     * channel row has.
     */
    private final String channelId = "rd" + phone;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launching its next activity is the sign that app start-up has run
        // before seeding and login.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Owned by user "0", not the reader, and followed once by that user, so the follow
            // count starts at 1 and the reader is no member unless a test adds one.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", "0", "title", "Lantern Bay" + tail,
                    "desc", "night\nstories", "title_image", "", "tags", ""));
            server.getStore().list("channel_follows").add(Call.map("channel_id", channelId, "user_id", "0"));
            // Harbor Picks is public (1) and its first work, Moth Light, is the one shown on the
            // home; Editors Only has 0 and must never reach the page.
            column("Harbor Picks", 1, new String[]{"Moth Light" + tail, "2026-12-02"}, new String[]{"Rope Song" + tail, "2026-12-05"});
            column("Editors Only", 0, new String[]{"Hidden Tide" + tail, "2026-12-09"});
        }
        Object[] login = new Object[1];
        // The login runs on an io thread and leaves the profile or the error in the array; the
        // assertion message prints whichever arrived.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a phone's window: each tab's serials lie under the header, where a finger opens them
    public void readerSeesPublicColumnsAndNewWorksAndFollows() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReadMainActivity.open(from, channelId);
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, next).setup().get();
        View root = page.getWindow().getDecorView();
        // The title text filling in marks the channel's data as loaded.
        assertTrue("channel never loaded", idleUntil(() -> ("Lantern Bay" + tail).contentEquals(((TextView) page.findViewById(R.id.name)).getText())));
        // The seeded description holds a newline, which the page shows as a space.
        assertEquals("night stories", ((TextView) page.findViewById(R.id.desc)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.follow_num)).getText().toString());
        // the public column with the work it shows on the home, which a finger opens; the editors' column stays hidden
        assertTrue("columns never listed", idleUntil(() -> find(root, "Harbor Picks") != null && find(root, "Moth Light" + tail) != null));
        assertNull(find(root, "Editors Only"));
        assertOpensSerial(page, find(root, "Moth Light" + tail));

        // the newest works it took in, from its public columns, on the tab a finger picks
        tapTab(page, "最新收录", "Rope Song" + tail);
        // Hidden Tide sits only in the non-public column, so this tab leaves it out as well,
        // though its time is the latest seeded.
        assertNull(find(root, "Hidden Tide" + tail));
        assertOpensSerial(page, find(root, "Rope Song" + tail));

        // following it, then leaving it
        assertTrue(Shown.inWindow(page.findViewById(R.id.follow)));
        Shown.tap(page.findViewById(R.id.follow));
        // follows() counts store rows, so 2 means the server kept the reader's follow beside user
        // "0"'s; the screen's label and count are checked only after that.
        assertTrue("follow not kept", idleUntil(() -> follows() == 2));
        assertEquals("已订阅", ((TextView) page.findViewById(R.id.follow_text)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.follow_num)).getText().toString());
        Thread.sleep(1100);
        Shown.tap(page.findViewById(R.id.follow));
        // Back to 1: only user "0"'s follow remains.
        assertTrue("unfollow not kept", idleUntil(() -> follows() == 1));
        assertEquals("1", ((TextView) page.findViewById(R.id.follow_num)).getText().toString());
    }

    @Test
    public void readerOpensAColumnAndSeesAllItsWorks() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReadMainActivity.open(from, channelId);
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue("columns never listed", idleUntil(() -> find(root, "Harbor Picks") != null));
        // Climbs from the column title to its btn_more ancestor, the clickable head of the column
        // block; this needs the title to sit under that id.
        View head = find(root, "Harbor Picks");
        while (head.getId() != R.id.btn_more) head = (View) head.getParent();
        assertTrue(head.performClick());
        Intent next = shadowOf(page).getNextStartedActivity();
        // The column's name reaches the next screen as the columnName extra.
        assertEquals("Harbor Picks", next.getStringExtra("columnName"));
        Activity column = Robolectric.buildActivity(BackTitleBarContainerActivity.class, next).setup().get();
        View list = column.getWindow().getDecorView();
        // all the column's works, the home's one and the other, with their count on the first row
        assertTrue("works never listed", idleUntil(() -> find(list, "Moth Light" + tail) != null && find(list, "Rope Song" + tail) != null));
        // The count string formatted with 2 must appear, covering both works of the public column,
        // not only the one on the home.
        assertTrue(find(list, column.getString(R.string.activity_channel_column_details_item_comic_num, "2")) != null);
        View row = find(list, "Rope Song" + tail);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent read = shadowOf(column).getNextStartedActivity();
        assertTrue(read.getComponent().getClassName().endsWith("ComicSerialsActivity"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void readerSeesTheEditorsAndAppliesToJoin() throws Exception {
        String[] editors = new String[2];
        synchronized (server) {
            // allow_join 1 lets the page take applications; the two new users get member_type 1
            // and 2, and the tab title counts both.
            Call.where(server.getStore().list("channels"), "channel_id", channelId).get(0).put("allow_join", 1);
            String[] names = {"Chief Gull" + tail, "Deck Hand" + tail};
            for (int i = 0; i < 2; i++) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", names[i]);
                editors[i] = (String) u.get("user_id");
                server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", editors[i], "member_type", i == 0 ? 1 : 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReadMainActivity.open(from, channelId);
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue("channel never loaded", idleUntil(() -> ("Lantern Bay" + tail).contentEquals(((TextView) page.findViewById(R.id.name)).getText())));
        // The editors' tab title carries the member count, here 2 for the rows just added.
        assertTrue("editors never counted", idleUntil(() -> find(root, "小编(2)") != null));
        tapTab(page, "小编(2)", "Chief Gull" + tail);
        assertTrue(find(root, "Deck Hand" + tail) != null && Shown.inWindow(find(root, "Deck Hand" + tail)));
        assertTrue(find(root, "主编") != null);

        // the head of the list takes an application; an intro over 15 characters is not taken
        assertTrue(Shown.inWindow(find(root, "申请编辑")));
        Shown.tap(find(root, "申请编辑"));
        assertTrue("no apply dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText intro = dialog.findViewById(R.id.edit);
        // This intro has 20 characters, over the 15 the dialog takes, so the field stays empty and
        // the send button stays disabled.
        intro.setText("I keep the lamps lit");
        assertEquals("", intro.getText().toString());
        assertFalse(dialog.findViewById(R.id.textViewBtn).isEnabled());
        // 13 characters fit, so the text is kept and the button can be clicked.
        intro.setText("I light lamps");
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());
        // The list head changing its text confirms the application went through.
        assertTrue("head never marked", idleUntil(() -> find(root, "已申请，待通过") != null));
        synchronized (server) {
            java.util.List<Map<String, Object>> applies = Call.where(Call.where(server.getStore().list("channel_member_applies"),
                    "channel_id", channelId), "user_id", SettingsManagement.getUserId());
            // Exactly one application row for this reader and channel, holding the intro that was
            // accepted.
            assertEquals(1, applies.size());
            assertEquals("I light lamps", applies.get(0).get("content"));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") // a phone's window: the serials' rows stay in it when one is taken in
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as a device measures them, so a row shares its width as there
    public void readerPutsOwnSerialForwardFromTheChannelPage() throws Exception {
        String comic = "cs" + phone, drama = "ds" + phone;
        synchronized (server) {
            // The store's phones map gives the reader's user id, so both serials below belong to
            // the reader.
            String me = server.getStore().phones.get(phone);
            // allow_pos 1 lets the channel take posted works; the comic group and the drama group
            // are both the reader's.
            Call.where(server.getStore().list("channels"), "channel_id", channelId).get(0).put("allow_pos", 1);
            server.getStore().list("comic_groups").add(0, Call.map("group_id", comic, "user_id", me, "author_id", me, "name", "Gull Saga" + tail, "title_image", ""));
            server.getStore().list("drama_groups").add(0, Call.map("group_id", drama, "user_id", me, "title", "Pier Play" + tail, "title_image", ""));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReadMainActivity.open(from, channelId);
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue("channel never loaded", idleUntil(() -> ("Lantern Bay" + tail).contentEquals(((TextView) page.findViewById(R.id.name)).getText())));
        // the newest works' tab invites works: its button opens the reader's own serials
        tapTab(page, "最新收录", "投稿");
        Shown.tap(find(root, "投稿"));
        // The button starts the reader's own serials screen at once, so the next started intent is
        // taken without polling.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ChannelSubmittedWorkByUserActivity.class.getName(), next.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(ChannelSubmittedWorkByUserActivity.class, next).setup().get();
        View list = mine.getWindow().getDecorView();
        assertTrue("serials never listed", idleUntil(() -> find(list, "Gull Saga" + tail) != null && find(list, "Pier Play" + tail) != null));

        View row = find(list, "Pier Play" + tail);
        while (row.findViewById(R.id.tv_post) == null) row = (View) row.getParent();
        // The climb stops at the first ancestor holding a tv_post view, the row's post button.
        TextView post = row.findViewById(R.id.tv_post);
        assertEquals(mine.getString(R.string.magazine_submit), post.getText().toString());
        assertTrue(Shown.inWindow(post));
        Shown.tap(post);
        // The button's text turning to this string is the sign the post was taken in.
        String included = mine.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(post.getText())));
        // laid out anew, each row shows its title and its button's word on a line each, and stays in the window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (String title : new String[]{"Gull Saga" + tail, "Pier Play" + tail}) {
            View serial = find(list, title);
            while (!(serial.getParent() instanceof android.support.v7.widget.RecyclerView)) serial = (View) serial.getParent();
            assertTrue(title + " off the window", Shown.inWindow(serial));
            assertEquals(1, ((TextView) serial.findViewById(R.id.tv_title)).getLineCount());
            assertEquals(1, ((TextView) serial.findViewById(R.id.tv_post)).getLineCount());
        }
        synchronized (server) {
            // Only the tapped drama became a manuscript of this channel; the comic was never
            // posted.
            assertEquals(1, Call.where(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", drama), "channel_id", channelId).size());
            assertTrue(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", comic).isEmpty());
        }
    }

    @Test
    public void aChannelThatIsNotThereShowsTheRetryState() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Prefixing 9 gives an id no channel row has, so the page load fails.
        ChannelReadMainActivity.open(from, "9" + channelId);
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = page.findViewById(R.id.loading_layout);
        assertTrue("no retry state", idleUntil(() -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
        // The title stays empty, so no channel data reached the page.
        assertEquals("", ((TextView) page.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void pullingAChannelThatIsNotThereKeepsTheRetryState() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReadMainActivity.open(from, "9" + channelId);
        Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = page.findViewById(R.id.loading_layout);
        assertTrue("no retry state", idleUntil(() -> loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
        ((ChuManRefreshLayout) page.findViewById(R.id.swipe_refresh)).startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(page.isFinishing());
        assertTrue(loading.findViewById(R.id.tv_loading_again).isShown());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theEditorsThatFailedToLoadLoadWhenThePageIsPulled() throws Exception {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "Chief Gull" + tail);
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
        }
        // The editors list is fetched under this key; its current handler is saved by reflection
        // so it can be put back.
        String key = "Channel/get_member_list";
        StubServer.Action members = action(key);
        int[] asked = {0};
        // Each call is counted and answered with a server error; asked is read under the server's
        // lock below.
        server.on(key, c -> {
            asked[0]++;
            throw new Call.Fail("error_500", "busy");
        });
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ChannelReadMainActivity.open(from, channelId);
            Activity page = Robolectric.buildActivity(ChannelReadMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            View root = page.getWindow().getDecorView();
            assertTrue("editors never counted", idleUntil(() -> find(root, "小编(1)") != null));
            // Title and awaited text are the same, so tapTab only waits for the tab to be shown
            // with the pager settled.
            tapTab(page, "小编(1)", "小编(1)");
            assertTrue("editors never asked", idleUntil(() -> {
                synchronized (server) {
                    return asked[0] > 0;
                }
            }));
            // the server answers again; the reader pulls the page
            server.on(key, members);
            ((ChuManRefreshLayout) page.findViewById(R.id.swipe_refresh)).startRefresh();
            // The refresh asks for the editors again, now answered by the saved handler, so the
            // member's nickname appears.
            assertTrue("editors never listed", idleUntil(() -> find(root, "Chief Gull" + tail) != null));
        } finally {
            // Restores the saved handler even when an assertion above fails, so later tests get
            // the normal answer.
            server.on(key, members);
        }
    }

    /** A finger on the tab with the given title; the pager's page change finishes at a draw, as a device's next frame would finish it. */
    private static void tapTab(Activity page, String title, String shown) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        View tab = find(page.findViewById(R.id.tabStrip), title);
        assertTrue(title, Shown.inWindow(tab));
        // settled holds the pager's latest scroll state report, true once it last reported idle.
        boolean[] settled = new boolean[1];
        ((ViewPager) page.findViewById(R.id.view_pager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                settled[0] = state == ViewPager.SCROLL_STATE_IDLE;
            }
        });
        Shown.tap(tab);
        // One bitmap the size of the laid-out window; each poll draws the whole tree into it, the
        // draw pass that finishes the page change. The window needs a non-zero size or
        // createBitmap throws.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(shown + " never on screen", idleUntil(() -> {
            root.draw(frame);
            View v = find(root, shown);
            // Done only when the pager is idle and the awaited text is found, shown and inside the
            // window.
            return settled[0] && v != null && Shown.inWindow(v);
        }));
    }

    /** A finger on a serial's name opens the serial. */
    private static void assertOpensSerial(Activity page, View name) throws InterruptedException {
        assertTrue(Shown.inWindow(name));
        Shown.tap(name);
        Intent[] read = new Intent[1];
        // The started intent is caught inside the poll and kept in read[0] for the check below.
        assertTrue("serial not opened", idleUntil(() -> (read[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertTrue(read[0].getComponent().getClassName().endsWith("ComicSerialsActivity"));
    }

    private int follows() {
        synchronized (server) {
            // Counts follow rows of this channel from every user, user "0"'s included.
            return Call.where(server.getStore().list("channel_follows"), "channel_id", channelId).size();
        }
    }

    /** A column with its works; the first one is shown on the channel's home. */
    private void column(String name, int isPublic, String[]... works) {
        // Must run while holding the server's lock, as setUp calls it; the new id keys the column
        // and, prefixed with w and the work's index, each work's obj_id.
        String id = server.getStore().newId();
        server.getStore().list("channel_columns").add(Call.map("column_id", id, "channel_id", channelId, "name", name, "type", 1, "is_public", isPublic));
        for (int i = 0; i < works.length; i++) {
            // show is 1 only for index 0, so in Harbor Picks Moth Light (obj_id w0 plus the column
            // id) is the home's work and Rope Song is not.
            server.getStore().list("channel_contents").add(Call.map("column_id", id, "obj_id", "w" + i + id, "obj_type", 1,
                    "obj_name", works[i][0], "obj_img", "", "obj_time", works[i][1], "show", i == 0 ? 1 : 0));
        }
    }

    @SuppressWarnings("unchecked")
    private StubServer.Action action(String key) throws Exception {
        // Reads the server's private actions map by reflection; the result is null when no handler
        // is registered under key.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("actions");
        f.setAccessible(true);
        return ((Map<String, StubServer.Action>) f.get(server)).get(key);
    }

    private static View find(View v, String text) {
        // Depth-first search for the first shown TextView whose text equals the string;
        // contentEquals also matches styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall time, advancing the main looper's clock 200 ms and
        // sleeping 20 ms per round so io-thread results get posted; false on timeout.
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
