/*
 * Pages through a list of comics with GET requests, 23 items a page, and delivers each page as a
 * List<comics> to the callback given at construction. Paging state lives in mParam: initData sets
 * page back to 1 and loadMore moves it on through pageAdd. The constructor already sets page 1, so
 * loadMore works without a prior initData. A reply whose parsed data is null or is not a JSON
 * array of comics ends in onGetMineComicError, and a network failure ends in
 * onGetMineComicNetWorkError.
 */
package com.evneren.gugu.api.topic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMineNotTopicComicApi extends BaseApi {
    private static final String ACTION="?m=Api&c=Comic&a=my_comic_notopic";
    private GetMineComicCallback mCallback;
    private Map<String,String> mParam;

    public GetMineNotTopicComicApi(Context ctx,GetMineComicCallback comicCallback) {
        super(ctx);
        this.mCallback=comicCallback;
        // page starts at "1" and pagesize at "23", and no method here changes pagesize.
        mParam=new HashMap<>();
        mParam.put("page","1");
        mParam.put("pagesize","23");
    }

    /**
     * Requests the first page and sets mParam back to page 1, so later loadMore calls continue
     * from there.
     */
    public HttpHandler initData(){
        mParam.put("page","1");
        HttpHandler handler=this._callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(GetMineNotTopicComicApi.this,"result="+responseInfo.result);
                        try{
                            JsonElement data = parseData(responseInfo,false);
                            if(data!=null){
                                // The TypeToken is built anew on each reply and keeps the generic
                                // List<comics> type for Gson.
                                Type typeMineComicList=new TypeToken<List<comics>>(){}.getType();
                                List<comics> comics=mGson.fromJson(data,typeMineComicList);
                                mCallback.onGetMineComicRefresh(comics);
                            }
                            else{
                                // parseError gets the raw reply before the caller is told of the
                                // error.
                                parseError(responseInfo);
                                mCallback.onGetMineComicError();
                            }
                        }
                        catch (Exception e){
                            // This catch also covers exceptions thrown by onGetMineComicRefresh
                            // itself, so a failing callback is followed by onGetMineComicError.
                            mCallback.onGetMineComicError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                             // page stays at "1" here, so nothing needs restoring.
                             mCallback.onGetMineComicNetWorkError(e,s);
                    }
                });
        return handler;
    }

    public HttpHandler loadMore(){
        // pageAdd acts on mParam before the request is built. Whatever it changes applies to this
        // request and stays for later ones unless this request fails on the network.
        final String prevPage=mParam.get("page");
        // prevPage, captured above before pageAdd changes mParam, is the value that onFailure puts
        // back.
        pageAdd(mParam);
        HttpHandler handler=this._callApi(HttpRequest.HttpMethod.GET, this.getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                            CreateUtils.trace(GetMineNotTopicComicApi.this,"loadmore=="+responseInfo.result);
                        try{
                            JsonElement data=parseData(responseInfo,false);
                            if(data!=null){
                                Type typeMineComicList=new TypeToken<List<comics>>(){}.getType();
                                List<comics> comics=mGson.fromJson(data,typeMineComicList);
                                // Results of loadMore go to onGetMineComicLoadMore, while those of
                                // initData go to onGetMineComicRefresh.
                                mCallback.onGetMineComicLoadMore(comics);
                            }
                            else{
                                parseError(responseInfo);
                                mCallback.onGetMineComicError();
                            }
                        }
                        catch (Exception e){
                                CreateUtils.trace(GetMineNotTopicComicApi.this,"loadmore=e="+e);
                                // A throwing onGetMineComicLoadMore also lands here and is
                                // followed by onGetMineComicError.
                                mCallback.onGetMineComicError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Putting back the page seen before pageAdd means the next loadMore starts
                        // from the same page value that the failed one did.
                        mParam.put("page",prevPage);
                        mCallback.onGetMineComicNetWorkError(e,s);
                    }
                });
        return handler;
    }

    public interface GetMineComicCallback {

        void onGetMineComicRefresh(List<comics> data);

        void onGetMineComicLoadMore(List<comics> data);
        /**
         * Receives the xUtils HttpException and message from onFailure unchanged.
         */
        void onGetMineComicNetWorkError(HttpException e, String s);

        void onGetMineComicError();
    }
}
