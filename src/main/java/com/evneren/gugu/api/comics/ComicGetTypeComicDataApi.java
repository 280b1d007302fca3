/*
 * Fetches the comic category index, a list of ChoicenessData entries, with a parameterless GET
 * request and returns it through a callback. getTypeComicData hands empty RequestParams and an
 * empty JsonObject to _callApi. The success handler parses the body through a Gson TypeToken into
 * JMChoicenessData and passes its data list on.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMChoicenessData;
import com.evneren.gugu.model.ChoicenessData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicGetTypeComicDataApi extends BaseApi {

	/** 获取漫画分类 */
	public static String COMIC_INDEX_NEW = "?m=Api&c=Comic&a=comic_index_new";
	private Map<String, String> mParam = new HashMap<String, String>();

	public ComicGetTypeComicDataApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler getTypeComicData(
			final ComicGetTypeDataCallback callBack) {
		RequestParams params = new RequestParams();
		JsonObject postData = new JsonObject();
		HttpHandler httpHandler = _callApi(
				HttpMethod.GET,
				params,
				API.constructApi(COMIC_INDEX_NEW),
				postData,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport failure produces a user message with the exception code and
						// also calls onFailure with the library message.
						_failed(_ctx.getString(R.string.api_failure) + " "
								+ exception.getExceptionCode(), false);
						CreateUtils.trace(this,
								"------->getTypeComicData() request fail");
						if (callBack != null) {
							callBack.onFailure(msg);
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this,
								"------->getTypeComicData() request success ="
										+ response.result);
						try {

							// The TypeToken gives the Type of JMChoicenessData to
							// JSONHelper.getObject, whose result is cast back. A result of another
							// class would throw ClassCastException, which the catch below turns
							// into onFailure.
							Type type = new TypeToken<JMChoicenessData>() {
							}.getType();
							JMChoicenessData _listChoicenessData = (JMChoicenessData) JSONHelper
									.getObject(response.result, type);
							// A null result or a non-OK status skips parseError as well, so that
							// response is only traced.
							if (_listChoicenessData != null
									&& _listChoicenessData.getStatus().equals(
											API.HTTP_STATUS_OK)) {
								if (callBack != null) {
									callBack.onComicGetTypeChoicenessData(_listChoicenessData.getData());
								}
							}

						} catch (Exception e) {
							// Exceptions from parsing or from getStatus, such as a null status,
							// are traced and forwarded to onFailure with the exception message,
							// which may be null.
							CreateUtils.trace(this,
									"------->getTypeComicData() parse fail");
							if (callBack != null) {
								callBack.onFailure(e.getMessage());
							}

						}

					}
				});
		return httpHandler;
	}

	/**
	 * onFailure fires for transport errors and response handling errors, not for a non-OK status.
	 */
	public interface ComicGetTypeDataCallback {

		public void onComicGetTypeChoicenessData(List<ChoicenessData> choicenessList);

		public void onFailure(String msg);
	}

}
