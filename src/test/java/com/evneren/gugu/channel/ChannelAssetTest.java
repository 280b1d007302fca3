/*
 * Robolectric tests of a channel's asset screens against the shared StubServer. setUp seeds one
 * channel holding 80 gems and 65 coins with three members: a chief of member_type 1 and two of
 * member_type 2, one of whom is already a rewarder. Only the chief and the plain member are
 * registered with phones, so only they can log in. Tests log in by phone and open
 * ChannelAssetActivity through its static open with a member type. They then follow its launched
 * intents to the rewarder list or the bill details, checking both the screen and the store.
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
import com.evneren.gugu.module.channel.home.ChannelAssetActivity;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.modules.StartActivity;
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

/** A channel's assets: its balance for its members, and the award buttons only for those who may give awards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelAssetTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phones are unique per run; the member's phone differs only in its prefix, and the
     * channel id embeds the chief's phone so it is unique too.
     */
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    private final String memberPhone = "139" + phone.substring(3);
    private final String channelId = "asset" + phone;
    private String rewarderId;
    private String memberId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Lets application start-up run and waits until it launches its next screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> chief = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> member = server.getStore().register(server.getStore().newUser(), memberPhone, "pass1234");
            Map<String, Object> rewarder = server.getStore().newUser();
            rewarderId = (String) rewarder.get("user_id");
            memberId = (String) member.get("user_id");
            chief.put("nickname", "Chief " + phone);
            rewarder.put("nickname", "Giver " + phone);
            member.put("nickname", "Member " + phone);
            // Added at the head of the shared channel list, with balances of 80 gems and 65 coins
            // that the page must show.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", chief.get("user_id"),
                    "title", "Asset Cove " + phone, "desc", "", "title_image", "", "tags", "", "gems", 80, "coins", 65));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", chief.get("user_id"), "member_type", 1));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", rewarderId, "member_type", 2));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", member.get("user_id"), "member_type", 2));
            server.getStore().list("channel_rewarders").add(Call.map("channel_id", channelId, "user_id", rewarderId));
        }
    }

    @Test
    public void chiefEditorSeesTheBalanceAndTheRewardersAndMayGiveAwards() throws Exception {
        login(phone);
        Activity asset = open(1);
        TextView gems = asset.findViewById(R.id.tv_gold_diamond);
        // The balance arrives by request, so the test polls the gems text rather than reading it
        // once.
        assertTrue("balance never shown", idleUntil(() -> "80".contentEquals(gems.getText())));
        assertEquals("65", ((TextView) asset.findViewById(R.id.tv_coins)).getText().toString());
        assertEquals(View.VISIBLE, asset.findViewById(R.id.tv_edit).getVisibility());
        RecyclerView rewarders = asset.findViewById(R.id.rv_rewarder);
        // the chief editor, the rewarder, and the more button
        assertTrue(idleUntil(() -> rewarders.getChildCount() == 3));
        // Child 1 is the rewarder; tapping its icon opens the contribution screen for that user
        // id.
        assertTrue(rewarders.getChildAt(1).findViewById(R.id.iv_icon).performClick());
        Intent next = shadowOf(asset).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChannelEditorContributeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(rewarderId, next.getStringExtra("userId"));
    }

    @Test
    public void memberWhoMayNotGiveAwardsSeesNoAwardButtons() throws Exception {
        login(memberPhone);
        Activity asset = open(2);
        TextView gems = asset.findViewById(R.id.tv_gold_diamond);
        assertTrue("balance never shown", idleUntil(() -> "80".contentEquals(gems.getText())));
        // Opened with member type 2 by a user who is not a rewarder, the page hides both tv_edit
        // and tv_author.
        assertEquals(View.GONE, asset.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(View.GONE, asset.findViewById(R.id.tv_author).getVisibility());
    }

    @Test
    public void chiefEditorNamesTheRewardersFromTheMembers() throws Exception {
        login(phone);
        Activity list = openRewarders();
        assertTrue("members never listed", idleUntil(() -> row(list, "Member " + phone) != null));
        // The chief's own row offers no toggle button.
        assertEquals(View.GONE, row(list, "Chief " + phone).findViewById(R.id.iv_btn).getVisibility());
        // the giver is a rewarder no more, the member becomes one
        assertTrue(row(list, "Giver " + phone).findViewById(R.id.iv_btn).performClick());
        // After each toggle the test waits for the list to redraw with the row still present.
        assertTrue(idleUntil(() -> row(list, "Giver " + phone) != null));
        assertTrue(row(list, "Member " + phone).findViewById(R.id.iv_btn).performClick());
        assertTrue(idleUntil(() -> row(list, "Member " + phone) != null));
        // Saving sets RESULT_OK and finishes the screen; the store then names only the member as
        // rewarder, so the giver has been replaced.
        assertTrue(titleAction(list).performClick());
        assertTrue("never saved", idleUntil(list::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        synchronized (server) {
            List<Map<String, Object>> named = Call.where(server.getStore().list("channel_rewarders"), "channel_id", channelId);
            assertEquals(1, named.size());
            assertEquals(memberId, named.get(0).get("user_id"));
        }
    }

    @Test
    public void rewardersNamedByOneNoLongerChiefAreRefusedAndTheListStays() throws Exception {
        login(phone);
        Activity list = openRewarders();
        assertTrue("members never listed", idleUntil(() -> row(list, "Member " + phone) != null));
        assertTrue(row(list, "Member " + phone).findViewById(R.id.iv_btn).performClick());
        assertTrue(idleUntil(() -> row(list, "Member " + phone) != null));
        synchronized (server) {
            // meanwhile the channel was handed on
            Call.where(Call.where(server.getStore().list("channel_members"), "channel_id", channelId), "member_type", 1).get(0).put("member_type", 2);
        }
        assertTrue(titleAction(list).performClick());
        // The wait's result is ignored: it should time out after 20 seconds with the screen still
        // open and the old rewarder kept.
        idleUntil(() -> list.isFinishing());
        assertTrue(!list.isFinishing());
        synchronized (server) {
            List<Map<String, Object>> named = Call.where(server.getStore().list("channel_rewarders"), "channel_id", channelId);
            assertEquals(1, named.size());
            assertEquals(rewarderId, named.get(0).get("user_id"));
        }
    }

    @Test
    public void incomeAndExpensesAreListedByTab() throws Exception {
        synchronized (server) {
            List<Map<String, Object>> bills = server.getStore().list("channel_bills");
            // Each bill goes in at index 0, leaving Awards, Monthly grant, Gift in the list. The
            // income tab must show the two income bills in that order, and the expense tab the one
            // expend bill as -30 although its amount is stored unsigned.
            bills.add(0, Call.map("channel_id", channelId, "kind", "income", "content", "Gift from readers", "income", "40", "create_time", "2026-12-01 09:00"));
            bills.add(0, Call.map("channel_id", channelId, "kind", "income", "content", "Monthly grant", "income", "60", "create_time", "2026-12-02 09:00"));
            bills.add(0, Call.map("channel_id", channelId, "kind", "expend", "content", "Awards to editors", "income", "30", "create_time", "2026-12-03 09:00"));
        }
        login(phone);
        Activity asset = open(1);
        // The asset page's title action opens the income and expense details.
        assertTrue(titleAction(asset).performClick());
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(asset).getNextStartedActivity()) != null));
        Activity detail = Robolectric.buildActivity(com.evneren.gugu.modules.channel.award.ChannelReceiptsExpensesDetailActivity.class, next[0]).setup().get();
        RecyclerView rows = detail.findViewById(R.id.rv_content);
        assertTrue("income never listed", idleUntil(() -> "[Monthly grant 60, Gift from readers 40]".equals(bills(rows))));
        assertTrue(detail.findViewById(R.id.tv_expenses).performClick());
        assertTrue("expenses never listed", idleUntil(() -> "[Awards to editors -30]".equals(bills(rows))));
    }

    /** The bill rows shown, each as its content and amount. */
    private static String bills(RecyclerView rows) {
        // Rows lacking either view are skipped; the result is the joined text of each row, for
        // example [Monthly grant 60, Gift from readers 40].
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
            TextView value = rows.getChildAt(i).findViewById(R.id.tv_reward_value);
            if (name != null && value != null) out.add(name.getText() + " " + value.getText());
        }
        return out.toString();
    }

    /** The chief editor's full rewarder list, from the asset page's more button. */
    private Activity openRewarders() throws Exception {
        Activity asset = open(1);
        RecyclerView rewarders = asset.findViewById(R.id.rv_rewarder);
        // Three children are expected, the chief, the rewarder and the more button; the button at
        // index 2 opens the full list.
        assertTrue(idleUntil(() -> rewarders.getChildCount() == 3));
        assertTrue(rewarders.getChildAt(2).findViewById(R.id.iv_icon).performClick());
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(asset).getNextStartedActivity()) != null));
        assertEquals(com.evneren.gugu.module.channel.home.ChannelAllRewarderActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(com.evneren.gugu.module.channel.home.ChannelAllRewarderActivity.class, next[0]).setup().get();
    }

    /** The title bar's text action, shown, as the view that takes its taps. */
    private static View titleAction(Activity a) {
        // The action text view may not hold the click listener itself, so the climb finds the
        // ancestor that does.
        View v = ((com.evneren.gugu.common.widget.titlebar.OldBackTitleBar) a.findViewById(R.id.titleBar)).getActionTextView();
        assertTrue(v.isShown());
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The member row with the name, or null. */
    private static View row(Activity list, String name) {
        // Only children the list has laid out are searched, so a row that is not currently bound
        // is not found.
        RecyclerView rows = list.findViewById(R.id.rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.contentEquals(t.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private void login(String who) throws Exception {
        // A holder the lambdas can fill with the profile or the error, so the wait ends either
        // way; the failure message of the login check then shows what came back.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(who, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    private Activity open(int memberType) {
        // A bare host activity captures the intent that open starts, and the real screen is built
        // from that intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelAssetActivity.open(from, channelId, memberType);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(ChannelAssetActivity.class, next).setup().get();
    }

    /**
     * Waits up to 20 seconds of wall time, idling the main looper for 200 ms and sleeping 20 ms
     * per round; it returns false on timeout without a final check.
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
