/*
 * Declares paged fetching of reward entries, with results delivered to a callback as a possibly
 * null list or a non-null failure message.
 */
package com.evneren.gugu.common.api.reward;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.square.reward.data.Reward;

import java.util.List;

public interface RewardApi {

    /**
     * page picks the page to fetch, while type and sortType filter and order the entries.
     */
    void getRewardByPage(int page, int type, int sortType, @NonNull ListCallBack callBack);

    interface SingleCallBack {
        void onSuccess(@Nullable Reward reward);

        void onFailed(@NonNull String msg);
    }

    interface ListCallBack {
        void onListSuccess(@Nullable List<Reward> list);

        void onFailed(@NonNull String msg);
    }
}
