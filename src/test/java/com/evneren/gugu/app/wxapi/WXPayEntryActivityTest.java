/*
 * Robolectric tests for the payment entry screen. One test runs PayUtil.pay from a bare host
 * activity, reuses the intent it launched to build the screen, then picks WeChat and pays. The
 * other opens the screen directly and hands it a PayResp through onResp. Both drain the main
 * looper with idle() after each step, because UI work is posted to it. The second test shares
 * state with other code through the EventBus sticky PayResp, so it clears that event first.
 */
package com.evneren.gugu.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.pay.hanlder.AbsPayHandler;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.start.HostedApplication;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class WXPayEntryActivityTest {

    /**
     * Runs the tasks queued on the main looper for up to 200 ms of looper time, so posted UI
     * updates and toasts land before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Paying with WeChat as a user would: the stand-in WeChat takes no payment, so the screen reports it and stays unpaid. */
    @Test
    public void wechatPaymentIsNotMadeAndTheScreenStaysUnpaid() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayUtil.pay(host, false, "Gems", "u-1", "p-60", 6.0);
        // PayUtil.pay must have started an activity for result; the request code check ties this
        // intent to the payment flow before it is reused to build the screen.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PayUtil.REQUEST_CODE_PAY, started.requestCode);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
        idle();

        pay.findViewById(R.id.tv_pay_way_wechat).performClick();
        idle();
        assertTrue(pay.findViewById(R.id.tv_pay_way_wechat).isSelected());
        assertTrue(pay.findViewById(R.id.tv_pay).isEnabled());
        pay.findViewById(R.id.tv_pay).performClick();
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_wechat_pay_no_support),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A failed payment leaves the screen open and not reported as paid, and clears the global
        // paying flag in AbsPayHandler so that a later attempt is not blocked.
        assertFalse(pay.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertFalse(AbsPayHandler.isPaying());
        // the user can try again with the same choice
        assertTrue(pay.findViewById(R.id.tv_pay_way_wechat).isSelected());
        assertTrue(pay.findViewById(R.id.tv_pay).isEnabled());
    }

    /** Opened as WeChat's return screen: the stand-in brings no answer, so it stays; an answer handed in is forwarded and the screen closes. */
    @Test
    public void wechatReturnForwardsOnlyAGivenPayAnswer() {
        // Clears any sticky PayResp left by an earlier test, so the null check below reflects only
        // this screen.
        EventBus.getDefault().removeStickyEvent(PayResp.class);
        Intent back = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get();
        idle();
        assertFalse(entry.isFinishing());
        assertNull(EventBus.getDefault().getStickyEvent(PayResp.class));

        PayResp paid = new PayResp();
        paid.errCode = 0;
        paid.prepayId = "wx-prepay-1";
        // onResp is called directly, as the SDK would call it; an errCode of zero is expected to
        // be posted as a sticky event and to finish the screen.
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        // removeStickyEvent both returns the event and clears it, leaving the bus empty for later
        // tests.
        PayResp forwarded = EventBus.getDefault().removeStickyEvent(PayResp.class);
        assertEquals(0, forwarded.errCode);
        assertEquals("wx-prepay-1", forwarded.prepayId);
    }
}
