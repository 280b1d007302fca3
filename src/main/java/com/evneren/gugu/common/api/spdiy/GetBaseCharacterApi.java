/*
 * Requests base character data for a given sex, passing the parsed GetBaseCharacterData to the
 * callback or signalling an error on failure. The first inData call builds the Request and its
 * RequestCallback once and keeps them in a field. Later calls add the sex parameter to that same
 * request and send it again.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.domain.GetBaseCharacterData;

public class GetBaseCharacterApi extends AbsApi {
	private static final String ACTION = "?m=Api&c=Spdiy&a=get_base_character";
	/**
	 * Null until the first inData call; every later call reuses it.
	 */
	private Request request;
	private GetBaseCharacterApiCallback mCallback;

	public GetBaseCharacterApi(Activity ctx, GetBaseCharacterApiCallback callback) {
		super(ctx);
		mCallback = callback;
	}

	public void inData(final String sex) {
		if (request == null) {
			request = Request.build(ACTION)
					.setMethod(0)
					.setRequestCallback(new RequestCallback(getActivity()) {
						@Override
						protected void onSuccess(ApiResult result) {
							GetBaseCharacterData data = result.getSuccess(GetBaseCharacterData.class);
							CreateUtils.trace(GetBaseCharacterApi.this, "mGetBaseCharacter==" + data);
							// The callback is checked for null before each use, so an instance
							// built with a null callback still sends requests but reports nothing.
							if (mCallback != null) {
								mCallback.onGetBaseCharacterApiSucceed(data);
							}
						}

						@Override
						protected void onFail(Exception e, String msg) {
							if (mCallback != null) {
								mCallback.onGetBaseCharacterApiError();
							}
						}
					});
		}
		request.addUrlParams("sex", sex).sendRequest();
	}

	public interface GetBaseCharacterApiCallback {
		void onGetBaseCharacterApiSucceed(GetBaseCharacterData data);
		void onGetBaseCharacterApiError();
	}
}
