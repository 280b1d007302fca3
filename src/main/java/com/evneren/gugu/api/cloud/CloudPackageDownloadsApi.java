/*
 * Sends a package ID to the cloud_package_downloads endpoint and tells an
 * ICloudPackageDownloadsApiCallBack the outcome. cloudPackageDownloads puts the ID string into the
 * instance map. getRequestParam turns that map into GET parameters and getJsonData into a JSON
 * copy, both for _callApi. No payload reaches the caller. An OK status only fires the success
 * method, any other status runs parseError and then the service error method, and a transport
 * failure fires the network error method.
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
import com.evneren.gugu.json2model.cloud.JMData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class CloudPackageDownloadsApi extends BaseApi {

	private static final String CLOUD_PACKAGE_DOWNLOADS = "?m=Api&c=CloudPackage&a=cloud_package_downloads";
	
	/**
	 * Every call on this object reuses this map. package_id is replaced each time, and a null ID
	 * is stored as it is.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	
	public CloudPackageDownloadsApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler cloudPackageDownloads(
			String packageId,
			final ICloudPackageDownloadsApiCallBack callBack) {
		
		param.put("package_id", packageId);
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(CLOUD_PACKAGE_DOWNLOADS), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "cloudPackageDownloads() request success " + response.result);
				try {
					// The response is parsed only as JMData, because the status is the only field
					// read from it.
					JMData data = JSONHelper.getObject(response.result, JMData.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if (callBack != null) {
							callBack.onCloudPackageDownloadsSucceed();
						}
					} else {
						// Service errors go to parseError and to the callback.
						parseError(response, Boolean.TRUE);
						if (callBack != null) {
							callBack.onCloudPackageDownloadsServiceError();
						}
					}
				} catch (Exception e) {
					// Exceptions here are only traced, and no callback method is called for them.
					CreateUtils.trace(this, "cloudPackageDownloads() parser error " + response.result);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "cloudPackageDownloads() request fail " + msg);
				if(callBack != null) {
					callBack.onCloudPackageDownloadsNetworkError();
				}
			}
		});
		
		return httpHandler;
	}
	
	public interface ICloudPackageDownloadsApiCallBack {
		public void onCloudPackageDownloadsSucceed();
		public void onCloudPackageDownloadsServiceError();
		public void onCloudPackageDownloadsNetworkError();
	}
}
