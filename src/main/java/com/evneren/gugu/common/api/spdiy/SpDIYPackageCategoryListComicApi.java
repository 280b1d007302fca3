/*
 * Requests the package list of one category with a GET request carrying page 0, pagesize 100, the
 * category and the sex. It returns the parsed SpDiyPackage list with the same categoryId to the
 * listener given for that call. No activity is passed to the parent class or to the request
 * callback.
 */
package com.evneren.gugu.common.api.spdiy;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.OnPackageListListener;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.lang.reflect.Type;
import java.util.List;

public class SpDIYPackageCategoryListComicApi extends AbsApi {

	private Request request;

	private final String PACKAGE_CATEGORY_LIST_COMIC = "?m=Api&c=Spdiy&a=package_category_list_comic";
	
	public SpDIYPackageCategoryListComicApi() {
		super(null);
	}

	/**
	 * The request and its callback are built on every call, so each response reports
	 * the categoryId and callBack passed to that call.
	 */
	public void packageCategoryList(final int categoryId, int sex, final OnPackageListListener callBack){
		{
			// The field is replaced on every call, so it only ever refers to the newest request.
			request = Request.build(PACKAGE_CATEGORY_LIST_COMIC)
					.setMethod(0)
					.addUrlParams("page", "0")
					.addUrlParams("pagesize", "100")
					.setRequestCallback(new RequestCallback(null) {
						@Override
						protected void onSuccess(ApiResult response) {
							// The TypeToken supplies the generic List<SpDiyPackage> type that
							// getSuccessList needs, with "package_base_list" also passed to it.
							Type type = new TypeToken<List<SpDiyPackage>>(){}.getType();
							List<SpDiyPackage> diyPackageList = response.getSuccessList(type, "package_base_list");
							if (callBack != null) {
								// categoryId is passed back so the listener can tell which
								// category a list belongs to when several calls are in flight.
								callBack.onPackageListApiSucceed(diyPackageList, categoryId);
							}
						}

						@Override
						protected void onFail(Exception exception, String msg) {
							if (callBack != null) {
								callBack.onPackageListApiError();
							}
						}
					});
		}
		// Category and sex are added after the callback is attached, just before sending.
		request.addUrlParams("category", String.valueOf(categoryId))
		.addUrlParams("sex", String.valueOf(sex))
		.sendRequest();
	}
}
