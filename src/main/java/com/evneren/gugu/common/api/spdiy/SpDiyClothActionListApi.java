/*
 * Static helper that fetches the action templates of one package. It sends a GET request for page
 * 1 with pagesize 100, parses the response into SpDiyPackage, and returns only its action list to
 * the callback. A request failure goes to the error method.
 */
package com.evneren.gugu.common.api.spdiy;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.List;

public class SpDiyClothActionListApi {
	
	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private SpDiyClothActionListApi(){}

	/**
	 * 包模板列表
	 */
	private static final String SPDIY_CLOTH_ACTION_LIST = "?m=Api&c=Spdiy&a=cloth_action_list";
	
	/**
	 * 请求回调
	 */
	public interface ISpDiyClothActionListApiCallBack{
		void onSpDiyClothActionListApiSucceed(List<SpDiyPackage.ActionList> list);
		void onSpDiyClothActionListApiError();
	}
	
	/**
	 * 请求包模板列表	<p>
	 * cloth_action_list
	 * @param package_id 	包的ID
	 * @param callBack 		回调
	 */
	public static void clothActionList(String package_id, final ISpDiyClothActionListApiCallBack callBack){
		// The request is built fresh on every call with no activity attached, so calls do not
		// share state.
		Request.build(SPDIY_CLOTH_ACTION_LIST)
		.setMethod(0)
		.addUrlParams("page", "1")
		.addUrlParams("pagesize", "100")
		.addUrlParams("res_id", package_id)
		.sendRequest(new RequestCallback(null) {
			@Override
			protected void onSuccess(ApiResult response) {
				// The whole SpDiyPackage is parsed, but only its action list is forwarded to the
				// callback.
				SpDiyPackage package1 = response.getSuccess(SpDiyPackage.class);
				if (callBack != null) {
					callBack.onSpDiyClothActionListApiSucceed(package1.getAction_list());
				}
			}

			@Override
			protected void onFail(Exception exception, String msg) {
				if (callBack != null) {
					callBack.onSpDiyClothActionListApiError();
				}
			}
		});
	}
}
