/*
 * A fragment that shows a user's comic groups in a grid, loads them through MyGroupsApi and reacts
 * to that API's refresh, paging and error callbacks. The view tree is inflated once and cached in
 * mView. Later onCreateView calls reuse it and register the receiver again, because onDestroyView
 * removes it. fetchData, the retry button, reReloadData and receiver message type 1 all reach
 * initData, which shows the loading widget. The success callbacks hide the widget and fill the
 * adapter, and a full page of 10 turns on load more, which the adapter triggers through
 * onLoadMore.
 */
package com.evneren.gugu.modules.another.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.production.MyGroupsApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.production.Group;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.new_user.item.NewUserDataNull;
import com.evneren.gugu.modules.serials.adapter.SerialComicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画条
 *
 */
public class UserComicStripFragment extends BaseFragment implements MyGroupsApi.MyGroupsCallback
        , BucketListAdapter.LoadMoreListener, ReceiverUtils.MessageReceiver, SerialComicAdapter.SerialComicAdapterCallBack {

    /**
     * Root view kept across view recreation, so the grid, adapter and API are set up only once.
     */
    private View mView;
    private GridView mGridView;
    private FrameLayout mRefreshContainer;
    private NewUserDataNull mDataNullView;
    private List<Group> mGroupDatas;
    private ComicLoadingWidget mLoadingLayout;
    private SerialComicAdapter mSerialComicAdapter;
    private MyGroupsApi mMyGroupsApi;

    /**
     * Set once the view is built, before lazyLoad runs; lazyLoad checks it together with
     * isVisible.
     */
    private boolean isPrepared;
    /**
     * True until the first successful refresh; isFirst exposes it.
     */
    private boolean first = true;

    public boolean isFirst() {
        return first;
    }


    public static UserComicStripFragment newInstence() {
        return new UserComicStripFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_user_tabfragment, container, false);
            mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
            isPrepared = true;
            initView();
            initApi();
            lazyLoad();
        } else {
            // Reused view: the receiver is registered again here because onDestroyView
            // unregistered it.
            removeParent(mView);
            ReceiverUtils.addReceiver(this);
        }
        return mView;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        CreateUtils.trace(this, "lazyLoad()");
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Every fetch, including the retry button's, goes through initData.
        initData();
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // The analytics event is tracked on each onVisible call.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A310);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }

    /**
     * 实例化View
     */
    private void initView() {

        // Registration here pairs with removal in onDestroyView.
        ReceiverUtils.addReceiver(this);

        mGridView = (GridView) mView.findViewById(R.id.gridview);
        mGridView.setVisibility(View.VISIBLE);
        mRefreshContainer = (FrameLayout) mView.findViewById(R.id.refresh_container);
        mDataNullView = (NewUserDataNull) mView.findViewById(R.id.dataNullView);
        // The adapter is constructed with this list.
        mGroupDatas = new ArrayList<>();
        mSerialComicAdapter = new SerialComicAdapter(getActivity(), mGroupDatas);
        mSerialComicAdapter.setLoadMoreListener(this);
        // The adapter reports item count changes back through onSerialComicAdapterUpdate.
        mSerialComicAdapter.setmCallBack(this);
        mGridView.setOnItemClickListener(mSerialComicAdapter);
        mGridView.setOnItemLongClickListener(mSerialComicAdapter);
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLoadingLayout = (ComicLoadingWidget) mView.findViewById(R.id.loading_layout);
        mLoadingLayout.setComicLoading(0, 0, 0);
        mLoadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View loadingAgain) {
                // Retry re-runs fetchData, which calls the base implementation and then initData.
                UserComicStripFragment.this.fetchData();
            }
        });

        first = true;
    }

    private void initApi() {
        mMyGroupsApi = new MyGroupsApi(getActivity(), this);
    }

    private void initData() {
        // If initApi has not run, nothing is requested and the loading widget is left unchanged.
        if (mMyGroupsApi != null) {
            mMyGroupsApi.initData();
            mLoadingLayout.setComicLoading(0, 0, 0);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void reReloadData() {
        initData();
    }

    @Override
    public void onMyGroupsRefreshSuccess(List<Group> list) {
        first = false;
        mLoadingLayout.setVisibility(View.GONE);

        mDataNullView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        // Clearing first makes a refresh replace the grid contents instead of appending.
        mSerialComicAdapter.clear();
        mRefreshContainer.setEnabled(true);
        if (list != null) {
            // An empty result shows the empty view with setData(0) in place of the grid; the blank
            // header Group is still added below.
            if (list.size() == 0) {
                //空的串连环画
                mDataNullView.setData(0);
                mGridView.setVisibility(View.GONE);
                mDataNullView.setVisibility(View.VISIBLE);
            }
            // Exactly 10 items counts as a full page and enables paging; for example, 7 results
            // leave load more off.
            if (list.size() == 10) {
                mSerialComicAdapter.enableLoadMore();
            }
            // A blank Group is inserted at index 0 of the received list, so the adapter holds the
            // result count plus one. onSerialComicAdapterUpdate's size - 1 relies on this offset.
            list.add(0, new Group());
            mSerialComicAdapter.addAll(list);
        }
        // The adapter is attached only on the first success, after data has been added.
        if (mGridView.getAdapter() == null) {
            mGridView.setAdapter(mSerialComicAdapter);
        }
    }


    @Override
    public void onMyGroupsLoadMoreSuccess(List<Group> list) {
        CreateUtils.trace(this, "onLoadMore(List<Group> list)==" + list.size());
        mRefreshContainer.setEnabled(true);
        // A full page of 10 keeps load more on; any other size, including 0, turns it off.
        if (list.size() == 10) {
        } else {
            mSerialComicAdapter.disableLoadMore();
        }
        mSerialComicAdapter.addAll(list);
        mSerialComicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMyGroupsServiceError() {
        // Both error callbacks show the same failure state, whose retry button calls fetchData.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(1, 0, 0);
    }

    @Override
    public void onMyGroupsNetworkError() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(1, 0, 0);
    }

    @Override
    public void onLoadMore() {
        mMyGroupsApi.loadMoreData();
    }

    @Override
    public void onMessage(int receiverType, Bundle result) {
        CreateUtils.trace(this, "onMessage()receiverType = " + receiverType);
        // Only type 1 reloads; other types are traced and ignored.
        if (receiverType == 1) {
            CreateUtils.trace(this, "onMessage()");
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    public void onSerialComicAdapterUpdate(int size) {
        // size includes the blank header item, so a size of 1 means no real groups remain.
        if (size - 1 == 0) {
            mGridView.setVisibility(View.GONE);
            mDataNullView.setData(0);
            mDataNullView.setVisibility(View.VISIBLE);
        }
        // Broadcasts type 4 on every adapter update, whether or not the list became empty.
        ReceiverUtils.sendReceiver(4, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
