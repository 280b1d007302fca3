/*
 * Requests the user's cloud package categories with a GET call and delivers a parsed
 * MyPackageCategory through a callback given per call. myPackageCategoryc stores the category id
 * and sp_type in the instance's param map, builds request parameters and JSON from it, and returns
 * the handle from _callApi. The response is parsed whole with JSONHelper and checked against
 * API.HTTP_STATUS_OK, rather than going through parseData as the comic requests do.
 */
package com.evneren.gugu.api.create;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyPackageCategoryApi extends BaseApi{

	/**
	 * Query-string suffix passed to constructApi for the category listing action.
	 */
	private static final String MY_PACKAGE_CATEGORYC = "?m=Api&c=CloudPackage&a=my_package_category";
	/**
	 * Held as a field, so the map keeps its two keys between calls on the same instance; each call
	 * overwrites both values before sending.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	/**
	 * 我的云素材分类请求回调
	 * @ClassName: MyPackageCategoryApiCallBack 
	 */
	public interface MyPackageCategoryApiCallBack{
		void onMyPackageCategoryNetworkError();
		void onMyPackageCategoryServiceError();
		void onMyPackageCategorySucceed(MyPackageCategory myPackageCategory);
	}
	
	public MyPackageCategoryApi(Context context) {
		super(context);
	}
	
	/**
	 * The callback is a parameter, so each request may report to a different listener; with null,
	 * no outcome is reported.
	 */
	public HttpHandler myPackageCategoryc(String categoryId, String spType, final MyPackageCategoryApiCallBack mCallBack){
		param.put("category_id", categoryId);
		param.put("sp_type", spType);
		
		HttpHandler httpHandler  = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(MY_PACKAGE_CATEGORYC),  getJsonData(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				// The trace is given the anonymous callback object, not the outer instance.
				CreateUtils.trace(this, "CategoryPageStatic() request fail "+s);
				if (mCallBack != null) {
					mCallBack.onMyPackageCategoryNetworkError();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(MyPackageCategoryApi.this, "myPackageCategoryc=responseInfo="+responseInfo);
				try {
					// The TypeToken supplies the runtime Type of MyPackageCategory for
					// JSONHelper.getObject, whose result is then cast back.
					Type type = new TypeToken<MyPackageCategory>(){}.getType();
					MyPackageCategory myPackageCategory = (MyPackageCategory) JSONHelper.getObject(responseInfo.result, type);
					// Success needs both a parsed object and a status equal to API.HTTP_STATUS_OK;
					// a parsed object with any other status goes to the service-error callback.
					if (myPackageCategory != null&&myPackageCategory.getStatus().equals(API.HTTP_STATUS_OK)) {
						if (mCallBack != null) {
							mCallBack.onMyPackageCategorySucceed(myPackageCategory);
						}
					}else {
						if (mCallBack != null) {
							mCallBack.onMyPackageCategoryServiceError();
						}
					}
				} catch (Exception e) {
					// A parsing exception, including one from a null status, is logged and
					// reported as a service error.
					CreateUtils.trace(this, "myPackageCategoryc() parser error "+responseInfo.result);
					if (mCallBack != null) {
						mCallBack.onMyPackageCategoryServiceError();
					}
				}
			}
		});
		// The handle is returned to the caller; the result arrives only through mCallBack.
		return httpHandler;
	}
}
