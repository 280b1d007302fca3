/*
 * Searches comic clubs by keyword through one paging HTTP request and passes the results to a
 * single callback. The constructor builds the PagingRequest once and gives it a listener. On each
 * successful response, that listener parses the page into a list of ComicClub with a Gson
 * TypeToken and forwards it as either a refresh result or a load-more result. Callers start a
 * search with refreshSearchComicClub and continue it with loadMoreSearchComicClub, passing the
 * keyword on every call.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClub;

import java.util.List;

public class SearchComicClubApi {

	/**
	 * For a short page, onNoMoreData follows onRefreshSearch or onLoadMoreSearch within the same
	 * response.
	 */
	public interface ISearchComicClub {
		void onRefreshSearch(List<ComicClub> clubs);

		void onLoadMoreSearch(List<ComicClub> clubs);

		void onNoMoreData();

		void onError(Exception e, String msg);
	}

	public static final String            ACTION = "?m=Api&c=Club&a=get_club_list";
	private             PagingRequest     request;
	private             ISearchComicClub  mCallBack;

	public SearchComicClubApi(Activity act, ISearchComicClub callback) {
		mCallBack = callback;
		request = new PagingRequest(act, ACTION)
				.setMethod(1)
				.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
					@Override
					public void onStartRefresh() {

					}

					@Override
					public void onStartLoadMore() {

					}

					@Override
					public void onRefreshSuccess(ApiResult result) {
						// With no callback, the response is not parsed at all.
						if (mCallBack != null) {
							List<ComicClub> list = result.getSuccess(new
									TypeToken<List<ComicClub>>() {
									}.getType());
							mCallBack.onRefreshSearch(list);
							// A page shorter than the request's page size marks the end. With a
							// page size of 20, a page of 7 clubs is delivered and then
							// onNoMoreData fires, while a full page of 20 leaves loading open.
							if (list.size() < request.getPageSize()) {
								mCallBack.onNoMoreData();
							}
						}
					}

					@Override
					public void onLoadMoreSuccess(ApiResult result) {
						if (mCallBack != null) {
							List<ComicClub> list = result.getSuccess(new
									TypeToken<List<ComicClub>>() {
									}.getType());
							mCallBack.onLoadMoreSearch(list);
							if (list.size() < request.getPageSize()) {
								mCallBack.onNoMoreData();
							}
						}
					}

					@Override
					public void onFail(Exception e, String msg) {
						if(mCallBack != null) {
							mCallBack.onError(e, msg);
						}
					}

					@Override
					public void onFinally() {

					}
				});
	}


	public void refreshSearchComicClub(String keyWord){
		// The keyword is added to the body before every request, load-more included, so each page
		// is filtered by it.
		request.addBodyParams("keyword",keyWord);
		request.refresh();
	}

	public void loadMoreSearchComicClub(String keyWord){
		request.addBodyParams("keyword",keyWord);
		request.loadMore();
	}

}
