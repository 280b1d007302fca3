/*
 * Loads pages of club join applications or invitations through a GET-style paged request. The
 * constructor first gives the callback a rule for turning a result into a list and for spotting
 * the last page. It then builds the request with the type parameter. setClubID and removeClubID
 * add or drop the club filter. refresh and loadMore pass straight to the request.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ApplyOrInviteMsg;

import java.util.List;

public class ApplyOrInviteMsgForNoAddClubApi {
	private static final String ACTION = "?m=Api&c=club&a=get_join_list";
	/**
	 * Values sent as the "type" URL parameter.
	 */
	public static final int TYPE_APPLY = 1;
	public static final int TYPE_INVITE = 2;
	private PagingRequest request;

	public ApplyOrInviteMsgForNoAddClubApi(Activity activity, int type, SingleTypeRefreshAndLoadMoreCallback<List<ApplyOrInviteMsg>> callback) {
		if (callback != null) {
			callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ApplyOrInviteMsg>>() {

				@Override
				public List<ApplyOrInviteMsg> parseToTargetData(ApiResult apiResult) {
					return apiResult.getSuccess(new TypeToken<List<ApplyOrInviteMsg>>() {
					}.getType());
				}

				@Override
				public boolean isNoMoreData(@Nullable List<ApplyOrInviteMsg> datas) {
					// This reads request when a page arrives, after the constructor has assigned
					// it. For example, with a page size of 20, a page of 12 items ends paging, and
					// so does a null list.
					return datas == null || datas.size() < request.getPageSize();
				}
			});
		}
		request = new PagingRequest(activity, ACTION)
				.setMethod(0)
				.addUrlParams("type", String.valueOf(type))
				.setListener(callback);
	}

	public ApplyOrInviteMsgForNoAddClubApi setClubID(int clubId) {
		request.addUrlParams("club_id", String.valueOf(clubId));

		return this;
	}

	public ApplyOrInviteMsgForNoAddClubApi removeClubID() {
		request.removeUrlParams("club_id");

		return this;
	}

	public void refresh() {
		request.refresh();
	}

	public void loadMore() {
		request.loadMore();
	}
}
