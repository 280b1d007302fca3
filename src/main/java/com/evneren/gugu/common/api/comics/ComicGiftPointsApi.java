/*
 * Sends a gift of coins and gems to another user and tells the caller when the server accepts it.
 * giftPoints posts coins, gems and to_user both as body parameters and as a JSON object through
 * _callApi. It then sorts the reply into success, a known refusal, or a general error. A failed
 * request is only traced.
 */
package com.evneren.gugu.common.api.comics;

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
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicGiftPointsApi extends BaseApi {
	private Map<String, String> mParam = new HashMap<String, String>();
	public static String GIFT_POINTS = "?m=Api&c=User&a=gift_points";

    public ComicGiftPointsApi(Context ctx) {
		super(ctx);
	}

	public interface ComicGiftPointsCallback {
        public void onGiftPoints();
    }
	/**
	 * Values are sent exactly as the given strings; callBack may be null, and it only ever hears
	 * of success, never of failure.
	 */
	public HttpHandler giftPoints(String coins,String gems,String authorId,final ComicGiftPointsCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("coins", coins);
		params.addBodyParameter("gems", gems);
		params.addBodyParameter("to_user", authorId);
		JsonObject postData = new JsonObject();
		postData.addProperty("coins", coins);
		postData.addProperty("gems", gems);
		postData.addProperty("to_user", authorId);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params,
				API.constructApi(GIFT_POINTS),postData,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ComicGiftPointsApi.this,"giftPoints() request success "+responseInfo.result);
	                      JMCommonData list_data = JSONHelper.fromJson(responseInfo.result,JMCommonData.class);
	                      // Success needs a parsed reply with status HTTP_STATUS_OK and non-null
	                      // data; an ok reply with null data does nothing at all.
	                      if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
	 						  if (list_data.getData() != null && callBack != null) {
	 							  callBack.onGiftPoints();
	 						  }
	                      } else if (list_data != null && list_data.getData() != null
	                              && "error_340".equals(list_data.getData().getError_code())) {
	 						 // Reached when the status is not ok and the data carries error_code
	 						 // "error_340": only the award-failure string is traced, and
	 						 // parseError is not called.
	 						 CreateUtils.trace(ComicGiftPointsApi.this, "giftPoints", _ctx.getResources().getString(R.string.ha_award_failure));
	                      } else {
	                          // Every other case, including a reply that parses to null, goes to
	                          // parseError with FALSE.
	                          parseError(responseInfo, Boolean.FALSE);
	                      }
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Request failures are traced with a generic message; the caller is not
						// told.
						CreateUtils.trace(ComicGiftPointsApi.this, "giftPoints", _ctx.getResources().getString(R.string.common_api_failure));
					}
				});
		return httpHandler;
	}
}
