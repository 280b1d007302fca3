/*
 * Searches authors by keyword through one paging HTTP request and passes the results to a single
 * callback. The constructor builds the PagingRequest once and gives it a listener. On success,
 * that listener parses each page into FamousAuthorForSearchResult objects through a Gson TypeToken
 * and routes them to the refresh or load-more callback. refreshSearchFamousAuthor starts a search
 * and loadMoreSearchFamousAuthor continues it, and both need the keyword.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.FamousAuthorForSearchResult;

import java.util.List;

public class SearchFamousAuthorApi {
	private ISearchFamousAuthor mCallBack;
	private PagingRequest       request;
	public  static final String ACTION = "?m=Api&c=user&a=get_creator_list";

	/**
	 * onNoMoreData comes right after a page result whenever that page was short, so implementers
	 * see the data first and the end signal second.
	 */
	public interface ISearchFamousAuthor {
		void onRefreshSearch(List<FamousAuthorForSearchResult> forSearchResultList);

		void onLoadMoreSearch(List<FamousAuthorForSearchResult> forSearchResultList);

		void onNoMoreData();

		void onError(Exception e, String msg);
	}

	public SearchFamousAuthorApi(Activity ctx, ISearchFamousAuthor callback) {
		mCallBack = callback;
		request = new PagingRequest(ctx, ACTION)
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
						// Without a callback, the response is dropped unparsed.
						if (mCallBack != null) {
							List<FamousAuthorForSearchResult> list = result.getSuccess(new
									TypeToken<List<FamousAuthorForSearchResult>>() {
							}.getType());
							mCallBack.onRefreshSearch(list);
							// End test: if the page size is 20, a page of 20 leaves more loading
							// possible, while 19 or fewer also triggers onNoMoreData.
							if (list.size() < request.getPageSize()) {
								mCallBack.onNoMoreData();
							}
						}
					}

					@Override
					public void onLoadMoreSuccess(ApiResult result) {
						if (mCallBack != null) {
							List<FamousAuthorForSearchResult> list = result.getSuccess(new
									TypeToken<List<FamousAuthorForSearchResult>>() {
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

	public void refreshSearchFamousAuthor(String key) {
		// The keyword is set on the body before each call so refresh and load-more pages search
		// the same term.
		request.addBodyParams("keyword", key);
		request.refresh();
	}

	public void loadMoreSearchFamousAuthor(String key) {
		request.addBodyParams("keyword", key);
		request.loadMore();
	}

}
