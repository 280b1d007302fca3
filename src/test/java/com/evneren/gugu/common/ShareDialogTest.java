/*
 * Builds a ShareBottomDialog on a bare activity for a link to the stub server and taps its
 * platform items by scrolling each into view in the dialog's RecyclerView. A tap only records a
 * started intent. The test takes that intent, checks its target and type, and launches it itself.
 * For WeChat, it builds the answer WeChat would send and delivers it to WXEntryActivity. Results
 * are read from the latest toast, from dialog.isShowing() and from the completed list filled by
 * the dialog's callback.
 */
package com.evneren.gugu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.app.wxapi.WXEntryActivity;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.dialog.ShareBottomDialog;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.share.ShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The bottom share dialog the screens open: the link is copied, and QQ and Weibo go through the
 * share screen to their SDKs (stand-ins: no client installed), whose answers the dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ShareDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created and shown anew in setUp for every test.
     */
    private ShareBottomDialog dialog;
    /**
     * Collects each value the dialog passes to its completion callback. A successful WeChat share
     * adds "WeChat".
     */
    private final List<String> completed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The link points at the stub server, so the copied text can be compared exactly.
        ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(
                HostedApplication.server().getBaseUrl() + "m/comic?id=42", "A comic", "Read it", null);
        dialog = new ShareBottomDialog.Builder(screen).setShareData(model).setCallback(completed::add).create();
        dialog.show();
        // Two idle rounds let the dialog lay out its list before the tests look up items.
        idle(2);
    }

    @Test
    public void platformsAreListedAndTheLinkIsCopied() throws Exception {
        // The six platform items, in adapter order.
        assertEquals(List.of("QQ", "QQ空间", "微信", "朋友圈", "微博", "复制链接"), names());

        tap("复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy-link item puts the model's URL on the clipboard unchanged.
        assertEquals(HostedApplication.server().getBaseUrl() + "m/comic?id=42",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.gugu_copy_link_tip), ShadowToast.getTextOfLatestToast());
        // Copying does not dismiss the dialog.
        assertTrue(dialog.isShowing());
    }

    /** QQ answers with an error (no client): the failure is shown and the dialog stays for another choice. */
    @Test
    public void qqFailureIsShownAndTheDialogStays() throws Exception {
        tap("QQ");
        // The QQ tap shows the sharing toast before anything is shared.
        assertEquals(app.getString(R.string.sharing), ShadowToast.getTextOfLatestToast());
        // Launching the recorded ShareActivity intent is what reaches the QQ SDK; the tap alone
        // did not.
        ActivityController<ShareActivity> share = shareScreen(ShareActivity.TYPE_QQ_SHARE);
        // With no QQ client the SDK answers with an error. ShareActivity shows the failure toast
        // and finishes.
        assertTrue(idleUntil(() -> app.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(share.get().isFinishing());
        assertTrue(dialog.isShowing());
        // A failed share never reaches the completion callback.
        assertTrue(completed.isEmpty());
    }

    /** Weibo sends nothing without its client; leaving the share screen cancels the share. */
    @Test
    public void leavingTheWeiboShareCancelsIt() throws Exception {
        tap("微博");
        ActivityController<ShareActivity> share = shareScreen(ShareActivity.TYPE_WEIBO_SHARE);
        // Five idle rounds let the share screen settle with no answer from Weibo before the user
        // backs out.
        idle(5);
        // Pressing back on the share screen produces the cancel toast and finishes it.
        share.get().onBackPressed();
        idle(2);
        assertEquals(app.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(share.get().isFinishing());
        assertTrue(dialog.isShowing());
        assertTrue(completed.isEmpty());
    }

    /**
     * WeChat (a stand-in client: the test reads the request the SDK hands to it and answers through
     * the app's WXEntryActivity, as WeChat does): a cancelled share is told and the dialog stays;
     * a sent one completes and closes the dialog.
     */
    @Test
    public void wechatAnswersReachTheDialog() throws Exception {
        tap("微信");
        // A user-cancel answer only shows a toast, and the dialog stays open for another choice.
        answerFromWechat(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(app.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        tap("朋友圈");
        // The item after 微信 also goes through WeChat. An ERR_OK answer shows the completed toast,
        // fires the callback and dismisses the dialog.
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        assertEquals(app.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("WeChat"), completed);
        assertTrue(!dialog.isShowing());
    }

    /**
     * Plays WeChat's side of one share. It takes the intent the SDK started for package
     * com.tencent.mm and builds a SendMessageToWX.Resp with the given error code. It delivers that
     * Resp to WXEntryActivity with the message extras an incoming answer carries. Finally it
     * checks that the entry screen finishes after passing the answer on.
     */
    private void answerFromWechat(int errCode) throws Exception {
        Intent[] sent = new Intent[1];
        // The lambda assigns inside the condition, so the intent found on the successful poll is
        // kept.
        assertTrue("nothing sent to WeChat", idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response carries the transaction read from the request intent's extras.
        resp.transaction = sent[0].getStringExtra("_wxapi_basereq_transaction");
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(extras);
        String content = "weixin://sendresp";
        // The request's SDK version is sent back with the answer and, together with the content,
        // goes into the checksum extra.
        int sdkVersion = sent[0].getIntExtra("_mmessage_sdkVersion", 0);
        answer.putExtra("_wxapi_command_type", resp.getType())
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Starting WXEntryActivity with this intent is how the app receives the answer. Three idle
        // rounds let it reach the dialog.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        idle(3);
        assertTrue(entry.isFinishing());
    }

    /** The share screen the platform started, of the given type, run as the system would. */
    private ActivityController<ShareActivity> shareScreen(int type) {
        // Takes the next intent from the app-wide queue, so it must be called right after the tap.
        // The type extra defaults to -1, so a missing type fails the check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra(ShareActivity.EXTRA_TYPE, -1));
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    /** The platform items in order, each scrolled into view (the row is wider than a phone). */
    private List<View> items() throws InterruptedException {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        List<View> items = new ArrayList<>();
        // Each position is scrolled to and idled once before its holder is fetched, because
        // holders exist only for rows that have been laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(1);
            items.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return items;
    }

    private static String name(View item) {
        return ((TextView) item.findViewById(R.id.name)).getText().toString();
    }

    private List<String> names() throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (View item : items()) names.add(name(item));
        return names;
    }

    /**
     * Walks the items the same way as items() and clicks the first one whose name matches. It then
     * idles two rounds so the click's work can run.
     */
    private void tap(String name) throws InterruptedException {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(1);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(name(item))) {
                // performClick returns true only when a click listener ran, so an item with no
                // handler fails here.
                assertTrue(item.performClick());
                idle(2);
                return;
            }
        }
        // Reached only when no item carries the name.
        throw new AssertionError("no platform " + name);
    }

    /**
     * Runs the looper for a fixed number of rounds by polling a condition that never holds.
     */
    private static void idle(int rounds) throws InterruptedException {
        idleUntil(() -> false, rounds);
    }

    /**
     * Polls done between 200 ms steps of looper time and 20 ms real sleeps, for up to 20 seconds,
     * and returns the condition's last value.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * The same polling, capped at a number of rounds.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
