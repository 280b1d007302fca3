/*
 * Sends a new comic order for a plan to the server and reports only success or error to the
 * listener given at construction. initData posts the work id and the comma-separated id list. A
 * failed request calls onSortWorkComicApiError, and a response that reports success calls
 * onSortWorkComicApiSuccess.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.lang.ref.WeakReference;

/**
 * 计划-漫画-排序
 */
public class SortWorkComicApi {
	private static final String ACTION = "?m=Api&c=Work&a=sort_work_comic";
	/**
	 * Weak reference to the activity, read only when the request callback is built in initData.
	 */
	private WeakReference<Activity> mAct;
	
	private ISortWorkComicApi mCallback;
	
	private Request comicRequest;
	
	
	public interface ISortWorkComicApi {
        void onSortWorkComicApiSuccess();
        void onSortWorkComicApiError();
    }

    public SortWorkComicApi(Activity act, ISortWorkComicApi callback) {
    	mCallback = callback;
       mAct = new WeakReference<Activity>(act);
    }

    /**
     * 
     * @param work 计划id
     * @param comic_ids 排序后的所有漫画id，如d,a,b,c
     */
    public void initData(String work, String comic_ids) {
    	// The request is built and sent in one chain, so each initData call triggers one network
    	// call.
    	comicRequest = Request.build(ACTION).setMethod(1)
	    		.addBodyParams("work_id", work)
	  			.addBodyParams("comic_ids", comic_ids).sendRequest(new RequestCallback(mAct.get()) {
			@Override
			protected void onSuccess(ApiResult result) {
				// A null listener is tolerated on both paths.
				if (result.isSuccess()) {
					if(mCallback != null){
						mCallback.onSortWorkComicApiSuccess();
					}
				}
			}
			@Override
			protected void onFail(Exception e, String msg) {
				if(mCallback != null){
					mCallback.onSortWorkComicApiError();
				}
			}

		});

    }
}
