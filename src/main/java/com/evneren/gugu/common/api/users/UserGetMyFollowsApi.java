/*
 * Pages through the list of users someone follows, with refresh and load-more sharing one
 * PagingRequest set to 30 items per page. getMyFollows supplies the optional user id and the
 * listener. Each successful page is read from the "follow_list" field of the response data into
 * UserProfile objects and passed on. A page shorter than the page size also fires the end-of-list
 * callback. Load-more and end-of-list results arrive through the onGetMyFans-named methods of
 * IUserGetMyFollowsCallback.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

import java.util.List;

public class UserGetMyFollowsApi {
	private PagingRequest request;
	public static String MY_FOLLOWS = "?m=Api&c=User&a=follow_list";
	
	public UserGetMyFollowsApi(Activity activity) {
		request = new PagingRequest(activity, MY_FOLLOWS);
		request.setMethod(0);
		request.setPageSize(30);
	}
	/**
	 * Must run before refreshList or loadMoreList so their results have a listener. A null user_id
	 * sends no user parameter, and with a null callBack every result is dropped without parsing.
	 */
	public void getMyFollows(String user_id ,final IUserGetMyFollowsCallback callBack){
		if (user_id != null)
			request.addUrlParams("user_id", user_id);
		request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

			@Override
			public void onStartRefresh() {
				
			}

			@Override
			public void onStartLoadMore() {
				
			}

			@Override
			public void onRefreshSuccess(ApiResult response) {
				if(callBack != null){
					List<UserProfile> list =JSONHelper.getList(response.getData().getAsJsonObject().get("follow_list").toString(), UserProfile.class);
					callBack.onGetMyFollowsUserListRefreshSuccess(list);
					// For example, with a page size of 30, a first page of 7 follows is delivered
					// and then the end is signalled. A full page of 30 leaves loading open.
					if(list.size() < request.getPageSize())
						callBack.onGetMyFansUserListNoMoreData();
				}
			}

			@Override
			public void onLoadMoreSuccess(ApiResult response) {
				if(callBack != null){
					List<UserProfile> list = JSONHelper.getList(response.getData().getAsJsonObject().get("follow_list").toString(), UserProfile.class);
					callBack.onGetMyFansUserListLoadMoreSuccess(list);
					if(list.size() < request.getPageSize())
						callBack.onGetMyFansUserListNoMoreData();
				}
			}

			@Override
			public void onFinally() {
				
			}

			@Override
			public void onFail(Exception e, String msg) {
				if(callBack != null){
					callBack.onGetMyFollowsFailure(msg);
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
	public interface IUserGetMyFollowsCallback {
		public void onGetMyFollowsUserListRefreshSuccess(List<UserProfile> list);
		public void onGetMyFansUserListLoadMoreSuccess(List<UserProfile> list);
		public void onGetMyFansUserListNoMoreData();
		public void onGetMyFollowsFailure(String msg);
	}
}
