/*
 * A tab fragment that lists the user's comic groups in a grid backed by SerialComicAdapter. The
 * root view is inflated once and cached; later onCreateView calls detach it from its old parent
 * and return it again. MyGroupsApi supplies the data: initData loads the first page, the adapter's
 * load-more hook asks for the next one, and the two success callbacks fill the adapter. Reloads
 * happen on reReloadData from NewUserFragment, on the first lazyLoad once the fragment is prepared
 * and visible, and on receiver message 1. An adapter update broadcasts message 4.
 */
package com.evneren.gugu.fragment.newuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.user.SerialComicAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.production.MyGroupsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.production.Group;
import com.evneren.gugu.testdropmy.event.AttachUtil;
import com.evneren.gugu.testdropmy.event.EventBus;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.widget.DataNullView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页_我的漫画列表
 */
public class UserComicStripFragment extends BaseFragment
        implements
        MyGroupsApi.MyGroupsCallback, BucketListAdapter.LoadMoreListener, ReceiverUtils.MessageReceiver, SerialComicAdapter.SerialComicAdapterCallBack {
    /**
     * Created in initApi and null until the first onCreateView; initData checks for this.
     */
    private MyGroupsApi mMyGroupsApi;
    private GridView mGridView;
    private List<Group> mGroupDatas;
    private SerialComicAdapter mSerialComicAdapter;
    private FrameLayout mRefreshContainer;
    private DataNullView mDataNullView;
    /**
     * The cached root view, kept across view re-creation.
     */
    private View mView;
    /**
     * 是否已经初始化
     */
    private boolean isPrepared = false;

    public UserComicStripFragment() {
    }

    public static UserComicStripFragment newInstence() {
        UserComicStripFragment fragment = new UserComicStripFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, marks the fragment prepared, creates the API and
        // attempts a load. Later calls reuse the same view after removing it from its old parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_user_tabfragment, container, false);
            mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            isPrepared = true;
            initView();
            initApi();
            lazyLoad();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        CreateUtils.trace(this, "lazyLoad()");
        // Loads only when the view is prepared and the inherited isVisible flag is set. Otherwise
        // it returns and waits for a later call.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the tab becomes visible, the page view is resumed and an event is tracked;
        // onInVisible pauses the same page key.
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L250);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A310);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L250);
    }

    private void initView() {
        // Registered here and removed only in onDestroy, so the receiver stays active while the
        // cached view is detached.
        ReceiverUtils.addReceiver(this);
        mGridView = (GridView) mView.findViewById(R.id.gridview);
        mRefreshContainer = (FrameLayout) mView.findViewById(R.id.refresh_container);
        mDataNullView = (DataNullView) mView.findViewById(R.id.dataNullView);
        mGroupDatas = new ArrayList<>();
        mSerialComicAdapter = new SerialComicAdapter(getActivity(), mGroupDatas);
        mSerialComicAdapter.setLoadMoreListener(this);
        mSerialComicAdapter.setmCallBack(this);
        // Both scroll callbacks post the grid's AttachUtil.isAdapterViewAttach result to EventBus
        // on every scroll and every state change.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
            }
        });
        // The adapter handles both item clicks and long clicks.
        mGridView.setOnItemClickListener(mSerialComicAdapter);
        mGridView.setOnItemLongClickListener(mSerialComicAdapter);

        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initApi() {
        mMyGroupsApi = new MyGroupsApi(getActivity(), this);
    }

    private void initData() {
        // The null check is needed because NewUserFragment can call reReloadData before this
        // fragment has created its view and API.
        if (mMyGroupsApi != null) {
            mMyGroupsApi.initData();
        }
    }

    public void reReloadData() {
        initData();
    }


    /**
     * 刷新完成
     *
     * @param list
     */
    @Override
    public void onMyGroupsRefreshSuccess(List<Group> list) {
        //刷新成功
        mSerialComicAdapter.clear();
        // The size check runs before the placeholder is inserted. A full page of 10 enables
        // load-more, then a blank Group at index 0 brings the adapter to 11 items.
        mRefreshContainer.setEnabled(true);
        if (list != null && list.size() == 10) {
            mSerialComicAdapter.enableLoadMore();
        }
        if (list != null) {
            list.add(0, new Group());
            mSerialComicAdapter.addAll(list);
        }
        // The adapter is attached to the grid only once, on the first successful refresh.
        if (mGridView.getAdapter() == null) {
            mGridView.setAdapter(mSerialComicAdapter);
        }
        if (list != null && list.size() == 0) {
            mDataNullView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMyGroupsLoadMoreSuccess(List<Group> list) {
        CreateUtils.trace(this, "onLoadMore(List<Group> list)==" + list.size());
        //加载前10条数据，默认lv长度不满10条，不可再加载
        mRefreshContainer.setEnabled(true);
        // Any page that is not exactly 10 items disables further loading. For example, a page of 7
        // is added and load-more is turned off.
        if (list.size() != 10) {
            mSerialComicAdapter.disableLoadMore();
        }
        mSerialComicAdapter.addAll(list);
        mSerialComicAdapter.notifyDataSetChanged();
    }


    @Override
    public void onMyGroupsServiceError() {

    }

    @Override
    public void onMyGroupsNetworkError() {

    }

    @Override
    public void onLoadMore() {
        // Called by the adapter's load-more hook; it fetches the next page, which arrives in
        // onMyGroupsLoadMoreSuccess.
        mMyGroupsApi.loadMoreData();
    }


    @Override
    public void onMessage(int receiverType, Bundle bundle) {
        CreateUtils.trace(this, "onMessage()receiverType = " + receiverType);
        // Only receiver type 1 triggers a reload; every type is logged.
        if (receiverType == 1) {
            CreateUtils.trace(this, "onMessage()");
            initData();
        }
    }

    @Override
    public void onSerialComicAdapterUpdate() {
        // Broadcasts type 4, which NewUserFragment handles by refetching the tab counts.
        ReceiverUtils.sendReceiver(4, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.removeReceiver(this);
    }
}
