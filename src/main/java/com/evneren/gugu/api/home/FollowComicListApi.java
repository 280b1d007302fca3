/*
 * Loads the user's followed comics page by page and reports them through a callback. One parameter
 * map, mParam, holds the page number and a fixed page size of 10, and both requests share it.
 * initData resets the page to 1 and refills the list, while loadMoreData calls pageAdd and
 * appends. Replies are parsed into JMFollowData with the inherited mGson and accepted only when
 * the status equals API.HTTP_STATUS_OK. Every failure path of loadMoreData calls pageBack, which
 * lowers the page number by one but never below 1.
 */
package com.evneren.gugu.api.home;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.home.JMFollowData;
import com.evneren.gugu.model.comics;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowComicListApi extends BaseApi{
	private static final String ACTION = "?m=Api&c=Comic&a=comic_follows_new";
	private GetFollowComicListCallback mCallback;
	/**
	 * Page values are stored as strings, so each change parses and reformats them.
	 */
	private Map<String, String> mParam;
	
	public interface GetFollowComicListCallback {
		void onFollowComicListNetworkError(HttpException e, String errorMsg);
		void onFollowComicListRefresh(List<comics> dataList);
		void onFollowComicListLoadMore(List<comics> dataList);
		void onFollowComicListError();
	}
	
	public FollowComicListApi(Context ctx, GetFollowComicListCallback comicListCallback) {
		super(ctx);
			
		this.mCallback = comicListCallback;
		
		mParam = new HashMap<>();
		mParam.put("page","1");
		mParam.put("pagesize", "10");
	}
	public HttpHandler initData()
    {
    	// Resetting here lets a refresh start over at page 1, whatever page loadMoreData had
    	// reached.
    	mParam.put("page","1");
    	HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION)
				,getJsonData(mParam), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(FollowComicListApi.this, "result" +responseInfo.result);
				try {
					Type type = new TypeToken<JMFollowData>(){}.getType();					
					JMFollowData jmFollowData = mGson.fromJson(responseInfo.result, type);
						
					// Calling equals on the constant makes a null status count as an error instead
					// of throwing.
					if(jmFollowData != null && API.HTTP_STATUS_OK.equals(jmFollowData.getStatus())) {
						// An exception thrown by this callback is also caught below, so the
						// callback may then receive onFollowComicListError as well.
						mCallback.onFollowComicListRefresh(jmFollowData.getData());
					} else {
						// The parsed error is not passed on, so the callback gets no details.
						parseError(responseInfo);
						mCallback.onFollowComicListError();
					}
				} catch (Exception e) {
					// A parse exception is traced and reported as an error.
					CreateUtils.trace(FollowComicListApi.this, "initData parser error");
					mCallback.onFollowComicListError();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// The page stays unchanged here because initData already set it to 1.
				mCallback.onFollowComicListNetworkError(e, s);
			}
		});
		return  httpHandler;
	}
    
    public HttpHandler loadMoreData()
    {
    	pageAdd(mParam);
    	HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION)
				,getJsonData(mParam), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Type type = new TypeToken<JMFollowData>(){}.getType();
					JMFollowData jmFollowData = mGson.fromJson(responseInfo.result, type);
					
					if(jmFollowData != null && API.HTTP_STATUS_OK.equals(jmFollowData.getStatus())) {
						mCallback.onFollowComicListLoadMore(jmFollowData.getData());
					} else {
						parseError(responseInfo);
						pageBack();
						mCallback.onFollowComicListError();
					}
				} catch (Exception e) {
					CreateUtils.trace(FollowComicListApi.this, "loadMoreData parser error");
					pageBack();
					mCallback.onFollowComicListError();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				pageBack();
				mCallback.onFollowComicListNetworkError(e, s);
			}
		});
		return  httpHandler;
    }

    /**
     * Example: page "3" becomes "2", and page "1" stays "1".
     */
    private void pageBack() {
    	int page = Integer.parseInt(mParam.get("page"));
    	if (page > 1) {
    		mParam.put("page", String.valueOf(page - 1));
    	}
    }
	
}
