/*
 * Static helper that loads the featured package list for a gender. It requests page 0 with a page
 * size of 100 and version 1, then parses the package_base_list array of the reply into
 * SpDiyPackage objects. It reports through the same OnPackageListListener as the category list.
 */
package com.evneren.gugu.common.api.spdiy;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.OnPackageListListener;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.List;

public class SpDIYPackageFeaturedListApi {

	private static final String PACKAGE_FEATURED_LIST = "?m=Api&c=Spdiy&a=package_featured_list";

	private SpDIYPackageFeaturedListApi() {

	}

	public static void packageFeaturedList(String gender, final OnPackageListListener callBack) {

		Request.build(PACKAGE_FEATURED_LIST)
				.setMethod(0)
				.addUrlParams("page", "0")
				.addUrlParams("pagesize", "100")
				.addUrlParams("version", "1")
				.addUrlParams("sex", gender)
				.sendRequest(new RequestCallback(null) {
					@Override
					protected void onSuccess(ApiResult result) {
						List<SpDiyPackage> data = result.getSuccessList(
								new TypeToken<List<SpDiyPackage>>() {
								}.getType(), "package_base_list");
						if (callBack != null) {
							// Featured results carry 0 in the category slot, since the shared
							// listener method takes a category id alongside the list.
							callBack.onPackageListApiSucceed(data, 0);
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
