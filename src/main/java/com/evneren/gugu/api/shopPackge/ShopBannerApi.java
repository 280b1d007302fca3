/*
 * Fetches the featured shop banner list with a GET request and reports the outcome through
 * IShopBannerApiCallback. getData builds the request from the parameter map and the featured-item
 * action, then parses the body into JMShopBannerData on success. A parse exception and a missing
 * list both go to onGetDataError, while an HTTP failure goes to onNetworkFailure, so callers can
 * tell bad server data from a dropped connection.
 */
package com.evneren.gugu.api.shopPackge;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.shop.JMShopBannerData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class ShopBannerApi extends BaseApi{

	public ShopBannerApi(Context ctx) {
		super(ctx);
	}

	private static String FEATURED_ITEM = "?m=Api&c=Item&a=featured_item";
	/**
	 * Nothing in this class puts entries here, so the map is sent as created.
	 */
	private HashMap<String, String> mParam = new HashMap<String,String>();
	
	public HttpHandler getData(final IShopBannerApiCallback callBack) {
		// The handler comes back at once while the result arrives later through the callback, so
		// the caller can keep hold of the request.
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(FEATURED_ITEM), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ShopBannerApi.this,"result = "+responseInfo.result);
						try {
							JMShopBannerData data = JSONHelper.getObject(
									responseInfo.result, JMShopBannerData.class);
							// A body that parses to null or without a list counts as a server data error, which is
							// kept apart from a network failure.
							if (data == null || data.getData() == null) {
								if (callBack != null) {
									callBack.onGetDataError();
								}
							} else {
									if (callBack != null && data.getData().size()>0) {
										callBack.onGetDataSuccess(data);
									}
							}
						} catch (Exception e) {
							// A body that can't be turned into JMShopBannerData, or any exception
							// from the success callback, lands here and is logged before being
							// reported as a data error.
							CreateUtils.trace(ShopBannerApi.this, "parse error = " + e);
							if (callBack != null) {
								callBack.onGetDataError();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						if (callBack != null) {
							callBack.onNetworkFailure();
						}
					}
				});
		return httpHandler;
		
	}
	
	/**
	 * Each request ends in at most one of these methods, each run from the xUtils request
	 * callback.
	 */
	public interface IShopBannerApiCallback {
		/**
		 * 成功
		 * 
		 * @param data
		 */
		void onGetDataSuccess(JMShopBannerData data);

		/**
		 * 服务器数据错误
		 */
		void onGetDataError();

		/**
		 * 连接错误
		 */
		void onNetworkFailure();

	}
	
}
