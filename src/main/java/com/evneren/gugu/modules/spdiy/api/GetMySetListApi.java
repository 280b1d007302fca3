/*
 * Fetches the user's set list from the Spdiy endpoint and passes it to a refresh-and-load-more
 * listener as a single refresh result. initData builds one Request on its first call. That
 * request's callback parses the "set_list" array and reports success or failure to the listener.
 * On every call, initData then adds the category, sex, fixed page "0" and resource id URL
 * parameters and sends the request.
 */
package com.evneren.gugu.modules.spdiy.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.models.SpDIYPackage;

import java.lang.reflect.Type;
import java.util.List;

public class GetMySetListApi extends AbsApi {

    private final String ACTION = "?m=Api&c=Spdiy&a=get_my_set_list";
    /**
     * May be null. Both callback branches check it before forwarding, so a missing listener
     * silently drops results.
     */
    private IRefreshAndLoadMoreList<SpDIYPackage> mCallback;
    private Request request;

    public GetMySetListApi(Activity activity, IRefreshAndLoadMoreList<SpDIYPackage> callback) {
        super(activity);
        mCallback = callback;
    }

    public void initData(String categoryId, int sex, String resId) {
        // The request and its callback are created once and reused by later initData calls; only
        // the URL parameters and the send repeat.
        if(request == null){
            request = Request.build(ACTION)
                    .setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult apiParse) {
                            if(mCallback != null){
                                Type type = new TypeToken<List<SpDIYPackage>>() {}.getType();
                                List<SpDIYPackage> spDIYPackageList = apiParse.getSuccessList(type, "set_list");
                                // Every success is delivered as a refresh, never as load-more,
                                // since this call always asks for page "0".
                                mCallback.onRefreshSuccess(spDIYPackageList);
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String message) {
                            if(mCallback != null){
                                // Only the message reaches the listener; the exception itself is
                                // dropped here.
                                mCallback.onFail(message);
                            }
                        }
                    });

        }

        request.addUrlParams("category_id",categoryId)
                .addUrlParams("sex",String.valueOf(sex))
                .addUrlParams("page","0")
                .addUrlParams("res_id",resId);

        request.sendRequest();
    }
}
