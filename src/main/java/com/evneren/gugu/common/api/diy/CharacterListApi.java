/*
 * Fetches the character list page by page through a PagingRequest and hands each page to a
 * callback. The constructor fixes the endpoint, GET method and a page size of 100; getCharacters
 * then installs the listener that parses each response, and refreshList or loadMoreList start the
 * actual loads. Each page is parsed from the "characters" field, every entry gets syncIds, entries
 * whose json_data is the "tmp" placeholder are dropped, and onNoMoreData follows when the raw page
 * is shorter than the page size.
 */
package com.evneren.gugu.common.api.diy;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.clothing.Character;

import java.util.ArrayList;

/**
 * <p>DIY列表Api</p>
 */
public class CharacterListApi
{
	/**
	 * Relative query string for the list action, passed to PagingRequest as its endpoint.
	 */
	private static String CHARACTER_LIST = "?m=Api&c=Comic&a=character_list_new";

	private PagingRequest request;

	private ICharacterListCallback _delegate;

	public ICharacterListCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ICharacterListCallback _delegate) {
		this._delegate = _delegate;
	}

	/**
	 * Only installs the response listener, sending nothing; call it before refreshList or
	 * loadMoreList, or their results never reach the delegate.
	 */
	public void getCharacters()
	{
		request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

			@Override
			public void onStartRefresh() {

			}

			@Override
			public void onRefreshSuccess(ApiResult apiResult) {
				if(_delegate != null) {
					// Reads the "characters" field of the data object as a list; syncIds runs on
					// each entry before the filter below.
					ArrayList<Character> tmpCharList = JSONHelper.getList(apiResult.getData().getAsJsonObject().get("characters").toString(), Character.class);
					ArrayList<Character> list = new ArrayList<Character>();
					for (int i = 0; i < tmpCharList.size(); i++) {
						Character item = tmpCharList.get(i);
						item.syncIds();
						// Skips characters still holding the "tmp" placeholder that
						// CreateCharacterApi writes at creation time.
						if(!item.getJson_data().equals("tmp")) {
							list.add(item);
						}
					}
					_delegate.onRefresh(list);
                    // The count is taken before filtering, so dropped "tmp" entries do not make
                    // a page look short.
                    if(tmpCharList.size()<request.getPageSize()){
                        _delegate.onNoMoreData();
                    }
				}
			}

			@Override
			public void onStartLoadMore() {

			}

			@Override
			public void onLoadMoreSuccess(ApiResult apiResult) {
				if(_delegate != null) {
					// Same parsing and "tmp" filtering as a refresh, but the result goes to
					// onLoadMore.
					ArrayList<Character> tmpCharList = JSONHelper.getList(apiResult.getData().getAsJsonObject().get("characters").toString(), Character.class);
					ArrayList<Character> list = new ArrayList<Character>();
					for (int i = 0; i < tmpCharList.size(); i++) {
						Character item = tmpCharList.get(i);
						item.syncIds();
						if(!item.getJson_data().equals("tmp")) {
							list.add(item);
						}
					}
					_delegate.onLoadMore(list);
                    // As with refresh, a raw page with fewer entries than the page size ends
                    // paging, even if filtering left fewer.
                    if(tmpCharList.size()<request.getPageSize()){
                        _delegate.onNoMoreData();
                    }
				}
			}

			@Override
			public void onFail(Exception e, String s) {
				// Failures carry no detail to the delegate; the exception and message are dropped.
				if(_delegate != null) {
					_delegate.onCharacterListError();
				}
			}

			@Override
			public void onFinally() {

			}
		});
	}

	public void refreshList() {
		request.refresh();
	}

	public void loadMoreList() {
		request.loadMore();
	}

    /**
     * Sends pagesize=100 as a URL parameter on every page request.
     */
    public CharacterListApi(Activity activity, ICharacterListCallback callback) {
		request = new PagingRequest(activity, CHARACTER_LIST);
		// 0: GET
		request.setMethod(0);
		request.addUrlParams("pagesize", "100");
		this._delegate = callback;
	}

	public interface ICharacterListCallback
	{
		void onRefresh(ArrayList<Character> list);
		void onLoadMore(ArrayList<Character> list);
		void onCharacterListError();
        void onNoMoreData();
	}
}
