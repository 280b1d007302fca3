/*
 * Fetches one club member's info with a GET and hands the parsed member to the caller.
 * getMemberInfo puts the member id into the instance's param map, which feeds the request params,
 * URL and JSON body built through BaseApi, and returns the HttpHandler. The body is parsed as
 * ComicClubMemberInfoData. On an OK status, only its inner ComicClubMember reaches the success
 * callback. The service-error callback receives the whole wrapper or null, and a transport failure
 * goes to the network-error callback.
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
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ComicClubMember;
import com.evneren.gugu.modules.club.model.ComicClubMemberInfoData;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubGetMemberInfoApi extends BaseApi {
    private static final String GET_MEMBER_INFO = "?m=Api&c=Club&a=get_member_info";

    /**
     * Each call on this instance overwrites member_id in this shared map.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubGetMemberInfoApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler getMemberInfo(int memberId, final IComicClubGetMemberInfoApiCallBack callBack){
        param.put("member_id", String.valueOf(memberId));
       // The request uses GET, so getRequestParam is asked for GET parameters; the same map still
       // goes to getJsonData.
       final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(GET_MEMBER_INFO), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "getMemberInfo() request success " + responseInfo.result);
                // Stays false until a callback is about to run, which lets the catch block report
                // a failure only when nothing has been reported yet.
                boolean notified = false;
                try{
                    ComicClubMemberInfoData data = JSONHelper.fromJson(responseInfo.result, ComicClubMemberInfoData.class);
                    CreateUtils.trace(this, "data = " + data);
                    // A null model or a status other than HTTP_STATUS_OK goes to the error branch,
                    // with the null passed through as is.
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        if(callBack != null){
                            notified = true;
                            // Passes data.getData(), the member rather than the wrapper; the
                            // member is not null-checked here.
                            callBack.onComicClubGetMemberInfoApiSucceed(data.getData());
                        }
                    }else{
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubGetMemberInfoApiServiceError(data);
                        }
                        // parseError comes after the service-error callback, so an exception from
                        // that callback skips it.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Parse exceptions and exceptions thrown from the callbacks are traced; if no
                    // callback has run yet, the caller gets a service error with no data.
                    CreateUtils.trace(this, "getMemberInfo() parser error " + responseInfo.result);
                    if(!notified && callBack != null){
                        callBack.onComicClubGetMemberInfoApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "getMemberInfo() request fail " + s);
                if(callBack != null){
                    callBack.onComicClubGetMemberInfoApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The success method gets the bare member; the service-error method gets the wrapper, or null.
     */
    public interface IComicClubGetMemberInfoApiCallBack{
        void onComicClubGetMemberInfoApiSucceed(ComicClubMember data);
        void onComicClubGetMemberInfoApiServiceError(ComicClubMemberInfoData data);
        void onComicClubGetMemberInfoApiNetworkError();
    }
}
