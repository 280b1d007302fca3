/*
 * Fetches a list of ColumnsInfo from the my_package endpoint for Android and passes it to an
 * IMyPackageApiCallback. myPackage sets system=android in the instance map. getRequestParam turns
 * that map into GET parameters and getJsonData into a JSON copy, both for _callApi. The response
 * is parsed into JMMyPackageData. An OK status delivers its list, while a different status, a null
 * parse or a parse exception each end in the service error method.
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
import com.evneren.gugu.json2model.cloud.ColumnsInfo;
import com.evneren.gugu.json2model.cloud.JMMyPackageData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;

public class MyPackageApi extends BaseApi{

	/**
	 * Passed to constructApi on each call to build the request address.
	 */
	private static String MY_PACKAGE = "?m=Api&c=CloudPackage&a=my_package";
	
	/**
	 * The same map serves every call. Putting system again just replaces the entry, so repeated
	 * calls send identical parameters.
	 */
	private final HashMap<String, String> param = new HashMap<String, String>(); 
	
	public MyPackageApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler myPackage(final IMyPackageApiCallback callBack) {
		param.put("system", "android");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(MY_PACKAGE), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "myPackage() request success " + response.result);
				try {
					JMMyPackageData data = JSONHelper.getObject(response.result, JMMyPackageData.class);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if (callBack != null) {
							// The list is passed on unchecked, so it may be empty or null, just as
							// the server sent it.
							callBack.onMyPackageSucceed(data.getData());
						}
					} else {
						// parseError runs here, then the callback hears of the service error.
						parseError(response, Boolean.TRUE);
						if (callBack != null) {
							callBack.onMyPackageServiceError();
						}
					}
				} catch (Exception e) {
					CreateUtils.trace(this, "myPackage() parser error " + response.result);
					// Exceptions thrown from onMyPackageSucceed also land here, so a caller can
					// get a success call followed by a service error call.
					if (callBack != null) {
						callBack.onMyPackageServiceError();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "myPackage() request fail " + msg);
				// Network failures reach the callback's network error hook.
				if(callBack != null) {
					callBack.onMyPackageNetworkError();
				}
			}
		});
		return httpHandler;
	}
	
	public interface IMyPackageApiCallback {
		public void onMyPackageSucceed(List<ColumnsInfo> data);
		public void onMyPackageServiceError();
		public void onMyPackageNetworkError();
	}
	
}
