/*
 * Lists the user's dramas vertically, 30 per page, with the same paging flow as the group grid.
 * fetchData or a reload resets mCurrentPage to 1, load-more advances it, and onRequest binds a
 * response only if its page is still current. The first page rebuilds the list with a leading
 * create entry, or, when empty, sets the adapter's own empty state with a create button. Sticky
 * DramaAddEvents open the create screen, open a drama for editing in H5PlaysActivity, or reload
 * the list. A result from the create screen also reloads it.
 */
package com.evneren.gugu.modules.drama.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.drama.domain.DramaManageListVal;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.drama.widget.DramaUserAddItem;
import com.evneren.gugu.modules.drama.widget.DramaUserItem;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaUserListFragment extends BaseFragment {

    /**
     * Passed with the drama id to H5PlaysActivity.editDramaByID when a DRAMA_EDITED event arrives.
     */
    public static final int EDIT_DRAMA_BY_ID = 1;
    private LoadMoreRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;

    /**
     * 1-based page last requested; a response is bound only while this still equals its page.
     */
    private int mCurrentPage = 1;

    public static DramaUserListFragment newInstance() {
        return new DramaUserListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; a sticky DramaAddEvent already on the bus reaches
        // onResult on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new DramaUserItem());
        mAdapter.addRegister(new DramaUserAddItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = view.findViewById(R.id.loading_layout);
        // Initial loading state, kept until the first page lands or fails.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry puts the widget back in its initial state and reloads page 1.
                mLoadingWidget.setComicLoading(0, 0, 0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                loadFirstPage();
            }
        });
        // The empty-state click is set on the adapter, matching the setEmpty call with state 3 in
        // bindUIData.
        mAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(3) {
            @Override
            public void onClickMsg(int type, View view) {
                AddDramaSingleActivity.openCreate(DramaUserListFragment.this);
            }
        });
    }

    /**
     * DRAMA_ADD opens the create screen, and DRAMA_EDITED opens the drama for editing.
     * DRAMA_ADD_TO_GROUP reloads and removes its sticky event, so a later registration does not
     * reload again. Only that last case is removed; other types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResult(DramaAddEvent event) {
        if (event.type == DramaAddEvent.DRAMA_ADD) {
            AddDramaSingleActivity.openCreate(this);
            return;
        }
        if (event.type == DramaAddEvent.DRAMA_EDITED) {
            // For this type, data must be a DramaManageListVal; anything else makes the cast throw
            // ClassCastException.
            DramaManageListVal drama = (DramaManageListVal) event.data;
            H5PlaysActivity.editDramaByID(getActivity(), drama.drama_id, EDIT_DRAMA_BY_ID);
            return;
        }
        if (event.type == DramaAddEvent.DRAMA_ADD_TO_GROUP) {
            loadFirstPage();
            EventBus.getDefault().removeStickyEvent(event);
            return;
        }
    }

    /**
     * handleOnResult decides whether this result comes from the create screen; its callback
     * ignores the id and reloads page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AddDramaSingleActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String id) {
                loadFirstPage();
            }
        });
    }

    /**
     * The first load starts from this BaseFragment hook rather than from onViewCreated.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        loadFirstPage();
    }

    /**
     * Public, unlike the group fragment's, so code holding this fragment can force a reload from
     * page 1.
     */
    public void loadFirstPage() {
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage() {
        // Advances before the request, so the first load-more after page 1 asks for page 2.
        mCurrentPage++;
        onRequest();
    }

    private void onRequest() {
        final int page = mCurrentPage;
        // 30 rows per page; a later page that comes back empty turns load-more off in bindUIData.
        Request.build("?m=Api&c=ChumanDrama&a=get_manage_drama_list")
                .setMethod(0)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, List<DramaManageListVal>>() {
                    @Override
                    public List<DramaManageListVal> apply(ApiResult apiResult) throws Exception {
                        // The anonymous TypeToken keeps the List element type for Gson; rows come
                        // from the drama_list key.
                        return apiResult.getSuccessList(new TypeToken<List<DramaManageListVal>>() {
                        }.getType(), "drama_list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DramaManageListVal>>() {
                    @Override
                    public void accept(List<DramaManageListVal> list) throws Exception {
                        // The page is taken when the request is sent; a response for a page that
                        // is no longer current, such as after a reset, is dropped.
                        if (page != mCurrentPage) {
                            return;
                        }
                        mLoadingWidget.setVisibility(View.GONE);
                        bindUIData(list, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, on the first page or a later one, puts the error state over
                        // the list, and its retry reloads page 1.
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * Example: 30 dramas on page 1 give 31 entries, the create entry first, with load-more on; if
     * page 2 returns 5, those are appended and load-more stays on until a page comes back empty.
     */
    private void bindUIData(@Nullable List<DramaManageListVal> list, boolean isFirstPage) {
        if (isFirstPage) {
            //当前正常状态下显示加载更多不然包含空状态
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (list != null && list.size() > 0) {
                // 列表首项为新建入口
                mAdapter.addData(1);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            } else {
                // Turning load-more off first keeps an empty list from asking for page 2.
                mAdapter.setLoadMoreEnable(false);
                //空数据对应空列表
                mAdapter.setEmpty(3
                        , R.drawable.kzt_dp
                        , "新建漫剧单章"
                        , R.color.btn_select_fc6970_nor_999999
                        , R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                //新增empty需要刷新
                mAdapter.notifyDataSetChanged();
            }
        } else {
            //列表逻辑
            mAdapter.finishLoadMore();
            // finishLoadMore has already run above, for empty and filled pages alike.
            if (list == null || list.size() == 0) {
                //判断后台是否还有下一页
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
