/*
 * Asks the server to follow several topics in one GET to topic_follows_muti, with the ids string
 * as the only parameter. BaseApi helpers turn the parameter map into both request params and a
 * JSON copy. The response is only written to the trace log, so the caller gets nothing back except
 * the HttpHandler.
 */
package com.evneren.gugu.api.welecome;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class AddFollowTopicApi extends BaseApi{
	public AddFollowTopicApi(Context ctx){
		super(ctx);
	}

	//?m=Api&c=Comic&a=topic_follows_muti
	public static String COMIC_INDEX_NEW = "?m=Api&c=Comic&a=topic_follows_muti";
	/**
	 * ids is sent exactly as given, so its format, such as how ids are separated, is up to the
	 * caller.
	 */
	public HttpHandler topic_follows_muti(String ids){
		
		Map<String,String> mParam = new HashMap<String,String>();
		mParam.put("ids", ids);
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, 
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				API.constructApi(COMIC_INDEX_NEW),
				getJsonData(mParam),
                new RequestCallBack<String>(){
                	//请求等待
                	@Override
                	public void onStart() {
                	}
        			//下载的过程：下载的总大小 当前大小 是否正在上传还是下载   对应的是uploading（上传）和loading（下载）的状态
        			@Override
        			public void onLoading(long total, long current, boolean isUploading) {
        			}
        			
        			//请求失败
                	@Override
                    public void onFailure(HttpException exception, String msg){
                		// The trace omits both the exception and the message, so the log shows
                		// only that a failure happened.
                		CreateUtils.trace(AddFollowTopicApi.this, "------->topic_follows_muti() request onFailure =");
                	}
                	//请求成功 得到Api接口返回的数据
                	@Override
                    public void onSuccess(ResponseInfo<String> response) {
                		CreateUtils.trace(AddFollowTopicApi.this, "------->topic_follows_muti() request success ="+response.result);
                	}
                });
		return httpHandler;
		
	}
	
}
