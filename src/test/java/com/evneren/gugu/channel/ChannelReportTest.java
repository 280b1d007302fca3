/*
 * Checks the figures on a channel's report screen under Robolectric, against the stub server.
 * setUp seeds a new user under the server lock, owning a channel with read_num 1234, and logs that
 * user in. The first test adds followers, manuscripts, a recommendation and bills, opens the
 * report from the channel page's btn_pdbb button, and compares each text view with counts derived
 * from that seed. The second test moves the user's membership away and opens the report directly,
 * expecting the retry state. idleUntil polls by advancing the main looper and sleeping briefly.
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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel.ChannelReportActivity;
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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A channel's report, from the channel page: its followers, reads, works taken in, recommendations and income. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelReportTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The prefix 133 plus the last eight digits of System.nanoTime gives each run its own phone
     * and channel id, e.g. report13312345678.
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
    private final String channelId = "report" + phone;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app requests before any screen starts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The registered user owns the channel and holds its only membership row, which the
            // second test moves to another channel id.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // read_num 1234 is the figure tv_read_num must show unchanged.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Report Bay " + phone, "desc", "", "title_image", "", "tags", "", "read_num", 1234));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The login result or error arrives from the io thread through the one-slot array, and its
        // text becomes the message if isLogin is false.
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Expected figures from the seed: followers 2; works 2, because only the two manuscripts with
     * status "2" count and the one with "1" does not; recommendations 1; income 100 = 40 + 60,
     * with the 30 of kind expend left out.
     */
    @Test
    public void reportCountsTheChannelsFollowersWorksAndIncome() throws Exception {
        synchronized (server) {
            List<Map<String, Object>> follows = server.getStore().list("channel_follows");
            follows.add(Call.map("channel_id", channelId, "user_id", server.getStore().newUser().get("user_id")));
            follows.add(Call.map("channel_id", channelId, "user_id", server.getStore().newUser().get("user_id")));
            List<Map<String, Object>> works = server.getStore().list("channel_manuscripts");
            works.add(Call.map("channel_id", channelId, "obj_id", "r1" + phone, "obj_type", "1", "status", "2"));
            works.add(Call.map("channel_id", channelId, "obj_id", "r2" + phone, "obj_type", "1", "status", "2"));
            works.add(Call.map("channel_id", channelId, "obj_id", "r3" + phone, "obj_type", "1", "status", "1"));
            // The recommendation is dated Call.today() for the logged-in user, the same day
            // tv_date must show.
            server.getStore().list("channel_recommends").add(Call.map("channel_id", channelId, "day", Call.today(),
                    "user_id", SettingsManagement.getUserId(), "obj_id", "r1" + phone, "obj_type", "1", "desc", ""));
            List<Map<String, Object>> bills = server.getStore().list("channel_bills");
            // Each bill is inserted at index 0, so the one dated 2026-12-03 ends up first in the
            // list.
            bills.add(0, Call.map("channel_id", channelId, "kind", "income", "content", "Gift", "income", "40", "create_time", "2026-12-01 09:00"));
            bills.add(0, Call.map("channel_id", channelId, "kind", "income", "content", "Grant", "income", "60", "create_time", "2026-12-02 09:00"));
            bills.add(0, Call.map("channel_id", channelId, "kind", "expend", "content", "Awards", "income", "30", "create_time", "2026-12-03 09:00"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        RecyclerView page = main.findViewById(R.id.recycler_view);
        // btn_pdbb in the channel page's first item is what opens the report.
        assertTrue(page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_pdbb).performClick());
        Intent next = null;
        // Up to five intents started by the channel page are read until one targets
        // ChannelReportActivity.
        for (int i = 0; i < 5 && (next == null || !ChannelReportActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ChannelReportActivity.class.getName(), next.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(ChannelReportActivity.class, next).setup().get();
        TextView income = report.findViewById(R.id.tv_income);
        // "100" appearing in tv_income is the sign the report has loaded, and the other fields are
        // then read without waiting.
        assertTrue("report never shown", idleUntil(() -> "100".contentEquals(income.getText())));
        assertEquals("2", text(report, R.id.tv_follow_num));
        assertEquals("1234", text(report, R.id.tv_read_num));
        assertEquals("2", text(report, R.id.tv_works_num));
        assertEquals("1", text(report, R.id.tv_recommend_num));
        assertEquals(Call.today(), text(report, R.id.tv_date));
    }

    /**
     * Moves the only membership row to another channel id, leaving the user outside the channel.
     * The report then shows tv_loading_again and leaves the income empty.
     */
    @Test
    public void someoneOutsideTheChannelGetsTheRetryStateAndNoReport() throws Exception {
        synchronized (server) {
            // get(0) is the single row setUp added for this channel.
            Call.where(server.getStore().list("channel_members"), "channel_id", channelId).get(0).put("channel_id", channelId + "-gone");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelReportActivity.open(from, channelId);
        Activity report = Robolectric.buildActivity(ChannelReportActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View retry = report.findViewById(R.id.tv_loading_again);
        // retry is null-checked inside the condition, so a missing view makes idleUntil time out
        // rather than throw.
        assertTrue("no retry state", idleUntil(() -> retry != null && retry.isShown()));
        assertEquals("", text(report, R.id.tv_income));
    }

    /**
     * Current text of the TextView with that id in the activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls the condition for up to 20 s of real time. Each round advances the main looper by 200
     * ms and sleeps 20 ms so the io thread can progress; it returns false on timeout.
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
