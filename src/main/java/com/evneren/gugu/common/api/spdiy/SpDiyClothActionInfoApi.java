/*
 * Static helper that fetches the action info of one cloth resource. It sends a GET request with
 * res_cloth_id and returns the parsed ResAllSteeringData list to the given callback. A request
 * failure goes to the error method, and each call builds its own request with no activity
 * attached.
 */
package com.evneren.gugu.common.api.spdiy;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.lang.reflect.Type;
import java.util.List;

public class SpDiyClothActionInfoApi {
	
	/**
	 * The private constructor keeps the class from being instantiated, so it is used only through
	 * its static method.
	 */
	private SpDiyClothActionInfoApi(){}

	/**拼图包基本信息*/
	private static final String INFO = "?m=Api&c=Spdiy&a=cloth_action_info";
	
	public interface ISpDiyClothActionInfoApiCallBack{
		void onSpDiyClothActionInfoApiSucceed(List<ResAllSteeringData> list);
		void onSpDiyClothActionInfoApiError();
	}
	
	/**
	 * 拼图包基本信息		<p>
	 * cloth_action_info
	 * @param resClothID 	拼解的包id
	 * @param callBack		回调
	 */
	public static void spDiyClothActionInfo(String resClothID, final ISpDiyClothActionInfoApiCallBack callBack){
		// Each call builds and sends a new request, so parallel calls do not share state.
		Request.build(INFO)
		.setMethod(0)
		.addUrlParams("res_cloth_id", resClothID)
		.sendRequest(new RequestCallback(null) {
			@Override
			protected void onSuccess(ApiResult response) {
				Type clothActionInfoType = new TypeToken<List<ResAllSteeringData>>(){}.getType();
				// Unlike the part-info request, no key name is passed to getSuccessList here.
				List<ResAllSteeringData> list = response.getSuccessList(clothActionInfoType);
				// A null callback is skipped, so the request can be sent without anyone listening
				// for the result.
				if (callBack != null) {
					callBack.onSpDiyClothActionInfoApiSucceed(list);
				}
			}

			@Override
			protected void onFail(Exception exception, String msg) {
				if (callBack != null) {
					callBack.onSpDiyClothActionInfoApiError();
				}
			}
		});
	}
}
