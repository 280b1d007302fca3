/*
 * Follows or unfollows a user with a single POST, chosen from the caller's current follow state.
 * On success it posts a WeiboEvent on the default EventBus and notifies an optional callback.
 * followOne builds the same following_id and version fields both as form parameters and as a JSON
 * object, passes them to the inherited _callApi and returns its HttpHandler. Only the follow path
 * reads the response body; the unfollow path treats any successful response as done.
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
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.core.common.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserFollowUserApi extends API {

	public static String FOLLOW = "?m=Api&c=User&a=follow";
	public static String FOLLOW_REMOVE = "?m=Api&c=User&a=follow_remove";


	public interface iUserFollowUserCallback {
		void onFollowUserAlerts(Alerts alerts);
		void onFollow();
		void onUnFollow();
	}

	public UserFollowUserApi(Context context) {
		super(context);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public HttpHandler followOne(final String followingId, String isFollowing, final iUserFollowUserCallback callBack) {
		CreateUtils.trace(this,"followOne()==" + isFollowing);
		final String unfollowUrl;
		String followUrl;
		// The unfollow route is taken when isFollowing is "1" or "false". Any other value,
		// including null, takes the follow route; "0", for example, posts to FOLLOW.
		final boolean _isFollowing = ("1".equals(isFollowing) || "false".equals(isFollowing));

		RequestParams params = new RequestParams();
		params.addBodyParameter("following_id", followingId);
		params.addBodyParameter("version", "1");

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("following_id", followingId);
		jsonObj.addProperty("version", "1");

		followUrl = Request.constructApi(FOLLOW);
		unfollowUrl = Request.constructApi(FOLLOW_REMOVE);

		if (_isFollowing) {
			// Both URLs are built first, then the follow URL is swapped for the unfollow one when
			// needed, so followUrl ends up holding whichever route is sent.
			followUrl = unfollowUrl;
		}

		final boolean finalIsFollowing = _isFollowing;
		return _callApi(HttpRequest.HttpMethod.POST, params, followUrl, jsonObj, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request is only logged, and the callback is not called.
				LogUtils.d("followOne() request fail " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.d("followOne() request success " + info.result);
				try {

					if (!finalIsFollowing) {
						JMCommonData jm = JSONHelper.fromJson(info.result, JMCommonData.class);
						if (jm != null) {
							// A message key containing "error" ends handling here, so no alert,
							// event or callback follows.
							if (jm.getMessage().getKey().contains("error")) {
								CreateUtils.trace(this, "followOne", jm.getMessage().getMessage());
								return;
							}
							if (jm.getData() != null) {
								List<Alerts> alerts = jm.getData().getAlerts();
								// Only the first alert is passed on, and it arrives before
								// onFollow.
								if (alerts != null && !alerts.isEmpty() && callBack != null) {
									callBack.onFollowUserAlerts(alerts.get(0));
								}
								/***************************    送信event   ***************************** */
								{
									WeiboEvent event = new WeiboEvent();
									event.type = "USER_FOLLOW";
									event.data = followingId;
									// The event is posted even when callBack is null. The
									// analytics event and onFollow run only when a callback was
									// given.
									EventBus.getDefault().post(event);
								}
								if (callBack != null) {
									AnalyticsUtil.trackEvent("ryy567");
									callBack.onFollow();
								}
							}
						}
					} else {
						// The unfollow response body is not parsed; a successful request is enough
						// to post USER_UNFOLLOW and call onUnFollow.
						WeiboEvent event = new WeiboEvent();
						event.type = "USER_UNFOLLOW";
						event.data = followingId;
						EventBus.getDefault().post(event);
						if (callBack != null) {
							callBack.onUnFollow();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
