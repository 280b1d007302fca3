/*
 * Static helper that loads the shop package list for one category and gender. It requests page 0
 * with a page size of 100 and version 1, then parses the package_base_list array of the reply into
 * SpDiyPackage objects. The private constructor keeps the class from being instantiated.
 */
package com.evneren.gugu.common.api.spdiy;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.OnPackageListListener;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.List;

public class SpDIYPackageCategoryListApi {

	private static final String PACKAGE_CATEGORY_LIST = "?m=Api&c=Spdiy&a=package_category_list_shop";


	private SpDIYPackageCategoryListApi() {
	}

	public static void packageCategoryList(final int categoryId, String gender, final OnPackageListListener callBack) {

		Request.build(PACKAGE_CATEGORY_LIST)
				.setMethod(0)
				.addUrlParams("page", "0")
				.addUrlParams("pagesize", "100")
				.addUrlParams("category", String.valueOf(categoryId))
				.addUrlParams("sex", gender)
				.addUrlParams("version", "1")
				.sendRequest(new RequestCallback(null) {
					@Override
					protected void onSuccess(ApiResult result) {
						List<SpDiyPackage> data = result.getSuccessList(
								new TypeToken<List<SpDiyPackage>>() {
								}.getType(), "package_base_list");
						if (callBack != null) {
							// categoryId is passed back with the list so the listener knows which
							// category the reply belongs to.
							callBack.onPackageListApiSucceed(data, categoryId);
						}
					}

					@Override
					protected void onFail(Exception e, String msg) {
						if (callBack!=null){
							callBack.onPackageListApiError();
						}
					}
				});
	}
}
