/*
 * Casts a vote for a group with the match_vote request of the Match controller and reports through
 * IMatchAwardApiCallBack, whose methods carry either the server Message or nothing. A reply whose
 * status matches both HTTP_STATUS_OK and STATUS_OK records analytics event UM_A703 and then calls
 * the success callback. Other parsed replies call onMatchVoteApiError with the server message.
 * Exceptions inside the success handler call onMatchVoteApiNetWorkError, while transport failures
 * call onMatchVoteApiServiceError.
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
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchAwardData;

import java.util.HashMap;

public class MatchVoteApi extends API {
	private static final String MATCH_AWARD = "?m=Api&c=Match&a=match_vote";

	private HashMap<String, String> param = new HashMap<String, String>();

	public MatchVoteApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler matchVote(int group_id,
			final IMatchAwardApiCallBack callBack) {
		param.put("group_id", String.valueOf(group_id));
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(MATCH_AWARD), getJsonData(param),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils
								.trace(this, "matchVote() request success "
										+ MatchAwardData.class);
						try {
							BaseModel data = JSONHelper.fromJson(
									responseInfo.result, BaseModel.class);
							CreateUtils.trace(this, "data == " + data);
							if (data != null
									&& HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									// This second check compares the status against STATUS_OK, so
									// a status equal to HTTP_STATUS_OK but not to STATUS_OK is
									// reported as an error carrying the server message.
									if (data.getStatus().equals(STATUS_OK)) {
										// Tracked only on full success, before the callback runs.
										UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A703);
										callBack.onMatchVoteApiSucceed(data.getMessage());
									}else{
										callBack.onMatchVoteApiError(data.getMessage());
									}
								}
							} else {
								// Reached for a null parse result or a non-OK status. A null data
								// or callBack throws here, and the catch below then reports
								// onMatchVoteApiNetWorkError if callBack is set.
								callBack.onMatchVoteApiError(data.getMessage());
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "matchAward() parse error "
									+ responseInfo.result);
							if (callBack != null) {
								callBack.onMatchVoteApiNetWorkError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "matchAward() request fail "
								+ msg);
						// Transport failures map to the service-error callback, the reverse of the
						// parse-error case above.
						if (callBack != null) {
							callBack.onMatchVoteApiServiceError();
						}
					}
				});
		return httpHandler;
	}

	public interface IMatchAwardApiCallBack {

		public void onMatchVoteApiSucceed(Message message);
		
		public void onMatchVoteApiError(Message message);

		public void onMatchVoteApiNetWorkError();

		public void onMatchVoteApiServiceError();
	}

}
