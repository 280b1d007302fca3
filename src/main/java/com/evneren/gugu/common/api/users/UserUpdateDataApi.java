/*
 * Sends the user's edited profile and settings to the user_edit endpoint as a POST and reports the
 * outcome through iUserUpdateDataCallback. UpdateData copies each non-null field of the given
 * UserProfile into both the form body and a JsonObject under the same key. It then passes both to
 * the inherited _callApi together with a RequestCallBack. That callback maps the request's start
 * and failure straight through. On success it parses the body as JMCommonData, and it treats any
 * status other than OK, or any parse error, as a failure with a localized message.
 */
package com.evneren.gugu.common.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class UserUpdateDataApi extends API {
	public static String USER_EDIT = "?m=Api&c=User&a=user_edit";

	public UserUpdateDataApi(Context ctx) {
		super(ctx);
	}

	/**
	 * data must be non-null because its fields are read directly. Only fields that are set are
	 * sent, so a profile with just a nickname produces a single nickname entry in both the body
	 * and the JSON.
	 */
	@Deprecated
	public HttpHandler UpdateData(UserProfile data,
			final iUserUpdateDataCallback callBack) {
		RequestParams params = new RequestParams();
		JsonObject jsonObject = new JsonObject();

		if (data.password != null){
			params.addBodyParameter("password", data.password);
			jsonObject.addProperty("password", data.password);
		}
		
		if (data.intro != null){
			params.addBodyParameter("intro", data.intro);
			jsonObject.addProperty("intro", data.intro);
		}
		
		if (data.nickname != null){
			params.addBodyParameter("nickname", data.nickname);
			jsonObject.addProperty("nickname", data.nickname);
		}
		
		if (data.commentNotify != null){
			// Non-string settings are sent in their string form by concatenating with an empty
			// string. The JSON copy gets the same string, not a boolean or a number.
			params.addBodyParameter("comment_notify", "" + data.commentNotify);
			jsonObject.addProperty("comment_notify", "" + data.commentNotify);
		}

		if (data.favoriteNotify != null) {
			params.addBodyParameter("favorite_notify", ""
					+ data.favoriteNotify);
			jsonObject.addProperty("favorite_notify", "" + data.favoriteNotify);
		}

		if (data.notifySoundEnabled != null) {
			params.addBodyParameter("notify_sound_enabled", ""
					+ data.notifySoundEnabled);
			jsonObject.addProperty("notify_sound_enabled", ""
					+ data.notifySoundEnabled);
		}

		if (data.notifySound != null) {
			params.addBodyParameter("notify_sound", data.notifySound);
			jsonObject.addProperty("notify_sound", data.notifySound);
		}

		if (data.sfx != null) {
			params.addBodyParameter("sfx", "" + data.sfx);
			jsonObject.addProperty("sfx", "" + data.sfx);
		}
		
		if (data.vibration != null) {
			params.addBodyParameter("vibration", "" + data.vibration);
			jsonObject.addProperty("vibration", "" + data.vibration);
		}

		if (data.allowFavorite != null) {
			params.addBodyParameter("allow_favorite", ""
					+ data.allowFavorite);
			jsonObject.addProperty("allow_favorite", ""
					+ data.allowFavorite);
		}

		if (data.hideAllComics != null) {
			params.addBodyParameter("hide_all_comics", ""
					+ data.hideAllComics);
			jsonObject.addProperty("hide_all_comics", ""
					+ data.hideAllComics);
		}
		
		if (data.language != null) {
			params.addBodyParameter("language", data.language);
			jsonObject.addProperty("language", data.language);
		}
		
		if (data.sex != null) {
			params.addBodyParameter("sex", data.sex);
			jsonObject.addProperty("sex", data.sex);
		}
		
		if (data.location != null) {
			params.addBodyParameter("location", data.location);
			jsonObject.addProperty("location", data.location);
		}
		
		final HttpRequest.HttpMethod mHttpMethod = HttpRequest.HttpMethod.POST;
		// The relative query string is turned into the address used for the call by
		// Request.constructApi.
		String api = Request.constructApi(USER_EDIT);
		return _callApi(mHttpMethod, params, api, jsonObject,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (callBack != null) {
							callBack.onUpdateDataFailure(arg1);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {
						if (callBack != null) {
							callBack.onUpdateDataIStart();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(this,
								"updateData() resquest success "
										+ responseInfo.result);

						try {
							JMCommonData commonData = JSONHelper.fromJson(
									responseInfo.result, JMCommonData.class);

							// A null parse result, or a status other than HTTP_STATUS_OK, falls to
							// the failure branch. A null status throws inside the try and ends up
							// as a failure too.
							if (commonData != null
									&& commonData.getStatus().equals(HTTP_STATUS_OK)) {

								if (callBack != null) {
									// The callback receives null rather than a profile, and this
									// comes before the alert. Only the first returned alert is
									// passed on, or null when there are no alerts or no data.
									callBack.onUpdateDataUserData(null);

									if (commonData.getData() != null) {
										List<Alerts> mAlerts = commonData
												.getData().getAlerts();

										callBack.onUpdateDataAlerts(mAlerts != null
												&& !mAlerts.isEmpty() ? mAlerts.get(0) : null);
									} else {
										callBack.onUpdateDataAlerts(null);
									}
								}
							} else {
								// Both failure paths reuse onFailure with a null exception, so
								// callers see only the localized api_failure text in
								// onUpdateDataFailure.
								onFailure(null, _ctx.getString(R.string.api_failure));
							}
						} catch (Exception e) {
							onFailure(null, _ctx.getString(R.string.api_failure));
						}
					}

				});
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	public interface iUserUpdateDataCallback {
		public void onUpdateDataIStart();

		public void onUpdateDataAlerts(Alerts m);

		public void onUpdateDataFailure(String msg);

		public void onUpdateDataUserData(UserProfile data);
	}
}
