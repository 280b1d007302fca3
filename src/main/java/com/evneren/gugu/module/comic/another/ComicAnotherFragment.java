/*
 * Shows another user's works as one grid: a header and two-column group cards, then a header and
 * full-width single works, with more pages loaded by pulling up. onViewCreated reads the user id,
 * wires the adapter registers, grid spans and offsets, then asks ComicAnotherPresenter to reload.
 * The presenter answers through the View callbacks: commitData replaces the list and loadMore
 * appends to it. A row tap makes a round trip from the item listener to the presenter and back to
 * the View methods here, which open the matching screen.
 */
package com.evneren.gugu.module.comic.another;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.util.List;

public class ComicAnotherFragment extends MvpFragment<ComicAnotherPresenter> implements ComicAnotherPresenter.View {


    private ChuManRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private EmptyRecyclerAdapter mAdapter;
    /**
     * Set from the "user_id" argument stored by newInstance and reused for every reload and page
     * request, so the fragment is meant to be created through newInstance.
     */
    private String mUserId;

    /**
     * 获取该fragment
     */

    public static ComicAnotherFragment newInstance(String user_id) {
        // The id travels in the arguments bundle under "user_id", which onViewCreated reads back,
        // so it is still there when the system recreates the fragment.
        ComicAnotherFragment fragment = new ComicAnotherFragment();

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    protected ComicAnotherPresenter createPresenter() {
        return new ComicAnotherPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comic_another, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserId = getArguments().getString("user_id");

        mRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_view);
        // Pull-to-refresh is off. A full reload comes only from the loading widget's retry or from
        // onReload, while pulling up runs the presenter's paged load more.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().onLoadMore(mUserId);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new EmptyRecyclerAdapter();

        // Three registers share one adapter for the mixed list. The tip item draws the HeadData
        // headers that the presenter inserts before each section, and every tap callback forwards
        // its id to the presenter.
        mAdapter.addRegister(new ComicAnotherComicItem(new ComicAnotherComicItem.ComicAnotherComicListener() {
            @Override
            public void onClickComic(String serial_id) {
                getPresenter().onClickSingleComic(serial_id);
            }

            @Override
            public void onCLickDrama(String serial_id) {
                getPresenter().onClickSingleDrama(serial_id);
            }
        }));

        mAdapter.addRegister(new ComicAnotherGroupItem(new ComicAnotherGroupItem.ComicAnotherGroupClickListener() {
            @Override
            public void onClickComicGroup(String serial_id) {
                getPresenter().onClickComicGroup(serial_id);
            }

            @Override
            public void onCLickDramaGroup(String serial_id) {
                getPresenter().onClickDramaGroup(serial_id);
            }

            @Override
            public void onCLickMovieGroup(String serial_id) {
                getPresenter().onCLickMovieGroup(serial_id);
            }
        }));

        mAdapter.addRegister(new ComicAnotherTipItem(mUserId));

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        // ComicUserGroupListInfo items take one of the two spans, so group cards sit two per row.
        // Headers, single works and any lookup made before data arrives take the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter == null
                        || mAdapter.getData() == null
                        || mAdapter.getData().size() <= 0) {
                    return gridLayoutManager.getSpanCount();
                }else {
                    if (!(mAdapter.getData().get(position) instanceof ComicUserGroupListInfo)) {
                        return gridLayoutManager.getSpanCount();
                    }else {
                        return 1;
                    }
                }
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Position 0 gets no extra offset; in the presenter's list it is the first section
                // header.
                int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().size() <= 0) {
                        return;
                    }

                    // String items get a 15dp top gap. Group cards get 12dp on their outer side
                    // and 6dp on the inner side, and their position's parity picks which side is
                    // outer.
                    if (mAdapter.getData().get(position) instanceof String) {
                        outRect.set(outRect.left, ScreenUtil.dpToPx(15), outRect.right, outRect.bottom);
                    }else if (mAdapter.getData().get(position) instanceof ComicUserGroupListInfo) {
                        // With a single full-width header at position 0, group 1 is odd and sits
                        // in the left column (12dp on the left), group 2 is even and sits on the
                        // right, and so on. Parity matches the column only because the header
                        // above the groups fills a whole row.
                        if (position % 2 == 1) {
                            outRect.set(ScreenUtil.dpToPx(12),0,ScreenUtil.dpToPx(6),0);
                        }else {
                            outRect.set(ScreenUtil.dpToPx(6),0,ScreenUtil.dpToPx(12),0);
                        }
                    }
                }
            }
        });

        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // The widget starts visible in its loading state and covers the list until hideReloading
        // runs; its retry button runs a full reload again.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().onReload(mUserId, true);
            }
        });

        // First load. Passing true stops the presenter from calling showReloading, since the
        // widget is already shown.
        getPresenter().onReload(mUserId, true);
    }

    /**
     * Entry point for a full reload from outside the fragment. It relies on onViewCreated having
     * already set mUserId and the presenter's view.
     */
    public void onReload(){
        getPresenter().onReload(mUserId, true);
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(Throwable e) {
        ToastUtils.show(ExceptionUtils.getDescription(e));
        // The presenter has already hidden the widget on termination, so after the toast it is
        // shown again in error state (1, 0, 0) to offer the retry button.
        mLoadingWidget.setComicLoading(1, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void commitData(List<Object> lst) {
        // A non-empty result replaces the whole list and turns load more on. An empty one switches
        // the adapter to its empty view and turns load more off, so a user with no works never
        // triggers a page 2 request.
        if (lst.size() > 0) {
            mAdapter.cancelEmpty();
            mAdapter.clearData();
            mAdapter.addDataList(lst);
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.setEnableLoadmore(true);
        } else {
            mAdapter.setEmpty(2, 0, 0);
            mRefreshLayout.setEnableLoadmore(false);
        }
        // Called in both branches so the load-more indicator always stops after a reload.
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void loadMore(List<UserSingleComic> lst) {
        // An empty page turns load more off for good until the next reload. A non-empty page keeps
        // it on, so one more empty request ends the paging.
        if (lst.size() > 0) {
            mAdapter.addDataList(lst);
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.setEnableLoadmore(true);
        }else {
            mRefreshLayout.setEnableLoadmore(false);
        }
        mRefreshLayout.finishLoadmore();
    }

    /**
     * The tap round trip ends in these methods; each passes the id to its own screen opener:
     * ComicSerialsActivity, DramaSerialsActivity, MoviePresenter, ReadComicUtil or
     * H5PlaysActivity.
     */
    @Override
    public void onClickComicGroup(String serial_id) {
        ComicSerialsActivity.read(getActivity(), serial_id);
    }

    @Override
    public void onClickDramaGroup(String serial_id) {
        DramaSerialsActivity.openDetail(getActivity(), serial_id);
    }

    @Override
    public void onCLickMovieGroup(String serial_id) {
        MoviePresenter.readMovieSerials(getActivity(), serial_id);
    }

    @Override
    public void onClickSingleComic(String serial_id) {
        ReadComicUtil.open(getActivity(), serial_id);
    }

    @Override
    public void onClickSingleDrama(String serial_id) {
        H5PlaysActivity.readDramaByID(getActivity(), serial_id);
    }
}
