/*
 * Buys a cloud package by ID through the buy_cloud_package endpoint and reports the outcome to an
 * IBuyCloudPackageApiCallBack. buyCloudPackage writes the ID into the instance map.
 * getRequestParam turns that map into GET parameters and getJsonData into a JSON copy, both for
 * _callApi. On an OK response it sends a broadcast through ReceiverUtils, then hands the parsed
 * JMBuyCloudData to the callback.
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
import com.evneren.gugu.json2model.cloud.JMBuyCloudData;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.ReceiverUtils;

import java.util.HashMap;

public class BuyCloudPackageApi extends BaseApi {

	private static final String BUY_CLOUD_PACKAGE = "?m=Api&c=CloudPackage&a=buy_cloud_package";

	/**
	 * This map lives as long as the object and is reused by each call. The same key is overwritten
	 * each time, so a second purchase sends only the newer ID.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();

	public BuyCloudPackageApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler buyCloudPackage(
			int packageId,
			final IBuyCloudPackageApiCallBack callBack) {

		param.put("package_id", String.valueOf(packageId));

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(BUY_CLOUD_PACKAGE), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "buyCloudPackage() request success " + response.result);
				try {
					JMBuyCloudData data = JSONHelper.getObject(response.result, JMBuyCloudData.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						// The broadcast goes out before the callback runs, and it goes out even
						// when the callback is null.
						ReceiverUtils.sendReceiver(15, null);
						if (callBack != null) {
							callBack.onBuyCloudPackageApiSucceed(data);
						}
					} else {
						parseError(response, Boolean.TRUE);
					}
				} catch (Exception e) {
					// A parsing exception is only traced, so the callback hears nothing in that
					// case.
					CreateUtils.trace(this, "buyCloudPackage() parser error " + response.result);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "buyCloudPackage() request fail " + msg);
				if (callBack != null) {
					callBack.onBuyCloudPackageApiNetworkError();
				}
			}
		});

		return httpHandler;
	}

	public interface IBuyCloudPackageApiCallBack {
		public void onBuyCloudPackageApiSucceed(JMBuyCloudData data);

		public void onBuyCloudPackageApiServiceError();

		public void onBuyCloudPackageApiNetworkError();
	}
}
