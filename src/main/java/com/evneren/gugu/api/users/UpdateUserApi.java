/*
 * Sends edits to the user's profile and settings to the server as a POST, then reports the outcome
 * two ways: through the IUpdateUserCallback delegate given at construction and through an optional
 * per-call RequestCallBack. The main update method copies only the non-empty fields of a user
 * object into the request, so callers set just the fields they want changed. The short overload
 * builds such a user from nickname, avatar and intro. destroy clears the delegate, and any
 * response that arrives later reaches only the per-call callback.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.TPUtil;

public class UpdateUserApi extends BaseApi {

	/**
	 * Query string for the edit action; it is passed through API.constructApi to form the request
	 * URL.
	 */
	public static String USER_EDIT = "?m=Api&c=User&a=user_edit";

	/**
	 * Long-lived listener that becomes null after destroy, which is why every use below checks it
	 * first.
	 */
	private IUpdateUserCallback _delegate;

	public UpdateUserApi(Context ctx, IUpdateUserCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}

	@Override
	public void destroy() {
		super.destroy();
		_delegate = null;
	}

	/**
	 * A field is added only when TPUtil.isStrEmpty says it has content. It always goes under the
	 * same key to both params (the POST body) and queryData, which is handed to _callApi with
	 * them, so a new field must be added to both to keep them matching. For example, a user with
	 * only nickname "a" set sends nickname=a and version=1.
	 */
	public HttpHandler update(final user u, final RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		JsonObject queryData = new JsonObject();

		if (!TPUtil.isStrEmpty(u.getPassword())) {
			params.addBodyParameter("password", u.getPassword());
			queryData.addProperty("password", u.getPassword());
		}

		if (!TPUtil.isStrEmpty(u.getIntro())) {
			params.addBodyParameter("intro", u.getIntro());
			queryData.addProperty("intro", u.getIntro());
		}

		if (!TPUtil.isStrEmpty(u.getNickname())) {
			params.addBodyParameter("nickname", u.getNickname());
			queryData.addProperty("nickname", u.getNickname());
		}
		// 回复提示
		if (!TPUtil.isStrEmpty(u.getComment_notify())) {
			params.addBodyParameter("comment_notify", u.getComment_notify() + "");
			queryData.addProperty("comment_notify", u.getComment_notify() + "");
		}
		// 喜欢提示
		if (!TPUtil.isStrEmpty(u.getFavorite_notify())) {
			params.addBodyParameter("favorite_notify", u.getFavorite_notify() + "");
			queryData.addProperty("favorite_notify", u.getFavorite_notify() + "");
		}
		// 应用内声音开启
		if (!TPUtil.isStrEmpty(u.getNotify_sound_enabled())) {
			params.addBodyParameter("notify_sound_enabled", u.getNotify_sound_enabled() + "");
			queryData.addProperty("notify_sound_enabled", u.getNotify_sound_enabled() + "");
		}
		// 声音设置
		if (!TPUtil.isStrEmpty(u.getNotify_sound())) {
			params.addBodyParameter("notify_sound", u.getNotify_sound());
			queryData.addProperty("notify_sound", u.getNotify_sound());
		}
		// 游戏声音
		if (!TPUtil.isStrEmpty(u.getSfx())) {
			params.addBodyParameter("sfx", u.getSfx() + "");
			queryData.addProperty("sfx", u.getSfx() + "");
		}
		// 打开震动
		if (!TPUtil.isStrEmpty(u.getVibration())) {
			params.addBodyParameter("vibration", u.getVibration() + "");
			queryData.addProperty("vibration", u.getVibration() + "");
		}
		// 允许其他人想踩踩，分享画
		if (!TPUtil.isStrEmpty(u.getAllow_favorite())) {
			params.addBodyParameter("allow_favorite", u.getAllow_favorite() + "");
			queryData.addProperty("allow_favorite", u.getAllow_favorite() + "");
		}
		// 隐藏作品和喜欢
		if (!TPUtil.isStrEmpty(u.getHide_all_comics())) {
			params.addBodyParameter("hide_all_comics", u.getHide_all_comics() + "");
			queryData.addProperty("hide_all_comics", u.getHide_all_comics() + "");
		}
		// 版本
		params.addBodyParameter("version", "1");
		queryData.addProperty("version", "1");

		if (!TPUtil.isStrEmpty(u.getSex())) {
			params.addBodyParameter("sex", u.getSex());
			queryData.addProperty("sex", u.getSex());
		}

		if (!TPUtil.isStrEmpty(u.getLocation())) {
			params.addBodyParameter("location", u.getLocation());
			queryData.addProperty("location", u.getLocation());
		}

		if (!TPUtil.isStrEmpty(u.getAvatar())) {
			params.addBodyParameter("avatar", u.getAvatar());
			queryData.addProperty("avatar", u.getAvatar());
		}

		if (!TPUtil.isStrEmpty(u.getMonth_id())) {
			params.addBodyParameter("month_id", u.getMonth_id());
			queryData.addProperty("month_id", u.getMonth_id());
		}

		if (!TPUtil.isStrEmpty(u.getYear_id())) {
			params.addBodyParameter("year_id", u.getYear_id());
			queryData.addProperty("year_id", u.getYear_id());
		}

		if (!TPUtil.isStrEmpty(u.getDay_id())) {
			// The day value goes out under the key date_id, not day_id.
			params.addBodyParameter("date_id", u.getDay_id());
			queryData.addProperty("date_id", u.getDay_id());
		}

		CreateUtils.trace(this, "update() " + queryData);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(USER_EDIT), queryData, new RequestCallBack<String>() {

			// 网络错误
			@Override
			public void onFailure(HttpException exception, String msg) {
				// The delegate hears of the network error first. Then either the caller's callback
				// takes over or, when there is none, _failed reports the generic failure text
				// followed by the exception code.
				if (_delegate != null) {
					_delegate.onUpdateUserNetworkError(exception, msg);
				}

				if (callBack != null) {
					callBack.onFailure(exception, msg);
				} else {
					_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
				}
			}

			@Override
			public void onStart() {
				if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (callBack != null) {
					callBack.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(UpdateUserApi.this, "update() request success " + response.result);
				JsonElement dataElement;
				// Any exception escaping this try, whether from parsing or from
				// callBack.onSuccess, is dropped, and neither listener is told.
				try {
					// If parseData returns null, the body carried no usable data. That path goes
					// to parseError and the delegate's service-error hook, and the per-call
					// callback is not called at all.
					dataElement = parseData(response, false);
					CreateUtils.trace(UpdateUserApi.this, "update() dataElement " + dataElement);
					if (dataElement != null) {

						CreateUtils.trace(UpdateUserApi.this, "update() _delegate " + _delegate);

						if (_delegate != null) {

							// A throwing delegate is caught here, so the per-call onSuccess below
							// still runs.
							try {
								_delegate.onUpdateUserSuccess(dataElement);

							} catch (Exception e) {
								e.printStackTrace();
								CreateUtils.trace(UpdateUserApi.this, "update() try  " + e);
							}
						}

						if (callBack != null) {
							callBack.onSuccess(response);
						}
					} else {
						CreateUtils.trace(UpdateUserApi.this, "update() request error nothing parsed.");
						JMErrorData errorData = parseError(response, false);
						if (_delegate != null) {
							_delegate.onUpdateUserServiceError(errorData);
						}
					}
				} catch (Exception e1) {

				}

			}
		});

		return httpHandler;
	}

	/**
	 * Fields left null or empty are skipped by the main update. Its HttpHandler is not returned,
	 * so the caller cannot cancel this request.
	 */
	public void update(String nickname, String avatarPath, String intro, RequestCallBack<String> callBack) {
		user u = new user();
		u.setNickname(nickname);
		u.setAvatar(avatarPath);
		u.setIntro(intro);

		update(u, callBack);
	}

	/**
	 * Delegate hooks for a network failure, a response with no parsable data (given the parsed
	 * error details), and success (given the parsed data element).
	 */
	public interface IUpdateUserCallback {
		public void onUpdateUserNetworkError(HttpException exception, String msg);

		public void onUpdateUserServiceError(JMErrorData errorData);

		public void onUpdateUserSuccess(JsonElement dataElement);
	}
}
