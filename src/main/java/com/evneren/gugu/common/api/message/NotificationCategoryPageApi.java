/*
 * Loads notification pages of one type through a PagingRequest with a page size of 10 and body
 * parameter version=3. initData sets the type and refreshes, and loadMoreData asks for the next
 * page. The listener set in the constructor turns refresh results into the init-data callback and
 * load-more results into the load-more callback, once each result parses into
 * NotificationCategoryPageData. loadMoreData does not use its argument, and only initData adds the
 * type body parameter.
 */
package com.evneren.gugu.common.api.message;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.message.domain.NotificationCategoryPage.NotificationCategoryPageData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

public class NotificationCategoryPageApi {

	private NotificationCategoryPageApiCallback mCallback;
	/** 网络请求 **/
	private PagingRequest notificationRequest;
	private static final String ACTION = "?m=Api&c=Notification&a=notification_category_page";
	private Map<String, String> mParam;
	private WeakReference<Activity> cacheAct;
	private Context mContext;
	
	public interface NotificationCategoryPageApiCallback {

		void onNotificationCategoryPageApiNetworkError();

		void onNotificationCategoryPageApiServiceError();

		//刷新
		void onNotificationCategoryPageApiInitDataSucceed(NotificationCategoryPageData notificationData);

		//加载更多
		void onNotificationCategoryPageApiLoadMoreDataSucceed(NotificationCategoryPageData notificationData);

	}

	public NotificationCategoryPageApi(Activity act,
			NotificationCategoryPageApiCallback callback) {
		this.mContext = act;
		this.mCallback = callback;
		// One PagingRequest is kept for the object's whole life, so refreshes and load-mores share
		// its paging state.
		notificationRequest = new PagingRequest(act, ACTION);
		notificationRequest.setPageSize(10);
		notificationRequest.addBodyParams("version", "3");
		
		// The start and finally hooks are left empty, so only the success and fail outcomes reach
		// the caller.
		notificationRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
			@Override
			public void onStartRefresh() {
				
			}

			@Override
			public void onStartLoadMore() {
				
			}

			@Override
			public void onRefreshSuccess(ApiResult response) {
				// A failed result, or data that parses to null, is reported as a service error.
				if (response.isSuccess()) {
					// The anonymous TypeToken subclass captures the target type for
					// JSONHelper.fromJson.
					Type type = new TypeToken<NotificationCategoryPageData>() {
					}.getType();
					NotificationCategoryPageData notificationData = (NotificationCategoryPageData) JSONHelper
							.fromJson(response.getData(), type);
					if (notificationData != null) {
						if (mCallback != null) {
							mCallback.onNotificationCategoryPageApiInitDataSucceed(notificationData);
						}
						return;
					}
				}
				if (mCallback != null) {
					mCallback.onNotificationCategoryPageApiServiceError();
				}
			}

			@Override
			public void onLoadMoreSuccess(ApiResult response) {
				// This follows the same success, parse and null checks as onRefreshSuccess but
				// reports to the load-more callback.
				if (response.isSuccess()) {
					Type type = new TypeToken<NotificationCategoryPageData>() {
					}.getType();
					NotificationCategoryPageData notificationData = (NotificationCategoryPageData) JSONHelper
							.fromJson(response.getData(), type);
					if (notificationData != null) {
						if (mCallback != null) {
							mCallback.onNotificationCategoryPageApiLoadMoreDataSucceed(notificationData);
						}
						return;
					}
				}
				if (mCallback != null) {
					mCallback.onNotificationCategoryPageApiServiceError();
				}
			}

			@Override
			public void onFail(Exception e, String msg) {
				// Every request failure is reported as a network error. Failed or unparseable
				// results are reported through onNotificationCategoryPageApiServiceError.
				if (mCallback != null) {
					mCallback.onNotificationCategoryPageApiNetworkError();
				}
			}

			@Override
			public void onFinally() {
				
			}
		});
	}

	/**
	 * 刷新
	 * @param type
	 */
	public void initData(String type){
		// The type is added again on every refresh, so a new initData call switches the type
		// before the first page is fetched.
		notificationRequest.addBodyParams("type", type);
		notificationRequest.refresh();
	}

	/**
	 * 加载更多
	 * @param type
	 */
	public void loadMoreData(String type){
		// The type argument is not sent here; the request goes out with the body parameters
		// already on notificationRequest.
		notificationRequest.loadMore();
	}
}
