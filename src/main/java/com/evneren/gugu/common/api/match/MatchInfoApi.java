/*
 * Fetches the details of one match with the match_info request of the Match controller and hands
 * the parsed MatchInfo to IMatchInfoApiCallBack. On an OK status it first broadcasts receiver
 * event 15 through ReceiverUtils and then calls the success callback. A null result or any other
 * status goes to parseError, exceptions go to the service-error callback, and transport failures
 * go to the network-error callback.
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
import com.evneren.gugu.modules.match.domain.MatchInfo;
import com.evneren.gugu.modules.match.domain.MatchInfoData;

import java.util.HashMap;

public class MatchInfoApi extends API{
	
	private static final String MATCH_INFO = "?m=Api&c=Match&a=match_info";
	
	/**
	 * Per-instance map whose match_id is overwritten by each call to matchInfo.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	
	public MatchInfoApi(Context ctx){
		super(ctx);
	}
	
	public HttpHandler matchInfo(int matchId,final IMatchInfoApiCallBack callBack){
		param.put("match_id", String.valueOf(matchId));
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), 
				Request.constructApi(MATCH_INFO), getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(this, "matchInfo() request success " + responseInfo.result);
						try {
							MatchInfoData data = JSONHelper.fromJson(responseInfo.result, MatchInfoData.class);
							CreateUtils.trace(this, "data = " + data);
							if (data != null && HTTP_STATUS_OK.equals(data.getStatus())) {
								// Broadcast only on an OK status and before the callback, so
								// listeners are notified even when callBack is null.
								ReceiverUtils.sendReceiver(15, null);
								if (callBack != null) {
									callBack.onMatchInfoApiSucceed(data.getData());
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							// Covers a malformed body and also exceptions thrown by sendReceiver
							// or by the success callback, because both run inside the try.
							CreateUtils.trace(this, "matchInfo() parser error " + responseInfo.result);
							if (callBack != null) {
								callBack.onMatchInfoApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Transport failures skip the broadcast.
						CreateUtils.trace(this, "matchInfo() request fail " + msg);
						if (callBack != null) {
							callBack.onMatchInfoApiNetworkError();
						}
					}
		});
		return httpHandler;
	}
	
	public interface IMatchInfoApiCallBack{
		
		public void onMatchInfoApiSucceed(MatchInfo matchInfo);
		
		public void onMatchInfoApiNetworkError();
		
		public void onMatchInfoApiServiceError();
	}
}
