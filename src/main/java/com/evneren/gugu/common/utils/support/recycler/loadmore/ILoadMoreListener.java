/*
 * Callback that the load-more adapter invokes when more items should be fetched.
 */
package com.evneren.gugu.common.utils.support.recycler.loadmore;

@Deprecated
public interface ILoadMoreListener {
    void onLoadMore();
}
