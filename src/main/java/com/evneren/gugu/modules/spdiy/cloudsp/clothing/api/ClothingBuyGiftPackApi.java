/*
 * Sends a purchase for one gift pack id and, when the reply reports success and a callback is
 * given, copies the returned coin and gem balances into the shared Wallet before handing the asset
 * to the caller. Failures reach the caller first and then DiamondLackUtils, which gets the
 * exception.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAsset;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import java.lang.ref.WeakReference;

public class ClothingBuyGiftPackApi {

    /**
     * Held weakly so a pending request does not keep the Activity reachable; get() returns null
     * once it has been collected, and that null is what RequestCallback then receives.
     */
    private WeakReference<Activity> mAtc;

    public ClothingBuyGiftPackApi(Activity activity) {
        mAtc = new WeakReference<>(activity);
    }

    /**
     *  购买礼包
     * @param giftPackId 礼包id
     * @param callBack 回调
     */
    public void buyGiftPack(String giftPackId,final OnClothingBuyPackageCallBack callBack) {
        Request.build("?m=Api&c=Giftpack&a=buy_giftpack").setMethod(1)
                .addBodyParams("giftpack_id", giftPackId)
                .sendRequest(new RequestCallback(mAtc.get()) {
                    @Override
                    protected void onSuccess(ApiResult res) {
                        if (res.isSuccess() && callBack != null) {
                            ClothingAsset success = res.getSuccess(ClothingAsset.class);
                            UserAsset asset = success.getAsset();
                            // The Wallet is updated before the callback runs, so the caller
                            // already sees the new balances when onSuccess arrives.
                            Wallet.get().updateCoins(asset.getCoins());
                            Wallet.get().updateGems(asset.getGems());
                            callBack.onSuccess(asset);
                        }
                    }

                    @Override
                    protected void onFail(Exception ex, String errMsg) {
                        // The callback is told before the diamond-lack helper runs, and the helper
                        // is called even when no callback was passed.
                        if (callBack != null) {
                            callBack.onFail(ex, errMsg);
                        }
                        //显示购买的钻石不足
                        DiamondLackUtils.onShowDialog(getActivity(),ex);
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }
                });
    }

}
