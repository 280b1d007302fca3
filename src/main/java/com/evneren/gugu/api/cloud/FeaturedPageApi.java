/*
 * Loads the featured page from the featured_page endpoint for Android and delivers its
 * RecommendData to an IFeaturedPageApiCallback. featuredPage sets system=android in the instance
 * map. getRequestParam turns that map into GET parameters and getJsonData into a JSON copy, both
 * for _callApi. A status equal to HTTP_STATUS_OK goes to the success method. A different status,
 * or a null parse, goes to parseError and then to the service error method, and a transport
 * failure goes to the network error method.
 */
package com.evneren.gugu.api.cloud;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.JMRecommendData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class FeaturedPageApi extends BaseApi{

	private static final String FEATURED_PAGE = "?m=Api&c=CloudPackage&a=featured_page";
	
	private final HashMap<String, String> param = new HashMap<String, String>();
	
	public FeaturedPageApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler featuredPage(final IFeaturedPageApiCallback callBack) {
		param.put("system", "android");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(FEATURED_PAGE), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "FeaturedPage() request success " + response.result);
				try {
					JMRecommendData data = JSONHelper.getObject(response.result, JMRecommendData.class);
					// equals is called on the constant, so a missing status falls into the error
					// branch instead of throwing.
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if (callBack != null) {
							callBack.onFeaturedPageSucceed(data.getData());
						}
					} else {
						// parseError runs here, then the callback hears of the service error.
						parseError(response, Boolean.TRUE);
						if (callBack != null) {
							callBack.onFeaturedPageServiceError();
						}
					}
				} catch (Exception e) {
					// A parsing exception also fires the service error method. An exception thrown
					// from onFeaturedPageSucceed lands here too, so the caller gets a second call,
					// this time to the service error method.
					CreateUtils.trace(this, "FeaturedPage() parser error " + response.result);
					if (callBack != null) {
						callBack.onFeaturedPageServiceError();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "FeaturedPage() request fail " + msg);
				if(callBack != null) {
					callBack.onFeaturedPageNetworkError();
				}
			}
		});
		return httpHandler;
	}
	
	public interface IFeaturedPageApiCallback {
		public void onFeaturedPageSucceed(JMRecommendData.RecommendData data);
		public void onFeaturedPageServiceError();
		public void onFeaturedPageNetworkError();
	}
	
	
}
