/*
 * Fetches the award details of one match with the match_award request of the Match controller and
 * passes the parsed award list data to IMatchAwardApiCallBack. Both the success and the failure
 * handler first broadcast receiver event 51 through ReceiverUtils, so listeners hear about every
 * finished request whatever its outcome. After that, the parsed status chooses between the success
 * callback and parseError.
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
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchAwardData;

import java.util.HashMap;

public class MatchAwardApi extends API {
	private static final String MATCH_AWARD = "?m=Api&c=Match&a=match_award";

	/**
	 * Reused per instance; match_id is overwritten on each call.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();

	public MatchAwardApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler matchAward(int match_id,
			final IMatchAwardApiCallBack callBack) {
		param.put("match_id", String.valueOf(match_id));
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(MATCH_AWARD), getJsonData(param),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Sent before parsing, so it fires even when the body cannot be parsed or
						// the status is not OK.
						ReceiverUtils.sendReceiver(51, null);
						CreateUtils
								.trace(this, "matchAward() request success "
										+ MatchAwardData.class);
						try {
							MatchAwardData data = JSONHelper.fromJson(
									responseInfo.result, MatchAwardData.class);
							CreateUtils.trace(this, "data == " + data);
							// A null result or a non-OK status goes to parseError without any
							// callback; exceptions from parsing or from the success callback fall
							// to the catch and are reported as a service error.
							if (data != null
									&& HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									callBack.onMatchAwardApiSucceed(data
											.getData());
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "matchAward() parse error "
									+ responseInfo.result);
							if (callBack != null) {
								callBack.onMatchAwardApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Same broadcast as on success, sent ahead of the network-error callback.
						ReceiverUtils.sendReceiver(51, null);
						CreateUtils.trace(this, "matchAward() request fail "
								+ msg);
						if (callBack != null) {
							callBack.onMatchAwardApiNetWorkError();
						}
					}
				});
		return httpHandler;
	}

	public interface IMatchAwardApiCallBack {
		
		public void onMatchAwardApiSucceed(MatchAwardData.MatchAwardListData awardData);

		public void onMatchAwardApiNetWorkError();

		public void onMatchAwardApiServiceError();
	}

}
