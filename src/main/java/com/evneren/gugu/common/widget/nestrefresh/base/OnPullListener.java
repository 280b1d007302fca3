package com.evneren.gugu.common.widget.nestrefresh.base;

/**
 *<br> ClassName:   OnPullListener
 *<br> Description: 拉动事件
 *
 */
public interface OnPullListener {
    /**
     * 刷新
     */
    void onRefresh(AbsRefreshLayout listview);

    /**
     * 加载
     */
    void onLoading(AbsRefreshLayout listview);

}
