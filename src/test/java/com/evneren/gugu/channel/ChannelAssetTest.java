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
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    private final String memberPhone = "139" + phone.substring(3);
    private final String channelId = "asset" + phone;
    private String rewarderId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> chief = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> member = server.getStore().register(server.getStore().newUser(), memberPhone, "pass1234");
            Map<String, Object> rewarder = server.getStore().newUser();
            rewarderId = (String) rewarder.get("user_id");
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
        assertTrue("balance never shown", idleUntil(() -> "80".contentEquals(gems.getText())));
        assertEquals("65", ((TextView) asset.findViewById(R.id.tv_coins)).getText().toString());
        assertEquals(View.VISIBLE, asset.findViewById(R.id.tv_edit).getVisibility());
        RecyclerView rewarders = asset.findViewById(R.id.rv_rewarder);
        // the chief editor, the rewarder, and the more button
        assertTrue(idleUntil(() -> rewarders.getChildCount() == 3));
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
        assertEquals(View.GONE, asset.findViewById(R.id.tv_edit).getVisibility());
        assertEquals(View.GONE, asset.findViewById(R.id.tv_author).getVisibility());
    }

    private void login(String who) throws Exception {
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(who, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    private Activity open(int memberType) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelAssetActivity.open(from, channelId, memberType);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(ChannelAssetActivity.class, next).setup().get();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
