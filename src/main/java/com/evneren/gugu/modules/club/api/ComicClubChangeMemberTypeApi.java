/*
 * Sends a POST that asks the club service to change a member's type, and reports the outcome
 * through one of three callback methods. changeMemberType writes the member id and type into the
 * instance's param map. It hands that map to BaseApi's helpers for the request params, URL and
 * JSON body, then returns the HttpHandler from _callApi. The reply is parsed as a BaseModel: a
 * status equal to API.HTTP_STATUS_OK goes to the success callback, any other result goes to the
 * service-error callback, and a transport failure goes to the network-error callback.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.model.BaseModel;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubChangeMemberTypeApi extends BaseApi {
    private static final String EXCHANGE_MEMBER_TYPE = "?m=Api&c=Club&a=change_member_type";

    /**
     * There is one map per instance. Each call overwrites the member_id and type keys before the
     * map is read for both getRequestParam and getJsonData.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubChangeMemberTypeApi(Context ctx) {
        super(ctx);
    }

    /**
     * Posts the member's new type. Each request ends in one callback; a parse failure is reported
     * as a service error with null.
     */
    public HttpHandler changeMemberType(int userId, int post, final IComicClubChangeMemberTypeApiCallBack callBack){
        param.put("member_id", String.valueOf(userId));
        // Both ints are sent as decimal strings; for example, a post of 2 is sent as "2".
        param.put("type", String.valueOf(post));
       final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(EXCHANGE_MEMBER_TYPE), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "changeMemberType() request success " + responseInfo.result);
                // Records whether a callback has already run, so the catch block below never
                // reports the same reply twice.
                boolean notified = false;
                try{
                    BaseModel data = JSONHelper.fromJson(responseInfo.result, BaseModel.class);
                    CreateUtils.trace(this, "data = " + data);
                    // A null parse result and any status other than HTTP_STATUS_OK both take the
                    // error branch; a null model reaches the callback as null.
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubChangeMemberTypeApiSucceed(data);
                        }
                    }else{
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubChangeMemberTypeApiServiceError(data);
                        }
                        // parseError runs after the service-error callback. If that callback
                        // throws, parseError is skipped and the catch block only traces, because
                        // notified is already true.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Parse failures and exceptions thrown from the callbacks both land here; the
                    // error callback is invoked only if no callback has run yet.
                    CreateUtils.trace(this, "changeMemberType() parser error " + responseInfo.result);
                    if(callBack != null && !notified){
                        callBack.onComicClubChangeMemberTypeApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "changeMemberType() request fail " + s);
                if(callBack != null){
                    callBack.onComicClubChangeMemberTypeApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The caller implements this. The service-error method receives the parsed model, or null when
     * the body gave no model or an exception was caught first.
     */
    public interface IComicClubChangeMemberTypeApiCallBack{
        void onComicClubChangeMemberTypeApiSucceed(BaseModel data);
        void onComicClubChangeMemberTypeApiServiceError(BaseModel data);
        void onComicClubChangeMemberTypeApiNetworkError();
    }
}
