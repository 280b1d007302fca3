/*
 * Sends the group_join_match request of the Match controller with a match id and a group id, and
 * routes the response to one of three callbacks. The raw JSON is parsed into BaseModel, and an OK
 * status passes that model to the success callback. Any other status goes to parseError, a thrown
 * exception becomes a service error, and a transport failure becomes a network error.
 */
package com.evneren.gugu.common.api.match;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.model.BaseModel;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class GroupJoinMatchApi extends API {

	private static final String GROUP_JOIN_MATCH = "?m=Api&c=Match&a=group_join_match";

	/**
	 * Kept per instance and reused, so each call overwrites match_id and group_id before the
	 * request is built from the map.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();

	public GroupJoinMatchApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler groupNoMatchList(int matchId,int groupId,
			final IGroupJoinMatchApiCallBack callBack) {
		param.put("match_id", String.valueOf(matchId));
		param.put("group_id", String.valueOf(groupId));
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(GROUP_JOIN_MATCH), getJsonData(param),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils
								.trace(this, "groupNoMatchList() request success "
										+ responseInfo.result);
						try {
							BaseModel data = JSONHelper.fromJson(
									responseInfo.result, BaseModel.class);
							CreateUtils.trace(this, "data = " + data);
							// A null parse result or a non-OK status goes to parseError, and no
							// callback method is called in that case.
							if (data != null && HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									callBack.onGroupJoinMatchApiSucceed(data);
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							CreateUtils
									.trace(this, "groupNoMatchList() parser error "
											+ responseInfo.result);
							if (callBack != null) {
								callBack.onGroupJoinMatchApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "groupNoMatchList() request fail "
								+ msg);
						if (callBack != null) {
							callBack.onGroupJoinMatchApiNetworkError();
						}
					}
				});
		return httpHandler;
	}

	public interface IGroupJoinMatchApiCallBack {

		public void onGroupJoinMatchApiSucceed(BaseModel data);

		public void onGroupJoinMatchApiNetworkError();

		public void onGroupJoinMatchApiServiceError();
	}

}
