/*
 * Fetches the shop list and passes the raw ApiResult to a callback, leaving all parsing to the
 * caller. The request is built on the first getShopList call and reused for every later call.
 */
package com.evneren.gugu.modules.pencel.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.lang.ref.WeakReference;

public class CreateShopListApi {
    private final WeakReference<Activity> cacheAct;
    private Request shopListRequest;
    private static final String SHOP_LIST="?m=Api&c=ComicCreate&a=get_shop_list";

    public CreateShopListApi(Activity activity){
        this.cacheAct = new WeakReference<>(activity);

    }

    /**
     * Only the callback given on the first call is attached to the request; arguments passed on
     * later calls are not used.
     */
    public void getShopList(final ICreateShopListCallback callback){
        if (shopListRequest == null){
            // The method code and the revision URL parameter are set once here, so every resend
            // carries the same query.
            shopListRequest = Request.build(SHOP_LIST)
                    .setMethod(0)
                    .addUrlParams("revision","1")
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // A reply that is not successful reaches neither callback method.
                            if(result.isSuccess()){
                                if(callback!=null){
                                    callback.onShopListSuccess(result);
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if(callback!=null){
                                callback.onShopListFail(e,msg);
                            }
                        }
                    });
        }
        shopListRequest.sendRequest();
    }



    public interface ICreateShopListCallback{
        void onShopListSuccess(ApiResult result);
        void onShopListFail(Exception e,String des);
    }
}
