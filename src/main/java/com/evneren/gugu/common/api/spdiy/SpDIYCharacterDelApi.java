/*
 * Deletes a character on the server by id and reports either the parsed SpDIYCharacterDelData or
 * an error to the callback. The first onDelCharacter call creates the Request with its callback,
 * stores it, and reuses it afterwards. Each call adds the character id as a body parameter before
 * sending.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterDelData;

public class SpDIYCharacterDelApi extends AbsApi {
	private static final String ACTION = "?m=Api&c=Spdiy&a=character_del";
	private Request request;
	private SpDIYCharacterDelApiCallback mCallback;

	public SpDIYCharacterDelApi(Activity ctx, SpDIYCharacterDelApiCallback callback) {
		super(ctx);
		mCallback = callback;
	}

	public void onDelCharacter(String characterId) {
		if (request == null) {
			request = Request.build(ACTION)
					.setMethod(1)
					.setRequestCallback(new RequestCallback(getActivity()) {
						@Override
						protected void onSuccess(ApiResult result) {
							SpDIYCharacterDelData data = result.getSuccess(SpDIYCharacterDelData.class);
							if (mCallback != null) {
								mCallback.onSpDIYCharacterDelApiSucceed(data);
							}
						}

						@Override
						protected void onFail(Exception e, String msg) {
							if (mCallback != null) {
								mCallback.onSpDIYCharacterDelApiError();
							}
						}
					});
		}
		// The id goes in the request body through addBodyParams, whereas the fetch calls in this
		// package put their values in the URL.
		request.addBodyParams("character_id", characterId).sendRequest();
	}

	public interface SpDIYCharacterDelApiCallback {
		void onSpDIYCharacterDelApiSucceed(SpDIYCharacterDelData data);
		void onSpDIYCharacterDelApiError();
	}
}
