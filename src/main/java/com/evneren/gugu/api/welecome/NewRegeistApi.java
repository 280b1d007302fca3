/*
 * Fetches the recommendations for a newly registered user with a GET to new_user_recommend, which
 * carries no parameters. The reply is parsed into JMNewRegeistData. Its data goes to
 * GetRegeistInfoCallback only when the status equals HTTP_STATUS_OK. Any other status, or a parse
 * error, calls onNewRegeistFailure with the api_failure text.
 */
package com.evneren.gugu.api.welecome;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.home.JMNewRegeistData;
import com.evneren.gugu.model.welecome.NewRegeistData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

/***
 * 新用户注册
 * ?m=Api&c=Comic&a=new_user_recommend
 *
 */
public class NewRegeistApi extends BaseApi {

	//?m=Api&c=Comic&a=new_user_recommend
	public static String COMIC_INDEX_NEW = "?m=Api&c=Comic&a=new_user_recommend";
	/**
	 * Set by the constructor, but getNewRegeistInfoData reports to its own parameter instead.
	 */
	private GetRegeistInfoCallback mCallback;
	public NewRegeistApi(Context ctx,GetRegeistInfoCallback comicListCallback) {
		super(ctx);
		mCallback = comicListCallback;
	}
	/**
	 * The mCallback parameter shadows the field, so results go only to the callback passed here. A
	 * null argument drops them even if the constructor received one.
	 */
	public HttpHandler getNewRegeistInfoData(final GetRegeistInfoCallback mCallback){
		RequestParams params = new RequestParams();
		JsonObject queryData = new JsonObject();
	    HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
	    		params, 
	    		API.constructApi(COMIC_INDEX_NEW), 
	    		queryData, 
	    		new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						// The base _failed report, which includes the exception code, runs before
						// the callback receives the library's message.
						_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
						CreateUtils.trace(NewRegeistApi.this, "------->getTypeComicData() request fail");
						if(mCallback != null){
							mCallback.onNewRegeistFailure(msg);
						}
					}
					
					@Override
					public void onStart() {
						//请求等待
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						//下载的过程：下载的总大小 当前大小 是否正在上传还是下载   对应的是uploading（上传）和loading（下载）的状态
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						//请求成功 得到Api接口返回的数据
                		CreateUtils.trace(NewRegeistApi.this, "------->getTypeComicData() request success ="+response.result);
                		try{
                			// The anonymous TypeToken subclass captures the full type for
                			// JSONHelper to parse into.
                			Type type = new TypeToken<JMNewRegeistData>(){}.getType();
                			
                			// A null status throws at equals and lands in the catch, which
                			// produces the same failure text as a bad status.
                			JMNewRegeistData _listChoicenessData = (JMNewRegeistData) JSONHelper.getObject(response.result, type);
                			// Data is delivered only when the status equals HTTP_STATUS_OK. With
                			// any other status or a parse error, onNewRegeistFailure is called.
                			if(_listChoicenessData != null && _listChoicenessData.getStatus().equals(API.HTTP_STATUS_OK)){
                				
                				if(mCallback != null){
                					mCallback.onNewRegeistChoicenessData(_listChoicenessData.getData());
                				}
                			}else if(mCallback != null){
                				mCallback.onNewRegeistFailure(_ctx.getString(R.string.api_failure));
                			}
                		}catch(Exception e){
                			if(mCallback != null){
                				mCallback.onNewRegeistFailure(_ctx.getString(R.string.api_failure));
                			}
                		}
					}
				});
		
		return httpHandler;
	}


    public interface GetRegeistInfoCallback{
		public void onNewRegeistChoicenessData(NewRegeistData _listChoicenessData);
		public void onNewRegeistFailure(String msg);
	}
}
