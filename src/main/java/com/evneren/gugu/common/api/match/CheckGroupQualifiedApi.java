/*
 * Sends the check_group_qualified request of the Match controller with a group_id URL parameter
 * and reports the outcome through ICheckGroupQualifiedApiCallBack. On success it hands back the
 * groupId the caller passed in, not anything read from the result. On failure it forwards the
 * error text that RequestCallback supplies.
 */
package com.evneren.gugu.common.api.match;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public class CheckGroupQualifiedApi extends AbsApi {

	private static final String CHECK_GROUP_QUALIFIED = "?m=Api&c=Match&a=check_group_qualified";

	public CheckGroupQualifiedApi(Activity ctx) {
		super(ctx);
	}

	/**
	 * A null callBack is allowed: the request still goes out and its outcome is dropped.
	 */
	public void checkGroupQualified(final int groupId, final ICheckGroupQualifiedApiCallBack callBack){
		Request.build(CHECK_GROUP_QUALIFIED).setMethod(0)
		.addUrlParams("group_id", String.valueOf(groupId))
		.sendRequest(new RequestCallback(getActivity()) {

			@Override
			protected void onSuccess(ApiResult result) {
				if(callBack != null){
					callBack.onCheckGroupQualifiedApiSucceed(groupId);
				}
			}

			@Override
			protected void onFail(Exception exception, String error) {
				if(callBack != null){
					callBack.onCheckGroupQualifiedApiServiceError(error);
				}	
			}
		});
	}


	public interface ICheckGroupQualifiedApiCallBack {

		public void onCheckGroupQualifiedApiSucceed(int groupId);

		public void onCheckGroupQualifiedApiServiceError(String msg);
	}
}
