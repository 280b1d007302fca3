/*
 * Runs paged keyword searches for one result category at a time through a single PagingRequest.
 * The constructor builds that request once, with a page size of 30 and a listener that forwards
 * refresh, load-more and end-of-data events to whichever list callback was stored last. Callers
 * use the typed refresh or loadMore overloads: these set the type, keyword and proc_type URL
 * params, fire the request, then store the callback. The end-of-data rule reads the stored type to
 * pick which list in the SearchBean to measure against the page size.
 */
package com.evneren.gugu.modules.home.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.home.domain.SearchBean;

/**
 * 搜索
 */
public class SearchTypeApi extends AbsApi implements IRefreshAndLoadMoreApiCallback<SearchBean> {
    /**
     * Category codes, sent to the server as proc_type and used by isNoMoreData to choose which
     * SearchBean list to check.
     */
    public static final int TYPE_HOT_AUTHOR = 1;
    public static final int TYPE_COMIC = 2;
    public static final int TYPE_COMIC_PLAYS = 3; // 剧本
    public static final int TYPE_CHANNEL = 4;
    public static final int TYPE_COMIC_CLUB = 5;
    /**
     * SearchGroupMoreApi keeps this value in the request it inherits, then replaces the URL after
     * construction.
     */
    protected final String ACTION = "?m=Api&c=Search&a=search_proc";
    /**
     * Protected so subclasses can change the URL; it holds paging state across refresh and
     * loadMore calls.
     */
    protected PagingRequest pagingRequest;
    /**
     * Replaced on every refresh or loadMore call, so all later responses go to the most recent
     * caller.
     */
    private IListCallback<SearchBean> listCallback;
    /**
     * Set by each typed call before the request fires; it must match the category of the results
     * the rule is judging.
     */
    private int type;

    public SearchTypeApi(Activity context) {
        super(context);
        // Each forward is skipped while no callback has been stored, so early responses are
        // dropped.
        SingleTypeRefreshAndLoadMoreCallback<SearchBean> callback = new SingleTypeRefreshAndLoadMoreCallback<SearchBean>() {
            @Override
            protected void onRefreshDataSuccess(SearchBean result) {
                if (listCallback != null) {
                    listCallback.onRefreshDataSuccess(result);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(SearchBean result) {
                if (listCallback != null) {
                    listCallback.onLoadMoreDataSuccess(result);
                }
            }

            @Override
            protected void onNoMoreData() {
                if (listCallback != null) {
                    listCallback.onNoMoreData();
                }
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<SearchBean>() {
            @Override
            public SearchBean parseToTargetData(ApiResult apiResult) {
                // The whole success payload is converted to one SearchBean; the rule below decides
                // whether paging ends.
                return apiResult.getSuccess(new TypeToken<SearchBean>(){}.getType());
            }

            @Override
            public boolean isNoMoreData(@Nullable SearchBean data) {
                boolean isNoMoreData = false;
                // A missing payload always ends paging.
                if(data == null){
                    isNoMoreData = true;
                }else{
                    // A type with no matching case leaves isNoMoreData false, so paging would
                    // continue.
                    switch (type){
                        case TYPE_HOT_AUTHOR:
                            // A short page ends paging: with a page size of 30, a page of 12 users
                            // is treated as the last one.
                            if(data.getUser_list() == null || data.getUser_list().size() < pagingRequest.getPageSize()){
                                isNoMoreData = true;
                            }
                            break;
                        case TYPE_COMIC:
                            // With groups present, paging ends when the comic list is missing and
                            // there are fewer groups than the page size, or when groups plus
                            // comics fall short of it. For a size of 30: 10 groups + 15 comics =
                            // 25 ends paging, while 10 + 25 = 35 continues.
                            if(data.getComic_group_list() != null){
                                int size = data.getComic_group_list().size();
                                if(data.getComic_list() == null || data.getComic_list().size() + size < pagingRequest.getPageSize()){
                                    if(size < pagingRequest.getPageSize()){
                                        isNoMoreData = true;
                                    }
                                }
                            }else{
                                // Without groups, only the comic list count is compared to the
                                // page size.
                                if(data.getComic_list() == null || data.getComic_list().size() < pagingRequest.getPageSize()){
                                    isNoMoreData = true;
                                }
                            }
                            break;
                        case TYPE_COMIC_PLAYS:
                            // Same rule as the comic case, applied to drama groups plus drama
                            // items.
                            if(data.getDrama_group_list() != null){
                                int size = data.getDrama_group_list().size();
                                if(data.getDrama_list() == null || data.getDrama_list().size() + size < pagingRequest.getPageSize()){
                                    if(size < pagingRequest.getPageSize()){
                                        isNoMoreData = true;
                                    }
                                }
                            }else{
                                if(data.getDrama_list() == null || data.getDrama_list().size() < pagingRequest.getPageSize()){
                                    isNoMoreData = true;
                                }
                            }
                            break;
                        case TYPE_CHANNEL:
                            // Channel and club results each use a single list compared to the page
                            // size.
                            if(data.getChannel_list() == null || data.getChannel_list().size() < pagingRequest.getPageSize()){
                                isNoMoreData = true;
                            }
                            break;
                        case TYPE_COMIC_CLUB:
                            if(data.getClub_list() == null || data.getClub_list().size() < pagingRequest.getPageSize()){
                                isNoMoreData = true;
                            }
                            break;
                    }
                }
                return isNoMoreData;
            }
        });
        // Built after the listener and its rule are fully set up, so the request never holds a
        // half-configured listener.
        pagingRequest = new PagingRequest(context, ACTION).setMethod(0).addUrlParams("pagesize", "30").setListener(callback);
    }

    /**
     * Sets type before sending, so the end-of-data rule judges the reply by the right category,
     * then stores the callback.
     */
    public void refresh(int type, String key_word, IListCallback<SearchBean> callback) {
        this.type = type;
        pagingRequest.addUrlParams("proc_type", type + "");
        pagingRequest.addUrlParams("keyword", key_word);
        pagingRequest.refresh();
        refresh(callback);
    }

    /**
     * Repeats the type and keyword params so a load-more page stays in the same query as the
     * refresh before it.
     */
    public void loadMore(int type, String key_word, IListCallback<SearchBean> callback) {
        this.type = type;
        pagingRequest.addUrlParams("proc_type", type + "");
        pagingRequest.addUrlParams("keyword", key_word);
        pagingRequest.loadMore();
        loadMore(callback);
    }
    /**
     * Sends nothing by itself; it only records the receiver used by the listener built in the
     * constructor.
     */
    @Override
    public void refresh(IListCallback<SearchBean> callback) {
        this.listCallback = callback;
    }

    @Override
    public void loadMore(IListCallback<SearchBean> callback) {
        this.listCallback = callback;
    }
}
