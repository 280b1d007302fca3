/*
 * Sends a POST request that deletes one comic by id and reports the result through
 * IDeleteComicCallback. deleteComic puts the id into both form parameters and a JSON object,
 * passes both to _callApi with the delete endpoint, and returns the handle. The success path only
 * checks that parseData yields something; the reply's content is never read, so the success
 * callback carries no data. The delegate is read when the response arrives, so setDelegate can
 * redirect a pending result.
 */
package com.evneren.gugu.api.create;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

public class DeleteComicApi extends BaseApi
{
	/**
	 * Query-string suffix for the delete action; it is public and not final, so other code can
	 * read or reassign it.
	 */
	public static String COMIC_DELETE = "?m=Api&c=Comic&a=comic_del";

	private IDeleteComicCallback _delegate;

	/** 删除作品回掉接口 **/
	public interface IDeleteComicCallback
	{
		/** 删除作品网络错误 **/
		public void onDeleteComicNetworkError();

		/** 删除作品返回错误 **/
		public void onDeleteComicServiceError();

		/** 删除作品成功 **/
		public void onDeleteComicSuccess();
	}

	public DeleteComicApi(Context context, IDeleteComicCallback delegate)
	{
		super(context);
		_delegate = delegate;
	}

	/**
	 * 获取当前回掉接口对象
	 * @return IDeleteComicCallback 接口对象
	 */
	public IDeleteComicCallback getDelegate()
	{
		return _delegate;
	}

	/**
	 * 设置新的回掉接口
	 * @param delegate 新的接口对象
	 */
	public void setDelegate(IDeleteComicCallback delegate)
	{
		_delegate = delegate;
	}

	/**
	 * 删除作品请求接口
	 * @param comic_id 作品id
	 * @return HttpHandler 请求句柄
	 */
	public HttpHandler deleteComic(final int comic_id)
	{
		RequestParams params = new RequestParams();
		// The int id is sent as text, e.g. 42 becomes "42", both here and in the JSON property
		// below.
		params.addBodyParameter("id", comic_id + "");


		JsonObject postData = new JsonObject();
		postData.addProperty("id", comic_id + "");
		// The form parameters are built directly here instead of through getRequestParam.
		HttpHandler returnValue = _callApi(HttpRequest.HttpMethod.POST, params, constructApi(COMIC_DELETE), postData, new RequestCallBack<String>()
		{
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
				try
				{

					CreateUtils.trace(DeleteComicApi.this, "deleteComic() request success " + response.result);
					JsonElement dataElement = parseData(response,false);
					// Any non-null element counts as a successful delete, whatever it holds.
					if (dataElement != null)
					{
						if (_delegate != null)
						{
							_delegate.onDeleteComicSuccess();

						}
					}
					else
					{
						CreateUtils.trace(DeleteComicApi.this, "deleteComic() request error nothing parsed.");
						if (_delegate != null)
						{
							_delegate.onDeleteComicServiceError();
						}
						else
						{
							// parseError runs only when no delegate is set.
							parseError(response,false);
						}
					}
				}
				catch (Exception e)
				{
					// Exceptions, including any from a delegate method, are only traced; no
					// callback follows.
					CreateUtils.trace(DeleteComicApi.this, "deleteComic onSuccess parser error ");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// The error and message are unused; only the network-error callback is made.
				if (_delegate != null)
				{
					_delegate.onDeleteComicNetworkError();
				}
			}
		});

		return returnValue;
	}

}
