/*
 * Fetches the user's coin balance from the server and hands the parsed MyWealthBean to a caller's
 * listener. The Request is built on the first getCoins call and kept in myCoinsRequest, so each
 * later call only sends the same request again.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.wealth.MyWealthBean;

import java.lang.ref.WeakReference;

public class MyCoinsApi {

    /**
     * Held weakly so this object does not keep the activity alive; it is read once, when the
     * request is built.
     */
    private WeakReference<Activity> cacheAct;
    private Request myCoinsRequest;

    public interface IMyCoins {
        void onGetCoinsSuccess(MyWealthBean myWealthBean);

        void onGetCoinsFail(Exception e, String msg);
    }

    public MyCoinsApi(Activity activity) {
        cacheAct = new WeakReference<>(activity);
    }

    /**
     * The listener given on the first call is captured by the callback and is the one notified on
     * every later call; listeners passed on later calls are not used.
     */
    public void getCoins(final IMyCoins iMyCoins) {
        if (myCoinsRequest == null) {
            myCoinsRequest = Request.build("?m=Api&c=UserRes&a=get_my_coins")
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // A reply that is not successful, or whose data does not parse into a
                            // bean, reaches neither listener method.
                            if (result.isSuccess()) {
                                MyWealthBean myWealthBean = JSONHelper.fromJson(result.getData().toString(), MyWealthBean.class);
                                if (myWealthBean != null) {
                                    if (iMyCoins != null) {
                                        iMyCoins.onGetCoinsSuccess(myWealthBean);
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (iMyCoins != null) {
                                iMyCoins.onGetCoinsFail(e, msg);
                            }
                        }
                    });
        }
        myCoinsRequest.sendRequest();
    }

}
