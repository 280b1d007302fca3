/*
 * Saves an edited comic with a POST to the edit endpoint, as a draft or published, and reports the
 * result through IUpdateComicCallback. updateComicData copies the comic's fields into a string
 * map, logs it as JSON, and sends it with _callApi; the response callback then decides which comic
 * to report. The reply may hold the comic directly, inside a "data" member, or neither, in which
 * case the comic that was sent is reported back. Mapping failures go to onUpdateComicDataError,
 * kept apart from the service error raised when parseData yields nothing.
 */
package com.evneren.gugu.api.create;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;

import java.util.HashMap;

public class UpdateComicApi extends BaseApi
{
	private static final String UPDATE_COMIC_DATA = "?m=Api&c=Comic&a=comic_edit";

	/**
	 * Set only by the constructor; this class has no setter for it.
	 */
	private IUpdateComicCallback mIUpdateComicDelegate;

	/** 上传作品数据回调接口 **/
	public interface IUpdateComicCallback
	{
		/** 上传作品信息网络错误 **/
		public void onUpdateComicNetworkError();

		/** 上传作品信息失败 **/
		public void onUpdateComicServiceError();

		/** 上传作品失败 **/
		public void onUpdateComicDataError();

		/** 上传作品成功 **/
		public void onUpdateComicSuccess(comics comicsItem);
	}

	public UpdateComicApi(Context context, IUpdateComicCallback updateComicCallback)
	{
		super(context);

		mIUpdateComicDelegate = updateComicCallback;
	}

	/**
	 * 上传作品数据信息
	 *
	 * @param comicData
	 *            包含作品 详细信息
	 * @param isPublish
	 *            true为发布，false为草稿
	 * @return HttpHandler 请求句柄
	 */
	public HttpHandler updateComicData(final comics comicData, boolean isPublish)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		// Getter results go into the map as returned; id and topic_id are turned into text by
		// concatenation, e.g. an id of 7 is sent as "7".
		param.put("title", comicData.getTitle());
		param.put("title_image", comicData.getTitle_image());
		param.put("data_json", comicData.getData_json());
		param.put("font_face", comicData.getFont_face());
		param.put("tags", comicData.getTags());
		// category and version are the same on every update: "manga" and "1".
		param.put("category", "manga");
		param.put("allow_edit", comicData.getAllow_edit());
		// isPublish true sends auto as "1", false as "0".
		param.put("auto", isPublish ? "1" : "0");
		param.put("id", comicData.getId() + "");
		param.put("topic_id", comicData.getTopic_id() + "");
		param.put("version", "1");

		// The JSON is built once for this trace and again for the request, both from the same map.
		CreateUtils.trace(UpdateComicApi.this, "updateComicData() "+getJsonData(param));
		HttpHandler returnValue = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), constructApi(UPDATE_COMIC_DATA), getJsonData(param), new RequestCallBack<String>()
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
				CreateUtils.trace(UpdateComicApi.this, "updateComicData() request success " + response.result);

				JsonElement dataElement = parseData(response,false);
				CreateUtils.trace(UpdateComicApi.this, "dataElement " + dataElement);
				if (dataElement != null)
				{

					if (mIUpdateComicDelegate != null)
					{
						try {
							// getAsJsonObject throws when the element is not a JSON object, and
							// the catch turns that into onUpdateComicDataError.
							dataElement = dataElement.getAsJsonObject();
							JsonObject jsonObject = dataElement.getAsJsonObject();
							// the comic may be wrapped in a "data" member instead of returned directly
							if (jsonObject.get("id")==null) {
								// E.g. a reply {"data":{"id":7}} is unwrapped to the inner object,
								// while a reply with neither id nor data reports the comicData
								// passed in. A data member that is JSON null is not Java null, so
								// it reaches getAsJsonObject and ends as a data error.
								dataElement = ((JsonObject)dataElement).get("data");
								if (dataElement == null) {
									mIUpdateComicDelegate.onUpdateComicSuccess(comicData);
									// Returning here keeps the echoed comic from being followed by
									// a second success call below.
									return;
								}else {
									jsonObject = dataElement.getAsJsonObject();
								}
							}
							CreateUtils.trace(UpdateComicApi.this, "onSuccess() jsonObject "+jsonObject);
							// A field whose type does not match comics throws into the catch
							// below.
							comics comics = mGson.fromJson(jsonObject, comics.class);
							mIUpdateComicDelegate.onUpdateComicSuccess(comics);
						} catch (Exception e) {
							mIUpdateComicDelegate.onUpdateComicDataError();	
						}

					}
				}
				else
				{
					CreateUtils.trace(UpdateComicApi.this, "updateComicData() request error nothing parsed.");
					if (mIUpdateComicDelegate != null)
					{
						mIUpdateComicDelegate.onUpdateComicServiceError();
					}else{
						// parseError runs only when no delegate is set.
						parseError(response,false);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (mIUpdateComicDelegate != null)
				{
					// Transport failures map to the network-error callback; error and msg are not
					// used.
					mIUpdateComicDelegate.onUpdateComicNetworkError();
				}
			}
		});

		return returnValue;
	}

}
