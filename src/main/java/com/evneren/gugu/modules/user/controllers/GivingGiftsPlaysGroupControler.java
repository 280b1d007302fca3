/*
 * Gives a gift to a drama group by overriding the parent controller's request step: the request
 * and its callback are built once and kept in rewardRequest, then each call adds the gift,
 * receiver and group parameters and sends it. On a response it closes the gift dialog; on success
 * it posts RewardComicSuccessEvent and, when the parsed result is 1, updates coins and gems both
 * on screen and in the stored user profile, records the analytics event and shows a success
 * dialog. On failure the exception goes to DiamondLackUtils to show a dialog.
 */
package com.evneren.gugu.modules.user.controllers;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.user.dialog.RewardSuccessDialog;
import com.evneren.gugu.modules.user.domain.RewardGiftBean;
import com.evneren.gugu.modules.user.event.RewardComicSuccessEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import org.greenrobot.eventbus.EventBus;

public class GivingGiftsPlaysGroupControler extends GivingGiftsComicPlaysController {
    @Override
    protected void onSetApi() {
        // Built only on the first call and reused afterwards; currentGiftBean must be set before
        // every call because its gift id is read below.
        if (rewardRequest == null) {
            rewardRequest = Request.build("?m=Api&c=ChumanDramaGroup&a=give_drama_group_gift").setMethod(1).setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                @Override
                protected boolean isGlobalHandleUnknownErrorCode() {
                    return false;
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    DiamondLackUtils.onShowDialog(mViewHandler.getFgActivity(), e);
                }

                @Override
                protected void onSuccess(ApiResult result) {
                    // The gift dialog is dismissed whenever this runs, even when isSuccess is
                    // false.
                    mViewHandler.getDialog().dismiss();
                    if (result.isSuccess()) {
                        // The event is posted for every successful response before the body is
                        // parsed; the balance and dialog updates below also need a parsed result
                        // of 1.
                        EventBus.getDefault().post(new RewardComicSuccessEvent());
                        RewardGiftBean bean = JSONHelper.fromJson(result.getData().toString(), RewardGiftBean.class);
                        if (bean != null && bean.getResult() == 1) {
                            mViewHandler.setCoins(bean.getAsset().getCoins());
                            mViewHandler.setGems(bean.getAsset().getGems());
                            // Writing the new balances back through Settings means later reads of
                            // the stored profile see them.
                            user userProfile = Settings.getUserProfile();
                            userProfile.setCoins(bean.getAsset().getCoins());
                            userProfile.setGems(bean.getAsset().getGems());
                            Settings.setUserProfile(userProfile);
                            rewardUmeng(currentGiftBean.getCurrency());
                            RewardSuccessDialog successDialog = new RewardSuccessDialog(mViewHandler.getFgActivity());
                            String msg = mViewHandler.getFgActivity().getResources().getString(R.string.dialog_giving_gift_reward_success_msg);
                            // The format string takes giver_exp and medal_name; exp_val and
                            // exp_total are passed to setMsg alongside the message.
                            successDialog.setMsg(String.format(msg, bean.getGiver_exp(), bean.getMedal_name()), bean.getExp_val(), bean.getExp_total());
                            // With no experience gained the dialog's progress display is hidden.
                            if (bean.getGiver_exp() == 0) {
                                successDialog.hideProgress();
                            }
                            successDialog.show();
                        }
                    }
                }
            });
        }
        // These parameters are added on every call, after the one-time build above, so each send
        // carries the current gift, receiver and group.
        rewardRequest.addUrlParams("gift_id", String.valueOf(currentGiftBean.getGift_id()));
        rewardRequest.addUrlParams("receiver_id", mViewHandler.getUserId());
        rewardRequest.addUrlParams("group_id", mViewHandler.getComicId());
        rewardRequest.sendRequest();
    }
}
