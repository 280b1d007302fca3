/*
 * Follows or unfollows an author with one POST, choosing the endpoint from the current follow
 * state. The same following_id and version fields are sent both as body parameters and as a JSON
 * object. After a follow, the response is parsed as JMCommonData: an error key is only traced;
 * otherwise the first alert is passed on and onFollow fires with an analytics event. After an
 * unfollow, any successful response fires onUnFollow without reading the body. Success and failure
 * both stop the shared progress dialog.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * 关注/取消关注作者
 */
public class FollowAuthorApi extends API {
	
	/**
	 * Endpoint queries turned into URLs by API.constructApi; FOLLOW_REMOVE is used when the author
	 * is already followed.
	 */
	public static String FOLLOW = "?m=Api&c=User&a=follow";
	public static String FOLLOW_REMOVE = "?m=Api&c=User&a=follow_remove";
	
	public interface IFollowAuthorApiCallback {
		public void onFollow();
		public void onUnFollow();
		public void onFollowAuthorAlerts(Alerts mAlerts);
	}
	
	public FollowAuthorApi(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 关注/取消关注
	 * @param follow_uid 被关注人，即作者的id
	 * @param isFollow "1"或true：已关注，取消关注；其他：未关注，加关注
	 */
	public HttpHandler followOne(final String follow_uid, final String isFollow, final IFollowAuthorApiCallback callBack) {
		// True means already followed, which selects FOLLOW_REMOVE; for example "1" or
		// Constants.TRUE gives true, while "0" or null gives false and a follow request.
		final boolean is = ("1".equals(isFollow) || Constants.TRUE.equals(isFollow)) ? true : false;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("following_id", follow_uid);
		params.addBodyParameter("version", "1");
		JsonObject queryData = new JsonObject();
		queryData.addProperty("following_id", follow_uid);
		queryData.addProperty("version", "1");
		String url = API.constructApi(FOLLOW);
		if(is) {
			url = API.constructApi(FOLLOW_REMOVE);
		}
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, url, queryData, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "followOne() request fail " + msg);
				// On failure only the dialog is stopped; no callback method is called.
				TPUtil.stopProgressDialog();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "followOne() request success " + response.result);
				try {
					// Stopped first so the dialog closes even if parsing below throws.
					TPUtil.stopProgressDialog();
					if(!is) {
						JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
						if(list_data == null) {
							return;
						}
						// A message key containing the substring "error" is only traced, and no
						// callback fires.
						if(list_data.getMessage().getKey().contains("error")) {
							CreateUtils.trace(this, "followOne", list_data.getMessage().getMessage());
						} else {
							if(list_data.getData() != null) {
								List<Alerts> _alerts = list_data.getData().getAlerts();
								// Only the first alert is passed on; a null or empty list skips
								// this step.
								if(_alerts != null && !_alerts.isEmpty()) {
									callBack.onFollowAuthorAlerts(_alerts.get(0));
								}
								if(callBack != null) {
									CreateUtils.trace(FollowAuthorApi.this._ctx, "followOne", TPUtil.parseResString(FollowAuthorApi.this._ctx, R.string.success_follow));
									// Follow tracks analytics event UM_A81 and unfollow tracks
									// UM_A82, each just before its callback.
									UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A81);
									callBack.onFollow();
								}
							}
						}
					} else {
						// For an unfollow the response body is not read.
						if(callBack != null) {
							CreateUtils.trace(FollowAuthorApi.this._ctx, "followOne", TPUtil.parseResString(FollowAuthorApi.this._ctx, R.string.hmbgva_toast_unfollowed));
							UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A82);
							callBack.onUnFollow();
						}
					}
				} catch (Exception e) {
					// Exceptions from parsing or from the callbacks are traced here and go no
					// further.
					CreateUtils.trace(this, "followOne() handle response fail " + e);
				}
			}
		});
		return httpHandler;
	}
}
