/*
 * Asks the club service to delete a club by id through a POST, and reports the result through
 * IComicClubDeleteClubApiCallBack. deleteClub puts the id into the instance's param map and builds
 * the request params, URL and JSON body from it through BaseApi helpers. It returns the
 * HttpHandler from _callApi. When the request finishes, the body is parsed as a BaseModel and
 * routed to the success, service-error or network-error callback.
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

public class ComicClubDeleteClubApi extends BaseApi {
    private static final String DELETE_CLUB = "?m=Api&c=Club&a=delete_club";

    /**
     * The map is shared by all calls on this instance; each call rewrites club_id before the
     * request is built.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubDeleteClubApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler deleteClub(String clubId, final IComicClubDeleteClubApiCallBack callBack){
        // HashMap accepts a null clubId, so nothing is checked here.
        param.put("club_id", clubId);
       final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(DELETE_CLUB), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "deleteClub() request success " + responseInfo.result);
                // notified stays false when callBack is null, but the catch block also checks
                // callBack, so nothing is called in that case.
                boolean notified = false;
                try{
                    BaseModel data = JSONHelper.fromJson(responseInfo.result, BaseModel.class);
                    CreateUtils.trace(this, "data = " + data);
                    // Success needs both a parsed model and a status equal to API.HTTP_STATUS_OK.
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubDeleteClubApiSucceed(data);
                        }
                    }else{
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubDeleteClubApiServiceError(data);
                        }
                        // parseError is called only after the service-error callback returns, so
                        // an exception thrown by that callback skips it.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Exceptions from parsing or from the callbacks stop here; if no callback was
                    // invoked yet, the service-error callback is invoked with null.
                    CreateUtils.trace(this, "deleteClub() parser error " + responseInfo.result);
                    if(!notified && callBack != null){
                        callBack.onComicClubDeleteClubApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "deleteClub() request fail " + s);
                // Transport failures never reach the parsing code, so only this callback fires for
                // them.
                if(callBack != null){
                    callBack.onComicClubDeleteClubApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The service-error method gets the parsed model, or null when parsing produced none or an
     * exception was caught before any callback ran.
     */
    public interface IComicClubDeleteClubApiCallBack{
        void onComicClubDeleteClubApiSucceed(BaseModel data);
        void onComicClubDeleteClubApiServiceError(BaseModel data);
        void onComicClubDeleteClubApiNetworkError();
    }
}
