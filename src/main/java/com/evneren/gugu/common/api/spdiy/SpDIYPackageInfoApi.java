/*
 * Fetches one package's details, sending the package id and a featured flag as URL parameters, and
 * hands the parsed SpDiyPackage to the listener. packageInfo is static and uses no instance state,
 * so it can be called without constructing the class.
 */
package com.evneren.gugu.common.api.spdiy;

import android.content.Context;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

public class SpDIYPackageInfoApi extends BaseApi {

	private static final String PACKAGE_INFO = "?m=Api&c=Spdiy&a=package_info";

	public SpDIYPackageInfoApi(Context ctx) {
		super(ctx);
	}

	public static void packageInfo(final String packageId, String isFeatured, final OnPackageInfoApiListener callBack) {

		Request.build(PACKAGE_INFO)
				.setMethod(0)
				.addUrlParams("package_id", packageId)
				.addUrlParams("featured", isFeatured)
				.sendRequest(new RequestCallback(null) {
					@Override
					protected void onSuccess(ApiResult result) {
						SpDiyPackage data = result.getSuccess(SpDiyPackage.class);
						if (callBack != null) {
							// packageId is echoed to both listener methods so replies for several
							// packages can be matched to the package that was asked for.
							callBack.onPackageInfoApiSucceed(data, packageId);
						}
					}

					@Override
					protected void onFail(Exception e, String msg) {
						if (callBack != null) {
							callBack.onPackageInfoApiError(packageId);
						}
					}
				});
	}

	public interface OnPackageInfoApiListener {

		void onPackageInfoApiSucceed(SpDiyPackage data, String packageId);

		void onPackageInfoApiError(String packageId);
	}
}
