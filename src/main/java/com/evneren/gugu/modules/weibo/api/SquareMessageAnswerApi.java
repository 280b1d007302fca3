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
import com.evneren.gugu.modules.weibo.domain.SquareMessageAnswer;

import java.lang.reflect.Type;
import java.util.List;

public class SquareMessageAnswerApi extends AbsApi
        implements IRefreshAndLoadMoreApiCallback<List<SquareMessageAnswer>> {
    private final String ACTION = "?m=Api&c=RewardQuestion&a=get_my_answer_list";
    private PagingRequest pagingRequest;
    private IListCallback<List<SquareMessageAnswer>> listCallback;

    public SquareMessageAnswerApi(Activity act) {
        super(act);
        SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageAnswer>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageAnswer>>() {
            @Override
            protected void onRefreshDataSuccess(List<SquareMessageAnswer> squareMessageAnswers) {
                if (listCallback != null) {
                    listCallback.onRefreshDataSuccess(squareMessageAnswers);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SquareMessageAnswer> squareMessageAnswers) {
                if (listCallback != null) {
                    listCallback.onLoadMoreDataSuccess(squareMessageAnswers);
                }
            }

            @Override
            protected void onNoMoreData() {
                if (listCallback != null) {
                    listCallback.onNoMoreData();
                }
            }
        };

        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SquareMessageAnswer>>() {
            @Override
            public List<SquareMessageAnswer> parseToTargetData(ApiResult result) {
                Type type = new TypeToken<List<SquareMessageAnswer>>() {}.getType();
                return result.getSuccessList(type, "answers");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SquareMessageAnswer> targetData) {
                return targetData == null || targetData.size() < pagingRequest.getPageSize();
            }
        });

        pagingRequest = new PagingRequest(act, ACTION)
                .setMethod(0)
                .addUrlParams("pagesize", "30")
                .setListener(callback);
    }

    @Override
    public void refresh(IListCallback<List<SquareMessageAnswer>> callback) {
        pagingRequest.refresh();
        this.listCallback = callback;
    }

    @Override
    public void loadMore(IListCallback<List<SquareMessageAnswer>> callback) {
        pagingRequest.loadMore();
        this.listCallback = callback;
    }
}
