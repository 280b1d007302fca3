/*
 * Drives the wealth summary screen. It fetches totals from the get_my_wealth endpoint and renders
 * four counts, two of them as styled spans. Child screens are opened with request code 1005, and
 * an OK return triggers a reload. A box purchase runs in three steps: a BoxBean event stores
 * lastBox and starts payment. An OK result for request code 1006 sets hasResult. onPostResume then
 * acts on the flag: it dismisses the shop dialog, tracks analytics, may show a success dialog, and
 * clears the flag.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.user.activity.GiftListActivity;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.user.activity.UserSetupActivity;
import com.evneren.gugu.modules.user.dialog.BoxShopListDialog;
import com.evneren.gugu.modules.user.dialog.VipFunctionDialog;
import com.evneren.gugu.modules.user.domain.BoxBean;
import com.evneren.gugu.modules.user.domain.MyWealthBean;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WealthController extends MyWealthActivity.AbsWealthController {

    /**
     * These two constants select the title, colour and icon in getDiamondSpan; any value other
     * than TYPE_DIAMOND gets the gold styling.
     */
    private final int TYPE_DIAMOND_GOLD = 0;
    private final int TYPE_DIAMOND = 1;
    /**
     * One builder is shared by every getDiamondSpan call, and each call clears it before
     * rebuilding.
     */
    private SpannableStringBuilder spannableStringBuilder;
    /**
     * The "###,###" pattern adds grouping separators, so 1234567 becomes 1,234,567 when the locale
     * uses commas; 0 becomes 0.
     */
    private DecimalFormat decimalFormat;
    /**
     * The request is built once and resent on each reload.
     */
    private Request myWealthRequest;

    private BoxShopListDialog boxShopListDialog;

    /**
     * This is the box from the most recent purchase event, read later in onPostResume.
     */
    private BoxBean lastBox;
    private boolean hasResult = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen here is opened with 1005, so an OK from any of them reloads the totals.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            initMyWealth();
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // Only a flag is set here; the dialog work waits until onPostResume.
            hasResult = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        spannableStringBuilder = new SpannableStringBuilder();
        decimalFormat = new DecimalFormat("###,###");
        // Zeros are shown until the request answers, and setData needs the builder and format
        // created just above.
        setData(0, 0, 0, 0);
        initMyWealth();
    }

    @Override
    public void onPostResume() {
        if (hasResult) {
            // isAdded guards against dismissing a dialog that was never shown or is already gone.
            if (boxShopListDialog != null && boxShopListDialog.isAdded()) {
                boxShopListDialog.dismiss();
            }
            if (lastBox != null) {
                // A flag of 1 tracks first-buy and 0 tracks repeat-buy; any other value tracks
                // nothing.
                if (lastBox.getIs_first_buy() == 1) {
                    //UM事件统计
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A750, "宝箱标识", lastBox.getTag());
                } else if (lastBox.getIs_first_buy() == 0) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A751, "宝箱标识", lastBox.getTag());
                }
            }
            // The success dialog appears only when buy_then_clock is 1, and it lists the box's gem
            // count beside an icon.
            if (lastBox != null && lastBox.getBuy_then_clock() == 1) {
                VipFunctionDialog successDialog = new VipFunctionDialog(mViewHandler.getActivity());
                HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
                htmlStringBuilder
                        .appendStrRes(R.string.msg_sign_today)
                        .appendDrawable(R.drawable.zs_22x22)
                        .appendStr("x")
                        .appendStr(String.valueOf(lastBox.getGems()))
                        .appendNewLine()
                        .appendStrRes(R.string.msg_remain_to_get_diamond);
                successDialog.setDialogMsgAndShow(
                        TPUtil.getDrawableResUri(R.drawable.icon_buy_box_success),
                        mViewHandler.getActivity().getString(R.string.msg_pay_success),
                        htmlStringBuilder.build());
            }
            // Clearing the flag keeps later resumes from repeating the dialog and the tracking.
            hasResult = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onGoldDiamond() {
        UmengTrackUtils.track(UMActionId.UM_20171026_59);
        mViewHandler.setGoldDiamondRedPoint(false);
        // Opening with 1005 means an OK return reloads the totals through onActivityResult.
        UserDiamondController.open(mViewHandler.getActivity(), 1005, 1, UserDiamondController.class);
    }

    @Override
    public void onDiamond() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_55);
        DiamondConvertController.open(mViewHandler.getActivity(), 1005, 1, DiamondConvertController.class);
    }

    @Override
    public void onCoin() {
        CreateUtils.trace(this, "onCoin() 金币界面");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_57);
        GoldConvertController.open(mViewHandler.getActivity(), 1005, 2, GoldConvertController.class);
    }

    @Override
    public void onGift() {
        CreateUtils.trace(this, "onGift() 礼物界面");
        GiftListActivity.open(mViewHandler.getActivity(), 1005);
    }

    @Override
    public void onSetup() {
        UserSetupActivity.open(mViewHandler.getActivity());
    }

    @Override
    public void onStart() {
        // Registration is paired with onStop, so purchase events arrive only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyBox(BoxBean boxBean) {
        lastBox = boxBean;
        // The flag is reset before paying, so a stale flag from an earlier purchase cannot fire
        // for this box.
        hasResult = false;
        // When is_first_buy is 1 the payment uses first_price; otherwise it uses price.
        PayUtil.pay(mViewHandler.getActivity(), false,
                ContextUtil.getApplication().getString(R.string.title_buy_box),
                SettingsManagement.getUserId(),
                boxBean.getTag(),
                boxBean.getIs_first_buy() == 1 ? boxBean.getFirst_price() : boxBean.getPrice());
    }

    private void initMyWealth() {
        if (myWealthRequest == null) {
            // The callback is built with the activity that exists on the first call, and later
            // sends reuse it.
            myWealthRequest = Request.build("?m=Api&c=UserExtend&a=get_my_wealth")
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult apiResult) {
                            if (apiResult.isSuccess()) {
                                MyWealthBean myWealthBean = apiResult.getSuccess(MyWealthBean.class);
                                // A null or unsuccessful result leaves the current display
                                // unchanged; only onFail resets it to zeros.
                                if (myWealthBean != null) {
                                    setData(myWealthBean.getGold_gems(), myWealthBean.getGems(), myWealthBean.getCoins(), myWealthBean.getGifts());
                                    mViewHandler.setGoldDiamondRedPoint(myWealthBean.getHas_gold_new() > 0);
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            setData(0, 0, 0, 0);
                        }
                    });
        }
        myWealthRequest.sendRequest();
    }

    /**
     * The two gem counts become styled spans, while coins and gifts are plain formatted text.
     */
    private void setData(int goldGrems, int grems, int coins, int gifts) {
        mViewHandler.setGoldDiamondCount(getDiamondSpan(goldGrems, TYPE_DIAMOND_GOLD));
        mViewHandler.setDiamondCount(getDiamondSpan(grems, TYPE_DIAMOND));
        mViewHandler.setCoinsCount(decimalFormat.format(coins));
        mViewHandler.setGiftCount(decimalFormat.format(gifts));
    }

    /**
     * For example, with a title "T" and 1234, str is " T\n1,234". The colour span covers it all,
     * chars 0 to 2 get 17dp, and the rest gets 25dp bold. The spans are start-exclusive, so the
     * placeholder inserted at index 0 falls outside them and every span shifts right by one. The
     * image span then replaces that placeholder character with the icon.
     */
    private SpannableStringBuilder getDiamondSpan(int diamondNum, int typeDiamond) {
        String title = mViewHandler.getActivity().getString(typeDiamond == TYPE_DIAMOND ? R.string.activity_my_wealth_diamond : R.string.activity_my_wealth_income);
        String str = " " + title + "\n" + decimalFormat.format(diamondNum);
        spannableStringBuilder.clear();
        spannableStringBuilder.append(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mViewHandler.getActivity().getResources().getColor(typeDiamond == TYPE_DIAMOND ? R.color.color_5bb4f3 : R.color.color_ff9600));
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(17, true), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(25, true), 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.insert(0, "图");
        spannableStringBuilder.setSpan(new CenteredImageSpan(mViewHandler.getActivity(), typeDiamond == TYPE_DIAMOND ? R.drawable.zs_52x52 : R.drawable.icon_jz_52, 0), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
