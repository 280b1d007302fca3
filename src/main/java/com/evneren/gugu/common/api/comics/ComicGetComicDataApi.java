/*
 * Loads one comic's details by id and reports them through a callback. getComicData posts id and a
 * fixed version string through the Request builder, with a callback bound to the activity that the
 * constructor holds weakly. A successful result is converted to Comics and passed on, and failures
 * are forwarded with their message.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.comic.Comics;

import java.lang.ref.WeakReference;

public class ComicGetComicDataApi {

	public static String COMIC_INFO = "?m=Api&c=Comic&a=comic_info";
	public static interface ComicGetComicDataCallback {
		public void onGetComicComicData(Comics cm);
		public void onGetComicFailure(Exception e, String tips);
	}
	/**
	 * Weak so a pending request does not keep the activity alive; get() returns null once it is
	 * collected, and that null is passed to RequestCallback.
	 */
	private WeakReference<Activity> mAct;
	/**
	 * Overwritten by each getComicData call, so only the latest request is held.
	 */
	private Request comicRequest;

    public ComicGetComicDataApi(Activity ctx) {
        mAct = new WeakReference<>(ctx);
        
    }

    public void getComicData(final String id,final ComicGetComicDataCallback callBack) {
        comicRequest = Request.build(COMIC_INFO)
                .addBodyParams("id", id)
                .addBodyParams("version", "android_4.6.0")
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }

                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // If the result is not a success or converts to null, neither callback
                        // method runs.
                        if (apiResult.isSuccess()) {
                            Comics cm = apiResult.getSuccess(Comics.class);
                            if (cm != null) {
                                if (callBack != null) {
                                    callBack.onGetComicComicData(cm);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (callBack != null) {
                            callBack.onGetComicFailure(e, msg);
                        }
                    }
                });
    }
}
