package com.evneren.gugu.modules.weibo.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.weibo.domain.SquareMessageComment;

import java.lang.reflect.Type;
import java.util.List;

public class SquareMessageCommentApi extends AbsApi
        implements IRefreshAndLoadMoreApiCallback<List<SquareMessageComment>> {
    private final String ACTION = "?m=Api&c=Notification&a=notification_category_page";
    private PagingRequest pagingRequest;
    private IListCallback<List<SquareMessageComment>> listCallback;

    public SquareMessageCommentApi(Activity act) {
        super(act);
        SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageComment>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageComment>>() {
            @Override
            protected void onRefreshDataSuccess(List<SquareMessageComment> squareMessages) {
                if (listCallback != null) {
                    listCallback.onRefreshDataSuccess(squareMessages);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SquareMessageComment> squareMessages) {
                if (listCallback != null) {
                    listCallback.onLoadMoreDataSuccess(squareMessages);
                }
            }

            @Override
            protected void onNoMoreData() {
                if (listCallback != null) {
                    listCallback.onNoMoreData();
                }
            }
        };

        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SquareMessageComment>>() {
            @Override
            public List<SquareMessageComment> parseToTargetData(ApiResult result) {
                Type type = new TypeToken<List<SquareMessageComment>>() {}.getType();
                return result.getSuccessList(type, "notification_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SquareMessageComment> targetData) {
                return targetData == null || targetData.size() < pagingRequest.getPageSize();
            }
        });

        pagingRequest = new PagingRequest(act, ACTION)
                .setMethod(1)
                .setPageSize(30)
                .addBodyParams("version", "3")
                .addBodyParams("type", "8")
                .setListener(callback);
    }

    @Override
    public void refresh(IListCallback<List<SquareMessageComment>> callback) {
        pagingRequest.refresh();
        this.listCallback = callback;
    }

    @Override
    public void loadMore(IListCallback<List<SquareMessageComment>> callback) {
        pagingRequest.loadMore();
        this.listCallback = callback;
    }
}
