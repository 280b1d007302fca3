/*
 * Requests comic group counts with a fixed version parameter of 2 and hands either the parsed
 * MyComicGroupCountData or the failure message to the callback. The activity is held only through
 * a WeakReference and is looked up when initData sends the request. If the activity has already
 * been collected, the request callback is built with null.
 */
package com.evneren.gugu.common.api.production;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.production.MyComicGroupCount;

import java.lang.ref.WeakReference;

public class MyComicGroupCountApi {
	private static final String ACTION="?m=Api&c=Comic&a=myComicGroupCount";
	private MyComicGroupCountCallback mCallback;
	private WeakReference<Activity> cacheAct;

	public MyComicGroupCountApi(Activity act,MyComicGroupCountCallback callback) {
		cacheAct=new WeakReference<>(act);
		mCallback=callback;
	}

	private Activity getActivity() {
		return cacheAct != null ? cacheAct.get() : null;
	}

	public void initData() {
		Request.build(ACTION)
				.setMethod(0)
				.addUrlParams("version", "2")
				.sendRequest(new RequestCallback(getActivity()) {
					@Override
					protected void onSuccess(ApiResult result) {
						// result.getSuccess converts the reply into the nested data class before
						// it is passed on.
						mCallback.onMyComicGroupCountSuccess(result.getSuccess(MyComicGroupCount.MyComicGroupCountData.class));
					}

					@Override
					protected void onFail(Exception e, String msg) {
						mCallback.onMyComicGroupCountError(msg);
					}
				});
	}
	public interface MyComicGroupCountCallback{
		 void onMyComicGroupCountSuccess(MyComicGroupCount.MyComicGroupCountData data);
		 void onMyComicGroupCountError(String err);
	}
}
