/*
 * Saves a character's name, sex, JSON data and title thumbnail to the server and reports either
 * the parsed SpDIYCharacterEditData or an error to the callback. When a character id is given it
 * is sent with the other fields; when none is given, the request is sent without any character id.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterEditData;

public class SpDIYCharacterEditApi extends AbsApi {
	private static final String ACTION = "?m=Api&c=Spdiy&a=character_edit";
	private Request request;
	private SpDIYCharacterEditApiCallback mCallback;

	public SpDIYCharacterEditApi(Activity ctx, SpDIYCharacterEditApiCallback callback) {
		super(ctx);
		mCallback = callback;
	}


	/**
	 * An empty characterId, as judged by TPUtil.isStrEmpty, both forces a fresh Request and leaves
	 * character_id out of the body. For example, initData("", ...) sends only json_data,
	 * title_thumb, name and sex.
	 */
	public void initData(String characterId,
	                     String name,
	                     String sex,
	                     String jsonData,
	                     String titleThumb) {

		// The request and its callback are created on the first call and reused by later calls
		// on this instance that pass a character id; a call without one gets a new request.
		if (request == null || TPUtil.isStrEmpty(characterId)) {
			request = Request.build(ACTION)
					.setMethod(1)
					.setRequestCallback(new RequestCallback(getActivity()) {
						@Override
						protected void onSuccess(ApiResult result) {
							SpDIYCharacterEditData data = result.getSuccess(SpDIYCharacterEditData.class);
							if (mCallback != null) {
								mCallback.onSpDIYCharacterEditApiSucceed(data);
							}
						}

						@Override
						protected void onFail(Exception e, String msg) {
							if (mCallback != null) {
								mCallback.onSpDIYCharacterEditApiError();
							}
						}
					});
		}
		if (!TPUtil.isStrEmpty(characterId)) {
			request.addBodyParams("character_id", characterId);
		}
		// These four body parameters are set on every call, after character_id when one is
		// present.
		request.addBodyParams("json_data", jsonData)
				.addBodyParams("title_thumb", titleThumb)
				.addBodyParams("name", name)
				.addBodyParams("sex", sex)
				.sendRequest();
	}

	public interface SpDIYCharacterEditApiCallback {
		void onSpDIYCharacterEditApiSucceed(SpDIYCharacterEditData data);

		void onSpDIYCharacterEditApiError();
	}
}
