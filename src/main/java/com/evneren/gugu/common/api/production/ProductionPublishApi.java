/*
 * Fetches one page of a user's comics, filtered by state and group, for the production page. Each
 * call to getUserComicsData builds its own parameter map, so calls share no paging state and the
 * caller passes page and pagesize. The response is parsed into MyComics, and its data goes to
 * onProductionPublishData. Empty data, bad JSON and network failures go to the callback's error
 * methods. An error status is left to parseError alone.
 */
package com.evneren.gugu.common.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.model.MyComics;
import com.evneren.gugu.common.model.MyComicsData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 作品页的接口访问
 */
public class ProductionPublishApi extends BaseApi{
    private  HashMap<String, String> param=new HashMap<String, String>();

    public ProductionPublishApi(Context ctx){
        super(ctx);
    }

    /**
     * groupId, page and pagesize are sent as decimal strings, while state and userId go in as
     * given. callBack may be null; the response is then still traced and parsed, but nobody is
     * notified.
     */
    public HttpHandler getUserComicsData(String state,int page,int pagesize,int groupId,String userId,final  IProductionPublishApiCallback callBack) {
        HashMap<String, String> param=new HashMap<String, String>();
        param.put("group_id", groupId + "");
        param.put("state", state);
        param.put("page", "" + page);
        param.put("pagesize", pagesize + "");
        param.put("user_id", userId);
        CreateUtils.trace(this, "groupId==" + groupId + "state==" + state + "page==" + page + "pagesize==" + pagesize + "userId=="+userId);
        // The same local map is passed to _callApi both as GET parameters and as JSON data.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi("?m=Api&c=Comic&a=user_comics"), getJsonData(param),
                new RequestCallBack<String>() {
                    // onStart and onLoading are empty overrides, so nothing happens when the
                    // request begins or while it loads.
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(ProductionPublishApi.this, "getUserComicsData() request success "+response.result);
                        try {
                            Type type = new TypeToken<MyComics>(){}.getType();
                            MyComics _myComics = JSONHelper.fromJson(response.result, type);
                            // Two cases share this branch: status equal to API.STATUS_OK with null
                            // data, and any other status.
                            if (!(API.STATUS_OK.equals(_myComics.getStatus())) || (_myComics.getData() == null)) {
                                // A status of OK with no data counts as a service error for the
                                // callback.
                                if (API.STATUS_OK.equals(_myComics.getStatus())) {//有返回码 但没有数据
                                    if (callBack != null) {
                                        callBack.onProductionServiceError();
                                    }
                                } else {
                                    // The callback gets no call in this case. Only parseError,
                                    // with false, sees the error status.
                                    parseError(response, false);//对错误返回码进行初步的错误提示
                                }
                                return;
                            }
                            if (callBack != null) {
                                // Reached only when the status is OK and the data is non-null.
                                callBack.onProductionPublishData(_myComics.getData());
                            }
                        } catch (Exception e) {
                            // If parsing gives null, getStatus throws and lands here. This is
                            // traced and reported as a service error.
                            CreateUtils.trace(ProductionPublishApi.this,"getUserComicsData() parse error ");
                            if (callBack != null) {
                                callBack.onProductionServiceError();
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(ProductionPublishApi.this, "getUserComicsData() request fail "+msg);
                        if (callBack != null) {
                            callBack.onProductionNetworkError();
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * 作品页的回调借口
     */
    public interface  IProductionPublishApiCallback{

        /**
         * 获取已发表作品的数据
         * @param putComicData
         */
        public void onProductionPublishData(MyComicsData putComicData);

        /**
         * 获取草稿作品的数据
         * @param putComicData
         */
        @Deprecated
        public  void  onProductionDraftBoxData(MyComicsData putComicData);

        /**
         * 当网络失败时触发
         */
        public  void onProductionNetworkError();

        /**
         * 当服务端返回的错误码
         */
        public  void onProductionServiceError();
    }
}
