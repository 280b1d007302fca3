/*
 * Requests the home page's featured comic sections and returns them through a callback.
 * getNewTypeComicData posts a single versions=1 parameter to the comic index action and parses the
 * reply with JSONHelper into JMNewChoicenessData. When the status equals API.HTTP_STATUS_OK, it
 * passes the data list to onHomeChoicenessDataSuccess; any other status, or no parse at all, goes
 * to onHomeServiceError. Results go only to the callback passed to that method, and each use of it
 * is null-checked.
 */
package com.evneren.gugu.api.home;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.json2model.home.JMNewChoicenessData;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomedataApi extends BaseApi{
	public static String COMIC_INDEX_NEW ="?m=Api&c=Comic&a=comic_index_new";
	private GetHomeDataCallback mCallback;

	public HomedataApi(Context ctx, GetHomeDataCallback comicListCallback) {
		super(ctx);
		this.mCallback = comicListCallback;
	}

	public interface GetHomeDataCallback {
		void onHomeNetworkError(HttpException e, String errorMsg);
		void onHomeChoicenessDataSuccess(List<ChoicenessNewData> list);
		void onHomeServiceError(JMErrorData errorData);
	}

	/**
	 * Each call builds its own parameter map, so calls share no request state. callBack may be
	 * null, and the request still runs, with only logging and _failed taking effect.
	 */
	public HttpHandler getNewTypeComicData(final GetHomeDataCallback callBack) {
		Map<String, String> mParam;
		mParam = new HashMap<>();
		mParam.put("versions","1");
		// Uses POST and the static API.constructApi, unlike the GET requests that the other files
		// build with the inherited constructApi.
		HttpHandler handle = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(mParam, HttpRequest.HttpMethod.POST), API.constructApi(COMIC_INDEX_NEW),
				getJsonData(mParam), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errMsg) {
						// The shared failure report runs before the callback is told, and it also
						// runs when callBack is null.
						_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
						CreateUtils.trace(HomedataApi.this, "------->getTypeComicData() request fail");
						if(callBack != null){
							callBack.onHomeNetworkError(exception,errMsg);
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(HomedataApi.this, "------->getTypeComicData() request success ="+response.result);
						try {
							Type type = new TypeToken<JMNewChoicenessData>() {}.getType();
							JMNewChoicenessData _listChoicenessData = (JMNewChoicenessData) JSONHelper.getObject(response.result, type);

							// A missing status is treated as a non-OK status.
							if(_listChoicenessData != null && _listChoicenessData.getStatus() != null && _listChoicenessData.getStatus().equals(API.HTTP_STATUS_OK)){
								if(callBack != null){
									callBack.onHomeChoicenessDataSuccess(_listChoicenessData.getData());
								}
							}else{
								CreateUtils.trace(HomedataApi.this, "getNewTypeComicData() request error nothing parsed.");
								// Also reached when parsing gave null, so parseError is the only
								// source of details for the callback.
								JMErrorData errorData = parseError(response, false);
								if(callBack != null){
									callBack.onHomeServiceError(errorData);
								}

							}
						} catch (Exception e) {
							// Parse or callback exceptions end here; they are traced and the
							// callback gets no notice.
							CreateUtils.trace(HomedataApi.this, "onSuccess parser error");
						}
					}
				});
		return handle;
	}

}
