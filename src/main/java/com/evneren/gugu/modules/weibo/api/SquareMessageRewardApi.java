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
import com.evneren.gugu.modules.weibo.domain.SquareMessageReward;

import java.lang.reflect.Type;
import java.util.List;

public class SquareMessageRewardApi extends AbsApi
        implements IRefreshAndLoadMoreApiCallback<List<SquareMessageReward>> {
    private final String ACTION = "?m=Api&c=RewardQuestion&a=get_my_reward_question_list";
    private PagingRequest pagingRequest;
    private IListCallback<List<SquareMessageReward>> listCallback;

    public SquareMessageRewardApi(Activity act) {
        super(act);
        SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageReward>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SquareMessageReward>>() {
            @Override
            protected void onRefreshDataSuccess(List<SquareMessageReward> squareMessageRewards) {
                if (listCallback != null) {
                    listCallback.onRefreshDataSuccess(squareMessageRewards);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SquareMessageReward> squareMessageRewards) {
                if (listCallback != null) {
                    listCallback.onLoadMoreDataSuccess(squareMessageRewards);
                }
            }

            @Override
            protected void onNoMoreData() {
                if (listCallback != null) {
                    listCallback.onNoMoreData();
                }
            }
        };

        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SquareMessageReward>>() {
            @Override
            public List<SquareMessageReward> parseToTargetData(ApiResult result) {
                Type type = new TypeToken<List<SquareMessageReward>>() {}.getType();
                return result.getSuccessList(type, "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SquareMessageReward> targetData) {
                return targetData == null || targetData.size() < pagingRequest.getPageSize();
            }
        });

        pagingRequest = new PagingRequest(act, ACTION)
                .setMethod(0)
                .addUrlParams("pagesize", "30")
                .setListener(callback);
    }

    @Override
    public void refresh(IListCallback<List<SquareMessageReward>> callback) {
        pagingRequest.refresh();
        this.listCallback = callback;
    }

    @Override
    public void loadMore(IListCallback<List<SquareMessageReward>> callback) {
        pagingRequest.loadMore();
        this.listCallback = callback;
    }
}
