/*
 * Creates or edits a club by posting its id, logo URL, name and description, then reports the
 * server's answer. createComicClub delegates to editComicClub with the id "0", so both operations
 * share one request path and one callback interface. The reply is parsed as ComicClubEditClubData.
 * On an OK status, the success callback receives the submitted image, name and intro together with
 * the server's EditClubData. Other statuses go to the service-error callback and transport
 * failures go to the network-error callback.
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
import com.evneren.gugu.modules.club.model.ComicClubEditClubData;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubEditClubApi extends BaseApi {
    private static final String EDIT_CLUB = "?m=Api&c=Club&a=edit_club";

    private HashMap<String, String> param = new HashMap<String, String>();

    public ComicClubEditClubApi(Context ctx) {
        super(ctx);
    }

    /**
     * This sends the same request as an edit, with "0" in place of a club id.
     */
    public HttpHandler createComicClub(final String img, final String name, final String intro, final ICoimcClubEditClubApiCallBack callBack){
       return editComicClub("0", img, name, intro, callBack);
    }

    /**
     * img, name and intro are final because the anonymous callback reads them again when the reply
     * arrives.
     */
    public HttpHandler editComicClub(String clubId, final String img, final String name, final String intro, final ICoimcClubEditClubApiCallBack callBack){
        // All four keys are rewritten on every call, so no value from an earlier call on this
        // instance survives in them.
        param.put("id", clubId);
        param.put("logo_url", img);
        param.put("name", name);
        param.put("descp", intro);
        final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(EDIT_CLUB), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "editComicClub() request success " + responseInfo.result);
                // Guards the catch block, so a reply that already reached a callback is not
                // reported a second time as a null service error.
                boolean notified = false;
                try{
                    ComicClubEditClubData data = JSONHelper.fromJson(responseInfo.result, ComicClubEditClubData.class);
                    CreateUtils.trace(this, "data = " + data);
                    // A null model or a status other than HTTP_STATUS_OK falls to the else branch;
                    // the null model is passed on as null.
                    if(data != null && API.HTTP_STATUS_OK.equals(data.getStatus())){
                        if(callBack != null){
                            notified = true;
                            // Hands back the caller's own values alongside data.getData(), which
                            // is passed on without a null check.
                            callBack.onCoimcClubEditClubApiSucceed(img ,name, intro, data.getData());
                        }
                    }else{
                        if(callBack != null){
                            notified = true;
                            callBack.onCoimcClubEditClubApiServiceError(data);
                        }
                        // parseError follows the service-error callback; if that callback throws,
                        // parseError does not run.
                        parseError(responseInfo,true);
                    }
                }catch (Exception e){
                    // Exceptions from parsing or from the callbacks end here; if no callback has
                    // run yet, the service-error callback follows with null.
                    CreateUtils.trace(this, "editComicClub() parser error " + responseInfo.result);
                    if(!notified && callBack != null){
                        callBack.onCoimcClubEditClubApiServiceError(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CreateUtils.trace(this, "editComicClub() request fail " + s);
                if(callBack != null){
                    callBack.onCoimcClubEditClubApiNetworkError();
                }
            }
        });
        return httpHandler;
    }

    /**
     * The service-error method gets the parsed model, or null when the body gave no model or an
     * exception was caught first.
     */
    public interface ICoimcClubEditClubApiCallBack{
        void onCoimcClubEditClubApiSucceed(String img, String name, String intro,
                                           ComicClubEditClubData.EditClubData serverData);
        void onCoimcClubEditClubApiServiceError(ComicClubEditClubData data);
        void onCoimcClubEditClubApiNetworkError();
    }
}
