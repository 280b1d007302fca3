/*
 * Loads the DIY category page from the category_page_diy endpoint for Android and passes the
 * result to an ICategoryPageDiyApiCallBack. categoryPageDiy stores system=android in the instance
 * map. getRequestParam turns that map into GET parameters and getJsonData into a JSON copy, both
 * for _callApi. If the status equals HTTP_STATUS_OK, its GeneralData goes to the success method.
 * Any other status, or a null parse, goes to parseError and then to the service error method, and
 * a transport failure goes to the network error method.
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

public class CategoryPageDiyApi extends BaseApi{

	private static final String CATEGORY_PAGE_DIY = "?m=Api&c=CloudPackage&a=category_page_diy";
	
	/**
	 * final only fixes the reference. The entries persist between calls, and each call puts the
	 * same single key again.
	 */
	private final HashMap<String, String> param = new HashMap<String, String>();
	
	public CategoryPageDiyApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler categoryPageDiy(final ICategoryPageDiyApiCallBack callBack) {
		
		param.put("system", "android");
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(CATEGORY_PAGE_DIY), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The trace text says CategoryPageStatic, so log lines from this class look the
				// same as those from CategoryPageStaticApi.
				CreateUtils.trace(this, "CategoryPageStatic() request success " + response.result);
				try {
					JMGeneralData data = JSONHelper.getObject(response.result, JMGeneralData.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if(callBack != null) {
							callBack.onCategoryPageDiyApiSucceed(data.getData());
						}
					} else {
						// parseError runs here, then the callback hears of the service error.
						parseError(response, Boolean.TRUE);
						if(callBack != null) {
							callBack.onCategoryPageDiyApiServiceError();
						}
					}
				} catch (Exception e) {
					// An exception thrown while parsing, or by a callback method, is only traced,
					// and no callback method runs for it.
					CreateUtils.trace(this, "CategoryPageStatic() parser error " + response.result);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "CategoryPageStatic() request fail " + msg);
				if(callBack != null) {
					callBack.onCategoryPageDiyApiNetworkError();
				}
			}
		});
		
		return httpHandler;
		
	}
	
	public interface ICategoryPageDiyApiCallBack {
        public void onCategoryPageDiyApiSucceed(JMGeneralData.GeneralData data);
        public void onCategoryPageDiyApiServiceError();
        public void onCategoryPageDiyApiNetworkError();
    }
}
