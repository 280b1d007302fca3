/*
 * Loads the current user's creation groups page by page, with a page size of 10. One parameter map
 * is shared by both requests. The constructor seeds version "2", initData resets the page to 1 and
 * loadMoreData advances it, and each request sends the whole map. Results go to one callback,
 * split into refresh, load-more, service-error and network-error methods.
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
import com.evneren.gugu.common.model.production.Group;
import com.evneren.gugu.common.model.production.JMGroupData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我的创作群组列表
 */
public class MyGroupsApi extends BaseApi {
    private final static String ACTION="?m=Api&c=Comic&a=my_groups";
    private MyGroupsCallback mCallback;
    /**
     * Holds page, pagesize and version. Both requests send all of it as GET parameters and as JSON
     * data, so a value put here by one call is still present on the next.
     */
    private Map<String,String> mParam;
    public MyGroupsApi(Context ctx, MyGroupsApi.MyGroupsCallback comicListCallback) {
        super(ctx);
        this.mCallback=comicListCallback;
        mParam=new HashMap<String, String>();
        mParam.put("page", "1");
        mParam.put("version","2");
    }

    /**
     * Always restarts at page 1, so calling it after several load-mores drops back to the first
     * page.
     */
    public HttpHandler initData(){
        mParam.put("page", "1");
        mParam.put("pagesize", "10");
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(MyGroupsApi.this, "result"+responseInfo.result);
                        Type type =new TypeToken<JMGroupData>(){}.getType();
                        JMGroupData mData=null;
                        try {
                            // A parse exception is only traced. mData stays null, and the check
                            // below handles it as a service error.
                            mData = JSONHelper.fromJson(responseInfo.result, type);
                        }catch (Exception e){
                            CreateUtils.trace(MyGroupsApi.this, "initData parser error "+responseInfo.result);
                        }

                        // A null result and a status other than API.HTTP_STATUS_OK both go first
                        // to parseError and then to onMyGroupsServiceError. No success method is
                        // called.
                        if(mData==null || !API.HTTP_STATUS_OK.equals(mData.getStatus())){
                            parseError(responseInfo);
                            mCallback.onMyGroupsServiceError();
                            return;
                        }
                        mCallback.onMyGroupsRefreshSuccess(mData.getData());
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // No page restore is needed here, because initData has already set the
                        // page to 1.
                        mCallback.onMyGroupsNetworkError();
                    }
                });
        return httpHandler;
    }

    public HttpHandler loadMoreData(){
        // pageAdd changes the shared page value before the request is built. A failed request
        // puts the previous page back.
        final String prevPage = mParam.get("page");
        pageAdd(mParam);
        mParam.put("pagesize", "10");
        HttpHandler httpHandler =_callApi(HttpRequest.HttpMethod.GET,getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(MyGroupsApi.this, "onSuccess=="+responseInfo.result);
                        try {
                            Type type = new TypeToken<JMGroupData>() {}.getType();
                            // Unlike in initData, a parse exception here goes to the catch below.
                            // The catch restores the page and reports a service error without
                            // calling parseError.
                            JMGroupData mData = JSONHelper.fromJson(responseInfo.result,type);
                            if(mData==null || !API.HTTP_STATUS_OK.equals(mData.getStatus())){
                                // Putting prevPage back means the next loadMoreData starts again
                                // from the page that was current before this attempt.
                                mParam.put("page", prevPage);
                                parseError(responseInfo);
                                mCallback.onMyGroupsServiceError();
                                return;
                            }else{
                                // Only a successful page keeps the advanced page value in the map.
                                mCallback.onMyGroupsLoadMoreSuccess(mData.getData());
                            }
                        } catch (Exception e) {
                            CreateUtils.trace(MyGroupsApi.this, "onSuccess parser error"+responseInfo.result);
                            mParam.put("page", prevPage);
                            mCallback.onMyGroupsServiceError();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        mParam.put("page", prevPage);
                        mCallback.onMyGroupsNetworkError();
                    }
                });
        return httpHandler;
    }

    public interface MyGroupsCallback{
        public void onMyGroupsServiceError();
        public void onMyGroupsNetworkError();
        public void onMyGroupsRefreshSuccess(List<Group> groups);
        public void onMyGroupsLoadMoreSuccess(List<Group> groups);
    }
}
