/*
 * Asks the club service to remove a member with a GET that carries the member id, and reports the
 * outcome through IComicClubRemoveMemberApiCallBack. removeMember stores the id in the instance's
 * param map, builds the request through BaseApi, and returns the HttpHandler. The reply is parsed
 * as a BaseModel and routed to success, service error or network error, with at most one callback
 * per reply.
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

public class ComicClubRemoveMemberApi extends BaseApi {
    private static final String REMOVE_MEMBER = "?m=Api&c=Club&a=remove_member";

    /**
     * The map is shared by calls on this instance; each call overwrites member_id.
     */
    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubRemoveMemberApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler removeMember(int userId, final IComicClubRemoveMemberApiCallBack callBack){
        // The parameter named userId is sent under the member_id key as the int's decimal string;
        // for example, 7 becomes "7".
        param.put("member_id", String.valueOf(userId));
        final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(REMOVE_MEMBER), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "removeMember() request success " + responseInfo.result);
                // Prevents the catch block from sending a null service error after a callback has
                // already run.
                boolean notified = false;
                try{
                    BaseModel data = JSONHelper.fromJson(responseInfo.result, BaseModel.class);
                    CreateUtils.trace(this, "data = " + data);
                    // Success needs a non-null model whose status equals API.HTTP_STATUS_OK;
                    // everything else is treated as a service error.
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubRemoveMemberApiSucceed(data);
                        }
                    }else{
                        if(callBack != null){
                            notified = true;
                            callBack.onComicClubRemoveMemberApiServiceError(data);
                        }
                        // parseError runs only if the service-error callback returns normally.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Exceptions from parsing or from the callbacks stop here; if no callback was
                    // invoked yet, the service-error callback is invoked with null.
                    CreateUtils.trace(this, "removeMember() parser error " + responseInfo.result);
                    if(!notified && callBack != null){
                        callBack.onComicClubRemoveMemberApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "removeMember() request fail " + s);
                if(callBack != null){
                    // Transport failures bypass parsing, so this is the only callback for them.
                    callBack.onComicClubRemoveMemberApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The service-error method receives the parsed model, or null when the body gave no model or
     * an exception was caught first.
     */
    public interface IComicClubRemoveMemberApiCallBack{
        void onComicClubRemoveMemberApiSucceed(BaseModel data);
        void onComicClubRemoveMemberApiServiceError(BaseModel data);
        void onComicClubRemoveMemberApiNetworkError();
    }
}
