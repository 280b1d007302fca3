/*
 * A deprecated fragment that lists the current user's comics in a ListView, with the shared
 * layout's grid hidden. It loads pages through UserMyComicsApi and passes each loaded page to
 * UserDraftManager. The view tree is inflated once and reused. fetchData, the retry button and
 * reReloadData all end in initData, which requests the first page and shows the loading widget.
 * The first-page callback replaces the adapter contents and enables paging, later pages are
 * appended until an empty or null page disables it, and a deletion removes the matching item by
 * comic id after posting a sticky event and broadcasting type 4.
 */
package com.evneren.gugu.modules.another.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserMyComicsApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.adapter.UserProductionAdapterV2;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.new_user.item.NewUserDataNull;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 作品界面
 *
 */
@Deprecated
public class UserProductionFragment extends BaseFragment implements UserMyComicsApi.IUserMyComicsApiCallback,
        BucketListAdapter.LoadMoreListener, UserProductionAdapterV2.OnProductionDeleteSuccessListener {

    /**
     * Root view kept across view recreation, so the list and adapter are built once.
     */
    private View mView;
    private GridView mGridView;
    private ListView mListView;
    private ComicLoadingWidget mLoadingLayout;
    private UserProductionAdapterV2 mAdapter;
    private List<Comics> mDatas;
    private UserMyComicsApi myComicsApi;
    private NewUserDataNull mDataNullView;
    /**
     * Set true by initView and cleared after the first successful load; isFirst exposes it.
     */
    private boolean first;

    public boolean isFirst() {
        return first;
    }

    public static UserProductionFragment newInstence() {
        return new UserProductionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_user_tabfragment, container, false);
            mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
            initView();
            initApi();
        } else {
            // Reused view: no data is requested here; loading happens through fetchData.
            removeParent(mView);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The analytics event is tracked each time the host activity is created.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A311);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Every fetch reloads the whole list from the first page.
        reReloadData();
    }

    /**
     * 实例化View
     */
    private void initView() {
        mGridView = (GridView) mView.findViewById(R.id.gridview);
        // The layout holds both a grid and a list; this fragment shows only the list.
        mGridView.setVisibility(View.GONE);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setVisibility(View.VISIBLE);
        mDataNullView = (NewUserDataNull) mView.findViewById(R.id.dataNullView);
        // The adapter is constructed with this list.
        mDatas = new ArrayList<Comics>();
        mAdapter = new UserProductionAdapterV2(getActivity(), mDatas);
        mAdapter.setOnProductionDeleteSuccessListener(this);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter.setLoadMoreListener(this);
        // The adapter is attached immediately, so the list is present even before data arrives.
        mListView.setAdapter(mAdapter);

        mLoadingLayout = (ComicLoadingWidget) mView.findViewById(R.id.loading_layout);
        mLoadingLayout.setComicLoading(0, 0, 0);
        mLoadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View loadingAgain) {
                UserProductionFragment.this.fetchData();
            }
        });

        first = true;
    }

    private void initApi() {
        myComicsApi = new UserMyComicsApi(getActivity());
    }

    private void initData() {
        // Creates the API on demand if initApi has not run. mLoadingLayout must already exist, so
        // initView has to run before this.
        if (myComicsApi == null) {
            myComicsApi = new UserMyComicsApi(getActivity());
        }
        myComicsApi.getMyComics(this);
        mLoadingLayout.setComicLoading(0, 0, 0);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    public void reReloadData() {
        CreateUtils.trace(this, "reReloadData()");
        initData();
    }

    /**
     * 加载更多
     */
    public void loadMoreData() {
        // Needs myComicsApi to be non-null; initApi or initData sets it.
        myComicsApi.getMyComicsMore(this);
    }


    /**
     * 无作品
     */
    private void setDataNullView(List<Comics> datas) {
        // A null list leaves the empty view unchanged, an empty list shows it with setData(1), and
        // a non-empty list hides it.
        if (datas != null && datas.size() == 0) {
            mDataNullView.setData(1);
            mDataNullView.setVisibility(View.VISIBLE);
        } else if (datas != null && datas.size() > 0) {
            mDataNullView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多 回调
     */
    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * 请求数据成功
     */
    @Override
    public void onUserMyComicsGetDataSuccess(List<Comics> datas) {
        mLoadingLayout.setVisibility(View.GONE);
        // Expects a non-null list, since size() is read before any check.
        CreateUtils.trace(this, "onUserMyComicsGetDataSuccess() datas.size() = " + datas.size());
        // Clearing first makes a reload replace the list instead of appending.
        mAdapter.clear();
        mAdapter.addAll(datas);
        UserDraftManager.getInstance().updateUserDrafts(datas);
        mAdapter.notifyDataSetChanged();
        // Paging is enabled after every first page, whatever its size. It stops only when a later
        // page comes back empty or null.
        mAdapter.enableLoadMore();
        setDataNullView(datas);
        first = false;
    }

    /**
     * 加载更多回调
     */
    @Override
    public void onUserMyComicsGetMoreDataSuccess(List<Comics> datas) {
        // A null or empty page ends paging; for example, a third page with 0 items disables load
        // more.
        if (datas == null || datas.size() == 0) {
            mAdapter.disableLoadMore();
        } else if (datas != null && datas.size() > 0) {
            mAdapter.addAll(datas);
            UserDraftManager.getInstance().updateUserDrafts(datas);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onUserMyComicsGetDataFailure() {
        // The null check covers callbacks that arrive before initView has set the widget.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setComicLoading(1, 0, 0);
        }
    }

    /**
     * 请求数据失败
     */
    @Override
    public void onUserMyComicsGetDataError() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setComicLoading(1, 0, 0);
        }
    }

    /**
     * 个人主页作品 删除成功
     */
    @Override
    public void onDeleteSuccess(Comics delComic) {
        // A sticky EventBus event is also delivered to subscribers that register after it is
        // posted.
        EventBus.getDefault().postSticky(new CommonEvent(11));
        onDeleteComic(delComic.getComic_id());
    }

    public boolean onDeleteComic(int comic_id) {
        boolean isDelete = false;
        // When the adapter or its list is missing or empty, nothing is broadcast and false is
        // returned.
        if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            // The type 4 broadcast goes out before the search, so it is sent even if no item
            // matches.
            ReceiverUtils.sendReceiver(4, null);
            // Removes only the first item with a matching id; break ends the loop right after the
            // removal, so the shifted indices are never read.
            for (int i = 0; i < mAdapter.getList().size(); i++) {
                if (mAdapter.getList().get(i).getComic_id() == comic_id) {
                    mAdapter.getList().remove(i);
                    isDelete = true;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            // The empty view follows the remaining item count after removal.
            if (mAdapter.getList().size() == 0) {
                mDataNullView.setVisibility(View.VISIBLE); // 数据为空
                mDataNullView.setData(1);
            } else {
                mDataNullView.setVisibility(View.GONE);
            }
        }
        // True only if an item with the given comic id was removed.
        return isDelete;
    }

}
