/*
 * Loads one static category page from the category_page_static endpoint and passes it to an
 * ICategoryPageStaticApiCallBack. categoryPageStatic writes category_id and system=android into
 * the instance map. getRequestParam turns that map into GET parameters and getJsonData into a JSON
 * copy, both for _callApi. An OK status delivers the GeneralData. Any other status, or a null
 * parse, goes to parseError and then to the service error method, and a transport failure goes to
 * the network error method.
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
import com.evneren.gugu.json2model.cloud.JMGeneralData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class CategoryPageStaticApi extends BaseApi{

	private static final String CATEGORY_PAGE_STATIC = "?m=Api&c=CloudPackage&a=category_page_static";
	
	/**
	 * This map is shared by all calls on the object, and category_id is overwritten each time;
	 * calling with 3 and then with 7 sends 7 the second time.
	 */
	private final HashMap<String, String> param = new HashMap<String, String>(); 
	
	public CategoryPageStaticApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler categoryPageStatic(int category_id, final ICategoryPageStaticApiCallBack callBack) {
		
		param.put("category_id", String.valueOf(category_id));
		param.put("system", "android");
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(CATEGORY_PAGE_STATIC), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "CategoryPageStatic() request success " + response.result);
				try {
					JMGeneralData data = JSONHelper.getObject(response.result, JMGeneralData.class);
					CreateUtils.trace(this, "data = " + data);
					// Because equals is called on the constant, a null status does not throw; it
					// simply takes the error branch.
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if(callBack != null) {
							callBack.onCategoryPageStaticSucceed(data.getData());
						}
					} else {
						parseError(response, Boolean.TRUE);
						if (callBack != null) {
							callBack.onCategoryPageStaticServiceError();
						}
					}
				} catch (Exception e) {
					// Parse exceptions, and exceptions thrown from the callback methods above, are
					// only traced.
					CreateUtils.trace(this, "CategoryPageStatic() parser error " + response.result);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "CategoryPageStatic() request fail " + msg);
				if(callBack != null) {
					callBack.onCategoryPageStaticNetworkError();
				}
			}
		});
		
		return httpHandler;
		
	}
	
	public interface ICategoryPageStaticApiCallBack {
		public void onCategoryPageStaticSucceed(JMGeneralData.GeneralData data);
		public void onCategoryPageStaticServiceError();
		public void onCategoryPageStaticNetworkError();
	}
}
