/*
 * Loads a list of matches with the match_more request of the Match controller and passes the
 * parsed match list to IMatchMoreApiCallBack. Each call sets page to 1 and pagesize to 100, so it
 * always asks for the first page of up to 100 entries and keeps no paging state between calls. An
 * OK status broadcasts receiver event 15 before the success callback. Other outcomes go to
 * parseError, the service-error callback or the network-error callback.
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
import com.evneren.gugu.modules.match.domain.MatchList;
import com.evneren.gugu.modules.match.domain.MatchMoreListData;

import java.util.HashMap;
import java.util.List;

public class MatchMoreApi extends API {
	
	private static final String MATCH_MORE = "?m=Api&c=Match&a=match_more";
	
	private HashMap<String, String> param = new HashMap<String, String>();
	
	public MatchMoreApi(Context ctx) {
		super(ctx);
	}

	
	public HttpHandler matchMore(final IMatchMoreApiCallBack callBack){
		// Set on every call rather than in the constructor, so repeated calls always send the same
		// paging values.
		param.put("page", "1");
		param.put("pagesize", "100");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(MATCH_MORE), getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(this, "matchMore() request success " + responseInfo.result);
						try {
							MatchMoreListData data = JSONHelper.fromJson(responseInfo.result, MatchMoreListData.class);
							CreateUtils.trace(this, "data = " + data);
							if (data != null && HTTP_STATUS_OK.equals(data.getStatus())) {
								// Sent only on an OK status, even when callBack is null.
								ReceiverUtils.sendReceiver(15, null);
								if (callBack != null) {
									// If getData() returns null, this chain throws and the catch
									// reports a service error.
									callBack.onMatchMoreApiSucceed(data.getData().getMatch_list());
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "matchMore() parser error " + responseInfo.result);
							if (callBack != null) {
								callBack.onMatchMoreApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "matchMore() request fail " + msg);
						if (callBack != null) {
							callBack.onMatchMoreApiNetworkError();
						}
					}
		});
		return httpHandler;
	}
	
	public interface IMatchMoreApiCallBack{
		
		public void onMatchMoreApiSucceed(List<MatchList> matchList);
		
		public void onMatchMoreApiNetworkError();
		
		public void onMatchMoreApiServiceError();
	}
}
