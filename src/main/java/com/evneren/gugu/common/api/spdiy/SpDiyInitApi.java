/*
 * Sends the hair, face, phiz and cloth resource ids from SpDiyInitResData as URL parameters to the
 * init endpoint. It returns a list of ResAllSteeringData to the callback, or reports an error.
 * Each int id is sent as its decimal string, so a field left unset is sent as 0.
 */
package com.evneren.gugu.common.api.spdiy;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.List;

public class SpDiyInitApi {

	private static final String SP_DIY_INIT = "?m=Api&c=Spdiy&a=spdiy_init";

	private SpDiyInitApi() {
	}

	/**
	 * initData must not be null, since its fields are read directly while the request is built.
	 */
	public static void spDiyInit(SpDiyInitResData initData, final ISpDiyInitApiCallBack callBack) {

		Request.build(SP_DIY_INIT)
				.setMethod(0)
				.addUrlParams("res_hair_id", String.valueOf(initData.hairId))
				.addUrlParams("res_face_id", String.valueOf(initData.faceId))
				.addUrlParams("res_phiz_id", String.valueOf(initData.phizId))
				.addUrlParams("res_cloth_id", String.valueOf(initData.clothId))
				.sendRequest(new RequestCallback(null) {
					@Override
					protected void onSuccess(ApiResult result) {
						// A null key is passed here instead of a named array such as
						// package_base_list.
						List<ResAllSteeringData> dataList = result.getSuccessList(
								new TypeToken<List<ResAllSteeringData>>() {
								}.getType(), null);
						if (callBack != null) {
							callBack.onSpDiyInitApiSucceed(dataList);
						}
					}

					@Override
					protected void onFail(Exception e, String msg) {
						if (callBack != null) {
							callBack.onSpDiyInitApiError();
						}
					}
				});
	}

	public interface ISpDiyInitApiCallBack {

		void onSpDiyInitApiSucceed(List<ResAllSteeringData> dataList);

		void onSpDiyInitApiError();
	}

	/**
	 * Plain holder for the four resource ids; the caller fills the public fields before calling
	 * spDiyInit.
	 */
	public static class SpDiyInitResData {
		public int hairId;
		public int faceId;
		public int phizId;
		public int clothId;
	}

}
