/*
 * Posts a club id and a user id to the club service's exchange endpoint and routes the reply to
 * one of three callbacks. exchangeClub fills the instance's param map, builds the request through
 * BaseApi, and returns the HttpHandler. The body is parsed as a BaseModel. An OK status leads to
 * the success callback. Any other result leads to the service-error callback followed by
 * parseError, and a transport failure leads to the network-error callback.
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

public class ComicClubExchangeClubApi extends BaseApi {
    private static final String EXCHANGE_CLUB = "?m=Api&c=Club&a=exchange_club";

    /**
     * The map is shared by calls on this instance; each call overwrites club_id and user_id.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubExchangeClubApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler exchangeClub(String clubId, int userId, final IComicClubExchangeClubApiCallBack callBack){
        param.put("club_id", clubId);
        // userId is sent as its decimal string; for example, 42 becomes "42".
        param.put("user_id", String.valueOf(userId));
       final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(EXCHANGE_CLUB), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "exchangeClub() request success " + responseInfo.result);
                boolean notified = false;
                try{
                    BaseModel data = JSONHelper.fromJson(responseInfo.result, BaseModel.class);
                    CreateUtils.trace(this, "data = " + data);
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        // notified is set before the null check, so it is true once a branch is
                        // reached even with no callback. With a null callBack, the catch block
                        // calls nothing anyway.
                        notified = true;
                        if(callBack != null){
                            callBack.onComicClubExchangeClubApiSucceed(data);
                        }
                    }else{
                        // If parseError below throws, the catch block sees notified as true and
                        // does not call the error callback a second time.
                        notified = true;
                        if(callBack != null){
                            callBack.onComicClubExchangeClubApiServiceError(data);
                        }
                        // This runs only after the service-error callback returns without
                        // throwing.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Catches both parse exceptions and exceptions thrown by the callbacks; if no
                    // callback has fired yet, the service-error callback follows with null.
                    CreateUtils.trace(this, "exchangeClub() parser error " + responseInfo.result);
                    if(!notified && callBack != null){
                        callBack.onComicClubExchangeClubApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "exchangeClub() request fail " + s);
                if(callBack != null){
                    callBack.onComicClubExchangeClubApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The service-error method receives the parsed model, or null when the body gave no model or
     * an exception was caught before any callback.
     */
    public interface IComicClubExchangeClubApiCallBack{
        void onComicClubExchangeClubApiSucceed(BaseModel data);
        void onComicClubExchangeClubApiServiceError(BaseModel data);
        void onComicClubExchangeClubApiNetworkError();
    }
}
