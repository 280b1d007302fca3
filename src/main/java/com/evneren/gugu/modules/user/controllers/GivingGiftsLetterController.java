/*
 * Sends a gift to the author of a letter through the give_letter_gift endpoint. The dialog flow
 * and the selected gift come from GivingGiftsComicPlaysController, and this subclass supplies only
 * the request in onSetApi. It posts the gift id, the receiver id and a letter id taken from
 * getComicId as URL parameters. On a successful result it updates the wallet and the view balances
 * and shows the reward success dialog. Unlike the other controllers here, it records no analytics.
 */
package com.evneren.gugu.modules.user.controllers;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.modules.user.dialog.RewardSuccessDialog;
import com.evneren.gugu.modules.user.domain.RewardGiftBean;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

public class GivingGiftsLetterController extends GivingGiftsComicPlaysController {


    @Override
    protected void onSetApi() {
        // Built once and reused, so the callback below reads the inherited currentGiftBean when
        // each response arrives.
        if (rewardRequest == null) {
            rewardRequest = Request.build("?m=Api&c=Island&a=give_letter_gift")
                    .setMethod(1)
                    .setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The dialog is dismissed before the success flag is checked, so a
                            // response that reaches onSuccess with a false flag still closes it.
                            mViewHandler.getDialog().dismiss();
                            if (result.isSuccess()) {
                                RewardGiftBean rewardGiftBean = JSONHelper.fromJson(result.getData().toString(), RewardGiftBean.class);
                                // The balances from the returned asset overwrite both Wallet and
                                // the displayed coins and gems; nothing changes unless the parse
                                // yields a result of 1.
                                if (rewardGiftBean != null && rewardGiftBean.getResult() == 1) {
                                    Wallet.get().updateCoins(rewardGiftBean.getAsset().getCoins());
                                    Wallet.get().updateGems(rewardGiftBean.getAsset().getGems());
                                    mViewHandler.setCoins(rewardGiftBean.getAsset().getCoins());
                                    mViewHandler.setGems(rewardGiftBean.getAsset().getGems());
                                    RewardSuccessDialog rewardSuccessDialog = new RewardSuccessDialog(mViewHandler.getFgActivity());
                                    rewardSuccessDialog.setMsg(String.format(mViewHandler.getFgActivity().getResources().getString(R.string.dialog_giving_gift_reward_success_msg), rewardGiftBean.getGiver_exp(), rewardGiftBean.getMedal_name()), rewardGiftBean.getExp_val(), rewardGiftBean.getExp_total());
                                    // A giver experience of 0 hides the progress bar in the
                                    // success dialog.
                                    if (rewardGiftBean.getGiver_exp() == 0) {
                                        rewardSuccessDialog.hideProgress();
                                    }
                                    rewardSuccessDialog.show();
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String message) {
                            // Errors are passed with their exception to DiamondLackUtils, which
                            // shows its dialog on the current activity.
                            DiamondLackUtils.onShowDialog(mViewHandler.getFgActivity(), e);
                        }

                        @Override
                        protected boolean isGlobalHandleUnknownErrorCode() {
                            return false;
                        }
                    });
        }

        // Added again on each send because the request object is reused.
        rewardRequest.addUrlParams("gift_id", currentGiftBean.id);
        rewardRequest.addUrlParams("receiver_id", mViewHandler.getUserId());
        // The letter id comes from getComicId on the view handler.
        rewardRequest.addUrlParams("letter_id", mViewHandler.getComicId());
        rewardRequest.sendRequest();
    }
}
