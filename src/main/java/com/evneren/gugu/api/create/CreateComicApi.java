/*
 * Sends a POST request that creates a new comic draft on the server and reports the outcome
 * through ICreateComicCallback. createNewDraft fills a map with fixed values, gives it and the
 * endpoint to the inherited _callApi, and returns the request handle; the anonymous callback then
 * routes the response to one of the three callback methods. The callback field is read when the
 * response arrives, so a delegate set through setDelegate after the call still receives the
 * result.
 */
package com.evneren.gugu.api.create;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;

public class CreateComicApi extends BaseApi
{
	/**
	 * Query-string suffix passed to constructApi to form the address of the add-comic action.
	 */
	private static final String ADD_COMIC_DATA = "?m=Api&c=Comic&a=comic_add";

	private ICreateComicCallback mICreateComicCallback;

	/**
	 * 新建草稿api 回调接口
	 */
	public interface ICreateComicCallback
	{
		public void onCreateComicNetworkError();

		public void onCreateComicServiceError();

		public void onCreateComicSuccess(comics topicData);
	}

	public CreateComicApi(Context context, ICreateComicCallback delegate)
	{
		super(context);
		mICreateComicCallback = delegate;
	}

	/**
	 * 得到当前回调监听
	 * 
	 * @return ICreateComicCallback 对象
	 */
	public ICreateComicCallback getDelegate()
	{
		return mICreateComicCallback;
	}

	/**
	 * 设置新的回调监听
	 * 
	 * @param delegate 新的监听对象
	 */
	public void setDelegate(ICreateComicCallback delegate)
	{
		mICreateComicCallback = delegate;
	}

	/**
	 * 新建草稿请求接口
	 * @return HttpHandler 请求句柄
	 */
	public HttpHandler createNewDraft()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		// The body holds only fixed values: the default title and tag from Constants, and the text
		// "tmp" for data_json and font_face, so every call sends the same content.
		param.put("title", Constants.DEFAULT_COMIC_TITLE);
		param.put("data_json", "tmp");
		param.put("font_face", "tmp");
		param.put("tags", Constants.DEFAULT_COMIC_TAG);

		// The same map is converted twice, into POST request parameters and into JSON data, and
		// both go to _callApi.
		HttpHandler returnValue = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(ADD_COMIC_DATA), getJsonData(param), new RequestCallBack<String>()
		{
			// Start and progress events are ignored; only success and failure are acted on.
			@Override
			public void onStart()
			{
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				CreateUtils.trace(CreateComicApi.this, "createNewDraft() request success " + response.result);
				
				try
				{
					// A null result from parseData is handled as a server-side failure rather than
					// a network one.
					JsonElement dataElement = parseData(response,false);
					if (dataElement != null)
					{
						if (mICreateComicCallback != null)
						{
							// Data that cannot be mapped to a comic is reported as a
							// service error.
							comics comicData = null;
							try {
								comicData = mGson.fromJson(dataElement, comics.class);
								// An empty title in the reply is replaced before delivery, e.g. a
								// reply with title "" reaches the callback with
								// Constants.DEFAULT_COMIC_TITLE.
								if(comicData != null && TPUtil.isStrEmpty(comicData.getTitle())){
									comicData.setTitle(Constants.DEFAULT_COMIC_TITLE);
								}
							} catch (Exception e) {
								// The exception is only printed; comicData stays null and leads to
								// the service-error call below.
								e.printStackTrace();
							}
							if (comicData == null) {
								mICreateComicCallback.onCreateComicServiceError();
							} else {
								mICreateComicCallback.onCreateComicSuccess(comicData);
							}
						}
					}
					else
					{
						if (mICreateComicCallback != null)
						{
							mICreateComicCallback.onCreateComicServiceError();
						}
						else
						{
							// parseError runs only when there is no delegate; with one, the
							// delegate's service-error method is the only reaction.
							parseError(response,false);
						}
					}
				}
				catch (Exception e)
				{
					// Any exception while handling the reply, including one thrown by a delegate
					// method, is only traced and produces no callback.
					CreateUtils.trace(CreateComicApi.this, "createNewDraft onSuccess parser error ");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				CreateUtils.trace(CreateComicApi.this, "createNewDraft() request fail " + msg);
				// Transport failures map to onCreateComicNetworkError; the message is used only
				// for the trace.
				if (mICreateComicCallback != null)
				{
					mICreateComicCallback.onCreateComicNetworkError();
				}
			}
		});

		// The handle comes from _callApi; the outcome is delivered only through the delegate.
		return returnValue;
	}

}
