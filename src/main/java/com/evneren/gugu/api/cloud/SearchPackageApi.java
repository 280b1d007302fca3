/*
 * Sends a keyword search for cloud material packages as a GET request and hands the decoded
 * JMSearchPackageData.SearchPackageData to an ISearchPackageApiCallback. The request parameters
 * come from the instance's param map. BaseApi converts that map twice, once into request
 * parameters and once into JSON data, before _callApi starts the request. The resulting
 * HttpHandler is returned to the caller.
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
import com.evneren.gugu.json2model.cloud.JMSearchPackageData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class SearchPackageApi extends BaseApi {
	private static final String SEARCH_PACKAGE = "?m=Api&c=CloudPackage&a=search_package";
	/**
	 * Not final and shared across calls: every search overwrites "keyword" and "system", so a
	 * second search on the same instance sends the new keyword.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();

	public SearchPackageApi(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Searches cloud packages by keyword. A transport failure goes to onSearchPackageNetworkError;
	 * a non-OK status or a parse exception goes to onSearchPackageServiceError.
	 */
	public HttpHandler searchPackage(String keyWords, final ISearchPackageApiCallback callBack) {
		
		// A null keyWords is stored as given, since HashMap accepts null values.
		param.put("keyword", keyWords);
		param.put("system", "android");
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(SEARCH_PACKAGE), getJsonData(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CreateUtils.trace(this, "myPackage() request fail " + arg1);
						if (callBack != null) {
							callBack.onSearchPackageNetworkError();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "myPackage() request success "
								+ response.result);
						try {

							// getObject may return null, which the status check below treats like
							// a non-OK reply.
							JMSearchPackageData data = JSONHelper.getObject(
									response.result, JMSearchPackageData.class);

							if (data != null
									&& API.HTTP_STATUS_OK.equals(data.getStatus())) {
									// Every callback is optional; with a null callBack the request
									// still runs and its result is only traced and, for a non-OK
									// reply, passed to parseError.
									if (callBack != null) {
										callBack.onSearchPackageSucceed(data.getData());
									}
							} else {
								// A non-OK status is reported to the caller as a service error.
								parseError(response,true);
								if (callBack != null) {
									callBack.onSearchPackageServiceError();
								}
							}
						} catch (Exception r) {
							// Exceptions from parsing or from onSearchPackageSucceed are
							// logged here and reported as a service error.
							CreateUtils.trace(this, "myPackage() parser error "
									+ response.result);
							if (callBack != null) {
								callBack.onSearchPackageServiceError();
							}
						}
					}
				});
		return httpHandler;
	}

	public interface ISearchPackageApiCallback {
		/**
		 * 获取数据成功，返回给窗体
		 * 
		 * @param mPackages
		 */
		void onSearchPackageSucceed(JMSearchPackageData.SearchPackageData mPackages);

		/**
		 * 网络出错
		 */
		void onSearchPackageNetworkError();

		/**
		 * 服务器返回的数据不正确
		 */
		void onSearchPackageServiceError();
	}
}
