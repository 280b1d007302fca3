/*
 * Claims the award of a given level in a match with the match_award_receive request of the Match
 * controller. The JSON reply is parsed into MatchAwardReceiveData only to check its status. An OK
 * status calls back with the fixed STATUS_OK string, other statuses go to parseError, exceptions
 * become a service error and transport failures a network error.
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
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchAwardReceiveData;

import java.util.HashMap;

public class MatchAwardReceiveApi extends API {

	private static final String MATCH_AWARD_RECEIVE = "?m=Api&c=Match&a=match_award_receive";

	/**
	 * Reused per instance; match_id and level are overwritten on each call, so after the first
	 * call the map always carries both keys.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	
	private static final String STATS_FAIL = "1";
	/**
	 * Handed to onMatchAwardReceiveApiSucceed as is; the server's own status value is not
	 * forwarded.
	 */
	private static final String STATUS_OK = "2";
	public MatchAwardReceiveApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler matchAwardRecuive(int match_id,int level,
			final IMatchAwardReceiveApiCallBack callBack) {
		param.put("match_id", String.valueOf(match_id));
		param.put("level", String.valueOf(level));
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(MATCH_AWARD_RECEIVE), getJsonData(param),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils
								.trace(this, "matchAwardRecuive() request success "
										+ MatchAwardReceiveData.class);
						try {
							MatchAwardReceiveData data = JSONHelper.fromJson(
									responseInfo.result, MatchAwardReceiveData.class);
							CreateUtils.trace(this, "data == " + data);
							// A null result or a non-OK status ends in parseError, and the
							// caller's callback is not invoked.
							if (data != null
									&& HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									callBack.onMatchAwardReceiveApiSucceed(STATUS_OK);
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							// Also reached when the success callback throws, since that call sits
							// inside the try.
							CreateUtils.trace(this, "matchAward() parse error "
									+ responseInfo.result);
							if (callBack != null) {
								callBack.onMatchAwardReceiveApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "matchAward() request fail "
								+ msg);
						if (callBack != null) {
							callBack.onMatchAwardReceiveApiNetWorkError();
						}
					}
				});
		return httpHandler;
	}

	public interface IMatchAwardReceiveApiCallBack {

		public void onMatchAwardReceiveApiSucceed(String status);

		public void onMatchAwardReceiveApiNetWorkError();

		public void onMatchAwardReceiveApiServiceError();
	}

}
