/*
 * One Robolectric scenario for gifts against the in-process stub server. It seeds three gifts into
 * the store's "gift_catalogue" and registers a giver and a receiver with tagged phone numbers and
 * nicknames. It gives gifts through the app's own Request builder and checks the balances the
 * server deducted on the giver's store row. It then opens GiftListActivity, first as the giver and
 * then as the receiver through the wealth screen. Screen checks read only visible TextViews,
 * collected by texts, and every wait idles the main looper through idleUntil.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.GiftListActivity;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.user.dialog.FirstGiftDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Gifts: one user gives another two gifts (gems and coins), a third beyond the balance is refused; the receiver
 * opens the gift list from the wealth screen and sees the count, both gifts and the giver; the giver's given tab
 * lists them too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class GiftListTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Up to eight digits from nanoTime, used in gift ids, titles, nicknames and phone numbers so
     * this run's rows stand apart.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100_000_000L);

    @Test
    public void givenGiftsShowOnTheReceiversAndTheGiversListsAndOneBeyondTheBalanceIsRefused() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String rose = "rose" + tag, star = "star" + tag, crown = "crown" + tag;
        // Phone numbers are the prefix plus the tag padded to eight digits, e.g. tag 4567 gives
        // "13600004567".
        Map<String, Object> giver = user("136", "giver" + tag), receiver = user("137", "receiver" + tag);
        synchronized (server) {
            List<Map<String, Object>> gifts = server.getStore().list("gift_catalogue");
            // The balance checks below show currency_type 1 is paid from gems and 2 from coins:
            // rose takes 100 to 70 gems, star takes 50 to 30 coins.
            gifts.add(Call.map("id", "r" + tag, "title", rose, "price", 30, "currency_type", 1, "img_url", "", "message", ""));
            gifts.add(Call.map("id", "s" + tag, "title", star, "price", 20, "currency_type", 2, "img_url", "", "message", ""));
            // At 500 the crown costs more than the 70 gems left after the rose, so giving it must
            // fail.
            gifts.add(Call.map("id", "c" + tag, "title", crown, "price", 500, "currency_type", 1, "img_url", "", "message", ""));
            // The balance checks below read this same map to see the server's deductions.
            giver.put("gems", 100);
            giver.put("coins", 50);
        }

        logIn(giver);
        assertEquals("ok", give("r" + tag, receiver));
        assertEquals("ok", give("s" + tag, receiver));
        // The refusal comes back as an ApiException whose error code give() returns.
        assertEquals("error_1701", give("c" + tag, receiver));
        synchronized (server) {
            assertEquals(70, giver.get("gems"));
            assertEquals(30, giver.get("coins"));
        }

        // the giver's list: the received tab first, then the given one with both gifts and the receiver
        Activity given = Robolectric.buildActivity(GiftListActivity.class).setup().get();
        ViewPager pager = given.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Switches to the given tab, which lists the star and the receiver's nickname.
        pager.setCurrentItem(1);
        assertTrue(idleUntil(() -> texts(given.getWindow().getDecorView()).contains(star)));
        assertTrue(texts(given.getWindow().getDecorView()).contains("receiver" + tag));
        // Finished before the login switches to the receiver, so only the next list is live.
        given.finish();

        // the receiver opens it from the wealth screen: the count, both gifts, newest first, the giver, and the first-gift note
        logIn(receiver);
        Activity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        assertTrue(wealth.findViewById(R.id.btn_gift).performClick());
        // The wealth screen starts the list for a result; its intent is reused so the list gets
        // the same extras.
        Intent open = shadowOf(wealth).getNextStartedActivityForResult().intent;
        assertEquals(GiftListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(GiftListActivity.class, open).setup().get();
        assertTrue(idleUntil(() -> texts(list.getWindow().getDecorView()).contains(star)));
        List<String> shown = texts(list.getWindow().getDecorView());
        // Newest first: the star was given after the rose, so it appears higher.
        assertTrue(shown.indexOf(star) < shown.indexOf(rose));
        assertTrue(shown.contains("giver" + tag));
        // The refused crown must not appear as a received gift.
        assertFalse(shown.contains(crown));
        // Header text formatted with the received count 2.
        assertTrue(shown.contains(String.format(list.getString(R.string.fragment_gift_list_get_header_gift_receiver_num), 2L)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstGiftDialog);
    }

    /** One gift through the app's request; "ok" or the error code the back end answers. */
    private String give(String giftId, Map<String, Object> to) throws Exception {
        String[] out = new String[1];
        // The comic_id is fixed at "1"; the gift and receiver come from the arguments.
        Request.build("?m=Api&c=UserExtend&a=give_gift").setMethod(1)
                .addUrlParams("gift_id", giftId).addUrlParams("receiver_id", (String) to.get("user_id")).addUrlParams("comic_id", "1")
                .sendRequest(new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A response that arrives but is not a success maps to "failed".
                        out[0] = result.isSuccess() ? "ok" : "failed";
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Non-API failures return the exception and message text, so a failed
                        // assertion shows what went wrong.
                        out[0] = e instanceof ApiException ? ((ApiException) e).getErrorCode() : e + " " + msg;
                    }
                });
        // Fails the test if neither callback runs within 20 s.
        assertTrue(idleUntil(() -> out[0] != null));
        return out[0];
    }

    private Map<String, Object> user(String prefix, String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), prefix + String.format("%08d", Long.parseLong(tag)), "pass1234");
            u.put("nickname", nickname);
            return u;
        }
    }

    private void logIn(Map<String, Object> u) throws Exception {
        Object[] login = new Object[1];
        // The phone number is read from the row's "v" field, where register stored it.
        AccountRepository.get().loginByPhone((String) u.get("v"), "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // Confirms the session now belongs to this user, e.g. after switching from giver to
        // receiver.
        assertEquals(u.get("user_id"), SettingsManagement.getUserId());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Skips GONE and INVISIBLE subtrees, so only text a user could see is returned.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            // Returns as soon as the condition holds, before any idling.
            if (done.getAsBoolean()) return true;
            // Runs main-looper tasks due within 200 ms of looper time, then sleeps 20 ms for
            // background threads, until the 20 s deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
