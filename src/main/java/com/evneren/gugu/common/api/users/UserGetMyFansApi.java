/*
 * Wraps a paged request for one user's fans. The constructor fixes the endpoint and a page size of
 * 30. getMyFans adds the optional user id and installs a listener, and refreshList and
 * loadMoreList then drive the shared PagingRequest. Each successful page is parsed from the "fans"
 * array of the response data into UserProfile objects and handed to the callback. A short page is
 * followed by a no-more-data signal, and a failure passes only its message on.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

import java.util.List;

public class UserGetMyFansApi {
	private PagingRequest request;
	public static String MY_FANS = "?m=Api&c=User&a=my_fans";
	
	public UserGetMyFansApi(Activity activity) {
		request = new PagingRequest(activity, MY_FANS);
		request.setMethod(0);
		request.setPageSize(30);
	}

	/**
	 * Call this before refreshList or loadMoreList so the listener set here is in place. A null
	 * user_id leaves the parameter out of the URL, and a null callBack drops every result without
	 * parsing it.
	 */
	public void getMyFans(String user_id,
			final IUserGetMyFansCallback callBack) {
		if (user_id != null) {
			request.addUrlParams("user_id", user_id);
		}

		request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

			@Override
			public void onStartRefresh() {

			}

			@Override
			public void onStartLoadMore() {

			}

			@Override
			public void onRefreshSuccess(ApiResult response) {
				if (callBack != null) {
					List<UserProfile> list = JSONHelper.getList(
							response.getData().getAsJsonObject().get("fans")
									.toString(), UserProfile.class);
					callBack.onGetMyFansUserListRefreshSuccess(list);
					// A short page ends the list. With the page size of 30, a page of 12 items is
					// delivered and then the end is signalled. A full page of 30 does not signal,
					// so only a later shorter or empty page ends it.
					if (list.size() < request.getPageSize())
						callBack.onGetMyFansUserListNoMoreData();
				}
			}

			@Override
			public void onLoadMoreSuccess(ApiResult response) {
				if (callBack != null) {
					List<UserProfile> list = JSONHelper.getList(
							response.getData().getAsJsonObject().get("fans")
									.toString(), UserProfile.class);
					callBack.onGetMyFansUserListLoadMoreSuccess(list);
					if (list.size() < request.getPageSize())
						callBack.onGetMyFansUserListNoMoreData();
				}
			}

			@Override
			public void onFinally() {

			}

			@Override
			public void onFail(Exception e, String msg) {
				if (callBack != null) {
					callBack.onGetMyFansFailure(msg);
				}
			}
		});
	}
	public void refreshList() {
		request.refresh();
	}

	public void loadMoreList() {
		request.loadMore();
	}
	public interface IUserGetMyFansCallback {
		public void onGetMyFansUserListRefreshSuccess(List<UserProfile> list);
		public void onGetMyFansUserListLoadMoreSuccess(List<UserProfile> list);
		public void onGetMyFansUserListNoMoreData();
		public void onGetMyFansFailure(String msg);
	}
}
