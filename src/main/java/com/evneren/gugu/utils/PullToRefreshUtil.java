package com.evneren.gugu.utils;

import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Sets up a pull-to-refresh list: which ends may be pulled and who hears the pulls and the
 * scrolling.
 */
public class PullToRefreshUtil {

    public void initPullToRefreshListView(PullToRefreshListView listView, PullToRefreshBase.Mode mode,
                                          PullToRefreshBase.OnRefreshListener2<ListView> refreshListener,
                                          AbsListView.OnScrollListener scrollListener) {
        listView.setMode(mode);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnScrollListener(scrollListener);
    }
}
