/*
 * Fetches one page of beginner guidance comics from the Tribe API and hands the parsed list to a
 * caller's Callback. Each call builds and sends a new Request, so calls share no state. The
 * one-argument overload fixes the page and page size, then delegates to the full form.
 */
package com.evneren.gugu.modules.prestige.api;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.prestige.api.vo.BeginnerComic;

import java.util.ArrayList;
import java.util.List;

public class GetBeginnerWorksApi {

    /**
     * Receives either the parsed list or the error message from onFail. A reply whose isSuccess is
     * false reaches neither method.
     */
    public interface Callback{
        void onSuccess(List<BeginnerComic> mProList);
        void onFailed(String errMsg);
    }

    private static final String ACTION = "?m=Api&c=Tribe&a=get_newbie_guidance_list";

    public static Request getBeginnerWorksList(int page, int pagesize, final Callback callback){
        return Request.build(ACTION)
                .setMethod(0)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(pagesize))
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            JsonObject data = apiResult.getData().getAsJsonObject();
                            // The "list" member of data is turned back into a JSON string so that
                            // JSONHelper can map each element to a BeginnerComic.
                            ArrayList<BeginnerComic> mProList = JSONHelper.getList(data.get("list").toString(), BeginnerComic.class);
                            if(callback != null){
                                callback.onSuccess(mProList);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String errMsg) {
                        if(callback != null){
                            callback.onFailed(errMsg);
                        }
                    }

                });
    }

    /**
     * Shortcut for the first page: it delegates with page = 1 and pagesize = 6.
     */
    public static Request getBeginnerWorksList(final Callback callback){
        int page = 1;
        int pagesize = 6;
        return getBeginnerWorksList(page,pagesize,callback);
    }
}
