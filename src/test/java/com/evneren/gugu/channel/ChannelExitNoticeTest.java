/*
 * Runs a serial's exit from a channel end to end against the stub server from HostedApplication.
 * setUp seeds an editor, an author, the channel, the serial and its taken-in manuscript straight
 * into the server's store. Each test then logs in through AccountRepository and drives the real
 * API and screens. The author's request goes through ChannelApi; after that, either the editor's
 * session opens the channel message list, taps the notice and checks the exit detail screen, or
 * the store is checked for a single WorksExit notice. Every wait pumps the main looper through
 * idleUntil.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMessageExitDetailActivity;
import com.evneren.gugu.modules.channel.ChannelMessageListActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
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

/** An author asks to take a serial out of a channel; the channel's editor reads the exit notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelExitNoticeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Example: 123456789012 microseconds keeps its last eight digits, 56789012, which gives phone
     * 13856789012, authorPhone 13956789012 and tail 9012.
     */
    private final String phone = String.format("138%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The same eight digits sit behind a 139 prefix, so the two accounts always differ.
     */
    private final String authorPhone = "139" + phone.substring(3);
    /**
     * The tail is added to nicknames, titles and reasons, so assertions match only the rows made
     * in this run.
     */
    private final String tail = phone.substring(7);
    private final String channelId = "exit" + phone;
    private final String groupId = "exg" + phone;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no prompt blocks the screens opened
        // later.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Waiting until the launch screen starts its next activity lets app start-up finish before
        // the store is seeded and a login runs.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is read and written only while holding the server's monitor, both here and in
        // the assertions.
        synchronized (server) {
            Map<String, Object> editor = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> author = server.getStore().register(server.getStore().newUser(), authorPhone, "pass1234");
            author.put("nickname", "Leaver" + tail);
            // The editor owns the channel and is added as a member with member_type 1.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", editor.get("user_id"),
                    "title", "Exit Harbor " + phone, "desc", "", "title_image", "", "tags", "", "allow_pos", 1));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", editor.get("user_id"), "member_type", 1));
            // groupId links the serial to the manuscript below, and it is the id that quit sends.
            server.getStore().list("comic_groups").add(Call.map("group_id", groupId, "title", "Drift Serial " + tail, "author_id", author.get("user_id")));
            // taken in, as Manuscript/post_channel keeps it
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", channelId, "title", "Exit Harbor " + phone,
                    "title_image", "", "desc", "", "channel_type", 1, "obj_id", groupId, "obj_type", "1", "user_id", author.get("user_id"), "status", 2));
        }
    }

    @Test
    public void editorReadsWhyTheSerialLeaves() throws Exception {
        // The author asks first, so the notice exists before the editor's session loads the list.
        login(authorPhone);
        assertEquals("ok", quit("Moving on " + tail));

        login(phone);
        // This bare activity is only a context for open; the intent it records is used to build
        // the real list screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMessageListActivity.open(from, channelId);
        Activity messages = Robolectric.buildActivity(ChannelMessageListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = messages.getWindow().getDecorView();
        assertTrue("exit notice never listed", idleUntil(() -> find(root, "Drift Serial " + tail) != null));
        View row = find(root, "Drift Serial " + tail);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChannelMessageExitDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(ChannelMessageExitDetailActivity.class, next).setup().get();
        TextView explain = detail.findViewById(R.id.tv_explain);
        // The explanation is the field the test waits on; the other fields are read once it has
        // text.
        assertTrue("detail never loaded", idleUntil(() -> explain.getText().length() > 0));
        assertEquals("Moving on " + tail, explain.getText().toString());
        assertEquals("Leaver" + tail, ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Drift Serial " + tail, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Only the end of the status text is fixed.
        assertTrue(((TextView) detail.findViewById(R.id.tv_status)).getText().toString().endsWith("等待退出"));
    }

    @Test
    public void askingTwiceToLeaveIsRefused() throws Exception {
        login(authorPhone);
        assertEquals("ok", quit("First " + tail));
        assertEquals("the work is not taken in or already asked to leave", quit("Second " + tail));
        synchronized (server) {
            // A single WorksExit notice for the channel shows that the refused request added none.
            assertEquals(1, Call.where(Call.where(server.getStore().list("channel_notices"), "channel_id", channelId), "type", "WorksExit").size());
        }
    }

    /** Sends the author's request through the app's API; "ok" or the failure message. */
    private String quit(String why) throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous callback hand its answer to the waiting loop.
        String[] out = new String[1];
        ChannelApi.comicQuitChannel(groupId, 1, channelId, why, new StatusCallback(act) {
            @Override
            public void onSuccess() {
                out[0] = "ok";
            }

            @Override
            public void onFail(String errorMsg) {
                // String.valueOf turns a null message into the text null, so either outcome sets
                // out[0] and ends the wait.
                out[0] = String.valueOf(errorMsg);
            }
        });
        assertTrue("no answer", idleUntil(() -> out[0] != null));
        return out[0];
    }

    private void login(String ph) throws Exception {
        Object[] login = new Object[1];
        // The profile or the error lands in one slot; if the login did not take, the next
        // assertion shows that value as its message.
        AccountRepository.get().loginByPhone(ph, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Searches depth-first for the first shown TextView whose text equals the string exactly;
     * isShown skips views in hidden branches. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Checks the condition before each round, so a condition that is already true returns at once.
     * Each round runs the main-looper tasks due within 200 ms, then sleeps 20 ms so work on the io
     * thread can advance. Returns false after 20 seconds of wall-clock time.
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
