/*
 * Builds the network requests for the plays screens. getBanner and getTagList send their request
 * at once with method code 0 and hand over the caller's callback unchanged. The three paging
 * builders instead return an unsent PagingRequest that the caller drives with refresh and
 * loadMore. When a callback is given, each builder first installs a rule on it that parses one
 * named list field out of the response and decides when paging ends, and only then registers the
 * callback as the request's listener.
 */
package com.evneren.gugu.modules.plays.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.plays.domain.PlaysContribute;

import java.util.List;

@Deprecated
public class PlaysApi {

    /**
     * Each action is a query string naming a server module, controller and action, and is handed
     * to Request.build or PagingRequest as the request target.
     */
    private static String ACTION_GET_NEWS_LIST = "?m=Api&c=ChumanDramaGroup&a=get_news_list";//动漫指南banner

    private static String ACTION_GET_DRAMA_CONTRIBUTE_LIST = "?m=Api&c=ChumanDramaGroup&a=get_drama_contribute_list";//动漫指南--投稿漫剧

    private static String ACTION_GET_UPDATE_DRAMA_GROUP_LIST = "?m=Api&c=ChumanDramaGroup&a=get_update_drama_group_list";//动漫指南更新
    private static String ACTION_GET_CATEGORY_DRAMA_GROUP_LIST = "?m=Api&c=ChumanDramaGroup&a=get_category_drama_group_list";//根据category获取对应动漫指南初始化页面

    private static String ACTION_GET_TAG_LIST = "?m=Api&c=Share&a=get_tag_list"; //获取标签

    /**
     * Sends immediately; the returned Request is already in flight, and the callback receives the
     * result without any parsing rule set here.
     */
    public static Request getBanner(RequestCallback callback) {
        return Request.build(ACTION_GET_NEWS_LIST)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Also sent immediately; the typed list callback does its own conversion to a list of
     * Category.
     */
    public static Request getTagList(SingleListTypeCallback<List<Category>> callback) {
        return Request.build(ACTION_GET_TAG_LIST)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * The only builder here that uses method code 1; the items come from the "list" field of the
     * response rather than "group_list".
     */
    public static PagingRequest getDramaContributeList(Activity activity, @Nullable SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>> callback) {
        //动漫指南--投稿漫剧
        final PagingRequest request = new PagingRequest(activity, ACTION_GET_DRAMA_CONTRIBUTE_LIST)
                .setMethod(1);
        // With a null callback the request is still built and returned, but no rule or listener is
        // attached.
        if (callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<PlaysContribute>>() {
                @Override
                public List<PlaysContribute> parseToTargetData(ApiResult orgResult) {
                    // The TypeToken subclass keeps the generic element type at runtime so the list
                    // can be turned into PlaysContribute objects.
                    return orgResult.getSuccessList(new TypeToken<List<PlaysContribute>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<PlaysContribute> data) {
                    // The request is read when the check runs, which is why it is final and
                    // captured. Example: with a page size of 20, a page of 12 items ends paging, a
                    // page of exactly 20 allows another loadMore, and a null page ends it too.
                    return data == null || data.size() < request.getPageSize();
                }
            });
            // The listener is set after the rule so the callback can already parse whatever the
            // request delivers.
            request.setListener(callback);
        }
        return request;
    }

    /**
     * Same paging pattern with method code 0 and no extra parameters; the items are read from
     * "group_list".
     */
    public static PagingRequest getUpdateDramaGroupList(Activity activity, @Nullable SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>> callback) {
        final PagingRequest request = new PagingRequest(activity, ACTION_GET_UPDATE_DRAMA_GROUP_LIST)
                .setMethod(0);
        if (callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<PlaysContribute>>() {
                @Override
                public List<PlaysContribute> parseToTargetData(ApiResult orgResult) {
                    return orgResult.getSuccessList(new TypeToken<List<PlaysContribute>>() {
                    }.getType(), "group_list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<PlaysContribute> data) {
                    return data == null || data.size() < request.getPageSize();
                }
            });
            request.setListener(callback);
        }
        return request;
    }

    /**
     * category and type may be null and are passed to addUrlParams as given; the list is read from
     * "group_list".
     */
    public static PagingRequest getCategoryDramaGroupList(Activity activity, @Nullable String category, @Nullable String type,
                                                          @Nullable SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>> callback) {
        final PagingRequest request = new PagingRequest(activity, ACTION_GET_CATEGORY_DRAMA_GROUP_LIST)
                .setMethod(0)
                .addUrlParams("category", category)
                .addUrlParams("type", type);
        if (callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<PlaysContribute>>() {
                @Override
                public List<PlaysContribute> parseToTargetData(ApiResult orgResult) {
                    return orgResult.getSuccessList(new TypeToken<List<PlaysContribute>>() {
                    }.getType(), "group_list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<PlaysContribute> data) {
                    // Same end-of-paging test as the other builders: a null page, or one shorter
                    // than the request's page size.
                    return data == null || data.size() < request.getPageSize();
                }
            });
            request.setListener(callback);
        }
        return request;
    }

}
