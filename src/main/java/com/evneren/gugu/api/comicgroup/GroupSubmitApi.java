/*
 * Submits a comic group by id with a GET request and notifies an IGroupSubmitApiCallback when a
 * reply arrives. submitGroup builds a fresh parameter map on each call, so calls on one instance
 * share no state, and it returns the handler from _callApi.
 */
package com.evneren.gugu.api.comicgroup;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;

public class GroupSubmitApi extends BaseApi {

    private static final String SUBMIT_GROUP = "?m=Api&c=Comic&a=submit_group";

    public GroupSubmitApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler submitGroup(String group_id,final IGroupSubmitApiCallback mCallBack) {
        final HashMap<String,String> mParms = new HashMap<>();
        mParms.put("group_id",group_id);
        HttpHandler httpHandler =this._callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParms, HttpRequest.HttpMethod.GET),
                constructApi(SUBMIT_GROUP),
                getJsonData(mParms), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(GroupSubmitApi.this, "result = " + responseInfo.result);
                        // The body is only traced, never parsed, so any reply that reaches
                        // onSuccess counts as a successful submit whatever its content.
                        if (mCallBack != null) {
                            mCallBack.onSubmitSuccess();
                        }
                    }
                    // Transport failures are dropped: the callback has no failure method and
                    // nothing is called here.
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
        return httpHandler;
    }

    public interface IGroupSubmitApiCallback {
        void onSubmitSuccess();
    }
}
