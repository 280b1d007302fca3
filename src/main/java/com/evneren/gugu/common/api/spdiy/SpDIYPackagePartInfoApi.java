/*
 * Fetches part information for one package with a GET request and hands the parsed
 * ResAllSteeringData list to the callback. The Request is built once, on the first getData call,
 * and then reused. Every call adds package_id and sends it again, and a failure goes to the error
 * callback.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.lang.reflect.Type;
import java.util.List;

public class SpDIYPackagePartInfoApi extends AbsApi {

	private SpDIYPackagePartInfoApiCallback mCallback;
	private Request request;
	private static final String ACTION = "?m=Api&c=Spdiy&a=package_part_info";

	
	public interface SpDIYPackagePartInfoApiCallback {

		void onSpDIYPackagePartInfoApiError();

		void onSpDIYPackagePartInfoApiSucceed(List<ResAllSteeringData> retResComic_resid_v1);

	}

	public SpDIYPackagePartInfoApi(Activity act,
			SpDIYPackagePartInfoApiCallback callback) {
		super(act);
		this.mCallback = callback;
	}

	/**
	 * 获取数据
	 * @param packageId 拼装的包id
	 */
	public void getData(String packageId){
		// Only the first call builds the request. Later calls reuse it with the same
		// RequestCallback, which holds the activity obtained on that first call.
		if (request == null) {
			request = Request.build(ACTION)
					.setMethod(0)
					.setRequestCallback(new RequestCallback(getActivity()) {
						@Override
						protected void onSuccess(ApiResult response) {
							// The generic list type is captured with a TypeToken and passed to
							// getSuccessList along with "res_list".
							Type type = new TypeToken<List<ResAllSteeringData>>(){}.getType();
							List<ResAllSteeringData> data = response.getSuccessList(type, "res_list");
							if (mCallback != null) {
								mCallback.onSpDIYPackagePartInfoApiSucceed(data);
							}
						}

						@Override
						protected void onFail(Exception exception, String msg) {
							if (mCallback != null) {
								mCallback.onSpDIYPackagePartInfoApiError();
							}
						}
					});
		}
		// The package id is added on each call, so the same Request object carries the id of the
		// latest call when it is sent.
		request.addUrlParams("package_id", packageId)
				.sendRequest();
	}
}
