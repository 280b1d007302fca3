/*
 * Drives the channel message screens under Robolectric against an in-process stub server. It
 * checks that a channel member sees works messages and notices as unread the first time and as
 * read afterwards, and that someone outside the channel gets none. setUp waits for the start
 * screen to hand over, seeds a user, a channel that user owns and three notices into the server's
 * store, then logs that user in; every test relies on that login. openMessages walks from the
 * channel page to the message list and leaves the unread badge in a field the first test reads,
 * while find, row, shown and idleUntil search the view tree and pump the main looper.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMessageListActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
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

/** A channel's messages: from the channel page, its works messages and notices, unread until listed once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelMessagesTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits: a nanoTime of 1234567890123456 gives 1234567890123 microseconds, which modulo
     * 100000000 is 67890123, so phone is 13467890123 and tail, from index 7, is 0123; tail goes
     * into every seeded title so this run's rows can be told apart in the store.
     */
    private final String phone = String.format("134%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = phone.substring(7);
    private String channelId;
    /** The unread count the channel page's messages button showed last, or null. */
    private String badge;

    @Before
    public void setUp() throws Exception {
        // Every permission the manifest requests is granted up front, so the app code runs as if
        // the user had allowed all of them.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launching its next activity is the sign that app start-up has run
        // before the store is touched and the login starts.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // All store reads and writes in this class happen while holding the server's monitor.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            channelId = "msg" + phone;
            // Inserted at index 0 so this run's channel comes first; the user owns it and, by the
            // row below, is a member with member_type 1, the row the second test moves away.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Message Harbor " + phone, "desc", "", "title_image", "", "tags", ""));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
            // Two rows of kind 1 and one of kind 2: the first test expects the kind 1 titles on
            // the pager's first page, the kind 2 title on its second, and a badge of 3 for all
            // three unread.
            Object[][] notices = {{1, "WorksExit", "Serial left " + tail}, {1, "ChosenTodayFeatured", "Chosen today " + tail},
                    {2, "SystemAward", "Prize sent " + tail}};
            for (Object[] n : notices) {
                server.getStore().list("channel_notices").add(0, Call.map("id", server.getStore().newId(), "channel_id", channelId,
                        "kind", n[0], "type", n[1], "sp_type", 0, "target_id", "", "obj_type", 1, "image", "", "title", n[2],
                        "content", "about " + n[2], "time", "2026-12-01"));
            }
        }
        // The login runs on an io thread, so the profile or the error lands in this one-slot
        // array; idleUntil polls it, and the assertion message below prints whichever arrived.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void worksMessagesAndNoticesListUnreadThenRead() throws Exception {
        Activity messages = openMessages();
        // badge was read on the channel page before the list opened; 3 means all three seeded
        // notices count as unread.
        assertEquals("3", badge);
        View root = messages.getWindow().getDecorView();
        assertTrue("works messages never listed", idleUntil(() -> find(root, "Serial left " + tail) != null
                && find(root, "Chosen today " + tail) != null));
        ((android.support.v4.view.ViewPager) messages.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue("notices never listed", idleUntil(() -> find(root, "Prize sent " + tail) != null));
        // The selected state marks an unread row here; the second visit expects the same rows
        // unselected.
        assertTrue(row(find(root, "Serial left " + tail)).isSelected());
        assertTrue(row(find(root, "Prize sent " + tail)).isSelected());
        // A row's body is the seeded content, which setUp builds as "about " plus the title.
        assertEquals("about Chosen today " + tail, ((TextView) row(find(root, "Chosen today " + tail)).findViewById(R.id.tv_message)).getText().toString());

        // listed once, they come back read
        Activity again = openMessages();
        // After one listing the channel page hides its count, so openMessages records null.
        assertNull(badge);
        View root2 = again.getWindow().getDecorView();
        assertTrue("messages never listed again", idleUntil(() -> find(root2, "Serial left " + tail) != null));
        ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue("notices never listed again", idleUntil(() -> find(root2, "Prize sent " + tail) != null));
        assertFalse(row(find(root2, "Serial left " + tail)).isSelected());
        assertFalse(row(find(root2, "Prize sent " + tail)).isSelected());
    }

    @Test
    public void someoneOutsideTheChannelGetsNoMessages() throws Exception {
        synchronized (server) {
            // Re-pointing the only membership row at another channel id leaves the user outside
            // this channel without deleting any row.
            Call.where(server.getStore().list("channel_members"), "channel_id", channelId).get(0).put("channel_id", channelId + "-gone");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMessageListActivity.open(from, channelId);
        Activity messages = Robolectric.buildActivity(ChannelMessageListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // the works page shows its retry state and no message
        assertTrue("no retry state", idleUntil(() -> shown(messages.getWindow().getDecorView(), R.id.tv_loading_again)));
        assertEquals(null, find(messages.getWindow().getDecorView(), "Serial left " + tail));
        synchronized (server) {
            // A failed load must record nothing as read for this user.
            assertTrue(Call.where(server.getStore().list("channel_notice_reads"), "user_id", SettingsManagement.getUserId()).isEmpty());
        }
    }

    /** The channel page, then its messages button. */
    private Activity openMessages() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        // The loading layout going GONE marks the channel data as arrived; before that the list
        // has no first row to search.
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        RecyclerView page = main.findViewById(R.id.recycler_view);
        // the messages button sits inside the unread badge that wraps it
        View button = page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_message);
        // Child 1 of the wrapper is the count; its text is kept only while visible, so a hidden
        // count gives null.
        TextView count = (TextView) ((ViewGroup) button).getChildAt(1);
        badge = count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
        // The click listener may sit on the wrapper or on its first child; whichever holds it is
        // clicked.
        if (!button.hasOnClickListeners()) button = ((ViewGroup) button).getChildAt(0);
        assertTrue(button.performClick());
        Intent next = null;
        // Drains up to five started intents, skipping any other activity the page starts, until
        // one targets the message list; past five the asserts below fail.
        for (int i = 0; i < 5 && (next == null || !ChannelMessageListActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ChannelMessageListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChannelMessageListActivity.class, next).setup().get();
    }

    /**
     * Depth-first: true as soon as any view in the subtree has the id and is shown, meaning it and
     * every ancestor are visible.
     */
    private static boolean shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shown(((ViewGroup) v).getChildAt(i), id)) return true;
        }
        return false;
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The climb needs the view to sit inside a RecyclerView; the result is the list's direct
        // child, the whole row.
        return v;
    }

    private static View find(View v, String text) {
        // contentEquals lets styled CharSequence text match a plain String, and only shown views
        // count, so text on a gone view is skipped.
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
        // Polls for up to 20 seconds of wall time; each round advances the paused main looper's
        // clock by 200 ms and sleeps 20 ms so io-thread work can post results. Returns false on
        // timeout, leaving the caller's assertTrue to fail with its message.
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
