package com.evneren.gugu.common.widget.pull_to_refresh;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Header contract with a pull percent and start and end callbacks. ChuManRefreshView implements
 * the library's IHeaderView instead.
 */
public interface IRefreshHeader {
    /**
     * 下拉开始
     * @param percent 下拉进度
     */
    void onRefreshPreparing(float percent);

    /**
     * 开始刷新，执行动画
     */
    void onStartRefresh();

    /**
     * 结束刷新，停止动画
     */
    void onEndRefresh();

    /**
     * 返回对应的HeaderView
     * @return HeaderView
     */
    @NonNull
    View getHeaderView();
}
