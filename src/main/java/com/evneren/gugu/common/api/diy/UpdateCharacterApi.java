/*
 * Sends an edited character to the server as a POST and reports the outcome through two optional
 * channels. One is the delegate, which gets a freshly parsed Character or a service or network
 * error. The other is the caller's raw RequestCallBack, which gets start, progress, success and
 * failure events passed through. Building the request and parsing the response use helpers
 * inherited from API (_callApi, getRequestParam, getJsonData, parseData, parseError).
 */
package com.evneren.gugu.common.api.diy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class UpdateCharacterApi extends API
{

	public static String CHARACTER_UPDATE = "?m=Api&c=Comic&a=character_edit";

	/**
	 * The delegate sees three outcomes: a parsed Character, a bad or unparseable response, or a
	 * transport failure.
	 */
	public interface IUpdateCharacterCallback
	{

		public void onUpdateCharacterSuccess(Character ch);

		public void onUpdateCharacterServiceError();

		public void onUpdateCharacterNetworkError();
	}

	/**
	 * May be null; each use checks it first. The response handler reads the field when the
	 * response arrives, so setDelegate between sending and receiving changes who is notified.
	 */
	private IUpdateCharacterCallback _delegate;

	public UpdateCharacterApi(Context context, IUpdateCharacterCallback delegate)
	{
		super(context);
		_delegate = delegate;
	}

	/**
	 * @return the _delegate
	 */
	public IUpdateCharacterCallback getDelegate()
	{
		return _delegate;
	}

	/**
	 * @param _delegate
	 *            the _delegate to set
	 */
	public void setDelegate(IUpdateCharacterCallback _delegate)
	{
		this._delegate = _delegate;
	}

	/**
	 * 更新人物
	 */
	public HttpHandler updateCharacter(Character character, String gender, final RequestCallBack<String> callBack)
	{
		// Every value is put in as a String, with the numeric id joined to "" to make it one.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("id", character.getDb_id() + "");
		param.put("name", character.getName());
		param.put("json_data", character.getJson_data());
		param.put("title_thumb", character.getTitle_thumb());
		// "female" maps to 1 and any other value to 0. A null gender throws before any request is
		// sent. The character passed in is modified by setSex.
		int sex = 0;
		if (gender.equals("female"))
		{
			sex = 1;
		}
		character.setSex(sex);
		param.put("sex", sex + "");

		CreateUtils.trace(this, "saveCharacter() " + getJsonData(param));

		// Both the form parameters and the JSON body come from the same map; the returned
		// HttpHandler is whatever _callApi gives back.
		return _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), Request.constructApi(CHARACTER_UPDATE), getJsonData(param), new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				if (callBack != null)
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				if (callBack != null)
					callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				CreateUtils.trace(UpdateCharacterApi.this, "saveCharacter() request success " + responseInfo.result);
				try
				{
					// parseData returning null means nothing usable came back, which leads to the
					// else branch below.
					JsonElement jsonData = parseData(responseInfo, false);
					if (jsonData != null)
					{

						if (_delegate != null)
						{
							// A failure building the Character is printed and reported as a
							// service error; callBack.onSuccess below still fires.
							try
							{
								// If parsing or syncIds throws, the delegate gets
								// onUpdateCharacterServiceError instead, and an empty name is
								// replaced by the default before delivery.
								Character ch = JSONHelper.fromJson(jsonData, Character.class);
								ch.syncIds();
								if (TPUtil.isStrEmpty(ch.getName()))
								{
									ch.setName(Constants.DEFAULT_CHARACTER_NAME);
								}
								_delegate.onUpdateCharacterSuccess(ch);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								_delegate.onUpdateCharacterServiceError();
							}
						}

						// The raw callback hears of success only when data was parsed; in the else
						// branch it gets no call at all.
						if (callBack != null)
							callBack.onSuccess(responseInfo);
					}
					else
					{
						CreateUtils.trace(UpdateCharacterApi.this, "saveCharacter() request error nothing parsed.");
						// With no delegate, parseError handles the response instead.
						if (_delegate != null)
						{
							_delegate.onUpdateCharacterServiceError();
						}
						else
						{
							parseError(responseInfo, false);
						}
					}
				}
				catch (Exception e)
				{
					// Any exception that reaches here, including one thrown by callBack.onSuccess
					// or by a delegate method, is only traced; no listener is told.
					CreateUtils.trace(UpdateCharacterApi.this, "onSuccess parser error ");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				CreateUtils.trace(UpdateCharacterApi.this, "onFailure() request failire " + msg + ", " + error);
				// Both channels are told of a transport failure, the delegate first.
				if (_delegate != null)
				{
					_delegate.onUpdateCharacterNetworkError();
				}
				if (callBack != null)
					callBack.onFailure(error, msg);
			}
		});
	}
}
